// Stand-in for GalleryFinal's PhotoInfo (cn.finalteam:galleryfinal is not served by the Maven
// mirror): one picked photo, as a local file path.
package cn.finalteam.galleryfinal.model;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

    private final String photoPath;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    /** The picked photo as a file the app can read (java.io.File path). */
    public String getPhotoPath() {
        return photoPath;
    }
}
