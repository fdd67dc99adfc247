package com.dalvonix.commandlink.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 14: the video-meeting rooms (VMeetingListActivity, VMeetingActivity) against the data server. */
@RunWith(RobolectricTestRunner.class)
public class VMeetingJobsTest {
    @Rule
    public Servers servers = new Servers();

    @Test
    public void listsTheUsersRoomsOpensOneAndChatsInIt() {
        Servers.storeLogin(Servers.WANGQIANG, "wangqiang", "王强", "secret3");
        VMeetingListActivity list = Servers.open(VMeetingListActivity.class,
                new Intent(Servers.context(), VMeetingListActivity.class));
        ListView rooms = list.lvView;
        assertTrue(Servers.waitFor(() -> rooms.getAdapter().getCount() == 2)); // r2 is not his
        assertEquals("指挥中心会议室", rooms.getAdapter().getItem(0));
        assertEquals("值班室视频点名", rooms.getAdapter().getItem(1));

        rooms.performItemClick(rooms.getAdapter().getView(1, null, rooms), 1, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("r3", open.getStringExtra("roomid"));
        VMeetingActivity room = Servers.open(VMeetingActivity.class, open);
        assertEquals("值班室视频点名", room.tvTitle.getText().toString());
        room.etSendmessage.setText("各单位请报到");
        room.btnSend.performClick();
        ListView chat = room.lvView;
        assertEquals(1, chat.getAdapter().getCount());
        TextView line = chat.getAdapter().getView(0, null, chat).findViewById(R.id.tvContent);
        assertEquals("各单位请报到", line.getText().toString());
        assertEquals("", room.etSendmessage.getText().toString());
    }
}
