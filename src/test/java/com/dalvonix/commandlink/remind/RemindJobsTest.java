package com.dalvonix.commandlink.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.board.view.NoticeDetailActivity;
import com.dalvonix.commandlink.main.view.MainTabActivity;
import com.dalvonix.commandlink.main.view.StartActivity;
import com.dalvonix.commandlink.remind.model.Remind;
import com.dalvonix.commandlink.search.SearchActivity;
import com.dalvonix.commandlink.service.IMService;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanralix.msg.share.protobuf.MessageProto.Message;
import com.lanralix.msg.share.protobuf.MsgType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.finalteam.galleryfinal.PhotoSelectActivity;

/** Reminders, from the work tab's 日程提醒, against the data and IM stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RemindJobsTest {
    @Rule
    public Servers servers = new Servers();

    MainTabActivity main;

    /** The app's start with zhangwei's stored login, the main tabs, then 工作 → 日程提醒. */
    RemindListActivity remindList() {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        main = Servers.open(MainTabActivity.class, shadowOf(start).getNextStartedActivity());
        click(main.findViewById(R.id.tabWork));
        ListView work = (ListView) ((ViewGroup) main.findViewById(R.id.listView)).getChildAt(0);
        for (int i = 0; i < work.getAdapter().getCount(); i++) {
            View row = work.getAdapter().getView(i, null, work);
            if (text(row, "日程提醒") != null) work.performItemClick(row, i, i);
        }
        RemindListActivity list = Servers.open(RemindListActivity.class, next(main, RemindListActivity.class));
        assertTrue(Servers.waitFor(() -> list.receiveAdapter.getCount() == 10));
        return list;
    }

    /** The IM service the main tabs started, connected to the IM stand-in. */
    void connectIm() {
        Intent svc = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(IMService.class.getName(), svc.getComponent().getClassName());
        Robolectric.buildService(IMService.class, svc).create();
        assertTrue(Servers.waitFor(() -> servers.im.isOnline(Servers.ZHANGWEI)));
    }

    /** A tap: the click, then the main looper (ButterKnife lets the next click through from there). */
    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity a, Class<?> cls) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        throw new AssertionError("no " + cls.getSimpleName() + " started");
    }

    static TextView text(View v, String s) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView f = text(((ViewGroup) v).getChildAt(i), s);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Clicks the row of a pull-to-refresh list that shows the adapter item at index. */
    static void clickRow(PullToRefreshListView l, int index) {
        ListView lv = l.getRefreshableView();
        int pos = lv.getHeaderViewsCount() + index;
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
    }

    /** Drags the list by dy pixels (down > 0 pulls to refresh, up < 0 at the end loads the next page). */
    static void drag(PullToRefreshListView l, int dy) {
        ListView lv = l.getRefreshableView();
        for (int i = 0; i < 20; i++) lv.scrollListBy(dy < 0 ? 200 : -200);
        long t = SystemClock.uptimeMillis();
        float x = l.getWidth() / 2f, y = l.getHeight() / 2f;
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The list's context menu (item 0 on the received list, 1 on the sent one) on a row, then 确定. */
    static void deleteRow(RemindListActivity list, PullToRefreshListView l, int menuId, int index) {
        ListView lv = l.getRefreshableView();
        int pos = lv.getHeaderViewsCount() + index;
        final AdapterView.AdapterContextMenuInfo info =
                new AdapterView.AdapterContextMenuInfo(lv.getAdapter().getView(pos, null, lv), pos, 0);
        list.onContextItemSelected(new RoboMenuItem(menuId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** A GET on the data-server stand-in, as JSON. */
    JsonElement get(String path) throws Exception {
        try (InputStream in = new URL(servers.data.baseUrl() + path).openStream()) {
            return new JsonParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Another user's IM client: logs in and waits for a message of a type. */
    class Peer implements AutoCloseable {
        final Socket socket;

        Peer(String uuid) throws Exception {
            socket = new Socket("127.0.0.1", servers.im.tcpPort());
            socket.setSoTimeout(10000);
            send(Message.newBuilder().setMsgType(MsgType.LOGIN).setUserId(uuid).build());
            assertTrue(Servers.waitFor(() -> servers.im.isOnline(uuid)));
        }

        void send(Message m) throws Exception {
            m.writeDelimitedTo(socket.getOutputStream());
        }

        Message await(int type) throws Exception {
            for (Message m; (m = Message.parseDelimitedFrom(socket.getInputStream())) != null; ) {
                if (m.getMsgType() == type) return m;
            }
            throw new AssertionError("no IM " + type);
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }

    @Test
    public void listsReceivedAndSentWithPagingAndPull() throws Exception {
        RemindListActivity list = remindList();
        assertEquals("设备保养", list.remindReceiveListData.get(0).getTitle());
        drag(list.remindReceiveListView, -600);
        assertTrue(Servers.waitFor(() -> list.receiveAdapter.getCount() == 12));
        assertEquals("部门例会", list.remindReceiveListData.get(11).getTitle());

        click(list.findViewById(R.id.btnSend));
        assertTrue(Servers.waitFor(() -> list.sendAdapter.getCount() == 1));
        assertEquals(View.VISIBLE, list.remindSendListView.getVisibility());
        assertEquals("审核值班安排", list.remindSendListData.get(0).getTitle());

        // one that wangqiang's app sends zhangwei meanwhile shows after a pull down on the received tab
        MediaType form = MediaType.parse("multipart/form-data");
        String[] v = {"盘点复核", "", Servers.WANGQIANG, Servers.ZHANGWEI + ";", "0", "1", "0", "2026-12-18", "18:00", "0"};
        RequestBody[] b = new RequestBody[v.length];
        for (int i = 0; i < v.length; i++) b[i] = RequestBody.create(form, v[i]);
        assertEquals("0", list.remindService.newremind(b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8], b[9],
                new ArrayList<>()).execute().body().getCode());
        click(list.findViewById(R.id.btnRecv));
        drag(list.remindReceiveListView, 600);
        assertTrue(Servers.waitFor(() -> list.receiveAdapter.getCount() == 13));
        assertEquals("盘点复核", list.remindReceiveListData.get(0).getTitle());
    }

    @Test
    public void createsReminderWithRecipientsPictureAndAlertsThem() throws Exception {
        RemindListActivity list = remindList();
        connectIm();
        click(list.findViewById(R.id.bottom_new));
        NewRemindActivity add = Servers.open(NewRemindActivity.class, next(list, NewRemindActivity.class));
        add.etTitle.setText("交接班");
        add.etContent.setText("八点交接");

        click(add.findViewById(R.id.ivAddPerson));
        Intent pick = next(add, DeptUsersMainActivity.class);
        OrgManager li = new OrgManager();
        li.setUuid(Servers.LINA);
        li.setName("李娜");
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("selUsers", new ArrayList<>(Collections.singletonList(li))));
        assertEquals("李娜；", add.tvTarget.getText().toString());

        click(add.findViewById(R.id.rlRemindDate));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 11, 24);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2026-12-24", add.tvRemindDate.getText().toString());
        click(add.findViewById(R.id.rlRemindFrequency));
        AlertDialog freq = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(freq).clickOnItem(2);
        assertEquals("工作日", add.tvRemindFrequency.getText().toString());
        click(add.findViewById(R.id.rlRemindTime));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 5);
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("08:05", add.tvRemindTime.getText().toString());

        // a picture from the gallery
        File png = new File(add.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(add.ivAddImage.getChildAt(0));
        PhotoSelectActivity gallery = Servers.open(PhotoSelectActivity.class, next(add, PhotoSelectActivity.class));
        Intent chooser = shadowOf(gallery).getNextStartedActivityForResult().intent;
        shadowOf(gallery).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(Servers.waitFor(() -> add._selFiles.size() == 1));

        try (Peer peer = new Peer(Servers.LINA)) {
            click(add.findViewById(R.id.tvSaveRemind));
            assertTrue(Servers.waitFor(add::isFinishing));
            Message alert = peer.await(MsgType.REMIND_MSG);
            assertEquals("交接班", alert.getMessage());
            int id = alert.getSessionId();
            JsonElement stored = get("v1/remind/getoneremind?receiverid=" + Servers.LINA + "&remindid=" + id);
            assertEquals("2", stored.getAsJsonObject().get("remindfrequency").getAsString());
            assertEquals("08:05", stored.getAsJsonObject().get("remindtime").getAsString());
            assertEquals("2026-12-24", stored.getAsJsonObject().get("reminddate").getAsString());
            assertEquals("0", stored.getAsJsonObject().get("remindtype").getAsString());
            assertEquals(1, get("v1/remind/getremindfile?remindid=" + id).getAsJsonArray().size());
        }
    }

    @Test
    public void newReminderWithoutTitleIsRefused() throws Exception {
        RemindListActivity list = remindList();
        click(list.findViewById(R.id.bottom_new));
        NewRemindActivity add = Servers.open(NewRemindActivity.class, next(list, NewRemindActivity.class));
        add.etContent.setText("没有标题");
        click(add.findViewById(R.id.tvSaveRemind));
        assertEquals("提醒标题不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
        assertEquals(1, get("v1/remind/getselfremind?senderid=" + Servers.ZHANGWEI + "&start=0").getAsJsonArray().size());
    }

    @Test
    public void opensReminderMarksReadAndListsReaders() throws Exception {
        RemindListActivity list = remindList();
        clickRow(list.remindReceiveListView, 0);
        RemindDetailActivity detail = Servers.open(RemindDetailActivity.class, next(list, RemindDetailActivity.class));
        assertEquals("设备保养", detail.tvTitle.getText().toString());
        assertTrue(Servers.waitFor(() -> detail.ivRemindImage.getVisibility() == View.VISIBLE
                && detail.tvRemindReadInfo.getText().toString().endsWith("共2人")));
        assertEquals(1, get("v1/remind/getremindreadcount?remindid=12").getAsJsonObject().get("readcount").getAsInt());

        click(detail.rlRemindReadInfo);
        RemindReadInfoActivity readers = Servers.open(RemindReadInfoActivity.class, next(detail, RemindReadInfoActivity.class));
        assertTrue(Servers.waitFor(() -> readers.adapter.getCount() == 2));
        View zhang = readers.adapter.getView(0, null, readers.lvData);
        assertNotNull(text(zhang, "张伟"));
        assertNotNull(text(zhang, "已读"));
    }

    @Test
    public void reRemindsAndDeletesReceivedAndSent() throws Exception {
        RemindListActivity list = remindList();
        connectIm();
        click(list.findViewById(R.id.btnSend));
        assertTrue(Servers.waitFor(() -> list.sendAdapter.getCount() == 1));
        clickRow(list.remindSendListView, 0);
        RemindDetailActivity detail = Servers.open(RemindDetailActivity.class, next(list, RemindDetailActivity.class));
        try (Peer peer = new Peer(Servers.LINA)) {
            shadowOf(detail).clickMenuItem(R.id.item_reremind);
            assertTrue(Servers.waitFor(detail::isFinishing));
            assertEquals(13, peer.await(MsgType.REMIND_MSG).getSessionId());
        }
        assertEquals(0, get("v1/remind/getremindreadcount?remindid=13").getAsJsonObject().get("readcount").getAsInt());

        deleteRow(list, list.remindSendListView, 1, 0);
        assertTrue(Servers.waitFor(() -> list.sendAdapter.getCount() == 0));
        assertTrue(get("v1/remind/getoneremind?receiverid=" + Servers.LINA + "&remindid=13").isJsonNull());

        click(list.findViewById(R.id.btnRecv));
        deleteRow(list, list.remindReceiveListView, 0, 0);
        assertTrue(Servers.waitFor(() -> list.receiveAdapter.getCount() == 9));
        assertEquals(11, get("v1/remind/getallremind?receiverid=" + Servers.ZHANGWEI + "&start=0").getAsJsonArray()
                .get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void alertWhileAppInBackgroundShowsToastAndNotification() throws Exception {
        remindList();
        connectIm();
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(other));

        try (Peer peer = new Peer(Servers.LINA)) {
            get("v1/remind/setremindallunread?remindid=5");
            peer.send(Message.newBuilder().setMsgType(MsgType.REMIND_MSG_ADD).setUserId(Servers.LINA).setSessionId(5).build());
            NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(Servers.waitFor(() -> shadowOf(nm).getNotification(5) != null));
            Notification n = shadowOf(nm).getNotification(5);
            assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("培训签到"));
            assertTrue(ShadowToast.getTextOfLatestToast().contains("培训签到"));
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(RemindDetailActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(5, open.getIntExtra("remindid", 0));

            // tapped after its sender withdrew it: no reminder comes, its rows and menu do nothing
            assertEquals("0", get("v1/remind/deleteremind?remindid=5&uuid=" + Servers.LINA).getAsJsonObject().get("code").getAsString());
            RemindDetailActivity detail = Servers.open(RemindDetailActivity.class, open);
            click(detail.rlRemindReadInfo);
            shadowOf(detail).clickMenuItem(R.id.item_reremind);
            assertTrue(!detail.isFinishing());
        }
    }

    @Test
    public void searchesReminders() {
        RemindListActivity list = remindList();
        click(list.findViewById(R.id.tvSearch));
        Intent i = next(list, SearchActivity.class);
        assertEquals(5, i.getIntExtra("searchtype", 0));
        SearchActivity search = Servers.open(SearchActivity.class, i);
        ((TextView) search.findViewById(R.id.edtSearch)).setText("周报");
        click(search.findViewById(R.id.btnSearch));
        assertTrue(Servers.waitFor(() -> search.lstData.size() == 1));
        assertEquals("提交周报", ((Remind) search.lstData.get(0)).getTitle());
    }

    @Test
    public void remindFromNotice() throws Exception {
        remindList();
        NoticeDetailActivity notice = Servers.open(NoticeDetailActivity.class,
                new Intent(main, NoticeDetailActivity.class).putExtra("noticeID", "2"));
        assertTrue(Servers.waitFor(() -> text(notice.getWindow().getDecorView(), "值班安排调整") != null));
        shadowOf(notice).clickMenuItem(R.id.item_setremind);
        Intent i = next(notice, NewRemindActivity.class);
        assertEquals("3", i.getStringExtra("remindfromtype"));
        NewRemindActivity add = Servers.open(NewRemindActivity.class, i);
        assertEquals("值班安排调整", add.etTitle.getText().toString());
        click(add.findViewById(R.id.tvSaveRemind));
        assertTrue(Servers.waitFor(add::isFinishing));
        JsonElement mine = get("v1/remind/searchremind?receiverid=" + Servers.ZHANGWEI + "&query=" + URLEncoder.encode("值班安排调整", "UTF-8"));
        assertEquals("3", mine.getAsJsonArray().get(0).getAsJsonObject().get("remindfromtype").getAsString());
    }
}
