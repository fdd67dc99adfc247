// Stand-in for PictureSelector's PictureMimeType (the served PictureSelector builds are AndroidX
// ones whose API does not fit the tree): the media kind a pick asks for.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private static final int TYPE_IMAGE = 1;

    private PictureMimeType() {
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }

    /** The MIME filter the system picker gets for a kind from ofImage(). */
    public static String toMimeFilter(int type) {
        return "image/*";
    }
}
