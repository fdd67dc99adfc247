/*
 * Carries a set of chat-selection flags plus an event type string and an integer type code as a
 * Serializable bean. Every field gets its default at construction, and the no-argument constructor
 * does nothing further. Each getter and setter only reads or writes its field, so callers may also
 * touch the public fields directly.
 */
package com.dalvonix.commandlink.message.model;

import java.io.Serializable;

public class ChatingOption implements Serializable {
	public ChatingOption(){
		
	}
	public String getIsMutilSelect() {
		return isMutilSelect;
	}
	public void setIsMutilSelect(String isMutilSelect) {
		this.isMutilSelect = isMutilSelect;
	}
	public boolean isShowChattingMsgAfterSelect() {
		return isShowChattingMsgAfterSelect;
	}
	public void setShowChattingMsgAfterSelect(boolean isShowChattingMsgAfterSelect) {
		this.isShowChattingMsgAfterSelect = isShowChattingMsgAfterSelect;
	}
	public boolean isShowGroupCallAfterSelect() {
		return isShowGroupCallAfterSelect;
	}
	public void setShowGroupCallAfterSelect(boolean isShowGroupCallAfterSelect) {
		this.isShowGroupCallAfterSelect = isShowGroupCallAfterSelect;
	}
	public boolean isResendMessage() {
		return isResendMessage;
	}
	public void setResendMessage(boolean isResendMessage) {
		this.isResendMessage = isResendMessage;
	}
	public boolean isGetNoticeReceiver() {
		return isGetNoticeReceiver;
	}
	public void setGetNoticeReceiver(boolean isGetNoticeReceiver) {
		this.isGetNoticeReceiver = isGetNoticeReceiver;
	}
	public boolean issecret() {
		return issecret;
	}
	public void setIssecret(boolean issecret) {
		this.issecret = issecret;
	}
	public String getEventtype() {
		return eventtype;
	}
	public void setEventtype(String eventtype) {
		this.eventtype = eventtype;
	}
	/**
	 * Holds a String rather than a boolean and starts null.
	 */
	public String isMutilSelect;
	public int getOthertype() {
		return othertype;
	}
	public void setOthertype(int othertype) {
		this.othertype = othertype;
	}
	/**
	 * Defaults to true, unlike the other boolean flags, which all start false.
	 */
	public boolean isShowChattingMsgAfterSelect =true;
	public boolean isShowGroupCallAfterSelect = false;
	public boolean isResendMessage = false;
	public boolean isGetNoticeReceiver = false;
	/**
	 * Package-private, unlike its neighbours, so code outside this package must go through
	 * issecret() and setIssecret().
	 */
	boolean issecret = false;
	public String eventtype;
	public int othertype=0;
}
