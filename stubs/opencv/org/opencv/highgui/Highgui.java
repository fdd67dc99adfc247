// Stand-in for OpenCV's image file functions (org.opencv.highgui.Highgui, not served for Android
// here). imwrite hands the Mat's pixels to Debian's OpenCV (cv::imwrite) through the native
// library that OpenCVLoader.initDebug loads (stubs/jni/opencv_java.cpp).
package org.opencv.highgui;

import org.opencv.core.Mat;

public class Highgui {

    /** Writes the image to filename, its format from the extension; false when it cannot. */
    public static boolean imwrite(String filename, Mat img) {
        return nImwrite(filename, img.rows(), img.cols(), img.type(), img.data());
    }

    private static native boolean nImwrite(String filename, int rows, int cols, int type, byte[] data);
}
