// Stand-in for the mobile player SDK's player factory (com.mobile.mediaplayer.MediaPlayerFactory,
// not served). It accepts the source kinds the demo screens pass: file:// (a local file), and
// rtsp:// or hik:// (a camera or recorder stream, live or, with startTime and endTime, playback).
package com.mobile.mediaplayer;

import android.net.Uri;

import com.mobile.exception.MediaPlayerException;

public class MediaPlayerFactory {

    public static MediaPlayer createMediaPlayer(Uri uri) throws MediaPlayerException {
        if (uri == null || uri.toString().length() == 0) {
            throw new MediaPlayerException("no source given");
        }
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            return new MediaPlayer(uri, true);
        }
        if ("rtsp".equalsIgnoreCase(scheme) || "hik".equalsIgnoreCase(scheme)) {
            return new MediaPlayer(uri, false);
        }
        throw new MediaPlayerException("unsupported source: " + uri);
    }
}
