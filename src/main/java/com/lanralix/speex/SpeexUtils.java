/*
 * Wraps a native speex library: constructing an instance loads it and calls open with compression
 * 8. Frame size, encode, decode and close then go to native code.
 */
package com.lanralix.speex;

public class SpeexUtils {
	
    private static final int DEFAULT_COMPRESSION = 8;
    
    public SpeexUtils() {
		init();
		}
		
		public void init() {
			load();
			open(DEFAULT_COMPRESSION);
		}
		
		private void load() {
			try {
				// Load failures are printed, not thrown, so construction still continues to the
				// native open call.
				System.loadLibrary("speex");
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		public native int open(int compression);
		
		public native int getFrameSize();
		public native int decode(byte[] encoded, short[] lin, int size);
		//size指定返回数组的大小，便于确定short数据的长度
		public native int encode(short[] lin, int offset, byte[] encoded, int size);
		public native void close();
}
