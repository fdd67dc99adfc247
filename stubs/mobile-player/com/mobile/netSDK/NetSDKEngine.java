// Stand-in for the mobile player SDK's raw stream engine (com.mobile.netSDK.NetSDKEngine, native,
// not served). It opens no connection: between playbackStart and playbackStop it hands the
// listener an empty (zero-filled) packet of PACKET_SIZE bytes every PACKET_INTERVAL_MS on its
// own thread, so the data path and a packet counter run; playbackLocate starts the feed again.
package com.mobile.netSDK;

import android.net.Uri;

import com.mobile.exception.DNetSDKException;
import com.mobile.exception.PNetSDKException;

public class NetSDKEngine {

    /** Tag of every data packet: a stream packet. */
    public static final int DATA_STREAM = 1;

    private static final int PACKET_SIZE = 1024;
    private static final int PACKET_INTERVAL_MS = 40;

    private final Uri mUri;
    private final Object mLock = new Object();
    private DataAndMessageCallback mListener = null;
    private Uri mPlaybackUri = null;
    private Thread mFeedThread = null;

    NetSDKEngine(Uri uri) {
        mUri = uri;
    }

    public void setDataAndMessageListener(DataAndMessageCallback listener) {
        synchronized (mLock) {
            mListener = listener;
        }
    }

    public void playbackStart(Uri uri) throws PNetSDKException, DNetSDKException {
        if (uri == null) {
            throw new PNetSDKException("no playback source");
        }
        synchronized (mLock) {
            mPlaybackUri = uri;
            startFeed();
        }
    }

    public void playbackStop() {
        synchronized (mLock) {
            mPlaybackUri = null;
            stopFeed();
        }
    }

    /**
     * Moves the running playback to timeMillis (epoch ms); uri names another source, null keeps
     * the current one.
     */
    public void playbackLocate(long timeMillis, Uri uri) throws PNetSDKException, DNetSDKException {
        synchronized (mLock) {
            if (uri != null) {
                mPlaybackUri = uri;
            }
            if (mPlaybackUri == null) {
                throw new PNetSDKException("no playback running");
            }
            startFeed();
        }
    }

    /** Call with mLock held. */
    private void startFeed() {
        stopFeed();
        final Thread feed = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] packet = new byte[PACKET_SIZE];
                while (!Thread.currentThread().isInterrupted()) {
                    DataAndMessageCallback listener;
                    synchronized (mLock) {
                        if (mFeedThread != Thread.currentThread()) {
                            return;
                        }
                        listener = mListener;
                    }
                    if (listener != null) {
                        listener.onDataCallback(DATA_STREAM, packet, PACKET_SIZE);
                    }
                    try {
                        Thread.sleep(PACKET_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "NetSDKEngineFeed");
        feed.setDaemon(true);
        mFeedThread = feed;
        feed.start();
    }

    /** Call with mLock held. */
    private void stopFeed() {
        if (mFeedThread != null) {
            mFeedThread.interrupt();
            mFeedThread = null;
        }
    }
}
