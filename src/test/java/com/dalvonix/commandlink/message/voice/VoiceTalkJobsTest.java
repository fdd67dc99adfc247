package com.dalvonix.commandlink.message.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.main.view.MainTabActivity;
import com.dalvonix.commandlink.main.view.StartActivity;
import com.dalvonix.commandlink.message.ChatingMessageActivity;
import com.dalvonix.commandlink.message.groupcall.GroupTalkClient;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.model.GroupUsers;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.SmsService;
import com.dalvonix.commandlink.service.IMService;
import com.lanralix.msg.share.protobuf.MessageProto.Message;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Issue 8, jobs 1–3: one-to-one and group voice calls through VoiceTalkActivity against the IM stand-in and its relay. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTalkJobsTest {
    @Rule
    public Servers servers = new Servers();

    /** PCM bytes the app wrote to its AudioTracks. */
    public static final AtomicLong played = new AtomicLong();
    private static final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (t, data, f) -> played.addAndGet(data.length);

    @Before
    public void before() {
        audioOn();
    }

    @After
    public void after() {
        audioOff();
    }

    /** The microphone speaks a tone (paced like a real one); the speaker counts what it plays; the ring tone has a length. */
    public static void audioOn() {
        played.set(0);
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                System.arraycopy(VoicePeer.tone(size), 0, buf, off, size);
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    /** Ends what a test left running: the voice clients, the microphone and speaker hooks. */
    public static void audioOff() {
        Saudioclient.freeInstance();
        if (GroupTalkClient.getInstance() != null) GroupTalkClient.getInstance().doEndTalk();
        ShadowAudioRecord.clearSource();
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    /** The app's start with zhangwei's stored login, its IM service logged in; the main tabs in front. */
    public static MainTabActivity startApp(Servers servers) {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MainTabActivity main = Servers.open(MainTabActivity.class, shadowOf(start).getNextStartedActivity());
        Intent svc = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(IMService.class.getName(), svc.getComponent().getClassName());
        Robolectric.buildService(IMService.class, svc).create();
        assertTrue(Servers.waitFor(() -> servers.im.isOnline(Servers.ZHANGWEI)));
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(main, MainTabActivity.class);
        shadowOf(am).setTasks(Collections.singletonList(top));
        return main;
    }

    /** The screen of the class that a screen opens (the main tabs: for an incoming call or group-call invitation). */
    public static Intent opened(android.app.Activity main, Class<?> screen) {
        Intent[] found = new Intent[1];
        Servers.waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        assertTrue("no " + screen.getSimpleName(), found[0] != null);
        return found[0];
    }

    static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /** Voice frames from the app reach the peer with the app's header; the peer's frames (kind + peer + dest) are played by the app. */
    static void voiceBothWays(VoicePeer peer, String kind, String dest) throws Exception {
        String head = kind + Servers.ZHANGWEI + peer.uuid;
        byte[] heard = peer.awaitVoice();
        assertTrue(new String(heard, 0, head.length(), StandardCharsets.US_ASCII).equals(head) && heard.length > head.length());
        assertTrue(Servers.waitFor(() -> {
            try {
                peer.voice(kind, dest, VoicePeer.tone(640));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return played.get() > 0;
        }));
    }

    /** Job 1: the chat's call button rings the peer (IM 21); its accept (23) starts the audio both ways; hanging up sends 24. */
    @Test
    public void callPeerAcceptsTalkAndHangUp() throws Exception {
        MainTabActivity main = startApp(servers);
        try (VoicePeer li = new VoicePeer(servers.im, Servers.LINA, "李娜")) {
            li.voice("00", Servers.ZHANGWEI, new byte[0]);
            Intent i = new Intent(main, ChatingMessageActivity.class);
            i.putExtra("sessionid", -1);
            i.putExtra("transType", 0);
            i.putExtra("title", "李娜");
            i.putExtra("users", Servers.LINA + ":李娜;");
            ChatingMessageActivity chat = Servers.open(ChatingMessageActivity.class, i);
            chat.findViewById(R.id.imgSelVoice).performClick();
            Intent call = opened(chat, VoiceTalkActivity.class);
            VoiceTalkActivity talk = Servers.open(VoiceTalkActivity.class, call);
            assertTrue(shown(talk.pnlCalling));

            Message ring = li.await(21, m -> true);
            assertEquals(Servers.ZHANGWEI, ring.getGroupId());
            li.send(23, 0, Servers.ZHANGWEI, "");
            assertTrue(Servers.waitFor(() -> shown(talk.pnlCloseTalking)));
            voiceBothWays(li, "01", Servers.ZHANGWEI);

            talk.btnCloseTalk.performClick();
            assertTrue(talk.isFinishing());
            assertEquals(Servers.ZHANGWEI, li.await(24, m -> true).getGroupId());
        }
    }

    /** Job 2: an incoming call (IM 21) opens the ring screen from the main tabs; answering sends 23 and starts the audio; the caller's 24 ends it. */
    @Test
    public void incomingCallRingsAnswerAndCallerHangsUp() throws Exception {
        MainTabActivity main = startApp(servers);
        try (VoicePeer li = new VoicePeer(servers.im, Servers.LINA, "李娜")) {
            li.voice("00", Servers.ZHANGWEI, new byte[0]);
            li.send(21, 0, Servers.ZHANGWEI, "");
            Intent ring = opened(main, VoiceTalkActivity.class);
            assertEquals(VoiceTalkActivity.class.getName(), ring.getComponent().getClassName());
            assertEquals(1, ring.getIntExtra("opentype", -1));
            assertEquals(Servers.LINA, ring.getStringExtra("destUUID"));
            VoiceTalkActivity talk = Servers.open(VoiceTalkActivity.class, ring);
            assertTrue(shown(talk.pnlIncoming));

            talk.btnStart.performClick();
            assertTrue(shown(talk.pnlCloseTalking));
            assertEquals(Servers.ZHANGWEI, li.await(23, m -> true).getUserId());
            voiceBothWays(li, "01", Servers.ZHANGWEI);

            li.send(24, 0, Servers.ZHANGWEI, "");
            assertTrue(Servers.waitFor(talk::isFinishing));
        }
    }

    /** Job 3: a group voice call (transtype 1) lists the members of v1/sms/getGroupMembersByGroupId, marks who answered, and relays "02" frames. */
    @Test
    public void groupVoiceCallWithItsMembers() throws Exception {
        MainTabActivity main = startApp(servers);
        SmsService sms = (SmsService) NetUtils.getNetService("SmsService");
        ComResult made = sms.createTalkGroup(Servers.LINA, Servers.ZHANGWEI + ":1;" + Servers.WANGQIANG + ":2;", "值班组").execute().body();
        String g = made.getMessage();
        try (VoicePeer li = new VoicePeer(servers.im, Servers.LINA, "李娜")) {
            li.voice("00", g, new byte[0]);
            li.send(21, 1, g, "");
            Intent ring = opened(main, VoiceTalkActivity.class);
            assertEquals(1, ring.getIntExtra("transtype", -1));
            assertEquals(g, ring.getStringExtra("destUUID"));
            VoiceTalkActivity talk = Servers.open(VoiceTalkActivity.class, ring);
            assertTrue(Servers.waitFor(() -> talk.lstGroupUsers.size() == 3 && shown(talk.pnlIncoming)));

            talk.btnStart.performClick();
            assertEquals(g, li.await(23, m -> true).getGroupId());
            li.send(23, 1, g, "");
            assertEquals(Servers.ZHANGWEI, li.await(28, m -> true).getUserId());
            assertTrue(Servers.waitFor(() -> member(talk, Servers.LINA).isOnline() && member(talk, Servers.ZHANGWEI).isOnline()));
            assertFalse(member(talk, Servers.WANGQIANG).isOnline());
            byte[] heard = li.awaitVoice();
            assertTrue(new String(heard, StandardCharsets.ISO_8859_1).startsWith("02" + Servers.ZHANGWEI + g));

            li.send(24, 1, g, "");
            assertTrue(Servers.waitFor(talk::isFinishing));
        }
    }

    static GroupUsers member(VoiceTalkActivity talk, String id) {
        for (GroupUsers u : talk.lstGroupUsers) if (u.getUserid().equals(id)) return u;
        throw new AssertionError("no member " + id);
    }
}
