/*
 * Declares the reminder endpoints as a Retrofit interface, built and cached by NetUtils under
 * "RemindService". Listing, reading, status changes and deletion are GET requests that return a
 * Call. Creating a reminder is a multipart POST that sends each scheduling field as its own text
 * part alongside the file parts.
 */
package com.dalvonix.commandlink.net;

import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.remind.model.Remind;
import com.dalvonix.commandlink.remind.model.RemindAttachment;
import com.dalvonix.commandlink.remind.model.RemindReadCount;
import com.dalvonix.commandlink.remind.model.RemindReadInfo;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface RemindService {

    // 请求提醒列表
    @GET("v1/remind/getallremind?")
    Call<List<Remind>> getallremind(@Query("receiverid") String uuid, @Query("start") int start);

    /**
     * Pages through reminders sent by senderid, using start as getallremind does.
     */
    @GET("v1/remind/getselfremind?")
    Call<List<Remind>> getselfremind(@Query("senderid") String senderid, @Query("start") int start);

    /**
     * Takes the reminder id as an int, while getoneremind and deleteremind take it as a String.
     */
    @GET("v1/remind/getremindreadinfo?")
    Call<List<RemindReadInfo>> getremindreadinfo(@Query("remindid") int remindid);

    /**
     * Decodes one RemindReadCount instead of the per-receiver list from getremindreadinfo.
     */
    @GET("v1/remind/getremindreadcount?")
    Call<RemindReadCount> getremindreadcount(@Query("remindid") int remindid);

    /**
     * Returns a single Remind for the receiver.
     */
    @GET("v1/remind/getlastremind?")
    Call<Remind> getlastremind(@Query("receiverid") String uuid);

    /**
     * Needs both the receiver id and the reminder id.
     */
    @GET("v1/remind/getoneremind?")
    Call<Remind> getoneremind(@Query("receiverid") String uuid, @Query("remindid") String remindid);

    /**
     * Searches one receiver's reminders by the query string.
     */
    @GET("v1/remind/searchremind?")
    Call<List<Remind>> searchremind(@Query("receiverid") String receiverid, @Query("query") String query);

    // 删除提醒
    @GET("v1/remind/deleteremind?")
    Call<ComResult> deleteremind(@Query("remindid") String remindid, @Query("uuid") String uuid);

    // 删除接收的提醒
    @GET("v1/remind/deleteAllReceiveRemind?")
    Call<ComResult> deleteAllReceiveRemind(@Query("uuid") String uuid);

    // 设置提醒已阅
    @GET("v1/remind/setremindstatus?")
    Call<ComResult> setremindstatus(@Query("remindid") int remindid, @Query("receiverid") String receiverid, @Query("status") int status);

    // 设置提醒所有人未读
    @GET("v1/remind/setremindallunread?")
    Call<ComResult> setremindallunread(@Query("remindid") int remindid);

    //设置提醒
    @Multipart
    @POST("v1/remind/newremind")
    Call<ComResult> newremind(@Part("title") RequestBody title, @Part("content") RequestBody content,
                              @Part("senderid") RequestBody senderid, @Part("recvusers") RequestBody receiverlist, @Part("remindfromtype") RequestBody remindfromtype, @Part("remindfrequency") RequestBody remindfrequency, @Part("remindfromid") RequestBody remindfromid, @Part("reminddate") RequestBody reminddate, @Part("remindtime") RequestBody remindtime, @Part("remindtype") RequestBody remindtype, @Part List<MultipartBody.Part> partList);


    /**
     * Lists attachments for one reminder by its int id.
     */
    @GET("v1/remind/getremindfile?")
    Call<List<RemindAttachment>> getremindfile(@Query("remindid") int remindid);


}
