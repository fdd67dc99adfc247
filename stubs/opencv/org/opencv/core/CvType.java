// Stand-in for OpenCV's Java type codes (org.opencv.core.CvType, not served for Android here):
// the type the panorama helper (com.lanralix.lpimage.OpenCvHelper) makes its Mat with.
package org.opencv.core;

public final class CvType {

    /** 8-bit unsigned, three channels (B, G, R); the same value in every OpenCV version. */
    public static final int CV_8UC3 = 16;

    private CvType() {
    }

    /** Channels of an 8-bit type such as CV_8UC3. */
    static int channels(int type) {
        return (type >> 3) + 1;
    }
}
