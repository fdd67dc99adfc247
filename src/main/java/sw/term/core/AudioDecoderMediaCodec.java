/*
 * Decodes compressed audio of a given MIME type through Android MediaCodec, using the buffer and
 * state helpers of CodecBase. configure must succeed before inData is called: it creates,
 * configures and starts the decoder and caches its buffer arrays. Each inData call queues one
 * input and pulls at most one output.
 */
package sw.term.core;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import sw.pub.LogFile;

class AudioDecoderMediaCodec extends CodecBase implements IAudioCodec {

	private static final String TAG = "AudioDecHigh";
	
	public AudioDecoderMediaCodec() {
		
	}
	
	public boolean configure(String mimeType, int sampleRate, int audioBitRate, int channels) {
		// init
		super.initState(mimeType, false);
		try {
			super.codec = MediaCodec.createDecoderByType(mimeType);
		} catch (Exception e) {
			LogFile.i(TAG, "init() exception|" + e.toString());
		}
		
		// A creation exception is only logged, so a null codec here is the only way that failure
		// reaches the caller, as false.
		if (super.codec == null) {
			return false;
		}
		
		// The format is built from MIME type, sample rate and channel count; audioBitRate is not
		// used.
		super.format = MediaFormat.createAudioFormat(mimeType, sampleRate, channels);
		
		// config
		super.codec.configure(super.format, null, null, 0); // no flag for decoder
		
		// start
		super.codec.start();
		
		// get buffer list
		super.inputBuffers = super.codec.getInputBuffers();
		super.outputBuffers = super.codec.getOutputBuffers();
		
		// create buffer info
		super.bufferInfo = new MediaCodec.BufferInfo();
		
		return true;
	}

	public int inData(ByteBuffer audioBuff, int buffOffset, int buffSize,
			ByteBuffer audioData) {
		int resSize = 0;

		// Returns 0 when the input cannot be queued, and then no output is pulled.
		if (!super.queueInput(audioBuff, buffOffset, buffSize, 0, 0, 0)) {
            return 0;
		}

		// Zero or a negative value means no output is ready, and it goes straight back to the
		// caller.
		resSize = super.dequeueOutput(0);
        if (resSize <= 0) {
        	// no data
            return resSize;
        }
        
        // Output larger than audioData's capacity gives -1, which the caller can tell apart from
        // the zero of an empty result.
        if (resSize <= audioData.capacity()) {
        	// copy out
        	resSize = super.drainOutput(audioData, 0, false);
        } else {
        	// buffer not enough: the output is dropped and its buffer goes back to the codec
        	super.drainOutput(null, 0, false);
        	resSize = -1;
        }

        return resSize;
	}

	public void setExParam(int type, String arg) {
		// not used
	}

	public void release() {
		super.releaseCodec();
	}

}
