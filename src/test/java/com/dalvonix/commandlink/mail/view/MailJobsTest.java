package com.dalvonix.commandlink.mail.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.TestEmpApplication;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.mail.model.MailInfo;
import com.dalvonix.commandlink.main.view.MainTabActivity;
import com.dalvonix.commandlink.main.view.StartActivity;
import com.dalvonix.commandlink.main.view.WorkMainFragment;
import com.dalvonix.commandlink.message.MessageMainFragment;
import com.dalvonix.commandlink.message.model.IMSession;
import com.dalvonix.commandlink.model.CommonListItem;
import com.dalvonix.commandlink.search.SearchActivity;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.google.gson.Gson;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The mail jobs from the app's start (工作 → 邮箱, the work page's openAppWindow, the 消息 tab)
 * against the data-server stand-in; checking an account logs in to POP3/SMTP servers on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestEmpApplication.class)
public class MailJobsTest {
    @Rule
    public Servers servers = new Servers();

    private final Gson gson = new Gson();

    @Test
    public void sendingWithNoAccountLeadsToAccountsWhereOneIsFilledCheckedSavedAndDeleted() throws Exception {
        Servers.storeLogin(Servers.WANGQIANG, "wangqiang", "王强", "secret3");
        WriteMailActivity write = Servers.open(WriteMailActivity.class, workItem(mainTabs(), "写邮件"));
        Servers.waitFor(() -> write.arrayMailConf != null);
        click(write.sendMail);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("没有配置邮箱，不能发送邮件，是否现在设置？",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        ActivityController<SetMailActivity> setScreen = Robolectric.buildActivity(SetMailActivity.class, next(write)).setup();
        SetMailActivity set = setScreen.get();
        Servers.waitFor(() -> !set.swipe.isRefreshing());
        assertEquals(0, set.lstData.size());
        shadowOf(set).clickMenuItem(R.id.menu_ok);
        SetMailDetailActivity detail = Servers.open(SetMailDetailActivity.class, next(set));
        assertFalse(detail.btnDelete.isEnabled());
        detail.edtMailAddress.setText("wangqiang@mail.local");
        detail.edtMailAddress.getOnFocusChangeListener().onFocusChange(detail.edtMailAddress, false);
        assertEquals("wangqiang", detail.edtUsername.getText().toString());
        assertEquals("pop.mail.local", detail.edtServer.getText().toString());
        assertEquals("smtp.mail.local", detail.edtSmtpServer.getText().toString());
        click(detail.swSSL);
        assertEquals("995/465", detail.edtPort.getText() + "/" + detail.edtSmtpPort.getText());
        click(detail.swSSL);
        assertEquals("110/25", detail.edtPort.getText() + "/" + detail.edtSmtpPort.getText());

        GreenMail mailHost = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {
                new ServerSetup(3025, "127.0.0.1", "smtp"), new ServerSetup(3110, "127.0.0.1", "pop3")}));
        mailHost.start();
        try {
            mailHost.setUser("wangqiang@mail.local", "wangqiang", "mailpass3");
            detail.edtServer.setText("127.0.0.1");
            detail.edtPort.setText(String.valueOf(mailHost.getPop3().getPort()));
            detail.edtSmtpServer.setText("127.0.0.1");
            detail.edtSmtpPort.setText(String.valueOf(mailHost.getSmtp().getPort()));
            detail.edtPassword.setText("mailpass3");
            click(detail.findViewById(R.id.btnCheckMail));
            Servers.waitFor(() -> detail.isCheckSuccess);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("邮箱验证成功"));
            // the mail password goes in the request's body, not in its address
            assertNull(detail.mailService.checkMailConf("wangqiang@mail.local", "0", "127.0.0.1", "110", "127.0.0.1", "25",
                    "wangqiang", "mailpass3").request().url().query());
        } finally {
            mailHost.stop();
        }
        click(detail.btnSave);
        Servers.waitFor(detail::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(get("v1/mail/getMailConfg?uuid=" + Servers.WANGQIANG).contains("\"mail_address\":\"wangqiang@mail.local\""));

        setScreen.pause().resume();
        Servers.waitFor(() -> set.lstData.size() == 1);
        click(row(set.lvView, 0).findViewById(R.id.tvMailAddress));
        SetMailDetailActivity edit = Servers.open(SetMailDetailActivity.class, next(set));
        assertEquals("wangqiang@mail.local", edit.edtMailAddress.getText().toString());
        assertTrue(edit.btnDelete.isEnabled());
        click(edit.btnDelete);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Servers.waitFor(edit::isFinishing);
        assertEquals("[]", get("v1/mail/getMailConfg?uuid=" + Servers.WANGQIANG));
    }

    @Test
    public void writeWithAttachmentToPickedUserFromPickedAccountThenReplyAndForward() throws Exception {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        WriteMailActivity write = Servers.open(WriteMailActivity.class, openAppWindow(mainTabs(), 3));
        Servers.waitFor(() -> write.arrayMailConf != null);
        assertEquals("zhangwei@mail.local", write.tvSendMailConf.getText().toString());
        click(write.tvSendMailConf);
        Dialog picker = ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), ListView.class, null).performItemClick(null, 1, 1);
        click(find(picker.getWindow().getDecorView(), TextView.class, "确定"));
        assertEquals("zhangwei@home.local", write.tvSendMailConf.getText().toString());

        click(write.shoujian2);
        Intent pick = next(write);
        assertEquals(DeptUsersMainActivity.class.getName(), pick.getComponent().getClassName());
        OrgManager lina = gson.fromJson("{\"uuid\":\"" + Servers.LINA + "\",\"name\":\"李娜\",\"mail\":\"lina@mail.local\"}", OrgManager.class);
        shadowOf(write).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("selUsers", new ArrayList<>(Collections.singletonList(lina))));
        assertEquals("李娜；", write.edtRecvs.getText().toString());
        click(write.pnlAttachment);
        File file = new File(write.getCacheDir(), "plan.txt");
        Files.write(file.toPath(), "周五演练".getBytes(StandardCharsets.UTF_8));
        shadowOf(write).receiveResult(next(write), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        write.edtSubject.setText("周报");
        write.edtContent.setText("本周无事");
        click(write.sendMail);
        Servers.waitFor(write::isFinishing);
        assertEquals("发送邮件成功", ShadowToast.getTextOfLatestToast());
        assertEquals("zhangwei@home.local", gson.fromJson(get("v1/mail/getAllOutMail?uuid=" + Servers.ZHANGWEI + "&start=0"),
                MailInfo[].class)[0].getFromaddress());
        MailInfo received = gson.fromJson(get("v1/mail/getAllInMail?uuid=" + Servers.LINA + "&start=0"), MailInfo[].class)[0];
        assertEquals("周报", received.getSubject());
        MailInfo full = gson.fromJson(get("v1/mail/getOneMail?uuid=" + Servers.LINA + "&mailid=" + received.getId()), MailInfo.class);
        assertEquals("plan.txt", full.getAttachments().get(0).getFilename());
        assertEquals("周五演练", fetch(full.getAttachments().get(0).getUrl()));

        // 李娜 reads it (with the intent her inbox builds), replies, then forwards it
        Servers.storeLogin(Servers.LINA, "lina", "李娜", "secret2");
        MailDetailActivity detail = Servers.open(MailDetailActivity.class,
                new Intent().putExtra("mail", received).putExtra("isSendedMail", false));
        detail.write.setText("收到");
        click(detail.send);
        Servers.waitFor(() -> "回复邮件成功".equals(ShadowToast.getTextOfLatestToast()));
        MailInfo reply = gson.fromJson(get("v1/mail/getAllInMail?uuid=" + Servers.ZHANGWEI + "&start=0"), MailInfo[].class)[0];
        assertEquals("回复 周报", reply.getSubject());
        assertTrue(reply.getContent().startsWith("收到<br/>"));
        click(detail.zhuanfa);
        WriteMailActivity forward = Servers.open(WriteMailActivity.class, next(detail));
        assertEquals("转发：周报", forward.edtSubject.getText().toString());
        assertTrue(forward.edtContent.getText().toString().contains("本周无事"));
    }

    @Test
    public void boxesShowCountsOpenOneMarksItReadAndBatchEditMarksReadAndDeletes() throws Exception {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        MainTabActivity main = mainTabs();
        InMailActivity in = Servers.open(InMailActivity.class, workItem(main, "收件箱"));
        Servers.waitFor(() -> in.lstData.size() == 2 && in.unreadCount == 2 && in.totalCount == 2);
        assertEquals("收件箱(2) 未读2", in.tvTitle.getText().toString());
        assertEquals("演练方案", in.lstData.get(0).getSubject());

        in.lvView.performItemClick(null, 0, 0);
        // a device copies the extra as the screen starts, before the list marks its row read; here
        // the object is shared, so the detail gets the row as the server lists it
        Intent shown = next(in);
        assertEquals("演练方案", ((MailInfo) shown.getSerializableExtra("mail")).getSubject());
        MailInfo listed = gson.fromJson(get("v1/mail/getAllInMail?uuid=" + Servers.ZHANGWEI + "&start=0"), MailInfo[].class)[0];
        MailDetailActivity detail = Servers.open(MailDetailActivity.class, new Intent(shown).putExtra("mail", listed));
        Servers.waitFor(() -> detail.fujianContent.getText().length() > 0);
        assertEquals("1、drill.txt  ", detail.fujianContent.getText().toString());
        assertEquals("王强", detail.name.getText().toString());
        assertTrue(shadowOf(detail.contentMail).getLastLoadDataWithBaseURL().data.contains("演练方案见附件"));
        Servers.waitFor(() -> unread(Servers.ZHANGWEI) == 1);
        assertEquals(1, unread(Servers.ZHANGWEI));

        shadowOf(in).clickMenuItem(R.id.menu_edit_mail);
        Intent editIntent = next(in);
        InEditMailActivity edit = Servers.open(InEditMailActivity.class, editIntent);
        click(edit.allButton);
        click(edit.setReaded);
        Servers.waitFor(() -> edit.readMailInfos.size() == 2);
        assertEquals(0, unread(Servers.ZHANGWEI));
        click(edit.allButton);
        click(row(edit.mailListView, 0).findViewById(R.id.selFlag));
        click(edit.delete);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Servers.waitFor(() -> edit.mailInfoList.size() == 1);
        edit.finish();
        shadowOf(in).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals(1, in.lstData.size());
        assertEquals("值班安排", in.lstData.get(0).getSubject());
        Servers.waitFor(() -> "收件箱(1)".equals(in.tvTitle.getText().toString()));
        assertEquals("收件箱(1)", in.tvTitle.getText().toString());
        assertEquals(1, gson.fromJson(get("v1/mail/getAllInMail?uuid=" + Servers.ZHANGWEI + "&start=0"), MailInfo[].class).length);

        Servers.storeLogin(Servers.LINA, "lina", "李娜", "secret2");
        OutMailActivity out = Servers.open(OutMailActivity.class, openAppWindow(main, 2));
        Servers.waitFor(() -> out.totalCount == 1 && out.lstData.size() == 1);
        assertEquals("发件箱(1)", out.tvTitle.getText().toString());
        assertEquals("值班安排", out.lstData.get(0).getSubject());
    }

    @Test
    public void attachmentsFolderListsFilesAndOpensOne() throws Exception {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MailFolderActivity folder = Servers.open(MailFolderActivity.class, openAppWindow(mainTabs(), 4));
        Servers.waitFor(() -> folder.lstAttach.size() == 1);
        assertEquals("drill.txt", folder.lstAttach.get(0).getFilename());
        ListView rows = folder.mailFileList.getRefreshableView();
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent[] open = new Intent[1];
        Servers.waitFor(() -> (open[0] = next(folder, Intent.ACTION_VIEW)) != null);
        assertNotNull(open[0]);
        assertEquals("演练时间：周五上午",
                new String(Files.readAllBytes(new File(open[0].getData().getPath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void latestMailRowInMessagesOpensInboxWhoseSearchFindsAndOpensAMail() throws Exception {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        MainTabActivity main = mainTabs();
        ListView sessions = fragment(main, MessageMainFragment.class).getView().findViewById(R.id.lvData);
        Servers.waitFor(() -> position(sessions, 3) >= 0);
        assertEquals("演练方案", ((IMSession) sessions.getAdapter().getItem(position(sessions, 3))).getLastmsg());
        sessions.performItemClick(null, position(sessions, 3), 0);
        InMailActivity in = Servers.open(InMailActivity.class, next(main, null));

        shadowOf(in).clickMenuItem(R.id.action_search);
        SearchActivity search = Servers.open(SearchActivity.class, next(in));
        ((TextView) search.findViewById(R.id.edtSearch)).setText("值班");
        click(search.findViewById(R.id.btnSearch));
        ListView results = search.findViewById(R.id.listView);
        Servers.waitFor(() -> results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        Intent open = next(search);
        assertEquals(MailDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("值班安排", ((MailInfo) open.getSerializableExtra("mail")).getSubject());
        assertFalse(open.getBooleanExtra("isSendedMail", true));
    }

    // --- the way there ---

    private static MainTabActivity mainTabs() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return Servers.open(MainTabActivity.class, next(start));
    }

    /** Opens 工作 → 邮箱 and taps the sub-item with the title; returns the intent it starts. */
    private static Intent workItem(MainTabActivity main, String title) {
        ListView rows = (ListView) ((ViewGroup) fragment(main, WorkMainFragment.class).getView()
                .findViewById(R.id.listView)).getChildAt(0);
        for (String t : new String[] {"邮箱", title}) {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if (t.equals(((CommonListItem) rows.getAdapter().getItem(i)).getTitle())) {
                    rows.performItemClick(null, i, i);
                    break;
                }
            }
        }
        return next(main, null);
    }

    /** The work page's script calling openAppWindow(type); returns the intent it starts. */
    private static Intent openAppWindow(MainTabActivity main, int type) {
        WebView web = fragment(main, WorkMainFragment.class).getView().findViewById(R.id.webView);
        ((WorkMainFragment.JavascriptInterface) shadowOf(web).getJavascriptInterface("android")).openAppWindow(type);
        return next(main, null);
    }

    private static <T extends Fragment> T fragment(MainTabActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static int position(ListView sessions, int type) {
        for (int i = 0; i < sessions.getAdapter().getCount(); i++) {
            if (((IMSession) sessions.getAdapter().getItem(i)).getOther_type() == type) return i;
        }
        return -1;
    }

    /** A tap as the user makes it, then what it posts (ButterKnife lets the next tap through after that). */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row on screen (a tap on a detached view would leave ButterKnife's tap guard shut). */
    private static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The next started intent with the action (null: with a component), skipping others such as permission requests. */
    private static Intent next(Activity a, String action) {
        for (Intent i; (i = next(a)) != null; ) {
            if (action == null ? i.getComponent() != null : action.equals(i.getAction())) return i;
        }
        return null;
    }

    private static <T extends View> T find(View v, Class<T> cls, String text) {
        if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // --- what the data server holds ---

    private int unread(String uuid) {
        try {
            return gson.fromJson(get("v1/mail/getAllInMailUnReadCount?uuid=" + uuid), MailInfo[].class).length;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String get(String path) throws Exception {
        return fetch(servers.data.baseUrl() + path);
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
