/*
 * Takes in the packets of a shared screen stream from a source address and re-sends them as video.
 * A CScreenRecv reassembles the packets into frames. Each frame goes through onAfterRecvPreprocess
 * and chackSrcChange into an MPreSend sender, which is built to match that frame's size, rate and
 * codec. The sender's output reaches DirectShareCallback.onFrame only while the PubCfg
 * direct-share flags are set. The sender, its config and frameNo are shared by the receive and
 * send callbacks. Any change of source address tears down both the receiver and the sender.
 */
package sw.vc3term.sdk;

import sw.pub.PubCfg;
import sw.vc3term.sdk.preprocess.CScreenRecv;
import sw.vc3term.sdk.preprocess.MPreRecv;
import sw.vc3term.sdk.preprocess.MPreSend;

public class MediaGraphDirectShare implements MPreRecv.IRecvPreprocessCallback , MPreRecv.IRecvStatInfo ,MPreSend.ISendPreprocessCallback{
	private static final String TAG = "MediaGraphDirectShare";
	private String sourceAddr = "0.0.0.0";
	private MPreSend sender = null;
	private CScreenRecv screenRecv = null;
	/**
	 * Config of the current sender; each incoming frame is compared against it to decide whether
	 * the sender must be rebuilt.
	 */
	MPreSend.CfgVideo cfgVideo = new MPreSend.CfgVideo();
	private DirectShareCallback callback = null;
	/**
	 * Sequence number given to the sender per frame. It goes back to 0 whenever the sender is
	 * rebuilt or its output is not forwarded.
	 */
	private int frameNo = 0;
	private SdkMain sdk = null;
	public MediaGraphDirectShare(SdkMain sdk,DirectShareCallback directShareCb )
	{
		cfgVideo.width = 0;
		cfgVideo.height = 0;
		callback = directShareCb;
		this.sdk = sdk;
	}
	public void setFrameNo(int fno )
	{
		if( fno != frameNo )
			frameNo = fno ;
	}
	/**
	 * Keeps the sender while width, height, bitrate and fps match, and rebuilds it otherwise;
	 * codec is not compared. Example: a stream going from 1280x720 to 1920x1080 releases the old
	 * sender, resets frameNo and builds a new one below.
	 */
	public void chackSrcChange(MPreRecv.MediaInfoVideo infov )
	{
		if( sender != null )
		{
			if( cfgVideo.width  != infov.width
					|| cfgVideo.height != infov.height
					|| cfgVideo.bitrate != infov.bitrate
					|| cfgVideo.fps != infov.fps)
			{
				frameNo = 0;
				sender.release();
				sender = null;
			}
			else
			{
				return;
			}
		}

		sender = new MPreSend();
		MPreSend.CfgVideo cfg = new MPreSend.CfgVideo();
        cfg.mediaType = 8;
		cfg.codec = infov.codec;
		cfg.width = infov.width;
		cfg.height = infov.height;
		cfg.fps = infov.fps;
		cfg.bitrate = infov.bitrate;
		cfg.keyInterval = SdkConfig.videoCfg.encKeyInterval;
		cfg.fecLostPercent = SdkConfig.videoCfg.fecLostPercent;
		cfg.smoothRatio = 0;
		cfg.jitterEnable = SdkConfig.videoCfg.jitterEnable;
		cfg.mediaName = SdkConfig.deviceName;

		sender.init(SdkConfig.localMediaId, cfg, this);
		cfgVideo = cfg;
		// Integer ratio of share bitrate to camera encoder bitrate plus 2, e.g. 2000/1000+2 = 4;
		// the guard keeps the divisor non-zero.
		if(sdk.config().getVideoCfg(false).encBitrate > 0){
			PubCfg.sreenAndVideoBandwithRate =  cfg.bitrate/sdk.config().getVideoCfg(false).encBitrate + 2;
		}
	}
	public void inData(byte[] buf, int offset, int dataLen,String srcAddr )
	{
		// Null buffers, negative offsets and empty lengths are ignored before any state changes.
		if( buf == null || offset < 0 || dataLen <= 0 )
			return ;
		
		// A new source address means a new stream, so both ends are released and the next frame
		// rebuilds them.
		if( !sourceAddr.equals(srcAddr) )
		{
			if( screenRecv != null )
			{
				screenRecv.release();
				screenRecv = null;
			}
			if( sender != null )
			{
				sender.release();
				sender = null;
				frameNo = 0;
			}
			sourceAddr = srcAddr;
		}
		
		if( screenRecv == null )
		{
			screenRecv = new CScreenRecv();
			// Created lazily on the first packet after start or after a source change.
			screenRecv.init(0, 8, this, this);
		}
		screenRecv.doRecvPreprocess(buf, offset, dataLen);
	}
	@Override
	public void onAfterSendPreprocess(int mediaType, int flag, byte[] buf, int offset, int dataLen) {
        // When forwarding is off, each frame resets frameNo. Suppressed frames are therefore
        // numbered 0, and numbering restarts cleanly when forwarding resumes.
        if( PubCfg.bDirectShareReplaceVideo && PubCfg.bStartDirectShare && callback != null )
        {
			callback.onFrame(mediaType, flag, buf, offset, dataLen);
        }
        else
        {
			frameNo = 0;
        }
	}
	@Override
	public void onAfterRecvPreprocess(
			sw.vc3term.sdk.preprocess.MPreRecv.MediaInfo info,
			byte[] buf, int offset, int dataLen) {
		MPreRecv.MediaInfoVideo vinfo;
		// The cast assumes the screen receiver only delivers video media info.
		vinfo = (MPreRecv.MediaInfoVideo) info;
		chackSrcChange(vinfo );
		// Post-increment passes the current number and then advances it; the send callback may set
		// it back to 0 during this call.
		sender.doSendPreprocess(frameNo++, buf, offset, dataLen, info.timestamp, vinfo.flag);
	}
	@Override
	public void onRecvStatInfo(MPreRecv.RecvStatInfo statInfo) {
		
	}
	interface DirectShareCallback
	{
		void onFrame(int mediaType , int flag , byte[] buf  , int offset ,int dataLen );
	}
}
