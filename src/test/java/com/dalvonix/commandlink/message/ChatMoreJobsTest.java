package com.dalvonix.commandlink.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.main.view.MainTabActivity;
import com.dalvonix.commandlink.main.view.StartActivity;
import com.dalvonix.commandlink.message.event.IMSelectRecvUsers;
import com.dalvonix.commandlink.message.model.IMSession;
import com.dalvonix.commandlink.service.IMService;
import com.dalvonix.commandlink.users.FavoriteGroupChatActivity;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.dalvonix.commandlink.utils.DESCoderUtils;
import com.lanralix.msg.share.protobuf.MessageProto.Message;

import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 7: group chats, chat settings, picture/voice/file/video messages, secret chat, the message dashboard and SMS. */
@RunWith(RobolectricTestRunner.class)
public class ChatMoreJobsTest {
    @Rule
    public Servers servers = new Servers();

    MainTabActivity main;
    MessageMainFragment tab;

    /** The app's start with u-zhang's stored login, its IM service logged in, on the 消息 tab. */
    void messageTab() {
        Servers.storeLogin("u-zhang", "zhangwei", "张伟", "secret1");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class,
                shadowOf(start).getNextStartedActivity()).setup();
        main = tabs.get();
        Robolectric.buildService(IMService.class, shadowOf(main.getApplication()).getNextStartedService()).create();
        assertTrue(Servers.waitFor(() -> servers.im.isOnline("u-zhang") && main.isServerConnected));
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
            send(Message.newBuilder().setMsgType(0).setUserId(uuid).setUserName(name).build());
            key = Base64.getDecoder().decode(await(1, m -> true).getMessage());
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

    static OrgManager user(String uuid, String name) {
        OrgManager u = new OrgManager();
        u.setUuid(uuid);
        u.setName(name);
        return u;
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

    /** A group chat with 李娜 and 王强 picked as the user picker hands them on, after its first message. */
    ChatingMessageActivity groupChat(String text) {
        IMSelectRecvUsers pick = new IMSelectRecvUsers();
        List<OrgManager> users = new ArrayList<>();
        users.add(user("u-li", "李娜"));
        users.add(user("u-wang", "王强"));
        pick.setLstSelUsers(users);
        EventBus.getDefault().post(pick);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatingMessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("transType", -1));
        ChatingMessageActivity chat = Servers.open(ChatingMessageActivity.class, open);
        send(chat, text);
        assertTrue(Servers.waitFor(() -> chat.sessionId > 0));
        return chat;
    }

    /** Job 1: a group chat with two picked users: both receive it; 群聊 lists it, 工作组 lists the work groups. */
    @Test
    public void groupChatReachesEveryMemberAndIsListed() throws Exception {
        messageTab();
        try (Peer li = new Peer("u-li", "李娜"); Peer wang = new Peer("u-wang", "王强")) {
            groupChat("大家好");
            for (Peer p : new Peer[]{li, wang}) {
                Message in = p.await(6, m -> true);
                assertEquals(1, in.getTransType());
                assertEquals("u-zhang", in.getUserId());
                assertEquals("大家好", p.dec(in));
            }
            wang.say(6, 15, 2, -1, "工作组通知", "u-zhang:张伟", "u-li:李娜");

            tab.refreshData();
            assertTrue(Servers.waitFor(() -> tabHas("群聊")));
            Intent open = tapRow("群聊");
            assertEquals(GroupMessageActivity.class.getName(), open.getComponent().getClassName());
            GroupMessageActivity groups = Servers.open(GroupMessageActivity.class, open);
            assertTrue(Servers.waitFor(() -> has(groups.lstData, "张伟、李娜、王强")));
            assertFalse(has(groups.lstData, "王强、张伟、李娜"));

            GroupMessageActivity work = Servers.open(GroupMessageActivity.class,
                    new Intent(main, GroupMessageActivity.class).putExtra("grouptype", 8));
            assertTrue(Servers.waitFor(() -> has(work.lstData, "王强、张伟、李娜")));
            assertFalse(has(work.lstData, "张伟、李娜、王强"));
        }
    }

    /** Job 2: the group chat's settings: rename, members, pin, desktop, mute, favourite, clear, exit. */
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
        int pos = set.lstUsers.indexOf(member(set, "u-wang"));
        set.groupMembers.performItemClick(null, pos, pos);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Servers.waitFor(() -> member(set, "u-wang") == null && set.lstUsers.size() == 3));
        assertFalse(servers.im.session(sid).members.contains("u-wang"));
        set.groupMembers.performItemClick(null, 0, 0);
        Intent picker = shadowOf(set).getNextStartedActivity();
        assertEquals(ChatGroupSettingActivity.class.getName(), picker.getStringExtra("eventtype"));
        IMSelectRecvUsers pick = new IMSelectRecvUsers();
        pick.setEventtype(picker.getStringExtra("eventtype"));
        List<OrgManager> users = new ArrayList<>();
        users.add(user("u-wang", "王强"));
        pick.setLstSelUsers(users);
        EventBus.getDefault().post(pick);
        assertTrue(Servers.waitFor(() -> member(set, "u-wang") != null));
        assertTrue(servers.im.session(sid).members.contains("u-wang"));
        assertEquals(null, shadowOf(main).getNextStartedActivity()); // the 消息 tab opens no chat for it

        set.etGroupName.setText("项目组");
        shadowOf(set).clickMenuItem(R.id.menu_ok);
        assertTrue(Servers.waitFor(() -> "项目组".equals(chat.tvTitle.getText().toString())));
        assertEquals("项目组", servers.im.session(sid).name);

        set.swOntop.performClick();
        set.swOnDesktop.performClick();
        set.swMuteNotify.performClick();
        assertTrue(Servers.waitFor(() -> chat.isontop == 1 && chat.isondesktop == 1 && chat.ismutenotify == 1));
        stubs.imserver.ImServer.Flags f = servers.im.session(sid).flags("u-zhang");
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
        assertFalse(servers.im.session(sid).members.contains("u-zhang"));
    }
}
