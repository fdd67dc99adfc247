package com.dalvonix.commandlink.meeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.main.view.MainTabJobsTest;
import com.dalvonix.commandlink.message.DisplayImageActivity;
import com.dalvonix.commandlink.message.voice.Saudioclient;
import com.dalvonix.commandlink.message.voice.VoicePeer;
import com.dalvonix.commandlink.message.voice.VoiceTalkActivity;
import com.dalvonix.commandlink.model.GroupUsers;
import com.dalvonix.commandlink.service.IMService;
import com.lanralix.msg.share.protobuf.MessageProto.Message;
import com.lanralix.msg.share.protobuf.MsgType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.meeting.MeetingServer;
import sw.pub.PubCfg;
import sw.vc3term.logic.LogicMain;
import sw.vc3term.sdk.preprocess.CMediaPreDef;
import sw.vc3term.sdk.preprocess.MPreRecv;
import sw.vc3term.sdk.preprocess.MPreSend;

/** The video-meeting rooms (VMeetingListActivity, VMeetingActivity) against the data, IM and meeting servers. */
@RunWith(RobolectricTestRunner.class)
public class VMeetingJobsTest {
    @Rule
    public Servers servers = new Servers();

    /** The list's room at the position, opened as a tap opens it. */
    public static ActivityController<VMeetingActivity> openRoom(int position, String id, String name) {
        VMeetingListActivity list = Servers.open(VMeetingListActivity.class,
                new Intent(Servers.context(), VMeetingListActivity.class));
        ListView rooms = list.lvView;
        assertTrue(Servers.waitFor(() -> rooms.getAdapter().getCount() == 2)); // r1 and the user's own
        assertEquals(name, rooms.getAdapter().getItem(position));
        rooms.performItemClick(rooms.getAdapter().getView(position, null, rooms), position, position);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(id, open.getStringExtra("roomid"));
        list.finish();
        shadowOf(list).clearNextStartedActivities();
        return Robolectric.buildActivity(VMeetingActivity.class, open).setup();
    }

    static View row(VMeetingActivity room, int position) {
        return room.lvView.getAdapter().getView(position, null, room.lvView);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** 王强 and 李娜 (a raw IM client) in 指挥中心会议室: lines and pictures both ways, the history on reopening, voice talk with the members. */
    @Test
    public void roomChatsWithItsMembersShowsItsHistoryAndCallsThem() throws Exception {
        Servers.storeLogin(Servers.WANGQIANG, "wangqiang", "王强", "secret3");
        Robolectric.buildService(IMService.class).create(); // as the main tabs start it
        assertTrue(Servers.waitFor(() -> servers.im.isOnline(Servers.WANGQIANG)));
        try (VoicePeer li = new VoicePeer(servers.im, Servers.LINA, "李娜")) {
            ActivityController<VMeetingActivity> c = openRoom(0, "r1", "指挥中心会议室");
            VMeetingActivity room = c.get();
            assertEquals("指挥中心会议室", room.tvTitle.getText().toString());

            room.etSendmessage.setText("各单位请报到");
            room.btnSend.performClick();
            assertEquals("", room.etSendmessage.getText().toString());
            assertEquals("各单位请报到", text(row(room, 0), R.id.tvContent));
            Message line = li.await(MsgType.TEXT_CHAT, m -> true);
            assertEquals("各单位请报到", li.dec(line));
            int sid = line.getSessionId();

            File png = new File(room.getCacheDir(), "map.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
            }
            room.imgSelPhoto.performClick();
            Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
            shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            DisplayImageActivity show = Servers.open(DisplayImageActivity.class, shadowOf(room).getNextStartedActivity());
            shadowOf(show).clickMenuItem(R.id.menu_ok);
            Message picture = li.await(MsgType.IMAGE_CHAT, m -> true);
            assertEquals(sid, picture.getSessionId());
            String url = li.dec(picture);

            li.send(Message.newBuilder().setMsgType(MsgType.TEXT_CHAT).setUserId(Servers.LINA).setSessionId(sid)
                    .setContent(li.enc("李娜到")).build());
            li.send(Message.newBuilder().setMsgType(MsgType.IMAGE_CHAT).setUserId(Servers.LINA).setSessionId(sid)
                    .setContent(li.enc(url)).build());
            assertTrue(Servers.waitFor(() -> room.lvView.getAdapter().getCount() == 4));
            assertEquals("李娜到", text(row(room, 2), R.id.tvContentFrom));
            assertEquals("李娜", text(row(room, 2), R.id.tvUserFrom));
            assertEquals(View.VISIBLE, row(room, 3).findViewById(R.id.imgfrom).getVisibility());
            assertEquals(View.GONE, row(room, 3).findViewById(R.id.tvContentFrom).getVisibility());
            c.pause().stop().destroy();

            VMeetingActivity again = openRoom(0, "r1", "指挥中心会议室").get();
            assertTrue(Servers.waitFor(() -> again.lvView.getAdapter().getCount() == 4));
            assertEquals("各单位请报到", text(row(again, 0), R.id.tvContent));
            assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.imgto).getVisibility());
            assertEquals("李娜到", text(row(again, 2), R.id.tvContentFrom));

            ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the ring tone
            again.imgSelVoice.performClick();
            VoiceTalkActivity talk = Servers.open(VoiceTalkActivity.class, shadowOf(again).getNextStartedActivity());
            GridView members = talk.findViewById(R.id.groupMembers);
            assertTrue(Servers.waitFor(() -> members.getAdapter().getCount() == 3));
            Set<String> ids = new HashSet<>();
            for (int i = 0; i < 3; i++) ids.add(((GroupUsers) members.getAdapter().getItem(i)).getUserid());
            assertEquals(new HashSet<>(Arrays.asList(Servers.ZHANGWEI, Servers.LINA, Servers.WANGQIANG)), ids);
            assertEquals(String.valueOf(sid), li.await(MsgType.VOICE_TALK_REQUEST, m -> true).getGroupId()); // 李娜 is rung
        } finally {
            Saudioclient.freeInstance();
        }
    }

    /** Robolectric's MediaCodec, whose every output is a key frame, as a device encoder's first frame is. */
    @Implements(MediaCodec.class)
    public static class ShadowKeyFrameCodec extends ShadowMediaCodec {
        @Implementation
        @Override
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            int index = super.native_dequeueOutputBuffer(info, timeoutUs);
            info.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
            return index;
        }
    }

    /** 李娜's room signs her in to the meeting server; 张伟's terminal calls her, the room answers and shows his video until he hangs up. */
    @Test
    @Config(shadows = {MeetingJobsTest.ShadowJpegCamera.class, MeetingJobsTest.ShadowLiveSurfaceView.class, ShadowKeyFrameCodec.class})
    public void roomAnswersAVideoCallAndShowsTheCallersVideo() throws Exception {
        MeetingServer mcu = new MeetingServer();
        mcu.start();
        mcu.startMediaRelay("127.0.0.2");
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 64, (in, out) -> {
            in.position(in.limit()); // a frame in, a small key frame out
            out.put(new byte[] {0, 0, 0, 1, 0x65, 1, 2, 3, 4, 5, 6, 7});
        }));
        AtomicInteger shown = new AtomicInteger(); // frames decoded onto 李娜's surface_2
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 64, (in, out) -> {
            in.position(in.limit());
            shown.incrementAndGet();
        }));
        String localIP = PubCfg.localIP;
        List<String> events = new CopyOnWriteArrayList<>();
        LogicMain zhang = null;
        try {
            // his media beside hers; the last to log in names the process-wide SDK state, so he goes first
            zhang = MeetingJobsTest.terminal("zhangwei", events, "127.0.0.3");
            assertTrue(Servers.waitFor(() -> mcu.linkRequests.contains("zhangwei:19"))); // his media started, then 1005 sent
            PubCfg.localIP = localIP;
            zhang.config().setVideoFEC(0); // see MeetingJobsTest
            zhang.config().setVideoCapDev(zhang.config().getCameraId(1)); // as MeetingActivity does
            zhang.modeFree().startTalk("lina"); // her room is closed: nobody answers
            MainTabJobsTest.settle(1500);
            assertTrue(events.toString(), events.stream().noneMatch(e -> e.startsWith("4052")));
            zhang.modeFree().stopTalk("lina");

            Servers.storeLogin(Servers.LINA, "lina", "李娜", "secret2");
            ActivityController<VMeetingActivity> c = openRoom(1, "r2", "应急处会商室");
            VMeetingActivity room = c.get();
            assertTrue(Servers.waitFor(() -> mcu.isOnline("lina")));
            assertEquals(View.VISIBLE, room.imgMeetWait.getVisibility());
            zhang.modeFree().startTalk("lina");
            assertTrue(Servers.waitFor(() -> events.contains("4052 lina 200")));
            assertTrue(Servers.waitFor(() -> room.imgMeetWait.getVisibility() == View.GONE));
            byte[] frame = new byte[640 * 480 * 3 / 2];
            assertTrue(Servers.waitFor(() -> {
                if (MeetingJobsTest.ShadowJpegCamera.previewing != null) {
                    MeetingJobsTest.ShadowJpegCamera.previewing.invokePreviewCallback(frame);
                }
                return shown.get() > 0;
            }));

            zhang.modeFree().stopTalk("lina");
            assertTrue(Servers.waitFor(() -> room.imgMeetWait.getVisibility() == View.VISIBLE));
            assertTrue(Servers.waitFor(() -> mcu.linkRequests.contains("lina:4"))); // her preview of him closed
            c.pause().stop().destroy();
            assertTrue(Servers.waitFor(() -> !mcu.isOnline("lina")));
        } finally {
            if (zhang != null) {
                zhang.logout();
                zhang.release();
            }
            PubCfg.localIP = localIP;
            mcu.stop();
        }
    }

    /** A key frame over 512 KB, as a camera's first frame at a high bitrate is, goes from the caller's sender to the room's receiver whole. */
    @Test
    public void aKeyFrameOverHalfAMegabyteArrivesWhole() {
        PubCfg.context = Servers.context();
        List<byte[]> frames = new ArrayList<>();
        MPreRecv recv = new MPreRecv(); // as MediaGraphRecv builds it, fed what MediaGraphSend's sender hands on
        recv.init(1, 2, (info, data, offset, len) -> frames.add(Arrays.copyOfRange(data, offset, offset + len)), null);
        MPreSend.CfgVideo cfg = new MPreSend.CfgVideo();
        cfg.mediaType = 2;
        cfg.codec = CMediaPreDef.VideoCodecType.H264;
        cfg.width = 1280;
        cfg.height = 720;
        cfg.fps = 25;
        cfg.bitrate = 2048;
        MPreSend send = new MPreSend();
        send.init(1, cfg, (mediaId, frameNo, data, offset, len) -> recv.doRecvPreprocess(data, offset, len));
        byte[] frame = new byte[600 * 1024];
        new Random(30).nextBytes(frame);
        System.arraycopy(new byte[] {0, 0, 0, 1, 0x65}, 0, frame, 0, 5);
        byte[] buffer = new byte[256 + frame.length + 64]; // the encoder's buffer: room for the headers before, the caption after
        System.arraycopy(frame, 0, buffer, 256, frame.length);
        send.doSendPreprocess(0, buffer, 256, frame.length, 40, 1);
        assertEquals(1, frames.size());
        assertArrayEquals(frame, frames.get(0));
    }
}
