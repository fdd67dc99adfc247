/*
 * Gives Java access to a native remote-configuration command handler, loaded from the RmtConfig
 * library when the class is initialized. The class has no Java fields, so any state linking a
 * parseCmd call to the later getters, setAttributeValue and BuildRespose lives on the native side.
 * The nested classes hold the integer codes for command kinds and terminal attributes.
 */
package sw.vc3term.sdk;

// 远程配置工具类
public class RmtConfig {
	
    static {
        // If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class
        // fails to initialize, so no method can be called.
        System.loadLibrary("RmtConfig");
    }
    
	// 需要封装的java成员函数
	public native int     	 parseCmd(String cmd);			
	public native String	 getConsoleName();
	public native int		 getCmdTye();
	public native int    	 getAttributeCount();				
	/**
	 * Attributes are addressed by index; the type getter, both value getters and the setter all
	 * take the same attri_index.
	 */
	public native int  		 getAttributeType(int attri_index);
	public native String 	 getAttributeValue(int attri_index);
	public native String 	 getAttributeValueEx(int attri_index);
	public native int     	 setAttributeValue(int attri_index, String sOperateType, String attri_value);
	public native String 	 BuildRespose(String console_name, boolean is_execute_success);
	
    /**
     * Command kinds are numbered 100 to 107, with INVALID_COMMAND as 100, so 0 is not among these
     * codes.
     */
    public static class ConfigCmdType{
    	public final static int INVALID_COMMAND		=      100;
    	public final static int SINGLE_QUERY		=	   101;
    	public final static int SINGLE_SETTING		=      102;
    	public final static int BATCH_QUERY		    =	   103;
    	public final static int BATCH_SETTING		=      104;
    	public final static int REMOTE_REBOOT		=      105;
    	public final static int REMOTE_UPDATE		=      106;
    	public final static int UPLOAD_LOG			=      107;
    };
    
    /**
     * Attribute identifiers are grouped by settings page in separate ranges: 0–7, 20–26, 40–48
     * with 60–63, and 70–80. Since the codes are not contiguous, a range check alone does not
     * prove a code is defined.
     */
    public static class TerminalAttributeType{
    	
    	/**
    	 * -1 marks an invalid attribute, separate from INVALID (99) and EMPTY (98) at the end of
    	 * the list.
    	 */
    	public final static int INVALID_ATTRIBUTE   = -1;
    	
    	// 终端配置属性 -> 发言控制界面
    	public final static int BANDWIDTH		    =	   0;
    	public final static int FPS					=	   1;
    	public final static int TITLE_SIZE		    =	   2;
    	public final static int FONT_COLOR	        =	   3;
    	public final static int DRAW_MODE		    =	   4;
    	public final static int DISPLAY_MODE		=      5;
    	public final static int CODEC_MODE			=	   6;
    	public final static int EXT_DESKTOP        	=	   7;

    	// 终端配置属性 -> 音频配置界面
    	public final static int AUDIO_INPUT_DEVICE	  =	   20;
    	public final static int AUDIO_OUTPUT_DEVICE   =	   21;
    	public final static int AUDIO_CODEC			  =	   22;
    	public final static int AUDIO_PLR			  =	   23;
    	public final static int AUDIO_PRIOR		      =	   24;
    	public final static int AUDIO_CAP_MODE		  =	   25;
    	public final static int AUDIO_ECHO_CANCEL_MODE=	   26;
    	
    	// 终端配置属性 -> 视频配置界面
    	public final static int VIDEO_CAPTURE_DEVICE  =	   40;
    	public final static int VIDEO_CAPTURE_FPS     =	   41;
    	public final static int IMAGE_SIZE            =	   42;
    	public final static int VIDEO_ENCODE_SIZE	  =	   43;
    	public final static int VIDEO_OUTPUT_MODE  	  =	   44;
    	public final static int VIDEO_STANDARD     	  =	   45;
    	public final static int VIDEO_COMPONENT    	  =	   46;
    	public final static int COLOR_SPACE        	  =	   47;
    	public final static int DESKTOP_RESOLUTION	  =	   48;
    	public final static int VIDEO_PLR			  =	   61;
    	public final static int VIDEO_ANTI_JITTER     =	   62;
    	public final static int DYNIMIC_KEYFRAME      =	   63;
    	/**
    	 * 60 is declared after 61–63, so declaration order does not follow numeric order.
    	 */
    	public final static int SMOOTHING_FACTOR	  =	   60;
    	
    	// 终端配置属性 -> 远程桌面配置界面
    	public final static int TVB_BANDWIDTH		  =	   70;
    	public final static int TVB_FPS				 =	   71;
    	public final static int TVB_IMAGE_SIZE		 =	   72;
    	public final static int TVB_PLR				 =	   73;
    	public final static int TVB_SMOOTH			 =	   74;
    	public final static int TVB_ECHO_CANCEL		 =	   75;
    	public final static int TVB_AUTO_LOGIN		 =	   76;
    	public final static int TVB_AUTO_CALLANSWER	 =	   77;
    	public final static int TVB_HOST_NAME		  =	   78;
    	public final static int TVB_HOST_ADDR		  =	   79;
    	public final static int TVB_SERVER_ADDR		  =	   80;
    					    
    	public final static int INVALID 		       =     99;
    	public final static int EMPTY 		           =     98;
    };
    
}
