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

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMail_address() {
        return mail_address;
    }

    public void setMail_address(String mail_address) {
        this.mail_address = mail_address;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getSmtpserver() {
        return smtpserver;
    }

    public void setSmtpserver(String smtpserver) {
        this.smtpserver = smtpserver;
    }

    public String getSmtpport() {
        return smtpport;
    }

    public void setSmtpport(String smtpport) {
        this.smtpport = smtpport;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsessl() {
        return usessl;
    }

    public void setUsessl(String usessl) {
        this.usessl = usessl;
    }

    public String getMailtype() {
        return mailtype;
    }

    public void setMailtype(String mailtype) {
        this.mailtype = mailtype;
    }
}
