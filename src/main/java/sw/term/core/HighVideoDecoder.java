/*
 * Hardware video decoder that renders MediaCodec output onto a SurfaceView's surface. initDecoder
 * stores the resolution, scale mode and codec kind, registers for surface callbacks and tries to
 * build the codec. If the surface is not yet valid, building waits for surfaceCreated, and
 * surfaceDestroyed releases the codec again. For each frame the caller feeds inData, polls
 * checkOut for an output index or a format change, then calls outData for that buffer. Every step
 * that touches the codec runs under _lock, because the surface callbacks can tear the codec down
 * or recreate it between these calls.
 */
package sw.term.core;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

import sw.pub.LogFile;

/**
 * 高级别视频解码器
 */
class HighVideoDecoder extends CodecBase implements IVideoCodec, SurfaceHolder.Callback {
    private static final String TAG = "VideoDecHigh";

    private int _width = 0;
    private int _height = 0;
    private int _scale = 0; //1:scale to fit 其他:scale to fit with cropping
    private int _codec = 0; //2:H.264 4:MPEG-4 6:HEVC
    private SurfaceHolder _sh = null;
    /**
     * Serializes codec access between the caller's decode calls and the surface callbacks, which
     * can release or recreate the codec at any time.
     */
    private Object _lock = new Object();
    /**
     * Shared between calls: findFrameFlag reads isKeyFrame right after checkStartCode on the same
     * packet, so the two must stay paired.
     */
    private NalUnitParser _parser = new NalUnitParser();

    public boolean initDecoder(String codecType, int width, int height, SurfaceView sv, int scale) {
        boolean result = false;

        super.initState(codecType, false);

        LogFile.i(TAG, "init decoder, codecId=" + id +
                ", type=" + codecType + ", 分辨率=" + width + "x" + height);

        //参数初始化
        _width = width;
        _height = height;
        _scale = scale;

        // An unrecognized or null type leaves _codec at 0, so findFrameFlag passes every packet
        // through with the caller's flag.
        if (codecType != null) {
            if (codecType.compareTo(MediaFormat.MIMETYPE_VIDEO_AVC) == 0) {
                _codec = IVideoCodec.TYPE.H264_HARDWARE;
            } else if (codecType.compareTo(MediaFormat.MIMETYPE_VIDEO_MPEG4) == 0) {
                _codec = IVideoCodec.TYPE.MPEG4_HARDWARE;
            } else if (codecType.compareTo(MediaFormat.MIMETYPE_VIDEO_HEVC) == 0) {
                _codec = IVideoCodec.TYPE.H265_HARDWARE;
            }
        }

        _sh = (sv != null) ? sv.getHolder() : null;
        if (_sh != null) {
            // Registered before the first creation attempt, so a surface that becomes valid later
            // still reaches createDecoder through surfaceCreated.
            _sh.addCallback(this);

            synchronized (_lock) {
                Surface sur = _sh.getSurface();

                // A surface that is not yet valid still yields true here; only a bad resolution or
                // a failure to create, configure or start the codec returns false.
                result = createDecoder(sur);
            }
        } else {
            LogFile.e(TAG, "init decoder failed(invalid SurfaceView), codecId=" + id);
        }

        return result;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean inData(ByteBuffer data, int offset, int size,
                          long pts, int flag) {
        boolean result = false;
        // A result of -1 means the packet is rejected; any other value is the key-frame flag to
        // queue with it.
        int key_flag = findFrameFlag(data, offset, size, flag);

        if (key_flag != -1) { //无效帧数据不送入解码器
            synchronized (_lock) {
                result = super.queueInput(data, offset, size, 0, pts,
                        toCodecFlag(key_flag));
            }
        }

        return result;
    }

    @Override
    @SuppressLint("NewApi")
    public int checkOut(OutInfo info) {
        int index = -1;

        synchronized (_lock) {
            try {
                index = super.dequeueOutput(0);
            } catch (Exception e) {
                LogFile.e(TAG, "_checkOut() exception|" + e.toString());
            }

            // A non-negative index must be drained with outData. OutInfo reports the last known
            // size, which an earlier format change may have updated.
            if (index >= 0) {
                if (info != null && bufferInfo != null) {
                    info.size = bufferInfo.size;
                    info.flag = toCodecMode(bufferInfo.flags);
                    info.width = _width;
                    info.height = _height;
                    info.presentationTimeUs = bufferInfo.presentationTimeUs;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) { //解码器配置发生变化
                // The decoder may output a size that differs from the one initDecoder was given;
                // storing it here makes later OutInfo reports use the actual size.
                _width = format.getInteger(MediaFormat.KEY_WIDTH);
                _height = format.getInteger(MediaFormat.KEY_HEIGHT);
            }
        }

        return index;
    }

    @Override
    public int outData(ByteBuffer data, int offset, boolean render) {
        int size = 0;

        synchronized (_lock) {
            size = super.drainOutput(data, offset, render);
        }

        return size;
    }

    @SuppressLint("NewApi")
    @Override
    public int getColorFormat() {
        int format = 0;

        synchronized (_lock) {
            format = this.format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        }

        return format;
    }

    @Override
    public void insetKeyFrame() {
    }

    @Override
    public void reset() {
        synchronized (_lock) {
            super.flushCodec();
        }
    }

    @Override
    public void release() {
        // The callback is removed first so that a later surfaceCreated cannot rebuild the codec
        // after release.
        if (_sh != null) {
            _sh.removeCallback(this);
            _sh = null;
        }

        synchronized (_lock) {
            super.releaseCodec();
        }

        LogFile.i(TAG, "release decoder, codecId=" + id);
    }

    /**
     * Returns the flag to queue. For H.264 (parser mode 1) or HEVC (mode 2) packets longer than 5
     * bytes, a packet without a start code becomes -1 and is dropped. With a start code, a caller
     * flag of -1 is replaced by the parser's key-frame verdict. Example: H.264, size 100, valid
     * start code, flag -1 gives isKeyFrame(), while flag 1 stays 1. MPEG-4, unknown types and
     * packets of 5 bytes or less keep the caller's flag.
     */
    private int findFrameFlag(ByteBuffer data, int offset, int size, int flag) {
        int ft = flag;

        if (_codec == IVideoCodec.TYPE.H264_HARDWARE && size > 5) { //AVC
            if (_parser.checkStartCode(data.array(), offset, size, 1)) {
                if (ft == -1) {
                    ft = _parser.isKeyFrame();
                }
            } else {
                ft = -1;
            }
        } else if (_codec == IVideoCodec.TYPE.MPEG4_HARDWARE) { //MPEG-4
            //不解析, 保持原标志
        } else if (_codec == IVideoCodec.TYPE.H265_HARDWARE && size > 5) { //HEVC
            if (_parser.checkStartCode(data.array(), offset, size, 2)) {
                if (ft == -1) {
                    ft = _parser.isKeyFrame();
                }
            } else {
                ft = -1;
            }
        }

        return ft;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        LogFile.i(TAG, "surfaceCreated");

        synchronized (_lock) {
            Surface sur = surfaceholder.getSurface();
            //创建解码器
            if (sur != null && sur.isValid()) {
                // createDecoder returns at once if a codec already exists, so this callback after
                // a successful init does not build a second one.
                createDecoder(sur);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        LogFile.i(TAG, "surfaceDestroyed");

        synchronized (_lock) {
            // The codec is configured on this surface, so it is released along with it. The next
            // surfaceCreated rebuilds it from the stored width, height and scale.
            super.releaseCodec();
        }
    }

    //创建解码器
    @SuppressLint("NewApi")
    private boolean createDecoder(Surface sur) {
        if (codec != null) {
            LogFile.i(TAG, "decoder exist already, skip create, codecId=" + id);
            return true;
        }

        //sur必须有效
        if (!sur.isValid()) {
            // Returns true rather than false so that initDecoder reports success and the codec is
            // built later in surfaceCreated.
            LogFile.e(TAG, "create decoder failed(invalid SurfaceView, create later), codecId=" + id);
            return true;
        }

        // This check comes after the surface check, so an invalid surface is deferred even when
        // the size is bad. createVideoFormat needs both dimensions to be positive.
        if (_width <= 0 || _height <= 0) {
            LogFile.e(TAG, "create decoder failed(invalid resolution), codecId=" + id);
            return false;
        }

        try {
            codec = MediaCodec.createDecoderByType(codecName);
        } catch (Exception e) {
            LogFile.e(TAG, "doCreateCodec() exception|" + e.toString());
            return false;
        }
        if (codec == null) {
            LogFile.e(TAG, "create decoder failed[" + codecName + "], codecId=" + id);
            return false;
        }

        format = MediaFormat.createVideoFormat(codecName, _width, _height);
        try {
            codec.configure(format, sur, null, 0);
        } catch (Exception e) {
            LogFile.e(TAG, "cofigure decoder exception|" + e.toString() +
                    ", codecId=" + id);
            // failed records the error. Only a successful pass through this method sets it back to
            // false.
            failed = true;

            return false;
        }

        // Cropping is the default. Only FILLMODE.SCALE_TO_FIT selects plain fit; any other _scale
        // value crops.
        int scale_mode = MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
        if (_scale == VideoDisplayConfig.FILLMODE.SCALE_TO_FIT) {
            scale_mode = MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT;
        }
        try {
            codec.setVideoScalingMode(scale_mode);
            codec.start();

            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();

            bufferInfo = new MediaCodec.BufferInfo();
        } catch (Exception e) {
            LogFile.e(TAG, "start decoder exception|" + e.toString() +
                    ", codecId=" + id);
            failed = true;

            return false;
        }

        failed = false;
        LogFile.i(TAG, "create decoder ok, codecId=" + id);
        return true;
    }
}
