package com.dalvonix.commandlink.message.groupcall;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.dalvonix.commandlink.message.event.IMGroupVoiceTalkStartEvent;
import com.dalvonix.commandlink.message.event.IMMessageGroupVoickTalkRequestEvent;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.model.GroupUsers;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;

/**
 * 群组对讲客户端（单例）：与Saudioclient相同的UDP语音通道，用于按住说话的群组呼叫。
 * <p>
 * Datagrams go to ConfigUtils.getIMServerUrl : getIMUdpServerPort. Login is "00"+selfUUID+destUUID;
 * talk frames are "02"+selfUUID+destUUID followed by raw PCM (16 bit, mono, 8000 Hz). The server
 * relays a group frame to every logged-in member except the sender. The floor itself (who may talk)
 * is kept by the IM messages 30/31/33 that GroupCallActivity handles; this client follows them too
 * (the server's 30 naming this user unmutes it, 31 mutes it again), records while it is not quiet
 * and, once logged in, plays what the others send while it is online.
 */
public class GroupTalkClient {
    private static final String TAG = "GroupTalkClient";
    private static final int SAMPLE_RATE = 8000;

    private static GroupTalkClient client;

    Context context;
    String groupid = "";
    int createrDegree = 0;
    String createrUUID = "";
    String currTalkingUUID = "";
    String highDegreeUUID = "";
    String destUUID = "";
    List<GroupUsers> groupUsers = new ArrayList<GroupUsers>();
    volatile boolean online = false;
    volatile boolean quiteTalking = true;

    private NioEventLoopGroup group;
    private Channel channel;
    private InetSocketAddress address;
    private byte[] talkHeadBytes;

    private AudioRecord recorder;
    private int recBufSize;
    private Thread recordThread;
    private volatile boolean recording = false;

    private AudioTrack track;
    private Thread playThread;
    private volatile boolean playing = false;
    /**
     * PCM chunks received per sender, played in arrival order.
     */
    private final ConcurrentHashMap<String, ConcurrentLinkedQueue<byte[]>> usersData = new ConcurrentHashMap<String, ConcurrentLinkedQueue<byte[]>>();

    private GroupTalkClient(Context context, String groupId, List<GroupUsers> users) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.groupid = groupId == null ? "" : groupId;
        this.destUUID = this.groupid;
        setGroupUsers(users);
    }

    public static synchronized GroupTalkClient getInstance(Context context, String groupId, List<GroupUsers> users) {
        if (client == null) {
            client = new GroupTalkClient(context, groupId, users);
        }
        return client;
    }

    /**
     * The instance made earlier, or null when none was made yet.
     */
    public static GroupTalkClient getInstance() {
        return client;
    }

    public static boolean isInited() {
        return client != null;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid == null ? "" : groupid;
    }

    public void setCreaterDegree(int createrDegree) {
        this.createrDegree = createrDegree;
    }

    public String getCreaterUUID() {
        return createrUUID;
    }

    public void setCreaterUUID(String createrUUID) {
        this.createrUUID = createrUUID == null ? "" : createrUUID;
    }

    /**
     * Never null: "" when nobody holds the floor.
     */
    public String getCurrTalkingUUID() {
        return currTalkingUUID;
    }

    public void setCurrTalkingUUID(String currTalkingUUID) {
        this.currTalkingUUID = currTalkingUUID == null ? "" : currTalkingUUID;
    }

    public void setHighDegreeUUID(String highDegreeUUID) {
        this.highDegreeUUID = highDegreeUUID == null ? "" : highDegreeUUID;
    }

    public String getDestUUID() {
        return destUUID;
    }

    public void setDestUUID(String destUUID) {
        this.destUUID = destUUID == null ? "" : destUUID;
    }

    /**
     * A null or empty list keeps the members known so far.
     */
    public void setGroupUsers(List<GroupUsers> users) {
        if (users != null && users.size() > 0) {
            this.groupUsers = users;
        }
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * true mutes the microphone (nothing is sent); false sends what is recorded.
     */
    public void setQuiteTalking(boolean quiteTalking) {
        this.quiteTalking = quiteTalking;
    }

    /**
     * Opens the UDP channel once, logs in to destUUID (the group id) and starts recording; the
     * recorded chunks go out only while the client is not quiet.
     */
    public void loginServer() {
        try {
            String self = ConfigUtils.getUUID(context);
            address = new InetSocketAddress(ConfigUtils.getIMServerUrl(context), ConfigUtils.getIMUdpServerPort(context));
            talkHeadBytes = ("02" + self + destUUID).getBytes();
            if (channel == null) {
                group = new NioEventLoopGroup(1);
                Bootstrap bootstrap = new Bootstrap();
                bootstrap.group(group);
                bootstrap.channel(NioDatagramChannel.class);
                bootstrap.option(ChannelOption.SO_BROADCAST, true);
                bootstrap.handler(new GroupTalkReceiveHandle(this));
                channel = bootstrap.bind(0).sync().channel();
            }
            channel.writeAndFlush(new DatagramPacket(Unpooled.copiedBuffer(("00" + self + destUUID).getBytes()), address));
            startRecord();
            startAllTrackPlay();
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    private void startRecord() {
        if (recording) return;
        recBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (recBufSize <= 0) recBufSize = 640;
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, recBufSize);
        recording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[recBufSize];
                try {
                    recorder.startRecording();
                    while (recording) {
                        int len = recorder.read(buf, 0, buf.length);
                        if (len <= 0) {
                            Thread.sleep(20);
                            continue;
                        }
                        if (!quiteTalking && channel != null && address != null) {
                            byte[] frame = new byte[talkHeadBytes.length + len];
                            System.arraycopy(talkHeadBytes, 0, frame, 0, talkHeadBytes.length);
                            System.arraycopy(buf, 0, frame, talkHeadBytes.length, len);
                            channel.writeAndFlush(new DatagramPacket(Unpooled.copiedBuffer(frame), address));
                        }
                    }
                    recorder.stop();
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
            }
        }, "GroupTalkRecord");
        recordThread.start();
    }

    /**
     * Starts the play loop that writes every sender's queued PCM to one AudioTrack.
     */
    public void startAllTrackPlay() {
        if (playing) return;
        try {
            int outSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (outSize <= 0) outSize = 640;
            track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, outSize, AudioTrack.MODE_STREAM);
            track.play();
            playing = true;
            playThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (playing) {
                        boolean played = false;
                        for (ConcurrentLinkedQueue<byte[]> q : usersData.values()) {
                            byte[] data = q.poll();
                            if (data != null && track != null) {
                                track.write(data, 0, data.length);
                                played = true;
                            }
                        }
                        if (!played) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                }
            }, "GroupTalkPlay");
            playThread.start();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * The floor as the server grants it: 30 names the talker (this user talks only then), 31 frees it.
     */
    @Subscribe
    public void onFloorChanged(IMGroupVoiceTalkStartEvent event) {
        SmsContent content = event.getContent();
        if (content == null || content.getGroupId() == null || !content.getGroupId().equalsIgnoreCase(destUUID)) return;
        String self = ConfigUtils.getUUID(context);
        String sender = content.getSenderId() == null ? "" : content.getSenderId();
        if ("30".equals(content.getSmsType()) && !sender.isEmpty()) {
            currTalkingUUID = sender;
            quiteTalking = !sender.equalsIgnoreCase(self);
        } else if ("31".equals(content.getSmsType())) {
            if (sender.equalsIgnoreCase(self)) quiteTalking = true;
            stopCurrTalking(sender);
        }
    }

    /**
     * Asks the others for the floor (IM 30), with this user's degree as code.
     */
    public void sendRequestTalkMsg() {
        postGroupMsg(30);
    }

    /**
     * Tells the others this user is in the group (IM 33).
     */
    public void sendOnlineMsg() {
        postGroupMsg(33);
    }

    private void postGroupMsg(int msgType) {
        try {
            IMMessageGroupVoickTalkRequestEvent event = new IMMessageGroupVoickTalkRequestEvent();
            event.setCode(getSelfDegree());
            event.setMsgType(msgType);
            event.setMessage("");
            event.setSendUserName(ConfigUtils.getUsername(context));
            event.setSendUserid(ConfigUtils.getUUID(context));
            event.setSessionId(-1);
            event.setGroupId(destUUID);
            event.setTransType(1);
            event.setRecvUserid(new ArrayList<String>());
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    private String getSelfDegree() {
        String self = ConfigUtils.getUUID(context);
        if (groupUsers != null && self != null) {
            for (GroupUsers u : groupUsers) {
                if (self.equalsIgnoreCase(u.getUserid()) && u.getUserdegree() != null) {
                    return u.getUserdegree();
                }
            }
        }
        return "0";
    }

    /**
     * The group call ended: stops recording and playing, closes the channel and drops the
     * instance, so the next call starts afresh.
     */
    public void doEndTalk() {
        quiteTalking = true;
        online = false;
        recording = false;
        playing = false;
        try {
            if (track != null) {
                track.stop();
                track.release();
                track = null;
            }
            if (channel != null) {
                channel.close();
                channel = null;
            }
            if (group != null) {
                group.shutdownGracefully();
                group = null;
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        usersData.clear();
        EventBus.getDefault().unregister(this);
        synchronized (GroupTalkClient.class) {
            if (client == this) client = null;
        }
    }

    /**
     * The given user stopped talking: the floor is free and that user's queued sound is dropped.
     */
    public void stopCurrTalking(String uuid) {
        if (uuid == null) return;
        if (currTalkingUUID.equalsIgnoreCase(uuid)) {
            currTalkingUUID = "";
        }
        ConcurrentLinkedQueue<byte[]> q = usersData.get(uuid);
        if (q != null) q.clear();
    }

    /**
     * A relayed UDP frame: "02"+senderUUID (36 characters)+groupUUID+PCM. Dropped while offline, and
     * when it is this user's own sound.
     */
    public void addVoiceData(byte[] bReceive) {
        int headLen = 2 + 36 + destUUID.length();
        if (bReceive == null || !online || bReceive.length <= headLen) return;
        String sender = new String(bReceive, 2, 36);
        if (sender.equalsIgnoreCase(ConfigUtils.getUUID(context))) return;
        byte[] pcm = new byte[bReceive.length - headLen];
        System.arraycopy(bReceive, headLen, pcm, 0, pcm.length);
        queueVoice(sender, pcm);
    }

    /**
     * The TCP variant carries the same frames without datagram boundaries; handled alike.
     */
    public void addVoiceDataByShort(byte[] bReceive) {
        addVoiceData(bReceive);
    }

    private void queueVoice(String sender, byte[] pcm) {
        ConcurrentLinkedQueue<byte[]> q = usersData.get(sender);
        if (q == null) {
            q = new ConcurrentLinkedQueue<byte[]>();
            usersData.put(sender, q);
        }
        q.add(pcm);
        Log.v(TAG, "voice from " + sender + " " + pcm.length);
    }
}
