/*
 * Account calls. dologin and reguser post credentials together with a SIM id as form fields,
 * getInfo looks up an account by mobile number, and changePwd posts the old and new passwords.
 * Every call returns a ComResult.
 */
package com.dalvonix.commandlink.net;

import com.dalvonix.commandlink.model.ComResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LoginService {
  @FormUrlEncoded
  @POST("v1/login/dologin2")
  Call<ComResult> dologin(
      @Field("username") String username,
      @Field("passwd") String passwd,
      @Field("simid") String simid);

  @FormUrlEncoded
  @POST("v1/login/reguser2")
  Call<ComResult> reguser(
      @Field("username") String username,
      @Field("passwd") String passwd,
      @Field("mobile") String mobile,
      @Field("simid") String simid);

  @GET("v1/login/getInfo?")
  Call<ComResult> getInfo(@Query("mobile") String mobile);

  /**
   * The old password is sent under the key passwd and the new one under newpasswd.
   */
  @FormUrlEncoded
  @POST("v1/login/changePwd")
  Call<ComResult> changePwd(@Field("username") String username,
                            @Field("passwd") String oldpwd,
                            @Field("newpasswd") String newpwd);
}
