/*
 * Adapts the Adpcm encode and decode routines to the IAudioCodec interface. configure stores the
 * direction and the PCM format. Each inData call copies the input bytes into a reused direct
 * buffer, runs one conversion into a second direct buffer, then copies the result into the
 * caller's array.
 */
package sw.term.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class AdpcmAudioCodec implements IAudioCodec {
	
	// attributes
	private boolean encoding = false;
	private int sampleRate = 16000;
	private int bitsPerSample = 16;
	private int channels = 1;
	private ByteBuffer inBuffer = null;
	private ByteBuffer outBuffer = null;

	// alloc
	public AdpcmAudioCodec() {
	}

	// initialize
	public boolean configure(boolean encoding, int sampleRate, int bitsPerSample,
			int channels) {
		boolean ret = true;

		this.encoding = encoding;
		this.sampleRate = sampleRate;
		this.bitsPerSample = bitsPerSample;
		this.channels = channels;

		return ret;
	}

	public int inData(ByteBuffer audioBuff, int offset, int buffSize,
			ByteBuffer audioData) {
		int buffOut = 0;

		// create buffer if need
		if ((inBuffer == null) || (inBuffer.capacity() < buffSize)) {
			inBuffer = ByteBuffer.allocateDirect(buffSize);
		}
		if ((outBuffer == null) || (outBuffer.capacity() < audioData.capacity())) {
			outBuffer = ByteBuffer.allocateDirect(audioData.capacity());
		}

		// copy data for convert
		((Buffer) inBuffer).clear();
		((Buffer) outBuffer).clear();
		// Reads from the backing array of audioBuff, so audioBuff must be array-backed. offset
		// indexes that array and has nothing to do with the buffer's position.
		inBuffer.put(audioBuff.array(), offset, buffSize);

		// call adpcm convert
		if (encoding) {
			buffOut = Adpcm.adpcmEncode(sampleRate, channels, bitsPerSample, inBuffer,
					buffSize, outBuffer);
		} else {
			buffOut = Adpcm.adpcmDecode(sampleRate, channels, bitsPerSample, inBuffer,
					buffSize, outBuffer);
		}

		// A zero or negative result leaves audioData untouched. Otherwise outBuffer is read from
		// its current position into the full length of audioData's backing array.
		if (buffOut > 0) {
			outBuffer.get(audioData.array());
		}

		return buffOut;
	}

	public void setExParam(int type, String argument) {
		 // reserved
	}

	// release
	public void release() {
		inBuffer = null;
		outBuffer = null;
	}
}
