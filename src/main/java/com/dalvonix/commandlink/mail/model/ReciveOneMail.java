package com.dalvonix.commandlink.mail.model;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * One mail read straight from a POP3 folder (MailUtils): the subject, sender, date, message id and
 * plain text of its MimeMessage are read into the MailInfo fields the mail lists show.
 */
public class ReciveOneMail extends MailInfo {
    public ReciveOneMail(MimeMessage mimeMessage) {
        try {
            setMailid(mimeMessage.getMessageID());
            setSubject(mimeMessage.getSubject());
            Address[] from = mimeMessage.getFrom();
            if (from != null && from.length > 0 && from[0] instanceof InternetAddress) {
                InternetAddress sender = (InternetAddress) from[0];
                setFromaddress(sender.getAddress());
                setFromname(sender.getPersonal() != null ? sender.getPersonal() : sender.getAddress());
            }
            Date sent = mimeMessage.getSentDate();
            if (sent != null) {
                setSendTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(sent));
            }
        } catch (Exception e) {
            // what could not be read stays empty
        }
        try {
            Object content = mimeMessage.getContent();
            if (content instanceof String) {
                setContent((String) content);
            }
        } catch (Exception | LinkageError e) {
            // no content handler for the body here (e.g. off the device): the text stays empty
        }
    }
}
