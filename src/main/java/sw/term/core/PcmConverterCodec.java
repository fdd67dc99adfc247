/*
 * Converts 16-bit PCM into a form half its size and back, using PcmConversion routines chosen by
 * direction and byte order. configure sets both. inData works directly on the backing arrays of
 * both buffers and always writes from index 0 of audioData.
 */
package sw.term.core;

import java.nio.ByteBuffer;

class PcmConverterCodec implements IAudioCodec {

	// attributes
	private boolean encoding = false;
	private boolean littleEndian = true;
	private int sampleRate = 8000;
	private int bitsPerSample = 16;
	private int channels = 1;
	// alloc
	public PcmConverterCodec() {
	}

	// initialize
	public boolean configure(boolean encoding, boolean littleEndian,
			int sampleRate, int bitsPerSample, int channels) {
		boolean ret = false;

		this.encoding = encoding;
		this.littleEndian = littleEndian;
		this.sampleRate = sampleRate;
		this.bitsPerSample = bitsPerSample;
		this.channels = channels;

		// Only 16 bits per sample is accepted, yet every field is stored even when false is
		// returned.
		if (this.bitsPerSample == 16) {
			ret = true;
		}

		return ret;
	}

	public int inData(ByteBuffer audioBuff, int offset, int buffSize,
			ByteBuffer audioData) {
		int buffOut = 0;

		// call pcm conversion
		if (encoding) {
			// Encoding halves the size. 320 input bytes (160 samples) give 160 output bytes, and
			// that count is what the routine receives.
			buffOut = buffSize / 2;
			if (littleEndian) {
				PcmConversion.encodeLittleEndian(audioBuff.array(), offset, audioData.array(), 0, buffOut);
			} else {
				PcmConversion.encodeBigEndian(audioBuff.array(), offset, audioData.array(), 0, buffOut);
			}
		} else {
			// Decoding doubles the size and passes the input byte count as the count, so 160 input
			// bytes report 320 output bytes. audioData's array must hold that many bytes from
			// index 0.
			buffOut = buffSize * 2;
			if (littleEndian) {
				PcmConversion.decodeLittleEndian(audioBuff.array(), offset, audioData.array(), 0, buffSize);
			} else {
				PcmConversion.decodeBigEndian(audioBuff.array(), offset, audioData.array(), 0, buffSize);
			}
		}

		return buffOut;
	}

	public void setExParam(int type, String argument) {
        // reserved
	}

	// release
	public void release() {
        // reserved
	}
}
