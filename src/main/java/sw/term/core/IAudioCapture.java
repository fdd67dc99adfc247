package sw.term.core;

import java.nio.ByteBuffer;

public interface IAudioCapture{
	/**
	 * Audio source ids for capture; the values start at 1, not 0.
	 */
	class SOURCE {
		/* 手机/pad mic 远端声音 (无NC) */
		public static final int MIC = 1;
		
		/* 通话对方声音 (无NC) */
		public static final int CALL = 2;
		
		/* 通话对方声音 -- 下行 */
		public static final int CALL_DOWNLINK = 3;
		
		/* 通话对方声音 -- 上行 */
		public static final int CALL_UPLINK = 4;
		
		/* mic近端声音 (有ANC) */
		public static final int COMMUNICATION = 5;
	}

		/**
		 * 设置每帧数据采样长度(以字节计算).
		 * @param frameSize 采样帧数据长度, 单位为字节
		 */
		public void setFrameSize(int frameSize);
	
		/**
		 * setFrameSize is declared before start, so the frame length in bytes should be set before
		 * capture starts.
		 */
		public void start();
		public void stop();
	public void release();
	
	/**
	 * 音频采集回调类, 用于将从音频源采集到的数据回调给调用者
	 *
	 */
	public interface IAudioCaptureCallback {
		/**
		 * 音频采集数据回调函数原型
		 * @data [i ] 采集到的数据
		 * @size [i ] 数据大小
		 * @src [i ] 当前 IAudioCapture 对象
		 */
		public void onAudioCapData(ByteBuffer data, int size, IAudioCapture src);
	}
	
}
