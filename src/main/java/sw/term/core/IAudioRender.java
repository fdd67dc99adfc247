package sw.term.core;

import java.nio.ByteBuffer;

/**
 * 音频播放接口类
 *
 */
public interface IAudioRender {
	/** 输出类型 */
	class OUT {
		/**
		 * Values for the streamType argument of start.
		 */
		public final static int HANDSET = 1; /* 听筒 */
		public final static int SPEAKER = 2; /* 扬声器 */
	}
	
	/**
	 * 启动播放
	 * @param sampleRate [i ] 采样率
	 * @param channels [i ] 声道数 1或2
	 * @param bitsPerSample [i ] 每个采样点bit数.注意必须为16bit.
	 * @param streamType [i ] 输出类型(HANDSET or SPEAKER)
	 * @param bufferMs [i ] 内部缓冲区深度(ms)
	 */
	public void start(final int streamType, final int sampleRate, final int bitsPerSample, final int channels, final int bufferMs);
	
	/**
	 * 输入数据, 必须为PCM格式的数据
	 * @param data 数据地址
	 * @param offset 偏移
	 * @param length 数据长度
	 */
	public void inData(ByteBuffer data, int offset, int length, long showTime);
	
	/**
	 * 停止播放
	 */
	public void stop();
	
	/**
	 * 释放播放器
	 */
	public void release();
	
	/**
	 * 获取输出声音的总帧数
	 */
	public int getPlaybackHeadPos();
}
