/*
 * Captures local audio and video, encodes it and passes each encoded frame through an MPreSend
 * send preprocessor to a SendListener. start and stop take a TYPE_AUDIO/TYPE_VIDEO bitmask and an
 * option. For video, option 1 marks preview and any other value marks sending. For audio, option 2
 * builds the encoder and sender, and option 1 opens a local renderer. The capture callbacks do
 * their work under audioLock or videoLock. Each MPreSend is initialised with this object as its
 * callback, and onAfterSendPreprocess relays the result to the listener. A restarting flag makes
 * frame, key-frame, snapshot and settings calls skip work while the camera is being reopened. For
 * capture devices 6 and 7, a KeepAliveTask thread reapplies server parameters and restarts
 * capture.
 */
package sw.vc3term.sdk;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceView;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.List;

import sw.pub.LogFile;
import sw.pub.PubCfg;
import sw.pub.PubFun;
import sw.term.core.IAudioCapture;
import sw.term.core.IAudioCodec;
import sw.term.core.IAudioRender;
import sw.term.core.IVideoCapture;
import sw.term.core.IVideoCodec;
import sw.term.core.SwMediaCapture;
import sw.term.core.SwMediaCodec;
import sw.term.core.SwMediaRender;
import sw.term.core.VideoCaptureNet;
import sw.vc3term.sdk.preprocess.CMediaPreDef;
import sw.vc3term.sdk.preprocess.MPreSend;

/**
 * One instance is registered as the callback for audio capture, video capture, still pictures and
 * send preprocessing, so all four kinds of event come back into the state below.
 */
class MediaGraphSend implements Camera.PictureCallback, IAudioCapture.IAudioCaptureCallback, IVideoCapture.IVideoCaptureCallback, MPreSend.ISendPreprocessCallback {
    private static final String TAG = "MediaGraphSend";

    /**
     * These are bit flags that callers OR together; reset passes TYPE_AUDIO | TYPE_VIDEO, which is
     * 3. TYPE_VIDEO is also written into the video sender config as its mediaType.
     */
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * onSnapshot is called once for each takeSnapshot: directly with false when the shot cannot
     * start, otherwise from onPictureTaken. onEncodedFrame receives every preprocessed audio or
     * video frame.
     */
    interface SendListener {
        public void onSnapshot(String path, boolean ok);
        public void onEncodedFrame(int type, byte[] data, int off, int len);
    }

    private SendListener listener = null;

    /**
     * Guards camera, encoder, sender, flag and buffer state. Every method that also takes
     * SdkConfig.videoLock takes this lock first, and that order must be kept to avoid deadlock.
     */
    private Object videoLock = new Object();
    /**
     * The camera stays open while either videoPreview or videoSending is true; stop closes it only
     * when both are false.
     */
    private boolean videoPreview = false;
    private boolean videoSending = false;
    /**
     * Incremented for each video frame handed to videoSender, from both onVideoCapData and
     * onVideoNetCapData. It is not reset when the sender is rebuilt.
     */
    private int frameIndex = 0;
    private IVideoCapture camera = null;
    private IVideoCodec videoEncoder = null;
    /**
     * Reused for every checkOut call, which fills in the flags and presentation time of the next
     * pending encoded output.
     */
    private IVideoCodec.OutInfo outInfo = new IVideoCodec.OutInfo();
    /**
     * Grown on demand in 64 KiB multiples and never shrunk; encoded data is written at offset 256
     * inside it.
     */
    private ByteBuffer encodeBuffer = null;
    private MPreSend videoSender = null;
    /**
     * While true, frame callbacks, key-frame requests, snapshots and CameraSettings calls do
     * nothing. It is set by pause, resetCamera and restartCameraAsync.
     */
    private boolean restarting = false;
    /**
     * Set by takeSnapshot and read by onPictureTaken; it is never cleared, so a later picture
     * callback reuses the last path.
     */
    private String snapshotPath = null;
    /**
     * While true, openCamera returns without opening devices 0 and 1. openCameraAsync sets it, and
     * only restartCameraAsync clears it.
     */
    private boolean cameraStarting = false;
    private CameraSettings cameraSettings = new CameraSettings();

    /**
     * Guards all audio capture, encode and send objects; start takes SdkConfig.audioCfgLock only
     * while holding it.
     */
    private Object audioLock = new Object();
    private boolean audioRunning = false;
    private int audioFrameIndex = 0;
    private IAudioCapture audioCapture = null;
    private IAudioCodec audioEncoder = null;
    /**
     * Holds one encoded audio packet and is reused for every packet; its array is passed straight
     * to the sender.
     */
    private ByteBuffer audioEncodeBuffer = null;
    private MPreSend audioSender = null;
    /**
     * Created lazily in onAudioCapData while PubCfg.sTalkCodecName is non-empty, and released by
     * stop with option 2.
     */
    private MPreSend talkSender = null;

    /**
     * Updated after every encoded video output; it throttles the encode log.
     */
    private long lastStatTime = 0;
    /**
     * Updated on every captured video frame; KeepAliveTask treats more than 20000 ms without an
     * update as a lost signal.
     */
    private long lastFrameTime = 0;

    private KeepAliveTask keepAliveTask = null;
    /**
     * Tells KeepAliveTask to reapply network capture parameters and start capture again on its
     * next pass.
     */
    private boolean serverParamPending = false;

    private SdkMain sdkMain = null;

    private IAudioRender audioRender = null;

    /**
     * Set by requestKeyFrame when a capture object exists; only KeepAliveTask consumes it, and
     * only for devices 6 and 7.
     */
    private boolean keyFramePending = false;

    public CameraSettings getCameraSettings() { return cameraSettings; }

    /**
     * Must be called before start, stop or any capture callback, because stop and onAudioCapData
     * dereference sdkMain without a null check.
     */
    public void setup(SendListener l, SdkMain inst){
        this.listener = l;
        this.sdkMain = inst;
    }

    /**
     * Only stops the keep-alive thread, the camera and the audio renderer; encoders, senders and
     * audio capture are left to stop(). The keep-alive thread sees the stop flag after its current
     * 200 ms sleep.
     */
    public void release(){
        if ( keepAliveTask != null ){
            keepAliveTask.stop();
            keepAliveTask = null;
        }

        synchronized ( videoLock ){
            if ( camera != null ){
                camera.stop();
                camera.release();
                camera = null;
            }
        }

        if ( audioRender != null ){
            audioRender.stop();
            audioRender.release();
            audioRender = null;
        }
    }

    /**
     * Read without taking videoLock, so it can lag a concurrent start or stop.
     */
    public boolean isVideoSending(){
        return videoSending;
    }

    /**
     * Each object is created only when its field is null, so repeated calls with the same option
     * do not create duplicates. Audio capture is shared by both options: whichever opens it first,
     * the other reuses it. audioRunning is set for any option, even one that built no encoder.
     */
    @SuppressLint("NewApi")
    public void start(int mediaType, int optionType){
        if ( (mediaType & TYPE_AUDIO) != 0 ){
            synchronized (audioLock){
                // Holding audioCfgLock keeps the encoder, sender and capture all built from one
                // consistent snapshot of SdkConfig.audioCfg.
                synchronized (SdkConfig.audioCfgLock){
                    if ( optionType == 2 ){
                        if ( audioEncoder == null ){
                            audioEncoder = SwMediaCodec.createAudioEnc(SdkConfig.audioCfg.encCodec, SdkConfig.audioCfg.sampleRate, SdkConfig.audioCfg.bitsPerSample, SdkConfig.audioCfg.channels);
                            audioEncoder.setExParam(1, "48000");    // 编码器兼容处理
                        }
                        if ( audioEncodeBuffer == null ){
                            // 1024 + 256 = 1280 bytes, reused for every encoded audio packet.
                            audioEncodeBuffer = ByteBuffer.allocate(1024 + 256); // 事先分配1024字节发送数据 + 256字节扩展空间
                        }
                        if ( audioSender == null ){
                            audioSender = new MPreSend();
                            MPreSend.CfgAudio audioCfg = new MPreSend.CfgAudio();
                            audioCfg.mediaType = TYPE_AUDIO;
                            audioCfg.codec = SdkConfig.audioCfg.encCodec;
                            audioCfg.sampleRate = SdkConfig.audioCfg.sampleRate;
                            audioCfg.bitsPerSample = SdkConfig.audioCfg.bitsPerSample;
                            audioCfg.channels = SdkConfig.audioCfg.channels;
                            audioCfg.bitrate = SdkConfig.audioCfg.encBitrate;
                            audioCfg.audioPrior = SdkConfig.audioCfg.audioPrior;
                            audioCfg.fecLostPercent = SdkConfig.audioCfg.fecLostPercent;
                            audioSender.init(SdkConfig.localMediaId, audioCfg, this);
                        }
                    }

                    // Option 1 opens the renderer used for loopback in onAudioCapData; both
                    // options then make sure capture is running.
                    if ( optionType == 2 || optionType == 1 ){
                        if ( optionType == 1 ){
                            if ( audioRender == null ){
                                audioRender = SwMediaRender.openAudioRender();
                                audioRender.start(SdkConfig.audioOutDevType, SdkConfig.audioCfg.sampleRate, SdkConfig.audioCfg.bitsPerSample, SdkConfig.audioCfg.channels, 5);
                            }
                        }

                        if ( audioCapture == null ){
                            audioCapture = SwMediaCapture.openAudioCapture(5, SdkConfig.audioCfg.sampleRate, SdkConfig.audioCfg.bitsPerSample, SdkConfig.audioCfg.channels, this);
                            audioCapture.start();
                        }
                    }
                }

                audioRunning = true;
            }
        }

        if ( (mediaType & TYPE_VIDEO) != 0 ){
            synchronized ( videoLock ){
                synchronized ( SdkConfig.videoLock ){
                    // openCamera can return without opening anything, for example while
                    // cameraStarting is set or when no preview surface exists. The flags below are
                    // still set so that resume or restartCameraAsync opens the camera later.
                    openCamera();

                    if ( optionType == 1 )
                        videoPreview = true;
                    else
                        videoSending = true;
                }
            }
        }
    }

    /**
     * Option 2 tears down the sending side. Option 1 tears down preview and the renderer, but
     * releases audio capture only when no encoder exists, because the sending side still needs it.
     * For video, the camera is stopped once neither preview nor sending remains.
     */
    public void stop(int mediaType, int optionType){
        if ( (mediaType & TYPE_AUDIO) != 0 ){
            synchronized ( audioLock ){
                if ( optionType == 2 ){
                    audioRunning = false;

                    // With loopback enabled, capture is kept so that onAudioCapData can keep
                    // feeding the renderer.
                    if ( audioCapture != null && sdkMain.config().getLoopAudioStat() == false ){
                        audioCapture.stop();
                        audioCapture.release();
                        audioCapture = null;
                    }

                    if ( audioEncoder != null ){
                        audioEncoder.release();
                        audioEncoder = null;
                    }

                    if ( audioSender != null ){
                        audioSender.release();
                        audioSender = null;
                    }

                    if ( talkSender != null ){
                        talkSender.release();
                        talkSender = null;
                    }
                }

                if ( optionType == 1 ){
                    // A non-null audioEncoder means sending is still active and its capture must
                    // stay open.
                    if ( audioEncoder == null && audioCapture != null )
                    {
                        audioCapture.stop();
                        audioCapture.release();
                        audioCapture = null;
                    }

                    if ( audioRender != null ){
                        audioRender.stop();
                        audioRender.release();
                        audioRender = null;
                    }
                }
            }
        }

        if ( (mediaType & TYPE_VIDEO) != 0 ){
            synchronized ( videoLock ){
                if ( optionType == 1 ){
                    videoPreview = false;
                }
                else{
                    videoSending = false;

                    if ( this.videoEncoder != null ){
                        this.videoEncoder.release();
                        this.videoEncoder = null;
                    }

                    if ( this.videoSender != null ){
                        this.videoSender.release();
                        this.videoSender = null;
                    }
                }

                // Devices 6 and 7 are only stopped and their capture object is kept; openCamera's
                // else branch later reuses it through serverParamPending.
                if( !videoPreview && !videoSending ){
                    if ( this.camera != null ){
                        this.camera.stop();

                        if ( SdkConfig.videoCapDevId != 6 && SdkConfig.videoCapDevId != 7 ) {
                            this.camera.release();
                            this.camera = null;
                        }
                    }
                }

                // This pause runs while holding videoLock, so frame callbacks and other video
                // calls block for about 100 ms.
                PubFun.sleep(100);
                System.gc();
            }
        }
    }

    // 挂起: 关闭摄像头, 保留预览/发送状态以便 resume 时重新打开
    public void pause(){
        // restarting stays true until resume, and the preview and sending flags are kept so resume
        // knows whether to reopen.
        synchronized ( videoLock ){
            restarting = true;
            closeCamera();
        }
    }

    /**
     * Reopens only if something is still active, and clears restarting even when openCamera fails
     * or skips.
     */
    public void resume(){
        synchronized ( videoLock ){
            if ( videoPreview || videoSending ){
                synchronized ( SdkConfig.videoLock ){
                    openCamera();
                }
            }
            restarting = false;
        }
    }

    // 引擎复位: 停止音视频发送
    public void reset(){
        // Only the sending side of both media is stopped; preview and the renderer stay as they
        // are.
        stop(TYPE_AUDIO | TYPE_VIDEO, 2);
    }

    /**
     * On a new thread, checks that the device id is in range, marks cameraStarting and closes the
     * camera, but does not reopen it. Devices 0 and 1 then stay closed until restartCameraAsync
     * clears cameraStarting.
     */
    public void openCameraAsync(){
        Thread threadStart = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized ( videoLock ){
                    if ( SdkConfig.videoCapDevId < 0 || SdkConfig.videoCapDevId >= SwMediaCapture.getNumberOfCameras() )
                        return;

                    cameraStarting = true;
                    closeCamera();
                }
            }
        });
        threadStart.start();
    }

    /**
     * Sets restarting without the lock so frame callbacks stop at once. It waits 100 ms, closes
     * the camera unless openCameraAsync already did, waits again, and reopens it if preview or
     * sending is active.
     */
    public void restartCameraAsync(){
        Thread threadStart = new Thread (new Runnable() {
            @Override
            public void run() {
                restarting = true;

                PubFun.sleep(100);

                // If cameraStarting is already true, openCameraAsync has closed the camera, so the
                // close step is skipped.
                if ( !cameraStarting ){
                    synchronized ( videoLock ){
                        if ( SdkConfig.videoCapDevId >= 0 && SdkConfig.videoCapDevId < SwMediaCapture.getNumberOfCameras() ){
                            cameraStarting = true;
                            closeCamera();
                        }
                    }

                    PubFun.sleep(100);
                }

                // This must be cleared before openCamera, or openCamera returns early for devices
                // 0 and 1 and the camera stays closed.
                cameraStarting = false;

                synchronized ( videoLock ){
                    if( videoPreview || videoSending)
                        openCamera();
                }

                restarting = false;
            }
        });
        threadStart.start();
    }

    /**
     * Does nothing unless video is active and no restart is in progress. The local encoder is
     * asked directly, and the capture object is flagged for the keep-alive thread.
     */
    public void requestKeyFrame(){
        synchronized ( videoLock ){
            if ( videoPreview || videoSending ){
                if ( restarting == false ){
                    LogFile.i(TAG, "插入一个I帧");
                    if ( camera != null ){
                        keyFramePending = true;
                    }
                    if ( videoEncoder != null ){
                        videoEncoder.insetKeyFrame();
                    }
                }
            }
        }
    }

    /**
     * The listener is called with false, while videoLock is still held, when there is no active
     * camera, a restart is running or takePicture returns false. On success the outcome comes
     * later through onPictureTaken.
     */
    public void takeSnapshot(String path){
        synchronized (videoLock){
            boolean result = false;
            if ( camera != null && ( videoPreview || videoSending ) ){
                if ( restarting == false ){
                    snapshotPath = path;
                    result = camera.takePicture(null, null, this);
                }
            }

            if ( result == false ){
                if ( listener != null ){
                    listener.onSnapshot(path, result);
                }
            }
        }
    }
    @Override
    public void onAudioCapData(ByteBuffer data, int len, IAudioCapture ai) {
        if ( SdkConfig.started )
            return;

        synchronized ( audioLock ){
            if ( sdkMain.config().getLoopAudioStat() && audioRender != null ){
                audioRender.inData(data, data.arrayOffset(), len, 0);
            }

            if ( audioRunning && audioEncoder != null ){
                long timestamp = System.currentTimeMillis();
                applyVolume(data, len);

                AECNew.nearend_audio( data, len, SdkConfig.audioCfg.sampleRate);
                if( PubCfg.sTalkCodecName.isEmpty() ) {
                    // Encoder codec 2 at 16000 Hz is fed 8000 Hz audio. For example, 640 input
                    // bytes become 320 bytes after resampleAudio averages each pair of samples.
                    // The 2560-byte buffer is allocated afresh on each callback.
                    if(SdkConfig.audioCfg.encCodec == 2 && SdkConfig.audioCfg.sampleRate == 16000) {
                        ByteBuffer inData = ByteBuffer.allocateDirect(2560); // 定量数据分配空间
                        int lenInData1 = resampleAudio(data, len, SdkConfig.audioCfg.sampleRate, inData, 8000);

                        int encodeLen = audioEncoder.inData(inData, 0, lenInData1, audioEncodeBuffer);
                        if (encodeLen > 0)
                            audioSender.doSendPreprocess(audioFrameIndex++, audioEncodeBuffer.array(), 0, encodeLen, timestamp, 0);
                    }
                    else
                    {
                        // The encoder reads from the heap array at arrayOffset and writes into
                        // audioEncodeBuffer, which is sent from index 0.
                        int encodeLen = audioEncoder.inData(data, data.arrayOffset(), len, audioEncodeBuffer);
                        if (encodeLen > 0)
                            audioSender.doSendPreprocess(audioFrameIndex++, audioEncodeBuffer.array(), 0, encodeLen, timestamp, 0);
                    }
                }
                else
                {
                    // The talk path sends the volume-adjusted PCM without encoding, with frame
                    // index 0 and timestamp 0.
                    if( talkSender == null ){
                        talkSender = new MPreSend();
                        MPreSend.CfgTalk audioCfg = new MPreSend.CfgTalk();
                        audioCfg.mediaType = 256;
                        UADef.HostInfo pInfo = sdkMain.ua().getTermList().get(PubCfg.sTalkCodecName);
                        // If the named terminal is not in the list, the talk name is cleared and
                        // this buffer is dropped; later callbacks take the normal encode path.
                        if( pInfo == null)
                        {
                            PubCfg.sTalkCodecName = "";
                            talkSender = null;
                            return;
                        }
                        audioCfg.uDestIP = CMediaPreDef.OverTurnInt(pInfo.mediaId);
                        audioCfg.StreamType = PubFun.getPrefixbyCodecType(pInfo.subType);
                        audioCfg.Reserved = 0;
                        audioCfg.Reserved1 = 0;
                        audioCfg.MultAddr = pInfo.multiIP;
                        talkSender.init(SdkConfig.localMediaId, audioCfg, this);
                    }
                    talkSender.doSendPreprocess(0, data.array(), data.arrayOffset(), len, 0, 0);
                }
            }
        }
    }

    @Override
    public void onVideoCapData(byte[] data, int width, int height, IVideoCapture v) {
        lastFrameTime = System.currentTimeMillis();

        if ( videoSending && restarting == false ){
            if ( data == null || width <= 0 || height <= 0 )
                return;

            if ( SdkConfig.started )
                return;

            synchronized ( videoLock ){
                if ( videoSending && restarting == false ){
                    synchronized ( SdkConfig.videoLock ){
                        // A size change rebuilds the encoder. For example, frames changing from
                        // 640x480 to 1280x720 set encodingChanged, and the next step creates the
                        // encoder at 1280x720.
                        if ( SdkConfig.overrideCapWidth != width || SdkConfig.overrideCapHeight != height ){
                            SdkConfig.encodingChanged = true;
                            SdkConfig.overrideCapWidth = width;
                            SdkConfig.overrideCapHeight = height;
                        }

                        // videoSender == null also covers the first frame after start or after
                        // stop released the sender.
                        if ( SdkConfig.encodingChanged || videoSender == null ){
                            int cameraId = v.getCameraId();
                            initVideoEncoder(cameraId);
                            SdkConfig.encodingChanged = false;
                        }
                    }

                    // For devices 6 and 7, initVideoEncoder creates only a sender, so the method
                    // returns here and those frames are sent by onVideoNetCapData.
                    if ( videoEncoder == null )
                        return;

                    long timestamp = System.currentTimeMillis();
                    // The timestamp is given in microseconds (ms × 1000), the same unit as
                    // outInfo.presentationTimeUs read back below.
                    int lenEncode = videoEncoder.inData(ByteBuffer.wrap(data), 0, data.length, timestamp * 1000, 0) ? 1 : 0;
                    // Drains every output that is ready, because one input frame can produce zero
                    // or more encoded outputs.
                    while ( true ){
                        lenEncode = videoEncoder.checkOut(outInfo);
                        if ( lenEncode <= 0 )
                            break;

                        int bufLen = 0;
                        int headroom = 64;
                        int offset = 256;
                        if ( encodeBuffer != null )
                            bufLen = encodeBuffer.capacity();

                        // The buffer needs lenEncode + 320 bytes. The new size adds one 64 KiB
                        // block and then rounds down, so it always exceeds that need. For example,
                        // lenEncode 100000 gives 165856, which rounds down to 131072.
                        if ( bufLen < lenEncode + 4 + 60 + offset ){
                            // 避免尺寸多变,降低重新分配内存次数
                            encodeBuffer = null;
                            System.gc();

                            int blockSize = 64 * 1024;
                            bufLen = lenEncode + offset + headroom + blockSize;
                            bufLen -= bufLen % blockSize;
                            encodeBuffer = ByteBuffer.allocate(bufLen);

                            LogFile.i(TAG, "分配编码数据缓存, size=" + bufLen);
                        }

                        timestamp = System.currentTimeMillis();
                        // Writing at offset 256 leaves room in front of the payload; offset may
                        // move forward below.
                        lenEncode = videoEncoder.outData(encodeBuffer, offset, true);
                        if(lenEncode > 0) {
                            long curTime = System.currentTimeMillis();
                            // lastStatTime is updated after every output, so this logs only when
                            // two outputs are at least 500 ms apart.
                            if((curTime - lastStatTime) >= 500)
                            {
                                LogFile.i(TAG, "video encode len = " + lenEncode + ", timestamp = " + outInfo.presentationTimeUs + ", time = " + (curTime - timestamp) + ", total time = " + (curTime - lastStatTime) + "ms");
                            }
                            lastStatTime = curTime;
                            int encodeType;
                            // Either of the two low flag bits marks the output as type 1, and any
                            // other output is type 2.
                            if ((outInfo.flag & 2) != 0 || (outInfo.flag & 1) != 0)
                                encodeType = 1;
                            else
                                encodeType = 2;     // 区分编码类型
                            timestamp = outInfo.presentationTimeUs / 1000;                    // us时间戳->ms时间戳
                            if((SdkConfig.videoCfg.encCodec == 1 || SdkConfig.videoCfg.encCodec == 2))
                            {
                                byte[] encodeDataTmp = encodeBuffer.array();
                                // If the payload at 256 starts with a 4-byte start code followed
                                // by byte 0x09, that 6-byte unit is skipped: offset becomes 262
                                // and the length drops by 6.
                                if(encodeDataTmp != null && lenEncode > 6 && encodeDataTmp[260] == 0x9 && encodeDataTmp[256] == 0 && encodeDataTmp[257] == 0 && encodeDataTmp[258] == 0 && encodeDataTmp[259] == 1)
                                {
                                    offset = 262;
                                    lenEncode -= 6;
                                }
                                // An output whose first unit has header type 7 or 8 (the low 5
                                // bits) is sent as type 1, even when outInfo.flag did not mark it.
                                if(encodeDataTmp != null && lenEncode > 5 && encodeDataTmp[offset + 0] == 0 && encodeDataTmp[offset + 1] == 0 && encodeDataTmp[offset + 2] == 0 && encodeDataTmp[offset + 3] == 1 )
                                {
                                    byte tmp = (byte)(encodeDataTmp[offset + 4] & 0x1f);
                                    if( tmp == 7 || tmp == 8) // 7=sps, 8=pps
                                    {
                                        encodeType = 1;
                                    }
                                }

                            }
                            videoSender.doSendPreprocess(frameIndex++, encodeBuffer.array(), offset, lenEncode, timestamp, encodeType);
                        }
                        else{
                            LogFile.i(TAG, "onVideoCapData encode fail, encLen = " + lenEncode);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onVideoNetCapData(byte[] data, int offset, int len, int width, int height, int lnChannelIndex, int nMaxDelayFrames, int timeStamp, int nFrameType, IVideoCapture v){
        this.onVideoCapData(data, width, height, v);
        if ( videoSending && restarting == false ){
            byte tmp = (byte)(data[offset + 4] & 0x1f);
            int encodeType;
            if(tmp == 0x7 || tmp == 0x8)
                encodeType = 1;
            else
                encodeType = 2;
            videoSender.doSendPreprocess(frameIndex++, data, offset, len, timeStamp, encodeType);
        }
    }

    @Override
    public void onAfterSendPreprocess(int mediaChannel, int mediaType, byte[] data, int offset, int len) {
        if ( listener != null ){
            listener.onEncodedFrame(mediaType, data, offset, len);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        boolean result = false;

        synchronized (videoLock){
            if ( snapshotPath != null ){
                DataOutputStream out = null;
                try {
                    out = new DataOutputStream(new FileOutputStream(snapshotPath));
                    if ( SdkConfig.videoCapDevId == 0 || SdkConfig.videoCapDevId == 1 ){
                        out.write(data, 0, data.length);
                        result = true;

                        if ( this.camera != null ) {
                            if ((videoPreview || videoSending) && restarting == false)
                                this.camera.restartPreview();
                        }
                    }
                    else if ( SdkConfig.videoCapDevId == 4 || SdkConfig.videoCapDevId == 5 ){
                        YuvImage img = new YuvImage(data, SdkConfig.videoCfg.capWidth, SdkConfig.videoCfg.capHeight, SdkConfig.videoCapColorFormat, null);
                        img.compressToJpeg(new Rect(0, 0, SdkConfig.videoCfg.capWidth, SdkConfig.videoCfg.capHeight), 100, out);
                        result = true;
                    }

                    out.close();
                }catch (Exception ex){
                    LogFile.e(TAG, "onPictureTaken() exception|" + ex.toString());
                    if ( out != null ){
                        try { out.close(); } catch (Exception e) { }
                    }
                }
            }
        }

        if ( listener != null ){
            listener.onSnapshot(snapshotPath, result);
        }
    }

    /**
     * The caller must hold videoLock. A capture is opened only when none exists, a primary preview
     * surface is set and the device id is not negative. Network devices get their server
     * parameters before init; then format, flip, orientation and size are applied before start.
     */
    private void openCamera(){
        boolean workaround = false;

        // On one specific device model in portrait orientation, devices 0 and 1 are not opened
        // here.
        if ( SdkConfig.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){
            String deviceManufacturer = Build.MANUFACTURER;
            String deviceProduct = Build.PRODUCT;
            if ( deviceManufacturer != null && deviceManufacturer.compareToIgnoreCase("samsung") == 0
                    && deviceProduct != null && deviceProduct.compareToIgnoreCase("sf2wifizc") == 0 ){
                workaround = true;
            }
        }

        if ( ( SdkConfig.videoCapDevId == 0 || SdkConfig.videoCapDevId == 1 ) && ( cameraStarting || workaround ) ){
            return;
        }

        if ( camera == null && SdkConfig.primaryPreview != null && SdkConfig.videoCapDevId >= 0 ){
            camera = SwMediaCapture.openVideoCapture(SdkConfig.videoCapDevId, this);
            if ( camera == null ){
                LogFile.e(TAG, "openVideoCapture(" + SdkConfig.videoCapDevId +") failed, no camera");
                return;
            }

            if ( SdkConfig.videoCapDevId == 6 || SdkConfig.videoCapDevId == 7 ){
                if ( camera != null ){
                    VideoCaptureNet capture = (VideoCaptureNet)camera;
                    byte transmitType = SdkConfig.netCapParams.transmitType;
                    // Device 7 always uses transmit type 5 instead of the configured one.
                    if ( SdkConfig.videoCapDevId == 7 )
                        transmitType = 5;

                    capture.setServerParam(transmitType,
                            SdkConfig.netCapParams.serverAddr, SdkConfig.netCapParams.serverPort,
                            SdkConfig.netCapParams.localPort, SdkConfig.netCapParams.deviceId, SdkConfig.netCapParams.channelId);

                    capture.setVideoStreamParam(0, 0, SdkConfig.videoCfg.capFps, SdkConfig.videoCfg.encBitrate);
                }
            }

            boolean result = camera.init();

            if ( result == true ){
                camera.setProp(3, SdkConfig.videoCapColorFormat);
                if( SdkConfig.videoFlipUV )
                    camera.setProp(10, 1);
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                SwMediaCapture.getCameraInfo(SdkConfig.videoCapDevId, cameraInfo);

                // 后置相机 + 安装角度270, 或前置相机 + 安装角度90 时翻转图像
                boolean flipImage = false;
                // videoFlip 1 always flips and -1 chooses by the rule above; any other value never
                // flips.
                if ( SdkConfig.videoFlip == 1 )
                    flipImage = true;
                else if ( SdkConfig.videoFlip == -1 && ( ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameraInfo.orientation == 270 ) || ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraInfo.orientation == 90 ) ) )
                    flipImage = true;

                if ( flipImage )
                    camera.setProp(9, 1);

                // Any unexpected rotation value keeps the default of 90.
                int degrees = 90;
                int rotation = SdkConfig.getDisplayRotation();
                switch (rotation) {
                    case Surface.ROTATION_0: degrees = 0; break;
                    case Surface.ROTATION_90: degrees = 90; break;
                    case Surface.ROTATION_180: degrees = 180; break;
                    case Surface.ROTATION_270: degrees = 270; break;
                }

                int cameraDisplayOrientation;

                // Worked values: front camera, orientation 270, rotation 0 gives 270 and then 90
                // after the mirror step. Back camera, orientation 90, rotation 270 gives (90 - 270
                // + 360) % 360 = 180.
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraDisplayOrientation = (cameraInfo.orientation + degrees) % 360;
                    cameraDisplayOrientation = (360 - cameraDisplayOrientation) % 360;  // compensate the mirror
                } else {  // back-facing
                    cameraDisplayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
                }

                camera.setProp(11, cameraDisplayOrientation);

                int resolution[] = new int[2];
                resolution[0] = SdkConfig.videoCfg.capWidth;
                resolution[1] = SdkConfig.videoCfg.capHeight;

                if ( PubCfg.bCameraCheckPreviewSize )
                    SdkConfig.matchCapSize(SdkConfig.videoCapDevId, resolution);

                SurfaceView primaryPreview = SdkConfig.primaryPreview;
                // Devices other than 0 and 1 render into secondaryPreview, although the open check
                // above still requires primaryPreview to be set.
                if(SdkConfig.videoCapDevId != 0 && SdkConfig.videoCapDevId != 1 )
                    primaryPreview = SdkConfig.secondaryPreview;

                result = camera.start(primaryPreview, resolution[0], resolution[1], SdkConfig.videoCfg.capFps);

                if ( result == true ){
                    int[] srcSize = (int[])camera.getProp(1);
                    LogFile.i(TAG, "成功打开摄像头, CameraId=" + SdkConfig.videoCapDevId
                            + ", width=" + srcSize[0]
                            + ", height=" + srcSize[1]
                            + ", framerate=" + SdkConfig.videoCfg.capFps
                            + ", facing=" + ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back" )
                            + ", orientation=" + cameraInfo.orientation
                            + ", displayRotation=" + SdkConfig.getDisplayRotation()
                            + ", cameraDisplayOrientation=" + cameraDisplayOrientation
                            + ", flipImage=" + flipImage

                    );
                }
                else{
                    LogFile.i(TAG, "打开摄像头失败, CameraId=" + SdkConfig.videoCapDevId);
                    // A failed start keeps the capture object; only a failed init, below, releases
                    // it.
                    sdkMain.notifyUserSdkEvent(SdkDef.EventCode.START_CAMERA_FAIL, 0, 0, 0);
                }
                // Resetting both times keeps the keep-alive watchdog and the encode log from
                // firing at once on the new capture.
                lastStatTime = System.currentTimeMillis();
                lastFrameTime = System.currentTimeMillis();
                // A thread is started only when no task exists, so there is at most one keep-alive
                // loop per task until release stops it.
                if( (SdkConfig.videoCapDevId == 6 || SdkConfig.videoCapDevId == 7) && keepAliveTask == null){
                    keepAliveTask = new KeepAliveTask();
                    Thread threadKeepAlive = new Thread(keepAliveTask);
                    threadKeepAlive.start();
                }
            }
            else{
                this.camera.release();
                this.camera = null;
                LogFile.i(TAG, "无法打开摄像头, CameraId=" + SdkConfig.videoCapDevId);
            }
        }
        else{
            // Devices 6 and 7 keep their capture object through stop and closeCamera, so reopening
            // only flags the keep-alive thread to reapply parameters and start it.
            if(( SdkConfig.videoCapDevId == 6 || SdkConfig.videoCapDevId == 7)){
                if( camera != null ){
                    if( keepAliveTask == null){
                        keepAliveTask = new KeepAliveTask();
                        Thread threadKeepAlive = new Thread(keepAliveTask);
                        threadKeepAlive.start();
                    }
                    serverParamPending = true;
                }
            }
        }
    }

    /**
     * The caller must hold videoLock. Devices 6 and 7 are stopped but kept; the 100 ms pause and
     * gc run only when a camera existed.
     */
    private void closeCamera(){
        if ( camera != null ){
            camera.stop();
            if ( SdkConfig.videoCapDevId != 6 && SdkConfig.videoCapDevId != 7 ) {
                camera.release();
                camera = null;
            }
            LogFile.i(TAG, "摄像头已关闭");

            PubFun.sleep(100);
            System.gc();
        }
    }

    /**
     * Zeroing the override size makes the next frame differ from it, so onVideoCapData sets
     * encodingChanged and rebuilds the encoder. The whole reopen, including the sleep, runs under
     * videoLock.
     */
    public void resetCamera(){
        synchronized (videoLock){
            restarting = true;

            PubFun.sleep(100);

            SdkConfig.overrideCapWidth = 0;
            SdkConfig.overrideCapHeight = 0;

            if ( videoPreview || videoSending ){
                closeCamera();
                synchronized ( SdkConfig.videoLock ){
                    openCamera();
                }
            }

            restarting = false;
        }
    }

    /**
     * Called from onVideoCapData while both video locks are held. Any existing encoder and sender
     * are released first, then a new sender is always created; devices 6 and 7 get no encoder.
     */
    private void initVideoEncoder(int cameraId){
        if ( videoEncoder != null || videoSender != null ){
            if ( videoEncoder != null ){
                videoEncoder.release();
                videoEncoder = null;
            }

            if ( videoSender != null ){
                videoSender.release();
                videoSender = null;
            }

            PubFun.sleep(100);

            System.gc();
        }

        // 编码码率不超过设定上限
        int encBitrate = SdkConfig.videoCfg.encBitrate;
        // videoBitrateCap appears to be a bitrate cap in bits per second, while encBitrate is in kbps,
        // hence × 1000 and / 1000. For example, a cap of 512000 limits 1024 kbps to 512. The
        // sender below is still given the uncapped encBitrate.
        if (SdkConfig.videoBitrateCap > 0 && (SdkConfig.videoCfg.encBitrate * 1000) > SdkConfig.videoBitrateCap) {
            encBitrate = SdkConfig.videoBitrateCap / 1000;
        }

        if(cameraId != 6 && cameraId != 7)
        {
            videoEncoder = SwMediaCodec.createVideoEnc(SdkConfig.videoCfg.encCodec, SdkConfig.overrideCapWidth, SdkConfig.overrideCapHeight, SdkConfig.videoEncColorFormat, encBitrate, SdkConfig.videoCfg.capFps, SdkConfig.videoCfg.encKeyInterval);
            LogFile.i(TAG, "创建视频编码器" + (videoEncoder != null ? "成功" : "失败")
                    + ", width=" + SdkConfig.overrideCapWidth
                    + ", height=" + SdkConfig.overrideCapHeight
                    + ", fps=" + SdkConfig.videoCfg.capFps
                    + ", bitrate=" + encBitrate
                    + ", colorFormat=" + SdkConfig.videoEncColorFormat);

            if(videoEncoder == null && (SdkConfig.videoCfg.encCodec == 6 || SdkConfig.videoCfg.encCodec == 5))
            {
                // This changes the shared config, so later rebuilds go straight to codec 2, and
                // the sender below is configured with codec 2.
                SdkConfig.videoCfg.encCodec = 2;
                videoEncoder = SwMediaCodec.createVideoEnc(SdkConfig.videoCfg.encCodec, SdkConfig.overrideCapWidth, SdkConfig.overrideCapHeight, SdkConfig.videoEncColorFormat, encBitrate, SdkConfig.videoCfg.capFps, SdkConfig.videoCfg.encKeyInterval);
                LogFile.i(TAG, "创建视频编码器" + (videoEncoder != null ? "成功" : "失败")
                        + ", width=" + SdkConfig.overrideCapWidth
                        + ", height=" + SdkConfig.overrideCapHeight
                        + ", fps=" + SdkConfig.videoCfg.capFps
                        + ", bitrate=" + encBitrate
                        + ", colorFormat=" + SdkConfig.videoEncColorFormat);
            }
        }

        // The sender is created even when encoder creation failed. onVideoCapData then returns at
        // its null-encoder check and does not retry until the size or encodingChanged changes.
        videoSender = new MPreSend();
        MPreSend.CfgVideo videoCfg = new MPreSend.CfgVideo();
        videoCfg.mediaType = TYPE_VIDEO;
        videoCfg.codec = SdkConfig.videoCfg.encCodec;
        videoCfg.width = SdkConfig.overrideCapWidth;
        videoCfg.height = SdkConfig.overrideCapHeight;
        videoCfg.fps = SdkConfig.videoCfg.capFps;
        videoCfg.bitrate = SdkConfig.videoCfg.encBitrate;
        videoCfg.keyInterval = SdkConfig.videoCfg.encKeyInterval;
        videoCfg.fecLostPercent = SdkConfig.videoCfg.fecLostPercent;
        videoCfg.smoothRatio = 0;
        videoCfg.jitterEnable = SdkConfig.videoCfg.jitterEnable;
        videoCfg.mediaName = SdkConfig.deviceName;
        videoSender.init(SdkConfig.localMediaId, videoCfg, this);
    }

    /**
     * Works in place on the first len bytes. At or above MAX_LEVEL, or when muted, they are
     * zeroed; at level 1 or below they are left alone. Otherwise each sample is divided by the
     * level: at level 4, a sample of 1000 becomes 250. With 16-bit samples an odd trailing byte is
     * untouched, and the buffer's byte order is set to little-endian for later readers.
     */
    private void applyVolume(ByteBuffer data, int len){
        boolean applied = true;

        if ( SdkConfig.audioInLevel >= SdkConfig.MAX_LEVEL || PubCfg.bAudioMute )
            applied = false;

        if ( applied ){
            if ( SdkConfig.audioInLevel <= 1 )
                return;

            data.order(ByteOrder.LITTLE_ENDIAN);
            if ( SdkConfig.audioCfg.bitsPerSample == 8 ){
                for(int i = 0; i < len; i++){
                    data.put(i, (byte)(data.get(i) / SdkConfig.audioInLevel));
                }
            }
            else if ( SdkConfig.audioCfg.bitsPerSample == 16 ){
                int sampleLen = len / 2;
                for(int i = 0; i < sampleLen; i++){
                    int off = i*2;
                    data.putShort(off, (short)(data.getShort(off) / SdkConfig.audioInLevel));
                }
            }
        }
        else{
            for(int i = 0; i < len; i++){
                data.put(i, (byte)0);
            }
        }
    }

    /**
     * Handles only integer rate ratios on little-endian 16-bit samples. It uses absolute indexes,
     * so neither buffer's position moves, and it returns the output length in bytes, or 0 for null
     * or non-positive input. Interleaved channels are treated as one sample stream.
     */
    public static int resampleAudio(ByteBuffer pcm, int pcm_len, int nSrcRat, ByteBuffer ds_pcm, int nDstRat)	// 声音分倍频整倍频处理函数 输入数据格式16bit，输入字节数，输入采样率，输出数据缓存，输出采样率
    {
        if( pcm  == null || ds_pcm == null || pcm_len <= 0 || nSrcRat <= 0 || nDstRat <= 0 )
            return 0;
        // Upsampling repeats the first sample nFactor times, then ramps linearly from sample i-1
        // toward sample i. With factor 2 and samples 100 and 300, the output is 100, 100, 100,
        // 200.
        if( nSrcRat < nDstRat ) // 分倍频
        {
            int nFactor = nDstRat / nSrcRat;
            ShortBuffer sBufferSrc = pcm.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            ShortBuffer sBufferNew = ds_pcm.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            int sampleLen = pcm_len / 2;
            for(int i = 0; i < sampleLen; i++)
            {
                if(i == 0)
                {
                    for(int j = 0; j < nFactor; j++)
                    {
                        sBufferNew.put(i*nFactor + j, sBufferSrc.get(i));
                    }
                }
                else
                {
                    int mean_val = (sBufferSrc.get(i) - sBufferSrc.get(i-1));
                    mean_val = (short) (mean_val / nFactor);
                    for(int j = 0; j < nFactor; j++)
                    {
                        sBufferNew.put(i*nFactor + j, (short)(sBufferSrc.get(i-1) + mean_val*j));
                    }
                }
            }
            return pcm_len*nFactor;
        }
        else if( nSrcRat > nDstRat )    // 倍频
        {
            // Downsampling averages each group of nFactor samples; for 16000 to 8000, samples 100
            // and 300 become 200. Samples beyond the last whole group are dropped.
            int nFactor = nSrcRat/nDstRat;
            int sampleInLen = pcm_len / 2;

            ShortBuffer sBufferSrc = pcm.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            ShortBuffer sBufferNew = ds_pcm.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            for(int i = 0; i < sampleInLen / nFactor; i++)
            {
                int avg = 0;
                for(int j = 0; j < nFactor; j++)
                {
                    avg += sBufferSrc.get(nFactor*i + j);
                }
                sBufferNew.put(i, (short) (avg / nFactor));
            }
            return pcm_len/nFactor;
        }
        else    // 直接拷贝
        {
            // Equal rates copy the bytes unchanged.
            for(int i = 0; i < pcm_len; i++)
            {
                ds_pcm.put(i, pcm.get(i));
            }
            return pcm_len;
        }
    }
    /**
     * As an inner class, CameraSettings reads the outer camera and restarting without taking
     * videoLock. Every setter ignores cameraId and does nothing while there is no camera or a
     * restart is running.
     */
    @SuppressLint("InlinedApi")
    class CameraSettings {
        public void autoFocus(int cameraId, Camera.AutoFocusCallback cb){
            if ( camera != null && restarting == false )
                camera.autoFocus(cb);
        }

        public void setFocusMode(int cameraId, String val){
            if ( camera != null && restarting == false )
                camera.setProp(5, val);
        }

        public void setWhiteBalance(int cameraId, String val){
            if ( camera != null && restarting == false )
                camera.setProp(6, val);
        }

        public void setColorEffect(int cameraId, String val){
            if ( camera != null && restarting == false )
                camera.setProp(7, val);
        }

        public void setFocusAreas(int cameraId, List<Camera.Area> val){
            if ( camera != null && restarting == false )
                camera.setProp(8, val);
        }

        public void setDisplayOrientation(int cameraId, int val){
            if ( camera != null && restarting == false )
                camera.setProp(11, val);
        }

        public void setZoom(int cameraId, int val){
            if ( camera != null && restarting == false )
                camera.setProp(4, val);
        }
    }

    /**
     * Every 200 ms, under videoLock and only for devices 6 and 7, it forwards a pending key-frame
     * request. If no frame has arrived for over 20 s while video is active, it raises
     * LOCAL_NO_SIGNAL and marks the parameters pending. Pending parameters are then reapplied and
     * capture restarted on secondaryPreview.
     */
    class KeepAliveTask implements Runnable{
        /**
         * volatile, so a stop() call from another thread is seen by the loop without locking.
         */
        private volatile boolean stopRequested = false;

        public void stop(){
            stopRequested = true;
        }

        @Override
        public void run(){

            while ( !stopRequested ){
                PubFun.sleep(200);  // 0.2s
                if ( PubCfg.bRelease )      //释放时不执行任何操作，直接返回
                    return;
                long now = System.currentTimeMillis();
                synchronized ( videoLock ){
                    // Checked again after taking the lock, since release may have stopped the task
                    // while this thread was waiting.
                    if ( stopRequested )
                        return;
                    if ( SdkConfig.videoCapDevId == 6 || SdkConfig.videoCapDevId == 7 ){
                        if(keyFramePending && camera != null)
                        {
                            camera.insetKeyFrame();
                            keyFramePending = false;
                        }
                        if((now - lastFrameTime > 20000) && (videoPreview || videoSending)){    // 20s未获取视频，置起标志，由下方重新设置并开启摄像头
                            // Resetting lastFrameTime limits the no-signal event to at most once
                            // every 20 s while frames stay absent.
                            lastFrameTime = now;
                            serverParamPending = true;
                            sdkMain.notifyUserSdkEvent(SdkDef.EventCode.LOCAL_NO_SIGNAL, 0, 0, 0);
                        }
                        if( serverParamPending && camera != null ){
                            VideoCaptureNet capture = (VideoCaptureNet)camera;
                            byte transmitType = SdkConfig.netCapParams.transmitType;
                            if ( SdkConfig.videoCapDevId == 7 )
                                transmitType = 5;
                            // PubCfg.bRelease is checked again between steps so that a release in
                            // progress abandons the restart part way through.
                            if ( PubCfg.bRelease )
                                return;
                            capture.setServerParam(transmitType,
                                    SdkConfig.netCapParams.serverAddr, SdkConfig.netCapParams.serverPort,
                                    SdkConfig.netCapParams.localPort, SdkConfig.netCapParams.deviceId, SdkConfig.netCapParams.channelId);
                            capture.setVideoStreamParam(0, 0, SdkConfig.videoCfg.capFps, SdkConfig.videoCfg.encBitrate);
                            int resolution[] = new int[2];
                            resolution[0] = SdkConfig.videoCfg.capWidth;
                            resolution[1] = SdkConfig.videoCfg.capHeight;
                            if ( PubCfg.bCameraCheckPreviewSize )
                                SdkConfig.matchCapSize(SdkConfig.videoCapDevId, resolution);
                            SurfaceView secondaryPreview = SdkConfig.secondaryPreview;
                            if ( PubCfg.bRelease )
                                return;
                            boolean result = camera.start(secondaryPreview, resolution[0], resolution[1], SdkConfig.videoCfg.capFps);
                            if( result != true )
                                sdkMain.notifyUserSdkEvent(SdkDef.EventCode.START_CAMERA_FAIL, 0, 0, 0);
                            // Cleared even when start failed, so the next attempt waits for the 20
                            // s watchdog.
                            serverParamPending = false;
                        }
                    }
                }
            }
        }
    }
}
