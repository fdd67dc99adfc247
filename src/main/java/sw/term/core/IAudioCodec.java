package sw.term.core;

import java.nio.ByteBuffer;

/**
 * 音频编解码器接口类
 *
 */
public interface IAudioCodec{
	
	/** 
	 * 音频编解码器 ID 类型
	 */
	public class TYPE {
		/**
		 * The values are indexes into name, so name[OPUS] is "opus"; a new type needs a matching
		 * entry in the same position.
		 */
		public final static int PCM = 0;
		public final static int ALAW = 1;
		public final static int ULAW = 2;
		public final static int OPUS = 3;
		public final static int ADPCM = 4;

		public final static String[] name = { "pcm", "alaw", "ulaw", "opus", "adpcm"};
	}
	
	/**
	 * 常用音频扩展参数
	 *
	 */
	public class EX_KEY {
		/* 码率 */
		public static final int BITRATE = 1;
		
		/* 启用可变码率 flag=0 NO vbr(CBR),! flag=1 enable vbr */
		public static final int VBR = 2;
		
		/* 启用带内前向纠错 */
		public static final int INBAND_FEC = 3;
	}
	
	/**
	 * 扩展参数设置.
	 * @param key [i ] 参数类型, 见 EX_KEY
	 * @param value [i ] 参数值
	 */
	public void setExParam(int key, String value);

	/**
	 * 输入pcm数据或opus数据
	 * @param inData [i ] 输入pcm或opus数据buffer
	 * @param offset [i ] 数据起始位置
	 * @param size [i ] 数据大小
	 * @param outData [i ] 输出opus或pcm数据buffer
	 * @return > 0: 输出数据大小; 0 : 无数据; < 0 : codec模块异常(无法继续使用)
	 */
	public int inData(final ByteBuffer inData, final int offset, final int size, ByteBuffer outData);
	
	
	/**
	 * Frees native codec resources; an instance is not used again without re-initialising.
	 */
	public void release();
}
