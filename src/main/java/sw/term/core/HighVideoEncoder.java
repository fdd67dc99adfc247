/*
 * Hardware video encoder on MediaCodec. For H.264 and HEVC it keeps the stream's parameter sets
 * and writes them ahead of each matching key frame it outputs. initEncoder creates, configures and
 * starts the codec; the caller then pushes raw frames with inData, polls checkOut for an output
 * index and calls outData to copy out the encoded bytes. outData reads bufferInfo as the preceding
 * checkOut filled it, so the two must be called in that order for each buffer. The first output
 * that begins with an SPS is captured into _data and reused until release clears it.
 */
package sw.term.core;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import sw.pub.LogFile;

/**
 基于MediaCodec的视频编码器
 */
class HighVideoEncoder extends CodecBase implements IVideoCodec {
    private static final String TAG = "VideoEncHigh";

    private int _width = 0;
    private int _height = 0;
    private int _codec = 0; //2:H.264 4:MPEG-4 6:HEVC

    /**
     * Null until extractConfigData finds an output that starts with an SPS. After that it holds
     * the bytes from offset up to the parser's startIndex, or the whole output when startIndex
     * lies before offset.
     */
    private byte[] _data = null; //在关键帧前插入数据

    private NalUnitParser _parser = new NalUnitParser();

    @SuppressLint("NewApi")
    public boolean initEncoder(String codecType, int width, int height, int color_format,
                               int kbps, int fps, int iframe_interval) {
        boolean result = false;
        super.initState(codecType, true);

        //参数初始化
        _width = width;
        _height = height;

        // Only AVC, MPEG-4 and HEVC set _codec; for any other type, config capture and prefixing
        // never happen.
        if (codecType != null) {
            if (codecType.compareTo(MediaFormat.MIMETYPE_VIDEO_AVC) == 0) {
                _codec = IVideoCodec.TYPE.H264_HARDWARE;
            } else if (codecType.compareTo(MediaFormat.MIMETYPE_VIDEO_MPEG4) == 0) {
                _codec = IVideoCodec.TYPE.MPEG4_HARDWARE;
            } else if (codecType.compareTo(MediaFormat.MIMETYPE_VIDEO_HEVC) == 0) {
                _codec = IVideoCodec.TYPE.H265_HARDWARE;
            }
        }

        try {
            codec = MediaCodec.createEncoderByType(codecType);
        } catch (Exception e) {
            LogFile.i(TAG, "init() exception|" + e.toString());
            failed = true;
        }
        if (codec != null) {
            format = MediaFormat.createVideoFormat(codecType, width, height);
            // kbps is scaled by 1024, not 1000. For example, 512 gives a bit rate of 524288.
            format.setInteger(MediaFormat.KEY_BIT_RATE, (kbps * 1024));
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 25); //25 FPS
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, color_format);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframe_interval); //关键帧间隔
            try {
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();

                inputBuffers = codec.getInputBuffers();
                outputBuffers = codec.getOutputBuffers();

                bufferInfo = new MediaCodec.BufferInfo();
                result = true;
            } catch (Exception e) {
                result = false;
                failed = true; //编码器创建失败了

                LogFile.i(TAG, "init() exception|" + e.toString());
            }
        }

        LogFile.i(TAG, "init encoder " + ((result) ? ("ok") : ("failed")) +
                ", codecId=" + id + ", type=" + codecType +
                ", resolution:" + width + "x" + height);

        return result;
    }

    @Override
    public boolean inData(ByteBuffer data, int offset, int size,
                          long pts, int flag) {
        // Unlike the decoder, every frame is queued without start-code validation, with 100000 as
        // queueInput's fourth argument and the caller's flag converted by toCodecFlag.
        return super.queueInput(data, offset, size, 100000L, pts,
                toCodecFlag(flag));
    }

    @Override
    @SuppressLint("NewApi")
    public int checkOut(OutInfo info) {
        int index = -1;

        // Runs without a lock, unlike the decoder, because this class has no surface callbacks
        // that could swap the codec between calls.
        index = super.dequeueOutput(0);
        if (index >= 0) {
            if (info != null && bufferInfo != null) {
                info.size = bufferInfo.size;
                info.flag = toCodecMode(bufferInfo.flags);
                info.width = _width;
                info.height = _height;
                info.presentationTimeUs = bufferInfo.presentationTimeUs;

                // Grows the reported value by the config prefix length, because outData writes
                // that prefix ahead of the key frame. This happens only when flags are exactly
                // KEY_FRAME or 9.
                if ((bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME ||
                        bufferInfo.flags == 9) && _data != null) {
                    index += _data.length;
                }
            }
        } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) { //编码器配置信息
            // The encoder's reported output size replaces the requested one in later OutInfo
            // reports.
            _width = format.getInteger(MediaFormat.KEY_WIDTH);
            _height = format.getInteger(MediaFormat.KEY_HEIGHT);
        }

        return index;
    }

    @Override
    public int outData(ByteBuffer data, int offset, boolean render) {
        if (bufferInfo == null) { //编码器还没初始化，先返回成功。在编码数据后直接送空包
            return 0;
        }

        int size = 0;
        // The config prefix goes first, at offset, and the encoded data follows it. Example: with
        // a 30-byte prefix and a 1000-byte key frame, the data lands at offset+30 and 1030 is
        // returned.
        int ds = writeConfigData(data, offset);

        size = ds + super.drainOutput(data, offset + ds, false);
        // Capture runs only until the first success. It scans the whole range just written, so
        // data must be array-backed.
        if (_data == null && data != null) {
            extractConfigData(data.array(), offset, offset + size);
        }

        return size;
    }

    @SuppressLint("NewApi")
    @Override
    public int getColorFormat() {
        return format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
    }

    @Override
    @SuppressLint("InlinedApi")
    public void insetKeyFrame() {
    }

    @Override
    public void reset() {
        super.flushCodec();
    }

    @Override
    public void release() {
        // Clearing _data makes the next outputs capture parameter sets afresh.
        _data = null;
        super.releaseCodec();
    }

    // 获取编码器初始化参数集合(SPS/PPS/VPS/I帧等)
    private void extractConfigData(byte[] data, int offset, int limit) {
        // Here limit is an absolute end index, not a length. Capture happens only when the range
        // opens with a start code whose NAL is an SPS; parseAll then searches past that start code
        // for an IDR.
        if (_codec == IVideoCodec.TYPE.H264_HARDWARE && limit > 5) { //H.264
            if (_parser.checkStartCode(data, offset, limit, 1) &&
                    _parser.nalType == NalUnitParser.KIND_SPS) {
                _parser.parseAll(data, offset + _parser.startCodeLength, limit, 1, NalUnitParser.KIND_IDR);

                // Example: output at offset 0 with the parser reporting startIndex 30 gives len
                // 30, so only the first 30 bytes are kept. A startIndex below offset copies the
                // whole range instead.
                int len = limit - offset;
                if (_parser.startIndex >= offset) {
                    len = _parser.startIndex - offset;
                }

                _data = new byte[len];
                System.arraycopy(data, offset, _data, 0, len);
            }
        } else if (_codec == IVideoCodec.TYPE.MPEG4_HARDWARE) { //MPEG-4
            //不提取
        } else if (_codec == IVideoCodec.TYPE.H265_HARDWARE && //HEVC
                _parser.checkStartCode(data, offset, limit, 2) &&
                _parser.nalType == NalUnitParser.KIND_SPS) {
            // Same capture as the H.264 branch, using parser mode 2 for HEVC.
            _parser.parseAll(data, offset + _parser.startCodeLength, limit, 2, NalUnitParser.KIND_IDR);

            int len = limit - offset;
            if (_parser.startIndex >= offset) {
                len = _parser.startIndex - offset;
            }

            _data = new byte[len];
            System.arraycopy(data, offset, _data, 0, len);
        }
    }

    //写入编码器配置信息
    private int writeConfigData(ByteBuffer data, int offset) {
        int size = 0;

        // The prefix is written only when _codec and bufferInfo.flags meet the same test that made
        // checkOut add _data.length. The destination array must have room for _data.length bytes
        // at offset.
        if (_data != null &&
                (_codec == IVideoCodec.TYPE.H264_HARDWARE && (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME ||
                        bufferInfo.flags == 9) || //关键帧标志数据
                        _codec == IVideoCodec.TYPE.H265_HARDWARE && (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME ||
                                bufferInfo.flags == 9))) { //关键帧标志数据
            System.arraycopy(_data, 0, data.array(), offset, _data.length);
            size += _data.length;
        }

        return size;
    }
}
