package com.dalvonix.commandlink.mail.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One mail as the data server lists it (inbox or sent box), read from JSON by Gson. flag 0 means
 * unread; attachflag 0 means the mail has no attachments. attachments is filled only by
 * getOneMail/getOneOutMail.
 */
public class MailInfo implements Serializable {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("mailid")
    @Expose
    private String mailid;
    @SerializedName("subject")
    @Expose
    private String subject;
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("fromname")
    @Expose
    private String fromname;
    @SerializedName("fromuuid")
    @Expose
    private String fromuuid;
    @SerializedName("fromaddress")
    @Expose
    private String fromaddress;
    @SerializedName("touuid")
    @Expose
    private String touuid;
    @SerializedName("sendTime")
    @Expose
    private String sendTime;
    @SerializedName("flag")
    @Expose
    private Integer flag;
    @SerializedName("attachflag")
    @Expose
    private Integer attachflag;
    @SerializedName("mailconfid")
    @Expose
    private Integer mailconfid;
    @SerializedName("attachments")
    @Expose
    private List<Attachment> attachments;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMailid() {
        return mailid;
    }

    public void setMailid(String mailid) {
        this.mailid = mailid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public String getFromuuid() {
        return fromuuid;
    }

    public void setFromuuid(String fromuuid) {
        this.fromuuid = fromuuid;
    }

    public String getFromaddress() {
        return fromaddress;
    }

    public void setFromaddress(String fromaddress) {
        this.fromaddress = fromaddress;
    }

    public String getTouuid() {
        return touuid;
    }

    public void setTouuid(String touuid) {
        this.touuid = touuid;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public Integer getAttachflag() {
        return attachflag;
    }

    public void setAttachflag(Integer attachflag) {
        this.attachflag = attachflag;
    }

    public Integer getMailconfid() {
        return mailconfid;
    }

    public void setMailconfid(Integer mailconfid) {
        this.mailconfid = mailconfid;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }
}
