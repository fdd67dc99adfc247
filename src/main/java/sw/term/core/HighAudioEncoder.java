package sw.term.core;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import sw.pub.LogFile;

/*
高版本的音频编码
 */
class HighAudioEncoder extends CodecBase implements IAudioCodec {

    /**
     * Encodes audio through MediaCodec by relying on the queue and drain helpers in CodecBase.
     * configure must succeed before inData can return data.
     */
    private final static String LOG_TAG = "AudioEncHigh";

    @SuppressLint("NewApi")
    public boolean configure(String codecName, int frameRate, int bitRate, int audioChannel) {

        super.initState(codecName, true);

        // create codec object: encoder
        try {
            codec = MediaCodec.createEncoderByType(codecName);
        }
        catch (Exception e) {
            LogFile.i(LOG_TAG, "init() exception|" + e.toString());
        }
        // A failed createEncoderByType only gets logged, so a null codec here is the single sign
        // of failure. Returning false makes callers skip every later step.
        if (codec == null) return false;

        // create MediaFormat object
        format = MediaFormat.createAudioFormat(codecName, frameRate, audioChannel);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);

        // start codec
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        }
        catch (Exception e) {
            LogFile.i(LOG_TAG, "configure() exception|" + e.toString());
            super.releaseCodec();
            return false;
        }

        //  temp buffer
        inputBuffers = codec.getInputBuffers();
        outputBuffers = codec.getOutputBuffers();
        bufferInfo = new MediaCodec.BufferInfo();

        return true;
    }

    @Override
    public void setExParam(int type, String param) {

    }

    @Override
    public int inData(ByteBuffer inData, int offset, int size, ByteBuffer outBuffer) {
        int result = 0;

        //step 1: input data
        if (super.queueInput(inData, offset, size, 0, 0, 0)) {

            //step 2: check output buffer
            result = super.dequeueOutput(0);
            // A positive result is the byte size of a dequeued output buffer. Zero or negative
            // codes from dequeueOutput are passed up unchanged.
            if (result > 0) {
                // When the caller's buffer is too small, the function returns -1 and the output
                // is dropped, so its buffer goes back to the codec before the next dequeue.
                if (result > outBuffer.capacity()) {
                    super.drainOutput(null, 0, false);
                    result = -1;
                }
                else {
                    result = super.drainOutput(outBuffer, 0, false);
                }
            }
        }

        return result;
    }

    @Override
    public void release() {
        super.releaseCodec();
    }
}
