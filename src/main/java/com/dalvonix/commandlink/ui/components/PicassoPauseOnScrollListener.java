package com.dalvonix.commandlink.ui.components;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

/**
 * The GalleryFinal scroll listener (pause loading while the gallery scrolls or is flung, as the
 * two flags say). PicassoImageLoader tags no requests, so pausing only records the state.
 */
public class PicassoPauseOnScrollListener extends PauseOnScrollListener {
    private boolean paused;

    public PicassoPauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        super(pauseOnScroll, pauseOnFling);
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }
}
