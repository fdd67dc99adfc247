package com.dalvonix.commandlink.ui.components;

import cn.finalteam.galleryfinal.ImageLoader;

/**
 * The GalleryFinal image loader that EmpApplication configures; the gallery stand-in picks through
 * the system picker, which draws its own thumbnails, so it asks the loader for nothing.
 */
public class PicassoImageLoader implements ImageLoader {
}
