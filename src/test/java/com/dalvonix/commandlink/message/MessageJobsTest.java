package com.dalvonix.commandlink.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.main.view.MainTabActivity;
import com.dalvonix.commandlink.main.view.StartActivity;
import com.dalvonix.commandlink.message.model.IMSession;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.search.SearchActivity;
import com.dalvonix.commandlink.service.IMService;
import com.dalvonix.commandlink.service.NotificationReceiver;
import com.dalvonix.commandlink.utils.DESCoderUtils;
import com.lanralix.msg.share.protobuf.MessageProto.Message;
import com.lanralix.msg.share.protobuf.MsgType;

import java.net.Socket;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.imserver.ImServer;

import cn.refactor.lib.colordialog.ColorDialog;

/** The IM link, conversations, one-to-one chat, history, recall, search, against both stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    @Rule
    public Servers servers = new Servers();

    MainTabActivity main;
    MessageMainFragment tab;

    /** The app's start with zhangwei's stored login, its IM service logged in, on the 消息 tab. */
    MessageMainFragment messageTab() {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class,
                shadowOf(start).getNextStartedActivity()).setup();
        main = tabs.get();
        Intent svc = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(IMService.class.getName(), svc.getComponent().getClassName());
        Robolectric.buildService(IMService.class, svc).create();
        assertTrue(Servers.waitFor(() -> servers.im.isOnline(Servers.ZHANGWEI) && main.isServerConnected));
        // the tabs asked for the conversations before the service ran; the user leaves and comes back
        tabs.pause().resume();
        main.findViewById(R.id.tabMsg).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageMainFragment) tab = (MessageMainFragment) f;
        }
        assertNotNull(tab);
        return tab;
    }

    /** The conversation row whose name is shown, or null. */
    IMSession row(String name) {
        ListView lv = tab.lvData;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            IMSession s = (IMSession) lv.getAdapter().getItem(i);
            if (name.equals(s.getOther_username())) return s;
        }
        return null;
    }

    View rowView(String name) {
        ListView lv = tab.lvData;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (name.equals(((TextView) v.findViewById(R.id.tvName)).getText().toString())) return v;
        }
        return null;
    }

    /** Taps the conversation row and opens the screen it starts. */
    Intent tapRow(String name) {
        ListView lv = tab.lvData;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((IMSession) lv.getAdapter().getItem(i)).getOther_username())) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    /** The chat with 李娜 as the contact card starts it (ContactsTest shows that path). */
    ChatingMessageActivity newChatWithLi() {
        Intent i = new Intent(main, ChatingMessageActivity.class);
        i.putExtra("sessionid", -1);
        i.putExtra("transType", 0);
        i.putExtra("title", "李娜;");
        i.putExtra("users", Servers.LINA + ":李娜;");
        i.putExtra("issecret", false);
        return Servers.open(ChatingMessageActivity.class, i);
    }

    static void send(ChatingMessageActivity chat, String text) {
        chat.etSendmessage.setText(text);
        chat.btnSend.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The status line under the chat's row at the position (own messages). */
    static String status(ChatingMessageActivity chat, int pos) {
        View v = chat.adapter.getView(pos, null, chat.lvView);
        return ((TextView) v.findViewById(R.id.tvChatMsgStatus)).getText().toString();
    }

    static String text(ChatingMessageActivity chat, int pos) {
        View v = chat.adapter.getView(pos, null, chat.lvView);
        int id = chat.getCurrUserId().equals(chat.lstData.get(pos).getSenderId()) ? R.id.tvContent : R.id.tvContentFrom;
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Another user's IM client on the IM stand-in: logs in, sends and reads messages with its key. */
    class Peer implements AutoCloseable {
        final Socket socket;
        final String uuid;
        byte[] key;

        Peer(String uuid, String name) throws Exception {
            this.uuid = uuid;
            socket = new Socket("127.0.0.1", servers.im.tcpPort());
            socket.setSoTimeout(10000);
            Message.newBuilder().setMsgType(MsgType.LOGIN).setUserId(uuid).setUserName(name).build()
                    .writeDelimitedTo(socket.getOutputStream());
            key = Base64.getDecoder().decode(await(MsgType.LOGIN_RESULT, m -> true).getMessage());
        }

        Message await(int type, Predicate<Message> p) throws Exception {
            for (Message m; (m = Message.parseDelimitedFrom(socket.getInputStream())) != null; ) {
                if (m.getMsgType() == type && p.test(m)) return m;
            }
            throw new AssertionError("no IM " + type);
        }

        String dec(Message m) throws Exception {
            return DESCoderUtils.decryptToString(m.getContent(), key);
        }

        /** IM 6 to zhangwei; returns the send result (IM 15). */
        Message sayToZhang(int sessionId, String text) throws Exception {
            Message.newBuilder().setMsgType(MsgType.TEXT_CHAT).setUserId(uuid).setSessionId(sessionId)
                    .addRecvUsers(Servers.ZHANGWEI + ":张伟").setContent(DESCoderUtils.encryptToString(text, key)).build()
                    .writeDelimitedTo(socket.getOutputStream());
            return await(MsgType.CHAT_RESULT, m -> true);
        }

        void send(Message m) throws Exception {
            m.writeDelimitedTo(socket.getOutputStream());
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }

    /** Log in after sign-in (Wi-Fi and mobile data both up); the "connecting" notice while the IM server is down, reconnect when back; a send meanwhile stays unsent. */
    @Test
    public void connectsShowsNoticeWhileDownAndReconnects() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Servers.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        }
        messageTab();
        View notice = main.snackbar.getView();
        assertTrue(Servers.waitFor(() -> main.isServerConnected && notice.getParent() == null));

        int port = servers.im.tcpPort();
        servers.im.stop();
        assertTrue(Servers.waitFor(() -> notice.getParent() != null));
        assertEquals("正在连接服务器...", ((TextView) notice.findViewById(R.id.snackbar_text)).getText().toString());

        ChatingMessageActivity chat = newChatWithLi();
        send(chat, "服务器断了吗");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("发送中", status(chat, 0));

        servers.im = new ImServer(port, 0);
        servers.im.start();
        assertTrue(Servers.waitFor(() -> servers.im.isOnline(Servers.ZHANGWEI)));
        assertTrue(Servers.waitFor(() -> notice.getParent() == null));
        assertNull(servers.im.session(1));
    }

    /** The 消息 tab lists the conversations (IM 14) with the group, notice, mail and reminder rows. */
    @Test
    public void conversationListWithNoticeMailAndRemindRows() throws Exception {
        try (Peer li = new Peer(Servers.LINA, "李娜")) {
            li.sayToZhang(-1, "下午三点开会");
            messageTab();
            assertTrue(Servers.waitFor(() -> row("李娜") != null));
            View v = rowView("李娜");
            assertEquals("下午三点开会", ((TextView) v.findViewById(R.id.tvContent)).getText().toString());
            assertEquals(1, row("李娜").getNewmsgcount());
            assertNotNull(row("群聊"));
            for (String r : new String[]{"公告", "邮件", "提醒"}) assertTrue(r, Servers.waitFor(() -> row(r) != null));
        }
    }

    /** A new one-to-one chat: the sender sees the result (IM 15), the other user gets it and answers. */
    @Test
    public void oneToOneChatSendAndReceive() throws Exception {
        messageTab();
        try (Peer li = new Peer(Servers.LINA, "李娜")) {
            ChatingMessageActivity chat = newChatWithLi();
            send(chat, "你好，李娜");
            assertTrue(Servers.waitFor(() -> "未读".equals(status(chat, 0))));
            assertTrue(chat.sessionId > 0);

            Message in = li.await(MsgType.TEXT_CHAT, m -> true);
            assertEquals(Servers.ZHANGWEI, in.getUserId());
            assertEquals("张伟", in.getUserName());
            assertEquals("你好，李娜", li.dec(in));

            li.sayToZhang(in.getSessionId(), "收到");
            assertTrue(Servers.waitFor(() -> chat.lstData.size() == 2));
            assertEquals("收到", text(chat, 1));
            tab.refreshData();
            assertTrue(Servers.waitFor(() -> row("李娜") != null && "收到".equals(row("李娜").getLastmsg())));
        }
    }

    /** Opening a conversation shows its history (IM 16) and marks it read (IM 20 → 101 to the sender); the other side's read shows as 已读. */
    @Test
    public void historyAndReadState() throws Exception {
        try (Peer li = new Peer(Servers.LINA, "李娜")) {
            int sid = li.sayToZhang(-1, "第一条").getSessionId();
            li.sayToZhang(sid, "第二条");
            messageTab();
            assertTrue(Servers.waitFor(() -> row("李娜") != null));
            Intent open = tapRow("李娜");
            assertEquals(ChatingMessageActivity.class.getName(), open.getComponent().getClassName());
            ChatingMessageActivity chat = Servers.open(ChatingMessageActivity.class, open);
            assertTrue(Servers.waitFor(() -> chat.lstData.size() == 2));
            assertEquals("第一条", text(chat, 0));
            assertEquals("第二条", text(chat, 1));
            Message read = li.await(MsgType.UPDATE_CHAT_OTHER_CONENT_READINFO, m -> true);
            assertEquals(sid, read.getSessionId());

            send(chat, "看到了");
            assertTrue(Servers.waitFor(() -> "未读".equals(status(chat, 2))));
            Message mine = li.await(MsgType.TEXT_CHAT, m -> true);
            li.send(Message.newBuilder().setMsgType(MsgType.UPDATE_CHAT_CONTENTS_STATUS).setUserId(Servers.LINA).setSessionId(sid)
                    .setContentId(mine.getContentId()).build());
            assertTrue(Servers.waitFor(() -> "已读".equals(status(chat, 2))));
        }
    }

    /** Recall (95) and delete (96) a message from the chat's long-press menu; delete the conversation and the notice row (even when the list re-sorts before 确定). */
    @Test
    public void recallDeleteAndDeleteConversation() throws Exception {
        messageTab();
        try (Peer li = new Peer(Servers.LINA, "李娜")) {
            ChatingMessageActivity chat = newChatWithLi();
            send(chat, "发错了");
            send(chat, "这条删掉");
            assertTrue(Servers.waitFor(() -> "未读".equals(status(chat, 1))));

            longPress(chat, 0);
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // 撤回
            assertTrue(Servers.waitFor(() -> "消息已撤回".equals(text(chat, 0))));
            assertEquals(chat.lstData.get(0).getId().intValue(), li.await(MsgType.TAKEBACK_CONTENT, m -> true).getContentId());

            longPress(chat, 1);
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // 删除
            assertTrue(Servers.waitFor(() -> chat.lstData.size() == 1));
            chat.finish();

            tab.pool.shutdownNow(); // the tab's timed refresh, and a reply still on its way, would bring the row back after the delete
            tab.refreshData();
            long settled = System.currentTimeMillis() + 1000;
            assertTrue(Servers.waitFor(() -> System.currentTimeMillis() > settled && row("李娜") != null));
            contextDelete("李娜");
            assertNull(row("李娜"));
            assertTrue(Servers.waitFor(() -> servers.im.session(chat.sessionId).flags(Servers.ZHANGWEI).hidden));

            assertTrue(Servers.waitFor(() -> row("公告") != null));
            contextDelete("公告");
            // while the dialog is open 李娜 writes again and the refreshed list re-sorts: 确定 still deletes 公告
            li.sayToZhang(-1, "还在吗");
            tab.refreshData();
            assertTrue(Servers.waitFor(() -> row("李娜") != null));
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(Servers.waitFor(() -> row("公告") == null));
            assertNotNull(row("李娜"));
        }
    }

    static TextView findText(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView f = findText(((ViewGroup) v).getChildAt(i), s);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void longPress(ChatingMessageActivity chat, int pos) {
        ListView lv = chat.lvView;
        lv.getOnItemLongClickListener().onItemLongClick(lv, chat.adapter.getView(pos, null, lv), pos, pos);
    }

    /** The row's context menu item 删除会话. */
    void contextDelete(String name) {
        ListView lv = tab.lvData;
        int pos = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((IMSession) lv.getAdapter().getItem(i)).getOther_username())) pos = i;
        }
        View v = lv.getAdapter().getView(pos, null, lv);
        int p = pos;
        tab.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(0) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new android.widget.AdapterView.AdapterContextMenuInfo(v, p, p);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Search messages (IM 97) in SearchMessageActivity and in SearchActivity from the 消息 tab. */
    @Test
    public void searchMessages() throws Exception {
        try (Peer li = new Peer(Servers.LINA, "李娜")) {
            li.sayToZhang(-1, "仓库盘点清单");
            li.sayToZhang(-1, "别的事");
            messageTab();
            SearchMessageActivity search = Servers.open(SearchMessageActivity.class, new Intent(main, SearchMessageActivity.class));
            search.edtSearch.setText("盘点");
            search.btnSearch.performClick();
            assertTrue(Servers.waitFor(() -> search.lstData.size() == 1));
            assertEquals("仓库盘点清单", search.lstData.get(0).getSendContent());
            search.lvView.performItemClick(null, 0, 0);
            Intent open = shadowOf(search).getNextStartedActivity();
            assertEquals(ChatingMessageActivity.class.getName(), open.getComponent().getClassName());

            main.findViewById(R.id.btnLeft).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(0, next.getIntExtra("searchtype", -1));
            SearchActivity all = Servers.open(SearchActivity.class, next);
            ((TextView) all.findViewById(R.id.edtSearch)).setText("盘点");
            all.findViewById(R.id.btnSearch).performClick();
            ListView lv = all.findViewById(R.id.listView);
            assertTrue(Servers.waitFor(() -> {
                for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                    Object o = lv.getAdapter().getItem(i);
                    if (o instanceof SmsContent && "仓库盘点清单".equals(((SmsContent) o).getSendContent())) return true;
                }
                return false;
            }));
        }
    }

    /** A message while the app is not in front: the notification and dialog; opening leads to the chat. */
    @Test
    public void notificationWhileInBackgroundOpensTheChat() throws Exception {
        messageTab();
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf(am).setTasks(Collections.singletonList(home));
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo();
        proc.processName = main.getPackageName();
        shadowOf(am).setProcesses(Collections.singletonList(proc));
        try (Peer li = new Peer(Servers.LINA, "李娜")) {
            int sid = li.sayToZhang(-1, "紧急：请回电").getSessionId();
            NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(Servers.waitFor(() -> shadowOf(nm).getAllNotifications().size() > 0));
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals("新消息", shadowOf(n).getContentTitle().toString());

            // tapping the notification goes through NotificationReceiver to the main tabs
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(NotificationReceiver.class.getName(), tap.getComponent().getClassName());
            new NotificationReceiver().onReceive(main.getApplication(), tap);
            Intent tabs = shadowOf(main.getApplication()).getNextStartedActivity();
            assertEquals(MainTabActivity.class.getName(), tabs.getComponent().getClassName());

            // the dialog's 打开 hands the message to the main tabs, which open the chat
            ColorDialog dialog = (ColorDialog) ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertEquals("紧急：请回电", findText(dialog.getWindow().getDecorView(), "紧急：请回电").getText().toString());
            findText(dialog.getWindow().getDecorView(), "打开").performClick();
            Intent withSms = shadowOf(main.getApplication()).getNextStartedActivity();
            assertNotNull(withSms.getStringExtra("smscontent"));
            MainTabActivity again = Servers.open(MainTabActivity.class, withSms);
            Intent chat = shadowOf(again).getNextStartedActivity();
            assertEquals(ChatingMessageActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(sid, chat.getIntExtra("sessionid", -1));
            assertEquals(Servers.LINA + ":李娜;", chat.getStringExtra("users"));
        }
    }
}
