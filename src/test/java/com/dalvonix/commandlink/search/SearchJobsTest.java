package com.dalvonix.commandlink.search;

import static com.dalvonix.commandlink.users.ContactsTest.click;
import static com.dalvonix.commandlink.users.ContactsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.board.view.NoticeDetailActivity;
import com.dalvonix.commandlink.mail.model.SearchMailInfo;
import com.dalvonix.commandlink.mail.view.MailDetailActivity;
import com.dalvonix.commandlink.main.view.MainTabActivity;
import com.dalvonix.commandlink.main.view.StartActivity;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.remind.RemindDetailActivity;
import com.dalvonix.commandlink.remind.model.Remind;
import com.dalvonix.commandlink.service.IMService;
import com.dalvonix.commandlink.users.ContactsTest;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.dalvonix.commandlink.utils.DESCoderUtils;
import com.lanralix.msg.share.protobuf.MessageProto.Message;
import com.lanralix.msg.share.protobuf.MsgType;

import java.net.Socket;
import java.time.Duration;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** SearchActivity's combined and single searches against the data-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    @Rule
    public Servers servers = new Servers();

    static SearchActivity search(Intent intent, String query, int results) {
        SearchActivity s = Servers.open(SearchActivity.class, intent);
        s.edtSearch.setText(query);
        click(s.btnSearch);
        assertTrue(s.lstData.toString(), Servers.waitFor(() -> s.lstData.size() == results));
        return s;
    }

    /** Taps a result row as a user would (a second tap within half a second counts as a double click). */
    static Intent open(SearchActivity s, int position) throws InterruptedException {
        Thread.sleep(600);
        s.listView.performItemClick(row(s.listView, position), position, 0);
        return shadowOf(s).getNextStartedActivity();
    }

    static String content(SearchActivity s, int position) {
        return ((TextView) row(s.listView, position).findViewById(R.id.content)).getText().toString();
    }

    /**
     * The search button of the contacts tab searches contacts only (favourite toggled at the
     * stand-in, a tap offers the numbers); the one of the message tab runs the combined search; the
     * single kinds open what each result is.
     */
    @Test
    public void searchFromTheTabsAndSingleKinds() throws Exception {
        MainTabActivity main = ContactsTest.contactsTab();
        click(main.findViewById(R.id.btnLeft));
        Intent contacts = shadowOf(main).getNextStartedActivity();
        assertEquals(6, contacts.getIntExtra("searchtype", -1));
        SearchActivity s = search(contacts, "李", 1);
        OrgManager li = (OrgManager) s.lstData.get(0);
        assertEquals("李娜", content(s, 0));
        click(row(s.listView, 0).findViewById(R.id.ivFavour));
        assertTrue(Servers.waitFor(() -> li.getFavour() == 1));
        open(s, 0);
        ListView phones = ShadowDialog.getLatestDialog().findViewById(R.id.lvPhones);
        assertEquals("手机:13800000002", phones.getAdapter().getItem(0));

        click(main.findViewById(R.id.tabMsg));
        click(main.findViewById(R.id.btnLeft));
        Intent all = shadowOf(main).getNextStartedActivity();
        assertEquals(0, all.getIntExtra("searchtype", -1));
        s = search(all, "值班", 2);
        boolean user = false, rem = false;
        for (Object o : s.lstData) {
            user |= o instanceof OrgManager && "王强".equals(((OrgManager) o).getName());
            rem |= o instanceof Remind && "更新值班表".equals(((Remind) o).getTitle());
        }
        assertTrue(s.lstData.toString(), user && rem);

        Intent kind = new Intent(main, SearchActivity.class);
        s = search(kind.putExtra("searchtype", 3), "演练", 1);
        assertTrue(content(s, 0).startsWith("...各单位") && content(s, 0).contains("演练"));
        assertEquals("1", open(s, 0).getStringExtra("noticeID"));
        s = search(kind.putExtra("searchtype", 4), "演练", 1);
        Intent mail = open(s, 0);
        assertEquals(MailDetailActivity.class.getName(), mail.getComponent().getClassName());
        assertEquals("演练方案", ((SearchMailInfo) mail.getSerializableExtra("mail")).getSubject());
        assertEquals(false, mail.getBooleanExtra("isSendedMail", true));
        s = search(kind.putExtra("searchtype", 5), "周报", 1);
        Intent remind = open(s, 0);
        assertEquals(RemindDetailActivity.class.getName(), remind.getComponent().getClassName());
        assertEquals("提交周报", ((Remind) remind.getSerializableExtra("remind")).getTitle());
    }

    /** The combined search from the message tab, with the IM service up: a message found shows once. */
    @Test
    public void combinedSearchShowsEachMessageOnce() throws Exception {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MainTabActivity main = Servers.open(MainTabActivity.class, shadowOf(start).getNextStartedActivity());
        Robolectric.buildService(IMService.class, shadowOf(main.getApplication()).getNextStartedService()).create();
        assertTrue(Servers.waitFor(() -> servers.im.isOnline(Servers.ZHANGWEI)));
        try (Socket li = new Socket("127.0.0.1", servers.im.tcpPort())) {
            Message.newBuilder().setMsgType(MsgType.LOGIN).setUserId(Servers.LINA).setUserName("李娜").build()
                    .writeDelimitedTo(li.getOutputStream());
            byte[] key = Base64.getDecoder().decode(Message.parseDelimitedFrom(li.getInputStream()).getMessage());
            Message.newBuilder().setMsgType(MsgType.TEXT_CHAT).setUserId(Servers.LINA).setSessionId(-1)
                    .addRecvUsers(Servers.ZHANGWEI + ":张伟")
                    .setContent(DESCoderUtils.encryptToString("仓库盘点清单", key)).build().writeDelimitedTo(li.getOutputStream());
            while (Message.parseDelimitedFrom(li.getInputStream()).getMsgType() != MsgType.CHAT_RESULT) {
            }
        }
        click(main.findViewById(R.id.tabMsg));
        click(main.findViewById(R.id.btnLeft));
        SearchActivity s = search(shadowOf(main).getNextStartedActivity(), "仓库", 1);
        Servers.waitFor(() -> s.lstData.size() > 1);
        assertEquals(1, s.lstData.size());
        assertEquals("仓库盘点清单", ((SmsContent) s.lstData.get(0)).getSendContent());
    }
}
