/*
 * Declares the organization and contact endpoints as a Retrofit interface, built and cached by
 * NetUtils under "OrgService". Each method returns a Call to execute or enqueue. Lookups,
 * favourites and group bookmarks are GET requests with query keys, and the avatar upload is a
 * multipart POST with the user id and file parts.
 */
package com.dalvonix.commandlink.net;

import com.dalvonix.commandlink.message.model.IMSession;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.dalvonix.commandlink.users.model.OrgSession;
import com.dalvonix.commandlink.users.model.Organization;
import com.dalvonix.commandlink.users.model.UserGroup;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface OrgService {
    /**
     * The Java parameter mUserName is sent under the query key "username".
     */
    @GET("v1/orgs/getOrgs?")
    Call<List<Organization>> getOrgs(@Query("orgid") String orgid, @Query("level") String level, @Query("username") String mUserName);

    /**
     * Paged listing; start is passed to the server as the paging position.
     */
    @GET("v1/orgs/getOrgManagersByPage?")
    Call<List<OrgManager>> getOrgManagersByPage(@Query("start") int start);

    /**
     * Several user ids travel in the one uuids string; how they are joined is left to the caller.
     */
    @GET("v1/orgs/getUserListByIds?")
    Call<List<OrgManager>> getUserListByIds(@Query("uuids") String uuids);

    /**
     * Lists the managers of a single organization.
     */
    @GET("v1/orgs/getOrgManagers?")
    Call<List<OrgManager>> getOrgManagers(@Query("orgid") String orgid);

    /**
     * The first parameter is the current user's uuid, sent as the "uuid" query key.
     */
    @GET("v1/orgs/getOrgManagersWhere?")
    Call<List<OrgManager>> getOrgManagersWhere(@Query("uuid") String uuid, @Query("start") int start, @Query("where") String where);

    /**
     * Same endpoint as getUserWorkGroup; only the decoded element type differs, IMSession here and
     * OrgSession there.
     */
    @GET("v1/orgs/getWorkGroup?")
    Call<List<IMSession>> getWorkGroup(@Query("ownerid") String uuid);

    /**
     * Gson maps the same reply onto OrgSession, so only the fields that class declares are filled.
     */
    @GET("v1/orgs/getWorkGroup?")
    Call<List<OrgSession>> getUserWorkGroup(@Query("ownerid") String uuid);

    /**
     * Needs both the owner id and the session id.
     */
    @GET("v1/orgs/getWorkGroupUsers?")
    Call<List<OrgManager>> getWorkGroupUsers(@Query("ownerid") String uuid, @Query("sessionid") String sessionid);

    /**
     * Saving a favourite is done with a GET request carrying both ids.
     */
    @GET("v1/orgs/saveFavourUser?")
    Call<ComResult> saveFavourUser(@Query("ownerid") String ownerid, @Query("favourid") String favourid);

    @GET("v1/orgs/getFavourUser?")
    Call<List<OrgManager>> getFavourUser(@Query("ownerid") String uuid);

    // 获取头像
    @GET("v1/orgs/getAvatar?")
    Call<List<OrgManager>> getAvatar();


    //保存头像
    @Multipart
    @POST("v1/orgs/saveAvatar?")
    Call<ComResult> saveAvatar(@Part("uuid") RequestBody uuid, @Part List<MultipartBody.Part> partList);

    //获取用户收藏群聊
    @GET("v1/orgs/getUserFavoriteGroupChat?")
    Call<List<IMSession>> getUserFavoriteGroupChat(@Query("uuid") String uuid);

    //设置用户收藏群聊
    @GET("v1/orgs/setUserFavoriteGroupChat?")
    Call<ComResult> setUserFavoriteGroupChat(@Query("uuid") String uuid, @Query("groupid") String groupId);

    //删除用户收藏群聊
    @GET("v1/orgs/deleteUserFavoriteGroupChat?")
    Call<ComResult> deleteUserFavoriteGroupChat(@Query("uuid") String uuid, @Query("groupid") String groupId);

    //查询用户收藏群聊
    @GET("v1/orgs/getIsFavoriteGroupChat?")
    Call<UserGroup> getIsFavoriteGroupChat(@Query("uuid") String uuid, @Query("groupid") String groupId);


    /**
     * Combines an organization filter with the owner id.
     */
    @GET("v1/orgs/getOrgManagerByOrg?")
    Call<List<OrgManager>> getOrgManagerByOrg(@Query("orgid") String orgid, @Query("ownerid") String ownerid);
}
