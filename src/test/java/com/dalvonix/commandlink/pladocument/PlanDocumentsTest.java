package com.dalvonix.commandlink.pladocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.flowdocument.FlowDocumentsTest;
import com.dalvonix.commandlink.main.view.MainActivity;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Plan documents from the home screen's 应急预案 button against the data-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlanDocumentsTest {
    @Rule
    public Servers servers = new Servers();

    static String pageText(View v) {
        TextView t = v.findViewById(R.id.tvContent);
        return t == null ? "" : t.getText().toString();
    }

    /** The texts of all PlaContentFragment pages under the fragment. */
    static String childText(Fragment f) {
        StringBuilder sb = new StringBuilder();
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            if (c.getView() != null) sb.append(pageText(c.getView()));
        }
        return sb.toString();
    }

    static TabLayout firstTabs(View v) {
        if (v instanceof TabLayout && v.isShown()) return (TabLayout) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TabLayout t = firstTabs(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void browsePlansFilterAndReadSections() throws Exception {
        FlowDocumentsTest.startApp();
        MainActivity home = Servers.open(MainActivity.class, new Intent());
        home.findViewById(R.id.btnMenu01).performClick();
        PlaDocMainActivity list = Servers.open(PlaDocMainActivity.class, FlowDocumentsTest.next());
        assertEquals("预案体系", list.tvTitle.getText().toString());
        assertTrue(Servers.waitFor(() -> list.lstData.size() == 4));
        // 事故灾难 (12000) leaves the road traffic plan; 全部 brings all back
        list.btnEvent1.performClick();
        assertTrue(Servers.waitFor(() -> list.lstData.size() == 1));
        assertEquals("市道路交通事故应急预案", list.lstData.get(0).getTitle());
        list.btnSearchAll.performClick();
        assertTrue(Servers.waitFor(() -> list.lstData.size() == 4));

        // a plan opens in PlaDocumentActivity: the first section's sub-items are tabs of pages
        list.lvPlaDocs.performItemClick(null, 0, 0);
        PlaDocumentActivity doc = Servers.open(PlaDocumentActivity.class, FlowDocumentsTest.next());
        assertTrue(Servers.waitFor(() -> doc.getSupportFragmentManager().findFragmentById(R.id.fragSubFrame) != null));
        assertEquals("市突发事件总体应急预案", doc.toolbar.getTitle().toString());
        PlaTabFragment sub = (PlaTabFragment) doc.getSupportFragmentManager().findFragmentById(R.id.fragSubFrame);
        assertEquals("编制目的", sub.tabs.getTabAt(0).getText().toString());
        assertTrue(childText(sub).contains("保障公众生命财产安全"));
        // the second section: a sub-item's page shows its own sub-items
        doc.btnEvent2.performClick();
        assertTrue(Servers.waitFor(() -> doc.getSupportFragmentManager().findFragmentById(R.id.fragSubFrame) != sub));
        PlaTabFragment sub2 = (PlaTabFragment) doc.getSupportFragmentManager().findFragmentById(R.id.fragSubFrame);
        assertEquals("办事机构", sub2.tabs.getTabAt(1).getText().toString());
        sub2.tabs.getTabAt(1).select();
        assertTrue(Servers.waitFor(() -> sub2.container.getCurrentItem() == 1));
        assertTrue(childText(sub2).contains("值班室\n二十四小时值守"));
        // (the first plan's content, as the stand-in sends it)
        String content = servers.data.baseUrl() + "v1/empdoc/getEmpDocumentDetails?level=0&parent=0&docid=" + list.lstData.get(0).getId();
        try (InputStream in = new URL(content).openStream()) {
            content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }

        // the classification standard opens by name in PlaDocumentActivityHd: a tab per section
        int std = -1;
        for (int i = 0; i < list.lstData.size(); i++) if (list.lstData.get(i).getTitle().contains("分级标准")) std = i;
        list.lvPlaDocs.performItemClick(null, std, 0);
        Intent hdIntent = FlowDocumentsTest.next();
        assertEquals("突发事件分级标准", hdIntent.getStringExtra("docName"));
        PlaDocumentActivityHd hd = Servers.open(PlaDocumentActivityHd.class, hdIntent);
        assertTrue(Servers.waitFor(() -> hd.tabs.getTabCount() == 2));
        assertEquals("自然灾害", hd.tabs.getTabAt(0).getText().toString());
        Fragment page = hd.getSupportFragmentManager().getFragments().get(0);
        assertTrue(page instanceof PlaTab1Fragment);
        assertTrue(Servers.waitFor(() -> firstTabs(page.getView()) != null && childText(page).contains("死亡三十人以上")));
        // a plan whose content comes back empty opens with no section, and its buttons show none
        servers.data.on("v1/empdoc/getEmpDocumentDetails", r -> {
            JsonObject none = new JsonObject();
            none.addProperty("content", "");
            return none;
        });
        list.lvPlaDocs.performItemClick(null, 1, 1);
        PlaDocumentActivity empty = Servers.open(PlaDocumentActivity.class, FlowDocumentsTest.next());
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(Servers.waitFor(() -> !waiting.isShowing()));
        empty.btnEvent2.performClick();
        assertEquals(null, empty.getSupportFragmentManager().findFragmentById(R.id.fragSubFrame));

        // the plan's content comes after the user has left its screen: it shows on return
        list.lvPlaDocs.performItemClick(null, 0, 0);
        Intent again = FlowDocumentsTest.next();
        CountDownLatch held = new CountDownLatch(1);
        String reply = content;
        servers.data.on("v1/empdoc/getEmpDocumentDetails", r -> {
            held.await();
            return reply;
        });
        ActivityController<PlaDocumentActivity> left = Robolectric.buildActivity(PlaDocumentActivity.class, again).setup().pause().stop();
        held.countDown();
        assertTrue(Servers.waitFor(() -> left.get().getSupportFragmentManager().findFragmentById(R.id.fragSubFrame) != null));
        left.restart().resume();
        PlaTabFragment back = (PlaTabFragment) left.get().getSupportFragmentManager().findFragmentById(R.id.fragSubFrame);
        assertEquals("编制目的", back.tabs.getTabAt(0).getText().toString());
    }
}
