/*
 * Wraps one MediaCodec with the input and output steps that encoders and decoders share. A
 * subclass creates and configures codec and sets inputBuffers, outputBuffers and bufferInfo. Each
 * round then calls queueInput, then dequeueOutput, which stores outputIndex, then drainOutput,
 * which copies that buffer out and releases it. Any exception sets failed, and after that every
 * step returns early until initState clears it; releaseCodec drops all codec state.
 */
package sw.term.core;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import sw.pub.LogFile;

/*
 MediaCodec 编解码的公共基础类
 */
class CodecBase {

    /**
     * Shared by all instances and raised once per object, so id gives each codec a distinct number
     * for log lines.
     */
    protected static int idCounter = 1;
    private final static String LOG_TAG = "CodecHigh";

    protected String codecName = null;
    protected boolean encoding = false;    //true, encoder; false, decoder
    protected int id = idCounter++;

    protected MediaCodec codec = null;
    protected ByteBuffer[] inputBuffers = null;
    protected ByteBuffer[] outputBuffers = null;
    protected MediaCodec.BufferInfo bufferInfo = null;
    /**
     * Index of the output buffer most recently dequeued and not yet released; -1 means none is
     * held.
     */
    protected int outputIndex = -1;
    protected MediaFormat format = null;

    /**
     * Once set, queueInput, dequeueOutput, drainOutput and flushCodec return without touching the
     * codec.
     */
    protected boolean failed = false;
    /**
     * Time of the last no-buffer log in queueInput, so that case is logged at most once every ten
     * minutes.
     */
    protected long lastLogTime = 0;

    /////////////////////////////////////////////////////////////////////////////////////
    // 外部调用：

    /**
     * 初始状态
     */
    protected void initState(String codecName, boolean encoding) {

        this.codecName = codecName;
        this.encoding = encoding;

        this.failed = false;
    }

    /**
     * 放入数据
     *
     * @param inData  数据
     * @param offset  数据偏移
     * @param size    数据大小（字节）
     * @param timeout 超时时间
     * @param pts     时间戳
     * @param flag    标志
     * @return true 数据放入成功， false 数据放入不成功或 codec 有错
     */
    protected boolean queueInput(ByteBuffer inData, int offset, int size, long timeout, long pts, int flag) {

        if (codec == null || inputBuffers == null || failed)
            return false;

        // Negative timestamps keep only their low 32 bits, e.g. -1 becomes 4294967295.
        if (pts < 0)
            pts = pts & 0xffffffffL;

        boolean ok = false;

        // input
        try {
            //1> get input buffer
            int index = codec.dequeueInputBuffer(timeout);
            if (index >= 0) {

                ByteBuffer buffer = inputBuffers[index];
                buffer.clear();

                //2> put source data
                if (inData != null && size > 0) {
                    // Copies size bytes from the array behind inData, starting at offset, so
                    // inData must be array-backed and the codec buffer must have room for them.
                    buffer.put(inData.array(), offset, size);
                }

                //3> fill and queue input
                codec.queueInputBuffer(index, 0, size, pts, flag);
                // The byte count and flag are queued as given even when nothing was copied, so an
                // empty buffer can carry just a flag such as end of stream.
                ok = true;
            }
            // 没有可用内存时，限制日志打印
            else {

                long nowTime = System.currentTimeMillis();
                if ((nowTime - lastLogTime) > (10 * 60 * 1000)) {
                    LogFile.i(LOG_TAG, describe() + ", input data failed(no back buffer), size=" + size + ",flags=" + flag);
                    lastLogTime = nowTime;
                }
            }
        } catch (Exception e) {
            LogFile.e(LOG_TAG, describe() + ", _inData() exception|" + e.toString());
            failed = true;
        }

        return ok;
    }

    /**
     * 检查输出数据状态
     *
     * @param timeout 超时时间
     * @return 0, 无数据；-1，错误，不允许操作；-2 输出格式改变；-3 output buffer数组改变；-4，超时操作；>0，获取到的数据大小
     */
    protected int dequeueOutput(long timeout) {

        if (codec == null || outputBuffers == null || bufferInfo == null || failed)
            return -1;

        int result = -1;

        try {
            // 将输出数据放到 outputIndex 位置
            outputIndex = codec.dequeueOutputBuffer(bufferInfo, timeout);

            // 获取到数据
            if (outputIndex >= 0) {
                // A dequeued buffer of zero size yields 0, the same as no data, yet outputIndex
                // still holds it until drainOutput releases it.
                result = bufferInfo.size >= 0 ? bufferInfo.size : 0;
            }
            // -2：输出格式改变，在前端可以取到解码参数
            else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                format = codec.getOutputFormat();
                result = -2;
            }
            // -3，output buffer 改变，重新取一下，否则读取不到输出数据
            else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
                result = -3;
            }
            // -1，超时，当前编码未完成，继续需要输入缓冲
            else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                result = -4;
            }
        } catch (Exception e) {
            LogFile.e(LOG_TAG, describe() + ", _checkOut() exception|" + e.toString());
            failed = true;
        }

        // Any other negative index from the codec falls through with result still -1.
        return result;
    }

    /**
     * 输出数据
     *
     * @param outData 输出数据
     * @param offset  输出数据偏移
     * @param preview 是否渲染到 surface
     * @return 输出数据大小
     */
    protected int drainOutput(ByteBuffer outData, int offset, boolean preview) {

        if (codec == null || outputBuffers == null || bufferInfo == null || failed)
            return 0;

        int result = 0;

        try {
            // Needs an earlier dequeueOutput that stored a non-negative index; otherwise nothing
            // happens and 0 is returned.
            if (outputIndex >= 0) {
                ByteBuffer buffer = outputBuffers[outputIndex];
                int size;
                //1> move data : codec -> app
                if (outData != null && buffer != null) {
                    size = bufferInfo.size;
                    // Reads bufferInfo.size bytes from the buffer's current position into the
                    // array behind outData at offset, so the caller must make sure they fit.
                    buffer.get(outData.array(), offset, size);
                }
                else {
                    size = 0;
                }
                if (!preview) {
                    buffer.clear();
                }

                //2> release output buffer
                codec.releaseOutputBuffer(outputIndex, preview);
                // Reset so that a second drainOutput without a new dequeueOutput does nothing.
                outputIndex = -1;
                result = size;
            }
        } catch (Exception e) {
            LogFile.e(LOG_TAG, describe() + ", _outData() exception|" + e.toString());
            failed = true;
        }

        return result;
    }

    /**
     * 复位codec
     */
    protected void flushCodec() {

        if (codec == null || failed)
            return;

        try {
            codec.flush();
        } catch (Exception e) {
            LogFile.e(LOG_TAG, describe() + ", _reset() exception|" + e.toString());
            failed = true;
        }
        // Cleared even when flush throws, because flush hands every dequeued buffer back to the
        // codec and the old index no longer names one.
        outputIndex = -1;
    }

    /**
     * 释放
     */
    protected void releaseCodec() {

        // Dropping these first makes every later queueInput, dequeueOutput and drainOutput return
        // early; failed is not reset here.
        inputBuffers = null;
        outputBuffers = null;
        bufferInfo = null;
        outputIndex = -1;
        format = null;

        // codec
        if (codec != null) {
            // Release is attempted even when failed is set or stop throws, so the native codec
            // is always freed before the reference is dropped.
            try {
                codec.stop();
            } catch (Exception e) {
                LogFile.e(LOG_TAG, describe() + ", _release() exception|" + e.toString());
            }
            try {
                codec.release();
            } catch (Exception e) {
                LogFile.e(LOG_TAG, describe() + ", _release() exception|" + e.toString());
            }
        }

        codec = null;
    }

    private String describe() {
        String s;

        s = (encoding ? "Enc[" : "Dec[") + id + "," + codecName + "]";

        return s;
    }

    @SuppressLint("NewApi")
    protected static int toCodecFlag(int flag) {

        // Only an exact match to one of the three flags is mapped; any other value, including
        // combined bits, gives 0.
        int ret = 0;

        if (flag == IVideoCodec.BUF_FLAG.END_OF_STREAM)
            ret = MediaCodec.BUFFER_FLAG_END_OF_STREAM;// 4
        else if (flag == IVideoCodec.BUF_FLAG.CODEC_CONFIG)
            ret = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;//2
        else if (flag == IVideoCodec.BUF_FLAG.KEY_FRAME)
            ret = MediaCodec.BUFFER_FLAG_KEY_FRAME;//1

        return ret;
    }

    @SuppressLint("NewApi")
    protected static int toCodecMode(int mode) {

        // The reverse of toCodecFlag under the same exact-match rule, so a mode with more than one
        // bit set gives 0.
        int ret = 0;

        if (mode == MediaCodec.BUFFER_FLAG_CODEC_CONFIG)
            ret = IVideoCodec.BUF_FLAG.CODEC_CONFIG; //2
        else if (mode == MediaCodec.BUFFER_FLAG_KEY_FRAME)
            ret = IVideoCodec.BUF_FLAG.KEY_FRAME; //1
        else if (mode == MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            ret = IVideoCodec.BUF_FLAG.END_OF_STREAM;

        return ret;
    }
}
