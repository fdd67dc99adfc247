package com.dalvonix.commandlink.remind.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 提醒附件（图片），getremindfile返回的列表项；path是图片的地址。
 */
public class RemindAttachment {
    @Expose
    @SerializedName("path")
    private String path;

    public String getPath() {
        return path;
    }
}
