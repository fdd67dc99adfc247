/*
 * Runs a UDP voice session: it records 8000 Hz mono 16-bit PCM, sends each block behind a text
 * header to the configured IM server, and plays audio received from other users. One instance is
 * shared through the static client field. The constructor builds the login and talk headers, then
 * init() opens the recorder, the output track and a Netty datagram channel, and sends the login
 * packet. Starting the thread runs talkingByByte(), which also starts a playback thread.
 * VoiceReceiveHandler passes each datagram to addVoiceDataByByte(), which queues the payloads by
 * sender id, and the playback thread mixes those queues into m_out_trk. stopPlay() or free() close
 * the channel and release the audio objects.
 */
package com.dalvonix.commandlink.message.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.util.Log;

import com.dalvonix.commandlink.model.GroupUsers;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.lanralix.speex.SpeexUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Saudioclient extends Thread {
    static final int frequency = 16000;
    protected int m_in_buf_size;
    protected AudioRecord m_in_rec;
    protected short[] m_in_bytes;
    /**
     * Delay queue for talkingByShort: a frame is sent only once two frames are queued, so each
     * frame leaves two reads after it was recorded.
     */
    protected LinkedList<short[]> m_in_q;
    /**
     * The same two-frame delay queue, used by talkingByByte for raw byte blocks.
     */
    protected LinkedList<byte[]> m_in_q_byte;
    /**
     * Decoded sample queues keyed by the 36-character sender id; addVoiceData fills them and
     * playTrackSound drains them.
     */
    protected ConcurrentHashMap<String, ConcurrentLinkedQueue<short[]>> m_users_data;
    /**
     * Raw PCM payload queues keyed by sender id; setGroupUsers and addVoiceDataByByte create them
     * and the playback thread drains them through playTrackSoundByByte.
     */
    protected ConcurrentHashMap<String, ConcurrentLinkedQueue<byte[]>> m_users_data_byte;
    protected byte[] m_out_bytes;
    /**
     * Volatile so that clearing it from another thread ends the recording loop after its current
     * read.
     */
    protected volatile boolean m_keep_running;
    protected int m_out_buf_size;
    protected AudioTrack m_out_trk;
    public List<String> userIds;
    Context context;
    String destUUID;
    int trantype;
    AudioManager am = null;
    public List<GroupUsers> usersList;
    public HashMap<String, PlayWorker> out_trk_map = new HashMap<String, PlayWorker>();

    public int frameSize;//接受音频回调的长度

    public AudioRecord getM_in_rec() {
        return m_in_rec;
    }

    public void setM_in_rec(AudioRecord m_in_rec) {
        this.m_in_rec = m_in_rec;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Keeps the playThread loop in startAllTrackPlay running; stopAllTrackPlay clears it before it
     * joins that thread.
     */
    volatile boolean m_keep_playing;
    protected Channel channel;
    Thread playThread;
    /**
     * While true, recorded blocks are still read and queued but no packet is sent.
     */
    boolean m_quite_talking = false;
    /**
     * While false, addVoiceDataByByte drops every incoming packet; only setOnline changes it.
     */
    boolean online = false;//对讲拨出之后是否接通？

    SpeexUtils speex = new SpeexUtils();

    /**
     * The shared instance. stopPlay and free also reset it to null, so the next getInstance call
     * builds a new client.
     */
    public static Saudioclient client;

    /**
     * The arguments are used only when no instance exists; otherwise the existing client is
     * returned unchanged, even if destUUID differs.
     */
    public static Saudioclient getInstance(Context context, String destUUID, int trantype, List<String> userIds) {
        if (client == null) {
            client = new Saudioclient(context, destUUID, trantype, userIds);
        }
        return client;
    }

    public static void freeInstance() {
        if (client != null) {
            client.free();
            client = null;
        }
    }

    InetSocketAddress address;
    Bootstrap bootstrap = null;
    NioEventLoopGroup group;
    ByteBuf buffLoginHead;
    /**
     * Prefix for every audio packet sent. Its length is also used to strip the header from
     * received packets, so incoming headers are taken to have the same length.
     */
    byte[] talkHeadBytes;
    ByteBuf buffTalkHead;
    DatagramPacket packetLoginHead;

    public Saudioclient(Context context, String destUUID, int trantype, List<String> userIds) {
        super();
        this.context = context;
        this.destUUID = destUUID;
        this.trantype = trantype;
        this.userIds = userIds;
        m_in_q = new LinkedList<short[]>();
        m_in_q_byte = new LinkedList<byte[]>();
        m_users_data = new ConcurrentHashMap<String, ConcurrentLinkedQueue<short[]>>();
        m_users_data_byte = new ConcurrentHashMap<String, ConcurrentLinkedQueue<byte[]>>();
//这里直接将链路打开，并登录
//构建登录报文,登录报文为"00"+UUID+destUUID
        address = new InetSocketAddress(ConfigUtils.getIMServerUrl(context), ConfigUtils.getIMUdpServerPort(context));
        // The login payload is "00" followed by the own UUID and destUUID; getBytes uses the
        // platform default charset.
        buffLoginHead = Unpooled.copiedBuffer(("00" + ConfigUtils.getUUID(context) + destUUID).getBytes());
        packetLoginHead = new DatagramPacket(buffLoginHead, address);
        // trantype 0 gives the "01" talk prefix, and any other value gives "02".
        talkHeadBytes = (trantype == 0 ? ("01" + ConfigUtils.getUUID(context) + destUUID) : ("02" + ConfigUtils.getUUID(context) + destUUID)).getBytes();
        buffTalkHead = Unpooled.copiedBuffer(talkHeadBytes);
        // init runs last because it sends packetLoginHead and installs the receive handler, which
        // both need the headers built above.
        init();
    }


    @SuppressLint("NewApi")
    private static boolean isAECAailable() {
        return android.media.audiofx.AcousticEchoCanceler.isAvailable();
    }

    AcousticEchoCanceler acousticEchoCanceler;
    NoiseSuppressor noiseSuppressor;
    AutomaticGainControl automaticGainControl;

    /**
     * Requires m_in_rec to exist, so it is only useful after init has created the recorder; the
     * effect attaches to the recorder's audio session.
     */
    public void initAEC() {
        if (isAECAailable()) {
            int audioSession = m_in_rec.getAudioSessionId();
            acousticEchoCanceler = AcousticEchoCanceler.create(audioSession);
            if (acousticEchoCanceler != null) {
                // setEnabled returns 0 (AudioEffect.SUCCESS) when the effect was switched on.
                int code = acousticEchoCanceler.setEnabled(true);
                if (code == 0) {
                    Log.d("TAG", "aec-->success");
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private static boolean isNSAvailable() {
        return NoiseSuppressor.isAvailable();
    }

    /**
     * Failures are reported and not rethrown, so recording goes on without noise suppression.
     */
    public void initNS() {
        try {
            if (isNSAvailable()) {
                int audioSession = m_in_rec.getAudioSessionId();
                noiseSuppressor = NoiseSuppressor.create(audioSession);
                if (noiseSuppressor != null) {
                    int code = noiseSuppressor.setEnabled(true);
                    if (code == 0) {
                        Log.d("TAG", "ns-->success");
                    }
                }
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    public void initAG() {
        try {
            if (AutomaticGainControl.isAvailable()) {
                int audioSession = m_in_rec.getAudioSessionId();
                automaticGainControl = AutomaticGainControl.create(audioSession);
                if (automaticGainControl != null) {
                    int code = automaticGainControl.setEnabled(true);
                    if (code == 0) {
                        Log.d("TAG", "aec-->success");
                    }
                }
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Any exception is reported and swallowed, so fields assigned after the failing step stay
     * null; for example, channel stays null when the bind fails.
     */
    public void init() {
        try {
            // The size is in bytes. talkingByByte reads this many bytes per pass, which is
            // m_in_buf_size/2 samples.
            m_in_buf_size = AudioRecord.getMinBufferSize(
                    8000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // When echo cancellation exists, the recorder uses the VOICE_COMMUNICATION source with
            // all three effects; otherwise it uses the plain MIC source with no effects.
            if (isAECAailable()) {
                m_in_rec = new AudioRecord(
                        MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                        8000,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        m_in_buf_size);
                initAEC();
                initNS();
                initAG();
            } else {
                m_in_rec = new AudioRecord(
                        MediaRecorder.AudioSource.MIC,
                        8000,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        m_in_buf_size);
            }
            m_out_buf_size = AudioTrack.getMinBufferSize(
                    8000,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // The playback track is created on the recorder's audio session id.
            m_out_trk = new AudioTrack(
                    AudioManager.STREAM_VOICE_CALL,
                    8000,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    m_out_buf_size,
                    AudioTrack.MODE_STREAM,m_in_rec.getAudioSessionId());
            am = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
            //设置为听筒或者外放
            am.setSpeakerphoneOn(true);//打开了扩音模式
            // Both the music and the system streams are raised to their maximum volume before the
            // mode switches to in-communication.
            int max = am.getStreamMaxVolume(am.STREAM_MUSIC);
            am.setStreamVolume(am.STREAM_MUSIC, max, am.FLAG_PLAY_SOUND);
            int maxsystem = am.getStreamMaxVolume(am.STREAM_SYSTEM);
            am.setStreamVolume(am.STREAM_SYSTEM, maxsystem, am.FLAG_PLAY_SOUND);
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
            // Sized as m_in_buf_size shorts, twice the recorder's byte buffer size; talkingByShort
            // reads only frameSize samples into it.
            m_in_bytes = new short[m_in_buf_size];
            group = new NioEventLoopGroup();

            this.bootstrap = new Bootstrap();
            this.bootstrap.group(group);
            this.bootstrap.channel(NioDatagramChannel.class);
            this.bootstrap.option(ChannelOption.SO_BROADCAST, true);
            this.bootstrap.handler(new VoiceReceiveHandler(this));
            // bind(0) picks a free local port, and sync() blocks until the bind completes; replies
            // arrive on this channel and reach VoiceReceiveHandler.
            channel = this.bootstrap.bind(0).sync().channel();
            // The login packet is written once, with no retry in this code.
            channel.writeAndFlush(packetLoginHead);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }

    }

    /**
     * A null or empty list leaves the queues as they are. Otherwise all byte queues are dropped,
     * with any audio in them, and one empty queue is created per member; duplicate ids share one
     * queue. With more than one member the map holds several keys, so playTrackSoundByByte takes
     * its mixing path even when only one person speaks.
     */
    public void setGroupUsers(List<GroupUsers> users) {
        if(users!=null && users.size()>0) {
            this.usersList = users;
            m_users_data_byte.clear();
            for (GroupUsers user : this.usersList) {
                ConcurrentLinkedQueue<byte[]> queue = new ConcurrentLinkedQueue<byte[]>();
                m_users_data_byte.put(user.getUserid(), queue);
            }
        }
    }

    //开启所有声音播放
    public void startAllTrackPlay() {
        // The flag is set before the thread starts so that the loop does not exit at once.
        m_keep_playing = true;
        m_out_trk.play();
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (m_keep_playing) {
                    // With no queues at all this call returns at once and the loop spins;
                    // otherwise the AudioTrack write inside it blocks and paces the loop.
                    playTrackSoundByByte();
                }
            }
        });
        playThread.start();
    }

    /**
     * The join comes first so the play thread has finished writing before the track is stopped and
     * released. Afterwards m_out_trk is null, so startAllTrackPlay cannot be reused on this
     * instance.
     */
    public void stopAllTrackPlay() {
        m_keep_playing = false;
        try {
            if (playThread != null) {
                playThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        m_out_trk.stop();
        m_out_trk.release();
        m_out_trk = null;
        out_trk_map.clear();
    }

    public void talkingByShort() {
        try {
            m_in_rec.startRecording();
            startAllTrackPlay();
            frameSize = speex.getFrameSize();
            while (m_keep_running) {
                // Each read overwrites the shared buffer, which is why the frame is cloned before
                // it is queued.
                m_in_rec.read(m_in_bytes, 0, frameSize);
                short[] tmp_buf = m_in_bytes.clone();
                if (m_in_q.size() >= 2) {
                    short[] short_record = m_in_q.removeFirst();
                    byte[] encode_bytes = new byte[short_record.length];

                    //encodeSize不一定和encode_bytes的长度相等
                    int encodeSize = speex.encode(short_record, 0, encode_bytes, frameSize);
                    byte[] encodeCpy = new byte[encodeSize];//处理长度不够的情况
                    System.arraycopy(encode_bytes, 0, encodeCpy, 0, encodeSize);
                    byte[] talkBytes = new byte[talkHeadBytes.length + encodeSize];
                    System.arraycopy(talkHeadBytes, 0, talkBytes, 0, talkHeadBytes.length);
                    System.arraycopy(encodeCpy, 0, talkBytes, talkHeadBytes.length, encodeSize);
                    ByteBuf buf = Unpooled.copiedBuffer(talkBytes);
                    DatagramPacket packet = new DatagramPacket(buf, address);
                    // A muted frame is still encoded; only the write is skipped.
                    if (m_quite_talking == false) {
                        channel.writeAndFlush(packet);
                    }

                }
                m_in_q.add(tmp_buf);
            }
            m_in_rec.stop();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }

    }

    public void setQuiteTalking(boolean setValue) {
        m_quite_talking = setValue;
    }

    /**
     * Reads byte pairs as little-endian shorts and ignores a trailing odd byte. Example: bytes
     * {0x10, 0x00, 0xF0, 0xFF} give 16 and -16, and the result is 256 + 256 = 512. Each product is
     * at most 32768², which still fits in an int.
     */
    public long calcSqureSum(byte[] audioData) {
        // 将 byte 数组转换为 short 数组
        short[] shortArray = new short[audioData.length / 2];
        for (int i = 0; i < shortArray.length; i++) {
            shortArray[i] = (short) ((audioData[i * 2] & 0xFF) | ((audioData[i * 2 + 1] & 0xFF) << 8));
        }

        long sumSquares = 0;
        // 计算 PCM 数据的平方和
        for (int i = 0; i < shortArray.length; i++) {
            sumSquares += shortArray[i] * shortArray[i];
        }
        return sumSquares;
    }

    /**
     * Sends raw, unencoded PCM with the same two-block delay as talkingByShort, and drops quiet
     * blocks by an energy threshold.
     */
    public void talkingByByte() {
        try {
            byte[] m_in_bytes_local = new byte[m_in_buf_size];
            m_in_rec.startRecording();
            startAllTrackPlay();
            // frameSize here is the sample count of one read; it is also the length addVoiceData
            // and play use for decoded frames.
            frameSize = m_in_buf_size / 2;
            while (m_keep_running) {
                m_in_rec.read(m_in_bytes_local, 0, m_in_buf_size);
                byte[] tmp_buf = m_in_bytes_local.clone();
                if (m_in_q_byte.size() >= 2) {
                    byte[] byte_record = m_in_q_byte.removeFirst();
                    if (m_quite_talking == false) {
                        // The sum of squares is divided by the byte count, not the sample count.
                        // Example: with m_in_buf_size 640 and every sample ±100, 320 × 10000 / 640
                        // = 5000, which is about 37 dB, so the block is sent. With every sample
                        // ±2, 1280 / 640 = 2, about 3 dB, so it is dropped. All-zero input gives
                        // log10(0) = -Infinity, which also drops the block.
                        double powRet = (double) calcSqureSum(byte_record) / m_in_buf_size;
                        double retDb = 10 * Math.log10(powRet);
                        //不小于10的时候发出去，不然不发送
                        if (retDb < 10) {
                            continue;
                        }
                        Log.d("分贝值", ":" + retDb);
                        //字节拼接
                        byte[] talkBytes = new byte[talkHeadBytes.length + byte_record.length];
                        System.arraycopy(talkHeadBytes, 0, talkBytes, 0, talkHeadBytes.length);
                        System.arraycopy(byte_record, 0, talkBytes, talkHeadBytes.length, byte_record.length);
                        ByteBuf buf = Unpooled.copiedBuffer(talkBytes);
                        DatagramPacket packet = new DatagramPacket(buf, address);
                        channel.writeAndFlush(packet);
                    }
                }
                m_in_q_byte.add(tmp_buf);
            }
            m_in_rec.stop();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }


    }

    @Override
    public void run() {
        m_keep_running = true;
        talkingByByte();
    }

    public boolean isM_keep_running() {
        return m_keep_running;
    }

    public void setM_keep_running(boolean value) {
        m_keep_running = value;
    }



    //addVoiceData()是用于将对应的声音，装入哈希表中，key为userid,value是保存音频原始数据ConcurrentLinkedQueue<short[]>
    public void addVoiceData(byte[] bReceive) {
        try {
            if (bReceive != null) {

                // Packet layout: bytes 0–1 are the type, bytes 2–37 the sender id, and the payload
                // starts after talkHeadBytes.length bytes. A packet shorter than the header
                // throws, and the empty catch drops it.
                byte[] des = new byte[bReceive.length - talkHeadBytes.length];
                byte[] useridbytes = new byte[36];
                System.arraycopy(bReceive, 2, useridbytes, 0, 36);
                String userid = new String(useridbytes);
                ConcurrentLinkedQueue<short[]> q = m_users_data.get(userid);
                if (q == null) {
                    q = new ConcurrentLinkedQueue<short[]>();
                    m_users_data.put(userid, q);
                }
                System.arraycopy(bReceive, talkHeadBytes.length, des, 0, des.length);
                // frameSize is 0 until a talking loop sets it, and the decoded frame has exactly
                // that length.
                short[] outBytes = new short[frameSize];
                speex.decode(des, outBytes, des.length);
                q.add(outBytes);
            }

        } catch (Exception e) {

        }
    }

    public void addVoiceDataByByte(byte[] bReceive) {
        try {
            // Packets that arrive before setOnline(true) are discarded rather than buffered.
            if(isOnline()==false) return ;
            //将key存入集合
            if (bReceive != null) {

                // The same header layout as in addVoiceData. The payload is queued as raw bytes
                // and played without decoding.
                byte[] des = new byte[bReceive.length - talkHeadBytes.length];
                byte[] useridbytes = new byte[36];
                System.arraycopy(bReceive, 2, useridbytes, 0, 36);
                String userid = new String(useridbytes);
                ConcurrentLinkedQueue<byte[]> q = m_users_data_byte.get(userid);
                if (q == null) {
                    q = new ConcurrentLinkedQueue<byte[]>();
                    m_users_data_byte.put(userid, q);
                }
                System.arraycopy(bReceive, talkHeadBytes.length, des, 0, des.length);
                q.add(des);
            }

        } catch (Exception e) {
        }
    }
    /**
     * With one queue, its next frame is written directly. Otherwise the next frame of each
     * non-empty queue is averaged. The divisor counts every queue, empty ones included: with
     * values 300 and 600 and one idle user, the result is (300 + 600 + 0) / 3 = 300.
     */
    public void playTrackSound() {
        //清空集合时，直接退出
        if(m_users_data.size()<=0) return ;
        if (m_users_data.size() == 1) {
            for (ConcurrentLinkedQueue<short[]> q : m_users_data.values()) {
                short[] data = q.poll();
                if (data != null) {
                    m_out_trk.write(data, 0, data.length);
                    return;
                }
            }
        }
        short[] shortBytesV = new short[frameSize];
        short[] outBytesV = new short[frameSize];
        short[][] catchBytes = new short[m_users_data.size()][frameSize];
        int k = 0;
        for (ConcurrentLinkedQueue<short[]> q : m_users_data.values()) {
            short[] shortBytes = q.poll();
            if (shortBytes != null) {
                for (int ii = 0; ii < shortBytes.length; ii++) {
                    catchBytes[k][ii] = shortBytes[ii];
                }
                k++;
            }
        }
        // The mixed samples are written out as little-endian bytes, low byte first.
        byte[] outBytes = new byte[frameSize * 2];
        for (int mm = 0; mm < frameSize; mm++) {
            int sum = 0;
            for (int nn = 0; nn < catchBytes.length; nn++)
                sum += catchBytes[nn][mm];
            shortBytesV[mm] = (short) (sum / catchBytes.length);
        }
        for (int mm = 0; mm < frameSize; mm++) {
            outBytes[mm * 2] = (byte) (shortBytesV[mm] & 0x00FF);
            outBytes[mm * 2 + 1] = (byte) ((shortBytesV[mm] & 0xFF00) >> 8);
        }
        m_out_trk.write(outBytes, 0, outBytes.length);
    }

    /**
     * With exactly one queue, its next block is written as is. If that queue is empty, control
     * falls through to the mixing code below, which then writes a block of zeros.
     */
    public void playTrackSoundByByte() {
        if(m_users_data_byte.size()<=0) return ;
        //只有一个人
        if (m_users_data_byte.size() == 1) {
            for (ConcurrentLinkedQueue<byte[]> q : m_users_data_byte.values()) {
                byte[] data = q.poll();
                if (data != null) {
                    m_out_trk.write(data, 0, data.length);
                    return;
                }
            }
        }
        //超过一个人说话，采用混音播放的方式
        //定义一个数组存储各个用户合并的数据
        short[][] dataArray=new short[m_users_data_byte.size()][m_in_buf_size/2];
        //定义一个结果数组
        short[] outBytesV=new short[m_in_buf_size/2];
        int[] shortBytesV=new int[m_in_buf_size/2];
        int k=0;
        for (ConcurrentLinkedQueue<byte[]> q : m_users_data_byte.values()) {
            byte[] data = q.poll();
            //混音播放
            if (data != null && k < dataArray.length) {
                for(int ii=0;ii<data.length;ii++){
                    if(ii<data.length/2 && ii<outBytesV.length) {
                        // Each pair of bytes is read as a little-endian sample.
                        dataArray[k][ii]= (short) ((data[ii*2] & 0xFF) | ((data[ii*2+1] & 0xFF) << 8));
                        if(ii==0) shortBytesV[ii]=0;
                        shortBytesV[ii]+=dataArray[k][ii];
                        // A running average over the streams mixed so far. Example at index 5: the
                        // first stream gives 100, so the output is 100; a second stream with 300
                        // brings the sum to 400, and the output becomes 400 / 2 = 200.
                        outBytesV[ii]=(short)(shortBytesV[ii]/(k+1));
                    }
                }
                k++;
            }
        }
        // Each call writes m_in_buf_size/2 samples; positions no stream filled stay zero.
        m_out_trk.write(outBytesV, 0, outBytesV.length);
    }


    /**
     * 混音数据
     * @param rawAudioBytes 二维数组，每维对应一路音频，内容是原始声音流
     * @return 混音结果
     */
    short[] mixRawAudioBytes(byte[][] rawAudioBytes) {
        if (rawAudioBytes == null || rawAudioBytes.length == 0) {
            return null;
        }
        int row = rawAudioBytes.length;
        // The sample count comes from the first row, so every row must hold at least 2 × col
        // bytes.
        int col = rawAudioBytes[0].length/2;
        //初始化二维数组，行为音频路数，列为每路采样数
        short[][] lraws = new short[row][col];
        for (int j = 0; j < row; j++) {
            for (int i = 0; i < col; i++) {
                /** 读取两个byte， 组成一个short :低位在前，高位在后 */
                lraws[j][i] = (short)((rawAudioBytes[j][i * 2] & 0xff) | (rawAudioBytes[j][i * 2 + 1] & 0xff) << 8);
            }
        }

        short[] results = new short[col];
        for (int i = 0; i < col; i++) {
            // 取平均值
            int sum = 0;
            for (int j = 0; j < row; j++) {
                sum += lraws[j][i];
            }
            // The sum is kept in an int so two rows of 30000 cannot overflow a short; rows of 1000
            // and -200 average to 400.
            results[i] = (short) (sum / row);
        }

        return results;
    }

    /**
     * Decodes one packet and returns its samples without queuing them; it returns null for null
     * input or on any exception.
     */
    public short[] play(byte[] bReceive) {
        try {
            if (bReceive != null) {

                byte[] des = new byte[bReceive.length - talkHeadBytes.length];
                byte[] useridbytes = new byte[36];
                System.arraycopy(bReceive, 2, useridbytes, 0, 36);
                String userid = new String(useridbytes);
                System.arraycopy(bReceive, talkHeadBytes.length, des, 0, des.length);
                short[] outBytes = new short[frameSize];
                speex.decode(des, outBytes, des.length);
                return outBytes;
            }

        } catch (Exception e) {

        }
        return null;
    }

    /**
     * The network is closed first so no more packets are queued. The recorder is released before
     * stopAllTrackPlay joins the playback thread and frees the track, and the effects are released
     * last.
     */
    public void stopPlay() {
        m_keep_running = false;
        try {
            channel.close();
            if (group != null) {
                group.shutdownGracefully();
            }
            m_in_rec.stop();
            m_in_rec.release();
            m_in_rec=null;
            stopAllTrackPlay();
            //不为空时释放音效资源
            if (acousticEchoCanceler != null) {
                acousticEchoCanceler.setEnabled(false);
                acousticEchoCanceler.release();
            }
            if (noiseSuppressor != null) {
                noiseSuppressor.setEnabled(false);
                noiseSuppressor.release();
            }
            if (automaticGainControl != null) {
                automaticGainControl.setEnabled(false);
                automaticGainControl.release();
            }
            // Clears the shared instance so getInstance creates a fresh client next time.
            client = null;
        } catch (Exception ex) {

            Log.d("sleep exceptions...\n", "");
            CrashReport.postCatchedException(ex);
        }
    }
    /**
     * Performs the same teardown as stopPlay but first checks channel for null; freeInstance calls
     * it.
     */
    public void free() {
        m_keep_running = false;
        try {
            if (channel != null) {
                channel.close();
            }
            if (group != null) {
                group.shutdownGracefully();
            }
            m_in_rec.stop();
            m_in_rec.release();
            m_in_rec=null;
            stopAllTrackPlay();
            //不为空时释放音效资源
            if (acousticEchoCanceler != null) {
                acousticEchoCanceler.setEnabled(false);
                acousticEchoCanceler.release();
            }
            if (noiseSuppressor != null) {
                noiseSuppressor.setEnabled(false);
                noiseSuppressor.release();
            }
            if (automaticGainControl != null) {
                automaticGainControl.setEnabled(false);
                automaticGainControl.release();
            }
            client = null;
        } catch (Exception ex) {
            Log.d("sleep exceptions...\n", "");
            CrashReport.postCatchedException(ex);
        }
    }

}
