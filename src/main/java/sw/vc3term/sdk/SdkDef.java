/*
 * Gathers the SDK's public constants and data holders in static nested classes. Several of these
 * add no members and only re-expose constants under SdkDef names, inherited from package-private
 * UADef classes or from CMediaPreDef. An event is described by an EventCode value held in
 * EventInfo, next to three argument slots. The two byte-reversal helpers serve BandEstimatorStat,
 * whose four swapped fields must go through its Set and Get methods. VC3CMDINFO moves itself
 * through a ByteBuffer in a fixed 12-byte order, and VideoCfg and AudioCfg are copied with clone.
 */
package sw.vc3term.sdk;

import java.nio.ByteBuffer;

import struct.StructClass;
import struct.StructField;

import sw.vc3term.sdk.preprocess.CMediaPreDef;

public class SdkDef {
	/**
	 * 高字节交低字节
	 * @param nSrc int数
	 * @return 交换后的int数
	 */
	public static int OverTurnInt(int nSrc) 
	{
		int nNum = 0;
		// Moves each of the four bytes to its mirrored position: the low byte goes to the top, the
		// top byte to the bottom, and the middle two trade places. So 0x12345678 becomes
		// 0x78563412, and applying it twice gives back the input. The & 0xff after >>24 clears the
		// sign copies that the arithmetic shift brings in, so 0x80000000 yields 0x00000080 rather
		// than a negative number.
		nNum = (nSrc &0xff)<< 24 | ((~0x00ffffff & nSrc)>>24 & 0xff)| ((0x00ff0000 & nSrc)>>8 & 0xff00) | (0x0000ff00 & nSrc)<<8;
		return nNum ;
	}
	/**
	 * 高字节交低字节
	 * @param nSrc short数
	 * @return 交换后的short数
	 */
	public static short OverTurnShort(short nSrc) 
	{
		short nNum = 0;
		// Works on the int promotion of nSrc. Masking with 0xff00 before the shift and 0x00ff
		// after it drops the sign-extended upper bits, so 0x1234 becomes 0x3412 and 0xFF00 becomes
		// 0x00FF. The cast keeps the low 16 bits.
		nNum = (short)((nSrc &0x00ff)<< 8 | (0x0000ff00 & nSrc)>>8 &0x00ff);
		return nNum ;
	}
	
	public static final String version="1.0.0.45";
	
	/**
	 * 会场类型定义
	 *
	 */
	static public class TermType extends UADef.DeviceType
	{
	}
	
	/**
	 * 媒体类型定义
	 *
	 */
	static public class MediaType extends CMediaPreDef.MediaType
	{
		
	}
	
	/**
	 * Adds no members and re-exposes the CMediaPreDef.FrameType constants under SdkDef, in the
	 * same way as MediaType above.
	 */
	static public class FrameType extends CMediaPreDef.FrameType
	{
	}
	
	/**
	 * 预览状态定义
	 *
	 */
	static public class PreviewState 
	{
		/**
		 * 预览通道正在打开
		 */
		static public final int OPENING = 0;
		/**
		 * 预览通道已打开
		 */
		static public final int OPENED = 1;
		/**
		 * 预览通道正在关闭
		 */
		static public final int CLOSING = 2;
		/**
		 * 预览通道已关闭
		 */
		static public final int CLOSED = 3;
		/**
		 * 预览通道媒体流中断
		 */
		static public final int NO_STREAM = 4;
		/**
		 * 预览通道没有采集到视频数据
		 */
		static public final int NO_SIGNAL = 5;
		/**
		 * 预览视频无法解码（可能编码格式不支持）
		 */
		static public final int DEC_FAILED = 6;
		/**
		 * 预览通道发生丢包
		 */
		static public final int LOST_PACK = 7;
	}
	
	
	/**
	 * 事件代码定义
	 *
	 */
	static public class EventCode
	{
		/**
		 * 未定义的事件代码
		 */
		static public final int UNKNOWN=0;
		
		static public final int CONNECT_MCU_STATE=1;
		/**
		 * 登录信息事件：当与服务器失去连接时产生此事件(arg1 == 错误代码)，当被踢下线时也产生此事件(arg1 == 错误码8)
		 */
		static public final int LOGOUT=2;
		
		/**
		 * 媒体协商应答事件(音视频)：比如媒体类型被拒绝或希望使用新的参数
		 */
		static public final int MEDIA_RECV_INFO=3;
		
		/**
		 * 媒体协商交互事件(MEDIA_SEND_OPEN)：发起转发交互，此时需要根据该结构体内的mediatype,mediaid在context中去查找媒体信息
		 * 
		 */
		static public final int MEDIA_SEND_OPEN=4;
		
		/**
		 * 媒体协商交互事件（MEDIA_SEND_CLOSE）：关闭转发通道
		 */
		static public final int MEDIA_SEND_CLOSE=5;
		
		/**
		 * 收到远摇控信息
		 */
		static public final int REMOTE_MESSAGE=6;
		
		/**
		 * 收到远摄像头、麦克风开关状态
		 */
		static public final int PREVIEW_STATE=7;
		
		/**
		 * 抓图结果
		 */
		static public final int SNAPSHOT_RESULT=8;
		static public final int MEDIA_RECV_STAT=9;
		static public final int MEDIA_RECV_STAT_NOTIFY=10;
		
		/**
		 * 启动采集失败
		 */
		static public final int START_CAMERA_FAIL=11;
		/**
		 * 没有信号
		 */
		static public final int LOCAL_NO_SIGNAL=12;
		
		/**
		 * 查询终端状态
		 */
		static public final int REMOTE_QUERY=13;
		
		/**
		 * 设置程序参数
		 */
		static public final int REMOTE_SETTING=14;
		
		/**
		 * 重启程序
		 */
		static public final int REMOTE_REBOOT=15;
		
		/**
		 * 为程序推送更新消息
		 */
		static public final int REMOTE_UPDATE=16;
		
		/**
		 * 上传日志
		 */
		static public final int UPLOAD_LOG=17;	
		
		static public final int MEDIA_RECV_SIZECHANGE=18;
		
		static public final int CAPTION_INFO = 19;
		
		
	}
	
	/**
	 * 事件信息
	 *
	 */
	static public class EventInfo
	{
		/**
		 * Holds one of the EventCode values. i1 and i2 start at 0 and i3 at null, so an event that
		 * fills fewer arguments leaves the rest at these defaults; i3 is an Object, so readers
		 * must cast it.
		 */
		public int code;
		public int i1 = 0;
		public int i2 = 0;
		public Object i3 = null;
	}
	
	/**
	 * 远程字幕事件信息
	 *
	 */
	static public class EventInfoRemoteCaption extends EventInfo
	{
		public boolean bUseBackColor;
		public String description;
		public int nBackColor;
		public int nCaptionColor;
		public int nCaptionType;
		public int nVerticalPercent;
		public String sCaption;
		public String termName;
	}
	
	/**
	 * 远程字幕配置结构
	 *
	 */
	static public class CaptionCfg
	{
		/**
		 * A bit mask built from the CMD_ constants below, which are distinct powers of two from 1
		 * to 32. Combine them with |, so CMD_STATICCAPTION | CMD_CAPTIONCOLOR is 17, and test one
		 * with (cmd & CMD_ROLLSPEED) != 0.
		 */
		public int cmd;
		public static final int CMD_STATICCAPTION = 1;
		public static final int CMD_ROLLCAPTION = 2;
		public static final int CMD_ROLLSPEED = 4;
		public static final int CMD_REPEATTIMES = 8;
		public static final int CMD_CAPTIONCOLOR = 16;
		public static final int CMD_ITLECOLOR = 32;
		
		
		
		public String text;
		public int captionColor;
		public int titleColor;
		public int rollSpeed;
		public int rePlayTimes;
		public int overTime;
	}
	
	/**
	 * 媒体流传输方式定义
	 *
	 */
	static public class StreamTransProto
	{
		static public final int UDP = 0x01;		
		static public final int TCP=0x02;
	}
	
	/**
	 * 摄像头ID定义
	 *
	 */
	static public class ExCameraId
	{
		/**
		 * These ids do not match CameraType: every shared name is one higher here, for example
		 * USB1 is 4 here and 3 in CameraType. A value from one class must therefore be mapped, not
		 * copied, into the other.
		 */
		static public final int USB1 = 4;
		static public final int USB2 = 5;
		static public final int NET = 6;
		static public final int MEIXIN = 7;
		static public final int USB3 = 8;
		static public final int UVC = 9;
	}
	
	/**
	 * 服务器登录结果定义
	 *
	 */
	static public class LoginResult extends UADef.ErrorCode
	{
		
	}
	
	/**
	 * 视频编码器类型定义
	 *
	 */
	static public class VideoCodecType extends CMediaPreDef.VideoCodecType
	{
		
	}
	
	/**
	 * 音频编码器类型定义
	 *
	 */
	static public class AudioCodecType extends CMediaPreDef.AudioCodecType
	{
		
	}
	
	/**
	 * 视频编码参数
	 *
	 */
	static public class VideoCfg implements Cloneable
	{
		/**
		 * 视频采集分辨率，0代表默认 
		 */
		public int capWidth=0,capHeight=0;
		
		/**
		 * 视频采集帧率
		 */
		public int capFps=25;
		
		/**
		 * 视频编码类型
		 */		
		public int encCodec=2;
		
		/**
		 * 视频编码码率 kbps
		 */
		public int encBitrate=1024;
		
		/**
		 * 视频关键帧间隔（GOP） 
		 */		
		public int encKeyInterval=1;

		public int decType=20;
		
		/**
		 * 视频显示方式
		 */
		public int fillmode=VideoFillMode.STRETCH;
		
		public int fecLostPercent=0;
		
		/**
		 * 平顺度
		 */
		public float smoothRatio=0;
		
		/**
		 * 延迟抖动（全模网）
		 */
		public boolean jitterEnable=false;
		
		/**
		 * 抖动恢复包数
		 */
		public int jitterRestorePacks=0;
		
		public int modeMemberInitBandWidth = 0;
        public int modeMemberInitCapWidth = 0;
        public int modeMemberInitCapHeight = 0;
        public int modeMemberCodecMode = 0;
		
		/**
		 * super.clone makes a field-by-field copy, and every field of VideoCfg is a primitive, so
		 * the copy shares no state with the original. Object.clone throws
		 * CloneNotSupportedException only for classes that do not implement Cloneable, so the
		 * catch is not reached and o does not come back null.
		 */
		@Override
		public VideoCfg clone() {
			VideoCfg o = null;
			try
			{
				o=(VideoCfg)super.clone();
			}
			catch(CloneNotSupportedException e)
			{
				e.printStackTrace();
			}
			return o;
		}
		
		
		
	}
	
	/**
	 * 视频显示方式定义
	 *
	 */
	static public class VideoFillMode
	{
		/**
		 * STRETCH is the default for VideoCfg.fillmode.
		 */
		static public final int STRETCH = 1;
		static public final int KEEP_SCALE = 2;
		/**
		 * 原始视频填充
		 */
		static public final int ORIGINAL = 3;
	}
	
	/**
	 * 音频编码参数
	 *
	 */
	static public class AudioCfg implements Cloneable
	{
		/**
		 * 音频采样率
		 */
		public int sampleRate=16000;
		
		/**
		 * 音频采样精度
		 */
		public int bitsPerSample=16;
		
		/**
		 * 音频通道数
		 */
		public int channels=1;
		
		/**
		 * 音频编码方式
		 */
		public int encCodec=3;
		
		/**
		 * 音频编码码率（bps）
		 */
		public int encBitrate=32000;
		
		public boolean audioPrior=false;
		
		public int fecLostPercent=0;
		
		/**
		 * Works like VideoCfg.clone: every field is a primitive, so the returned copy can be
		 * changed without affecting this one.
		 */
		@Override
		public AudioCfg clone()
		{
			AudioCfg o=null;
			try{o=(AudioCfg)super.clone();}
			catch(CloneNotSupportedException e){e.printStackTrace();}
			return o;
		}
	}
	
	/**
	 * 音频输出设备类型定义
	 *
	 */
	static public class AudioOutDev
	{
		static public final int HANDSET = 1;
		static public final int SPEAKER = 2;
	}
	

	
	@StructClass
	static public class BandEstimatorStat
	{
		@StructField(order = 0)
		public short wSize;
		@StructField(order = 1)
		public byte Version;
		@StructField(order = 2)
		public byte FrameRate; //bit0~3-媒体类型,0-视频1-音频 ;bit4~7-本地媒体ID号.
		@StructField(order = 3)
		public short wStatPPeriod; //统计周期
		@StructField(order = 4)
		public short wLostPacketNum;
		@StructField(order = 5)
		public int dwTotalPacketNum;
		@StructField(order = 6)
		public int dwPacketNo;
		@StructField(order = 7)
		public int dwBandwidth;  //KBPS 带宽							
		@StructField(order = 8)
		public int dwAvgJitter; //平均抖动，ms							
		@StructField(order = 9)
		public int dwVarJitter; //抖动大小。求法：平均每抖动一个包占用的时间，ms					
		@StructField(order = 10)
		public int nJitterNum;   //恢复包个数，个
		@StructField(order = 11)
		public int dwSendIP;    //发送端IP
		
		/**
		 * Sets wSize to 36 from GetSize and zeroes every other field. wSize is stored as is,
		 * without the byte reversal that the four accessor fields below get.
		 */
		public void Reset()
		{
			wSize = (short)GetSize();
			Version = 0;
			FrameRate = 0;
			wStatPPeriod = 0;
			wLostPacketNum = 0;
			dwTotalPacketNum = 0;
			dwPacketNo = 0;
			dwBandwidth = 0;
			dwAvgJitter = 0;
			dwVarJitter = 0;
			nJitterNum = 0;
			dwSendIP = 0;
		}
		
		public void SetLostPacketNum(short nLostPacketNum)
		{
			// Each Set and Get pair runs the value through OverTurnShort or OverTurnInt. So
			// wLostPacketNum, dwTotalPacketNum, nJitterNum and dwSendIP hold byte-reversed values,
			// and a Set followed by the matching Get returns the input. For example,
			// SetTotalPacketNum(1) stores 0x01000000 and GetTotalPacketNum returns 1, while
			// reading the field directly gives 0x01000000.
			wLostPacketNum = OverTurnShort(nLostPacketNum); 
		}
		public void SetTotalPacketNum(int nTotalPacketNum)
		{
			dwTotalPacketNum = OverTurnInt(nTotalPacketNum); 
		}
		public void SetJitterNum(int nJitterNum)
		{
			this.nJitterNum = OverTurnInt(nJitterNum); 
		}	
		
		public void SetSourceIP(int nIP)
		{
			dwSendIP = OverTurnInt(nIP); 
		}	
		
		
		
		public short GetLostPacketNum()
		{
			return OverTurnShort(wLostPacketNum); 
		}
		public int GetTotalPacketNum()
		{
			return OverTurnInt(dwTotalPacketNum); 
		}
		
		public int GetJitterNum()
		{
			return OverTurnInt(nJitterNum); 
		}
		/**
		 * 获取源IP地址
		 * @return
		 */
		public int GetSourceIP()
		{
			return OverTurnInt(dwSendIP); 
		}
		
		public static  int GetSize()
		{
			// The first 4 bytes are wSize, Version and FrameRate; the other 32 are wStatPPeriod
			// and wLostPacketNum at 2 bytes each, plus seven ints at 4 bytes each.
			return 4+32;
		}
	
		
		
	}
	
	

	/**
	 * 外观类型
	 *
	 */
	static public class CameraType 
	{
		/**
		 * Numbering starts with BACK at 1 and FRONT at 2, so each name shared with ExCameraId sits
		 * one lower here.
		 */
		public static final int BACK = 1;
		public static final int FRONT = 2;
		public static final int USB1 = 3;
		public static final int USB2 = 4;
		public static final int NET = 5;
		public static final int MEIXIN = 6;
		public static final int USB3 = 7;
		/** USB兼容模式下，视频源为UVC，需要打开的为UVC */
		public static final int UVC = 8;
	}
	
	static public class VC3CMDINFO
	{
		/**
		 * 12 bytes: prefix 1, type 1, CommandCode 2, Reversed 4, wCodeSize 2 and wCodeOffset 2,
		 * the same layout that putToBuf writes and getFromBuf reads.
		 */
		public static final int STRUCT_SIZE = 12;
		public byte prefix;
		public byte type;
		public short CommandCode;
		/**
		 * putToBuf writes the whole length of this array and getFromBuf fills it in place. An
		 * array of another length would therefore shift every later field and no longer match
		 * STRUCT_SIZE.
		 */
		public byte[] Reversed = new byte[4];
		public short wCodeSize;
		public short wCodeOffset;
		
		public void putToBuf(ByteBuffer buf)
		{
			// Writes at the buffer's position in the buffer's own byte order and advances it by
			// 12. With fewer than 12 bytes remaining, ByteBuffer throws BufferOverflowException,
			// possibly after some fields are already written.
			buf.put(prefix);
			buf.put(type);
			buf.putShort(CommandCode);
			buf.put(Reversed);
			buf.putShort(wCodeSize);
			buf.putShort(wCodeOffset);
		}
		
		public void getFromBuf(ByteBuffer buf)
		{
			// Reads in the same order that putToBuf writes, so a get from the same start position
			// and byte order restores every field. Fewer than 12 remaining bytes raise
			// BufferUnderflowException.
			prefix = buf.get();
			type = buf.get();
			CommandCode = buf.getShort();
			buf.get(Reversed);
			wCodeSize = buf.getShort();
			wCodeOffset = buf.getShort();
		}
	}
	
	/**
	 * PTZ摄像头控制定义
	 *
	 */
	static public class PtzAct extends UADef.PtzCmd
	{
	}
	
	static public class NATIPMAPINFO
	{
		/**
		 * 60 bytes: szHostName 48, uInnerIP 4, wInnerPort 2, uOuterIP 4 and wOuterPort 2.
		 */
		public static final int STRUCT_SIZE = 60;
		public byte[] szHostName = new byte[48]; //服务端IP地址
		public int uInnerIP;//有线内网IP(change to big-endian)
		public short wInnerPort;//内网端口(change to big-endian)
		public int uOuterIP;//外网IP(change to big-endian)
		public short wOuterPort;//外网端口(change to big-endian)
	}
	
	/**
	 * The ids run from 70 to 82 with no gaps or repeats. The two volume ids are listed out of
	 * order: TVB_AUDIO_IN_VOLUME is 81 and TVB_AUDIO_OUT_VOLUME is 82.
	 */
	static public class TermAttributeType
	{
		/**
		 * 是否自动登录
		 */
		public static final int TVB_AUTO_LOGIN = 76;
		
		/**
		 * 是否自动应答呼叫
		 */
		public static final int TVB_AUTO_CALLANSWER = 77;
		/**
		 * 用户名
		 */
		public static final int TVB_HOST_NAME = 78;
		/**
		 * 会场地址
		 */
		public static final int TVB_HOST_ADDR = 79;
		/**
		 * 服务器地址
		 */
		public static final int TVB_SERVER_ADDR = 80;
		/**
		 * 播放音量
		 */
		public static final int TVB_AUDIO_OUT_VOLUME = 82;
		/**
		 * 录音音量
		 */
		public static final int TVB_AUDIO_IN_VOLUME = 81;
		public static final int TVB_ECHO_CANCEL = 75;
		public static final int TVB_SMOOTH = 74;
		public static final int TVB_PLR = 73;
		/**
		 * 视频大小
		 */
		public static final int TVB_IMAGE_SIZE = 72;
		/**
		 * 视频帧率
		 */
		public static final int TVB_FPS = 71;
		/**
		 * 视频网络带宽
		 */
		public static final int TVB_BANDWIDTH = 70;
	}
	
	/**
	 * These modes are String values, so compare them with equals; a string that arrives from
	 * elsewhere need not be the same object as the constant.
	 */
	static public class CameraFocusMode {
		/** Auto focus mode. */
	    public static final String AUTO = "auto";

	    /** Focus is set at infinity. */
	    public static final String INFINITY = "infinity";

	    /** Macro (close-up) focus mode. */
	    public static final String MACRO = "macro";

	    /**
	     * Focus is fixed. The camera is always in this mode if the focus is not
	     * adjustable.
	     */
	    public static final String FIXED = "fixed";

	    /**
	     * Extended depth of field (EDOF). Focusing is done digitally and
	     * continuously.
	     */
	    public static final String EDOF = "edof";

	    /**
	     * Continuous auto focus mode intended for video recording. The camera
	     * continuously tries to focus.
	     */
	    public static final String CONTINUOUS_VIDEO = "continuous-video";

	    /**
	     * Continuous auto focus mode intended for taking pictures. The speed of
	     * focus change is more aggressive than {@link #CONTINUOUS_VIDEO}.
	     */
	    public static final String CONTINUOUS_PICTURE = "continuous-picture";
	};
	
	/**
	 * Effect names follow the same string convention and are matched with equals.
	 */
	static public class CameraColorEffect
	{
		/** No effect is applied. */
	    public static final String NONE = "none";

	    /** Converted to grayscale. */
	    public static final String MONO = "mono";

	    /** Colors are inverted. */
	    public static final String NEGATIVE = "negative";

	    /** Solarization effect. */
	    public static final String SOLARIZE = "solarize";

	    /** Sepia tone. */
	    public static final String SEPIA = "sepia";

	    /** Reduced number of colours. */
	    public static final String POSTERIZE = "posterize";

	    /** Applied whiteboard tint. */
	    public static final String WHITEBOARD = "whiteboard";

	    /** Applied blackboard tint. */
	    public static final String BLACKBOARD = "blackboard";

	    /** Applied cyan tint. */
	    public static final String AQUA = "aqua";
	}
	
	/**
	 * White balance modes are strings as well, compared with equals.
	 */
	static public class CameraWhiteBalance
	{
		/** Auto white balance mode. */
	    public static final String AUTO = "auto";

	    /** Incandescent white balance mode. */
	    public static final String INCANDESCENT = "incandescent";

	    /** Fluorescent white balance mode. */
	    public static final String FLUORESCENT = "fluorescent";

	    /** Warm fluorescent white balance mode. */
	    public static final String WARM_FLUORESCENT = "warm-fluorescent";

	    /** Daylight white balance mode. */
	    public static final String DAYLIGHT = "daylight";

	    /** Cloudy daylight white balance mode. */
	    public static final String CLOUDY_DAYLIGHT = "cloudy-daylight";

	    /** Twilight white balance mode. */
	    public static final String TWILIGHT = "twilight";

	    /** Shade white balance mode. */
	    public static final String SHADE = "shade";
	}
}
