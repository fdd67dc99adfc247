/*
 * Reads mail from a POP3 account described by a MailConf. Both public methods build a key from the
 * mail address and the inbox flag. They reuse the open folder cached under that key in mailStore,
 * or log in and open a new read-only one. Each then posts the folder's message count on the
 * EventBus and wraps messages in ReciveOneMail: getOneEmail returns one message by number, and
 * getEmail returns a page of up to six. The static block registers JSSEProvider when the class
 * loads, before either method creates a session.
 */
package com.dalvonix.commandlink.utils;

import com.dalvonix.commandlink.mail.model.JSSEProvider;
import com.dalvonix.commandlink.mail.model.MailConf;
import com.dalvonix.commandlink.mail.model.MailInfo;
import com.dalvonix.commandlink.mail.model.MessageCountEvent;
import com.dalvonix.commandlink.mail.model.ReciveOneMail;
import com.tencent.bugly.crashreport.CrashReport;

import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.MimeMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps one open POP3 folder per mail address and folder in a static map, so later calls reuse the
 * connection instead of logging in again.
 */
public class MailUtils {
    static {
        // Runs once, when the class is first used, so the provider is in place before any session
        // opens a socket.
        Security.addProvider(new JSSEProvider());
    }
    /**
     * Keyed by mail address and folder ("/INBOX" or "/OUTBOX"), so inbox and outbox requests on one
     * address each get their own folder.
     */
    public static HashMap<String, Folder> mailStore = new HashMap();

    /**
     * Index is a 1-based message number in the chosen folder. Any exception on the way, such as a
     * bad port, a failed login or a number outside the folder, is reported to the crash reporter
     * and null is returned.
     */
    public static ReciveOneMail getOneEmail(MailConf mailConf, int index, boolean isInbox) {
        ReciveOneMail ret = null;
        try {
            String key = mailConf.getMail_address() + (isInbox ? "/INBOX" : "/OUTBOX");
            Folder folder = mailStore.get(key);
            // A folder whose connection has dropped is closed; it is opened again in its place.
            if(folder==null || !folder.isOpen()) {
                // Each account's session gets its own properties, so one account's SSL settings
                // don't carry over to another's.
                Properties props = new Properties();
                props.setProperty("mail.transport.protocol", "smtp");
                props.setProperty("mail.host", mailConf.getServer());
                props.put("mail.smtp.auth", "true");
                props.put("mail.smtp.port", mailConf.getSmtpport());

                // Only the text "1" turns on SSL. SMTP and POP3 then both use the SSL socket
                // factory, and fallback "false" stops a retry over a plain socket. A null setting
                // throws, which the catch turns into a null result.
                if (mailConf.getUsessl().equalsIgnoreCase("1")) {
                    props.put("mail.smtp.socketFactory.port", mailConf.getSmtpport());
                    props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                    props.put("mail.smtp.socketFactory.fallback", "false");

                    props.setProperty("mail.pop3.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                    props.setProperty("mail.pop3.socketFactory.fallback", "false");
                    props.setProperty("mail.pop3.port", mailConf.getPort());
                    props.setProperty("mail.pop3.socketFactory.port", mailConf.getPort());
                }
                props.setProperty("mail.smtp.quitwait", "false");
                props.put("mail.smtp.host", mailConf.getSmtpserver());

                Session session = Session.getInstance(props, null);
                // The POP3 host, port, user name and password all come from the URLName. A port
                // that is not a number makes parseInt throw before any connection is tried.
                Store store = session.getStore(new URLName("pop3", mailConf.getServer(), Integer.parseInt(mailConf.getPort()), null, mailConf.getUsername(), mailConf.getPassword()));
                store.connect();

                if (isInbox) {
                    folder = store.getFolder("INBOX");
                }
                else {
                    folder = store.getFolder("OUTBOX");
                }
                // Read-only, so no message flags are changed through this folder.
                folder.open(Folder.READ_ONLY);
                // This check only matters if another thread stored an open folder for the address
                // in the meantime; the first open folder stored is kept.
                if (!mailStore.containsKey(key) || !mailStore.get(key).isOpen()) {
                    mailStore.put(key, folder);
                }
            }

            int totalMessages = folder.getMessageCount();
            // Posted on every call, whether the folder was cached or not, so subscribers see the
            // current total each time a message is fetched.
            EventBus.getDefault().post(new MessageCountEvent(totalMessages));

            // Message numbers start at 1 and the range includes both ends, so this asks for the
            // message at index alone.
            Message[] messages = folder.getMessages(index, index);
            if (messages.length>0) {
                // A message that is not a MimeMessage makes the cast throw, and null is returned.
                MimeMessage msg = (MimeMessage)messages[0];
                ret = new ReciveOneMail(msg);
            }
        } catch (Exception error) {
            CrashReport.postCatchedException(error);
        }
        return ret;
    }

    /**
     * Page is zero-based, with six messages per page counted from message 1. Messages added before
     * an exception stay in the returned list, so a failure can give a short list as well as an
     * empty one.
     */
    public static List<MailInfo> getEmail(MailConf mailConf,int page,boolean isInbox) {
        List<MailInfo> ret = new ArrayList<>();
        try {

            String key = mailConf.getMail_address() + (isInbox ? "/INBOX" : "/OUTBOX");
            Folder folder = mailStore.get(key);
            if(folder==null || !folder.isOpen()) {
                Properties props = new Properties();
                props.setProperty("mail.transport.protocol", "smtp");
                props.setProperty("mail.host", mailConf.getServer());
                props.put("mail.smtp.auth", "true");
                props.put("mail.smtp.port", mailConf.getSmtpport());

                if (mailConf.getUsessl().equalsIgnoreCase("1")) {
                    props.put("mail.smtp.socketFactory.port", mailConf.getSmtpport());
                    props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                    props.put("mail.smtp.socketFactory.fallback", "false");

                    props.setProperty("mail.pop3.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                    props.setProperty("mail.pop3.socketFactory.fallback", "false");
                    props.setProperty("mail.pop3.port", mailConf.getPort());
                    props.setProperty("mail.pop3.socketFactory.port", mailConf.getPort());
                }
                props.setProperty("mail.smtp.quitwait", "false");
                props.put("mail.smtp.host", mailConf.getSmtpserver());

                Session session = Session.getInstance(props, null);
                Store store = session.getStore(new URLName("pop3", mailConf.getServer(), Integer.parseInt(mailConf.getPort()), null, mailConf.getUsername(), mailConf.getPassword()));
                store.connect();

                if (isInbox) {
                    folder = store.getFolder("INBOX");
                }
                else {
                    folder = store.getFolder("OUTBOX");
                }
                if (!folder.isOpen()) {
                    folder.open(Folder.READ_ONLY);
                }
                // Same rule as in getOneEmail: an open folder already stored for the key is kept.
                if (!mailStore.containsKey(key) || !mailStore.get(key).isOpen()) {
                    mailStore.put(key, folder);
                }
            }
            int totalMessages = folder.getMessageCount();
            EventBus.getDefault().post(new MessageCountEvent(totalMessages));

            // A page that starts past the last message returns the empty list. With 14 messages,
            // page 3 starts at 18, and 18 > 14, so it returns at once.
            if (page*6>totalMessages) {
                return ret;
            }
            // The end is clamped to the total: with 14 messages, page 0 gives 1 to 6, page 1 gives
            // 7 to 12 and page 2 gives 13 to 14.
            Message[] messages = folder.getMessages((page*6)+1,(page+1)*6<=totalMessages?(page+1)*6:totalMessages);

            if (messages.length>0) {
                System.out.println("Messages's length: " + messages.length);
                int pro = 0;
                for (int i = 0; i < messages.length; i++) {
                    ReciveOneMail pmm = null;
                    MimeMessage msg = (MimeMessage) messages[i];
                    pmm = new ReciveOneMail(msg);
                    ret.add(pmm);
                    pro ++;
                    if (pro>=10) {
                        break;
                    }
                }
            }
        } catch (Exception error) {
            CrashReport.postCatchedException(error);
        }
        return ret;
    }
}
