package com.dalvonix.commandlink.vmsvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalvonix.commandlink.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera resources (ResourceListActivity) against the data server. */
@RunWith(RobolectricTestRunner.class)
public class ResourceListJobsTest {
    @Rule
    public Servers servers = new Servers();

    @Test
    public void listsThePlatformsAndTheRtspCamerasAndHandsOneToAPlayer() {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        ResourceListActivity screen = Servers.open(ResourceListActivity.class,
                new Intent(Servers.context(), ResourceListActivity.class));
        ListView cams = screen.lvView;
        assertTrue(Servers.waitFor(() -> cams.getAdapter().getCount() == 3));
        assertEquals("指挥中心大厅", cams.getAdapter().getItem(0));
        assertEquals("值班室", cams.getAdapter().getItem(1));
        assertEquals("东门卡口", cams.getAdapter().getItem(2)); // the uuid's RTSP camera

        cams.performItemClick(cams.getAdapter().getView(2, null, cams), 2, 2);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("rtsp://127.0.0.1:5554/rtsp/2001", play.getDataString());
    }
}
