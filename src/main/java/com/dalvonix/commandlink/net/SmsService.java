/*
 * Declares the Retrofit endpoints under v1/sms for text-message sessions, chat sessions with their
 * members and settings, and talk groups. Each method only builds a Call; nothing is sent until the
 * caller runs execute or enqueue on it. The response body is converted into the declared type: a
 * ComResult for writes, or a list of model objects for reads. Methods marked FormUrlEncoded send
 * their arguments as form fields in a POST body, while the GET methods put them in the query
 * string.
 */
package com.dalvonix.commandlink.net;

import com.dalvonix.commandlink.message.model.IMSession;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.message.model.SmsSession;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.model.GroupUsers;
import com.dalvonix.commandlink.model.TalkGroup;
import com.dalvonix.commandlink.users.model.OrgManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SmsService {
	/**
	 * Sends a message even though the Java method is named saveSMS, because the path is sendSMS;
	 * recvs is passed through as a single string field.
	 */
	@FormUrlEncoded
	@POST("v1/sms/sendSMS")
	Call<ComResult> saveSMS(@Field("sender") String sender, @Field("sendertel") String sendertel,
			@Field("recvs") String recvs, @Field("content") String content);

	/**
	 * Reports a message received by username at usertel, coming from sendertel.
	 */
	@FormUrlEncoded
	@POST("v1/sms/receiveSMS")
	Call<ComResult> receiveSMS(@Field("username") String username, @Field("usertel") String usertel,
			@Field("sendertel") String sendertel, @Field("content") String content);

	/**
	 * Returns the sessions for one sender as a list; getSMSContent below fetches the messages of a
	 * single session by its id.
	 */
	@GET("v1/sms/getSMS?")
	Call<List<SmsSession>> getSMS(@Query("sender") String sender);

	@GET("v1/sms/getSMSContent?")
	Call<List<SmsContent>> getSMSContent(@Query("sessionid") String sessionid);

	@FormUrlEncoded
	@POST("v1/sms/clearImMsgs")
	Call<ComResult> clearImMsgs(@Field("sessionid") String sessionid);

	/**
	 * Here and in updateMuteNotify the session id is a long, while the other session calls take it
	 * as a String; both are written into the form as text.
	 */
	@FormUrlEncoded
	@POST("v1/sms/amendSessionNewMsgCount")
	Call<ComResult> amendSessionNewMsgCount(@Field("sessionid") long sessionid);

	/**
	 * ismutenotify is sent as an int flag rather than a boolean.
	 */
	@FormUrlEncoded
	@POST("v1/sms/updateMuteNotify")
	Call<ComResult> updateMuteNotify(@Field("sessionid") long sessionid, @Field("ismutenotify") int ismutenotify);

	@FormUrlEncoded
	@POST("v1/sms/addGroupMember")
	Call<ComResult> addGroupMember(@Field("sessionid") String sessionid, @Field("userids") String userids);
	
	@FormUrlEncoded
	@POST("v1/sms/delGroupMembers")
	Call<ComResult> delGroupMember(@Field("sessionid") String sessionid, @Field("userids") String userids);
	
	@FormUrlEncoded
	@POST("v1/sms/exitChatGroup")
	Call<ComResult> exitChatGroup(@Field("sessionid") String sessionid);

	@FormUrlEncoded
	@POST("v1/sms/saveGroupName?")
	Call<ComResult> saveGroupName(@Field("sessionid") String sessionid, @Field("groupname") String groupname);
	
	@FormUrlEncoded
	@POST("v1/sms/saveGroupTalkName?")
	Call<ComResult> saveGroupTalkName(@Field("uuid") String uuid, @Field("groupid") String groupid, @Field("groupname") String groupname);

	/**
	 * The form field is named otheruserids although the Java parameter is otheruserid; the field
	 * name is what the server receives.
	 */
	@FormUrlEncoded
	@POST("v1/sms/createChat")
	Call<ComResult> createChat(@Field("userid") String userid, @Field("otheruserids") String otheruserid,
			@Field("othertype") int othertype);

	@GET("v1/sms/getGroupUserBySessionId?")
	Call<List<OrgManager>> getGroupUserBySessionId(@Query("sessionid") String sessionid);

	@GET("v1/sms/getOtherUserIDBySessionId?")
	Call<List<IMSession>> getOtherUserIDBySessionId(@Query("sessionid") String sessionid);

	@GET("v1/sms/getGroupMembers?")
	Call<List<GroupUsers>> getGroupMembers(@Query("sessionid") String sessionid);
	
	@GET("v1/sms/getGroupMembersByGroupId?")
	Call<List<GroupUsers>> getGroupMembersByGroupId(@Query("groupid") String groupid);

	/**
	 * These settings are changed through GET, with ontop and ondesktop sent as strings in the
	 * query.
	 */
	@GET("v1/sms/updateGroupOnTop?")
	Call<ComResult> updateGroupOnTop(@Query("sessionid") String sessionid, @Query("ontop") String ontop);

	@GET("v1/sms/updateGroupOnDesktop?")
	Call<ComResult> updateGroupOnDesktop(@Query("sessionid") String sessionid, @Query("ondesktop") String ondesktop);

	@FormUrlEncoded
	@POST("v1/sms/clearOtherReadIMMsgs")
	Call<ComResult> clearOtherReadIMMsgs(@Field("sessionid") String sessionid, @Field("userid") String userid);
	
	
	@FormUrlEncoded
	@POST("v1/sms/createTalkGroup")
	Call<ComResult> createTalkGroup(@Field("createuserid") String createuserid, @Field("userids") String userids, @Field("groupname") String groupname);
	
	@FormUrlEncoded
	@POST("v1/sms/addTalkGroupUser?")
	Call<ComResult> addTalkGroupUser(@Field("groupid") String groupid, @Field("userids") String userids);
	
	/**
	 * Removing a talk-group user also sends the acting user as operuserid, alongside the removed
	 * userid.
	 */
	@GET("v1/sms/deleteTalkGroupUser?")
	Call<ComResult> deleteTalkGroupUser(@Query("groupid") String groupid, @Query("userid") String userid, @Query("operuserid") String operuserid);
	
	
	@GET("v1/sms/getTalkGroupUserInfo?")
	Call<List<GroupUsers>> getTalkGroupUserInfo (@Query("groupid") String groupid, @Query("userid") String userid);
	
	@GET("v1/sms/getTalkGroupUsers?")
	Call<List<GroupUsers>> getTalkGroupUsers(@Query("groupid") String groupid);
	
	@GET("v1/sms/deleteTalkGroup?")
	Call<ComResult> deleteTalkGroup(@Query("groupid") String groupid, @Query("userid") String userid);
	
	@GET("v1/sms/getTalkGroup?")
	Call<List<TalkGroup>> getTalkGroup(@Query("userid") String userid);

}
