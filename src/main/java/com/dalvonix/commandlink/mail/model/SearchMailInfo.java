/*
 * Adds a nullable mailtype integer to MailInfo. Gson maps it to the JSON key mailtype, and @Expose
 * keeps it under exposure filtering.
 */
package com.dalvonix.commandlink.mail.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchMailInfo  extends MailInfo{
    @SerializedName("mailtype")
    @Expose
    private Integer mailtype;

    public Integer getMailtype() {
        return mailtype;
    }

    public void setMailtype(Integer mailtype) {
        this.mailtype = mailtype;
    }
}
