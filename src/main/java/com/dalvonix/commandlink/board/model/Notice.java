/*
 * Carries one notice as Gson maps it from server JSON. The @SerializedName keys give the JSON
 * names, and @Expose marks each field for a Gson built to honor that annotation. The list screen
 * reads the title, time, content, name and read flag from it, and changes the read flag in memory
 * after a notice is opened.
 */
package com.dalvonix.commandlink.board.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 公告model
 * 主要用来从服务端返回公告的（id，title，content，time）列表
 */

public class Notice {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("content")
    private String content;
    @Expose
    @SerializedName("mktime")
    private String mktime;
    @Expose
    @SerializedName("senderID")
    private String senderID;
    /**
     * Boxed, so a missing "ifget" key leaves null. Callers check for null before comparing with 0,
     * because unboxing null would throw.
     */
    @Expose
    @SerializedName("ifget")
    private Integer ifget;
    @Expose
    @SerializedName("deptname")
    private String deptName;

    public String getMktime() {
        return mktime;
    }

    public void setMktime(String mktime)
    {
        this.mktime = mktime;
    }
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSenderID() {
        return senderID;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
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

    /**
     * These are alias accessors for the same mktime field as getMktime and setMktime.
     */
    public String getTime() { return mktime; }

    public void setTime(String mktime) { this.mktime = mktime;}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    //返回值：0-未读，1-已读
    public Integer ifGet()
    {
        return ifget;
    }

    //设置公告是否已读，0-未读，1-已读
    public void setIfGet(Integer ifget) {
        this.ifget = ifget;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
}
