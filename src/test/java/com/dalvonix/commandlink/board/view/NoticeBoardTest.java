package com.dalvonix.commandlink.board.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.board.model.Notice;
import com.dalvonix.commandlink.main.view.MainTabActivity;
import com.dalvonix.commandlink.main.view.StartActivity;
import com.dalvonix.commandlink.main.view.WorkMainFragment;
import com.dalvonix.commandlink.message.MessageMainFragment;
import com.dalvonix.commandlink.search.SearchActivity;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Notice board: list, publish, read, delete and search notices, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class NoticeBoardTest {
    @Rule
    public Servers servers = new Servers();

    /** The app's start with a stored login, to the main tabs. */
    public static MainTabActivity mainTabs(String uuid, String login, String name, String pw) {
        Servers.storeLogin(uuid, login, name, pw);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return Servers.open(MainTabActivity.class, shadowOf(start).getNextStartedActivity());
    }

    static <T extends Fragment> T fragment(MainTabActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** 工作 → 公告: the notice board as its user opens it. */
    static NoticeBoardActivity boardFromWorkTab(String uuid, String login, String name, String pw) {
        MainTabActivity main = mainTabs(uuid, login, name, pw);
        ListView rows = (ListView) ((ViewGroup) fragment(main, WorkMainFragment.class).getView()
                .findViewById(R.id.listView)).getChildAt(0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if ("公告".equals(((TextView) row.findViewById(R.id.dataItemName)).getText().toString())) {
                rows.performItemClick(row, i, i);
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeBoardActivity.class.getName(), next.getComponent().getClassName());
        NoticeBoardActivity board = Servers.open(NoticeBoardActivity.class, next);
        assertTrue(Servers.waitFor(() -> board.adapter.getCount() > 0));
        return board;
    }

    static List<String> titles(NoticeBoardActivity board) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < board.adapter.getCount(); i++) out.add(((Notice) board.adapter.getItem(i)).getTitle());
        return out;
    }

    /** What the stand-in answers on one of its endpoints (its state, as a client reads it). */
    String ask(String pathAndQuery) {
        try (InputStream in = new URL(servers.data.baseUrl() + pathAndQuery).openStream()) {
            return new JsonParser().parse(new InputStreamReader(in, "UTF-8")).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    JsonElement askJson(String pathAndQuery) {
        return new JsonParser().parse(ask(pathAndQuery));
    }

    /** The stand-in's read flag of a receiver (0 unread, 1 read, 2 confirmed). */
    int flag(String noticeId, String name) {
        for (JsonElement e : askJson("v1/notice/getreadstatus?noticeid=" + noticeId).getAsJsonArray()) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) return e.getAsJsonObject().get("ifget").getAsInt();
        }
        return -1;
    }

    static OrgManager user(String uuid, String name) {
        OrgManager u = new OrgManager();
        u.setUuid(uuid);
        u.setName(name);
        return u;
    }

    /** Picks 删除 in a row's context menu (as after a long press). */
    static void contextDelete(Object screen, View row, int position) {
        RoboMenuItem item = new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, position, 0);
            }
        };
        if (screen instanceof Activity) ((Activity) screen).onContextItemSelected(item);
        else ((Fragment) screen).onContextItemSelected(item);
    }

    @Test
    public void listsReceivedWithNewMarksAndSent() throws Exception {
        NoticeBoardActivity board = boardFromWorkTab(Servers.LINA, "lina", "李娜", "secret2");
        assertEquals(List.of("设备巡检结果", "值班安排调整"), titles(board));
        View confirmed = board.adapter.getView(0, null, board.lvBoardlist);
        View unread = board.adapter.getView(1, null, board.lvBoardlist);
        assertEquals(View.INVISIBLE, confirmed.findViewById(R.id.imgNew).getVisibility());
        assertEquals(View.VISIBLE, unread.findViewById(R.id.imgNew).getVisibility());
        assertEquals("王强", ((TextView) confirmed.findViewById(R.id.author)).getText().toString());

        // 我发布的 and straight back, before its list comes: that list keeps to its own tab
        board.tvSend.performClick();
        Servers.rearmClicks();
        board.tvRecv.performClick();
        assertTrue(Servers.waitFor(() -> board.lstSelfNotice.size() == 1));
        assertEquals(List.of("设备巡检结果", "值班安排调整"), titles(board));

        board.tvSend.performClick();
        assertTrue(Servers.waitFor(() -> titles(board).equals(List.of("关于开展防汛应急演练的通知"))));
        board.tvRecv.performClick();
        assertTrue(Servers.waitFor(() -> titles(board).size() == 2));

        // a notice without a read flag opens from its text and from its row
        ((Notice) board.adapter.getItem(1)).setIfGet(null);
        View row = board.adapter.getView(1, null, board.lvBoardlist);
        row.findViewById(R.id.notice).performClick();
        assertEquals(NoticeDetailActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
        board.lvBoardlist.performItemClick(row, 1, 1);
        assertEquals(NoticeDetailActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void publishesWithRecipientsAndAttachment() throws Exception {
        NoticeBoardActivity board = boardFromWorkTab(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        board.btnAdd.performClick();
        Intent toSend = shadowOf(board).getNextStartedActivity();
        SendNoticeActivity send = Servers.open(SendNoticeActivity.class, toSend);
        send.edtTitle.setText("消防检查通知");
        send.edtContent.setText("周三下午检查各楼层灭火器。");

        send.btnSelRecv.performClick();
        Intent picker = shadowOf(send).getNextStartedActivity();
        assertEquals(DeptUsersMainActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("isGetNoticeReceiver", false));
        ArrayList<OrgManager> picked = new ArrayList<>(List.of(user(Servers.LINA, "李娜"), user(Servers.WANGQIANG, "王强")));
        shadowOf(send).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selUsers", picked));
        assertEquals("李娜；王强", send.tvReceivers.getText().toString());

        File pic = new File(send.getCacheDir(), "floorplan.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(bytes);
        }
        send.btnSelFile.performClick();
        Intent chooser = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        shadowOf(send).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        assertEquals("floorplan.png", send.tvFiles.getText().toString());

        send.btnSend.performClick();
        assertTrue(Servers.waitFor(send::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        shadowOf(board).receiveResult(toSend, Activity.RESULT_OK, null);
        assertTrue(Servers.waitFor(() -> titles(board).contains("消防检查通知")));

        for (String recv : new String[] {Servers.LINA, Servers.WANGQIANG}) {
            assertTrue(ask("v1/notice/getallnotice?receiverid=" + recv).contains("消防检查通知"));
        }
        int id = ((Notice) board.adapter.getItem(0)).getId();
        JsonObject file = askJson("v1/notice/getnoticefile?noticeid=" + id).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("floorplan.png", file.get("name").getAsString());
        try (InputStream in = new URL(file.get("path").getAsString()).openStream()) {
            assertTrue(Arrays.equals(bytes, in.readAllBytes()));
        }
    }

    @Test
    public void readsConfirmsCommentsAndOpensAttachmentAndReaders() {
        NoticeBoardActivity board = boardFromWorkTab(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        board.lvBoardlist.performItemClick(board.adapter.getView(1, null, board.lvBoardlist), 1, 0);
        Intent toDetail = shadowOf(board).getNextStartedActivity();
        assertEquals("1", toDetail.getStringExtra("noticeID"));
        NoticeDetailActivity detail = Servers.open(NoticeDetailActivity.class, toDetail);
        assertTrue(Servers.waitFor(() -> detail.tvSendTitle.getText().toString().equals("关于开展防汛应急演练的通知")
                && detail.tvBackNum.getText().length() > 0 && detail.lstAttachment.size() == 1 && detail.lstcomment.size() == 1));
        assertEquals("李娜", detail.tvAuthor.getText().toString());
        assertTrue(detail.tvBackNum.getText().toString().endsWith("人已读/共2人"));
        assertEquals("共1条回复", detail.tvReNum.getText().toString());
        assertEquals(1, flag("1", "张伟"));

        detail.btnConfirm.performClick();
        assertTrue(Servers.waitFor(() -> !detail.btnConfirm.isEnabled()));
        assertEquals("已收到", detail.btnConfirm.getText().toString());
        assertEquals(2, flag("1", "张伟"));

        detail.etComment.setText("收到，张伟组按时到场。");
        detail.btnSendCom.performClick();
        assertTrue(Servers.waitFor(() -> detail.lstcomment.size() == 2));
        assertEquals("共2条回复", detail.tvReNum.getText().toString());
        JsonObject newest = askJson("v1/notice/getnoticecomment?noticeid=1").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("收到，张伟组按时到场。", newest.get("comment").getAsString());
        assertEquals("张伟", newest.get("name").getAsString());

        detail.lvFile.performItemClick(detail.attachmentAdapter.getView(0, null, detail.lvFile), 0, 0);
        Intent toPic = shadowOf(detail).getNextStartedActivity();
        assertEquals("演练路线图.png", toPic.getStringExtra("pictureName"));
        assertTrue(toPic.getStringExtra("picturePath").startsWith(servers.data.baseUrl() + "files/"));
        NoticeShowPicActivity pic = Servers.open(NoticeShowPicActivity.class, toPic);
        assertEquals("演练路线图.png", pic.tvTitle.getText().toString());
        assertTrue(Servers.waitFor(() -> pic.imgPicture.getDrawable() != null));

        detail.btnMore.performClick();
        NoticeReadInfoActivity readers = Servers.open(NoticeReadInfoActivity.class, shadowOf(detail).getNextStartedActivity());
        assertTrue(Servers.waitFor(() -> readers.adapter.getCount() == 2));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View row = readers.adapter.getView(i, null, readers.lvView);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + ":" + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("张伟:") && r.endsWith("已确认")));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("王强:") && r.endsWith("已读")));
    }

    /** A confirm the stand-in refuses (the sender withdrew the notice meanwhile) leaves the button open. */
    @Test
    public void refusedConfirmKeepsTheButtonOpen() {
        NoticeBoardActivity board = boardFromWorkTab(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        board.lvBoardlist.performItemClick(board.adapter.getView(1, null, board.lvBoardlist), 1, 0);
        NoticeDetailActivity detail = Servers.open(NoticeDetailActivity.class, shadowOf(board).getNextStartedActivity());
        assertTrue(Servers.waitFor(() -> detail.tvBackNum.getText().toString().endsWith("人已读/共2人")));
        assertEquals("删除公告成功", askJson("v1/notice/deletenotice?noticeid=1&uuid=" + Servers.LINA)
                .getAsJsonObject().get("message").getAsString());

        detail.btnConfirm.performClick();
        assertFalse("locked although refused", Servers.waitFor(() -> !detail.btnConfirm.isEnabled()));
        assertEquals("确认收到", detail.btnConfirm.getText().toString());
    }

    @Test
    public void deletesReceivedAndSentAndSearches() {
        NoticeBoardActivity board = boardFromWorkTab(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        contextDelete(board, board.adapter.getView(0, null, board.lvBoardlist), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Servers.waitFor(() -> titles(board).equals(List.of("关于开展防汛应急演练的通知"))));
        assertFalse(ask("v1/notice/getallnotice?receiverid=" + Servers.ZHANGWEI).contains("设备巡检结果"));
        assertTrue(ask("v1/notice/getallnotice?receiverid=" + Servers.LINA).contains("设备巡检结果"));

        board.tvSend.performClick();
        assertTrue(Servers.waitFor(() -> titles(board).equals(List.of("值班安排调整"))));
        contextDelete(board, board.adapter.getView(0, null, board.lvBoardlist), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Servers.waitFor(() -> titles(board).isEmpty()));
        assertFalse(ask("v1/notice/getallnotice?receiverid=" + Servers.LINA).contains("值班安排调整"));

        board.search.performClick();
        Intent toSearch = shadowOf(board).getNextStartedActivity();
        assertEquals(3, toSearch.getIntExtra("searchtype", 0));
        SearchActivity search = Servers.open(SearchActivity.class, toSearch);
        ((TextView) search.findViewById(R.id.edtSearch)).setText("演练");
        search.findViewById(R.id.btnSearch).performClick();
        assertTrue(Servers.waitFor(() -> search.lstData.size() == 1));
        ListView results = search.findViewById(R.id.listView);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        Intent toDetail = shadowOf(search).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals("1", toDetail.getStringExtra("noticeID"));
    }

    static int rowNamed(ListView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (name.equals(((TextView) row.findViewById(R.id.tvName)).getText().toString())) return i;
        }
        return -1;
    }

    @Test
    public void messageTabNoticeRowOpensBoardAndDeletesAll() {
        MainTabActivity main = mainTabs(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        main.findViewById(R.id.tabMsg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MessageMainFragment messages = fragment(main, MessageMainFragment.class);
        ListView rows = messages.getView().findViewById(R.id.lvData);
        assertTrue(Servers.waitFor(() -> rowNamed(rows, "公告") >= 0));
        int at = rowNamed(rows, "公告");
        View row = rows.getAdapter().getView(at, null, rows);
        assertTrue(((TextView) row.findViewById(R.id.tvContent)).getText().toString().startsWith("设备巡检"));
        rows.performItemClick(row, at, 0);
        assertEquals(NoticeBoardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        contextDelete(messages, row, at);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Servers.waitFor(() -> "删除所有公告成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("[]", ask("v1/notice/getallnotice?receiverid=" + Servers.ZHANGWEI));
        assertEquals(-1, rowNamed(rows, "公告"));
    }

    @Test
    public void refusesNoticeWithoutTitleOrReceiversAndAnEmptyComment() {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        // as the contact card opens it, with its person as the receiver
        Intent fromCard = new Intent(Servers.context(), SendNoticeActivity.class)
                .putExtra("receivers", new ArrayList<>(List.of(user(Servers.WANGQIANG, "王强"))));
        SendNoticeActivity send = Servers.open(SendNoticeActivity.class, fromCard);
        assertEquals("王强", send.tvReceivers.getText().toString());
        send.btnSend.performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        // the picker's posted choice replaces the receivers: here, nobody
        com.dalvonix.commandlink.board.event.NoticeSelectRecvUsers none = new com.dalvonix.commandlink.board.event.NoticeSelectRecvUsers();
        none.setLstSelUsers(new ArrayList<>());
        org.greenrobot.eventbus.EventBus.getDefault().post(none);
        assertEquals("", send.tvReceivers.getText().toString());
        send.edtTitle.setText("交接班");
        send.btnSend.performClick();
        assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        assertEquals(1, askJson("v1/notice/getselfnotice?senderid=" + Servers.ZHANGWEI).getAsJsonArray().size());

        NoticeDetailActivity detail = Servers.open(NoticeDetailActivity.class,
                new Intent(Servers.context(), NoticeDetailActivity.class).putExtra("noticeID", "1"));
        detail.btnSendCom.performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, askJson("v1/notice/getnoticecomment?noticeid=1").getAsJsonArray().size());
    }
}
