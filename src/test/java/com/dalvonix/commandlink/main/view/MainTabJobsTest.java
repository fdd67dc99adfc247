package com.dalvonix.commandlink.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.message.MessageMainFragment;
import com.dalvonix.commandlink.message.voice.VoicePeer;
import com.dalvonix.commandlink.search.SearchActivity;
import com.dalvonix.commandlink.service.IMService;
import com.dalvonix.commandlink.users.DeptUsersFragment;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;
import com.dalvonix.commandlink.utils.AvatarCacheUtils;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.lanralix.msg.share.protobuf.MessageProto.Message;
import com.lanralix.msg.share.protobuf.MsgType;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The main tabs, the Me tab and the upgrade check, against the data-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTabJobsTest {
    @Rule
    public Servers servers = new Servers();

    /** The main tabs that mainTabs last opened, to close them as the system does. */
    static ActivityController<MainTabActivity> opened;

    /** The app's start with 李娜's stored login, to the main tabs. */
    static MainTabActivity mainTabs() {
        Servers.storeLogin(Servers.LINA, "lina", "李娜", "secret2");
        ConfigUtils.setMobile(Servers.context(), "13800000002");
        ConfigUtils.setHeadship(Servers.context(), "处长");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        opened = Robolectric.buildActivity(MainTabActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        return opened.get();
    }

    /** The threads that wait in a scheduled executor, as the inbox's timed refresh does. */
    static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith("java.util.concurrent.ScheduledThreadPoolExecutor"))).count();
    }

    /** Lets replies on their way arrive. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        Servers.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The inbox screen (MainActivityQd) shows the newest page of received messages, and its timed refresh (every 30 s) keeps it. */
    @Test
    public void theInboxScreenKeepsTheNewestPageWhenItRefreshes() throws Exception {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        try (VoicePeer li = new VoicePeer(servers.im, Servers.LINA, "李娜")) {
            for (int i = 1; i <= 201; i++) {
                li.send(Message.newBuilder().setMsgType(MsgType.TEXT_CHAT).setUserId(Servers.LINA).setSessionId(-1)
                        .addRecvUsers(Servers.ZHANGWEI).setContent(li.enc("第" + i + "条")).build());
            }
            Thread.sleep(500);
            ActivityController<MainActivityQd> inbox = Robolectric.buildActivity(MainActivityQd.class,
                    new Intent(Servers.context(), MainActivityQd.class)).setup();
            Intent svc = shadowOf(inbox.get().getApplication()).getNextStartedService();
            Robolectric.buildService(IMService.class, svc).create();
            Predicate<MainActivityQd> newest = qd -> qd.lstData.size() == 20
                    && qd.lstData.stream().anyMatch(m -> "第201条".equals(m.getSendContent()));
            assertTrue(Servers.waitFor(() -> newest.test(inbox.get())));
            // a timed refresh after that load: the first comes 2 s after opening, the next 30 s on
            int ticks = ShadowLog.getLogsForTag("main").size();
            for (int i = 0; i < 4 && ShadowLog.getLogsForTag("main").size() == ticks; i++) {
                Servers.waitFor(() -> ShadowLog.getLogsForTag("main").size() > ticks);
            }
            long answered = System.currentTimeMillis() + 1000;
            Servers.waitFor(() -> System.currentTimeMillis() > answered);
            assertTrue(newest.test(inbox.get()));
            long timers = timerThreads();
            inbox.pause().stop().destroy(); // its pull-to-refresh animates without end under a paused clock
            // its timed refresh ends with it
            assertTrue(Servers.waitFor(() -> timerThreads() < timers));
        }
    }

    @Test
    public void tabsShowAndTheTitleButtonsOpenThePickerAndSearch() {
        servers.data.user("uuid", Servers.WANGQIANG).addProperty("avatarurl", "http://127.0.0.1/wang.png");
        MainTabActivity main = mainTabs();
        Set<Class<?>> shown = new HashSet<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null) shown.add(f.getClass());
        }
        assertTrue(shown.toString(), shown.contains(WorkMainFragment.class) && shown.contains(MessageMainFragment.class)
                && shown.contains(DeptUsersFragment.class) && shown.contains(MeFragment.class));
        assertTrue(Servers.waitFor(() -> "http://127.0.0.1/wang.png".equals(AvatarCacheUtils.get(Servers.WANGQIANG))));

        main.tabMsg.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.btnRight.performClick();
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.title_list);
        assertEquals(2, items.getAdapter().getCount()); // 单聊, 群聊
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        Intent pick = AccountJobsTest.next(main);
        assertEquals(DeptUsersMainActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("1", pick.getStringExtra("isMutil"));
        assertEquals(1, pick.getIntExtra("othertype", -1));
        assertFalse(Servers.open(DeptUsersMainActivity.class, pick).isFinishing());

        main.btnLeft.performClick();
        Intent search = AccountJobsTest.next(main);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(0, search.getIntExtra("searchtype", -1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the uploaded avatar is decoded for the screen
    public void meTabShowsTheUserUploadsAnAvatarAndDialsHelp() throws Exception {
        MainTabActivity main = mainTabs();
        main.tabMe.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MeFragment me = main.fragment_me;
        assertEquals("李娜", me.tvUsername.getText().toString());
        assertEquals("13800000002", me.tvMobile.getText().toString());
        assertEquals("处长", me.tvUserHeadShip.getText().toString());
        assertNotNull(me.imgPerson.getDrawable());

        byte[] png;
        try (InputStream in = getClass().getResourceAsStream("/stubs/dataserver/seed-picture.png")) {
            png = in.readAllBytes();
        }
        File picked = new File(main.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png);
        while (shadowOf(main).getNextStartedActivityForResult() != null) ; // the permission request
        me.imgPerson.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), png); // what the crop screen writes
        ShadowToast.reset();
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        assertTrue(Servers.waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
        String url = servers.data.user("uuid", Servers.LINA).get("avatarurl").getAsString();
        assertTrue(url, url.contains("/files/"));
        assertTrue(ConfigUtils.getAvataUrl(main).startsWith("file://"));
        assertEquals(ConfigUtils.getAvataUrl(main), AvatarCacheUtils.get(Servers.LINA));

        me.pnlHelp.performClick();
        Intent dial = AccountJobsTest.next(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000000", dial.getDataString());

        // another avatar, and the screen closes while its upload is on the way
        shadowOf(Looper.getMainLooper()).idle();
        me.imgPerson.performClick();
        pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop = shadowOf(main).getNextStartedActivityForResult();
        ShadowToast.reset();
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        long sent = System.currentTimeMillis() + 10000;
        while (url.equals(servers.data.user("uuid", Servers.LINA).get("avatarurl").getAsString())
                && System.currentTimeMillis() < sent) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        opened.pause().stop().destroy();
        assertTrue(Servers.waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the main tabs, accepts the update dialog and waits past the download and the signer check. */
    static MainTabActivity acceptUpdate(File file, int length) {
        ShadowDialog.reset();
        MainTabActivity main = mainTabs();
        assertTrue(Servers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Servers.waitFor(() -> file.length() == length));
        settle(4000); // the screen waits 3 s, then checks the signer
        return main;
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalledOnlyWhenSignedLikeTheApp() {
        boolean[] asked = new boolean[1];
        servers.data.on("v1/upgrade/getFileVersion", r -> {
            asked[0] = true;
            return servers.data.upgrade;
        });
        mainTabs();
        assertTrue(Servers.waitFor(() -> asked[0]));
        settle(500);
        assertNull(ShadowDialog.getLatestDialog()); // seeded version 1 = the app's versionCode

        byte[] apk = "an update".getBytes();
        servers.data.upgrade.addProperty("version", "2");
        servers.data.upgrade.addProperty("url", servers.data.store("empapp.apk", apk));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "empapp.apk");
        MainTabActivity unsigned = acceptUpdate(file, apk.length);
        assertNull(AccountJobsTest.next(unsigned)); // not installed
        assertFalse(unsigned.isFinishing());

        file.delete();
        PackageManager pm = Servers.context().getPackageManager();
        String pkg = Servers.context().getPackageName();
        Signature[] key = {new Signature("30820122")};
        shadowOf(pm).getInternalMutablePackageInfo(pkg).signatures = key;
        PackageInfo signed = new PackageInfo();
        signed.packageName = pkg;
        signed.signatures = key;
        shadowOf(pm).setPackageArchiveInfo(file.getAbsolutePath(), signed);
        MainTabActivity main = acceptUpdate(file, apk.length);
        Intent install = AccountJobsTest.next(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://" + pkg + ".fileprovider", install.getData().toString().replaceFirst("(://[^/]*)/.*", "$1"));
        assertTrue(main.isFinishing());
    }
}
