/*
 * Declares JNI bindings to the swopus library. Each create call returns an id that the matching
 * encode or decode and destroy calls take, with PCM and Opus data passed in ByteBuffers.
 */
package sw.term.core;

import java.nio.ByteBuffer;

class Opus {
	
	public native int encoderCreate(int samplRate, int channels, int application, int bitRate, int complexity);
	public native void encoderDestroy(int encoderId);
	public native int encode(int encoderId, ByteBuffer pcm, ByteBuffer opus, int pcmBytes);
	
	
	public native int decoderCreate(int samplRate, int channels);
	public native void decoderDestroy(int decoderId);
	public native int decode(int decoderId, ByteBuffer opus, int opusBytes, ByteBuffer pcm, int pcmBytes);
	
	public native String version();

	static {
		System.loadLibrary("swopus");
	}
}
