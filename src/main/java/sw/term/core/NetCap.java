/*
 * Routes every network-camera call to one backend chosen by the device type stored in init:
 * NetCapOnvif for ONVIF, NetCapRtsp for RTSP and for DEV_TYPE_HIK, and one shared MxuvcCap for
 * DEV_TYPE_MEIXIN. init must therefore come first; until then deviceType is -1 and every call
 * returns -1, or 0 for the size getters. The HIK type differs from plain RTSP only at login, where
 * loginHikDevice rewrites the camera's stream settings over HTTP before opening the RTSP session.
 * Media data comes back through INetCapAvData.
 */
package sw.term.core;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

import sw.pub.LogFile;
import sw.pub.PubFun;
import sw.pub.SwCGIHikIPC;

public class NetCap {
	// 网络设备定义
	public static final int DEV_TYPE_HIK			= 3;	// 海康威视
	public static final int DEV_TYPE_MEIXIN			= 5;	// 美杰UVC
	
    public static final int DEV_TYPE_RTSP			= 35;

	public static final int DEV_TYPE_ONVIF			= 51;
	
	public static final int AV_VIDEO				= 0;
	public static final int AV_AUDIO				= 1;
	
	/**
	 * Each _MAX value is one more than the last format code above it.
	 */
	public static final int CODEC_VIDEO_FORMAT_UNKNOWN	= 0;
	public static final int CODEC_VIDEO_FORMAT_MJPG		= 1;
	public static final int CODEC_VIDEO_FORMAT_MPEG4	= 2;
	public static final int CODEC_VIDEO_FORMAT_H264		= 3;
	public static final int CODEC_VIDEO_FORMAT_MAX		= 4;

	public static final int CODEC_AUDIO_FORMAT_UNKNOWN	= 0;
	public static final int CODEC_AUDIO_FORMAT_PCM		= 1;
	public static final int CODEC_AUDIO_FORMAT_G711A	= 2;
	public static final int CODEC_AUDIO_FORMAT_G711U	= 3;
	public static final int CODEC_AUDIO_FORMAT_G726_16	= 4;
	public static final int CODEC_AUDIO_FORMAT_G726_24	= 5;
	public static final int CODEC_AUDIO_FORMAT_G726_32	= 6;
	public static final int CODEC_AUDIO_FORMAT_G726_40	= 7;
	public static final int CODEC_AUDIO_FORMAT_AAC4		= 8;
	public static final int CODEC_AUDIO_FORMAT_GSM_AMR	= 9;
	public static final int CODEC_AUDIO_FORMAT_AAC		= 10;
	public static final int CODEC_AUDIO_FORMAT_MAX		= 11;

	/**
	 * Keys for setCodecParam; MxuvcCap maps them to bitrate and frame rate.
	 */
	public static final int CODEC_PARAM_BANDWIDTH		= 0;
	public static final int CODEC_PARAM_FRAMERATE		= 1;
	
	// 美杰UVC设备单独处理.
    // 美杰 ---------------------------------------------------------------------------
    private static MxuvcCap mxuvcCap = new MxuvcCap();
	
    // NetDevice AV Data Callback
    public interface INetCapAvData {
        /**
         * Called by the backend for each media chunk, found at offset in data with size bytes;
         * MxuvcCap sends video with its data starting at offset 256.
         */
        void onNetCapAvData(ByteBuffer data,
                            int offset, int size, int codecId, int sampleRate, int channel,
                            int seqNum, int timestamp, int flags);
    }

    /**
     * Set only by init and read by every dispatching method; -1 until init runs, matching no case.
     */
    private static int deviceType = -1;

    /**
     * The callback goes to whichever backend init selected, so calling this before init returns -1
     * and registers nothing.
     */
    public static int setAvDataCallback(final INetCapAvData cb) throws Exception {
        switch (deviceType) {
            case DEV_TYPE_ONVIF:
                return NetCapOnvif.setAvDataCallback(cb);
            case DEV_TYPE_RTSP:
                return NetCapRtsp.setAvDataCallback(cb);
            
            case DEV_TYPE_HIK:
            	return NetCapRtsp.setAvDataCallback(cb);
            	
            case DEV_TYPE_MEIXIN:
            	return mxuvcCap.setAvDataCallback(cb);
            default:
                return -1;
        }
    }

    /**
     * Stores devtype even when it matches no backend, in which case this and every later call
     * return -1.
     */
    public static int init(int devtype) {
        deviceType = devtype;
        switch (deviceType) {
            case DEV_TYPE_ONVIF:
                return NetCapOnvif.init();
            case DEV_TYPE_RTSP:
                return NetCapRtsp.init();
            
            case DEV_TYPE_HIK:
            	return NetCapRtsp.init();
            	
            case DEV_TYPE_MEIXIN:
            	return mxuvcCap.init();
            default:
                return -1;
        }
    }

    /**
     * Login arguments pass through unchanged; only the RTSP and HIK paths add checks first.
     */
    public static int loginNetDevice(final String deviceIp, final String devicePort,
                              final String username, final String password,
                              final int channel, final int width, final int height, final int bandWidth, final int frameRate) throws Exception {
        switch (deviceType) {
            case DEV_TYPE_ONVIF:
                return NetCapOnvif.loginNetDevice(deviceIp, devicePort, username, password, channel, width, height, bandWidth, frameRate);
            

            // Plain RTSP is attempted only when a TCP connect to port 554 succeeds within about a
            // second; otherwise -1.
            case DEV_TYPE_RTSP:
                if(isPort554Open(deviceIp) == 0)
                    return NetCapRtsp.loginNetDevice(deviceIp, devicePort, username, password, channel, width, height, bandWidth, frameRate);
                else
                    return -1;
                
            case DEV_TYPE_HIK:
            	return loginHikDevice(deviceIp,devicePort,username,password,channel,width,height,bandWidth,frameRate);
            
            case DEV_TYPE_MEIXIN:
            	return mxuvcCap.loginNetDevice(deviceIp, devicePort, username, password, channel, width, height, bandWidth, frameRate);
            	
            default:
                return -1;
        }
    }

    public static int logoutNetDevice() {
        switch (deviceType) {
            case DEV_TYPE_ONVIF:
                return NetCapOnvif.logoutNetDevice();
            case DEV_TYPE_RTSP:
                return NetCapRtsp.logoutNetDevice();
            
            // HIK and RTSP share NetCapRtsp for logout, release, key frames, codec parameters and
            // PTZ.
            case DEV_TYPE_HIK:
            	return NetCapRtsp.logoutNetDevice();
            	
            case DEV_TYPE_MEIXIN:
            	return mxuvcCap.logoutNetDevice();
            default:
                return -1;
        }
    }
    
    public static int release(){
    	switch (deviceType) {
            case DEV_TYPE_ONVIF:
                return NetCapOnvif.release();
            case DEV_TYPE_RTSP:
                return NetCapRtsp.release();
            
            case DEV_TYPE_HIK:
            	return NetCapRtsp.release();
            	
            case DEV_TYPE_MEIXIN:
            	return mxuvcCap.release();
            default:
                return -1;
        }
    }
    
    public static int insetKeyFrame(){
    	switch (deviceType) {
            case DEV_TYPE_ONVIF:
                return NetCapOnvif.insetKeyFrame();
            case DEV_TYPE_RTSP:
                return NetCapRtsp.insetKeyFrame();
            
            case DEV_TYPE_HIK:
            	return NetCapRtsp.insetKeyFrame();
            	
            case DEV_TYPE_MEIXIN:
            	return mxuvcCap.insetKeyFrame();
            default:
                return -1;
        }
    }
    
    /**
     * Key and value meanings are left to the backend; MxuvcCap accepts only CODEC_PARAM_BANDWIDTH
     * and CODEC_PARAM_FRAMERATE.
     */
    public static int setCodecParam(int key, int val) throws Exception {
    	switch (deviceType) {
            case DEV_TYPE_ONVIF:
                return NetCapOnvif.setCodecParam(key, val);
            case DEV_TYPE_RTSP:
                return NetCapRtsp.setCodecParam(key, val);
            
            case DEV_TYPE_HIK:
            	return NetCapRtsp.setCodecParam(key, val);
            	
            case DEV_TYPE_MEIXIN:
            	return mxuvcCap.setCodecParam(key, val);
            default:
                return -1;
        }
    }
    
    /**
     * MxuvcCap always answers -1 here.
     */
    public static int codecPTZControl(int opType, char ptzCommandChar, int speed, char onOffCmdChar) {
    	switch (deviceType) {
            case DEV_TYPE_ONVIF:
                return NetCapOnvif.codecPTZControl(opType, ptzCommandChar, speed, onOffCmdChar);
            case DEV_TYPE_RTSP:
                return NetCapRtsp.codecPTZControl(opType, ptzCommandChar, speed, onOffCmdChar);
            
            case DEV_TYPE_HIK:
            	return NetCapRtsp.codecPTZControl(opType, ptzCommandChar, speed, onOffCmdChar);
            	
            case DEV_TYPE_MEIXIN:
            	return mxuvcCap.codecPTZControl(opType, ptzCommandChar, speed, onOffCmdChar);
            default:
                return -1;
        }
    }
    
    /**
     * Returns 0 rather than -1 for an unknown type, so callers see an empty size.
     */
    public static int getWidth(){
    	switch (deviceType) {
            case DEV_TYPE_ONVIF:
                return NetCapOnvif.getWidth();
            case DEV_TYPE_RTSP:
                return NetCapRtsp.getWidth();
            
            case DEV_TYPE_HIK:
            	return NetCapRtsp.getWidth();
            	
            case DEV_TYPE_MEIXIN:
            	return mxuvcCap.getWidth();
            default:
                return 0;
        }
    }
    
    public static int getHeight(){
    	switch (deviceType) {
            case DEV_TYPE_ONVIF:
                return NetCapOnvif.getHeight();
            case DEV_TYPE_RTSP:
                return NetCapRtsp.getHeight();
            
            case DEV_TYPE_HIK:
            	return NetCapRtsp.getHeight();
            	
            case DEV_TYPE_MEIXIN:
            	return mxuvcCap.getHeight();
            default:
                return 0;
        }
    }

	// 先通过 CGI 修改码流配置, 再以 RTSP 方式登录
	private static int loginHikDevice(final String deviceIp, final String devicePort,
            final String username, final String password,
            final int channel, final int width, final int height, final int bandWidth, final int frameRate){
		// HTTP port 80 is fixed; devicePort is used only by the RTSP login below.
		SwCGIHikIPC ipc = new SwCGIHikIPC();
		ipc.SetHost(deviceIp, 80, username, password);
		// Channel numbers below 2 become 1: channel 0 or 1 gives path /Streaming/channels/1,
		// channel 3 gives /Streaming/channels/3.
		int chan = (channel > 1)? channel : 1;
		String path = String.format("/Streaming/channels/%d", chan); 
        String config = ipc.getConfig(path);
            
        // Resolution and constantBitRate are edited into the fetched config text, which putConfig
        // then writes back whole.
        config = SwCGIHikIPC.modifyParam(config,"videoResolutionWidth", String.format("%d", width)); 
        config = SwCGIHikIPC.modifyParam(config,"videoResolutionHeight", String.format("%d", height)); 
        config = SwCGIHikIPC.modifyParam(config,"constantBitRate", String.format("%d", bandWidth));
        System.err.println("Apply New Config: " + width + " x " + height + ", " + bandWidth + "kb");

        // The response is only printed; a rejected config does not stop the login.
        String recv = ipc.putConfig(path, config);
        System.err.println("\r\nResponse:\r\n" + recv);
        
        // Probed after the config write; a closed port ends the login with -1 before any RTSP
        // session is opened.
        if(isPort554Open(deviceIp) != 0){
        	LogFile.i("NetCap RTSP", "connect 554 port fail. IP = " + deviceIp);
            return -1;
        }
        
        PubFun.sleep(200);
        
        // The caller's channel goes to the RTSP login unchanged, not the clamped chan.
        int ret = NetCapRtsp.loginNetDevice(deviceIp, devicePort, username, password, channel, width, height, bandWidth, frameRate);       
       
        PubFun.sleep(40);
        // After a 40 ms pause the camera is asked for a key frame on chan; the RTSP login result
        // is returned whatever this does.
        ipc.insertKeyFrame(chan); 
        
        return ret;
    }
	
    /**
     * Returns 0 if a TCP connection to deviceIp on port 554 opens within the 1000 ms connect
     * timeout, otherwise -1; the socket is closed on both paths and exceptions are printed, not
     * thrown.
     */
    private static int isPort554Open(final String deviceIp) {
        int result = -1;
        Socket socket = null;
        try {
            // Port 554 is the standard RTSP port.
            InetSocketAddress address = new InetSocketAddress(deviceIp, 554);
            socket = new Socket();
            // Linger off makes close return at once without waiting for unsent data.
            socket.setSoLinger(false, 0);//after close , release immediately.
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(1000);
            socket.connect(address, 1000);
            if (socket.isConnected())
                result = 0;
            else
                LogFile.i("NetCap RTSP", "connect host failed, ip=" + deviceIp + ", port=554");
            socket.close();
        } catch (Exception e) {
            System.out.println("exception|" + e.toString());
            if (socket != null) {
                try { socket.close(); } catch (Exception ignored) { }
            }
            return result;
        }

        return result;
    }
}
