/*
 * Wraps a native video device, identified by a file descriptor, behind Java methods: the
 * constructor runs nativeInit, Destroy runs nativeFree, and most capitalized public methods
 * delegate to a matching private native one. SetVideo chains the individual setters, Start and
 * Stop control streaming, and frames reach the caller when OnVideoFrameCallback is invoked, which
 * hands them to the MxuvcCallback given at construction.
 */
package com.example.sino.sinowavemxuvcdemo;

public class SinowaveMxuvc {
    static {
        // Only Exception subclasses are wrapped in RuntimeException here; UnsatisfiedLinkError and
        // other Errors from loadLibrary pass through unwrapped.
        try {
            System.loadLibrary("sinowave_mxuvc");
        } catch (Exception e) {
            throw  new RuntimeException(e);
        }
    }

    MxuvcCallback _callback;
    private long objData;

    public SinowaveMxuvc(int fd, MxuvcCallback callback) throws Exception {
        // Native setup runs first, so if it throws, the constructor aborts and no object with a
        // stored callback is returned.
        nativeInit(fd);
        _callback=callback;
    }

    public void Destroy() {
        nativeFree();
    }

    public int GetVideoChannelCount() throws Exception {
        return getVideoChannelCount();
    }

    // 设置视频参数
    // format —— 视频编码格式
    // width —— 分辨率宽
    // height —— 分辨率高
    // frameRate —— 帧率
    // bitRate —— 码率
    // keyFrameInterval —— 关键帧间隔
    public void SetVideo(int format, int width, int height, int frameRate, int bitRate, int keyFrameInterval) throws Exception {
        SetVideoFormat(format);
        SetVideoResolution(width, height);
        SetVideoFrameRate(frameRate);
        SetVideoBitRate(bitRate);
        SetVideoKeyFrameInterval(keyFrameInterval);
    }

    // 设置视频编码格式
    // format —— 视频编码格式
    public void SetVideoFormat(int format) throws Exception {
        setVideoFormat(format);
    }

    // 设置视频分辨率
    // width —— 分辨率宽
    // height —— 分辨率高
    public void SetVideoResolution(int width, int height) throws Exception {
        setVideoResolution(width, height);
    }

    // 设置帧率
    // frameRate —— 帧率
    public void SetVideoFrameRate(int frameRate) throws Exception {
        setVideoFrameRate(frameRate);
    }

    // 设置码率
    // bitRate —— 码率
    public void SetVideoBitRate(int bitRate) throws Exception {
        setVideoBitRate(bitRate);
    }

    // 设置关键帧间隔
    // keyFrameInterval —— 关键帧间隔
    public void SetVideoKeyFrameInterval(int keyFrameInterval) throws Exception {
        setVideoKeyFrameInterval(keyFrameInterval);
    }

    // 强制1个I帧
    public int ForceKeyFrame() {
        return forceKeyFrame();
    }

    // 设备是否存活
    public int Alive() {
        return alive();
    }

    // 启动
    public void Start() throws Exception {
        start();
    }

    // 停止
    public int Stop() {
        return stop();
    }

    // 当前亮度
    public native int getBrightness() throws Exception;

    // 设置亮度
    // value —— 亮度
    public native void setBrightness(int value) throws Exception;

    // 当前对比度
    public native int getContrast() throws Exception;

    // 设置对比度
    // value —— 对比度
    public native void setContrast(int value) throws Exception;

    // 当前色调
    public native int getHue() throws Exception;

    // 设置色调
    // value —— 色调
    public native void setHue(int value) throws Exception;

    // 当前饱和度
    public native int getSaturation() throws Exception;

    // 设置饱和度
    // value —— 饱和度
    public native void setSaturation(int value) throws Exception;

    private native void nativeInit(int fd) throws Exception;

    private native void start() throws Exception;

    private native int getVideoChannelCount() throws Exception;

    private native void setVideoFormat(int format) throws Exception;

    private native void setVideoResolution(int width, int height) throws Exception;

    private native void setVideoFrameRate(int frameRate) throws Exception;

    private native void setVideoBitRate(int bitRate) throws Exception;

    private native void setVideoKeyFrameInterval(int keyFrameInterval) throws Exception;

    private native int forceKeyFrame();

    private native int alive();

    private native int stop();

    private native void nativeFree();

    // call back
    public void OnVideoFrameCallback(byte[] data, int dataLen) {
        _callback.OnVideoFrame(data,dataLen);
    }

    public interface MxuvcCallback {
        void OnVideoFrame(byte[] data, int dataLen);
    }
}
