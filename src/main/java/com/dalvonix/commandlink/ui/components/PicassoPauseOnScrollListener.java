package com.dalvonix.commandlink.ui.components;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

/**
 * The GalleryFinal scroll listener (pause loading while the gallery scrolls or is flung, as the
 * two flags say). PicassoImageLoader loads nothing, so there is nothing to pause or resume.
 */
public class PicassoPauseOnScrollListener extends PauseOnScrollListener {
    public PicassoPauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        super(pauseOnScroll, pauseOnFling);
    }

    public void resume() {
    }

    public void pause() {
    }
}
