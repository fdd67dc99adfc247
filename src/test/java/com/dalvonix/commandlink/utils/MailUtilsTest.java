package com.dalvonix.commandlink.utils;

import static org.junit.Assert.assertEquals;

import com.dalvonix.TestEmpApplication;
import com.dalvonix.commandlink.mail.model.MailConf;
import com.dalvonix.commandlink.mail.model.MailInfo;
import com.dalvonix.commandlink.mail.model.MessageCountEvent;
import com.google.gson.Gson;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * MailUtils reads an account's inbox over POP3 (javax.mail) from a mail server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestEmpApplication.class)
public class MailUtilsTest {
    private final List<Integer> counts = new ArrayList<>();

    @Subscribe
    public void onCount(MessageCountEvent e) {
        counts.add(e.getCount());
    }

    @Test
    public void readsThePagesAndOneMailOfAnInboxOverPop3() throws Exception {
        GreenMail host = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {
                new ServerSetup(3025, "127.0.0.1", "smtp"), new ServerSetup(3110, "127.0.0.1", "pop3")}));
        host.start();
        EventBus.getDefault().register(this);
        try {
            host.setUser("lina@mail.local", "lina", "mailpass2");
            ServerSetup smtp = new ServerSetup(host.getSmtp().getPort(), "127.0.0.1", "smtp");
            for (int i = 1; i <= 7; i++) {
                GreenMailUtil.sendTextEmail("lina@mail.local", "wangqiang@mail.local", "通知" + i, "正文" + i, smtp);
            }
            host.waitForIncomingEmail(5000, 7);
            String json = "{\"mail_address\":\"lina@mail.local\",\"server\":\"127.0.0.1\",\"port\":\""
                    + host.getPop3().getPort() + "\",\"smtpserver\":\"127.0.0.1\",\"smtpport\":\""
                    + host.getSmtp().getPort() + "\",\"username\":\"lina\",\"password\":\"mailpass2\",\"usessl\":\"0\"}";
            MailConf conf = new Gson().fromJson(json, MailConf.class);

            // an SSL account is read first in the same process (this server speaks no SSL, so it fails);
            // its settings don't carry over to the plain account
            MailUtils.getEmail(new Gson().fromJson(json.replace("lina@", "ssl@").replace("\"usessl\":\"0\"", "\"usessl\":\"1\""), MailConf.class), 0, true);
            counts.clear();

            List<MailInfo> first = MailUtils.getEmail(conf, 0, true);
            assertEquals(6, first.size());
            assertEquals("通知1", first.get(0).getSubject());
            assertEquals("wangqiang@mail.local", first.get(0).getFromaddress());
            List<MailInfo> second = MailUtils.getEmail(conf, 1, true);
            assertEquals(1, second.size());
            assertEquals("通知7", second.get(0).getSubject());
            assertEquals("通知3", MailUtils.getOneEmail(conf, 3, true).getSubject());
            assertEquals("[7, 7, 7]", counts.toString());
            // the outbox is another folder, which POP3 doesn't have: none of the inbox's mail comes as sent
            assertEquals(0, MailUtils.getEmail(conf, 0, false).size());
            // the last mail comes alone
            assertEquals("通知7", MailUtils.getOneEmail(conf, 7, true).getSubject());
            // the inbox's connection ends: the next read opens it again
            MailUtils.mailStore.get("lina@mail.local/INBOX").close(false);
            assertEquals(6, MailUtils.getEmail(conf, 0, true).size());
        } finally {
            EventBus.getDefault().unregister(this);
            host.stop();
        }
    }
}
