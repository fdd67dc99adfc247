package com.dalvonix.commandlink.mail.model;

import javax.mail.internet.MimeMessage;

/**
 * One mail read straight from a POP3 folder (MailUtils), kept as its MimeMessage.
 */
public class ReciveOneMail {
    private MimeMessage mimeMessage = null;

    public ReciveOneMail(MimeMessage mimeMessage) {
        this.mimeMessage = mimeMessage;
    }

    public MimeMessage getMimeMessage() {
        return mimeMessage;
    }
}
