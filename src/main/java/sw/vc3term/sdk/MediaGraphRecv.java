/*
 * Receive graph for one remote media: packets from feedPacket pass through an audio or a video
 * MPreRecv. The decoded frames land in the FrameBuffers held by the shared RecvGraphBase, where
 * play threads consume them. bindMedia must run first, because it sets the callback and id and
 * creates the bandwidth estimator that the video path of feedPacket uses. audioLock and videoLock
 * guard the pipeline objects and buffers that start, stop and feedPacket change. Stat reports are
 * kept for getBitRate and forwarded, with a loss level added for video.
 */
package sw.vc3term.sdk;

import android.view.SurfaceView;

import com.sinowave.bandwidthestimator.BandwidthEstimator;

import sw.pub.FrameBuffers;
import sw.pub.LogFile;
import sw.vc3term.sdk.preprocess.CVideoRecv;
import sw.vc3term.sdk.preprocess.MPreRecv;

class MediaGraphRecv implements MPreRecv.IRecvPreprocessCallback, MPreRecv.IRecvStatInfo {
	private static final String TAG = "MediaGraphRecv";
	private RecvGraphBase graph = new RecvGraphBase();

    /**
     * Counters of stat reports with many resumed lost packets; each low report decays them by one
     * instead of clearing them.
     */
    private int lowLossCount = 0;
    private int highLossCount = 0;
	private long lastVideoStatTime = 0;
	private long lastAudioStatTime = 0;
	private MPreRecv.RecvStatInfo videoStat = null;
	private MPreRecv.RecvStatInfo audioStat = null;
	private MPreRecv.MediaInfoVideo videoInfo = null;
	private MPreRecv.MediaInfoAudio audioInfo = null;
	/**
	 * Last resolution reported to the callback, so size reports fire only on change.
	 */
	private MPreRecv.MediaInfoVideo lastVideoSize = null;
	private BandwidthEstimstorVideo bandwidthEstimator = null;
	private BERecvCallback beCallback = new BERecvCallback();
	private long lastBeReportTime = 0;
	private CVideoRecv videoRecv = null;
	/**
	 * Forwards every raw estimator feedback. At most every 2 s it also sends a loss summary from
	 * the latest video stat, if that stat is under 6 s old. Example: 10 lost and 990 received are
	 * passed as 10 lost out of 1000.
	 */
	public class BERecvCallback implements BandwidthEstimator.ReceiveSideCallback
	{

		@Override
		public void OnReceiveSideCallback(byte[] feedback, int feedbackLength) {
			// Rejects feedback claiming more bytes than the array holds.
			if(feedbackLength > feedback.length)
				return;
			graph.cb.onBandwidthEstimstor(graph.mediaId, 1, 0, 0, 0, feedback, feedbackLength);
			long now = System.currentTimeMillis();
			if(now - lastBeReportTime >= 2000)
			{
				if(null != videoStat && now - videoStat.statTime < 6000) {
					graph.cb.onBandwidthEstimstor(graph.mediaId, 0, videoStat.lostPacketNum
							, videoStat.totalRecvPacketNum + videoStat.lostPacketNum
							, videoStat.jitterNum, feedback, feedbackLength);
				}
				lastBeReportTime = now;
			}
		}

	}
	public void bindMedia( RecvGraphBase.IMGraphRecvCallback cb , String name, 
			int mediaId  ) {
		graph.cb = cb ;
		graph.mediaName = name;
		graph.mediaId = mediaId;
		//名称匹配时记录当前媒体ID
		synchronized (SdkConfig.configLock) {
			if( SdkConfig.pendingName != null && SdkConfig.pendingName.compareTo(graph.mediaName) == 0 )
				SdkConfig.pendingMediaId = graph.mediaId;
		}
		bandwidthEstimator = new BandwidthEstimstorVideo();
		bandwidthEstimator.Init(null,beCallback);
	}
	/**
	 * Frees the raw buffers, whereas stop only empties them so that a later start can reuse them.
	 */
	public void releaseBuffers() {
		synchronized (graph.audioLock) {
			if (graph.audioRawBuf != null) {
				graph.audioRawBuf.release();
				graph.audioRawBuf = null;
			}
		}
		synchronized (graph.videoLock) {
			if (graph.videoRawBuf != null) {
				graph.videoRawBuf.release();
				graph.videoRawBuf = null;
			}
		}
	}
	/**
	 * type is a bitmask: bit 1 starts audio and bit 2 starts video. Components are created only if
	 * absent, so a repeated start reuses them.
	 */
	public void start( int type , SurfaceView win  , int userdata ) {
		graph.userdata = userdata;
		if( (type & 1) != 0 ) {
			synchronized (graph.audioLock) {
				if( graph.audioPreprocess == null ) {
					graph.audioPreprocess = new MPreRecv();
					graph.audioPreprocess.init(graph.mediaId, 1, this , this);
				}
				if (graph.audioRawBuf == null) {
					graph.audioRawBuf = new FrameBuffers();
					graph.audioRawBuf.init(RecvGraphBase.MAX_AUDIO_RAW_BUF_FRAMES, 160, graph.audioHeadHelp,"AudioRecv");
				}
				if (graph.audioPlay == null) {
					graph.audioPlay = new RecvGraphAudioPlay(graph);
					graph.audioPlay.start();
				}
				graph.audioStart = true;
			}

			//名称匹配时记录当前媒体ID
			synchronized (SdkConfig.configLock) {
				if( SdkConfig.pendingName != null && SdkConfig.pendingName.compareTo(graph.mediaName) == 0 ) {
					SdkConfig.pendingMediaId = graph.mediaId;
				}
			}
		}
		if( (type & 2) != 0 ) {
			graph.notifyUserPreviewStateChanged(2, 0);	
			synchronized (graph.videoLock) {
				graph.videoWaitFirstDecFrame = true;
				// Together the two clauses set the restart flag whenever the new surface is a
				// different object, including a change to or from null.
				if( ( graph.previewSurface != null && !graph.previewSurface.equals(win) )
				  || graph.previewSurface != win )
					graph.videoDecReStart = true;
				graph.previewSurface = win;
				if( graph.videoPreprocess == null ) {
					graph.videoPreprocess = new MPreRecv();
					graph.videoPreprocess.init(graph.mediaId, 2, this, this);
					// The dejitter depth comes from SdkConfig when the video preprocessor is
					// created.
					graph.videoPreprocess.setDejitter(SdkConfig.videoCfg.jitterRestorePacks);
				}
				
				if (graph.videoRawBuf == null) {
					graph.videoRawBuf = new FrameBuffers();
					graph.videoRawBuf.init(RecvGraphBase.MAX_VIDEO_RAW_BUF_FRAMES, 512, graph.videoHeadHelp,"VideoRecv");
				}

				if (graph.videoPlay == null) {
					graph.videoPlay = new RecvGraphVideoPlay(graph);
					graph.videoPlay.start();
				}
				graph.videoStart = true;
			}
		}
	}

	/**
	 * Stops the play thread and releases the preprocessor before emptying the buffer, all under
	 * the same lock that feedPacket takes.
	 */
	public void stop(int type) {
		if( (type & 1) != 0 ) {
			synchronized (graph.audioLock) {
				graph.audioStart = false;
				if( graph.audioPlay != null ) {
					graph.audioPlay.stop();
					graph.audioPlay = null;
				}
				if( graph.audioPreprocess != null ) {
					graph.audioPreprocess.release();
					graph.audioPreprocess = null;
				}
				if (graph.audioRawBuf != null) {
					graph.audioRawBuf.clean();
				}
			}
		}

		if( (type & 2) != 0 ) {
			synchronized (graph.videoLock) {
				graph.videoWaitFirstDecFrame = false;
				graph.videoStart = false;
				if( graph.videoPlay != null ) {
					graph.videoPlay.stop();
					graph.videoPlay = null;
				}
				if( graph.videoPreprocess != null ) {
					graph.videoPreprocess.release();
					graph.videoPreprocess = null;
				}
				if (graph.videoRawBuf != null) {
					graph.videoRawBuf.clean();
				}
			}
			graph.notifyUserPreviewStateChanged(2, 3);
		}
	}
	
	public boolean isIdle() {
		if( !graph.audioStart && !graph.videoStart ) {
			return true;
		}
		else {
			return false;
		}
	}
	/**
	 * Audio is tested first, so a type with both bits set feeds only audio. Packets arriving while
	 * a path is stopped are dropped.
	 */
	public void feedPacket(int type, byte[] buf, int offset, int dataLen) {
		if( (type & 1) != 0 ) {
			synchronized (graph.audioLock) {
				if( graph.audioStart )
					graph.audioPreprocess.doRecvPreprocess(buf, offset, dataLen);
			}
		}
		else if( (type & 2) != 0 ) {
			synchronized (graph.videoLock) {
				if( graph.videoStart ) {
					if(null == videoRecv)
						videoRecv = new CVideoRecv();
					// The packet number and length are reported to the estimator before
					// preprocessing, which gives it per-packet arrival data.
					long num = videoRecv.GetPacketNum(buf,offset,dataLen);
					bandwidthEstimator.OnReceivePack(graph.mediaId,dataLen,(int)num,0);
					graph.videoPreprocess.doRecvPreprocess(buf, offset, dataLen);
				}
			}
		}
	}
	public void setVideoSnapshotFileName(String fileName) {
		synchronized (graph.videoSnapshotLock) {
			graph.videoSnapshotFileName = fileName;
		}
	}
	public String getMediaName() {
		return graph.mediaName;
	}
	public int getMediaId() {
		return graph.mediaId;
	}
	@Override
	public void onAfterRecvPreprocess(
			sw.vc3term.sdk.preprocess.MPreRecv.MediaInfo info, byte[] buf,
			int offset, int dataLen) {
		if( info.mediaType == 1 ) {
			audioInfo = (MPreRecv.MediaInfoAudio)info;
			if (graph.audioRawBuf != null) {
				// A full audio buffer drops half its capacity of oldest frames; with capacity 50,
				// 25 frames go.
				if( graph.audioRawBuf.isFull() ) {
					LogFile.d("MediaGraphRecv", "音频接收缓存满, 丢弃一半老数据, mediaName=" + graph.mediaName + ", count = " + graph.audioRawBuf.count());
					graph.audioRawBuf.removeHeadFrames(graph.audioRawBuf.capability() / 2);
				}
				graph.audioRawBuf.inFrame(buf, offset, dataLen, info);
				graph.audioRawBufHaveDataEvt.setEvent();
			}
		}
		else if( info.mediaType == 2 ) {
			videoInfo = (MPreRecv.MediaInfoVideo)info;

			if( graph.videoRawBuf != null ) {
                int captionPos = videoInfo.captionPos;
                // Bytes from captionPos on are cut off before buffering; e.g. dataLen 1000 with
                // captionPos 900 stores 900 bytes.
                if( captionPos > 0 && captionPos < dataLen )
                    dataLen = captionPos;

				// Video drops only the 5 oldest frames when full.
				if( graph.videoRawBuf.isFull() ) {
					LogFile.i(TAG, "视频接收缓存满, 丢弃5帧老数据, mediaName=" + graph.mediaName + ", count = " + graph.videoRawBuf.count());
					graph.videoRawBuf.removeHeadFrames(5);
				}
				graph.videoRawBuf.inFrame(buf, offset, dataLen, info);
				graph.videoRawBufHaveDataEvt.setEvent();
			}

			// Starting at 0x0 makes the first video frame always trigger a size report.
			if( lastVideoSize == null ) {
				lastVideoSize = new MPreRecv.MediaInfoVideo();
				lastVideoSize.width = 0;
				lastVideoSize.height = 0;
			}
			
			if( lastVideoSize.width != videoInfo.width
			 || lastVideoSize.height != videoInfo.height ) {
				if( graph.cb != null ) {
					MPreRecv.RecvStatInfo stat = new MPreRecv.RecvStatInfo();
					stat.mediaId  = videoInfo.meidaId;
					stat.mediaType = 2;
					stat.videoWidth = videoInfo.width;
					stat.videoHeight = videoInfo.height;
					graph.cb.onMediaRecvGraphStatInfo(graph.mediaName, stat);
					
					// The size is recorded only after a report, so with no callback the comparison
					// repeats on every frame.
					lastVideoSize.width = videoInfo.width;
					lastVideoSize.height = videoInfo.height;
				}
			}
		}
	}

	/**
	 * For codec 1 or 2, each leading unit whose type field is 7 or 8 is split off as its own
	 * frame; the type field is the low five bits of the byte after the four-byte start code. The
	 * remainder is stored as one frame. Other codecs are stored whole.
	 */
	private void inputVideoFrame( MPreRecv.MediaInfo mifo, byte[] buf, int offset, int dataLen )
	{
		MPreRecv.MediaInfoVideo vinfo;
		vinfo = (MPreRecv.MediaInfoVideo)mifo;

		if( vinfo.codec == 1 || vinfo.codec == 2 ) {
			while( dataLen >= 5 )
			{
				byte type = (byte) (buf[offset+4] & 0x1f);
				if( type == 7 || type == 8 )
				{
					int nextStart = findNalStart(buf, offset, dataLen);
					int len = nextStart - offset;
					// findNalStart returns at least offset+4 when a later start code exists; the
					// break guards against a zero-length step looping forever.
					if( nextStart > offset ) {
						graph.videoRawBuf.inFrame(buf, offset, len, mifo);
						dataLen -= len;
						offset = nextStart;
					}
					else
						break;
				} else {
					break;
				}
			}
			if( dataLen > 0 ) {
					graph.videoRawBuf.inFrame(buf, offset, dataLen, mifo);
				}
		}
		else {
			graph.videoRawBuf.inFrame(buf, offset, dataLen, mifo);
		}
	}

	/**
	 * Scans from offset+4 for the next 00 00 00 01 and returns its index, or offset+len when there
	 * is none. maxPos keeps i+3 in range; e.g. offset 0 and len 10 check positions 4 to 6.
	 */
	private int findNalStart(byte[] buf, int offset, int len )
	{
		int pos = -1;
		int i = offset + 4;
		int maxPos = offset + len - 4;
		
		while( i <= maxPos )
		{
			if( buf[i] == 0
			  && buf[i+1] == 0
			  && buf[i+2] == 0
			  && buf[i+3] == 1 ) {
				pos = i;
				break;
			}
			
			i++;
		}
		
		if( pos < 0 ) {
			pos = offset + len;
		}
		
		return pos;
	}
	@Override
	public void onRecvStatInfo(MPreRecv.RecvStatInfo statInfo) {
		if( statInfo.mediaType == 2 ) {
			videoStat = statInfo;
			lastVideoStatTime = System.currentTimeMillis();
            // Every report with 500 or more resumed losses also counts as a low-loss report. More
            // than 5 net high reports set the level to 5, otherwise more than 5 low reports set it
            // to 2, and either case resets both counters. Example: six reports of 600 in a row
            // give 5.
            if (statInfo.lostPacketResumed >= 200) {  //200个
                lowLossCount++;
            } else {
                if (lowLossCount > 0)
                    lowLossCount--;
            }
            if (statInfo.lostPacketResumed >= 500) {   //500个
                highLossCount++;
            } else {
                if (highLossCount > 0)
                    highLossCount--;
            }
            if (highLossCount > 5) {
                statInfo.lostPacket10Sec = 5;
                highLossCount = 0;
                lowLossCount = 0;
            }else if(lowLossCount > 5){
                statInfo.lostPacket10Sec = 2;
                highLossCount = 0;
                lowLossCount = 0;
            }else {
                statInfo.lostPacket10Sec = 0;
            }
		}
		else if( statInfo.mediaType == 1 ) {
			audioStat = statInfo;
			lastAudioStatTime = System.currentTimeMillis();
		}

		// The callback receives the statInfo object, including the loss level set above.
		if( graph.cb != null ) {
			graph.cb.onMediaRecvGraphStatInfo(graph.mediaName, statInfo);
		}
	}
	
	public int getBitRate( String userUrl , int mediaType , int resoluetionType ) 
	{
		if( 2 == mediaType ) {
			// A null stat always has a time of 0, so it also fails the 10 s freshness test;
			// non-zero resoluetionType falls through to 0.
			if( System.currentTimeMillis() - lastVideoStatTime > 10000 || videoStat == null )
				return 0;
	
			if( resoluetionType == 0 ) {
				return videoStat.bitRate;
			}
		}
		else if( 1 == mediaType ) {
			if( System.currentTimeMillis() - lastAudioStatTime > 10000 || audioStat == null )
				return 0;
			
			if( resoluetionType == 0 ) {
				return audioStat.bitRate;
			}
		}
		
		return 0;
	}
	
	/**
	 * Returns the last info seen by onAfterRecvPreprocess, or null before any frame arrives.
	 */
	public MPreRecv.MediaInfo getMediaInfo( int mediaType ) {
		if( 2 == mediaType ) {
			return videoInfo;
		}
		else if( 1 == mediaType ) {
			return audioInfo;
		}
		
		return null;
	}
}
