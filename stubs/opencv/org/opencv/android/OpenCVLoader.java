// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader, not served). initDebug
// loads the native library of the OpenCV class stand-ins beside it (libopencv_java, built from
// stubs/jni/opencv_java.cpp over Debian's OpenCV).
package org.opencv.android;

public class OpenCVLoader {

    /** Loads OpenCV's native library; false when it is not on the library path. */
    public static boolean initDebug() {
        try {
            System.loadLibrary("opencv_java");
            return true;
        } catch (Throwable notOnLibraryPath) {
            return false;
        }
    }
}
