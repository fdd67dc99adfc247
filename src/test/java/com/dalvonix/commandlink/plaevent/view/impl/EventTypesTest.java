package com.dalvonix.commandlink.plaevent.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.flowdocument.FlowDocumentsTest;
import com.dalvonix.commandlink.main.view.MainTabJobsTest;
import com.dalvonix.commandlink.plaevent.model.PlaEventType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The event-type screen (declared, started by nothing in the app) against the
 * data-server stand-in: a class button opens its sub-types, a sub-type its own sub-types.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTypesTest {
    @Rule
    public Servers servers = new Servers();

    static String name(ListAdapter a, int i) {
        return ((PlaEventType) a.getItem(i)).getName();
    }

    /** Taps row i of the list (the row view as the list's adapter makes it). */
    static void click(ListView lv, int i) {
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    @Test
    public void classButtonListsSubTypesAndTheirSubTypes() {
        FlowDocumentsTest.startApp();
        PlaMainActivity screen = Servers.open(PlaMainActivity.class, new Intent());
        // 事故灾难 (12000): "全部" then its two sub-types, in the popup
        screen.btnEvent1.performClick();
        PlaEventTypeViewImpl types = (PlaEventTypeViewImpl) screen.plaEventTypeView;
        // the first open loads the list twice: both replies in, or the later one empties the third column
        final int[] loads = {0};
        types.lvEventLevel2.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loads[0]++;
            }
        });
        assertTrue(Servers.waitFor(() -> loads[0] == 2));
        assertEquals(3, types.lvEventLevel2.getAdapter().getCount());
        assertTrue(screen.popupWindow.isShowing());
        assertEquals("全部", name(types.lvEventLevel2.getAdapter(), 0));
        assertEquals("交通运输事故", name(types.lvEventLevel2.getAdapter(), 2));
        // a sub-type: its own sub-types fill the third column
        click(types.lvEventLevel2, 2);
        assertTrue(Servers.waitFor(() -> types.lvEventLevel3.getAdapter().getCount() == 2));
        assertEquals("轨道交通事故", name(types.lvEventLevel3.getAdapter(), 1));
        click(types.lvEventLevel3, 1);
        // another class reloads the second column and empties the third
        screen.btnEvent2.performClick();
        assertTrue(Servers.waitFor(() -> types.lvEventLevel2.getAdapter().getCount() == 3
                && "水旱灾害".equals(name(types.lvEventLevel2.getAdapter(), 1))));
        assertEquals(0, types.lvEventLevel3.getAdapter().getCount());

        // the server fails on both levels: the columns keep what they show
        final int[] asked = {0};
        servers.data.on("v1/plaevent/getPlaEvent", r -> {
            asked[0]++;
            throw new IllegalStateException("down");
        });
        screen.btnEvent1.performClick();
        click(types.lvEventLevel2, 1);
        assertTrue(Servers.waitFor(() -> asked[0] >= 2));
        MainTabJobsTest.settle(500);
        assertEquals("水旱灾害", name(types.lvEventLevel2.getAdapter(), 1));
        assertEquals(0, types.lvEventLevel3.getAdapter().getCount());
    }
}
