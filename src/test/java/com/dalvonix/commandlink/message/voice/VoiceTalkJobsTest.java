package com.dalvonix.commandlink.message.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.View;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.main.view.MainTabActivity;
import com.dalvonix.commandlink.main.view.StartActivity;
import com.dalvonix.commandlink.message.ChatingMessageActivity;
import com.dalvonix.commandlink.message.groupcall.GroupTalkClient;
import com.dalvonix.commandlink.model.GroupUsers;
import com.dalvonix.commandlink.service.IMService;
import com.lanralix.msg.share.protobuf.MessageProto.Message;
import com.lanralix.msg.share.protobuf.MsgType;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

/** One-to-one and group voice calls through VoiceTalkActivity against the IM stand-in and its relay. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceTalkJobsTest.Speaker.class)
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
        return startApp(servers, Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
    }

    /** The same with a seeded user's stored login. */
    public static MainTabActivity startApp(Servers servers, String uuid, String login, String name, String passwd) {
        Servers.storeLogin(uuid, login, name, passwd);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MainTabActivity main = Servers.open(MainTabActivity.class, shadowOf(start).getNextStartedActivity());
        Intent svc = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(IMService.class.getName(), svc.getComponent().getClassName());
        Robolectric.buildService(IMService.class, svc).create();
        assertTrue(Servers.waitFor(() -> servers.im.isOnline(uuid)));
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

    /** The chat's call button rings the peer (IM 21); its accept (23) starts the audio both ways; hanging up sends 24. */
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
            ActivityController<VoiceTalkActivity> screen = Robolectric.buildActivity(VoiceTalkActivity.class, call).setup();
            VoiceTalkActivity talk = screen.get();
            assertTrue(shown(talk.pnlCalling));

            Message ring = li.await(MsgType.VOICE_TALK_REQUEST, m -> true);
            assertEquals(Servers.ZHANGWEI, ring.getGroupId());
            li.send(MsgType.VOICE_TALK_REPONSE_ACCEPT, 0, Servers.ZHANGWEI, "");
            assertTrue(Servers.waitFor(() -> shown(talk.pnlCloseTalking)));
            voiceBothWays(li, "01", Servers.ZHANGWEI);

            talk.btnCloseTalk.performClick();
            assertTrue(talk.isFinishing());
            assertEquals(Servers.ZHANGWEI, li.await(MsgType.VOICE_TALK_REPONSE_REFUSE, m -> true).getGroupId());
            screen.pause().stop().destroy();
            assertFalse(EventBus.getDefault().isRegistered(talk));
        }
    }

    /** An incoming call (IM 21) opens the ring screen from the main tabs; answering sends 23 and starts the audio; the caller's 24 ends it. */
    @Test
    public void incomingCallRingsAnswerAndCallerHangsUp() throws Exception {
        MainTabActivity main = startApp(servers);
        try (VoicePeer li = new VoicePeer(servers.im, Servers.LINA, "李娜")) {
            li.voice("00", Servers.ZHANGWEI, new byte[0]);
            li.send(MsgType.VOICE_TALK_REQUEST, 0, Servers.ZHANGWEI, "");
            Intent ring = opened(main, VoiceTalkActivity.class);
            assertEquals(VoiceTalkActivity.class.getName(), ring.getComponent().getClassName());
            assertEquals(1, ring.getIntExtra("opentype", -1));
            assertEquals(Servers.LINA, ring.getStringExtra("destUUID"));
            VoiceTalkActivity talk = Servers.open(VoiceTalkActivity.class, ring);
            assertTrue(shown(talk.pnlIncoming));

            talk.btnStart.performClick();
            assertTrue(shown(talk.pnlCloseTalking));
            assertEquals(Servers.ZHANGWEI, li.await(MsgType.VOICE_TALK_REPONSE_ACCEPT, m -> true).getUserId());
            voiceBothWays(li, "01", Servers.ZHANGWEI);

            li.send(MsgType.VOICE_TALK_REPONSE_REFUSE, 0, Servers.ZHANGWEI, "");
            assertTrue(Servers.waitFor(talk::isFinishing));
        }
    }

    /**
     * lina calls a group chat of wangqiang and zhangwei from the chat's voice button. Who
     * answers hears her and she plays his voice; zhangwei is not in the call until he answers; with
     * both talking she plays both voices, queued under their uuids; when both hang up her screen
     * sends 24 and closes.
     */
    @Test
    public void groupVoiceCallFromTheChat() throws Exception {
        MainTabActivity main = startApp(servers, Servers.LINA, "lina", "李娜", "secret2");
        try (VoicePeer wang = new VoicePeer(servers.im, Servers.WANGQIANG, "王强");
             VoicePeer zhang = new VoicePeer(servers.im, Servers.ZHANGWEI, "张伟")) {
            wang.send(Message.newBuilder().setMsgType(MsgType.TEXT_CHAT).setUserId(wang.uuid).setTransType(1).setSessionId(-1)
                    .addRecvUsers(Servers.LINA).addRecvUsers(Servers.ZHANGWEI).setContent(wang.enc("开会")).build());
            int sid = wang.await(MsgType.CHAT_RESULT, m -> true).getSessionId();
            String g = String.valueOf(sid);
            wang.voice("00", g, new byte[0]);
            zhang.voice("00", g, new byte[0]);
            Intent i = new Intent(main, ChatingMessageActivity.class).putExtra("sessionid", sid).putExtra("transType", 1)
                    .putExtra("title", "王强、张伟").putExtra("users", Servers.WANGQIANG + ":王强;" + Servers.ZHANGWEI + ":张伟;");
            ChatingMessageActivity chat = Servers.open(ChatingMessageActivity.class, i);
            chat.findViewById(R.id.btn_more).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(chat.findViewById(R.id.imgSelVoice).isShown());
            chat.findViewById(R.id.imgSelVoice).performClick();
            Intent call = opened(chat, VoiceTalkActivity.class);
            assertEquals(1, call.getIntExtra("transtype", -1));
            assertEquals(g, call.getStringExtra("destUUID"));
            VoiceTalkActivity talk = Servers.open(VoiceTalkActivity.class, call);
            assertTrue(Servers.waitFor(() -> talk.lstGroupUsers.size() == 3 && shown(talk.pnlCalling)));
            wang.await(MsgType.VOICE_TALK_REQUEST, m -> m.getGroupId().equals(g));
            zhang.await(MsgType.VOICE_TALK_REQUEST, m -> m.getGroupId().equals(g));

            wang.send(MsgType.VOICE_TALK_REPONSE_ACCEPT, 1, g, "");
            assertEquals(Servers.LINA, wang.await(MsgType.VOICE_TALK_ONLINE, m -> true).getUserId());
            assertTrue(Servers.waitFor(() -> shown(talk.pnlCloseTalking) && member(talk, Servers.WANGQIANG).isOnline()));
            assertFalse(member(talk, Servers.ZHANGWEI).isOnline());
            assertTrue(new String(wang.awaitVoice(), StandardCharsets.ISO_8859_1).startsWith("02" + Servers.LINA + g));
            assertTrue(plays(g, new VoicePeer[]{wang}, 1000));

            zhang.send(MsgType.VOICE_TALK_REPONSE_ACCEPT, 1, g, "");
            assertTrue(plays(g, new VoicePeer[]{wang, zhang}, 1000, 3000));
            assertEquals(new HashSet<>(Arrays.asList(Servers.LINA, Servers.WANGQIANG, Servers.ZHANGWEI)),
                    talk.client.m_users_data_byte.keySet());

            zhang.send(MsgType.VOICE_TALK_REPONSE_REFUSE, 1, g, "");
            wang.send(MsgType.VOICE_TALK_REPONSE_REFUSE, 1, g, "");
            assertTrue(Servers.waitFor(talk::isFinishing));
            zhang.await(MsgType.VOICE_TALK_REPONSE_REFUSE, m -> m.getUserId().equals(Servers.LINA));
        }
    }

    /** Samples the app wrote to its speaker as 16-bit PCM (the group call's mix). */
    static final Set<Short> mixed = ConcurrentHashMap.newKeySet();

    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        @Implementation
        protected int native_write_short(short[] data, int off, int size, int format, boolean blocking) {
            for (int i = off; i < off + size; i++) mixed.add(data[i]);
            return size;
        }
    }

    /**
     * Each talker speaks at its own constant level until the app has played each voice, alone or
     * mixed with the others (the mix is their average).
     */
    static boolean plays(String g, VoicePeer[] talkers, int... levels) {
        mixed.clear();
        return Servers.waitFor(() -> {
            int sum = 0;
            for (int i = 0; i < talkers.length; i++) {
                sum += levels[i];
                byte[] pcm = new byte[640];
                for (int k = 0; k < pcm.length; k += 2) {
                    pcm[k] = (byte) levels[i];
                    pcm[k + 1] = (byte) (levels[i] >> 8);
                }
                try {
                    talkers[i].voice("02", g, pcm);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            short mix = (short) (sum / talkers.length);
            for (int level : levels) if (!mixed.contains((short) level) && !mixed.contains(mix)) return false;
            return true;
        });
    }

    static GroupUsers member(VoiceTalkActivity talk, String id) {
        for (GroupUsers u : talk.lstGroupUsers) if (u.getUserid().equals(id)) return u;
        throw new AssertionError("no member " + id);
    }
}
