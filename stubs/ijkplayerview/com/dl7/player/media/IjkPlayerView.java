// Stand-in for the video player view (com.dl7.player.media.IjkPlayerView, not served; the real one
// needs native ijkplayer libraries). The tree only binds it from a layout, so it is a plain black
// FrameLayout that plays nothing.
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
}
