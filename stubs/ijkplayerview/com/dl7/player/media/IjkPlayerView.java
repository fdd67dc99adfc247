// Stand-in for the video player view (com.dl7.player.media.IjkPlayerView, not served; the real one
// needs native ijkplayer libraries). The tree binds it from a layout and hands it a video path to
// start, so it is a plain black FrameLayout that keeps the path and plays nothing.
package com.dl7.player.media;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class IjkPlayerView extends FrameLayout {

    public IjkPlayerView(Context context) {
        this(context, null);
    }

    public IjkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    String videoPath;

    public IjkPlayerView setVideoPath(String path) {
        videoPath = path;
        return this;
    }

    public void start() {
    }
}
