/*
 * Retrofit endpoints returning VmsVideo lists, one keyed by username and deviceid, the other by
 * uuid.
 */
package com.dalvonix.commandlink.net;

import com.dalvonix.commandlink.vmsvideo.model.VmsVideo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface VmsSerivce {

    @FormUrlEncoded
    @POST("v1/vms/getVmsVideos")
    Call<List<VmsVideo>> getVmsVideos(@Field("username") String username, @Field("deviceid") String deviceid);

    /**
     * Uses the v1/rtsp path rather than v1/vms, though it yields the same model.
     */
    @FormUrlEncoded
    @POST("v1/rtsp/getAllVideoUrl")
    Call<List<VmsVideo>> getAllVideoUrl(@Field("uuid") String uuid);
}
