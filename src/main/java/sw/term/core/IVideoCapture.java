/*
 * Declares the camera-capture contract built on Android's Camera API: init, then start with a
 * SurfaceView, codec id and output size, then stop and release. Captured frames reach an
 * IVideoCaptureCallback, and camera settings are read and written by PROPKEY key through getProp
 * and setProp, with the string classes below as values for effect, white balance and focus mode.
 */
package sw.term.core;

import android.hardware.Camera;
import android.view.SurfaceView;

import java.util.List;

/**
 * 视频采集接口, 用于获取和设置摄像头能力与参数
 *
 */
public interface IVideoCapture {
	/**
	 * 视频采集回调类
	 *
	 */
	public interface IVideoCaptureCallback {
		/** 
		 * 视频采集回调函数原型
		 * @param data [i ] 采集到的视频帧数据
		 * @param size [i ] data中从偏移0开始的数据size
		 * @param codec [i ] 视频帧数据的编码类型
		 * @param src [i ] 采集到视频帧的对象
		 */
		 public void onVideoCapData(byte[] data, int size, int codec, IVideoCapture src);
		 
		 /**
		  * Network variant of the frame callback, carrying the picture size, stream and frame
		  * types, a frame counter and a local timestamp beside the payload bytes and their size.
		  */
		 public void onVideoNetCapData(byte[] data, int size, int width, int height, int avType, int videoType, int frameType, int frameCount, int localTimestamp, IVideoCapture src);
	}
	
	/**
	 * Keys for setProp and getProp; both pass the value as Object, so each key's value type is
	 * fixed by the implementation.
	 */
	public class PROPKEY {
		public final static int SIZE = 1;
		public final static int FPS = 2;
		public final static int PREVIEW_FORMAT = 3;
		public final static int ZOOM = 4;
		public final static int FOCUS_MODE = 5;
		public final static int WHITE_BALANCE = 6;
		public final static int COLOR_EFFECT = 7;
		public final static int FOCUS_AREAS = 8;
		public final static int FLIP = 9;
		public final static int FLIP_UV = 10;
		public final static int DISPLAY_ORIENTATION = 11;
		public final static int CAMERA = 12;
		public final static int STABILIZATION = 13;
		public final static int USEBACKBUF = 14;
	}

	/**
	 * Color effect names, equal to the strings that Android's Camera.Parameters uses for its
	 * EFFECT constants.
	 */
	public class EFFECT {
		public final static String NONE = "none";
		public final static String MONO = "mono";
		public final static String NEGATIVE = "negative";
		public final static String SOLARIZE = "solarize";
		public final static String SEPIA = "sepia";
		public final static String POSTERIZE = "posterize";
		public final static String WHITEBOARD = "whiteboard";
		public final static String BLACKBOARD = "blackboard";
		public final static String AQUA = "aqua";
	}
	
	/**
	 * White balance names, equal to the strings of Android's Camera.Parameters WHITE_BALANCE
	 * constants.
	 */
	public class WHITEBALANCE {
		public final static String AUTO = "auto";
		public final static String INCANDESCENT = "incandescent";
		public final static String FLUORESCENT = "fluorescent";
		public final static String WARM_FLUORESCENT = "warm-fluorescent";
		public final static String DAYLIGHT = "daylight";
		public final static String CLOUDY_DAYLIGHT = "cloudy-daylight";
		public final static String TWILIGHT = "twilight";
		public final static String SHADE = "shade";
	}
	
	/**
	 * Focus mode names, equal to the strings of Android's Camera.Parameters FOCUS_MODE constants.
	 */
	public class FOCUSMODE {
		public final static String AUTO = "auto";
		public final static String INFINITY = "infinity";
		public final static String MACRO = "macro";
		public final static String FIXED = "fixed";
		public final static String EDOF = "edof";
		public final static String CONTINUOUS_VIDEO = "continuous-video";
		public final static String CONTINUOUS_PICTURE = "continuous-picture";
	}
	
	public int getCameraId();
	
	/**
	 * 初始化摄像头, 成功后,可调用相关接口获得当前摄像头以便设置合适的参数
	 * @return true成功,否则失败
	 */
	public boolean init();
	
	/**
	 * 释放所有摄像头相关资源
	 */
	 public void release();
	 
	 public void insetKeyFrame();
	 
	/**
	 * 重新运行预览
	 */
	public void restartPreview();
	
	 /**
	 * 启动摄像头采集
	 * @param sView 显示面板
	 * @param codecid 视频编码类型
	 * @param outwidth 输出宽度
	 * @param outheight 输出高度
	 * @return true启动成功否则失败
	 */
	public boolean start(SurfaceView sView, int codecid, int outwidth, int outheight);
	
	
	/**
	 * 停止摄像头采集
	 */
	public void stop();
	
	/**
	 * 取得支持的视频尺寸
	 */
	public List<Camera.Size> getSupportedVideoSize() ;
	
	/* 得到摄像头支持的帧率 */
	public List<Integer> getSupportedVideoFps();
	
	/**
	 * 设置该摄像头采集属性
	 * @param key 采集属性，见 PROPKEY
	 * @param value 属性值
	 */
	public void setProp(int key, Object value) ;
	
	/**参考setProp*/
	public Object getProp(int key);
	
	/**
	 * 通知摄像头进行自动对焦, 完成后回调 cb
	 */
	public void autoFocus(Camera.AutoFocusCallback cb);

	public boolean takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg);
	
	public List<String> getSupportedColorEffects();
	
	public List<String> getSupportedWhiteBalance();
	
	public int getMaxZoom();
	
}
