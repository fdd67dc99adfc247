// Stand-in for OpenCV's matrix (org.opencv.core.Mat, not served for Android here): an 8-bit image
// whose pixels live on the Java side. getNativeObjAddr gives a handle, not a memory address: a
// native library (stubs/jni) that is handed it fills the Mat through n_create and nPutB, static
// Java members it calls through JNI; Highgui hands the pixels to Debian's OpenCV.
package org.opencv.core;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Mat {

    private static final Map<Long, WeakReference<Mat>> HANDLES = new HashMap<>();
    private static long lastHandle = 0;

    private final long nativeObj;
    private int rows;
    private int cols;
    private int type;
    private byte[] data;

    public Mat(int rows, int cols, int type) {
        synchronized (HANDLES) {
            nativeObj = ++lastHandle;
            HANDLES.put(nativeObj, new WeakReference<>(this));
        }
        create(rows, cols, type);
    }

    public long getNativeObjAddr() {
        return nativeObj;
    }

    public int rows() {
        return rows;
    }

    public int cols() {
        return cols;
    }

    public int type() {
        return type;
    }

    /** The pixels, row by row, channels interleaved (B, G, R for CV_8UC3). */
    public byte[] data() {
        return data;
    }

    private void create(int rows, int cols, int type) {
        this.rows = Math.max(rows, 0);
        this.cols = Math.max(cols, 0);
        this.type = type;
        this.data = new byte[this.rows * this.cols * CvType.channels(type)];
    }

    private static Mat of(long handle) {
        synchronized (HANDLES) {
            WeakReference<Mat> ref = HANDLES.get(handle);
            return ref == null ? null : ref.get();
        }
    }

    /** For native code: gives the Mat of handle new dimensions and type (pixels zeroed). */
    static void n_create(long handle, int rows, int cols, int type) {
        Mat mat = of(handle);
        if (mat != null) {
            mat.create(rows, cols, type);
        }
    }

    /** For native code: copies count bytes of src into the Mat of handle from pixel (row, col); the bytes copied. */
    static int nPutB(long handle, int row, int col, int count, byte[] src) {
        Mat mat = of(handle);
        if (mat == null || src == null) {
            return 0;
        }
        int at = (row * mat.cols + col) * CvType.channels(mat.type);
        int n = Math.max(0, Math.min(Math.min(count, src.length), mat.data.length - at));
        System.arraycopy(src, 0, mat.data, at, n);
        return n;
    }
}
