/*
 * Retrofit interface for mail. It covers mailbox configurations (list, test, save, delete), counts
 * of inbox and outbox mail, and paged inbox and outbox listings. It also covers single-message
 * reads, read-status updates, bulk deletion, attachment lists, composing with attachments, search
 * and fetching the latest message. Nearly every call is keyed by uuid, and per-mailbox calls add
 * mailconfid. Reads use GET with query parameters, while configuration writes post form fields and
 * writeMail posts multipart.
 */
package com.dalvonix.commandlink.net;

import com.dalvonix.commandlink.mail.model.Attachment;
import com.dalvonix.commandlink.mail.model.MailConf;
import com.dalvonix.commandlink.mail.model.MailInfo;
import com.dalvonix.commandlink.mail.model.SearchMailInfo;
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

public interface MailService {
  @GET("v1/mail/getMailConfg")
  Call<List<MailConf>> getMailConfg(@Query("uuid") String uuid);

  /**
   * Sends the full server, SMTP and login settings without uuid and returns a ComResult;
   * saveMailConf below persists settings for a uuid and adds mailtype.
   */
  @FormUrlEncoded
  @POST("v1/mail/checkMailConf")
  Call<ComResult> checkMailConf(@Field("mailaddress") String mailaddress,
                                @Field("usessl") String usessl,
                                @Field("server") String server,
                                @Field("port") String port,
                                @Field("smtpserver") String smtpserver,
                                @Field("smtpport") String smtpport,
                                @Field("username") String username,
                                @Field("password") String password);

  @FormUrlEncoded
  @POST("v1/mail/saveMailConf")
  Call<ComResult> saveMailConf(@Field("uuid") String uuid,
                               @Field("server") String server,
                               @Field("port") String port,
                               @Field("smtpserver") String smtpserver,
                               @Field("smtpport") String smtpport,
                               @Field("mailaddress") String mailaddress,
                               @Field("username") String username,
                               @Field("password") String password,
                               @Field("mailtype") String mailtype,
                               @Field("usessl") String usessl);

  /**
   * This call, the status updates and deleteMultiMail all use GET with the values in the query
   * string.
   */
  @GET("v1/mail/deleteMailConf")
  Call<ComResult> deleteMailConf(@Query("uuid") String uuid,
                                 @Query("mailconfid") String mailconfid);

  @GET("v1/mail/getAllInMailCount")
  Call<ComResult> getAllInMailCount(@Query("uuid") String uuid);

  @GET("v1/mail/getAllOutMailCount")
  Call<ComResult> getAllOutMailCount(@Query("uuid") String uuid);

  /**
   * start is a boxed Integer; Retrofit leaves out a query parameter whose value is null, so a null
   * start sends no offset at all.
   */
  @GET("v1/mail/getAllInMail")
  Call<List<MailInfo>> getAllInMail(@Query("uuid") String uuid,
                                    @Query("start") Integer start,
                                    @Query("mailconfid") String mailconfid);

  /**
   * Declared to return a list of MailInfo rather than a ComResult, so the count must be read from
   * that list.
   */
  @GET("v1/mail/getAllInMailUnReadCount")
  Call<List<MailInfo>> getAllInMailUnReadCount(@Query("uuid") String uuid,
                                               @Query("mailconfid") String mailconfid);

  @GET("v1/mail/getAllOutMail")
  Call<List<MailInfo>> getAllOutMail(@Query("uuid") String uuid,
                                     @Query("start") Integer start,
                                     @Query("mailconfid") String mailconfid);

  /**
   * mailids is one string holding several ids in a format set by the caller, and isinmail chooses
   * the mail set to delete from.
   */
  @GET("v1/mail/deleteMultiMail")
  Call<ComResult> deleteMultiMail(@Query("isinmail") String isinmail,
                                  @Query("mailids") String mailids);

  @GET("v1/mail/setInMailStatus")
  Call<ComResult> setInMailStatus(@Query("uuid") String uuid,
                                  @Query("mailid") Integer mailid);

  @GET("v1/mail/setMultiMailStatus")
  Call<ComResult> setMultiMailStatus(@Query("uuid") String uuid,
                                     @Query("mailids") String mailids);

  @GET("v1/mail/getOneMail")
  Call<MailInfo> getOneMail(@Query("uuid") String uuid,
                            @Query("mailid") Integer mailid);

  @GET("v1/mail/getOneOutMail")
  Call<MailInfo> getOneOutMail(@Query("uuid") String uuid,
                               @Query("mailid") Integer mailid);

  /**
   * Unlike getOneMail, this call takes mailid as a String.
   */
  @GET("v1/mail/getAllFile")
  Call<List<Attachment>> getAllFile(@Query("uuid") String uuid,
                                    @Query("mailid") String mailid);

  /**
   * Text fields must be wrapped in RequestBody by the caller, and attachments go as unnamed parts
   * that carry their own form-data names.
   */
  @Multipart
  @POST("v1/mail/writeMail")
  Call<ComResult> writeMail(@Part("uuid") RequestBody uuid,
                            @Part("subject") RequestBody subject,
                            @Part("content") RequestBody content,
                            @Part("mailconfid") RequestBody mailconfid,
                            @Part("recvers") RequestBody recvers,
                            @Part List<MultipartBody.Part> parts);
  /**
   * The query string is passed through unchanged, and results come back as SearchMailInfo, not
   * MailInfo.
   */
  @GET("v1/mail/searchmail")
  Call<List<SearchMailInfo>> searchMail(@Query("uuid") String uuid,
                                        @Query("query") String query);

  @GET("v1/mail/getLastEmail")
  Call<MailInfo> getLastEmail(@Query("uuid") String uuid);
}
