/*
 * Holds terminal settings and passes most of them on to the SDK configuration, reached through
 * core.getSdkMain().config(). Some values stay in this object's own fields (store path, log flag,
 * network type, bitrates, position). Others go into static PubCfg fields that are shared across
 * the process. Video and audio codec setters read the SDK's current config object, change one
 * field and write it back. The bitrate setters re-register all four media rates with the MCU, so
 * the cached rates must stay in step with the SDK.
 */
package sw.vc3term.logic;

import java.util.List;

import android.hardware.Camera;
import android.os.Environment;

import sw.pub.LogFile;
import sw.pub.PubCfg;
import sw.term.core.NetCapOnvif;
import sw.vc3term.sdk.SdkDef;

class LogicConfig implements LogicDef.IConfig
{
	/**
	 * Set by setCore and null until then; most methods below dereference it without checking, so
	 * setCore must run first.
	 */
	private LogicMainImpl core = null;
	
	// event
	public LogicDef.ILogicEventCallback eventCallback = null;
	
	// path
	public String storePath = Environment.getExternalStorageDirectory().getPath();
	
	//log
	public boolean enableLog = false;	
	
	//alarmServerInfo
	public String alarmServerInfo = null;
	
	// network type
	public int networkType = 1;

    /**
     * Stays -1 until setRegisterType is called.
     */
    public int registerType = -1;	
    
	/**
	 * The four cached rates let one bitrate setter re-register the full set while keeping the
	 * other three values unchanged.
	 */
	private int videoSendBitrate = 0;
	private int videoRecvBitrate = 0;
	private int audioSendBitrate = 0;
	private int audioRecvBitrate = 0;
    /**
     * Read back through getPositionAxis; these are updated only when setPosition actually starts
     * an upload.
     */
    private double posX = 0.0;
	private double posY = 0.0;
	private double posZ = 0.0;
	
	//终端能力
	private int termCapability = 1024;
	
	public void reset()
	{
		
	}
	
	public void setCore(LogicMainImpl core)
	{
		this.core = core;
	}
	
	public int setEventCallback(LogicDef.ILogicEventCallback cb)
	{
		eventCallback = cb;
		return 0;
	}
	
	public int setStorePath(String path)
	{
		storePath = path;
		// An empty path falls back to the external storage directory; a null path would throw at
		// length().
		if (storePath.length() <= 0) storePath = Environment.getExternalStorageDirectory().getPath();
		return 0;
	}
	
	public int setEnableLog(boolean enable)
	{
		enableLog = enable;
		return 0;
	}
	
	public int setCenterInfo(String ip, String domain)
	{
		return 0;
	}
	
	public int setRegisterType(int register, int etId)
	{
		registerType = register;
		// The register type is kept locally, while etId is only passed on to the SDK.
		core.getSdkMain().config().setRegisterType(register, etId);
		return 0;
	}
	
	public int setAlarmServerInfo(String alarmserverinfo)
	{
		alarmServerInfo = alarmserverinfo;
		return 0;
	}
	
	public int setAudioOutDev(int dev)
	{
		core.getSdkMain().config().selectAudioOutDev(dev);
		return 0;
	}
	
	@Override
	public void setAudioStreamType(int audioStreamType)
	{
		// Values outside 0..5 are ignored, so the previous PubCfg value stays in effect.
		if(audioStreamType>=0 && audioStreamType<=5)
		{
		 PubCfg.audioStreamType = audioStreamType;
		}
	}

	@Override
	public int getAudioStreamType()
	{
		// Reads the static PubCfg value, so every instance sees the same stream type.
		return PubCfg.audioStreamType;
	}

	public void setAudioMute(boolean bAudioMute)
	{
		PubCfg.bAudioMute = bAudioMute;
	}

	public boolean getAudioMute()
	{
		return PubCfg.bAudioMute;
	}
	
	@Override
	public void setAudioMode(int mode)
	{
		// Unlike most setters here, this one is a no-op when core has not been set yet.
		if(core!=null) {
			core.getSdkMain().config().setAudioMode(mode);
		}
	}
		
	@Override
	public void setAudioOutVolume(int dev, int vol)
	{
		core.getSdkMain().config().setAudioOutVolume(dev, vol);
	}

	public void setAudioOutVolume(int dev, int vol, boolean bfirstStep, int streamType, int step)
	{
		core.getSdkMain().config().setAudioOutVolume(dev, vol, bfirstStep, streamType, step);
	}

	public int getAudioOutVolume(int dev, boolean bfirstStep)
	{
		return core.getSdkMain().config().getAudioOutVolume(dev, bfirstStep);
	}

	@Override
	public int getAudioOutVolume(int dev)
	{
		return core.getSdkMain().config().getAudioOutVolume(dev);
	}

	@Override
	public void setAudioInVolume(int dev, int vol)
	{
		core.getSdkMain().config().setAudioInVolume(dev, vol);
	}

	public void setEnableAEC(boolean enable)
	{
		core.getSdkMain().config().setEnableAEC(enable);
	}

	public int getAudioInVolume(int dev)
	{
		return core.getSdkMain().config().getAudioInVolume(dev);
	}
	
	public int setVideoCapDev(int dev)
	{
		core.getSdkMain().config().selectVideoCapDev(dev);
		// The selection is always forwarded; the result is 1 when dev is -1 and 0 for any other
		// device.
		return dev == -1 ? 1 : 0;
	}
	
	public int setNetCapDevParam(int type, String param1, String param2, String param3, String param4, int param5) {
		// Returns -1 instead of throwing when the core, SDK main or its config is not available.
		if (core != null && core.getSdkMain() != null && core.getSdkMain().config() != null)
		{
			core.getSdkMain().config().setNetCapDevParam(type, param1, param2, param3, param4, param5);
			return 0;
		}
		else
			return -1;
	}
	
	@Override
	public int setAudioEncType(int type)
	{
		SdkDef.AudioCfg cfg = core.getSdkMain().config().getAudioCfg();
		cfg.encCodec = type;
		// Codec and sample rate change together in one write: types 1 and 2 get 8000 Hz, and any
		// other type, such as 3, gets 16000 Hz.
		if(type == 2 || type == 1){
			cfg.sampleRate = 8000;			
		}else{
			cfg.sampleRate = 16000;
		}
		core.getSdkMain().config().setAudioCfg(cfg);
		return 0;
	}
	
	public int setVideoEncType(int type)
	{
		// Read-modify-write: the whole config object is fetched, one field is changed, and the
		// object is stored back with the same false flag.
		SdkDef.VideoCfg cfg = core.getSdkMain().config().getVideoCfg(false);
		cfg.encCodec = type;
		core.getSdkMain().config().setVideoCfg(cfg, false);
		return 0;
	}
	
	public int setVideoDecType(int type)
	{
		SdkDef.VideoCfg cfg = core.getSdkMain().config().getVideoCfg(false);
		cfg.decType = type;
		core.getSdkMain().config().setVideoCfg(cfg, false);
		return 0;
	}

	public int setVideoFillMode(int fillMode)
	{
		SdkDef.VideoCfg cfg = core.getSdkMain().config().getVideoCfg(false);
		cfg.fillmode = fillMode;
		core.getSdkMain().config().setVideoCfg(cfg, false);
		return 0;
	}

	public int setStreamTransportProtocol(int protocol)
	{
		core.getSdkMain().config().setStreamProtocol(protocol);
		return 0;
	}
		
	public int setNetworkType(int type)
	{
		networkType = type;
		return 0;
	}
	
	public int setAudioSendPrior(boolean prior)
	{
		SdkDef.AudioCfg cfg = core.getSdkMain().config().getAudioCfg();
		cfg.audioPrior = prior;
		core.getSdkMain().config().setAudioCfg(cfg);
		return 0;
	}
		
	public int setAudioFEC(int percent)
	{
		SdkDef.AudioCfg cfg = core.getSdkMain().config().getAudioCfg();
		cfg.fecLostPercent = percent;
		core.getSdkMain().config().setAudioCfg(cfg);
		return 0;
	}
	
	public int setAudioEncBandwidth(int bandwidth)
	{
		SdkDef.AudioCfg cfg = core.getSdkMain().config().getAudioCfg();
		cfg.encBitrate = bandwidth;
		core.getSdkMain().config().setAudioCfg(cfg);
		// Re-registers the rates with the new audio send value while reusing the cached video and
		// receive rates; registerMediaBitrate then caches the new value.
		registerMediaBitrate(videoSendBitrate, videoRecvBitrate, bandwidth, audioRecvBitrate);
		return 0;
	}

	public int setVideoFEC(int percent)
	{
		SdkDef.VideoCfg cfg = core.getSdkMain().config().getVideoCfg(false);
		cfg.fecLostPercent = percent;
		core.getSdkMain().config().setVideoCfg(cfg, false);
		return 0;
	}

	public int setVideoSmoothSend(float smooth)
	{
		SdkDef.VideoCfg cfg = core.getSdkMain().config().getVideoCfg(false);
		cfg.smoothRatio = smooth;
		core.getSdkMain().config().setVideoCfg(cfg, false);
		return 0;
	}

	public int setVideoJitter(int restorePacket)
	{
		SdkDef.VideoCfg cfg = core.getSdkMain().config().getVideoCfg(false);
		cfg.jitterRestorePacks = restorePacket;
		core.getSdkMain().config().setVideoCfg(cfg, false);
		return 0;
	}
	
	public int setVideoFps(int fps)
	{
		SdkDef.VideoCfg cfg = core.getSdkMain().config().getVideoCfg(false);
		cfg.capFps = fps;
		core.getSdkMain().config().setVideoCfg(cfg, false);
		return 0;
	}
	
	public int setVideoSize(int width, int height)
	{
		// Reads with the true flag, the same one getCurrentVideoCapSize uses, so the log shows the
		// current capture size; the write-back uses false.
		SdkDef.VideoCfg cfg = core.getSdkMain().config().getVideoCfg(true);
		LogFile.i("Config setVideoSize", "setwidth = " + width + ", setheight = " + height + ", cur width = " + cfg.capWidth + ", cur height = " + cfg.capHeight);
		cfg.capWidth = width;
		cfg.capHeight = height;
		core.getSdkMain().config().setVideoCfg(cfg, false);
		return 0;
	}
	
	public int setVideoEncBandwidth(int bandwidth)
	{
		SdkDef.VideoCfg cfg = core.getSdkMain().config().getVideoCfg(false);
		cfg.encBitrate = bandwidth;
		core.getSdkMain().config().setVideoCfg(cfg, false);
		// Same pattern as the audio case: the new video send rate replaces only that slot in the
		// registered set.
		registerMediaBitrate(bandwidth, videoRecvBitrate, audioSendBitrate, audioRecvBitrate);
		return 0;
	}

	public int setVideoEncIFrameInterval(int interval)
	{
		SdkDef.VideoCfg cfg = core.getSdkMain().config().getVideoCfg(false);
		cfg.encKeyInterval = interval;
		core.getSdkMain().config().setVideoCfg(cfg, false);
		return 0;
	}
	
	@Override
	public int setVideoCapFlip(boolean bFlip) {
		core.getSdkMain().config().setVideoCapFlip(bFlip);
		return 0;
	}
	
	@Override
	public int setVideoCapFlipUV(boolean bFlip) {
		core.getSdkMain().config().setVideoCapFlipUV(bFlip);
		return 0;
	}

	public int autoFocusCamera(int id, Camera.AutoFocusCallback callback) {
		core.getSdkMain().config().autoFocusCamera(id, callback);
		return 0;
	}
	
	public int setCameraZoom(int id, int zoom)
	{
		core.getSdkMain().config().setCameraZoom(id, zoom);
		return 0;
	}
	
	public int setCameraFocusMode(int id, String mode)
	{
		core.getSdkMain().config().setCameraFocusMode(id, mode);
		return 0;
	}

	public int setCameraWhiteBalance(int id, String wb)
	{
		core.getSdkMain().config().setCameraWhiteBalance(id, wb);
		return 0;
	}

	public int setCameraColorEffect(int id, String ce)
	{
		core.getSdkMain().config().setCameraColorEffect(id, ce);
		return 0;
	}

	@Override
	public int setCameraFocusAreas(int id, List<Camera.Area> aFocusList)
	{
		core.getSdkMain().config().setCameraFocusAreas(id, aFocusList);
		return 0;
	}

	public int setCameraDisplayOrientation(int id, int rotation)
	{
		core.getSdkMain().config().setCameraDisplayOrientation(id, rotation);
		return 0;
	}

	public int[] getCurrentVideoCapSize()
	{
		int[] size = new int[2];
		
		SdkDef.VideoCfg cfg = core.getSdkMain().config().getVideoCfg(true);
		size[0] = cfg.capWidth;
		size[1] = cfg.capHeight;
		
		return size;
	}

	public int getCurrentVideoCapFps()
	{
		SdkDef.VideoCfg cfg = core.getSdkMain().config().getVideoCfg(false);
		return cfg.capFps;
	}
	
	public int getCameraId(int cameraType)
	{
		return core.getSdkMain().config().getCameraId(cameraType);
	}

	public int getCameraMaxZoom(int id)
	{
		return core.getSdkMain().config().getCameraMaxZoom(id);
	}
	
	public int[][] getSupportedVideoCapSize(int id)
	{
		int[][] size = core.getSdkMain().config().getSupportedVideoCapSize(id);
		// A single 0x0 entry is rewritten in place as 640x480; any other result, including null,
		// is returned as it is.
		if (size != null && size.length == 1 && size[0].length == 2 && size[0][0] == 0 && size[0][1] == 0)
		{
			size[0][0] = 640;
			size[0][1] = 480;
		}
		return size;
	}

	public int[] getSupportedVideoCapFps(int id)
	{
		return core.getSdkMain().config().getSupportedVideoCapFps(id);
	}
	
	/**
	 * Caches the four rates, pushes them to the SDK, then sends MCU command 1019 with a
	 * comma-joined string. For example, rates 512, 1024, 32 and 32 with local name "t1" give
	 * "512,1024,32,32,t1". Always returns true.
	 */
	public boolean registerMediaBitrate(int videosendbit, int videorecvbit, int audiosendbit, int audiorecvbit)
	{
		videoSendBitrate = videosendbit;
		videoRecvBitrate = videorecvbit;
		audioSendBitrate = audiosendbit;
		audioRecvBitrate = audiorecvbit;
		
		core.getSdkMain().config().setMediaBitrate(videoSendBitrate, videoRecvBitrate, audioSendBitrate, audioRecvBitrate);
		
		String registerStr = String.format("%s,%s,%s,%s,%s", videoSendBitrate, videoRecvBitrate, audioSendBitrate, audioRecvBitrate, core.getSdkMain().ua().getLocalName());
		// The local name is read from the SDK's ua() at send time, so it must be available when
		// any bitrate setter runs.
		core.getSdkMain().msgSender().sendMcuCmd(1019, 0, registerStr);		
		
		return true;
	}
	
	public String getCenterServerIP() {
		return PubCfg.dataSvrIP;
	}

	@Override
	public void setVideoSourceParameters(int[] param)
	{
		 // Delegates to static NetCapOnvif state, not to the SDK config.
		 NetCapOnvif.setVideoSourceParameters(param);
	}

	@Override
	public int[] getVideoSourceParameters()
	{
		return NetCapOnvif.getVideoSourceParameters();
	}
    //获取网络边界
	public int GetMediaBandMax(int videoBandType){	
		// 0 selects video send, 1 audio send, 2 video receive and 3 audio receive; any other value
		// returns 0.
		if(0==videoBandType){
			return PubCfg.videoSendBandMax;
		}else if(1==videoBandType){
			return PubCfg.audioSendBandMax;
		}else if(2==videoBandType){
			return PubCfg.videoRecvBandMax;
		}else if(3==videoBandType){
			return PubCfg.audioRecvBandMax;
		}
		return 0;
	}

	@Override
	public void restartCamera() {
		core.getSdkMain().config().restartCamera();		
	}
	
	public void loopAudio(boolean bStart)
	{
		core.getSdkMain().config().loopAudio(bStart);	
	}

	public boolean getLoopAudioStat() 
	{
		return core.getSdkMain().config().getLoopAudioStat();	
	}

	public void setLocalIP(String ip) {
		// PubCfg is updated before the SDK, so readers of the static IP see the new value even if
		// the SDK call throws.
		PubCfg.localIP = ip;
		core.getSdkMain().config().setLocalIP(ip);
	}
	public void setTermCapability(int bitMask){
		// Bits are only ever added: 1024 OR 4 gives 1028, and no call here clears a bit.
		termCapability|=bitMask;
	}
	public int getTermCapability()
	{
		return termCapability;
	}
	
	public String getServerTime() {
		// Returns null when any link in the core, SDK or ua chain is missing.
		if (core != null && core.getSdkMain() != null && core.getSdkMain().ua() != null)
			return core.getSdkMain().ua().getServerTime();
		return null;
	}
	
	public void setUseMultP2PMode(int nUseMultP2PMode) {
		
		LogFile.i("setUseMultP2PMode", "new mode = " + nUseMultP2PMode);
		PubCfg.nUseMultP2PMode = nUseMultP2PMode;
		
		// The mode number is always stored, but bUseMultP2P changes only for 1 (true) or 2
		// (false); other values leave the flag as it was.
		if (nUseMultP2PMode == 1)
		{
			PubCfg.bUseMultP2P = true;
		}
		else if (nUseMultP2PMode == 2)
		{
			PubCfg.bUseMultP2P = false;
		}
	}
	
	public void setUseNewUAMode(boolean bUseNewUAMode) {
		PubCfg.bUseNewUAMode = bUseNewUAMode;
	}
	
	@Override
	public void setPosition(double x, double y, double z, Object obj){	
		// Coordinates are stored and uploaded only when Misc is available. The upload runs on a
		// new thread, so this call returns before the upload finishes.
		if (core != null && core.getMisc() != null) {
			posX = x;
			posY = y;
			posZ = z;
			// For x=1.5, y=2.0, z=0.0 the payload is PosX='1.5', PosY='2.0', PosZ='0.0'.
			String str = "PosX='" + x + "', PosY='" + y + "', PosZ='" + z + "'";
			Misc.UploadFileThread upload = core.getMisc().new UploadFileThread();
			// The same string is passed as both the second and the fourth init argument, along
			// with type 7.
			upload.init(true, str, 7, str, 0, 0L);
			new Thread(upload).start();
		} else {
			LogicDef.EventInfoState ext = new LogicDef.EventInfoState();
			ext.state = 1; // 1为设置失败，其它设置成功
			// This runs when core or its Misc is null. If core itself is null, no failure event
			// is reported in that case.
			if (core != null) core.fireEvent(LogicDef.EventCode.EL_LOCAL_UPLOAD_POSITION_RESULT, ext);
		}
	}
	
	public void setUVCXMLFilterID(int nID) {
		PubCfg.nUVCXMLFilterID = nID;
	}
	
	public double getPositionAxis(int axis){		
		// Axis 0, 1 and 2 return X, Y and Z; any other axis returns 0.
		if(axis==0){
			return posX;
		}else if(axis==1){
			return posY;
		}else if(axis==2){
			return posZ;
		}
		return 0;
	}
}
