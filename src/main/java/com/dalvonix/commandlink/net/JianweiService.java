/*
 * GET endpoints that take a userid plus a type or id query value and return a JSON wrapper type:
 * JsonProjectInfo, JsonVideoInfo or JsonAreaInfo. Unlike the other services, these paths have no
 * v1 prefix.
 */
package com.dalvonix.commandlink.net;

import com.dalvonix.commandlink.model.jianwei.areaInfo.JsonAreaInfo;
import com.dalvonix.commandlink.model.jianwei.projectinfo.JsonProjectInfo;
import com.dalvonix.commandlink.model.jianwei.videoinfo.JsonVideoInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface JianweiService {
  @GET("search/allocated?")
  Call<JsonProjectInfo> projectAllocated(@Query("userid") String userid,
                                         @Query("type") String type);

  @GET("list/projectorcorp?")
  Call<JsonVideoInfo> projectorcorp(@Query("userid") String userid,
                                    @Query("id") String id);

  @GET("video/tree?")
  Call<JsonAreaInfo> treeArea(@Query("userid") String userid,
                              @Query("type") String type);
}
