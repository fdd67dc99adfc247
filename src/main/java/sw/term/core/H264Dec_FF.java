/*
 * Exposes a native decoder from the FFmpeg_sw library through an int handle that initDec returns
 * and the other calls take back until freeDec; outData and getOutSize take one of the three color
 * format constants below.
 */
package sw.term.core;

import java.nio.ByteBuffer;

public class H264Dec_FF {
    static {
        System.loadLibrary("FFmpeg_sw");
    }

    public static final int COLOR_FORMAT_YUV420 = 0;

    public static final int COLOR_FORMAT_RGB565LE = 1;

    public static final int COLOR_FORMAT_BGR32 = 2;

    public native static int initDec();

    public native static void freeDec(int decHandle);

    public native static int inData(int decHandle, ByteBuffer data, int offs, int size, long timestamp);

    public native static long outData(int decHandle, ByteBuffer out, int colorFormat);

    public native static int  getWidth(int decHandle);

    public native static int getHeight(int decHandle);

    public native static int getOutSize(int decHandle, int colorFormat);
}
