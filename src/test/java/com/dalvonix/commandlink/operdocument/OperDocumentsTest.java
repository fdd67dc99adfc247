package com.dalvonix.commandlink.operdocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.flowdocument.FlowDocumentsTest;
import com.dalvonix.commandlink.main.view.MainActivity;
import com.dalvonix.commandlink.message.ChatingMessageActivity;
import com.dalvonix.commandlink.operdocument.model.Good;
import com.dalvonix.commandlink.pladocument.PlaDocMainActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Operation manuals from the home screen's 事件 button, and calling a listed contact. */
@RunWith(RobolectricTestRunner.class)
public class OperDocumentsTest {
    @Rule
    public Servers servers = new Servers();

    /** The first fragment of the class anywhere under the manager, or null. */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) return cls.cast(f);
            T sub = find(f.getChildFragmentManager(), cls);
            if (sub != null) return sub;
        }
        return null;
    }

    /** Lets a dialog that was just shown be laid out (ButterKnife's clicks wait for that). */
    static void shown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void readManualTabsAndCallContacts() {
        FlowDocumentsTest.startApp();
        MainActivity home = Servers.open(MainActivity.class, new Intent());
        home.findViewById(R.id.btnMenu04).performClick();
        PlaDocMainActivity list = Servers.open(PlaDocMainActivity.class, FlowDocumentsTest.next());
        assertTrue(Servers.waitFor(() -> list.lstData.size() == 2));
        ListView docs = list.findViewById(R.id.lvPlaDocs);
        docs.performItemClick(null, 0, 0);
        Intent open = FlowDocumentsTest.next();
        ActivityController<OperDocumentActivity> ctl = Robolectric.buildActivity(OperDocumentActivity.class, open).setup();
        OperDocumentActivity doc = ctl.get();
        FragmentManager fm = doc.getSupportFragmentManager();
        assertTrue(Servers.waitFor(() -> doc.tabs.getTabCount() == 4));
        assertEquals("危险化学品泄漏应急手册", doc.toolbar.getTitle().toString());
        assertEquals("组织指挥", doc.tabs.getTabAt(0).getText().toString());
        assertEquals("应急物资", doc.tabs.getTabAt(3).getText().toString());

        // 组织指挥: the command members (orgclass 0); a row offers their numbers
        assertTrue(Servers.waitFor(() -> find(fm, OperOrgContentFragment.class) != null));
        OperOrgContentFragment org = find(fm, OperOrgContentFragment.class);
        assertEquals(2, org.listView.getAdapter().getCount());
        org.listView.performItemClick(null, 0, 0);
        Dialog dlg = ShadowDialog.getLatestDialog();
        shown();
        ListView phones = dlg.findViewById(R.id.lvPhones);
        assertEquals("办公电话:01080000001", phones.getAdapter().getItem(0));
        assertEquals("手机号:13800000001", phones.getAdapter().getItem(1));
        phones.performItemClick(null, 1, 0);
        Intent dial = FlowDocumentsTest.next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
        phones.getAdapter().getView(1, null, phones).findViewById(R.id.btnMsg).performClick();
        assertEquals("smsto:13800000001", FlowDocumentsTest.next().getDataString());
        dlg.findViewById(R.id.btnSendMsg).performClick();
        Intent chat = FlowDocumentsTest.next();
        assertEquals(ChatingMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("张伟;", chat.getStringExtra("title"));
        assertTrue(!dlg.isShowing());

        // 现场指挥: the on-site command (orgclass 2)
        doc.tabs.getTabAt(1).select();
        assertTrue(Servers.waitFor(() -> find(fm, OperOrg2ContentFragment.class) != null));
        assertEquals(1, find(fm, OperOrg2ContentFragment.class).listView.getAdapter().getCount());

        // 应急物资: goods by class; a good with two contacts lists both numbers
        doc.tabs.getTabAt(3).select();
        assertTrue(Servers.waitFor(() -> find(fm, OperGoodsContentFragment.class) != null));
        OperGoodsContentFragment goods = find(fm, OperGoodsContentFragment.class);
        int g = java.util.Arrays.asList(goods.groupnames).indexOf("防护用品");
        assertEquals(2, goods.adapter.getChildrenCount(g));
        goods.showSelectPhone(g, 0);
        ListView goodPhones = ShadowDialog.getLatestDialog().findViewById(R.id.lvPhones);
        assertEquals("李娜:13800000002", goodPhones.getAdapter().getItem(0));
        assertEquals("王强:13800000003", goodPhones.getAdapter().getItem(1));
        // the goods dialog dials the good's contact
        Good good = (Good) goods.adapter.getChild(g, 1);
        GoodsCallPhoneSelectDialog goodsDlg = new GoodsCallPhoneSelectDialog(doc, good.getGoodsname(), good.getLinkman(), good.getMobile());
        goodsDlg.show();
        shown();
        goodsDlg.findViewById(R.id.btnCall).performClick();
        assertEquals("tel:13800000002", FlowDocumentsTest.next().getDataString());
        assertEquals("处置队伍", doc.tabs.getTabAt(2).getText().toString());

        // the process dies while the manual is open: the screen is restored from its saved state
        Bundle saved = new Bundle();
        ctl.saveInstanceState(saved).pause().stop().destroy();
        OperDocumentActivity.empOperDocument = null;
        OperDocumentActivity again = Robolectric.buildActivity(OperDocumentActivity.class, open).setup(saved).get();
        assertTrue(Servers.waitFor(() -> again.tabs.getTabCount() == 4));
        // it comes back on the tab it was left on (应急物资), filled from the fetched document
        assertTrue(Servers.waitFor(() -> find(again.getSupportFragmentManager(), OperGoodsContentFragment.class) != null));
        assertEquals(2, find(again.getSupportFragmentManager(), OperGoodsContentFragment.class).adapter.getChildrenCount(g));
    }
}
