/*
 * Models one message record read from or written to JSON with Gson, where each annotated field is
 * bound to the key given in @SerializedName. Fields without @Expose, such as dataorder, groupId
 * and eventtype, are left out whenever the Gson instance is built to require @Expose, so they are
 * filled only locally. Two getters turn a null into a default, and instances sort by their
 * sendDate string.
 */
package com.dalvonix.commandlink.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SmsContent implements Comparable {
	@SerializedName("filename")
	@Expose
	private String filename;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Boxed Integer, so it stays null when the key is absent from the JSON, unlike primitive
	 * fields, which keep their initial value.
	 */
	@SerializedName("transtype")
	@Expose
	private Integer transtype;

	public Integer getTranstype() {
		return transtype;
	}

	public void setTranstype(Integer transtype) {
		this.transtype = transtype;
	}

	private int dataorder = 0;

	public int getDataorder() {
		return dataorder;
	}

	public void setDataorder(int dataorder) {
		this.dataorder = dataorder;
	}

	@SerializedName("smsid")
	@Expose
	private Integer smsid;

	public Integer getSmsid() {
		return smsid;
	}

	public void setSmsid(Integer smsid) {
		this.smsid = smsid;
	}
	private String recvUserId;

	public String getRecvUserId() {
		return recvUserId;
	}

	public void setRecvUserId(String recvUserId) {
		this.recvUserId = recvUserId;
	}

	private String groupId;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	private String groupName;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	private String userdegree;

	public String getUserdegree() {
		return userdegree;
	}

	public void setUserdegree(String userdegree) {
		this.userdegree = userdegree;
	}

	private int eventtype;
	public int getEventtype() {
		return eventtype;
	}

	public void setEventtype(int eventtype) {
		this.eventtype = eventtype;
	}

	/**
	 * These record fields are all boxed or String, so a missing key leaves null, and the getters
	 * below return it unchanged except for smsSessionId and smsState.
	 */
	@SerializedName("id")
	@Expose
	private Integer id;
	@SerializedName("receive_name")
	@Expose
	private String receiveName;
	@SerializedName("receive_tel")
	@Expose
	private String receiveTel;
	@SerializedName("resend_count")
	@Expose
	private Integer resendCount;
	@SerializedName("send_content")
	@Expose
	private String sendContent;
	@SerializedName("send_date")
	@Expose
	private String sendDate;
	@SerializedName("send_name")
	@Expose
	private String sendName;
	@SerializedName("send_tel")
	@Expose
	private String sendTel;
	@SerializedName("sender_id")
	@Expose
	private String senderId;
	@SerializedName("sms_multi_id")
	@Expose
	private Integer smsMultiId;
	@SerializedName("sms_notice_task_id")
	@Expose
	private Integer smsNoticeTaskId;
	@SerializedName("sms_send_type")
	@Expose
	private String smsSendType;
	@SerializedName("sms_session_id")
	@Expose
	private Integer smsSessionId;
	@SerializedName("sms_state")
	@Expose
	private String smsState;
	@SerializedName("sms_type")
	@Expose
	private String smsType;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public String getReceiveTel() {
		return receiveTel;
	}

	public void setReceiveTel(String receiveTel) {
		this.receiveTel = receiveTel;
	}

	public Integer getResendCount() {
		return resendCount;
	}

	public void setResendCount(Integer resendCount) {
		this.resendCount = resendCount;
	}

	public String getSendContent() {
		return sendContent;
	}

	public void setSendContent(String sendContent) {
		this.sendContent = sendContent;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public String getSendTel() {
		return sendTel;
	}

	public void setSendTel(String sendTel) {
		this.sendTel = sendTel;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public Integer getSmsMultiId() {
		return smsMultiId;
	}

	public void setSmsMultiId(Integer smsMultiId) {
		this.smsMultiId = smsMultiId;
	}

	public Integer getSmsNoticeTaskId() {
		return smsNoticeTaskId;
	}

	public void setSmsNoticeTaskId(Integer smsNoticeTaskId) {
		this.smsNoticeTaskId = smsNoticeTaskId;
	}

	public String getSmsSendType() {
		return smsSendType;
	}

	public void setSmsSendType(String smsSendType) {
		this.smsSendType = smsSendType;
	}

	/**
	 * Maps a missing session id to 0, so callers can unbox the result without a null check; a real
	 * 0 and an absent value look the same.
	 */
	public Integer getSmsSessionId() {
		if(smsSessionId==null){
			return 0;
		}
		return smsSessionId;
	}

	public void setSmsSessionId(Integer smsSessionId) {
		this.smsSessionId = smsSessionId;
	}

	/**
	 * Maps a missing state to the string "0"; like getSmsSessionId, it hides whether the field was
	 * ever set.
	 */
	public String getSmsState() {
		if(smsState==null){
			return "0";
		}
		return smsState;
	}

	public void setSmsState(String smsState) {
		this.smsState = smsState;
	}

	public String getSmsType() {
		return smsType;
	}

	public void setSmsType(String smsType) {
		this.smsType = smsType;
	}

	/**
	 * Starts at 1, and since Gson builds this class through its implicit no-argument constructor,
	 * a JSON object without othernoreadcount keeps that 1.
	 */
	@SerializedName("othernoreadcount")
	@Expose
	private long otherNoReadCount=1;

	public long getOtherNoReadCount() {
		return otherNoReadCount;
	}

	public void setOtherNoReadCount(long otherNoReadCount) {
		this.otherNoReadCount = otherNoReadCount;
	}
	/**
	 * Starts at 0 and keeps it when msglength is absent from the JSON.
	 */
	@SerializedName("msglength")
	@Expose
	private int msgLength=0;

	public int getMsgLength() {
		return msgLength;
	}

	public void setMsgLength(int msgLength) {
		this.msgLength = msgLength;
	}

	/**
	 * Compares sendDate strings lexically, so "9" sorts after "10"; a non-SmsContent argument
	 * throws ClassCastException, and a null sendDate on either side throws NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int compareTo(Object another) {
		SmsContent message = (SmsContent) another;
		return this.getSendDate().compareTo(message.getSendDate());
	}
}
