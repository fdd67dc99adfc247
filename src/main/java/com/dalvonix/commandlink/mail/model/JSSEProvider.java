package com.dalvonix.commandlink.mail.model;

import java.security.Provider;

/**
 * The security provider MailUtils registers before it opens a mail store over SSL. It adds no
 * algorithms of its own: the platform's providers do the SSL work.
 */
public final class JSSEProvider extends Provider {

    public JSSEProvider() {
        super("MailJSSE", 1.0, "Provider registered for the mail store's SSL connections");
    }
}
