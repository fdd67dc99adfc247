/*
 * Process-wide settings held in public static fields with defaults, which any class can read or
 * overwrite directly. There is no locking or validation, and context stays null until some caller
 * assigns it.
 */
package sw.pub;

import android.content.Context;

public class PubCfg {
	public static String localIP = "0.0.0.0";
	public static int audioSendBandMax;
	public static int audioRecvBandMax;
	public static int videoSendBandMax;
	public static int videoRecvBandMax;
	public static int sreenAndVideoBandwithRate = 4;
	public static int audioStreamType;
	public static String sTalkCodecName = "";
	public static boolean bAudioMute = false;
	public static boolean bRelease = false;
	public static boolean bStartDirectShare = false;
	public static boolean bUseNewUAMode = false;
	public static boolean bUseMultP2P = false;
	public static boolean bDirectShareReplaceVideo = true;
	public static int nUseMultP2PMode = 0;
	
	public static String natServerAddr = "0.0.0.0";
	public static String dataSvrIP = "0.0.0.0";
	public static String userName  = "";
	
	public static int nUVCXMLFilterID = 0 ;
	public static final String tag = "PubCfg";
	
	public static boolean bCameraCheckPreviewSize = true;
	public static Context context = null;
	public static int cameraID = 0;
	/**
	 * Fixed at three elements, so valid indexes are 0 to 2.
	 */
	public static float accSensorValue[] = new float[3];
}
