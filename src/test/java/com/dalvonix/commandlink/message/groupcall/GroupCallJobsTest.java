package com.dalvonix.commandlink.message.groupcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.main.view.MainTabActivity;
import com.dalvonix.commandlink.main.view.WorkMainFragment;
import com.dalvonix.commandlink.message.voice.VoicePeer;
import com.dalvonix.commandlink.message.voice.VoiceTalkJobsTest;
import com.dalvonix.commandlink.model.GroupUsers;
import com.dalvonix.commandlink.model.TalkGroup;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.SmsService;
import com.dalvonix.commandlink.users.ContactsTest;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;
import com.dalvonix.commandlink.model.CommonListItem;
import com.lanralix.msg.share.protobuf.MessageProto.Message;
import com.lanralix.msg.share.protobuf.MsgType;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Push-to-talk groups (list, create, rename, delete) and a group call, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GroupCallJobsTest {
    @Rule
    public Servers servers = new Servers();

    @Before
    public void before() {
        VoiceTalkJobsTest.audioOn();
    }

    @After
    public void after() {
        VoiceTalkJobsTest.audioOff();
    }

    SmsService sms() {
        return (SmsService) NetUtils.getNetService("SmsService");
    }

    /** 工作 → 集群呼叫: the group list as its user opens it. */
    GroupCallListActivity listFromWorkTab(MainTabActivity main) {
        WorkMainFragment work = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof WorkMainFragment) work = (WorkMainFragment) f;
        ListView rows = (ListView) ((ViewGroup) work.getView().findViewById(R.id.listView)).getChildAt(0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("集群呼叫".equals(((CommonListItem) rows.getAdapter().getItem(i)).getTitle())) rows.performItemClick(null, i, i);
        }
        return Servers.open(GroupCallListActivity.class, VoiceTalkJobsTest.opened(main, GroupCallListActivity.class));
    }

    static void contextItem(GroupCallListActivity list, int id, int row) {
        list.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, row, 0);
            }
        });
    }

    static void answerDialog(String text) {
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (text != null) {
            findEdit(d.getWindow().getDecorView()).setText(text);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    static List<TalkGroup> groupsOf(SmsService sms, String user) throws Exception {
        return sms.getTalkGroup(user).execute().body();
    }

    /** The list (getTalkGroup), a new group through the picker (createTalkGroup), rename (saveGroupTalkName), delete (IM 39 → 40). */
    @Test
    public void talkGroupsListCreateRenameDelete() throws Exception {
        MainTabActivity main = VoiceTalkJobsTest.startApp(servers);
        sms().createTalkGroup(Servers.LINA, Servers.ZHANGWEI + ":1;", "值班组").execute();
        GroupCallListActivity list = listFromWorkTab(main);
        assertTrue(Servers.waitFor(() -> list.lstData.size() == 1 && "值班组".equals(list.lstData.get(0).getGroupname())));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_group_add));
        Intent toPicker = VoiceTalkJobsTest.opened(list, DeptUsersMainActivity.class);
        assertEquals(GroupCallListActivity.class.getName(), toPicker.getStringExtra("eventtype"));
        ContactsTest.pick(toPicker, "值班室", "王强");
        answerDialog(null);
        Intent call = VoiceTalkJobsTest.opened(list, GroupCallActivity.class);
        String made = call.getStringExtra("groupid");
        assertEquals("张伟_集群调度组", groupsOf(sms(), Servers.WANGQIANG).get(0).getGroupname());

        list.onResume();
        assertTrue(Servers.waitFor(() -> list.lstData.size() == 2));
        int row = made.equals(list.lstData.get(0).getGroupid()) ? 0 : 1;
        contextItem(list, 0, row);
        answerDialog("抢险一组");
        assertTrue(Servers.waitFor(() -> "抢险一组".equals(list.lstData.get(row).getGroupname())));
        assertEquals("抢险一组", groupsOf(sms(), Servers.WANGQIANG).get(0).getGroupname());

        try (VoicePeer wang = new VoicePeer(servers.im, Servers.WANGQIANG, "王强")) {
            contextItem(list, 1, row);
            // before the user confirms, 李娜 deletes 值班组 and the list reloads: the chosen group is still deleted
            String other = list.lstData.get(1 - row).getGroupid();
            assertEquals("0", sms().deleteTalkGroup(other, Servers.LINA).execute().body().getCode());
            list.onResume();
            assertTrue(Servers.waitFor(() -> list.lstData.size() == 1));
            answerDialog(null);
            assertEquals(made, wang.await(MsgType.GROUPVOICE_TALK_DELETEGROUP, m -> true).getGroupId());
            assertTrue(Servers.waitFor(() -> list.lstData.isEmpty()));
            assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
            assertTrue(groupsOf(sms(), Servers.WANGQIANG).isEmpty());
        }
    }

    static void touch(View v, int action, long down) {
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 0, 0, 0));
    }

    /**
     * In a group call the creator takes the floor (30) and is heard, gives it back (31); a member's
     * floor is refused to the creator (37) and the member is heard; members added (29) and removed (35 → 39);
     * the creator ends the call (32).
     */
    @Test
    public void groupCallFloorVoiceMembersAndEnd() throws Exception {
        MainTabActivity main = VoiceTalkJobsTest.startApp(servers);
        String g = sms().createTalkGroup(Servers.ZHANGWEI, Servers.LINA + ":1;", "值班组").execute().body().getMessage();
        try (VoicePeer li = new VoicePeer(servers.im, Servers.LINA, "李娜"); VoicePeer wang = new VoicePeer(servers.im, Servers.WANGQIANG, "王强")) {
            li.send(MsgType.GROUPVOICE_TALK_ONLINE, 1, g, "1");
            li.voice("00", g, new byte[0]);
            GroupCallListActivity list = listFromWorkTab(main);
            assertTrue(Servers.waitFor(() -> list.lstData.size() == 1));
            list.lvData.performItemClick(null, 0, 0);
            GroupCallActivity call = Servers.open(GroupCallActivity.class, VoiceTalkJobsTest.opened(list, GroupCallActivity.class));
            assertTrue(Servers.waitFor(() -> call.client != null && call.lstUsers.size() == 3));
            assertEquals(Servers.ZHANGWEI, li.await(MsgType.GROUPVOICE_TALK_ONLINE, m -> true).getUserId());

            long down = SystemClock.uptimeMillis();
            touch(call.viewTalk, MotionEvent.ACTION_DOWN, down);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(Servers.ZHANGWEI, li.await(MsgType.GROUPVOICE_TALK_STARTTALK, m -> true).getUserId());
            String head = "02" + Servers.ZHANGWEI + g;
            assertTrue(new String(li.awaitVoice(), StandardCharsets.ISO_8859_1).startsWith(head));
            SystemClock.sleep(600);
            touch(call.viewTalk, MotionEvent.ACTION_UP, down);
            assertEquals(Servers.ZHANGWEI, li.await(MsgType.GROUPVOICE_TALK_STOPTALK, m -> true).getUserId());

            li.send(MsgType.GROUPVOICE_TALK_STARTTALK, 1, g, "1");
            assertTrue(Servers.waitFor(() -> "李娜".equals(call.txtSendUser.getText().toString())));
            assertTrue(Servers.waitFor(() -> {
                try {
                    li.voice("02", g, VoicePeer.tone(640));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return VoiceTalkJobsTest.played.get() > 0;
            }));
            down = SystemClock.uptimeMillis();
            touch(call.viewTalk, MotionEvent.ACTION_DOWN, down);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertTrue(Servers.waitFor(() -> "李娜 正在发言".equals(ShadowToast.getTextOfLatestToast())));
            touch(call.viewTalk, MotionEvent.ACTION_UP, down);
            li.send(MsgType.GROUPVOICE_TALK_STOPTALK, 1, g, "1");

            assertEquals("增加", call.lstUsers.get(0).getUsername());
            call.adapter.getView(0, null, call.groupMembers).findViewById(R.id.imgUser).performClick();
            ContactsTest.pick(VoiceTalkJobsTest.opened(call, DeptUsersMainActivity.class), "值班室", "王强");
            Message invite = wang.await(MsgType.GROUPVOICE_TALK_REQUEST, m -> true);
            assertEquals(g, invite.getGroupId());
            assertEquals(Servers.ZHANGWEI, invite.getUserId());
            assertTrue(Servers.waitFor(() -> call.lstUsers.size() == 4));
            int pos = -1;
            for (int i = 0; i < call.lstUsers.size(); i++) if (Servers.WANGQIANG.equals(call.lstUsers.get(i).getUserid())) pos = i;
            View cell = call.adapter.getView(pos, null, call.groupMembers);
            cell.findViewById(R.id.imgUser).performClick();
            answerDialog(null);
            assertEquals(g, wang.await(MsgType.GROUPVOICE_TALK_DELETEGROUP, m -> true).getGroupId());
            assertTrue(Servers.waitFor(() -> call.lstUsers.size() == 3));
            for (GroupUsers u : sms().getTalkGroupUsers(g).execute().body()) assertTrue(!Servers.WANGQIANG.equals(u.getUserid()));

            call.btnCloseTalk.performClick();
            assertTrue(call.isFinishing());
            assertEquals(Servers.ZHANGWEI, li.await(MsgType.GROUPVOICE_TALK_ENDTALK, m -> true).getUserId());
        }
    }

    /** An invitation (29) opens the call on the invited side; leaving it sends 34. */
    @Test
    public void invitationOpensTheCallAndLeavingSends34() throws Exception {
        MainTabActivity main = VoiceTalkJobsTest.startApp(servers);
        String g = sms().createTalkGroup(Servers.LINA, Servers.ZHANGWEI + ":1;", "值班组").execute().body().getMessage();
        try (VoicePeer li = new VoicePeer(servers.im, Servers.LINA, "李娜")) {
            li.send(MsgType.GROUPVOICE_TALK_ONLINE, 1, g, "3");
            li.send(Message.newBuilder().setMsgType(MsgType.GROUPVOICE_TALK_REQUEST).setUserId(Servers.LINA).setTransType(1)
                    .setSessionId(-1).setGroupId(g).setCode("3").addRecvUsers(Servers.ZHANGWEI).build());
            Intent open = VoiceTalkJobsTest.opened(main, GroupCallActivity.class);
            assertEquals(g, open.getStringExtra("groupid"));
            assertEquals(Servers.LINA, open.getStringExtra("createrid"));
            assertEquals(3, open.getIntExtra("createrdegree", 0));
            ActivityController<GroupCallActivity> screen = Robolectric.buildActivity(GroupCallActivity.class, open).setup();
            GroupCallActivity call = screen.get();
            assertTrue(Servers.waitFor(() -> call.client != null));
            assertEquals(Servers.ZHANGWEI, li.await(MsgType.GROUPVOICE_TALK_ONLINE, m -> true).getUserId());
            screen.pause().stop().destroy();
            assertEquals(Servers.ZHANGWEI, li.await(MsgType.GROUPVOICE_TALK_OFFLINE, m -> true).getUserId());
        }
    }
}
