package com.dalvonix.commandlink.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.main.view.MainActivityQd;
import com.dalvonix.commandlink.main.view.MainTabActivity;
import com.dalvonix.commandlink.main.view.SettingActivity;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.message.video.VideoActivity;
import com.dalvonix.commandlink.pladocument.PlaDocMainActivity;
import com.dalvonix.commandlink.search.SearchActivity;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;
import com.dalvonix.commandlink.main.view.StartActivity;
import com.dalvonix.commandlink.message.model.IMSession;
import com.dalvonix.commandlink.service.IMService;
import com.dalvonix.commandlink.users.FavoriteGroupChatActivity;
import com.dalvonix.commandlink.users.ContactsTest;
import com.dalvonix.commandlink.utils.DESCoderUtils;
import com.lanralix.msg.share.protobuf.MessageProto.Message;
import com.lanralix.msg.share.protobuf.MsgType;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Group chats, chat settings, picture/voice/file/video messages, secret chat, the message dashboard and SMS. */
@RunWith(RobolectricTestRunner.class)
public class ChatMoreJobsTest {
    @Rule
    public Servers servers = new Servers();

    MainTabActivity main;
    MessageMainFragment tab;

    /** The app's start with zhangwei's stored login, its IM service logged in, on the 消息 tab. */
    void messageTab() {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class,
                shadowOf(start).getNextStartedActivity()).setup();
        main = tabs.get();
        Robolectric.buildService(IMService.class, shadowOf(main.getApplication()).getNextStartedService()).create();
        assertTrue(Servers.waitFor(() -> servers.im.isOnline(Servers.ZHANGWEI) && main.isServerConnected));
        tabs.pause().resume();
        main.findViewById(R.id.tabMsg).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageMainFragment) tab = (MessageMainFragment) f;
        }
        assertNotNull(tab);
    }

    /** Another user's IM client on the IM stand-in. */
    class Peer implements AutoCloseable {
        final Socket socket;
        final String uuid;
        byte[] key;

        Peer(String uuid, String name) throws Exception {
            this.uuid = uuid;
            socket = new Socket("127.0.0.1", servers.im.tcpPort());
            socket.setSoTimeout(10000);
            send(Message.newBuilder().setMsgType(MsgType.LOGIN).setUserId(uuid).setUserName(name).build());
            key = Base64.getDecoder().decode(await(MsgType.LOGIN_RESULT, m -> true).getMessage());
        }

        Message await(int type, Predicate<Message> p) throws Exception {
            long end = System.currentTimeMillis() + 20000;
            for (Message m; System.currentTimeMillis() < end && (m = Message.parseDelimitedFrom(socket.getInputStream())) != null; ) {
                if (m.getMsgType() == type && p.test(m)) return m;
            }
            throw new AssertionError("no IM " + type);
        }

        String dec(Message m) throws Exception {
            return DESCoderUtils.decryptToString(m.getContent(), key);
        }

        /** Sends IM type with the text to the receivers ("uuid:name"); returns the send result. */
        Message say(int type, int resultType, int transType, int sessionId, String text, String... recv) throws Exception {
            Message.Builder b = Message.newBuilder().setMsgType(type).setUserId(uuid).setTransType(transType)
                    .setSessionId(sessionId).setContent(DESCoderUtils.encryptToString(text, key));
            for (String r : recv) b.addRecvUsers(r);
            send(b.build());
            return await(resultType, m -> true);
        }

        void send(Message m) throws Exception {
            m.writeDelimitedTo(socket.getOutputStream());
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }

    /** Runs the UI thread as frames 16 ms apart, so that a running scroll (the inbox's pull-to-refresh) ends. */
    static void frames() {
        for (int i = 0; i < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    static void send(ChatingMessageActivity chat, String text) {
        chat.etSendmessage.setText(text);
        chat.btnSend.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the 消息 tab's row of that name and returns the intent it starts. */
    Intent tapRow(String name) {
        ListView lv = tab.lvData;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((IMSession) lv.getAdapter().getItem(i)).getOther_username())) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    IMSession session(String name) {
        ListView lv = tab.lvData;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((IMSession) lv.getAdapter().getItem(i)).getOther_username())) return (IMSession) lv.getAdapter().getItem(i);
        }
        return null;
    }

    boolean tabHas(String name) {
        ListView lv = tab.lvData;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((IMSession) lv.getAdapter().getItem(i)).getOther_username())) return true;
        }
        return false;
    }

    static com.dalvonix.commandlink.model.GroupUsers member(ChatGroupSettingActivity set, String uuid) {
        for (com.dalvonix.commandlink.model.GroupUsers u : set.lstUsers) if (uuid.equals(u.getUserid())) return u;
        return null;
    }

    static boolean has(List<IMSession> list, String name) {
        for (IMSession s : new ArrayList<>(list)) if (name.equals(s.getOther_username())) return true;
        return false;
    }

    /** A group chat with 李娜 and 王强 picked through the 消息 tab's 群聊 menu item, after its first message. */
    ChatingMessageActivity groupChat(String text) {
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife lets the next click through once the looper ran
        ContactsTest.click(main.findViewById(R.id.btnRight));
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
        menu.performItemClick(ContactsTest.row(menu, 1), 1, 1);
        ContactsTest.pick(shadowOf(main).getNextStartedActivity(), "应急处", "李娜", "值班室", "王强");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatingMessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("transType", -1));
        String title = open.getStringExtra("title"); // in the picker's order, which it does not fix
        assertTrue(title, title.equals("李娜;王强;") || title.equals("王强;李娜;"));
        ChatingMessageActivity chat = Servers.open(ChatingMessageActivity.class, open);
        send(chat, text);
        assertTrue(Servers.waitFor(() -> chat.sessionId > 0));
        return chat;
    }

    /** A group chat with two picked users: both receive it; 群聊 lists it, 工作组 lists the work groups. */
    @Test
    public void groupChatReachesEveryMemberAndIsListed() throws Exception {
        messageTab();
        try (Peer li = new Peer(Servers.LINA, "李娜"); Peer wang = new Peer(Servers.WANGQIANG, "王强")) {
            String title = groupChat("大家好").getIntent().getStringExtra("title");
            String name = "张伟、" + String.join("、", title.split(";"));
            for (Peer p : new Peer[]{li, wang}) {
                Message in = p.await(MsgType.TEXT_CHAT, m -> true);
                assertEquals(1, in.getTransType());
                assertEquals(Servers.ZHANGWEI, in.getUserId());
                assertEquals("大家好", p.dec(in));
            }
            wang.say(MsgType.TEXT_CHAT, MsgType.CHAT_RESULT, 2, -1, "工作组通知", Servers.ZHANGWEI + ":张伟", Servers.LINA + ":李娜");

            tab.refreshData();
            assertTrue(Servers.waitFor(() -> tabHas("群聊")));
            Intent open = tapRow("群聊");
            assertEquals(GroupMessageActivity.class.getName(), open.getComponent().getClassName());
            GroupMessageActivity groups = Servers.open(GroupMessageActivity.class, open);
            assertTrue(Servers.waitFor(() -> has(groups.lstData, name)));
            assertFalse(has(groups.lstData, "王强、张伟、李娜"));

            GroupMessageActivity work = Servers.open(GroupMessageActivity.class,
                    new Intent(main, GroupMessageActivity.class).putExtra("grouptype", 8));
            assertTrue(Servers.waitFor(() -> has(work.lstData, "王强、张伟、李娜")));
            assertFalse(has(work.lstData, name));
        }
    }

    /** The group chat's settings: rename, members, pin, desktop, mute, favourite, clear, exit. */
    @Test
    public void groupChatSettings() throws Exception {
        messageTab();
        ChatingMessageActivity chat = groupChat("设置测试");
        int sid = chat.sessionId;
        shadowOf(chat).clickMenuItem(R.id.menu_setting);
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatGroupSettingActivity.class.getName(), open.getComponent().getClassName());
        ChatGroupSettingActivity set = Servers.open(ChatGroupSettingActivity.class, open);
        assertTrue(Servers.waitFor(() -> set.groupMembers.getAdapter().getCount() == 4)); // 增加 + 3 members

        // remove 王强 by tapping his tile, then add him back through the picker that 增加 opens
        int pos = set.lstUsers.indexOf(member(set, Servers.WANGQIANG));
        set.groupMembers.performItemClick(null, pos, pos);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Servers.waitFor(() -> member(set, Servers.WANGQIANG) == null && set.lstUsers.size() == 3));
        assertFalse(servers.im.session(sid).members.contains(Servers.WANGQIANG));
        set.groupMembers.performItemClick(null, 0, 0);
        Intent picker = shadowOf(set).getNextStartedActivity();
        assertEquals(ChatGroupSettingActivity.class.getName(), picker.getStringExtra("eventtype"));
        ContactsTest.pick(picker, "值班室", "王强");
        assertTrue(Servers.waitFor(() -> member(set, Servers.WANGQIANG) != null));
        assertTrue(servers.im.session(sid).members.contains(Servers.WANGQIANG));
        for (Intent n; (n = shadowOf(main).getNextStartedActivity()) != null; ) { // the 消息 tab opens no chat for it
            assertFalse(ChatingMessageActivity.class.getName().equals(n.getComponent() == null ? null : n.getComponent().getClassName()));
        }

        set.etGroupName.setText("项目组");
        shadowOf(set).clickMenuItem(R.id.menu_ok);
        assertTrue(Servers.waitFor(() -> "项目组".equals(chat.tvTitle.getText().toString())));
        assertEquals("项目组", servers.im.session(sid).name);

        set.swOntop.performClick();
        set.swOnDesktop.performClick();
        set.swMuteNotify.performClick();
        assertTrue(Servers.waitFor(() -> chat.isontop == 1 && chat.isondesktop == 1 && chat.ismutenotify == 1));
        stubs.imserver.ImServer.Flags f = servers.im.session(sid).flags(Servers.ZHANGWEI);
        assertEquals(1, f.ontop + f.ondesktop + f.mutenotify == 3 ? 1 : 0);

        set.switchSaveFavorite.performClick();
        FavoriteGroupChatActivity fav = Servers.open(FavoriteGroupChatActivity.class, new Intent(main, FavoriteGroupChatActivity.class));
        ListView favList = fav.findViewById(R.id.lvFavoriteGroupChat);
        assertTrue(Servers.waitFor(() -> favList.getAdapter().getCount() == 1));
        assertEquals("项目组", ((IMSession) favList.getAdapter().getItem(0)).getOther_username());
        fav.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(0) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new android.widget.AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        assertTrue(Servers.waitFor(() -> favList.getAdapter().getCount() == 0));

        set.btnClearMsg.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Servers.waitFor(() -> chat.lstData.isEmpty()));

        set.btnExitGroup.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Servers.waitFor(() -> chat.isFinishing() && set.isFinishing()));
        assertFalse(servers.im.session(sid).members.contains(Servers.ZHANGWEI));
    }

    /** A one-to-one chat's settings: pin, mute and clear history through v1/sms; the chat screen follows each. */
    @Test
    public void personChatSettings() throws Exception {
        messageTab();
        try (Peer li = new Peer(Servers.LINA, "李娜")) {
            ChatingMessageActivity chat = chatWithLi(-1, false);
            send(chat, "你好");
            assertTrue(Servers.waitFor(() -> chat.sessionId > 0 && chat.lstData.size() == 1));
            int sid = chat.sessionId;
            shadowOf(chat).clickMenuItem(R.id.menu_setting);
            Intent open = shadowOf(chat).getNextStartedActivity();
            assertEquals(ChatPersonSettingActivity.class.getName(), open.getComponent().getClassName());
            ChatPersonSettingActivity set = Servers.open(ChatPersonSettingActivity.class, open);
            set.swOntop.performClick();
            set.swMuteNotify.performClick();
            assertTrue(Servers.waitFor(() -> chat.isontop == 1 && chat.ismutenotify == 1));
            assertEquals(1, servers.im.session(sid).flags(Servers.ZHANGWEI).ontop);
            assertEquals(1, servers.im.session(sid).flags(Servers.ZHANGWEI).mutenotify);

            set.btnClearMsg.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(Servers.waitFor(() -> chat.lstData.isEmpty()));
            li.say(MsgType.TEXT_CHAT, MsgType.CHAT_RESULT, 0, sid, "在吗", Servers.ZHANGWEI + ":张伟");
            ChatingMessageActivity again = chatWithLi(sid, false); // the history holds only what came after
            assertTrue(Servers.waitFor(() -> again.lstData.size() == 1));
            assertEquals("在吗", again.lstData.get(0).getSendContent());
        }
    }

    static File file(Activity a, String name, byte[] data) throws Exception {
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /** The stored upload whose URL the message carries. */
    byte[] uploaded(String url) {
        return servers.data.stored.get(url.substring(url.lastIndexOf('/') + 1));
    }

    ChatingMessageActivity chatWithLi(int sessionId, boolean secret) {
        Intent i = new Intent(main, ChatingMessageActivity.class);
        i.putExtra("sessionid", sessionId);
        i.putExtra("transType", 0);
        i.putExtra("title", "李娜;");
        i.putExtra("users", Servers.LINA + ":李娜;");
        i.putExtra("issecret", secret);
        return Servers.open(ChatingMessageActivity.class, i);
    }

    static SmsContent last(ChatingMessageActivity chat, String type) {
        for (int i = chat.lstData.size() - 1; i >= 0; i--) {
            if (type.equals(chat.lstData.get(i).getSmsType())) return chat.lstData.get(i);
        }
        return null;
    }

    /** Taps the chat's row of the message and returns the intent it starts. */
    static Intent tap(ChatingMessageActivity chat, SmsContent c) {
        int pos = chat.lstData.indexOf(c);
        chat.lvView.performItemClick(chat.adapter.getView(pos, null, chat.lvView), pos, pos);
        return shadowOf(chat).getNextStartedActivity();
    }

    static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    /** A picture (picked, shown, sent), a voice note (held, recorded) and a video go up through FileService and out as IM 7/8/26; received voice and file rows play and open. */
    @Test
    public void pictureVoiceVideoAndFileMessages() throws Exception {
        messageTab();
        try (Peer li = new Peer(Servers.LINA, "李娜")) {
            ChatingMessageActivity chat = chatWithLi(-1, false);
            byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
            chat.imgSelPhoto.performClick();
            Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
            shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file(chat, "pic.png", png))));
            Intent show = shadowOf(chat).getNextStartedActivity();
            assertTrue(show.getBooleanExtra("send", false));
            DisplayImageActivity display = Servers.open(DisplayImageActivity.class, show);
            shadowOf(display).clickMenuItem(R.id.menu_ok);
            assertTrue(Servers.waitFor(() -> last(chat, "7") != null));
            Message img = li.await(MsgType.IMAGE_CHAT, m -> true);
            String picUrl = li.dec(img);
            assertArrayEquals(png, uploaded(picUrl));
            assertTrue(Servers.waitFor(() -> last(chat, "7") != null && last(chat, "7").getId() > 0));
            assertEquals(picUrl, tap(chat, last(chat, "7")).getStringExtra("imgUrl"));

            chat.btnSetModeVoice.performClick();
            assertEquals(View.VISIBLE, chat.btnPressToSpeak.getVisibility());
            touch(chat.btnPressToSpeak, MotionEvent.ACTION_DOWN);
            byte[] amr = "#!AMR\n voice".getBytes(StandardCharsets.US_ASCII);
            file(chat, chat.voiceFile.getName(), amr);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            touch(chat.btnPressToSpeak, MotionEvent.ACTION_UP);
            assertTrue(Servers.waitFor(() -> last(chat, "8") != null));
            Message voice = li.await(MsgType.VOICE_CHAT, m -> true);
            assertEquals(3, voice.getMsglength());
            assertArrayEquals(amr, uploaded(li.dec(voice)));

            byte[] mp4 = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
            chat.imgSelVideo.performClick();
            pick = shadowOf(chat).getNextStartedActivityForResult().intent;
            shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file(chat, "clip.mp4", mp4))));
            assertTrue(Servers.waitFor(() -> last(chat, "26") != null));
            Message video = li.await(MsgType.VIDEO_CHAT, m -> true);
            String videoUrl = li.dec(video);
            assertArrayEquals(mp4, uploaded(videoUrl));
            assertTrue(Servers.waitFor(() -> last(chat, "26") != null && last(chat, "26").getId() > 0));
            VideoActivity player = Servers.open(VideoActivity.class, tap(chat, last(chat, "26")));
            assertEquals(videoUrl, player.getIntent().getStringExtra("videoUrl"));

            // no file is sent from here: the chat's bindings offer no file to pick and FileService has no file upload
            // 李娜 answers with a voice note and a file: the rows show their length and name, play and open
            String reply = li.dec(voice);
            li.send(Message.newBuilder().setMsgType(MsgType.VOICE_CHAT).setUserId(Servers.LINA).setSessionId(chat.sessionId).setMsglength(5)
                    .setContent(DESCoderUtils.encryptToString(reply, li.key)).build());
            li.send(Message.newBuilder().setMsgType(MsgType.FILE_CHAT).setUserId(Servers.LINA).setSessionId(chat.sessionId)
                    .setContent(DESCoderUtils.encryptToString(picUrl, li.key)).build());
            assertTrue(Servers.waitFor(() -> last(chat, "9") != null && last(chat, "8") != null
                    && Servers.LINA.equals(last(chat, "8").getSenderId())));
            SmsContent in = last(chat, "8");
            View row = chat.adapter.getView(chat.lstData.indexOf(in), null, chat.lvView);
            assertEquals("5″", ((TextView) row.findViewById(R.id.tvChatMsgLengthFrom)).getText().toString());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(reply), new ShadowMediaPlayer.MediaInfo(5000, 0));
            while (shadowOf(chat).getNextStartedActivity() != null) { } // the pickers' choosers
            tap(chat, in);
            assertTrue(chat.voicePlayer.isPlaying());
            SmsContent f = last(chat, "9");
            row = chat.adapter.getView(chat.lstData.indexOf(f), null, chat.lvView);
            assertEquals("[文件] " + picUrl.substring(picUrl.lastIndexOf('/') + 1),
                    ((TextView) row.findViewById(R.id.tvContentFrom)).getText().toString());
            Intent view = tap(chat, f);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(picUrl, view.getDataString());
        }
    }

    /** A received secret text (91) and picture (102) open in their own screens; the secret chat's pin and mute. */
    @Test
    public void secretChat() throws Exception {
        try (Peer li = new Peer(Servers.LINA, "李娜")) {
            int sid = li.say(MsgType.SECRET_TEXT_CHAT, MsgType.SECRET_TEXT_RESULT, 0, -1, "密码是1234",
                    Servers.ZHANGWEI + ":张伟").getSessionId();
            li.say(MsgType.SECRET_IMAGE_CHAT, MsgType.SECRET_IMAGE_CHAT_RESULT, 0, sid, "http://127.0.0.1/secret.png",
                    Servers.ZHANGWEI + ":张伟");
            messageTab();
            assertTrue(Servers.waitFor(() -> tabHas("李娜")));
            Intent open = tapRow("李娜");
            assertTrue(open.getBooleanExtra("issecret", false));
            ChatingMessageActivity chat = Servers.open(ChatingMessageActivity.class, open);
            assertTrue(Servers.waitFor(() -> chat.lstData.size() == 2));
            assertEquals("李娜（密聊）", chat.tvTitle.getText().toString());
            View row = chat.adapter.getView(0, null, chat.lvView);
            assertEquals("[密聊消息] 点击查看", ((TextView) row.findViewById(R.id.tvContentFrom)).getText().toString());

            SecretMessageActivity text = Servers.open(SecretMessageActivity.class, tap(chat, last(chat, "91")));
            assertEquals("密码是1234", text.tvContent.getText().toString());
            text.btnClose.performClick();
            assertTrue(text.isFinishing());
            Intent pic = tap(chat, last(chat, "102"));
            assertEquals(SecretImageActivity.class.getName(), pic.getComponent().getClassName());
            assertEquals("http://127.0.0.1/secret.png", pic.getStringExtra("imgUrl"));
            Servers.open(SecretImageActivity.class, pic);

            send(chat, "收到了");
            Message back = li.await(MsgType.SECRET_TEXT_CHAT, m -> true);
            assertEquals("收到了", li.dec(back));

            shadowOf(chat).clickMenuItem(R.id.menu_setting);
            Intent settings = shadowOf(chat).getNextStartedActivity();
            assertEquals(ChatSecretSettingActivity.class.getName(), settings.getComponent().getClassName());
            ChatSecretSettingActivity set = Servers.open(ChatSecretSettingActivity.class, settings);
            set.swOntop.performClick();
            set.swMuteNotify.performClick();
            assertTrue(Servers.waitFor(() -> servers.im.session(sid).flags(Servers.ZHANGWEI).ontop == 1
                    && servers.im.session(sid).flags(Servers.ZHANGWEI).mutenotify == 1));
            assertTrue(Servers.waitFor(() -> chat.ismutenotify == 1));
            // the chat opened again from the message list: its settings show it pinned and muted
            messageTab();
            assertTrue(Servers.waitFor(() -> tabHas("李娜") && session("李娜").getIsOnTop() == 1));
            ChatingMessageActivity again = Servers.open(ChatingMessageActivity.class, tapRow("李娜"));
            shadowOf(again).clickMenuItem(R.id.menu_setting);
            ChatSecretSettingActivity reopened = Servers.open(ChatSecretSettingActivity.class, shadowOf(again).getNextStartedActivity());
            assertTrue(reopened.swOntop.isChecked() && reopened.swMuteNotify.isChecked());
        }
    }

    /** The dashboard's paged inbox (IM 18) with its unread badge; a row opens the chat and marks it read (IM 20); 回复 through OperMessageDialog and MessageDetailActivity; tiles and menu. */
    @Test
    public void dashboardInboxBadgeReadAndReplies() throws Exception {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        try (Peer li = new Peer(Servers.LINA, "李娜")) {
            int sid = li.say(MsgType.TEXT_CHAT, MsgType.CHAT_RESULT, 0, -1, "请批示：仓库扩建", Servers.ZHANGWEI + ":张伟").getSessionId();
            li.say(MsgType.TEXT_CHAT, MsgType.CHAT_RESULT, 0, sid, "第二件事", Servers.ZHANGWEI + ":张伟");
            MainActivityQd qd = Robolectric.buildActivity(MainActivityQd.class).setup().get();
            Intent svc;
            while ((svc = shadowOf(qd.getApplication()).getNextStartedService()) != null
                    && !IMService.class.getName().equals(svc.getComponent().getClassName())) { }
            Robolectric.buildService(IMService.class, svc).create();
            ListView lv = qd.findViewById(R.id.lvData);
            assertTrue(Servers.waitFor(() -> lv.getAdapter().getCount() == 2));
            java.lang.reflect.Field f = MainActivityQd.class.getDeclaredField("badgeNewMsgCount");
            f.setAccessible(true);
            com.readystatesoftware.viewbadger.BadgeView badge = (com.readystatesoftware.viewbadger.BadgeView) f.get(qd);
            assertEquals("2", badge.getText().toString());
            assertEquals(View.VISIBLE, badge.getVisibility());

            SmsContent first = (SmsContent) lv.getAdapter().getItem(0);
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
            Intent chat = shadowOf(qd).getNextStartedActivity();
            assertEquals(ChatingMessageActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(sid, chat.getIntExtra("sessionid", -1));
            assertEquals(first.getId().intValue(), li.await(MsgType.UPDATE_CHAT_OTHER_CONENT_READINFO, m -> true).getContentId());
            assertEquals("1", badge.getText().toString());

            MessageDetailActivity detail = Servers.open(MessageDetailActivity.class,
                    new Intent(qd, MessageDetailActivity.class).putExtra("smscontent", new com.google.gson.Gson().toJson(first)));
            assertEquals("第二件事", detail.tvContent.getText().toString()); // newest first
            detail.editSendtext.setText("已阅");
            detail.btnSend.performClick();
            assertTrue(detail.isFinishing());
            Message r2 = li.await(MsgType.TEXT_CHAT, m -> true);
            assertEquals(sid, r2.getSessionId());
            assertEquals("已阅", li.dec(r2));

            shadowOf(Looper.getMainLooper()).idle(); // ButterKnife lets the next click through once the looper ran
            qd.findViewById(R.id.ll_plan).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PlaDocMainActivity.class.getName(), shadowOf(qd).getNextStartedActivity().getComponent().getClassName());
            qd.findViewById(R.id.ll_users).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(DeptUsersMainActivity.class.getName(), shadowOf(qd).getNextStartedActivity().getComponent().getClassName());
            qd.findViewById(R.id.btnSearch).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(SearchActivity.class.getName(), shadowOf(qd).getNextStartedActivity().getComponent().getClassName());
            qd.findViewById(R.id.ll_msg).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MainTabActivity.class.getName(), shadowOf(qd).getNextStartedActivity().getComponent().getClassName());
            qd.findViewById(R.id.ll_more).performClick();
            java.lang.reflect.Field pm = MainActivityQd.class.getDeclaredField("popupMenu");
            pm.setAccessible(true);
            ((android.support.v7.widget.PopupMenu) pm.get(qd)).getMenu().performIdentifierAction(R.id.actSettings, 0);
            assertEquals(SettingActivity.class.getName(), shadowOf(qd).getNextStartedActivity().getComponent().getClassName());
            View row = lv.getAdapter().getView(1, null, lv);
            assertEquals("回复", ((TextView) row.findViewById(R.id.btnOper)).getText().toString());
            row.findViewById(R.id.btnOper).performClick();
            OperMessageDialog dialog = (OperMessageDialog) ShadowDialog.getLatestDialog();
            dialog.editSendtext.setText("同意");
            frames();
            dialog.btnSend.performClick();
            Message r1 = li.await(MsgType.TEXT_CHAT, m -> true);
            assertEquals(sid, r1.getSessionId());
            assertEquals("同意", li.dec(r1));
            assertEquals(View.GONE, badge.getVisibility());

        }
    }

    /** A phone SMS to two picked users: SmsManager sends it, v1/sms/sendSMS records it for each. */
    @Test
    public void phoneSmsToPickedUsers() throws Exception {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        NewMessageActivity sms = Servers.open(NewMessageActivity.class, new Intent(Servers.context(), NewMessageActivity.class));
        sms.edtContent.setText("没选人");
        sms.fab.performClick(); // nobody picked yet: nothing is sent or recorded
        assertTrue(Servers.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());
        assertFalse(sms.isFinishing());
        sms.btnSelectReceive.performClick();
        ContactsTest.pick(shadowOf(sms).getNextStartedActivity(), "应急处", "李娜", "值班室", "王强");
        String names = sms.edtReceiveName.getText().toString(); // in the picker's order, which it does not fix
        assertTrue(names, names.equals("李娜;王强;") || names.equals("王强;李娜;"));
        sms.edtContent.setText("明早八点集合");
        sms.fab.performClick();
        assertTrue(Servers.waitFor(sms::isFinishing));
        assertEquals(names.startsWith("李娜") ? "13800000003" : "13800000002", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("明早八点集合", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        String json = new String(new URL(servers.data.baseUrl() + "v1/sms/getSMS?sender=" + java.net.URLEncoder.encode("张伟", "UTF-8"))
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        com.google.gson.JsonArray rows = new com.google.gson.JsonParser().parse(json).getAsJsonArray();
        assertEquals(2, rows.size());
        assertTrue(json.contains("明早八点集合"));
    }
}
