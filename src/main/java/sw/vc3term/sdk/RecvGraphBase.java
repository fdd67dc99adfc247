/*
 * Holds the shared state for one received media stream, split into an audio side and a video side.
 * Each side has a lock, a raw FrameBuffers queue, a data-ready CEvent, a play thread and a header
 * helper. RecvGraphAudioPlay reads audioRawBuf and its count under audioLock, waits on
 * audioRawBufHaveDataEvt when the queue is empty, and copies frame formats with audioHeadHelp. The
 * header helpers create and copy per-frame info objects field by field as FrameBuffers.IHeadHelper
 * implementations. A registered cb receives preview-state notifications.
 */
package sw.vc3term.sdk;

import android.view.SurfaceView;

import sw.pub.CEvent;
import sw.pub.FrameBuffers;
import sw.vc3term.sdk.preprocess.MPreRecv;

/**
 * 接收流程基类（用于实时流、直播流、点播流操作）
 */
public class RecvGraphBase {
	public static final int MAX_VIDEO_RAW_BUF_FRAMES 	= 10;	// 视频缓冲区最大帧数
	public static final int MAX_AUDIO_RAW_BUF_FRAMES 	= 100;	// 音频缓冲区最大帧数
	
	public IMGraphRecvCallback cb = null;
	
	public String mediaName = null;		// 媒体名称
	
	public int mediaId = 0;			// 自定义标识
	public SurfaceView previewSurface = null;	// 预览的Surface
	public int userdata = 0;			// 用户自定义字段
	
	/**
	 * RecvGraphAudioPlay takes this lock around every read of audioRawBuf, including the frame
	 * count.
	 */
	public Object audioLock = new Object();	// 实例锁，只能用于创建删除实例，不能包含界面操作
	public boolean audioStart = false;
	public MPreRecv audioPreprocess = null;	// 预处理
	public FrameBuffers audioRawBuf = null;		// 裸数据缓冲

	/**
	 * RecvGraphAudioPlay resets this event and waits on it when it finds no frame, and its stop
	 * sets it to wake the thread.
	 */
	public CEvent audioRawBufHaveDataEvt = new CEvent(true, true);	// 缓冲区有数据事件
	public RecvGraphAudioPlay audioPlay = null;	// 音频播放线程
	/**
	 * ensureDecoder uses it to copy an incoming frame's info into the play thread's own format
	 * record.
	 */
	public HeadHelpAudio audioHeadHelp = new HeadHelpAudio();
	
	public Object videoLock = new Object();	// 实例锁，只能用于创建删除实例，不能包含界面操作
	public boolean videoStart = false;
	public MPreRecv videoPreprocess = null;	// 预处理
	public FrameBuffers videoRawBuf = null;		// 裸数据缓冲

	public CEvent videoRawBufHaveDataEvt = new CEvent(true, true);	// 缓冲区有数据事件
	public RecvGraphVideoPlay videoPlay = null;	// 视频播放线程（视频解码+输出）
	public HeadHelpVideo videoHeadHelp = new HeadHelpVideo();
	
	public boolean videoWaitFirstDecFrame = false;	// 标识等待首个解码帧
	public String videoSnapshotFileName = null;		// 当不为null时，表示需要截图
	public Object videoSnapshotLock = new Object();	// 截图同步
	public boolean videoDecReStart = false;	// 视频重新启动解码线程
	
	/**
	 * 播放/截图接口
	 */
	public interface IMGraphRecvCallback {
		// 预览状态
		public void onMediaRecvGraphPreviewState(String mediaName, int state, int errCode, int userdata);
		// 预览状态统计信息
		public void onMediaRecvGraphStatInfo(String mediaName, MPreRecv.RecvStatInfo mediaStatInfo);
		// 带宽评估
		public void onBandwidthEstimstor(int audioLostRate, int audioMaxNolossBps, int videoLostRate, int videoMaxNolossBps,
				int rttTime, byte[] videoKeyFrameTicks, int ticksCount);
		// 当前媒体接收到字幕信息
		public void onMediaRecvCaptionInfo(String mediaName, MPreRecv.MediaInfoVideo captionInfo);
		// 截图结果（截图文件名，成功与否）
		public void onMediaRecvGraphSnapshotResult(String mediaName, String snapshotFileName, boolean success);
	}
	
	/**
	 * 通知用户预览状态回调
	 */
	public void notifyUserPreviewStateChanged(int state, int errCode) {
		// Does nothing when no callback is registered.
		if (cb != null) {
			cb.onMediaRecvGraphPreviewState(mediaName, state, errCode, userdata);
		}
	}
	
	/**
	 * 音频头拷贝帮助类
	 */
	public class HeadHelpAudio implements FrameBuffers.IHeadHelper {
		@Override
		public Object newHead() {
			return new MPreRecv.MediaInfoAudio();
		}
		
		@Override
		public void copyHead(Object src, Object dest) {
			// A null source or destination is ignored, and an object of another type fails the
			// cast. Every field is copied, including codec, format and flag, which the play thread
			// compares and branches on.
			if (src != null && dest != null) {
				MPreRecv.MediaInfoAudio srcHead = (MPreRecv.MediaInfoAudio)src;
				MPreRecv.MediaInfoAudio destHead = (MPreRecv.MediaInfoAudio)dest;
				destHead.meidaId = srcHead.meidaId;
				destHead.mediaType = srcHead.mediaType;
				destHead.frameNo = srcHead.frameNo;
				destHead.timestamp = srcHead.timestamp;
				destHead.codec = srcHead.codec;
				destHead.sampleRate = srcHead.sampleRate;
				destHead.bitsPerSample = srcHead.bitsPerSample;
				destHead.channels = srcHead.channels;
				destHead.bitrate = srcHead.bitrate;
				destHead.flag = srcHead.flag;
			}
		}
	}

	/**
	 * 视频头拷贝帮助类
	 */
	public class HeadHelpVideo implements FrameBuffers.IHeadHelper {
		@Override
		public Object newHead() {
			return new MPreRecv.MediaInfoVideo();
		}
		
		@Override
		public void copyHead(Object src, Object dest) {
			// Same contract as the audio copy. The caption and name fields are object references,
			// so the source and destination end up sharing them rather than holding separate
			// copies.
			if (src != null && dest != null) {
				MPreRecv.MediaInfoVideo srcHead = (MPreRecv.MediaInfoVideo)src;
				MPreRecv.MediaInfoVideo destHead = (MPreRecv.MediaInfoVideo)dest;
				destHead.meidaId = srcHead.meidaId;
				destHead.mediaType = srcHead.mediaType;
				destHead.frameNo = srcHead.frameNo;
				destHead.timestamp = srcHead.timestamp;
				destHead.codec = srcHead.codec;
				destHead.width = srcHead.width;
				destHead.height = srcHead.height;
				destHead.fps = srcHead.fps;
				destHead.bitrate = srcHead.bitrate;
				destHead.keyInterval = srcHead.keyInterval;
				destHead.flag = srcHead.flag;
				destHead.captionPos = srcHead.captionPos;
				destHead.srcName = srcHead.srcName;
				destHead.sCaption = srcHead.sCaption;
				destHead.nCaptionColor = srcHead.nCaptionColor;
				destHead.nCaptionType = srcHead.nCaptionType;
				destHead.nCaptionOffsetPercent = srcHead.nCaptionOffsetPercent;
				destHead.nVerticalPercent = srcHead.nVerticalPercent;
				destHead.bUseBackColor = srcHead.bUseBackColor;
				destHead.nBackColor = srcHead.nBackColor;
				destHead.nViewWidth = srcHead.nViewWidth;
			}
		}
	}
}
