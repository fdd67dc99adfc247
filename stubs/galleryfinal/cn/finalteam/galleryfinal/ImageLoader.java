// Stand-in for GalleryFinal's ImageLoader type (cn.finalteam:galleryfinal is not served by the
// Maven mirror). The app hands one to CoreConfig.Builder; this stand-in's picker is the system
// one, which draws its own thumbnails, so it asks the loader for nothing.
package cn.finalteam.galleryfinal;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
}
