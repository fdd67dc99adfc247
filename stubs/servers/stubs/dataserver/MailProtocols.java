/*
 * Data-server stand-in: the mail protocols behind MailEndpoints (javax.mail): logging in to an
 * account's POP3 and SMTP servers, and sending a mail over SMTP. Kept apart so that the data server
 * also starts without the mail library on its class path (the mail endpoints then answer that
 * checking and sending outside failed).
 */
package stubs.dataserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.MailDateFormat;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

final class MailProtocols {

    private MailProtocols() {
    }

    /** Logs in to the account's POP3 server and opens its inbox, then to its SMTP server if named. */
    static Object check(Map<String, String> p) {
        boolean ssl = "1".equals(p.get("usessl"));
        String server = p.get("server"), smtp = p.get("smtpserver");
        if (server == null || server.isEmpty()) return DataServer.result("1", "请填写POP3服务器");
        try {
            Session session = Session.getInstance(props(ssl));
            Store store = session.getStore(ssl ? "pop3s" : "pop3");
            store.connect(server, Integer.parseInt(p.get("port")), p.get("username"), p.get("password"));
            int count;
            try {
                Folder inbox = store.getFolder("INBOX");
                inbox.open(Folder.READ_ONLY);
                count = inbox.getMessageCount();
                inbox.close(false);
            } finally {
                store.close();
            }
            if (smtp != null && !smtp.isEmpty()) {
                Transport t = session.getTransport(ssl ? "smtps" : "smtp");
                t.connect(smtp, Integer.parseInt(p.get("smtpport")), p.get("username"), p.get("password"));
                t.close();
            }
            return DataServer.result("0", "邮箱验证成功，收件箱有" + count + "封邮件");
        } catch (Exception | LinkageError e) {
            return DataServer.result("1", "邮箱验证失败：" + e.getMessage());
        }
    }

    /** Sends the mail to addresses outside this server through the account's SMTP server. */
    static void send(JsonObject conf, List<String> to, String subject, String content,
                                 JsonArray attachments, List<byte[]> data) throws Exception {
        boolean ssl = "1".equals(conf.get("usessl").getAsString());
        Session session = Session.getInstance(props(ssl));
        // the MIME text is written out here: the mail library's content handlers need the desktop
        // activation classes, which this class path does not have
        String b = "part-" + System.nanoTime();
        StringBuilder m = new StringBuilder();
        m.append("From: ").append(conf.get("mail_address").getAsString()).append("\r\n");
        m.append("To: ").append(String.join(", ", to)).append("\r\n");
        m.append("Subject: ").append(MimeUtility.encodeText(subject, "UTF-8", "B")).append("\r\n");
        m.append("Date: ").append(new MailDateFormat().format(new Date())).append("\r\n");
        m.append("MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"").append(b).append("\"\r\n\r\n");
        m.append("--").append(b).append("\r\nContent-Type: text/html; charset=UTF-8\r\n")
                .append("Content-Transfer-Encoding: base64\r\n\r\n").append(base64(content.getBytes(StandardCharsets.UTF_8)));
        for (int i = 0; i < data.size(); i++) {
            String name = MimeUtility.encodeText(attachments.get(i).getAsJsonObject().get("filename").getAsString(),
                    "UTF-8", "B");
            m.append("\r\n--").append(b).append("\r\nContent-Type: application/octet-stream; name=\"").append(name)
                    .append("\"\r\nContent-Disposition: attachment; filename=\"").append(name)
                    .append("\"\r\nContent-Transfer-Encoding: base64\r\n\r\n").append(base64(data.get(i)));
        }
        m.append("\r\n--").append(b).append("--\r\n");
        MimeMessage msg = new MimeMessage(session, new ByteArrayInputStream(m.toString().getBytes(StandardCharsets.US_ASCII)));
        String user = conf.get("username").getAsString();
        Transport t = session.getTransport(ssl ? "smtps" : "smtp");
        t.connect(conf.get("smtpserver").getAsString(), Integer.parseInt(conf.get("smtpport").getAsString()),
                user.isEmpty() ? null : user, user.isEmpty() ? null : conf.get("password").getAsString());
        try {
            t.sendMessage(msg, msg.getAllRecipients());
        } finally {
            t.close();
        }
    }

    private static String base64(byte[] data) {
        return Base64.getMimeEncoder().encodeToString(data);
    }

    private static Properties props(boolean ssl) {
        Properties props = new Properties();
        for (String proto : new String[] {"pop3", "pop3s", "smtp", "smtps"}) {
            props.put("mail." + proto + ".connectiontimeout", "10000");
            props.put("mail." + proto + ".timeout", "10000");
            // the mail servers a test runs on this machine have self-made certificates
            if (ssl) props.put("mail." + proto + ".ssl.trust", "*");
        }
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtps.auth", "true");
        return props;
    }
}
