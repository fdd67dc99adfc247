/*
 * Retrofit interface for Gud events. It covers reading an event count and posting a new event
 * alongside its previous version, both as strings. It also fetches the teams and goods for an
 * event code and updates the coordinates of one goods item or one team. Lists come back as typed
 * Team and Good objects; the other calls return ComResult.
 */
package com.dalvonix.commandlink.net;

import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.operdocument.model.Good;
import com.dalvonix.commandlink.operdocument.model.Team;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface GudEventService {
  @GET("v1/gud/getGudEnvCount")
  Call<ComResult> getGudEventCount();

  /**
   * The gudevent and oldgudevent fields are sent as opaque strings; their encoding is left to the
   * caller.
   */
  @FormUrlEncoded
  @POST("v1/gud/newGudEnv")
  Call<ComResult> newGudEnv(
      @Field("gudevent") String gudevent,
      @Field("oldgudevent") String oldgudevent);

  @FormUrlEncoded
  @POST("v1/gud/getGudTeam")
  Call<List<Team>> getGudTeam(
      @Field("evncode") String evncode);

  @FormUrlEncoded
  @POST("v1/gud/getGudGoods")
  Call<List<Good>> getGudGoods(
      @Field("evncode") String evncode);

  /**
   * Longitude and latitude travel as strings, so the caller decides their formatting and
   * precision.
   */
  @FormUrlEncoded
  @POST("v1/gud/updateGoodsLocation")
  Call<ComResult> updateGoodsLocation(@Field("goodsid") String goodsid,
                                      @Field("longitude") String longitude,
                                      @Field("latitude") String latitude);

  @FormUrlEncoded
  @POST("v1/gud/updateTeamLocation")
  Call<ComResult> updateTeamLocation(@Field("teamid") String teamid,
                                     @Field("longitude") String longitude,
                                     @Field("latitude") String latitude);
}
