package com.dalvonix.commandlink.remind.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 提醒model
 * 服务端返回的提醒（getallremind、getselfremind、getoneremind、searchremind），也是新建提醒时填写的内容。
 * Passed between screens as the Serializable extra "remind".
 */
public class Remind implements Serializable {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("content")
    private String content;
    @Expose
    @SerializedName("mktime")
    private String mktime;
    @Expose
    @SerializedName("senderID")
    private String senderID;
    @Expose
    @SerializedName("sendername")
    private String sendername;
    /**
     * Where the reminder came from: "0" self, "1" mail, "2" chat, "3" notice.
     */
    @Expose
    @SerializedName("remindfromtype")
    private String remindfromtype = "0";
    /**
     * How often it fires: "0" once (on reminddate), "1" daily, "2" workdays.
     */
    @Expose
    @SerializedName("remindfrequency")
    private String remindfrequency = "0";
    /**
     * yyyy-MM-dd
     */
    @Expose
    @SerializedName("reminddate")
    private String reminddate;
    /**
     * HH:mm
     */
    @Expose
    @SerializedName("remindtime")
    private String remindtime;
    /**
     * Id of the mail, chat or notice the reminder came from; "0" when made by hand.
     */
    @Expose
    @SerializedName("remindfromid")
    private String remindfromid = "0";
    @Expose
    @SerializedName("remindtype")
    private String remindtype = "0";
    /**
     * Read flag of the receiver: 0 unread, 1 read.
     */
    @Expose
    @SerializedName("ifget")
    private int ifget;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMktime() {
        return mktime;
    }

    public String getSenderID() {
        return senderID;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    public String getSendername() {
        return sendername;
    }

    public String getRemindfromtype() {
        return remindfromtype;
    }

    public void setRemindfromtype(String remindfromtype) {
        this.remindfromtype = remindfromtype;
    }

    public String getRemindfrequency() {
        return remindfrequency;
    }

    public void setRemindfrequency(String remindfrequency) {
        this.remindfrequency = remindfrequency;
    }

    public String getReminddate() {
        return reminddate;
    }

    public void setReminddate(String reminddate) {
        this.reminddate = reminddate;
    }

    public String getRemindtime() {
        return remindtime;
    }

    public void setRemindtime(String remindtime) {
        this.remindtime = remindtime;
    }

    public String getRemindfromid() {
        return remindfromid;
    }

    public String getRemindtype() {
        return remindtype;
    }

    public int getIfget() {
        return ifget;
    }
}
