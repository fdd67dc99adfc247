package com.dalvonix.commandlink.mail.model;

import java.io.Serializable;

/**
 * One mail account of the user as the data server keeps it: address, POP3 server and port, SMTP
 * server and port, login, usessl "1"/"0" and mailtype "1" (work) / "0" (personal).
 */
public class MailConf implements Serializable {
    private Integer id;
    private String mail_address;
    private String server;
    private String port;
    private String smtpserver;
    private String smtpport;
    private String username;
    private String password;
    private String usessl;
    private String mailtype;

    public Integer getId() {
        return id;
    }

    public String getMail_address() {
        return mail_address;
    }

    public String getServer() {
        return server;
    }

    public String getPort() {
        return port;
    }

    public String getSmtpserver() {
        return smtpserver;
    }

    public String getSmtpport() {
        return smtpport;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getUsessl() {
        return usessl;
    }

    public String getMailtype() {
        return mailtype;
    }
}
