/*
 * Acts as the application-facing entry point of an audio/video terminal SDK, and it must be
 * initialised before any other method is used. init builds a user-agent adapter, a media graph,
 * the SdkConfig object, a message sender and an accelerometer listener, and release tears most of
 * them down again. Applications reach those parts through config(), ua() and mediaGraph(). Events
 * travel the other way: UAEventHandler and MediaGraphListener turn login results, peer messages,
 * stream updates, preview state and statistics into SdkDef.EventInfo records, which reach the
 * single ISdkCallback through notifyUserSdkEvent. Peer messages also carry NAT-mapping exchanges
 * and remote-configuration commands, which are answered through MsgSender, and much state is
 * shared through static fields of SdkConfig and PubCfg.
 */
package sw.vc3term.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.List;

import sw.pub.LogFile;
import sw.pub.PubCfg;
import sw.pub.PubFun;
import sw.term.core.SwMediaCapture;
import sw.vc3term.sdk.preprocess.MPreRecv;

/**
 * init registers the instance as its own accelerometer listener, so the same object owns the SDK
 * components and receives sensor callbacks until release unregisters it.
 */
public class SdkMain implements SensorEventListener
{
    public final static String tag = "SdkMain";

    /**
     * Single sink for everything the SDK reports: user-agent events, media-graph events and
     * remote-configuration requests all arrive through onSdkEvent, with the meaning carried by
     * EventInfo.code and the i1, i2 and i3 fields.
     */
    public interface ISdkCallback
    {
        void onSdkEvent(SdkDef.EventInfo info);
    }

    /**
     * Implemented by UAAdapter, which forwards most calls to the UABase chosen in initUA; ua()
     * returns null until init has run.
     */
    public interface IUA
    {
        int login(String user, String server, String mode);
        void logout();

        String getMcuName();
        String getMultiIP();
        String getLocalName();
        String getLocalIP();
        int getLocalMediaId();

        int updateList(String listXml);
        HashMap<String, UADef.HostInfo> getTermList();

        /**
         * mediaType here is a bit mask, not a single type: UAAdapter opens one UA transmission for
         * each set bit among 1, 2 and 4.
         */
        int createAvTransmission(String remote, String local, int mediaType);
        int destroyAvTransmission(String remote, String local, int mediaType);

        int sendCommand(String remote, int port, int lenth, String data, boolean isAck);
        int ptzControl(String name, int ptz, int actionType, int speed, byte [] extPTZData);

        int changePassword(String user, String oldPassword, String newPassword);

        int getDemoAccount(String localIP, String [] data);
        String getServerTime();

        String getLocalFullName();
    }
    
    /**
     * Implemented by MediaGraphAdapter: preview graphs receive from a named remote, while send
     * graphs are keyed by media type alone, as the destroy call takes no remote.
     */
    public interface IMediaGraph
    {  
        void createMediaPreviewGraph(String remote, int mediaType, SurfaceView surface, int ratio);
        void destroyMediaPreviewGraph(String remote, int mediaType);
        void destroyMediaPreviewGraphAll();

        void createMediaSendGraph(int mediaType, String remote, int destMediaID, boolean zeroBased);
        void destroyMeidaSendGraph(int mediaType);

        void snapshot(String remote, String path);
        void setTalkPeer(String remote);
        int getMediaStatInfo(String remote, int mediaType, int infoType);
        int[] getVideoSize(String remote);
    };


    static long lastSensorTime = 0;
    
    /**
     * Implemented by SdkConfig, which init builds from the UA implementation, the media graph, its
     * engine and its stream; config() returns null before init.
     */
    public interface IConfig
    {  
        MediaStream getMediaStream();

        void autoFocusCamera(int cameraID, Camera.AutoFocusCallback callback);

        void selectVideoCapDev(int deviceID);
        int getCurVideoCapDevId();
        void setVideoCapPreviewSurface(SurfaceView view, int ratio);
        void setVideoCapFlip(boolean isFlip);
        void setVideoCapFlipUV(boolean isFlipUV);
        void setVideoCfg(SdkDef.VideoCfg videoCfg, boolean isEncoder);
        SdkDef.VideoCfg getVideoCfg(boolean isEncoder);

        int getCameraId(int index);
        int getCameraType(int cameraId);
        int getCameraMaxZoom(int cameraId);
        void setCameraWhiteBalance(int cameraId, String whiteBalance);
        void setCameraDisplayOrientation(int cameraId, int degree);
        void setCameraFocusMode(int cameraId, String focusMode);
        void setCameraFocusAreas(int cameraId, List<Camera.Area> focusArea);
        void setCameraZoom(int cameraId, int zoomValue);
        int[] getSupportedVideoCapFps(int cameraId);
        int[][] getSupportedVideoCapSize(int cameraId);
        void setCameraColorEffect(int cameraId, String effect);

        void selectAudioOutDev(int deviceID);
        int getCurAudioOutDevType();
        int getAudioOutVolume(int type);
        int getAudioOutVolume(int type, boolean isGet);
        void setAudioOutVolume(int type, int volume, boolean isSmoth, int smothFrms, int smothMills);
        void setAudioOutVolume(int type, int volume);

        void setAudioCfg(SdkDef.AudioCfg cfg);
        SdkDef.AudioCfg getAudioCfg();

        void loopAudio(boolean mode);
        boolean getLoopAudioStat();

        void setAudioMode(int mode);
        int getAudioInVolume(int type);
        void setAudioInVolume(int type, int volume);
        void setEnableAEC(boolean mode);
        boolean getEnableAEC();

        int  GetMediaTransRate(int type);
        String  GetSendDestIP(int type);
        void setMediaBitrate(int mediaType, int encBitrate, int minEncBitrate, int maxEncBirate);
        void setLocalIP(String newLocalIP);
        void setCaption(SdkDef.CaptionCfg captionCfg);

        void setStreamProtocol(int protocol);

        void setNetCapDevParam(int inst, String url, String user, String pass, String channel, int vflags);
        void setRegisterType(int regType, int vflags);

        void restartCamera();

    };

    /**
     * Assigned only in init; while it is null, notifyUserSdkEvent silently drops every event.
     */
    private ISdkCallback callback = null;
    /**
     * Both listeners are created with the instance so they already exist when init hands them to
     * the UA and the media graph; as inner classes they read this instance's ua, mediaGraphAdapter
     * and msgSender fields.
     */
    private UAEventHandler uaEventHandler = new UAEventHandler();
    private MediaGraphListener mediaEventListener = new MediaGraphListener();
    /**
     * release resets ua, mediaGraphAdapter and msgSender to null, which is what the null checks in
     * the handlers and adapters below test; sdkConfig and rmtConfig are left in place.
     */
    private UAAdapter ua = null;
    private MediaGraphAdapter mediaGraphAdapter = null;
    private SdkConfig sdkConfig = null;
    private RmtConfig rmtConfig = null; 
    private MsgSender msgSender = null;

    /**
     * Kept so that release can unregister the listener; accSensor is the device's default
     * accelerometer as returned by the system service.
     */
    private SensorManager sensorManager = null;
    private Sensor accSensor = null;

    /**
     * The order matters: the UA and the media graph must be initialised before SdkConfig is
     * constructed from their objects, and msgSender must exist before it is attached to the stream
     * that config() returns.
     */
    public boolean init(Context context, ISdkCallback callback)
    {
    	LogFile.i(SdkMain.tag, "init SdkMain, version:1.0.0.45");

    	// Stored in the shared PubCfg before any component is constructed.
    	PubCfg.context = context;
        this.callback = callback;

        ua = new UAAdapter();
        mediaGraphAdapter = new MediaGraphAdapter();

        // initUA creates ua.uaImpl, which the SdkConfig constructor below receives, so this call
        // has to come first.
        ua.initUA(uaEventHandler);
        // The media graph receives its listener and this instance; its engine and stream are then
        // passed to SdkConfig, so this call must also come before the constructor.
        mediaGraphAdapter.mediaGraph.init(mediaEventListener, this);

        sdkConfig = new SdkConfig(context, ua.uaImpl, mediaGraphAdapter.mediaGraph, mediaGraphAdapter.mediaGraph.getEngine(), mediaGraphAdapter.mediaGraph.getStream());

        AECNew.init();

        rmtConfig = new RmtConfig();

        msgSender = new MsgSender();
        // The sender is initialised with this instance and then attached to the media stream
        // through config(), which works only because sdkConfig was assigned above.
        msgSender.init(this);
        config().getMediaStream().setMsgSender(msgSender);

        // The shared accelerometer values are cleared before registration, so they read zero until
        // the first onSensorChanged stores a sample.
        PubCfg.accSensorValue[0] = 0;
        PubCfg.accSensorValue[1] = 0;
        PubCfg.accSensorValue[2] = 0;
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        accSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // SENSOR_DELAY_NORMAL sets the rate at which onSensorChanged is delivered.
        sensorManager.registerListener(this, accSensor, SensorManager.SENSOR_DELAY_NORMAL);

        // Every path that reaches this line returns true; the method has no false result.
        return true;
    }
    
    /**
     * Releases in this order: the UA, the message sender, the media graph, AEC and then the
     * sensor. Each component is nulled after release, so a second call skips it, and ua() and
     * mediaGraph() then return null while config() still returns sdkConfig.
     */
    public void release()
    {
        if (ua != null)
        {
            ua.releaseUA();
            ua = null;
        }
        
        if (msgSender != null) 
        { 
        	msgSender.release();
        	msgSender = null; 
        }

        if (mediaGraphAdapter != null)
        {
            mediaGraphAdapter.mediaGraph.release();
            mediaGraphAdapter = null;
        }

        AECNew.release();

        if (sensorManager != null)
        {
            // Stops onSensorChanged callbacks for this instance; PubCfg.accSensorValue keeps the
            // last readings.
            sensorManager.unregisterListener(this);
        }
        sensorManager = null;
        sensorManager = null;
        accSensor = null;
        
        LogFile.i(SdkMain.tag, "release SdkMain");
    }
    
    /**
     * Returns the SdkConfig built in init, typed as the narrower IConfig.
     */
    public IConfig config()
    {
        return sdkConfig;
    }
    
    /**
     * Returns the adapter rather than uaImpl, so callers get the bit-mask handling in
     * create/destroyAvTransmission and the login flags.
     */
    public IUA ua()
    {
        return ua;
    }
    
    public IMediaGraph mediaGraph()
    {
        return mediaGraphAdapter;
    }
    
    public MsgSender msgSender()
    {
    	return msgSender;
    }

    /**
     * Pauses the engine behind the media graph and unregisters the static orientation listener;
     * resume reverses both steps, so the two calls are meant to be paired.
     */
    public void suspend()
    {
        // some resources used in mediaGraph is processed in engine
        if (mediaGraphAdapter != null)
        {
            mediaGraphAdapter.mediaGraph.getEngine().pause();
        }
        // Runs even when the media graph has already been released, because the listener is a
        // static field of SdkConfig.
        SdkConfig.orientationListener.unregisterSensor();
    }

    public void resume()
    {
        // some resources used in mediaGraph is processed in engine
        if (mediaGraphAdapter != null)
        {
            mediaGraphAdapter.mediaGraph.getEngine().resume();
        }
        SdkConfig.orientationListener.registerSensor();
    }
    
    /**
     * Packs the four values into a new EventInfo and calls the application's callback directly, so
     * the calling handler waits until onSdkEvent returns. If no callback is set, the event is
     * dropped.
     */
    public void notifyUserSdkEvent(int code, int i1, int i2, Object i3)
    {
        if (callback != null)
        {
            SdkDef.EventInfo info = new SdkDef.EventInfo();
            info.code = code;
            info.i1 = i1;
            info.i2 = i2;
            info.i3 = i3;
            callback.onSdkEvent(info);
        }
    }
    
    /**
     * Sends this terminal's NAT mapping for one media link to selectName as message 1034, the same
     * id the peer-message handler below parses. Nothing is sent when multi-point P2P is off or
     * when the target is this terminal itself.
     */
    public void sendNATInfoToDest(String selectName, int dstType)
    {
    	String natData = null;

    	if(!PubCfg.bUseMultP2P)
    	{
    		return;
    	}
    	
    	if(selectName.equals(this.ua.getLocalName()))
    	{
    		return;
    	}

	    // Always 0 on this path; the reply built in the 1034 handler passes 1 in the same sendMsg
	    // argument.
	    int linkNo = 0;

	    // dstType chooses a port pair and a link number: 1 gives the audio ports with link 2, 2
	    // gives the video ports with link 1, and 4 gives the data ports with link 3. Any other
	    // value leaves natData null.
	    switch(dstType)
	    {
	    	case 1: // 标清
	        {
	        	// The payload has seven CRLF-terminated fields: user name, UA local IP, fixed
	        	// local port, public NAT IP, mapped NAT port, link number and PubCfg.localIP. The
	        	// 1034 handler reads them back as tokens 0 to 6.
	        	natData = String.format("%s\r\n%s\r\n%d\r\n%s\r\n%d\r\n%d\r\n%s\r\n", PubCfg.userName,	this.ua().getLocalIP(),  MediaStream.AUDIO_PORT, 
	    				SdkConfig.mediaStream.localNatInfo.publicIp, SdkConfig.mediaStream.localNatInfo.audioPort, 2, PubCfg.localIP);
	        }
	        break;
	    	case 2:  // 高清
	        {
	        	natData = String.format("%s\r\n%s\r\n%d\r\n%s\r\n%d\r\n%d\r\n%s\r\n", PubCfg.userName,	this.ua().getLocalIP(),  MediaStream.VIDEO_PORT, 
	    				SdkConfig.mediaStream.localNatInfo.publicIp, SdkConfig.mediaStream.localNatInfo.videoPort, 1, PubCfg.localIP);
	        }
	        break;
	    	case 4: // 音频
	    	{
	      		natData = String.format("%s\r\n%s\r\n%d\r\n%s\r\n%d\r\n%d\r\n%s\r\n", PubCfg.userName,	this.ua().getLocalIP(),  MediaStream.DATA_PORT, 
	    				SdkConfig.mediaStream.localNatInfo.publicIp, SdkConfig.mediaStream.localNatInfo.dataPort, 3,PubCfg.localIP);
	    	}
	    	break;
	    	default:
	    	break;
	    }

	    String dst = selectName;

	    this.msgSender.sendMsg(dst, 1034, linkNo, natData);
    	
    }

    /**
     * Handles one remote-configuration command from a console. Queries fill attribute values and
     * reply; settings only report differences to the application; reboot and update raise events
     * and reply; log upload hands the reply to the application. remoteUserId takes no part in the
     * result.
     */
    public void OnRecvRmtConfigCommand(int remoteUserId, String msgStr)
    {
        if(this.rmtConfig != null)
        {
            if(msgStr != null)
            {
                String responseStr = null;
                int iCmdType, iAttrCnt, tmpVal;
                float fTmpVal;
                String strVal, strExtVal;

                // rmtConfig is one reused object, so the parse, the filling of values and
                // BuildRespose for one command must finish before the next parseCmd.
                rmtConfig.parseCmd(msgStr);
                iCmdType = rmtConfig.getCmdTye();
                // The single and batch forms share one path; the attribute count decides how many
                // entries are filled.
                if((iCmdType == RmtConfig.ConfigCmdType.SINGLE_QUERY) || (iCmdType == RmtConfig.ConfigCmdType.BATCH_QUERY)) // query
                {
                    iAttrCnt = rmtConfig.getAttributeCount();

                    for(int i=0; i<iAttrCnt; i++)
                    {
                        int attType = this.rmtConfig.getAttributeType(i);

                        if(attType == RmtConfig.TerminalAttributeType.TVB_BANDWIDTH)
                        {
                            // Bitrate and frame rate are read from getVideoCfg(false), while the
                            // image size below reads getVideoCfg(true). For example, encBitrate
                            // 768 is reported as "768 Kbps".
                            strVal= String.format("%d Kbps",  sdkConfig.getVideoCfg(false).encBitrate);
                            this.rmtConfig.setAttributeValue(attType, strVal, ""); 
                        }  
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_FPS)
                        {
                            strVal = String.format("%d F/S", sdkConfig.getVideoCfg(false).capFps);
                            this.rmtConfig.setAttributeValue(attType, strVal, ""); 
                        }
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_IMAGE_SIZE)
                        {
                            int capWidth, capHeight;
                            capWidth = sdkConfig.getVideoCfg(true).capWidth;
                            capHeight = sdkConfig.getVideoCfg(true).capHeight;

                            // Six known capture sizes map to labels that the setting branch
                            // accepts back. Any other size falls through to "W*H", so 1024x600
                            // becomes "1024*600", which the setting branch does not recognise.
                            if((capWidth == 1920) && (capHeight == 1080))
                            {
                                strVal="1080";
                            }
                            else if((capWidth == 1280) && (capHeight == 720))
                            {
                                strVal="720";
                            }
                            else if((capWidth == 720) && (capHeight == 576))
                            {
                                strVal="D1";
                            }  
                            else if((capWidth == 704) && (capHeight == 576))
                            {
                                strVal="4CIF";
                            }
                            else if((capWidth == 640) && (capHeight == 480))
                            {
                                strVal="VGA";
                            }
                            else if((capWidth == 352) && (capHeight == 288))
                            {
                                strVal="CIF";
                            }
                            else
                            {
                                strVal= String.format("%d*%d", 
                                                    sdkConfig.getVideoCfg(true).capWidth, sdkConfig.getVideoCfg(true).capHeight);
                            }

                            this.rmtConfig.setAttributeValue(attType, strVal, ""); 
                        }
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_PLR)
                        {
                            // A fecLostPercent of 0 or below reports the disabled literal. A value
                            // of 10 reports the enabled literal followed by " - 10%", where %%
                            // prints one percent sign; the setting branch parses this format back.
                            strVal = "不启用";
                            if(sdkConfig.getVideoCfg(false).fecLostPercent > 0)
                            {
                                strVal = String.format("启用 - %d%%",  sdkConfig.getVideoCfg(false).fecLostPercent);
                            }
                            this.rmtConfig.setAttributeValue(attType, strVal, ""); 
                        }
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_SMOOTH)
                        {
                            // The ratio is printed with two decimals, so a smoothRatio of 1.5
                            // appears as "1.50" after the enabled literal and " - ".
                            strVal = "不启用";
                            if(sdkConfig.getVideoCfg(false).smoothRatio > 0)
                            {
                                strVal = String.format("启用 - %.2f 倍编码带宽",  sdkConfig.getVideoCfg(false).smoothRatio);
                            }
                            this.rmtConfig.setAttributeValue(attType, strVal, ""); 
                        }
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_ECHO_CANCEL)
                        {
                            strVal = "禁用";
                            if(sdkConfig.getEnableAEC())
                            {
                                strVal = "启用";
                            }
                            this.rmtConfig.setAttributeValue(attType, strVal, "");
                        }
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_AUTO_LOGIN)
                        {
                        	strVal = "禁用";
                            // Type 0 reads the stored auto-login preference; type 1, below, reads
                            // the auto-answer preference.
                            if(getContextSharedPreferences(0))
                            {
                                strVal = "启用";
                            }
                            this.rmtConfig.setAttributeValue(attType, strVal, "");
                        }
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_AUTO_CALLANSWER)
                        {
                        	strVal = "禁用";
                            if(getContextSharedPreferences(1))
                            {
                                strVal = "启用";
                            }
                            this.rmtConfig.setAttributeValue(attType, strVal, "");
                        }
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_HOST_NAME)
                        {
                            this.rmtConfig.setAttributeValue(attType, this.ua.getLocalName(), "");
                        }
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_HOST_ADDR)
                        {
                        	this.rmtConfig.setAttributeValue(attType, PubCfg.localIP, "");
                        }
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_SERVER_ADDR)
                        {
                            // Reports the user name passed to the last login call, as stored in
                            // UAAdapter.loginName.
                            this.rmtConfig.setAttributeValue(attType, this.ua.loginName, "");
                        }

                        // Traces each attribute handled, to standard output.
                        System.out.printf("after call parse, SINGLE_QUERY: attType=%d.\n", attType);
                    }

                    //send respose
                    responseStr = rmtConfig.BuildRespose(PubCfg.userName, true);
                    // The response is built from the values filled above and sent back as message
                    // 907 to the console named in the command.
                    if(this.msgSender != null)
                    {
                    	this.msgSender.sendMsg(rmtConfig.getConsoleName(), 907, 0, responseStr);
                    }

                }
                else if((iCmdType == RmtConfig.ConfigCmdType.SINGLE_SETTING) || (iCmdType == RmtConfig.ConfigCmdType.BATCH_SETTING)) // setting
                {
                    iAttrCnt = rmtConfig.getAttributeCount();

                    for(int i=0; i<iAttrCnt; i++)
                    {
                        int attType = 0;
                        attType = this.rmtConfig.getAttributeType(i);
                        strVal = this.rmtConfig.getAttributeValue(attType);
                        strExtVal = this.rmtConfig.getAttributeValueEx(attType);

                        if(attType == RmtConfig.TerminalAttributeType.TVB_BANDWIDTH)
                        {   
                            String[] strList;
                            // Splits on runs of spaces, CR, LF and percent signs, so "768 Kbps"
                            // gives "768" and "Kbps", and only the first token is parsed, with 512
                            // given as the second argument.
                            strList = strVal.split("[ \r\n%]+");
                            tmpVal = PubFun.Num.parseInt(strList[0], 512);
                            if(sdkConfig.getVideoCfg(false).encBitrate != tmpVal)
                            {
                                notifyUserSdkEvent(SdkDef.EventCode.REMOTE_SETTING, 
                                    RmtConfig.TerminalAttributeType.TVB_BANDWIDTH, 
                                    tmpVal, strVal);
                            }
                        }
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_FPS)
                        {
                            String[] strList;
                            strList = strVal.split("[ \r\n%]+");
                            // Same token rule as the bandwidth: "25 F/S" yields "25", parsed with
                            // 30 as the second argument.
                            tmpVal = PubFun.Num.parseInt(strList[0], 30);
                            if(sdkConfig.getVideoCfg(false).capFps != tmpVal)
                            {
                                notifyUserSdkEvent(SdkDef.EventCode.REMOTE_SETTING, 
                                    RmtConfig.TerminalAttributeType.TVB_FPS, 
                                    tmpVal, strVal);
                            }
                        }
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_IMAGE_SIZE)
                        {
                            // Starts from the current encoder capture size, so an unknown label
                            // leaves both values unchanged and raises no event. A known label
                            // raises the event with the width in i2 and the boxed height in i3.
                            int capWidth, capHeight;
                            capWidth = sdkConfig.getVideoCfg(true).capWidth;
                            capHeight = sdkConfig.getVideoCfg(true).capHeight;

                            if(strVal.equals("1080"))
                            {
                                capWidth = 1920;
                                capHeight = 1080;
                            }
                            else if(strVal.equals("720"))
                            {
                                capWidth = 1280;
                                capHeight = 720;
                            }
                            else if(strVal.equals("D1"))
                            {
                                capWidth = 720;
                                capHeight = 576;
                            }  
                            else if(strVal.equals("4CIF"))
                            {
                                capWidth = 704;
                                capHeight = 576;
                            }
                            else if(strVal.equals("VGA"))
                            {
                                capWidth = 640;
                                capHeight = 480;
                            }
                            else if(strVal.equals("CIF"))
                            {
                                capWidth = 352;
                                capHeight = 288;
                            }

                            if((capWidth != sdkConfig.getVideoCfg(true).capWidth)  || (capHeight != sdkConfig.getVideoCfg(true).capHeight))
                            {
                                notifyUserSdkEvent(SdkDef.EventCode.REMOTE_SETTING, 
                                    RmtConfig.TerminalAttributeType.TVB_IMAGE_SIZE, 
                                    capWidth, capHeight);
                            }
                        }
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_PLR)
                        {
                            // The disabled literal maps to 0, and any other text that is not
                            // recognised keeps the current percentage.
                            tmpVal = sdkConfig.getVideoCfg(false).fecLostPercent;
                            if(strVal.equals("不启用"))
                            {
                                tmpVal = 0;
                            }
                            else if(strVal.regionMatches(0, "启用", 0, 2))
                            {
                                String[] strList;
                                strList = strVal.split("[ \r\n%]+");
                                if(strList.length >= 3)
                                {
                                    tmpVal = PubFun.Num.parseInt(strList[2], tmpVal);
                                }
                            }

                            if(tmpVal != sdkConfig.getVideoCfg(false).fecLostPercent)
                            {
                                notifyUserSdkEvent(SdkDef.EventCode.REMOTE_SETTING, 
                                    RmtConfig.TerminalAttributeType.TVB_PLR, 
                                    tmpVal, strVal);
                            }
                        }
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_SMOOTH)
                        {
                            // The smooth ratio follows the same pattern in float: the enabled + "
                            // - 1.50 ..." text gives four tokens, with "1.50" third.
                            fTmpVal = sdkConfig.getVideoCfg(false).smoothRatio;
                            if(strVal.equals("不启用"))
                            {
                                fTmpVal = 0;
                            }
                            else if(strVal.regionMatches(0, "启用", 0, 2))
                            {
                                String[] strList;
                                strList = strVal.split("[ \r\n%]+");
                                if(strList.length >= 3)
                                {
                                    fTmpVal = PubFun.Num.parseFloat(strList[2], fTmpVal);
                                }
                            }

                            // The comparison is exact, so a parsed 1.50 equals a stored 1.5 and
                            // raises no event. A change is reported with i2 set to 0 and the boxed
                            // float in i3.
                            if(fTmpVal != sdkConfig.getVideoCfg(false).smoothRatio)
                            {
                                notifyUserSdkEvent(SdkDef.EventCode.REMOTE_SETTING, 
                                    RmtConfig.TerminalAttributeType.TVB_SMOOTH, 
                                    0, fTmpVal);
                            }
                        }
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_ECHO_CANCEL)
                        {
                            // tmpVal is seeded from the current AEC state, so text other than the
                            // two literals leaves it equal to the current value and no event
                            // fires.
                            tmpVal = 0;
                            if(sdkConfig.getEnableAEC())
                            {
                                tmpVal = 1;
                            }

                            if(strVal.equals("启用"))
                            {
                                tmpVal = 1;
                            }
                            else if(strVal.equals("禁用"))
                            {
                                tmpVal = 0;
                            }

                            if(tmpVal != (sdkConfig.getEnableAEC()?1:0))
                            {
                                notifyUserSdkEvent(SdkDef.EventCode.REMOTE_SETTING, 
                                    RmtConfig.TerminalAttributeType.TVB_ECHO_CANCEL, 
                                    tmpVal, strVal);
                            }
                        }
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_AUTO_LOGIN)
                        {
                            // Same scheme for the stored auto-login preference, which is read
                            // again for the comparison below.
                            tmpVal = 0;
                            if(getContextSharedPreferences(0))
                            {
                                tmpVal = 1;
                            }

                            if(strVal.equals("启用"))
                            {
                                tmpVal = 1;
                            }
                            else if(strVal.equals("禁用"))
                            {
                                tmpVal = 0;
                            }

                            if(tmpVal != (getContextSharedPreferences(0)?1:0))
                            {
                                notifyUserSdkEvent(SdkDef.EventCode.REMOTE_SETTING, 
                                    RmtConfig.TerminalAttributeType.TVB_AUTO_LOGIN, 
                                    tmpVal, strVal);
                            }
                        }
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_AUTO_CALLANSWER)
                        {
                            // Same scheme for the stored auto-answer preference (type 1).
                            tmpVal = 0;
                            if(getContextSharedPreferences(1))
                            {
                                tmpVal = 1;
                            }

                            if(strVal.equals("启用"))
                            {
                                tmpVal = 1;
                            }
                            else if(strVal.equals("禁用"))
                            {
                                tmpVal = 0;
                            }

                            if(tmpVal != (getContextSharedPreferences(1)?1:0))
                            {
                                notifyUserSdkEvent(SdkDef.EventCode.REMOTE_SETTING, 
                                    RmtConfig.TerminalAttributeType.TVB_AUTO_CALLANSWER, 
                                    tmpVal, strVal);
                            }
                        }
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_HOST_NAME)
                        {
                            // The requested name is compared with the UA's local name, and a
                            // difference is passed on as text in i3.
                            if(!strVal.equals(this.ua.getLocalName()))
                            {
                                notifyUserSdkEvent(SdkDef.EventCode.REMOTE_SETTING, 
                                    RmtConfig.TerminalAttributeType.TVB_HOST_NAME, 
                                    0, strVal);
                            }
                        }
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_HOST_ADDR)
                        {
                            if(!strVal.equals(PubCfg.localIP))
                            {
                                notifyUserSdkEvent(SdkDef.EventCode.REMOTE_SETTING, 
                                	RmtConfig.TerminalAttributeType.TVB_HOST_ADDR, 
                                    0, strVal);
                            }
                        }
                        else if(attType == RmtConfig.TerminalAttributeType.TVB_SERVER_ADDR)
                        {
                            // Before any login, loginName is null, so any requested value counts
                            // as different and raises the event.
                            if(!strVal.equals(this.ua.loginName))
                            {
                                notifyUserSdkEvent(SdkDef.EventCode.REMOTE_SETTING, 
                                    RmtConfig.TerminalAttributeType.TVB_SERVER_ADDR, 
                                    0, strVal);
                            }
                        }

                        System.out.printf("after call parse, SINGLE_SETTING: attType=%d, strValue=%s, strValueEx=%s.\n", attType, strVal, strExtVal);
                    }
                    
                    responseStr = rmtConfig.BuildRespose(PubCfg.userName, true);
                    if(this.msgSender != null)
                    { 
                    	this.msgSender.sendMsg(rmtConfig.getConsoleName(), 907, 0, responseStr);
                    }
                }
                else if(iCmdType == RmtConfig.ConfigCmdType.REMOTE_REBOOT)
                {
                    notifyUserSdkEvent(SdkDef.EventCode.REMOTE_REBOOT, 0, 0, null);
            		responseStr = rmtConfig.BuildRespose(PubCfg.userName, true);
                    
            		if(this.msgSender != null)
                    { 
                    	this.msgSender.sendMsg(rmtConfig.getConsoleName(), 907, 0, responseStr);
                    }
                }
                else if(iCmdType == RmtConfig.ConfigCmdType.REMOTE_UPDATE)
                {
                    notifyUserSdkEvent(SdkDef.EventCode.REMOTE_UPDATE, 0, 0, null);
            		responseStr = rmtConfig.BuildRespose(PubCfg.userName, true);
                    
            		if(this.msgSender != null)
                    { 
                    	this.msgSender.sendMsg(rmtConfig.getConsoleName(), 907, 0, responseStr);
                    }
                }
                else if(iCmdType == RmtConfig.ConfigCmdType.UPLOAD_LOG)
                {
                    responseStr = rmtConfig.BuildRespose(PubCfg.userName, true);
                    notifyUserSdkEvent(SdkDef.EventCode.UPLOAD_LOG, 0, 0, 
                            String.format("%s#%s", rmtConfig.getConsoleName(), responseStr));                    
                }
            }

        }
    }

    /**
     * Reads the private "SystemInfo" preferences through SdkConfig.appContext, not the context
     * passed to init. Type 0 returns UserSetAutoLogin and type 1 returns UserSetAutoAnswer, each
     * false when unset; any other type returns false.
     */
    public boolean getContextSharedPreferences(int type)
    {
        boolean ret = false;
        Context con = SdkConfig.appContext;
        SharedPreferences prefs = con.getSharedPreferences("SystemInfo", Context.MODE_PRIVATE);

        if(type == 0)
        {
            ret = prefs.getBoolean("UserSetAutoLogin", false);
        }
        else if(type == 1)
        {
            ret = prefs.getBoolean("UserSetAutoAnswer", false);
        }

        return ret;
        
    }

    /**
     * Forwards to the static media stream, and does nothing while that stream has not been
     * created.
     */
    public void setMultP2PDestInfo(int linkNo, String sIP, String sName)
    {
    	if(SdkConfig.mediaStream != null)
    	{
    		SdkConfig.mediaStream.setMultP2PDestInfo(linkNo, sIP, sName);
    	}
    }
    
    /**
     * Dispatches UA events by code: 1 is a login result, 2 a peer message, 4 an engine reset, 7 a
     * remote media stream and 8 a local send channel. Any other code is ignored.
     */
    class UAEventHandler implements UADef.EventListener
    {
        /**
         * Only the first successful login copies the identity into SdkConfig and starts the
         * stream. Later successful logins skip that block and only repeat the MCU command and the
         * state event.
         */
        boolean firstLogin = true;

        @Override
        public void onEvent(int code, Object info)
        {
            switch (code)
            {
            case 1: // login result
                {
                    UADef.Toggle event = (UADef.Toggle)info;
                    if (event.enabled)
                    {
                        if (firstLogin)
                        {
                            firstLogin = false;

                            // Mirrors the copy made in UAAdapter.login, so the media stream has
                            // the host name, local IP and VS IP before startStream runs.
                            SdkConfig.deviceName = ua.uaImpl.getLocalName();
                            SdkConfig.localAddr = ua.uaImpl.getLocalIP();
                            SdkConfig.vsIP = ua.uaImpl.getVsIP();
                            SdkConfig.localMediaId = ua.uaImpl.getLocalMediaId();
                            SdkConfig.mediaStream.setHostName(SdkConfig.deviceName);
                            SdkConfig.mediaStream.setLocalIP(SdkConfig.localAddr);
                            SdkConfig.mediaStream.setVsIP(SdkConfig.vsIP);

                            if (mediaGraphAdapter != null)
                            {
                                mediaGraphAdapter.mediaGraph.startStream();
                            }
                        }

                        LogFile.i(SdkMain.tag, "连接MVS成功 ");
                        // Sent on every successful login, not only the first.
                        msgSender.sendMcuCmd(1005, 0, "x500");
                    }
                    else 
                    {
                    	LogFile.i(SdkMain.tag, "连接MVS失败");
                    }

                    // Raised for both outcomes, with i1 set to 1 on success and 0 on failure.
                    notifyUserSdkEvent(SdkDef.EventCode.CONNECT_MCU_STATE, event.enabled?1:0, 0, null);
                }
                break;

            case 4:
                {
                    if (mediaGraphAdapter != null)
                    {
                        // Resets the engine behind the media graph; this is skipped after release.
                        mediaGraphAdapter.mediaGraph.getEngine().reset();
                    }
                }
                break;

            case 2: // peer message
              {
                  UADef.Endpoint peer = (UADef.Endpoint)info;

                  // Message 1027 carries a peer's NAT mapping without a reply. peer.type 1, 2 and
                  // 3 map to media types 2, 1 and 4, and any other type leaves 0.
                  if(peer.id == 1027)
                  {
                      if(peer.value == null)
                      {
                          break;
                      }
                      
                      // Runs of spaces, tabs, CR, LF or NUL separate the fields, so the CRLF
                      // format built by sendNATInfoToDest yields one token per field.
                      String [] mutilInfo = (peer.value).split("[ \t\r\n\0]+");
                      if((mutilInfo != null) && (mutilInfo.length >= 5))
                      {
                          int mapNatType = 0;
                          switch(peer.type)
                          {
                          case 1:
                              mapNatType = 2; // 高清
                              break;
                          case 2:
                              mapNatType = 1; // 标清
                              break;
                          case 3:
                              mapNatType = 4;  // 音频
                              break;
                          }

                          int natPort = PubFun.Num.parseInt(mutilInfo[2], 0);
                          int locPort = PubFun.Num.parseInt(mutilInfo[4], 0);
                          
                          // Passes token 1, parsed token 2, token 3, parsed token 4 and the sender
                          // name in token 0; with no seventh field, the last argument is null.
                          SdkConfig.mediaStream.setDstNatMap(mapNatType, mutilInfo[1], natPort, mutilInfo[3], locPort, mutilInfo[0], null);
                      }

                  }
                  else if(peer.id == 1034)
                  {
                      if(peer.value == null)
                      {
                          break;
                      }
                      
                      String [] mutilInfo = (peer.value).split("[ \t\r\n\0]+");
                      if((mutilInfo != null) && (mutilInfo.length >= 6))
                      {
                          // The defaults describe the video link, so an unknown link number still
                          // sends the video ports in the reply, while mapNatType stays 0.
                          int mapNatPort = SdkConfig.mediaStream.localNatInfo.videoPort;
                          int peerLinkNo = PubFun.Num.parseInt(mutilInfo[5], 0);
                          int mapNatType = 0;
                          int locPort = MediaStream.VIDEO_PORT;
                          // Links 1, 2 and 3 select the video, audio and data ports with media
                          // types 2, 1 and 4. This inverts sendNATInfoToDest: dstType 1 goes out
                          // as link 2 and is handled here as type 1.
                          switch(peerLinkNo)
                          {
                          case 1:
                              locPort = MediaStream.VIDEO_PORT;
                              mapNatPort = SdkConfig.mediaStream.localNatInfo.videoPort;
                              mapNatType = 2;
                              break;
                          case 2:
                              locPort = MediaStream.AUDIO_PORT;
                              mapNatPort = SdkConfig.mediaStream.localNatInfo.audioPort;
                              mapNatType = 1;
                              break;
                          case 3:
                              locPort = MediaStream.DATA_PORT;
                              mapNatPort = SdkConfig.mediaStream.localNatInfo.dataPort;
                              mapNatType = 4;
                              break;
                          }

                          int natPort = PubFun.Num.parseInt(mutilInfo[2], 0);
                          int locPort2 = PubFun.Num.parseInt(mutilInfo[4], 0);
                          
                          // The optional seventh token is the sender's PubCfg.localIP, which is
                          // passed on only when it is present.
                          if(mutilInfo.length >= 7)
                          {
                              SdkConfig.mediaStream.setDstNatMap(mapNatType, mutilInfo[1], natPort, mutilInfo[3], locPort2, mutilInfo[0], mutilInfo[6]);
                          }
                          else
                          {
                              SdkConfig.mediaStream.setDstNatMap(mapNatType, mutilInfo[1], natPort, mutilInfo[3], locPort2, mutilInfo[0], null);
                          }
                          
                          // Only messages with type 0 are answered. The answer echoes the peer's
                          // link number with this terminal's matching local and mapped ports.
                          if(peer.type == 0)
                          {
                              // answer with our own NAT info
                              String sendBuf = null;
                              sendBuf = String.format("%s\r\n%s\r\n%d\r\n%s\r\n%d\r\n%d\r\n%s\r\n", PubCfg.userName,	ua().getLocalIP(),  
                                                              locPort, SdkConfig.mediaStream.localNatInfo.publicIp, mapNatPort, peerLinkNo, PubCfg.localIP);
                              // Sent to the name in token 0, with 1 in the argument where
                              // sendNATInfoToDest passes 0.
                              msgSender.sendMsg(mutilInfo[0], 1034, 1, sendBuf);


                          }
                      }
                      
                      
                  }
                  else
                  {
                      // Every other peer message goes to the application with the id in i1, the
                      // type in i2 and the text in i3.
                      notifyUserSdkEvent(SdkDef.EventCode.REMOTE_MESSAGE, peer.id, peer.type, peer.value);
                  }
              }
              break;

          case 7: // remote media stream
              {
                  UADef.ServerConfig update_rsp = (UADef.ServerConfig)info;

                  int mediaType = 0;
                  
                  // Versions 1 to 4 map to media types 2, 1, 4 and 512; any other version leaves
                  // 0.
                  switch (update_rsp.version)
                  {
                  case 1:
                  {
                      mediaType = 2;
                  }
                  break;
                  
                  case 2:
                  {
                      mediaType = 1;
                  }
                  break;
                  
                  case 3:
                  {
                      mediaType = 4;
                  }
                  break;
                  case 4:
                  {
                      mediaType = 512;
                  }
                  break;
                  default:
                      break;
                  }

                  int mediaIndex;
                  // A nonzero option is used directly as the media id; otherwise the id is derived
                  // from serverAddr.
                  if(0 != update_rsp.option)
                  {
                      mediaIndex = update_rsp.option;
                  }
                  else
                  {
                      // derive the media id from the dotted IPv4 address, first octet in the low byte
                      String remoteStr = update_rsp.serverAddr+",";

                      int pos1 = 0;
                      int pos2 = 0;
                      byte part1 = 0;
                      byte part2 = 0;
                      byte part3 = 0;
                      byte part4 = 0;

                      mediaIndex = 0;
                      try
                      {
                          pos1 = 0;
                          pos2 = remoteStr.indexOf('.', pos1);
                          // Each octet goes through a byte cast and then & 0xFF, which together
                          // keep its low 8 bits, so an octet written as 300 contributes 44.
                          part1 = (byte)Integer.parseInt(remoteStr.substring(pos1, pos2));
                          pos1 = pos2 + 1;

                          pos2 = remoteStr.indexOf('.', pos1);
                          part2 = (byte)Integer.parseInt(remoteStr.substring(pos1, pos2));
                          pos1 = pos2 + 1;

                          pos2 = remoteStr.indexOf('.', pos1);
                          part3 = (byte)Integer.parseInt(remoteStr.substring(pos1, pos2));
                          pos1 = pos2 + 1;

                          // The comma appended to serverAddr marks where the fourth octet ends.
                          pos2 = remoteStr.indexOf(',', pos1);
                          part4 = (byte)Integer.parseInt(remoteStr.substring(pos1, pos2));

                          int part1Int = part1 & 0xFF;
                          int part2Int = part2 & 0xFF;
                          int part3Int = part3 & 0xFF;
                          int part4Int = part4 & 0xFF;

                          // Example: octets 1, 2, 3 and 4 give (4<<24) + (3<<16) + (2<<8) + 1 =
                          // 0x04030201 = 67305985.
                          mediaIndex = ((part4Int << 24) + (part1Int) + (part2Int << 8) + (part3Int << 16));
                      }
                      catch (NumberFormatException e)
                      {
                          LogFile.i(SdkMain.tag, "invalid server address: " + update_rsp.serverAddr);
                      }
                      catch (IndexOutOfBoundsException e)
                      {
                          LogFile.i(SdkMain.tag, "invalid server address: " + update_rsp.serverAddr);
                      }
                  }

                  // Used both for the log line and as i3 of the MEDIA_RECV_INFO event.
                  String remote = update_rsp.serverName + ", " + update_rsp.serverAddr + ", " + update_rsp.mode + ", mediaId = " + mediaIndex; 
                  LogFile.i(SdkMain.tag, "接收 "+remote);

                  int mode = update_rsp.mode;

                  // For type 512, mode 1 adds an echo terminal and any other mode updates one; the
                  // id is passed as a decimal string.
                  if (mediaType == 512)
                  {
                      if (update_rsp.mode == 1)
                      {
                    	  mediaGraphAdapter.mediaGraph.addEchoTerm(update_rsp.serverName, String.valueOf(mediaIndex));
                      }
                      else
                      {
                    	  mediaGraphAdapter.mediaGraph.onTermUpdate(update_rsp.serverName, String.valueOf(mediaIndex));
                      }
                  }
                  else
                  {
                      // For the other types, only mode 1 restarts reception from that server.
                      if (update_rsp.mode == 1 && mediaGraphAdapter != null)
                      {
                    	  mediaGraphAdapter.mediaGraph.restartRecv(update_rsp.serverName, mediaIndex);
                      }
                  }
                
                  // Raised for every case-7 event, with i1 set to the media id and i2 to the
                  // mapped type.
                  notifyUserSdkEvent(SdkDef.EventCode.MEDIA_RECV_INFO, mediaIndex, mediaType, remote);
              }
              break;

          case 8: // local send channel
              {
                  UADef.DeviceEntry update_rsp = (UADef.DeviceEntry)info;
                  int mediaType = 0;
                  
                  // Uses the same mapping as case 7: ids 1 to 4 give media types 2, 1, 4 and 512,
                  // and anything else gives 0.
                  switch (update_rsp.id)
                  {
                  case 1:
                      {
                                 mediaType = 2;
                      }
                      break;
                      
                  case 2:
                      {
                                 mediaType = 1;
                      }
                      break;
                      
                  case 3:
                      {
                                 mediaType = 4;
                      }
                      break;
                  case 4:
                      {
                                 mediaType = 512;
                      }
                      break;
                  default:
                      break;
                  }

                  LogFile.i(SdkMain.tag, "发送  mediaType = "+mediaType+", "+update_rsp.name+", "+update_rsp.active+", "+update_rsp.count);

                  // A count of zero closes the send path for that media type. Any other count
                  // opens it toward update_rsp.name, using index as the destination media id and
                  // active as the zeroBased flag.
                  if (update_rsp.count == 0)
                  {   
                      if(mediaGraphAdapter != null)
                      { 
                          mediaGraphAdapter.destroyMeidaSendGraph(mediaType);
                      }
                      notifyUserSdkEvent(SdkDef.EventCode.MEDIA_SEND_CLOSE, mediaType, 0, null);
                  }
                  else  // Create send channel
                  {   
                      if(mediaGraphAdapter != null)
                      { 
                          mediaGraphAdapter.createMediaSendGraph(mediaType, update_rsp.name, update_rsp.index, update_rsp.active);
                      }
                      notifyUserSdkEvent(SdkDef.EventCode.MEDIA_SEND_OPEN, mediaType, 0, update_rsp.name);
                  }
              }
            break;
            
            default:
                break;
            }
        }
    }
    
    /**
     * Bridges media-graph callbacks back to the UA, which opens and closes transmissions, and to
     * the application, which receives preview, snapshot, statistics and caption events.
     */
    class MediaGraphListener implements MediaGraph.Listener
    {
        @Override
        public void onStreamStarted(String remote, int mediaType)
        {
           // mediaType is passed through as a bit mask, so a value of 3 opens UA transmissions of
           // types 2 and 1 toward this terminal's local name.
           if(ua != null)
           {
        	   ua.createAvTransmission(remote, ua.getLocalName(), mediaType);  
           }
        }

        @Override
        public void onStreamStopped(String remote, int mediaType)
        {
            if(ua != null)
            {
         	    ua.destroyAvTransmission(remote, ua.getLocalName(), mediaType);
            }
        }
        
        @Override
        public void onDestSet(int mediaType, String remote)
        {
            // Only audio (type 1) needs extra work: speaker refresh and startSco2 on set, and
            // stopSco2 then speaker refresh on clear, in the opposite order.
            if(mediaType == 1)
            {
                SdkConfig.audioDevMgr.refreshSpeaker(true);
                SdkConfig.audioDevMgr.startSco2();
            }
        }
        
        @Override
        public void onDestCleared(int mediaType)
        {
            if(mediaType == 1)
            {
                SdkConfig.audioDevMgr.stopSco2();
                SdkConfig.audioDevMgr.refreshSpeaker(false);
            }
        }
        
        @Override
        public void onPreviewState(String remote, int mediaType, int state, int nIndicator)
        {
            // In state 7, message 821 carrying this terminal's local name is sent to the remote.
            if (state == 7)
            {
                if(ua != null && msgSender != null)
                {
                	msgSender.sendMsg(remote, 821, 1, ua.getLocalName());
                }
            }

            // media type in the high 16 bits, state in the low 16 bits
            int value = (mediaType << 16) | (state & 0xFFFF);
            
            // For example, mediaType 2 with state 7 gives 0x20007 = 131079; nIndicator is passed
            // through as i2.
            notifyUserSdkEvent(SdkDef.EventCode.PREVIEW_STATE, value, nIndicator, remote);
        }

        @Override
        public void onSnapshotTaken(String remote, String path, boolean ok)
        {
            String info= remote+","+path;
            notifyUserSdkEvent(SdkDef.EventCode.SNAPSHOT_RESULT, ok?1:0, 0, info);
        }
        
        @Override
        public void onStatInfo(String remote, MPreRecv.RecvStatInfo statInfo)
        {
            // A video sample with a nonzero size raises only a size-change event with the width
            // and height. Every other sample produces the statistics line instead.
            if ((statInfo.videoWidth != 0 || statInfo.videoHeight != 0) && statInfo.mediaType == 2)
            {
                notifyUserSdkEvent(SdkDef.EventCode.MEDIA_RECV_SIZECHANGE, statInfo.videoWidth, statInfo.videoHeight, 0);
            }
            else
            {
                // The loss counters are divided by 100 and printed with two decimals, so 250
                // becomes "2.50"; the last field is always 1.
                String statInfoStr = String.format("%s %d %d %d %.2f %.2f %d", remote, statInfo.mediaType, statInfo.bitRate, statInfo.frameRate,
                        statInfo.lostPacketNet/100f, statInfo.lostPacketResumed/100f, 1);
                notifyUserSdkEvent(SdkDef.EventCode.MEDIA_RECV_STAT, 0, 0, statInfoStr);
                
                // The ten-second loss notice is raised only when losses occurred.
                if(statInfo.lostPacket10Sec > 0)
                {
                	statInfoStr = String.format("%s %d %d", remote, statInfo.mediaType, statInfo.lostPacket10Sec);
                    notifyUserSdkEvent(SdkDef.EventCode.MEDIA_RECV_STAT_NOTIFY, 0, 0, statInfoStr);
                }
            }
        }
        
        @Override
        public void onCaptionInfo(String remote, MPreRecv.MediaInfoVideo videoInfo)
        {
        	// The caption fields are copied one by one into a new event object, which the
        	// application receives as i3.
        	SdkDef.EventInfoRemoteCaption remoteCaption = new SdkDef.EventInfoRemoteCaption();

        	remoteCaption.termName = remote;
            remoteCaption.sCaption = videoInfo.sCaption;
        	remoteCaption.nCaptionColor = videoInfo.nCaptionColor;
        	remoteCaption.nCaptionType = videoInfo.nCaptionType;
        	remoteCaption.nVerticalPercent =  videoInfo.nVerticalPercent;
        	remoteCaption.bUseBackColor = videoInfo.bUseBackColor;
        	remoteCaption.nBackColor = videoInfo.nBackColor;
        	
        	notifyUserSdkEvent(SdkDef.EventCode.CAPTION_INFO, 0, 0, remoteCaption);
        }
    }
    
    /**
     * Wraps the chosen UABase, adding login flags, identity propagation, the media-type bit mask
     * and terminal-name qualification.
     */
    class UAAdapter implements IUA
    {
        /**
         * Null until initUA runs, and every method below dereferences it.
         */
        protected UABase uaImpl = null;
        /**
         * Holds the user passed to the last login. changePassword sends it ahead of its own user
         * argument, and remote configuration reports it as the server address.
         */
        private String loginName = null;

        public void initUA(UADef.EventListener listener)
        {
            if (!PubCfg.bUseNewUAMode)
            {
            	uaImpl = new UaSdkImpl();
            }
            else
            {
            	uaImpl = new UANew();
            }
         
            // The event listener is attached right after construction, so UA events reach
            // UAEventHandler from then on.
            uaImpl.init(listener);
        }

        public void releaseUA()
        {
            uaImpl.release();
        }

        @Override
        public int login(String user, String server, String mode)
        {
            if(mode != null)
            {
            	// Only a seven-character mode equal to one of these five literals has an effect
            	// here. Each sets one SdkConfig flag, and the mode is still passed unchanged to
            	// the UA login.
            	if(mode.length() == 7)
            	{
            		if (mode.compareTo("hwxrch1") == 0)
            		{
            			SdkConfig.debugFlag = true;
            		}
            		else if(mode.compareTo("hwxrch2") == 0)
            		{
            			SdkConfig.started = true;
            		}
            		else if(mode.compareTo("hwxrch3") == 0)
            		{
            			SdkConfig.skipSizeCheck = true;
            		}
            		else if(mode.compareTo("hwxrch4") == 0)
            		{
            			SdkConfig.sensorDisabled = true;
            		}
                    else if(mode.compareTo("hwxh265") == 0)  //H.265
                    {
                        // Writes codec value 6 into the configuration returned by
                        // getVideoCfg(false) and stores it back with the same flag.
                        SdkDef.VideoCfg _videoCfg = config().getVideoCfg(false);
                        _videoCfg.encCodec = 6;
	                	config().setVideoCfg(_videoCfg, false);
                    }
            	}
            }

            // Device information is loaded before login, and loginName is recorded even when the
            // login fails.
            sdkConfig.loadDeviceInfo();
            loginName = user;

            int ret = uaImpl.login(user, server, mode);
            // A result of 0 means success: capturing is switched on, the relay IP becomes
            // PubCfg.dataSvrIP, and the identity is copied into SdkConfig while the media graph
            // still exists.
            if (ret ==0)
            {
                SdkConfig.capturing = true;
                PubCfg.dataSvrIP = uaImpl.getUAData().relayIP;
                
                if(mediaGraphAdapter != null)
                {
                    SdkConfig.deviceName = uaImpl.getLocalName();
                    SdkConfig.localAddr = uaImpl.getLocalIP();
                    SdkConfig.vsIP = uaImpl.getVsIP();
                    SdkConfig.localMediaId = uaImpl.getLocalMediaId();
                    SdkConfig.mediaStream.setHostName(SdkConfig.deviceName);
                    SdkConfig.mediaStream.setLocalIP(SdkConfig.localAddr);
                    SdkConfig.mediaStream.setVsIP(SdkConfig.vsIP);
                }
            }
            
            return ret;
        }
        
        @Override
        public void logout()
        {
            // After the UA logs out, the stream is stopped and LOGOUT is always raised, because
            // the UA call returns nothing to check.
            uaImpl.logout();

            if (mediaGraphAdapter != null)
            { 
                mediaGraphAdapter.mediaGraph.stopStream();
            }

            notifyUserSdkEvent(SdkDef.EventCode.LOGOUT, 0, 0, null);
        }

        @Override
        public String getMcuName()
        {
            return uaImpl.getMcuName();
        }

        @Override
        public String getMultiIP()
        {
            // Returns the UA's VS IP, the same value copied into SdkConfig.vsIP at login.
            return uaImpl.getVsIP();
        }

        @Override
        public String getLocalName()
        {
            return uaImpl.getLocalName();
        }

        @Override
        public String getLocalIP()
        {
            return uaImpl.getLocalIP();
        }
        
        @Override
        public int getLocalMediaId()
        {
            return uaImpl.getLocalMediaId();
        }

        @Override
        public int updateList(String listXml)
        {
            return uaImpl.updateHostList(listXml);
        }

        @Override
        public HashMap<String, UADef.HostInfo> getTermList()
        {
            return uaImpl.getHostList();
        }

        @Override
        public int createAvTransmission(String remote, String local, int mediaType)
        {
            // Bit 1 maps to UA type 2, bit 2 to type 1, and bit 4 to type 3, so a mask of 5 opens
            // types 2 and 3. The UA results are ignored and 0 is returned.
            if ((mediaType & 1) != 0)
            {
                uaImpl.createAvTransmission(remote, local, 2, false);
            }
            if ((mediaType & 2) != 0)
            {
                uaImpl.createAvTransmission(remote, local, 1, false);
            }
            if ((mediaType & 4) != 0)
            {
                uaImpl.createAvTransmission(remote, local, 3, false);
            }
            
            return 0;
        }
    
        @Override
        public int destroyAvTransmission(String remote, String local, int mediaType)
        {   
            // Uses the same bit-to-type mapping as createAvTransmission, and also always returns
            // 0.
            if ((mediaType & 1) != 0)
            {
                uaImpl.destroyAvTransmission(remote, local, 2, false);
            }
            
            if ((mediaType & 2) != 0)
            {
                uaImpl.destroyAvTransmission(remote, local, 1, false);
            }
            
            if ((mediaType & 4) != 0)
            {
                uaImpl.destroyAvTransmission(remote, local, 3, false);
            }
            
            return 0;
        }

        @Override
        public int sendCommand(String remote, int port, int lenth, String data, boolean isAck)
        {
            return uaImpl.sendCommand(remote, port, lenth, data, isAck);
        }

        @Override
        public int ptzControl(String remote, int ptz, int actionType, int speed, byte [] extPTZData)
        {
            return uaImpl.ptzControl(remote, ptz, actionType, speed, extPTZData, false);
        }
        
        @Override
        public int changePassword(String user, String oldPwd, String newPwd)
        {
            // The stored loginName goes first, followed by the caller's user and the two
            // passwords.
            return uaImpl.changePassword(loginName, user, oldPwd, newPwd);
        }
        
        
        public UADef.HostInfo findHostInfo(String name)
        {
            HashMap<String, UADef.HostInfo> termList = uaImpl.getHostList();
            // Returns null when the UA has no host list or no entry under the qualified name.
            return termList != null ? termList.get(qualify(name)) : null;
        }

        private  String qualify(String name)
        {
            // A non-empty name without a dot is prefixed with the MCU name, so "cam1" becomes the
            // MCU name plus ".cam1". A null or empty name, or one that already has a dot, is
            // returned unchanged.
            return name != null && name.length() > 0 && !name.contains(".") ? uaImpl.getMcuName() + "." + name : name;
        }
        
        @Override
        public int getDemoAccount(String localIP, String [] data) 
        {
            return uaImpl.getDemoAccount(localIP, data);
        }
        
        @Override
        public String getServerTime()
        {
            return uaImpl.getServerTime();
        }

        @Override
        public String getLocalFullName()
        {
            // Always joins the two names with a dot, without the dot check that qualify applies.
            return (uaImpl.getMcuName() + "." + uaImpl.getLocalName());
        }


    }
    
	/**
	 * Thin forwarder to the media graph; only preview creation and the talk peer add logic of
	 * their own.
	 */
	class MediaGraphAdapter implements IMediaGraph
    {
        public MediaGraph mediaGraph = new MediaGraph();
        
        @Override
        public void createMediaPreviewGraph(String remote, int mediaType, SurfaceView surface, int ratio)
        {
            UADef.HostInfo info = ua.findHostInfo(remote);
            // A remote that is missing from the host list is received with network id 0.
            int networkID = info != null ? info.mediaId : 0; 
            
            mediaGraph.startRecv(remote, networkID, mediaType, surface, ratio);
        }
        
        @Override
        public void destroyMediaPreviewGraph(String remote, int mediaType)
        {
            mediaGraph.stopRecv(remote, mediaType);
        }
        
        @Override
        public void destroyMediaPreviewGraphAll()
        {
            mediaGraph.stopAll();
        }

        @Override
        public void createMediaSendGraph(int mediaType, String remote, int destMediaID, boolean zeroBased)
        {
            mediaGraph.setDestination(mediaType, remote, destMediaID, zeroBased);
        }

        @Override
        public void destroyMeidaSendGraph(int mediaType)
        {
            mediaGraph.clearDestination(mediaType);
        }

        @Override
        public void snapshot(String remote, String path)
        {
            mediaGraph.takeSnapshot(remote, path);
        }

        @Override
        public void setTalkPeer(String remote)
        {
            // The pending name and media id are written together under SdkConfig.configLock, so a
            // reader holding the same lock sees a matching pair. The media graph is not touched
            // here.
            synchronized (SdkConfig.configLock)
            {
                SdkConfig.pendingName = remote;
                SdkConfig.pendingMediaId = 0;
            }
        }

        @Override
        public int getMediaStatInfo(String remote, int flag, int type)
        {
            // The two ints are forwarded in order as the flag and type arguments of getBitRate.
            return mediaGraph.getBitRate(remote, flag, type);
        }

        @Override
        public int[] getVideoSize(String remote)
        {
            return mediaGraph.getVideoSize(remote);
        }
    }
    
    @Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		
	}

	@Override
	public void onSensorChanged(SensorEvent evt)
	{
		int cameraNum = 0;
		
		// Only accelerometer samples are used; every other sensor type returns here.
		if(evt.sensor.getType() == Sensor.TYPE_GYROSCOPE)
		{
			return;
		}
		if(evt.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
		{
			return;
		}
		
		cameraNum = SwMediaCapture.getNumberOfCameras();
		// The sample is stored only while SdkConfig.videoCapDevId does not exceed the camera
		// count, so PubCfg.accSensorValue otherwise keeps its previous values.
		if(SdkConfig.videoCapDevId <= cameraNum)
		{
			PubCfg.accSensorValue[0] = evt.values[0];
			PubCfg.accSensorValue[1] = evt.values[1];
			PubCfg.accSensorValue[2] = evt.values[2];
		}
	}

}
