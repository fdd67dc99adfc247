package com.dalvonix.commandlink.flowdocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.main.view.MainActivityQd;
import com.dalvonix.commandlink.main.view.MainTabActivity;
import com.dalvonix.commandlink.main.view.StartActivity;
import com.dalvonix.commandlink.pladocument.PlaDocumentActivityHd;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Flow documents from the dashboard's 处置流程 tile against the data-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlowDocumentsTest {
    @Rule
    public Servers servers = new Servers();

    /** The app's start with zhangwei's stored login, up to the main tabs (which set up the network). */
    public static MainTabActivity startApp() {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MainTabActivity main = Servers.open(MainTabActivity.class, shadowOf(start).getNextStartedActivity());
        while (next() != null) { }
        return main;
    }

    /** The next activity a screen started, skipping the permission requests that screens make. */
    public static Intent next() {
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()));
        return i;
    }

    static FlowTabFragment tabs(FlowDocumentActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragSubFrame);
        return f instanceof FlowTabFragment ? (FlowTabFragment) f : null;
    }

    @Test
    public void browseFlowsByTypeAndOpenStages() {
        startApp();
        ActivityController<MainActivityQd> dashboard = Robolectric.buildActivity(MainActivityQd.class).setup();
        MainActivityQd home = dashboard.get();
        home.findViewById(R.id.ll_flow).performClick();
        // the dashboard's pull-to-refresh animates for ever on a clock that stands still: close it
        dashboard.pause().stop().destroy();
        FlowMainActivity list = Servers.open(FlowMainActivity.class, next());
        // no type: every flow, the classification standard (level1 999999) first
        assertTrue(Servers.waitFor(() -> list.lstData.size() == 4));
        assertEquals("突发事件分级标准", list.lstData.get(0).getTitle());
        list.btnEvent2.performClick();
        assertTrue(Servers.waitFor(() -> list.lstData.size() == 2));
        assertEquals("防汛抢险处置流程", list.lstData.get(1).getTitle());

        // the standard opens in the plan viewer by name, a flow in the flow viewer
        ListView lv = list.lvPlaDocs;
        lv.performItemClick(null, 0, 0);
        assertEquals(PlaDocumentActivityHd.class.getName(),
                next().getComponent().getClassName());
        list.btnEvent1.performClick();
        assertTrue(Servers.waitFor(() -> list.lstData.size() == 2 && list.lstData.get(1).getTitle().contains("工作规程")));
        lv.performItemClick(null, 1, 0);
        ActivityController<FlowDocumentActivity> screen = Robolectric.buildActivity(FlowDocumentActivity.class, next()).setup();
        FlowDocumentActivity doc = screen.get();
        assertEquals("突发事件信息报告工作规程", doc.tvTitle.getText().toString());

        // 应急初始: one level, its three items are the tabs
        assertTrue(Servers.waitFor(() -> tabs(doc) != null && tabs(doc).tabs.getTabCount() == 3));
        assertEquals("信息接收", tabs(doc).tabs.getTabAt(0).getText().toString());
        // 应急启动: two levels, one tab each
        doc.btnEvent2.performClick();
        assertTrue(Servers.waitFor(() -> tabs(doc) != null && tabs(doc).tabs.getTabCount() == 2));
        assertEquals("Ⅱ级响应", tabs(doc).tabs.getTabAt(1).getText().toString());
        tabs(doc).btnMoreTabs.performClick();
        assertEquals(1, tabs(doc).container.getCurrentItem());

        // the system recreates the screen (the device turns): it opens with the first stage again
        FlowDocumentActivity turned = screen.recreate().get();
        assertTrue(Servers.waitFor(() -> tabs(turned) != null && tabs(turned).tabs.getTabCount() == 3));
        // a stage the server fails on: the user is told, and no stage shows
        servers.data.on("v1/flowdoc/getEmpFlowDocumentDetail", r -> {
            throw new IllegalStateException("down");
        });
        turned.btnEvent3.performClick();
        assertTrue(Servers.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, tabs(turned));
    }
}
