/*
 * Retrofit interface for the circle feed. Two GETs page through all circles (by uuid) or one
 * sender's circles (by senderid), using a start offset passed as a string. One form POST adds a
 * comment and another records a like. A multipart POST creates a circle with its attachments, and
 * each of the three write calls returns a ComResult.
 */
package com.dalvonix.commandlink.net;

import com.dalvonix.commandlink.circle.Circle;
import com.dalvonix.commandlink.model.ComResult;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface CircleService {
  @GET("v1/circle/getallcircle?")
  Call<List<Circle>> getallcircle(@Query("uuid") String uuid, @Query("start") String start);

  @GET("v1/circle/getselfcircle?")
  Call<List<Circle>> getselfcircle(
      @Query("senderid") String senderid, @Query("start") String start);

  @FormUrlEncoded
  @POST("v1/circle/commentcircle?")
  Call<ComResult> commentcircle(
      @Field("circleid") String circleid,
      @Field("uuid") String uuid,
      @Field("username") String username,
      @Field("comment") String comment);

  /**
   * Mixed encoding: circleid and uuid go in the query string, while username goes in the form
   * body.
   */
  @FormUrlEncoded
  @POST("v1/circle/likecircle?")
  Call<ComResult> likecircle(
      @Query("circleid") String circleid, @Query("uuid") String uuid,
      @Field("username") String username);

  /**
   * Each text value must be wrapped in a RequestBody by the caller, and the file parts are
   * appended unnamed, so every MultipartBody.Part has to carry its own form-data name.
   */
  @Multipart
  @POST("v1/circle/newcircle")
  Call<ComResult> newcircle(@Part("uuid") RequestBody uuid,
                            @Part("content") RequestBody conent,
                            @Part("recvusers") RequestBody recvusers,
                            @Part List<MultipartBody.Part> parts);
}
