/*
 * Declares a camera capture and image conversion API whose methods are all native; the Java side
 * only passes ByteBuffers, Bitmaps and sizes through to the library.
 */
package com.camera.otgwebcam;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class CameraPreview
{
    static final String tag = "CameraPreview";

    static
    {
        // Runs on class initialization, so the library is bound before any native method here can
        // be called.
        System.loadLibrary("UsbOtgFwyProc");
    }

    /**
     * 转换图片
     */
    public native int read(ByteBuffer buf, int srcFormat, int srcSize, Bitmap dstBitmap);

    /**
     * 获取摄像头支持的预览编码格式
     */
    public native int GetCameraSupportFormat();

    /**
     * 获取摄像头对应格式的所有分辨率
     */
    public native int[] GetCameraSupportSize(int srcFmt);

    /**
     *  Camera initialize
     */
    public native int InitCamera(int width, int height);

    public native int prepareCamera();//代替 InitCamera  不用传参数进来

    public native int prepareCameraWithBase();//代替InitCamera不用传参数进来

    public native int processCamera(ByteBuffer buf);

    public native int stopCamera();

    public native void drawImage(ByteBuffer buf, Bitmap dstBitmap);

    public native void setPictureSize(int w, int h);

}
