/*
 * Declares the notice endpoints as a Retrofit interface; NetUtils turns it into a proxy from the
 * shared data-server client and caches it under "NoticeService". Each method returns a Call that
 * the caller must execute or enqueue, and Gson decodes the reply into the declared type. Reads,
 * status changes, deletions and comments are GET requests carrying query parameters. Publishing is
 * a multipart POST whose text fields and file parts go in one body.
 */
package com.dalvonix.commandlink.net;

import com.dalvonix.commandlink.board.model.Notice;
import com.dalvonix.commandlink.board.model.NoticeAttachment;
import com.dalvonix.commandlink.board.model.NoticeComment;
import com.dalvonix.commandlink.board.model.NoticeReadInfo;
import com.dalvonix.commandlink.model.ComResult;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Relative paths resolve against the base URL of the client that created the proxy, so every
 * endpoint here shares the configured data server.
 */
public interface NoticeService {

    // 请求通告列表
    @GET("v1/notice/getallnotice?")
    Call<List<Notice>> getallnotice(@Query("receiverid") String uuid);

    // 接收通告信息
    @GET("v1/notice/setnoticestatus?")
    Call<ComResult> setnoticestatus(@Query("noticeid") String noticeid, @Query("recvid") String recvid, @Query("status") int status);

    // 查询通告详情
    @GET("v1/notice/getnoticedetail?")
    Call<List<Notice>> getnoticedetail(@Query("noticeid") String noticeid, @Query("uuid") String uuid);

    /**
     * Lists notices by sender id, unlike getallnotice, which filters by receiver id.
     */
    @GET("v1/notice/getselfnotice?")
    Call<List<Notice>> getselfnotice(@Query("senderid") String senderid);

    /**
     * Returns per-receiver read information for one notice.
     */
    @GET("v1/notice/getreadstatus")
    Call<List<NoticeReadInfo>> getreadstatus(@Query("noticeid") String noticeid);

    /**
     * Decodes a single Notice for the given receiver rather than a list.
     */
    @GET("v1/notice/getlastnotice?")
    Call<Notice> getlastnotice(@Query("receiverid") String uuid);

    /**
     * Filters by receiver id plus a query string, both sent as query parameters.
     */
    @GET("v1/notice/searchnotice?")
    Call<List<Notice>> searchnotice(@Query("receiverid") String receiverid, @Query("query") String query);

    // 删除通告
    @GET("v1/notice/deletenotice?")
    Call<ComResult> deletenotice(@Query("noticeid") String noticeid, @Query("uuid") String uuid);

    // 删除接收的通告
    @GET("v1/notice/deleteAllReceiveNotice?")
    Call<ComResult> deleteAllReceiveNotice(@Query("uuid") String uuid);

    // 评论通告
    @GET("v1/notice/commentnotice?")
    Call<ComResult> commentnotice(@Query("noticeid") String noticeid, @Query("recvid") String recvername, @Query("comment") String comment);

    // 通告评论列表
    @GET("v1/notice/getnoticecomment?")
    Call<List<NoticeComment>> getnoticecomment(@Query("noticeid") String noticeid);

    // 请求通告附件
    @GET("v1/notice/getnoticefile?")
    Call<List<NoticeAttachment>> getnoticefile(@Query("noticeid") String noticeid);

    // 发布通告
    @Multipart
    @POST("v1/notice/newnotice")
    Call<ComResult> newnotice(@Part("title") RequestBody title, @Part("content") RequestBody content,
                              @Part("senderid") RequestBody senderid, @Part("recvers") RequestBody recvers, @Part List<MultipartBody.Part> partList);
}
