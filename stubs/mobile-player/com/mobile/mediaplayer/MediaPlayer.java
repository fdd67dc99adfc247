// Stand-in for the mobile player SDK's media player (com.mobile.mediaplayer.MediaPlayer, native
// decoding, not served). It decodes and shows nothing and opens no connection: it keeps a play
// clock that start, pause, resume, fast, slow and setPlayedTime move, reports states and messages
// as the demo screens read them, and writes the capture (a small solid JPEG) and record (an MP4
// file holding only its type header) files it is asked for.
//
// States (getState): STATE_STOP 0, STATE_PLAYING 1, STATE_PAUSE 2.
// Messages to MediaPlayerMessageCallback.onMessageCallback(what, 0, 0), sent on the player's
// own thread:
//   a stream (rtsp://, hik://): MSG_STREAM_STARTED 1 after start and after each setPlayedTime,
//     MSG_STREAM_END 101 when a playback range (startTime..endTime in the address) has run out;
//     a live stream has no end;
//   a file (file://): MSG_FILE_END 1 when the file's length has been played.
// Times: getPlayedTime and getFileLengthOfTime are in seconds, setPlayedTime takes milliseconds.
// A stream seek is a new request from the new point, so its played time counts from there; a
// file's played time is the position in the file.
package com.mobile.mediaplayer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mobile.exception.DNetSDKException;
import com.mobile.exception.MediaPlayerException;
import com.mobile.exception.PNetSDKException;
import com.mobile.exception.PlayerException;
import com.mobile.util.CLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaPlayer {

    public static final int STATE_STOP = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSE = 2;

    public static final int MSG_STREAM_STARTED = 1;
    public static final int MSG_STREAM_END = 101;
    public static final int MSG_FILE_END = 1;

    private static final String TAG = "MediaPlayer";

    /** Length given to a file whose length cannot be read (e.g. it is not there). */
    private static final long DEFAULT_FILE_LENGTH_MS = 60 * 1000;

    /** Play speeds that fast and slow step through; index 3 is normal speed. */
    private static final float[] SPEEDS = {0.125f, 0.25f, 0.5f, 1f, 2f, 4f, 8f};
    private static final int NORMAL_SPEED = 3;

    private static final int TICK_MS = 100;

    private static final int CAPTURE_WIDTH = 320;
    private static final int CAPTURE_HEIGHT = 240;

    private final Uri mUri;
    private final boolean mIsFile;
    /** Length of the file or of the playback range in ms; 0 for a live stream. */
    private final long mLengthMs;

    private final Object mLock = new Object();
    private int mState = STATE_STOP;
    private int mSpeedIndex = NORMAL_SPEED;
    private double mPositionMs = 0;
    /** Position where the current stream request began (0, or the last seek point). */
    private double mRequestStartMs = 0;
    private long mLastTickTime = 0;
    private boolean mStartReportPending = false;
    private boolean mAudioOn = false;
    private File mRecordFile = null;
    private SurfaceHolder mHolder = null;
    private MediaPlayerMessageCallback mCallback = null;
    private Thread mClockThread = null;

    MediaPlayer(Uri uri, boolean isFile) {
        mUri = uri;
        mIsFile = isFile;
        mLengthMs = isFile ? readFileLength(uri) : readRangeLength(uri.toString());
    }

    public void setMessageCallback(MediaPlayerMessageCallback callback) {
        synchronized (mLock) {
            mCallback = callback;
        }
    }

    public int getState() {
        synchronized (mLock) {
            return mState;
        }
    }

    public void start(SurfaceView view) throws MediaPlayerException, PlayerException,
            PNetSDKException, DNetSDKException {
        if (view == null) {
            throw new PlayerException("no view to play in");
        }
        synchronized (mLock) {
            if (mState != STATE_STOP) {
                return;
            }
            mHolder = view.getHolder();
            mState = STATE_PLAYING;
            mSpeedIndex = NORMAL_SPEED;
            mPositionMs = 0;
            mRequestStartMs = 0;
            mLastTickTime = System.currentTimeMillis();
            mStartReportPending = !mIsFile;
            startClock();
        }
        CLog.i(TAG, "start " + mUri);
    }

    public void stop() {
        Thread clock;
        synchronized (mLock) {
            mState = STATE_STOP;
            mAudioOn = false;
            mRecordFile = null;
            mStartReportPending = false;
            clock = mClockThread;
            mClockThread = null;
        }
        if (clock != null) {
            clock.interrupt();
        }
        CLog.i(TAG, "stop " + mUri);
    }

    public void pause() throws PlayerException, PNetSDKException, DNetSDKException,
            MediaPlayerException {
        synchronized (mLock) {
            if (mState != STATE_PLAYING) {
                throw new PlayerException("not playing");
            }
            advance();
            mState = STATE_PAUSE;
        }
    }

    public void resume() throws PlayerException, PNetSDKException, DNetSDKException,
            MediaPlayerException {
        synchronized (mLock) {
            if (mState != STATE_PAUSE) {
                throw new PlayerException("not paused");
            }
            mLastTickTime = System.currentTimeMillis();
            mState = STATE_PLAYING;
        }
    }

    public void fast() throws MediaPlayerException, PlayerException, PNetSDKException,
            DNetSDKException {
        changeSpeed(1);
    }

    public void slow() throws MediaPlayerException, PlayerException, PNetSDKException,
            DNetSDKException {
        changeSpeed(-1);
    }

    /**
     * Moves to timeMs from the start of the file or playback range. For a stream, uri names the
     * stream to request again from that point (null keeps the current one).
     */
    public void setPlayedTime(long timeMs, Uri uri) throws MediaPlayerException, PlayerException,
            PNetSDKException, DNetSDKException {
        synchronized (mLock) {
            if (mState == STATE_STOP) {
                throw new PlayerException("not playing");
            }
            if (timeMs < 0 || (mLengthMs > 0 && timeMs > mLengthMs)) {
                throw new MediaPlayerException("time out of range: " + timeMs);
            }
            if (!mIsFile && mLengthMs == 0) {
                throw new MediaPlayerException("a live stream cannot seek");
            }
            mPositionMs = timeMs;
            mLastTickTime = System.currentTimeMillis();
            if (!mIsFile) {
                mRequestStartMs = timeMs;
                mStartReportPending = true;
            }
        }
    }

    /**
     * Seconds played: for a file the position in it, for a stream the time since its request
     * (start or last seek).
     */
    public long getPlayedTime() throws MediaPlayerException, PlayerException {
        synchronized (mLock) {
            if (mState == STATE_STOP) {
                throw new PlayerException("not playing");
            }
            advance();
            double played = mIsFile ? mPositionMs : mPositionMs - mRequestStartMs;
            return (long) (played / 1000);
        }
    }

    /**
     * Seconds in the file or in the playback range; 0 for a live stream.
     */
    public long getFileLengthOfTime() throws PlayerException, MediaPlayerException {
        return mLengthMs / 1000;
    }

    public void startAudio() throws PlayerException, MediaPlayerException {
        synchronized (mLock) {
            if (mState == STATE_STOP) {
                throw new PlayerException("not playing");
            }
            mAudioOn = true;
        }
    }

    public void stopAudio() {
        synchronized (mLock) {
            mAudioOn = false;
        }
    }

    /**
     * Writes a small solid grey JPEG named fileName into dir (made if missing).
     */
    public void capture(String dir, String fileName) throws PlayerException, MediaPlayerException {
        synchronized (mLock) {
            if (mState == STATE_STOP) {
                throw new PlayerException("not playing");
            }
        }
        File file = prepareFile(dir, fileName);
        Bitmap frame = Bitmap.createBitmap(CAPTURE_WIDTH, CAPTURE_HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!frame.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                throw new MediaPlayerException("capture not written: " + file);
            }
        } catch (IOException e) {
            throw new MediaPlayerException("capture not written: " + file + ": " + e.getMessage());
        } finally {
            closeQuietly(out);
            frame.recycle();
        }
        CLog.i(TAG, "capture " + file);
    }

    /**
     * Creates fileName in dir (made if missing) holding only an MP4 file type box: there are no
     * frames to record.
     */
    public void startRecord(String dir, String fileName) throws MediaPlayerException {
        synchronized (mLock) {
            if (mState == STATE_STOP) {
                throw new MediaPlayerException("not playing");
            }
            if (mRecordFile != null) {
                throw new MediaPlayerException("already recording to " + mRecordFile);
            }
        }
        File file = prepareFile(dir, fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(MP4_FILE_TYPE_BOX);
        } catch (IOException e) {
            throw new MediaPlayerException("record not written: " + file + ": " + e.getMessage());
        } finally {
            closeQuietly(out);
        }
        synchronized (mLock) {
            mRecordFile = file;
        }
        CLog.i(TAG, "startRecord " + file);
    }

    public void stopRecord() {
        synchronized (mLock) {
            if (mRecordFile != null) {
                CLog.i(TAG, "stopRecord " + mRecordFile);
            }
            mRecordFile = null;
        }
    }

    public void createViewSurface(SurfaceHolder holder) throws PlayerException, MediaPlayerException {
        if (holder == null) {
            throw new PlayerException("no surface");
        }
        synchronized (mLock) {
            mHolder = holder;
        }
    }

    public void destroyViewSurface() {
        synchronized (mLock) {
            mHolder = null;
        }
    }

    // ---- the play clock ----

    /** "ftyp" box: size 24, brand isom, version 0x200, compatible brands isom and mp41. */
    private static final byte[] MP4_FILE_TYPE_BOX = {
            0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private void changeSpeed(int step) throws PlayerException {
        synchronized (mLock) {
            if (mState != STATE_PLAYING) {
                throw new PlayerException("not playing");
            }
            advance();
            int index = mSpeedIndex + step;
            if (index < 0 || index >= SPEEDS.length) {
                throw new PlayerException("no further speed step");
            }
            mSpeedIndex = index;
        }
    }

    /** Moves the position by the time since the last tick; call with mLock held. */
    private void advance() {
        long now = System.currentTimeMillis();
        if (mState == STATE_PLAYING) {
            mPositionMs += (now - mLastTickTime) * SPEEDS[mSpeedIndex];
            if (mLengthMs > 0 && mPositionMs > mLengthMs) {
                mPositionMs = mLengthMs;
            }
        }
        mLastTickTime = now;
    }

    /** Call with mLock held. */
    private void startClock() {
        final Thread clock = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    int message = -1;
                    MediaPlayerMessageCallback callback;
                    synchronized (mLock) {
                        if (mClockThread != Thread.currentThread()) {
                            return;
                        }
                        advance();
                        if (mStartReportPending) {
                            mStartReportPending = false;
                            message = MSG_STREAM_STARTED;
                        } else if (mState == STATE_PLAYING && mLengthMs > 0 && mPositionMs >= mLengthMs) {
                            message = mIsFile ? MSG_FILE_END : MSG_STREAM_END;
                            mState = STATE_STOP;
                            mRecordFile = null;
                            mClockThread = null;
                        }
                        callback = mCallback;
                    }
                    if (message >= 0 && callback != null) {
                        callback.onMessageCallback(message, 0, 0);
                    }
                    try {
                        Thread.sleep(TICK_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "MediaPlayerClock");
        clock.setDaemon(true);
        mClockThread = clock;
        clock.start();
    }

    // ---- helpers ----

    private static File prepareFile(String dir, String fileName) throws MediaPlayerException {
        if (dir == null || fileName == null || fileName.length() == 0) {
            throw new MediaPlayerException("no file name");
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new MediaPlayerException("cannot make folder " + folder);
        }
        return new File(folder, fileName);
    }

    private static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }

    /** The file's length from its metadata, or DEFAULT_FILE_LENGTH_MS when it cannot be read. */
    private static long readFileLength(Uri uri) {
        String path = uri.getPath();
        if (path == null || !new File(path).isFile()) {
            return DEFAULT_FILE_LENGTH_MS;
        }
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long ms = duration == null ? 0 : Long.parseLong(duration);
            return ms > 0 ? ms : DEFAULT_FILE_LENGTH_MS;
        } catch (Throwable e) {
            return DEFAULT_FILE_LENGTH_MS;
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Throwable e) {
                    // nothing more to do
                }
            }
        }
    }

    /** endTime - startTime (epoch ms) from the address, or 0 when it names no range (live). */
    private static long readRangeLength(String address) {
        long start = readLongParam(address, "startTime");
        long end = readLongParam(address, "endTime");
        if (start < 0 || end < 0 || end <= start) {
            return 0;
        }
        return end - start;
    }

    private static long readLongParam(String address, String name) {
        Matcher m = Pattern.compile("[?&|]" + name + "=(\\d+)").matcher(address);
        return m.find() ? Long.parseLong(m.group(1)) : -1;
    }
}
