package com.dalvonix.commandlink.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.board.view.NoticeBoardActivity;
import com.dalvonix.commandlink.flowdocument.FlowDocumentsTest;
import com.dalvonix.commandlink.mail.view.InMailActivity;
import com.dalvonix.commandlink.mail.view.MailFolderActivity;
import com.dalvonix.commandlink.mail.view.OutMailActivity;
import com.dalvonix.commandlink.mail.view.WriteMailActivity;
import com.dalvonix.commandlink.meeting.VMeetingListActivity;
import com.dalvonix.commandlink.message.GroupMessageActivity;
import com.dalvonix.commandlink.message.groupcall.GroupCallListActivity;
import com.dalvonix.commandlink.remind.RemindListActivity;
import com.dalvonix.commandlink.vmsvideo.ResourceListActivity;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Work tab's menu tree, its web home page's bridge, and printing from it. */
@RunWith(RobolectricTestRunner.class)
public class WorkTabTest {
    @Rule
    public Servers servers = new Servers();

    static WorkMainFragment workTab(MainTabActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkMainFragment) return (WorkMainFragment) f;
        }
        throw new AssertionError("no WorkMainFragment");
    }

    static WorkMainFragment.JavascriptInterface bridge(WorkMainFragment work) {
        return (WorkMainFragment.JavascriptInterface) shadowOf(work.webView).getJavascriptInterface("android");
    }

    /** The next activity started, skipping the permission requests the screens make. */
    static Intent next() {
        return FlowDocumentsTest.next();
    }

    static void opens(Class<? extends Activity> cls) {
        Intent i = next();
        assertEquals(cls.getName(), i == null ? null : i.getComponent().getClassName());
    }

    @Test
    public void menuTreeAndWebBridgeOpenModules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);

        MainTabActivity main = FlowDocumentsTest.startApp();
        WorkMainFragment work = workTab(main);

        // the menu tree: 邮箱 unfolds its four entries; each entry opens its module
        ListView menu = (ListView) work.listView.getChildAt(0);
        menu.performItemClick(null, 1, 0);
        assertEquals(11, menu.getAdapter().getCount());
        Class<?>[] rows = {NoticeBoardActivity.class, null, InMailActivity.class, OutMailActivity.class,
                WriteMailActivity.class, MailFolderActivity.class, null, GroupCallListActivity.class,
                RemindListActivity.class, VMeetingListActivity.class, WebViewActivity.class};
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] == null) continue;
            menu.performItemClick(null, i, 0);
            opens((Class<? extends Activity>) rows[i]);
        }

        // the web home page and its bridge
        assertEquals("file:///android_asset/buss_all/home.html", shadowOf(work.webView).getLastLoadedUrl());
        WorkMainFragment.JavascriptInterface js = bridge(work);
        Class<?>[] windows = {NoticeBoardActivity.class, InMailActivity.class, OutMailActivity.class,
                WriteMailActivity.class, MailFolderActivity.class, GroupMessageActivity.class,
                RemindListActivity.class, VMeetingListActivity.class, ResourceListActivity.class};
        for (int i = 0; i < windows.length; i++) {
            js.openAppWindow(i);
            Intent w = next();
            assertEquals(windows[i].getName(), w.getComponent().getClassName());
            if (i == 5) assertEquals(8, w.getIntExtra("grouptype", 0));
        }
        assertEquals("zhangwei", js.getUserId());
        JSONObject loc = JSONObject.parseObject(js.location());
        assertEquals(39.9, loc.getDoubleValue("lat"), 1e-6);
        assertEquals(116.4, loc.getDoubleValue("lng"), 1e-6);
        // with GPS off, the page's call (on the bridge's own thread) still answers and asks to turn it on
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ShadowDialog.reset();
        String[] answer = new String[1];
        Thread page = new Thread(() -> answer[0] = js.location());
        page.start();
        page.join();
        assertEquals(39.9, JSONObject.parseObject(answer[0]).getDoubleValue("lat"), 1e-6);
        assertTrue(Servers.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));

        js.openOa();
        Intent oa = next();
        assertEquals(OaWebViewActivity.class.getName(), oa.getComponent().getClassName());
        OaWebViewActivity oaScreen = Servers.open(OaWebViewActivity.class, oa);
        assertEquals("file:///android_asset/buss_all/oa/index.html", shadowOf(oaScreen.oaWebView).getLastLoadedUrl());
        WebViewActivity business = Servers.open(WebViewActivity.class, new Intent(main, WebViewActivity.class));
        assertEquals("file:///android_asset/buss_all/home.html", shadowOf(business.work.webView).getLastLoadedUrl());
        bridge(business.work).openAppWindow(6); // 业务管理's page has the Work tab's bridge: its buttons work there
        opens(RemindListActivity.class);

        // scanning: the stand-in scanner cannot read a code here; a code read elsewhere goes to the page
        js.scanbarcode();
        Intent scan = next();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        Bundle read = new Bundle();
        read.putInt("result_type", 1);
        read.putString("result_string", "EQ-\"07\"");
        js.scanbarcode();
        shadowOf(main).receiveResult(next(), Activity.RESULT_OK, new Intent().putExtras(read));
        assertEquals("javascript:receiveScanCode(\"EQ-\\\"07\\\"\")", shadowOf(work.webView).getLastLoadedUrl());
    }

    @Test
    public void printSheetToThePrintAppOrAskForIt() throws Exception {
        MainTabActivity main = FlowDocumentsTest.startApp();
        WorkMainFragment.JavascriptInterface js = bridge(workTab(main));
        String sheet = "[{\"text\":\"扣分单\",\"size\":18,\"bold\":true,\"align\":1},"
                + "{\"type\":\"table\",\"header\":[\"事项\",\"扣分\"],\"table\":[[\"值班脱岗\",\"2\"]],\"widths\":[3,1]}]";
        // no print app: the user is asked to install it
        js.printKoufendan(sheet);
        Servers.waitFor(() -> true);
        assertEquals("请安装打印驱动程序", ShadowToast.getTextOfLatestToast());

        PackageInfo epson = new PackageInfo();
        epson.packageName = "epson.print";
        shadowOf(main.getPackageManager()).installPackage(epson);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        while (next() != null) { }
        js.printKoufendan(sheet);
        File pdf = new File(Environment.getExternalStorageDirectory(), "koufendan.pdf");
        Intent[] sent = new Intent[1];
        assertTrue(Servers.waitFor(() -> (sent[0] = next()) != null));
        assertEquals("epson.print.ActivityDocsPrintPreview", sent[0].getComponent().getClassName());
        assertEquals("application/pdf", sent[0].getType());
        assertEquals(Uri.fromFile(pdf), sent[0].getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        // the inspection sheet is printed from the page's own thread, to its own file
        js.printXunjian(sheet);
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "xunjian.pdf")),
                next().getParcelableExtra(Intent.EXTRA_STREAM));
        // a sheet whose widths don't fit its columns can't be written: nothing is printed and the wait ends
        js.printXunjian(sheet.replace("[3,1]", "[3]"));
        assertNull(next());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
