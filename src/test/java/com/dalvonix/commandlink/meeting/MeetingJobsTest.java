package com.dalvonix.commandlink.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.support.v7.widget.PopupMenu;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.main.view.MainActivityQd;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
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
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import stubs.meeting.MeetingServer;
import sw.vc3term.logic.LogicDef;
import sw.vc3term.logic.LogicMain;

/** The video terminal screen (MeetingActivity) against the meeting-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {
    @Rule
    public Servers servers = new Servers();
    MeetingServer mcu;

    @Before
    public void startMcu() throws Exception {
        mcu = new MeetingServer();
        mcu.start();
    }

    @After
    public void stopMcu() {
        mcu.stop();
    }

    /** MeetingActivity as MainActivityQd's menu opens it, logged in as my, calling peer. */
    static ActivityController<MeetingActivity> meetingLoggedIn(String my, String peer) {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        ActivityController<MainActivityQd> main = Robolectric.buildActivity(MainActivityQd.class,
                new Intent(Servers.context(), MainActivityQd.class)).setup();
        MainActivityQd qd = main.get();
        qd.findViewById(R.id.iv_more).performClick();
        PopupMenu more = ReflectionHelpers.getField(qd, "popupMenu");
        more.getMenu().performIdentifierAction(R.id.actMetting, 0);
        Intent open = shadowOf(qd).getNextStartedActivity();
        main.pause().stop().destroy(); // its pull-to-refresh animates without end under a paused clock
        assertEquals(MeetingActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<MeetingActivity> c = Robolectric.buildActivity(MeetingActivity.class, open).setup();
        MeetingActivity m = c.get();
        m.editMyId.setText(my);
        m.editPeerId.setText(peer);
        shadowOf(m).clickMenuItem(R.id.menu_login);
        assertTrue(Servers.waitFor(() -> m.textTitle.getText().toString().endsWith("(已登录)")));
        return c;
    }

    @Test
    public void logsInShowsInTheTerminalListAndLogsOutOnClose() throws Exception {
        ActivityController<MeetingActivity> c = meetingLoggedIn("8001", "8002");
        assertTrue(mcu.isOnline("8001"));
        assertFalse(c.get().editMyId.isEnabled());

        LogicMain peer = new LogicMain();
        peer.init(Servers.context());
        try {
            assertEquals(0, peer.login("127.0.0.1", "8002", ""));
            peer.list().update();
            assertNotNull(peer.list().getTermByName("8001"));
            assertTrue(peer.list().getTermByName("8001").isOnline);
        } finally {
            peer.logout();
            peer.release();
        }

        c.pause().stop().destroy();
        assertTrue(Servers.waitFor(() -> !mcu.isOnline("8001")));
    }

    /** A LogicMain terminal on the meeting server that keeps the events it gets as "code from iMsg/respCode"; its media on localIP if given. */
    static LogicMain terminal(String name, List<String> events, String localIP) {
        LogicMain t = new LogicMain();
        t.init(Servers.context());
        if (localIP != null) {
            t.config().setLocalIP(localIP);
        }
        t.config().setEventCallback((code, info) -> {
            if (info instanceof LogicDef.EventInfoReqMsg) {
                events.add(code + " " + ((LogicDef.EventInfoReqMsg) info).msgFrom + " " + ((LogicDef.EventInfoReqMsg) info).iMsg);
            } else if (info instanceof LogicDef.EventInfoRespMsg) {
                events.add(code + " " + ((LogicDef.EventInfoRespMsg) info).msgFrom + " " + ((LogicDef.EventInfoRespMsg) info).respCode);
            } else {
                events.add(String.valueOf(code));
            }
        });
        assertEquals(0, t.login("127.0.0.1", name, ""));
        return t;
    }

    @Test
    public void aCallIsAnsweredShowsThePeerAndHangsUpWithItsDuration() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        LogicMain peer = terminal("8002", events, null);
        try {
            ActivityController<MeetingActivity> c = meetingLoggedIn("8001", "8002");
            MeetingActivity m = c.get();
            shadowOf(m).clickMenuItem(R.id.menu_call);
            assertEquals("正在呼叫 [8002] ...", m.textTips.getText().toString());
            assertTrue(Servers.waitFor(() -> events.contains("4051 8001 3")));
            long answered = System.currentTimeMillis();
            peer.modeFree().answerTalk("8001", true);
            assertTrue(Servers.waitFor(() -> "视频通话已建立".equals(m.textTips.getText().toString())));
            long talked = System.currentTimeMillis() + 1100;
            assertTrue(Servers.waitFor(() -> mcu.linkRequests.contains("8001:3"))); // the peer's video opened

            Servers.waitFor(() -> System.currentTimeMillis() > talked);
            shadowOf(m).clickMenuItem(R.id.menu_close);
            long seconds = (System.currentTimeMillis() - answered) / 1000; // the most it can be on a slow machine
            String tips = m.textTips.getText().toString();
            assertTrue(tips, tips.matches("结束视频通话, 通话时长: \\d+\\(秒\\)"));
            long shown = Long.parseLong(tips.replaceAll("\\D", ""));
            assertTrue(tips, shown >= 1 && shown <= seconds);
            assertTrue(Servers.waitFor(() -> events.stream().anyMatch(e -> e.matches("4053 8001 [1-9]\\d*"))));

            shadowOf(m).clickMenuItem(R.id.menu_call); // refused this time (123)
            assertTrue(Servers.waitFor(() -> events.stream().filter(e -> e.equals("4051 8001 3")).count() == 2));
            peer.modeFree().answerTalk("8001", false);
            assertTrue(Servers.waitFor(() -> "对方不方便接听, 视频通话建立失败".equals(m.textTips.getText().toString())));
            c.pause().stop().destroy();
        } finally {
            peer.logout();
            peer.release();
        }
    }

    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 0, 13, 10, (byte) 0xFF, (byte) 0xD9};

    /** Robolectric's camera, whose picture callback gets a small JPEG instead of no bytes. */
    @Implements(Camera.class)
    public static class ShadowJpegCamera extends ShadowCamera {
        static volatile ShadowJpegCamera previewing;

        @Implementation
        @Override
        protected void startPreview() {
            super.startPreview();
            previewing = this;
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (jpeg != null) {
                jpeg.onPictureTaken(JPEG.clone(), null);
            }
        }
    }

    /** Robolectric's SurfaceView, whose holder has a valid surface, so a camera preview can start on it. */
    @Implements(SurfaceView.class)
    public static class ShadowLiveSurfaceView extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Test
    @Config(shadows = {ShadowJpegCamera.class, ShadowLiveSurfaceView.class})
    public void thePeersVideoIsRelayedAndARemoteSnapshotOfItIsUploadedAndFetched() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        LogicMain peer = terminal("8002", events, null);
        File peerDir = Files.createTempDirectory("snap8002").toFile();
        peer.config().setStorePath(peerDir.getPath());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back); // the device's camera, for MeetingActivity's getCameraId(1)
        mcu.startMediaRelay("127.0.0.2"); // the terminals are on 127.0.0.1, which the SDK sends no media to
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 64, (in, out) -> {
            in.position(in.limit()); // a frame in, a small key frame out
            out.put(new byte[] {0, 0, 0, 1, 0x65, 1, 2, 3, 4, 5, 6, 7});
        }));
        try {
            ActivityController<MeetingActivity> c = meetingLoggedIn("8001", "8002");
            MeetingActivity m = c.get();
            shadowOf(m).clickMenuItem(R.id.menu_call);
            assertTrue(Servers.waitFor(() -> events.contains("4051 8001 3")));
            peer.modeFree().answerTalk("8001", true);
            assertTrue(Servers.waitFor(() -> "视频通话已建立".equals(m.textTips.getText().toString())));
            assertTrue(Servers.waitFor(() -> events.contains("3003"))); // the peer's video sending opened

            // The peer's camera frames go, encoded, through the relay to the caller's address. No
            // FEC here: its packets are built through ByteBuffer.allocateDirect(..).array(), which
            // Android's direct buffers have and the JVM's do not.
            peer.config().setVideoFEC(0);
            byte[] frame = new byte[640 * 480 * 3 / 2];
            assertTrue(Servers.waitFor(() -> {
                ShadowJpegCamera.previewing.invokePreviewCallback(frame);
                return mcu.relayed.get() > 0;
            }));

            // Both terminals share the SDK's process-wide SdkConfig; on its own device the peer's
            // name is the device name, which the snapshot request (909) is matched against.
            ReflectionHelpers.setStaticField(Class.forName("sw.vc3term.sdk.SdkConfig"), "deviceName", "8002");
            shadowOf(m).clickMenuItem(R.id.menu_capture); // 909 to the peer, which sends its camera's picture
            assertTrue(m.textTips.getText().toString(),
                    Servers.waitFor(() -> m.textTips.getText().toString().startsWith("远程抓拍")));
            String tips = m.textTips.getText().toString();
            assertTrue(tips, tips.startsWith("远程抓拍成功, 文件位于: ") && tips.contains("/RS-8002-8001-"));
            assertTrue(Arrays.equals(JPEG, Files.readAllBytes(new File(tips.substring(tips.indexOf(": ") + 2)).toPath())));
            assertTrue(mcu.dataBlocks.keySet().toString(),
                    mcu.dataBlocks.keySet().stream().anyMatch(k -> k.startsWith("/vc3/RemoteSnapshot/RS-8002-8001-")));
            c.pause().stop().destroy();
        } finally {
            peer.logout();
            peer.release();
        }
    }
}
