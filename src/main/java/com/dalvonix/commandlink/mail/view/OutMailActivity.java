package com.dalvonix.commandlink.mail.view;

/**
 * 发件箱: the mail the user sent (v1/mail/getAllOutMail), shown like the inbox.
 */
public class OutMailActivity extends InMailActivity {

    @Override
    protected boolean isSendedMail() {
        return true;
    }
}
