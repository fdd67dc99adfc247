/*
 * Fetches the message history as a list of LayimMessage by posting username, mobile and roomId as
 * form fields.
 */
package com.dalvonix.commandlink.net;

import com.dalvonix.commandlink.model.LayimMessage;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LayimService {
  @FormUrlEncoded
  @POST("v1/layim/getHisMessages?")
  Call<List<LayimMessage>> getHisMessages(@Field("username") String username,
                                          @Field("mobile") String mobile,
                                          @Field("roomId") String roomId);
}
