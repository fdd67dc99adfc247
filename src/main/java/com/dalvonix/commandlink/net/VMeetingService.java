/*
 * Retrofit endpoint that posts a username and deviceid as form fields and returns the meeting
 * rooms as a list of Vmeeting.
 */
package com.dalvonix.commandlink.net;

import com.dalvonix.commandlink.meeting.model.Vmeeting;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface VMeetingService {
    @FormUrlEncoded
    @POST("v1/vmeeting/getRooms")
    Call<List<Vmeeting>> getRooms(@Field("username") String username, @Field("deviceid") String deviceid);
}
