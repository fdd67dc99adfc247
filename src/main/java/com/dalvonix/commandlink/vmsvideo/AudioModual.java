/*
 * Captures microphone PCM on a background thread and hands each chunk to one registered callback,
 * and separately plays PCM chunks the caller pushes in through a streaming AudioTrack. One shared
 * instance holds both the capture state and the playback state. startGather/stopGather and
 * startPlay/stopPlay are meant to be paired, and each start returns true without doing anything
 * while that side is already active. GatherParams values are mapped to AudioFormat constants by
 * small helpers before the Android objects are created. A third path loops over a fixed PCM file
 * and feeds the same callback in 1280-byte chunks every 40 ms, in place of the microphone.
 */
package com.dalvonix.commandlink.vmsvideo;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 音频采集与播放模块
 */
public class AudioModual {
    /**
     * Created on the first getInstance call; capture and playback share this one object.
     */
    private static AudioModual mAudioStreamManager = null;
    /**
     * Capture settings: the constructor installs defaults, and startGather replaces them with its
     * argument.
     */
    private GatherParams gatherParams;
    private GatherParams playParams;
    private final static String TAG = "AudioModual";
    private Thread mAudioRecordThread = null;     // 音频采集线程
    private AudioRecord mAudioRecord = null;      // 音频采集对象
    /**
     * Bytes requested per AudioRecord.read; taken from AudioRecord.getMinBufferSize, or
     * AUDIO_BUFFER_SIZE when that query fails.
     */
    private int mAudioBufferSize = 0;             // 音频采集缓冲区大小
    /**
     * The same array is passed to the callback on every read, so a callback must use or copy the
     * data before the next read overwrites it.
     */
    private byte[] mAudioBuffer = null;           // 音频采集BUFFER
    private boolean mGathering = false;           // 是否正在采集
    /**
     * Polled by the GatherThread loop; setting it ends the loop.
     */
    private boolean mExitGatherThread = false;    // 退出采集线程标志
    private AudioCallBack mAudioCallBack = null;  // 音频采集回调接口
    private AudioTrack mAudioTrack = null;        // 音频播放对象
    private boolean mTracking = false;               // 是否正在播放
    /**
     * Fallback capture size, also the chunk size for file reading: at the 16000 Hz, 16-bit, mono
     * defaults, 16000 × 2 × 0.04 = 1280 bytes, which is 40 ms of audio.
     */
    private static final int AUDIO_BUFFER_SIZE = 1280;

    // 音频采集回调接口
    public interface AudioCallBack {
        /**
         * size is the count of valid bytes at the start of pcmData; the array can be longer than
         * that.
         */
        public void onPCMData(byte[] pcmData, int size);
    }

    private Thread mReadFileThread = null; //读文件线程
    /**
     * Set and cleared by ReadFileThread itself; mStopRead is checked at the top of each read
     * iteration.
     */
    boolean mReading = false;
    boolean mStopRead = false;

    /**
     * Installs default parameters, so startGather's stored-parameter check passes on first use.
     */
    private AudioModual() {
        setGatherParams(new GatherParams());
    }

    public static AudioModual getInstance() {
        if (mAudioStreamManager == null) {
            mAudioStreamManager = new AudioModual();
        }
        return mAudioStreamManager;
    }

    public void setCallBack(AudioCallBack callback) {
        mAudioCallBack = callback;
    }

    /**
     * 启动采集
     */
    public synchronized boolean startGather(GatherParams gatherParams) {
        // Already capturing: reports success, and the new parameters are not applied.
        if (mGathering) {
            Log.e(TAG, "startGather gathering....");
            return true;
        }
        if (this.gatherParams == null) {
            return false;
        }
        this.gatherParams = gatherParams;
        // 创建并启动AudioRecord
        int _channel = getInChannel(this.gatherParams.getChannels());
        int _bit = getBit(this.gatherParams.getBitPerSample());
        // getMinBufferSize returns a negative error code for unsupported combinations, which
        // triggers the 1280-byte fallback below.
        mAudioBufferSize = AudioRecord.getMinBufferSize(this.gatherParams.getSampleRate(), _channel, _bit);
        if (mAudioBufferSize <= 0) {
            Log.d(TAG, "Audio Buffer Size:" + mAudioBufferSize);
            mAudioBufferSize = AUDIO_BUFFER_SIZE;
        }
        mAudioBuffer = new byte[mAudioBufferSize];

        try {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    this.gatherParams.getSampleRate(), _channel, _bit, mAudioBufferSize);
            // The constructor can fail without throwing and report it only through its state, so
            // native resources are released here before returning false.
            if (mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                Log.e(TAG, "startGather AudioRecord STATE UNINITIALIZED");
                mAudioRecord.release();
                mAudioRecord = null;
                return false;
            }
            mAudioRecord.startRecording();
        } catch (IllegalStateException e) {
            Log.e(TAG, "startGather IllegalStateException");
            if (mAudioRecord != null) {
                mAudioRecord.release();
                mAudioRecord = null;
            }
            return false;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "startGather IllegalArgumentException");
            return false;
        }
        // 启动采集线程，采集工作在线程中进行
        mExitGatherThread = false;
        mAudioRecordThread = new Thread(null, new GatherThread(), "RecordThread");
        mAudioRecordThread.start();
        // The loop only reads while this is true, so until this line runs the new thread spins
        // without reading.
        mGathering = true;
        Log.d(TAG, "startGather success");
        return true;
    }

    /**
     * 结束采集
     */
    public synchronized void stopGather() {
        // When capture is not active, this only resets the flag.
        if (mGathering) {
            // 退出采集线程
            mExitGatherThread = true;
            if (mAudioRecordThread != null) {
                try {
                    mAudioRecordThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 停止采集并释放资源
            if (mAudioRecord != null) {
                // Calling stop on an instance that is not recording can throw
                // IllegalStateException, so the state is checked first.
                if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    try {
                        mAudioRecord.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                mAudioRecord.release();
                mAudioRecord = null;
            }
        }
        mGathering = false;
        Log.d(TAG, "stopGather success");
    }

    /**
     * 启动播放
     */
    public synchronized boolean startPlay(GatherParams playParams) {
        // Already playing: returns true, and the new parameters are ignored.
        if (mTracking) {
            Log.e(TAG, "startPlay playing ");
            return true;
        }
        if (playParams == null) {
            return false;
        }
        this.playParams = playParams;

        int _channel = getOutChannel(playParams.getChannels());
        int _bit = getBit(playParams.getBitPerSample());
        // 创建并播放AudioTrack
        int bufferSize = AudioTrack.getMinBufferSize(playParams.getSampleRate(), _channel, _bit);
        try {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    playParams.getSampleRate(), _channel, _bit, bufferSize, AudioTrack.MODE_STREAM);
            if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                Log.e(TAG, "startPlay AudioTrack STATE UNINITIALIZED");
                mAudioTrack.release();
                mAudioTrack = null;
                return false;
            }
            mAudioTrack.play();
        } catch (IllegalStateException e) {
            // play() on a track in a bad state throws; the track is released so its native
            // resources are freed.
            mAudioTrack.release();
            mAudioTrack = null;
            return false;
        } catch (IllegalArgumentException e) {
            mAudioTrack = null;
            return false;
        }
        mTracking = true;
        Log.d(TAG, "startPlay success");
        return true;
    }

    /**
     * 结束播放
     */
    public synchronized void stopPlay() {
        if (mTracking && mAudioTrack != null) {
            if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                // 停止播放
                try {
                    mAudioTrack.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            // 释放资源
            mAudioTrack.release();
            mAudioTrack = null;
        }
        mTracking = false;
        Log.d(TAG, "stopPlay success ");
    }

    /**
     * 音频播放接口
     */
    public synchronized void inputPCMData(byte[] pcmData, int size) {
        // Data is dropped silently when playback is not active. Because the method is
        // synchronized, stopPlay waits for a pending write to finish.
        if (mTracking && pcmData != null && mAudioTrack != null) {
            mAudioTrack.write(pcmData, 0, size);
        }
    }

    /**
     * 启动循环读取PCM文件接口
     */
    public void startReadFile() {
        // Ignored while a read thread has marked itself running.
        if (mReading) {
            return;
        }
        mStopRead = false;
        mReadFileThread = new Thread(null, new ReadFileThread(), "ReadFileThread");
        mReadFileThread.start();
    }

    /**
     * 结束读取文件接口
     */
    public void stopReadFile() {
        // The thread sees the flag at the top of its next iteration, at most one 40 ms sleep
        // later; join waits for that.
        mStopRead = true;
        // The field is never cleared, so a later call joins the already finished thread and
        // returns at once.
        if (mReadFileThread == null) {
            return;
        }
        try {
            mReadFileThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public GatherParams getmGatherParams() {
        return gatherParams;
    }

    public void setGatherParams(GatherParams gatherParams) {
        this.gatherParams = gatherParams;
    }

    public GatherParams getmPlayParams() {
        return playParams;
    }

    public void setPlayParams(GatherParams playParams) {
        this.playParams = playParams;
    }

    /**
     * Any value other than 8 gives 16-bit; for example, 24 maps to ENCODING_PCM_16BIT.
     */
    private int getBit(int bitPerSample) {
        if (bitPerSample == GatherParams.PCM_8BIT) {
            return AudioFormat.ENCODING_PCM_8BIT;
        } else {
            return AudioFormat.ENCODING_PCM_16BIT;
        }
    }

    private int getInChannel(int channels) {
        if (channels == GatherParams.CHANNEL_STEREO) {
            return AudioFormat.CHANNEL_IN_STEREO;
        } else {
            return AudioFormat.CHANNEL_IN_MONO;
        }
    }

    /**
     * Playback needs the CHANNEL_OUT constants, while capture uses CHANNEL_IN.
     */
    private int getOutChannel(int channels) {
        if (channels == GatherParams.CHANNEL_STEREO) {
            return AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            return AudioFormat.CHANNEL_OUT_MONO;
        }
    }

    // 采集线程
    class GatherThread extends Thread {
        public void run() {
            if (mAudioRecord == null) {
                return;
            }
            while (!mExitGatherThread) {
                if (mGathering) {
                    // Blocks until data arrives; a zero or negative result (an error code) is
                    // skipped and the read is tried again.
                    int _dataLength = mAudioRecord.read(mAudioBuffer, 0, mAudioBufferSize);
                    if (_dataLength > 0) {
                        if (mAudioCallBack != null)
                            mAudioCallBack.onPCMData(mAudioBuffer, _dataLength);
                    }
                }
            }
        }
    }

    // 读文件线程，循环读取PCM文件并回调
    class ReadFileThread extends Thread {
        public void run() {
            mReading = true;
            InputStream in = null;
            byte buffer[] = new byte[AUDIO_BUFFER_SIZE];
            try {
                in = new FileInputStream("/mnt/sdcard/test.pcm");
                while (true) {
                    if (mStopRead)
                        break;
                    int len = in.read(buffer);
                    // At end of file the stream is reopened, so the file plays in an endless loop
                    // from its start.
                    if (len == -1) {
                        in.close();
                        in = null;
                        in = new FileInputStream("/mnt/sdcard/test.pcm");
                        continue;
                    }
                    // The last chunk of the file can be shorter than the buffer, which is why len
                    // is passed.
                    mAudioCallBack.onPCMData(buffer, len);
                    // Paces the chunks: at the default format, 1280 bytes every 40 ms matches real
                    // time.
                    Thread.sleep(40);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                // Cleared in finally, even after an exception such as a missing file, so
                // startReadFile can start a new thread.
                mReading = false;
            }
        }
    }
}
