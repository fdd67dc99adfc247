package sw.term.core;

import java.nio.ByteBuffer;

public class Adpcm {
	static {
		// Loads the native codec library once when the class is first used; if it is missing, the
		// first use fails with UnsatisfiedLinkError.
		System.loadLibrary("adpcm");
	}
	
	/**
	 * adpcm 编码
	 * @param sampleRate [i ] pcm采样率
	 * @param channels [i ] pcm声道数
	 * @param bitsPerSample [i ] 每个采样点bit数, 注意必须为16bit.
	 * @param pcmData [i ] 16bit pcm 数据*/
	public static native int adpcmEncode(int sampleRate, int channels, int bitsPerSample, ByteBuffer pcmData, int pcmSize, ByteBuffer adpcmData);
	
	/** 
	 * adpcm 解码
	 * @param sampleRate [i ] pcm采样率
	 * @param channels [i ] pcm声道数
	 * @param bitsPerSample [i ] 每个采样点bit数, 注意必须为16bit.
	 * @param adpcmData [i ] adpcm 数据*/
	public static native int adpcmDecode(int sampleRate, int channels, int bitsPerSample, ByteBuffer adpcmData, int adpcmSize, ByteBuffer pcmData);
	
	/** 
	 * 获取adpcm codec 版本号
	 * @return 版本号字符串
	 */
	public static native String getVersion();
}
