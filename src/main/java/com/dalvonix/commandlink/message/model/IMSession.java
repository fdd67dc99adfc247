/*
 * Keeps one row of a conversation list: the owner id, the other party's id, name and type code,
 * the last message and its date, an unread count, an ordering value and integer flags for pinning,
 * desktop placement and muted notifications. Instances sort by their last date string through
 * compareTo. Apart from getLastmsg, the accessors read or write single fields without checks.
 */
package com.dalvonix.commandlink.message.model;

import android.text.TextUtils;

/**
 * 保存各种好友和交谈者的消息
 * 
 */
public class IMSession implements Comparable {
	private long id;

	private String userid;
	private String other_userid;
	private String other_username;
	private String lastmsg;
	private String lastdate;
	private String sessionId;
	private int newmsgcount = 0;
	private int dataorder = 0;
	private int isontop = 0;
	private int isondesktop = 0;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getDataorder() {
		return dataorder;
	}

	public void setDataorder(int dataorder) {
		this.dataorder = dataorder;
	}

	public int getNewmsgcount() {
		return newmsgcount;
	}

	public void setNewmsgcount(int newmsgcount) {
		this.newmsgcount = newmsgcount;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getOther_userid() {
		return other_userid;
	}

	public void setOther_userid(String other_userid) {
		this.other_userid = other_userid;
	}

	public String getOther_username() {
		return other_username;
	}

	public void setOther_username(String other_username) {
		this.other_username = other_username;
	}

	private int other_type;

	public int getOther_type() {
		return other_type;
	}

	public void setOther_type(int other_type) {
		this.other_type = other_type;
	}

	public String getLastmsg() {
		// A null or empty last message is replaced by "" and stored back, so this getter never
		// returns null and may change the field on its first call.
		if (TextUtils.isEmpty(lastmsg)) {
			lastmsg = "";
		}
		return lastmsg;
	}

	public void setLastmsg(String lastmsg) {
		this.lastmsg = lastmsg;
	}

	public String getLastdate() {
		return lastdate;
	}

	public void setLastdate(String lastdate) {
		this.lastdate = lastdate;
	}

	public int getIsOnTop() {
		return isontop;
	}

	public void setIsontop(int isontop) {
		this.isontop = isontop;
	}

	public int getIsOndesktop() {
		return isondesktop;
	}

	public void setIsOndesktop(int isondesktop) {
		this.isondesktop = isondesktop;
	}

	/**
	 * Orders by plain String comparison of lastdate, so the order is lexical: "9" sorts after
	 * "10". Passing anything other than an IMSession throws ClassCastException, and a null
	 * lastdate on either session throws NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int compareTo(Object another) {
		IMSession session = (IMSession) another;
		return this.getLastdate().compareTo(session.getLastdate());
	}

	private int ismutenotify = 0;

	public int getIsmutenotify() {
		return ismutenotify;
	}

	public void setIsmutenotify(int ismutenotify) {
		this.ismutenotify = ismutenotify;
	}

}
