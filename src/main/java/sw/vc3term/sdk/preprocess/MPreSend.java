package sw.vc3term.sdk.preprocess;

public class MPreSend {

	/**
	 * 配置基类
	 */
	public static class Cfg
	{
		public int mediaType;
	}
	/**
	 * 音频属性
	 */
	public static class CfgAudio extends Cfg
	{
		
		public int sampleRate;		///< sampling rate
		public int channels;		///< audio channel number
		public int bitsPerSample;	///< sample depth
		public int bitrate;			///< nominal coded bitrate of the audio stream
		public int fecLostPercent;	///< FEC percent for average lost packet rate.
		public  int codec;			///< the id of the coder when the multimedia was made
		public boolean audioPrior;	///< the option of audio prior mode
	}
	
	/***
	 * 视频属性
	 */
	public static class CfgVideo extends Cfg
	{
		public int keyInterval;				///< key frame interval, for stream
		public int bitrate;					///< video bitrate, bits/second
		public int fecLostPercent;			///< FEC percent for average lost packet rate.
		public boolean jitterEnable;		///< the option for intelligent jitter time
		public float smoothRatio;				///< the scale for smoothing the jitter time from last
		public int width;					///< the width of the image when the multimedia was made
		public int height;					///< the height of the image when the multimedia was made
		public int fps;						///< frames per second
		public int codec;					///< the id of the coder when the multimedia was made
		public String mediaName;
	}
	
	/**
	 * 对讲属性
	 */
	public static class CfgTalk extends Cfg
	{
		public int uDestIP;			
		public short Reserved1;
		public byte StreamType;
		public byte Reserved;    
		public String MultAddr;
	}
	
	/**
	 * 回调接口，发送一帧的音视频，并前处理结束后回调
	 */
	public interface ISendPreprocessCallback {
		
		/**
		 * 发一帧音视频数据前处理回调
		 * @param mediaId 流ID
		 * @param frameNo 帧序号
		 * @param pFrame	帧编码后码流
		 * @param offset	需要跳过码流头部的实际码流的偏移量
		 * @param len	用于发送数据的长度
		 */
		public void onAfterSendPreprocess(int mediaId, int frameNo, byte[] pFrame , int offset, int len);
	}
	
	static final public String tag = "MediaSendPreprocess";
	public int mediaId = 0;
	/**
	 * Set only by setCfg, not by init, so this stays null until setCfg is called.
	 */
	public Cfg cfg = null;
	public ISendPreprocessCallback SendCallback = null;
	/**
	 * The sender's type is fixed by init, so a later setCfg with a different mediaType does not
	 * switch it.
	 */
	public CMPreSendBase MPreSendBase = null;
	/**
	 * Static, so it is shared by every MPreSend instance.
	 */
	static public MPreRecv Recv = null;
	
	/**
	 * 初始化前处理
	 * @param cfg 多媒体属性
	 * @param pISendPreprocessCallback 前处理后回调接口
	 */
	public void init(int mediaId, final Cfg cfg, ISendPreprocessCallback pISendPreprocessCallback) {
		this.mediaId = mediaId;
		// 音视频创建前处理（2、8 视频，1 音频，256 对讲）
		if(2 == cfg.mediaType || 8 == cfg.mediaType)
		{
			MPreSendBase = new CVideoSend();
			MPreSendBase.init(mediaId, cfg, pISendPreprocessCallback);
		}
		else if(1 == cfg.mediaType)
		{
			MPreSendBase = new CAudioSend();
			MPreSendBase.init(mediaId, cfg, pISendPreprocessCallback);
		}
		else if(256 == cfg.mediaType)
		{
			MPreSendBase = new CAudioTalkSend();
			MPreSendBase.init(mediaId, cfg, pISendPreprocessCallback);
		}
		
	}
	
	/**
	 * 设置配置
	 * @param cfg 多媒体属性
	 */
	public void setCfg(final Cfg cfg){
		this.cfg = cfg;
		// Before init, or for an unhandled type, the config is stored here but no sender receives
		// it.
		if(null != MPreSendBase){
			MPreSendBase.setCfg(cfg);
		}
	}
	
	/**
	 * 前处理
	 * @param frameNo 帧序号
	 * @param data	帧编码后码流
	 * @param offset	需要跳过码流头部的实际码流的偏移量
	 * @param length	用于发送数据的长度
	 * @param timestamp 时间戳
	 */
	public void doSendPreprocess(int frameNo, byte[]data, int offset, int length, long timestamp, int recvModel){
		// Silently drops the frame when no sender was created.
		if(null != MPreSendBase){
			MPreSendBase.doSendPreprocess(frameNo, data, offset, length, timestamp, recvModel);
		}
	}
	
	
	/**
	 * Empty, so the sender created by init is not released here.
	 */
	public void release() {

	}

}
