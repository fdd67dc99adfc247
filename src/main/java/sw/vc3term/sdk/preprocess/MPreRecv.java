package sw.vc3term.sdk.preprocess;

import struct.StructClass;
import struct.StructField;

public class MPreRecv {

	
	/**
	 * 回调接口，接收到一帧未确认音视频包
	 */
	public interface IRecvPreprocessCallback {
		
		/**
		 * 接收到一帧未确认音视频包
		 * @param pMediaInfo 音视频属性 （帧序号，时间戳等）
		 * @param pFrame 临时存储区
		 * @param frameNo 帧序号
		 * @param len 帧长度
		 */
		public void onAfterRecvPreprocess(MediaInfo pMediaInfo, byte[] pFrame , int frameNo, int len);
	}
	
	/**
	 * A sample callback that only prints the frame length and number.
	 */
	public static class IRecvPreprocessCallbackTest implements IRecvPreprocessCallback {

		@Override
		public void onAfterRecvPreprocess(MediaInfo pMediaInfo, byte[] data, int frameNo, int len) {
			// The message reuses the send-side text and prints the frame number under the name
			// offset.
			System.out.println("onAfterSendPreprocess size = "+len+", offset = "+frameNo);
		}
		
	}
	
	/**
	 * 接收端统计信息回调接口
	 */
	public interface IRecvStatInfo
	{	
		/**
		 * 接收端统计信息回调
		 * 
		 */
		public void onRecvStatInfo(RecvStatInfo pInfo);
	}
	
	/**
	 * 多媒体属性基类
	 */
	public static class MediaInfo
	{
		public int frameNo;										///< 对应多包合并帧
		public long 	timestamp;								///< 码流时间戳
		/**
		 * The field name is spelled meidaId and other code uses it as written, so a rename would
		 * break that code.
		 */
		public int 	meidaId;
		public int mediaType;
	} 
	
	/**
	 * 接收端统计信息
	 */
	public static class RecvStatInfo
	{
		public long statTime; //统计的时间点 秒
		public int mediaId;	
		public int mediaType;
		public int videoWidth; //视频当前层宽高
		public int videoHeight;
		public int bitRate; //bit/sec
		public int frameRate;//帧率
		public int totalRecvPacketNum; //收到的总包数
		public int lostPacketNum; //后端统计所发送端的丢包数
		public int lostPacketResumed;//帧恢复丢包数
		public int lostPacketNet;//网络丢包率
		public int jitterNum;//有效jitter 抖间抖动值;
		public int lostPacket10Sec;//在最近10s 全部丢失帧包数
	}
	
	/**
	 * 多媒体视频属性
	 */
	public static class MediaInfoVideo extends MediaInfo
	{
		public 		int keyInterval;							///< 关键帧间隔
		public 		int bitrate;								///< 视频码率： 比特/秒
		
		public      int fps;
		public      String srcName; 
		public 		int width;			
		public 		int height;
		public 		int flag;									///< 帧标，用于标识是参考帧、关键帧或者多画面帧标
		public 		int codec;
		
		///字幕
		public 		String sCaption;
		public 		boolean bUseBackColor; 		
		public 		int nBackColor;		
		public 		int nViewWidth;		
		public 		int nCaptionType;		
		public 		int nCaptionColor;			
		public 		int nCaptionOffsetPercent;	
		public 		int captionPos;						///< 字幕相对录像高度的位置
		public 		int nVerticalPercent;						///< 字幕条显示的纵向位置：相对录像高度, 可以为空
	} 
	
	/**
	 * 多媒体音频属性
	 */
	public static class MediaInfoAudio extends MediaInfo
	{
		public 		int sampleRate							; ///< 采样频率
		public 		int bitrate								; ///< 音频码率
		public 		int channels							; ///< 音频通道数
		public 		int bitsPerSample						; ///< 音频数据精度
		public 		int codec								; ///< 音频编码格式
		public 		int flag								; ///< 帧标
	}
	static final public String tag = "MediaRecvPreprocess";
	/**
	 * Caption strings are capped at this many characters.
	 */
	static final public int FRAMECAPTIONLENGTHMAX = 63;		///< 字幕最大长度
	
	/**
	 * Stays null until init is called with type 1 or 2, and each wrapper method checks for null
	 * first.
	 */
	public CMPreRecvBase MPreRecvBase = null;
	public int mediaId = 0;
	public int mediaType = 0;
	/**
	 * 初始化前处理
	 * @param mediaId 流ID
	 * @param mediaType 流类型（2 视频，1 音频）
	 * @param pIRecvPreprocessCallback 前处理后回调接口
	 * @param pIRecvStatInfo 统计信息回调接口
	 */
	public void init(int mediaId, int mediaType, IRecvPreprocessCallback pIRecvPreprocessCallback, IRecvStatInfo pIRecvStatInfo) {
		this.mediaId = mediaId;
		this.mediaType = mediaType;
		
		// Only type 2 builds a video receiver and type 1 an audio receiver; any other value leaves
		// MPreRecvBase null, so the later calls do nothing.
		if(2 == mediaType){
			MPreRecvBase = new CVideoRecv();
			MPreRecvBase.init(mediaId, mediaType, pIRecvPreprocessCallback, pIRecvStatInfo);
		}else if(1 == mediaType){
			MPreRecvBase = new CAudioRecv();
			MPreRecvBase.init(mediaId, mediaType, pIRecvPreprocessCallback, pIRecvStatInfo);
		}
		
		// Nothing follows this check, so returning here changes no behaviour.
		if(null == MPreRecvBase)
		{
			return;
		}
		
	}
	
	/**
	 * 设置抖动延迟数
	 * @param dejitter 	传递进来的抖动数
	 */
	public void setDejitter(int dejitter){
		if(null != MPreRecvBase){
			MPreRecvBase.setDejitter(dejitter);
		}
	}
	/**
	 * 前处理
	 * @param data
	 * @param offset
	 * @param length
	 */
	public void doRecvPreprocess(byte[]data, int offset, int length){
		if(null != MPreRecvBase){
			MPreRecvBase.doRecvPreprocess(data, offset, length);
		}
	}
	
	/**
	 * 获取缓存中的帧编号
	 */
	public long GetPacketNum(byte[] data, int offset, int length){
		// Returns 0 when init never created a receiver, so callers cannot tell "no receiver" apart
		// from a frame number of 0.
		if(null != MPreRecvBase){
			return MPreRecvBase.GetPacketNum(data, offset, length);
		}
		return 0;
	}
	
	@StructClass
	public static class CompositeAudio{
		/**
		 * The order values set the field order used by the struct library, so fields must not be
		 * renumbered on their own.
		 */
		@StructField(order = 0)
		public	int		srcIP;			///< stream ID
		@StructField(order = 1)
		public int		frameNo;		///< group ID
		@StructField(order = 2)
		public int		codeSize;		///< code size of current packet
		@StructField(order = 3)
		public	byte	nextSegmentFlag;///< Is there any Segment after this Segment
		/**
		 * Reset clears exactly these ten slots, so if this length changes, Reset and GetSize must
		 * change with it.
		 */
		@StructField(order = 4)
		public byte[] reserved = new byte[10];
		@StructField(order = 5)
		public byte  codeOffset;
		
		public void Reset()
		{
			srcIP = 0;
			frameNo = 0;
			codeSize = 0;
			nextSegmentFlag = 0;
			codeOffset = 0;
			reserved[0] = 0;
			reserved[1] = 0;
			reserved[2] = 0;
			reserved[3] = 0;
			reserved[4] = 0;
			reserved[5] = 0;
			reserved[6] = 0;
			reserved[7] = 0;
			reserved[8] = 0;
			reserved[9] = 0;
		}
		public static int GetSize()
		{
			// Field sizes add up to 24 bytes: three ints (12), the flag byte (1), the reserved
			// array (10) and codeOffset (1). Keep this in step with the field list and the
			// reserved length.
			return 4+4+4+1+10+1;
		}
	}
	
	public static class FrameCaptionHeader{
		public long offsetPercentage;			///< 帧所在高度相对于视频图像高度的百分比
		public byte nType;						///< 字幕类型，即codec类型
		public byte flag;						///< 字幕在缓冲区中形成的标识
	}
	
	public static class FrameCaptionHeaderEx{
		public int captionColor;				///< 文字颜色
		public int backColor;					///< 背景颜色
		public short size;						///< >>>符号的尺寸：取值范围大于0，一般可以为6
		public int viewWidth;					///< 视频图像宽度
	}
	
	/**
	 * Empty, so the receiver created by init is not released here.
	 */
	public void release() {

	}

}
