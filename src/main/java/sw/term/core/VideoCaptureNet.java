/*
 * Presents a network video source through the IVideoCapture interface by driving NetCap: it logs
 * in to a remote device and receives frames through onNetCapAvData. Connection and stream settings
 * are staged by setServerParam, setVideoStreamParam and setProp, and start compares them with the
 * values from the last login attempt to decide whether to log in again. Each accepted video frame
 * goes to the callback and is queued by the inner Display into a FrameBuffers ring. A background
 * thread started by init drains that ring, builds a decoder for the preview surface and paces
 * decoded output by timestamp. init must come before start, and release ends that thread, which
 * then frees the decoder.
 */
package sw.term.core;

import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.List;

import sw.pub.FrameBuffers;
import sw.pub.LogFile;
import sw.pub.PubFun;

public class VideoCaptureNet implements IVideoCapture, NetCap.INetCapAvData {
	private final static String LOG_TAG = "VideoCaptureNet";
	/**
	 * Passed to NetCap.init both in init and on every re-login in start.
	 */
	private int netMode = 0;
	private int cameraId = -1;
	/**
	 * Serializes the NetCap calls made by init, start, insetKeyFrame and release.
	 */
	private Object lock = new Object();
	/**
	 * Written only by configureDecoder, which copies previewSurface here; while the two differ,
	 * the next frame rebuilds the decoder.
	 */
	private SurfaceView displaySurface = null; //当前解码显示使用的画面表面
	private IVideoCaptureCallback callback = null;
	private int width = 704;
	private int height = 576;
	private int frameRate = 25;
	private int bitRate = 2048;
    private String serverIp = "";
    private String userName = ""; 
    private String password = ""; 
    private String deviceId = "";
    private int serverPort = 0; 

    private Display display = new Display(); //解码显示
    
	private SurfaceView previewSurface = null; //需要预览的画面表面
	/**
	 * These last* values hold the settings used for the most recent login attempt; start compares
	 * the current settings against them.
	 */
	private int lastWidth = 704;
	private int lastHeight = 576;
	private int lastFrameRate = 25;
	private int lastBitRate = 2048;
    private String lastServerIp = "";
    private String lastUserName = ""; 
    private String lastPassword = ""; 
    private String lastDeviceId = "";
    private int lastServerPort = 0; 
    
    /**
     * Also written from the NetCap data callback, so incoming data keeps start from logging in
     * again.
     */
    private long lastLoginTime = 0; //最后一次登录或收到数据的时间
    /**
     * Gates insetKeyFrame, and is what start returns when nothing changed.
     */
    private boolean loggedIn = false; //是否已登录
    
	public VideoCaptureNet(int cameraId, IVideoCaptureCallback callback) {
		LogFile.i(LOG_TAG, "VideoCaptureNet()");
		synchronized (lock) {
			this.cameraId = cameraId;
			this.callback = callback;
		}
	}
	
	/**
	 * 设置服务器连接参数
	 * netMode 网络模式
	 * serverIP 服务器IP
	 * userName 用户名
	 * password 密码
	 * deviceId 设备ID
	 * port 端口
	 */
	public void setServerParam(int netMode, String serverIP, String userName, 
			String password, String deviceId, int port) {
		LogFile.i(LOG_TAG, "setServerParam("+netMode+", "+serverIP+", "+userName 
				+", ***, "+port+")");
		// Only stored here; the values take effect at the next start.
		this.netMode = netMode;
        this.serverIp = serverIP;
        this.userName = userName;
        this.password = password;
        this.deviceId = deviceId;
        this.serverPort = port;
	}
	

	/**
	 * 设置视频流参数
	 */
	public void setVideoStreamParam(int width, int height, int frameRate, int bitRate) {
		LogFile.i(LOG_TAG, "setVideoStreamParam(" +width+", "+height+", "+frameRate+", "+bitRate+")");
		// Non-positive values keep the previous setting, so passing 0 as the width leaves 704 in
		// place.
		if (width > 0)
			this.width = width;
		if (height > 0)
			this.height = height;
		if (frameRate > 0)
			this.frameRate = frameRate;
		if (bitRate > 0)
			this.bitRate = bitRate;
		
	}
	
	
	@Override
	public boolean init() {
		// Stays -1 if setAvDataCallback throws, so init then returns false.
		int rt = -1;
		synchronized (lock) {
			NetCap.init(netMode);
			try {
				rt = NetCap.setAvDataCallback(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The display thread starts even when registration failed.
		display.start();
		LogFile.i(LOG_TAG, "init() rt="+rt);
		return (rt == 0);
	}

	
	@Override
	public boolean start(SurfaceView surface, int width, int height,  int frameRate) {
		// Enabling display before the login lets the thread decode frames already queued.
		display.enable();		
		boolean rt = false;
		synchronized (lock) {
			// A new surface is recorded only when it differs from the one in use; configureDecoder
			// picks it up with the next frame.
			if (surface != displaySurface)
				previewSurface = surface;
			if (width > 0 && height > 0) {
				this.width = width;
				this.height = height;
			}
			if (frameRate > 0)
				this.frameRate = frameRate;


			long last = System.currentTimeMillis();
			// Strings are compared by value, so only different text passed to
			// setServerParam counts as a change. A login is also repeated once 15 seconds pass
			// with no login and no received data, since onNetCapAvData refreshes lastLoginTime.
			if (lastWidth != width
					|| lastHeight != height
					|| lastFrameRate != frameRate
					|| lastBitRate != bitRate
					|| !TextUtils.equals(lastServerIp, serverIp)
					|| !TextUtils.equals(lastUserName, userName)
					|| !TextUtils.equals(lastPassword, password)
					|| !TextUtils.equals(lastDeviceId, deviceId)
					|| lastServerPort != serverPort
					|| (last - lastLoginTime) > 1000 * 15) {
				lastLoginTime = last;

				// With a null or empty server address, no login happens and rt stays false, yet
				// lastLoginTime is still refreshed and the last* values are left unchanged.
				if (serverIp != null && !serverIp.isEmpty()) {
					loggedIn = false;
					LogFile.i(LOG_TAG, "loginNetDevice() serverIP = "+serverIp+", "
							+userName+", ***, "+deviceId+", "+serverPort+", "
							+this.width+", "+this.height+", "+bitRate+", "+this.frameRate);
					// NetCap is logged out, released, re-initialised and given the callback again,
					// so each login starts from a new session.
					NetCap.logoutNetDevice();
					NetCap.release();
					NetCap.init(netMode);
					try {
						NetCap.setAvDataCallback(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					int rt2;
					try {
						rt2 = NetCap.loginNetDevice(serverIp, userName, password, deviceId, serverPort, this.width, this.height, bitRate, this.frameRate);
					} catch (Exception e) {
						e.printStackTrace();
						// An exception here sets rt2 to -1, so start() returns false when the
						// login call threw.
						rt2 = -1;
					}			
					// These are recorded whatever the login result, so a failed login is retried
					// only after a parameter change or after the 15-second timeout.
					lastWidth = width;
					lastHeight = height;
					lastFrameRate = frameRate;
					lastBitRate = bitRate;
					lastServerIp = serverIp;
					lastUserName = userName;
					lastPassword = password;
					lastDeviceId = deviceId;
					lastServerPort = serverPort;
					if ( rt2 == 0) {
						rt = true;							
					}						
				}
			} else {
				rt = loggedIn;
			}
		}
		// loggedIn is set outside the lock, from the result computed above.
		if (rt)
			loggedIn = true;
		else
			loggedIn = false;
		LogFile.i(LOG_TAG, "start() rt="+rt);
		return rt;
	}


	@Override
	public void stop() {
		LogFile.i(LOG_TAG, "stop()");
		display.disable();
	}

	@Override
	public boolean takePicture(Camera.ShutterCallback shutter,
			Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		return true;
	}

	@Override
	public void insetKeyFrame() {
		// Key frames are requested only after a successful start.
		if (!loggedIn)
			return;
		synchronized (lock) {			
			NetCap.insetKeyFrame();
		}
	}


	@Override
	public void release() {
		synchronized (lock) {
			// Display.release only stops the thread; that thread frees the decoder when its loop
			// exits.
			display.release();
			NetCap.logoutNetDevice();
			NetCap.release();
		}
	}

	
	
	@Override
	public void setProp(int propId, Object value) {
		switch (propId) {
		case PROPKEY.SIZE:
		{
			// The value must be an int array with at least two entries; a pair that is not all
			// positive is ignored.
			int[] nvalue = (int[])value;
			if (nvalue[0] > 0 && nvalue[1] > 0) {
				width = nvalue[0];
				height = nvalue[1];
			}
		}
		break;
		case PROPKEY.FPS:
			// The frame rate is taken as given, with no range check.
			frameRate = (Integer)value;
			break;

		default:
			break;
		}		
	}
	
	
	@Override
	public Object getProp(int propId) {
		Object rt = null;
		switch (propId) {
		case PROPKEY.SIZE:
			// A new array is returned on each call, so callers cannot change the stored size
			// through it.
			rt = new int[]{width, height};
			break;
		case PROPKEY.FPS:
			rt = frameRate;
			break;
		default:
			break;
		}		
		return rt;
	}
	

	@Override
	public int getCameraId() {
		return cameraId;
	}

	@Override
	public int getMaxZoom() {
		return 0;
	}

	@Override
	public List<String> getSupportedColorEffects() {
		return null;
	}

	@Override
	public List<Integer> getSupportedVideoFps() {
		return null;
	}

	@Override
	public List<Camera.Size> getSupportedVideoSize() {
		return null;
	}

	@Override
	public List<String> getSupportedWhiteBalance() {
		return null;
	}

	@Override
	public void autoFocus(Camera.AutoFocusCallback callback) {

	}

	@Override
	public void restartPreview() {

	}

	//实现接口
	@Override
	public void onNetCapAvData(ByteBuffer buffer, int offset, int size, int w, int mediaType, int codecType,
			int fineLoss, int timestamp, int streamIndex) {		
		// Every delivery refreshes the timestamp, whatever its media type.
		lastLoginTime = System.currentTimeMillis();
		if (callback == null)
			return;
		// Only frames with mediaType 0 and codecType 3 go to display and callback; the size comes from
		// NetCap when it reports one and otherwise from the configured width and height.
		if (mediaType == NetCap.AV_VIDEO && codecType == NetCap.CODEC_VIDEO_FORMAT_H264) {
			int fw = width;
			int fh = height; 
			if (NetCap.getWidth() > 0)
				fw = NetCap.getWidth();
			if (NetCap.getHeight() > 0)
				fh = NetCap.getHeight();		
			
			display.pushFrame(buffer, offset, size, fw, fh, codecType, fineLoss, timestamp);
			// The backing array of the buffer is passed with the original offset, so the buffer
			// must be array-backed.
			callback.onVideoNetCapData(buffer.array(), offset, size, fw, fh, codecType, fineLoss, timestamp, streamIndex, this);
		}
	}
	
	/**
	 * Owns the receive ring, the decoder and its display thread. codecType, videoWidth and
	 * videoHeight describe the current decoder. decoderPending marks a codec that got no decoder,
	 * and needKeyFrame drops frames until one passes the start-byte test.
	 */
	class Display {
		int codecType = 0;
		int videoWidth = 0;
		int videoHeight = 0;
		boolean decoderPending = false;
		boolean displayActive = false;
		boolean needKeyFrame = true; 
		private Object frameLock = new Object();
		IVideoCodec decoder = null;
		IVideoCodec.OutInfo outInfo = new IVideoCodec.OutInfo();
		private FrameBuffers frameBuffers = null;
		FrameBuffers.IHeadHelper headHelper = new CaptureHelpVideo();
		CaptureInfoVideo frameInfo = new CaptureInfoVideo();
		FrameDisplayThread outputThread = new FrameDisplayThread();
		
		void start() {
			outputThread.start();
		}
		
		void release() {
			outputThread.stop();
			outputThread = null;
		}
		
		void enable() {			
			displayActive = true;
		}

		void disable() {			
			displayActive = false;
		}
		
		void pushFrame(ByteBuffer buffer, int offset, int len, int width, int height, int codecType, int lossCount, int timestamp) {
			if (buffer == null || len <= 0 || width <= 0 || height <= 0)
				return;
			if (frameBuffers == null) {
				frameBuffers = new FrameBuffers();
				// The ring holds 10 frames and is created lazily on the first valid frame.
				frameBuffers.init(10, 1024, headHelper, "VideoRecv");
			}
			// When the ring is full, the oldest five frames are dropped so that the newest one
			// still enters.
			if (frameBuffers.isFull()) {
				LogFile.i(LOG_TAG, "网采缓存满, 丢弃5帧老数据");
				frameBuffers.removeHeadFrames(5);
			}

			// One header object is reused for every push; in this code pushFrame is called only
			// from the NetCap callback.
			frameInfo.codecType = codecType;
			frameInfo.width = width;
			frameInfo.height = height;
			// The frame rate and bitrate are unknown here and recorded as zero; the loss count is
			// stored in packNo.
			frameInfo.fps = 0;
			frameInfo.bitrate = 0;
			frameInfo.size = len;
			frameInfo.timestamp = timestamp;
			frameInfo.packNo = lossCount;
			frameBuffers.inFrame(buffer.array(), offset, len, frameInfo);
		}
		
		int configureDecoder(int codecType, int width, int height) {
			int rt = 0;
			// A decoder that exists, or a pending codec other than 3, is kept unless the codec, the
			// size or the target surface changed; with no change this returns 0 and nothing is rebuilt.
			if (decoder != null || (decoderPending && this.codecType != NetCap.CODEC_VIDEO_FORMAT_H264)) {		
				if (this.codecType != codecType
						|| videoWidth != width
						|| videoHeight != height
						|| previewSurface != displaySurface) {
						
				} else 
					return rt;
			}
			
			// The old decoder is released, then the thread waits 100 ms, or 200 ms when the width
			// is 1280 or more, before a new one is built.
			if (decoder != null) {
				decoder.release();
				decoder = null;
				PubFun.sleep(100);
				if (videoWidth >= 1280)
					PubFun.sleep(100);
				System.gc();
			}
			// Copying previewSurface here makes the surfaces equal again until start records a
			// different one.
			displaySurface = previewSurface;
			decoderPending = false;
			this.codecType = codecType;
			videoWidth = width;
			videoHeight = height;
			needKeyFrame = true;

			int decType = 0;
			if (this.codecType == NetCap.CODEC_VIDEO_FORMAT_H264) {
				decType = IVideoCodec.TYPE.H264_HARDWARE;
			} else {
				// Any codec other than 3 gets no decoder. For example, codec 2 leaves
				// decoderPending set with decoder null, so the next call with the same codec and
				// size returns 0 early.
				decoderPending = true;
			}

			if (!decoderPending) {
				VideoDisplayConfig cfg = new VideoDisplayConfig(displaySurface, VideoDisplayConfig.FILLMODE.SCALE_TO_FIT, 5);
				decoder = SwMediaCodec.createVideoDec(decType, videoWidth, videoHeight, cfg);
				// Returns 1 when a new decoder was made, -1 when creation failed and creation is
				// tried again with the next frame, and 0 when nothing changed.
				if (decoder == null) {
					decoderPending = true;
					rt = -1;
				} else
					rt = 1;
			} 			
			return rt;
		}

		class FrameDisplayThread implements Runnable {
			private volatile boolean running = true;
			/**
			 * Together these three fields map presentation timestamps onto the wall clock; they
			 * are kept between frames and rebased when the timestamps jump back.
			 */
			private long baseWallClock = 0;
			private long basePresentationUs = 0;
			private long lastPresentationUs = 0;

			void start() {
				running = true;
				new Thread(this).start();
			}

			void stop() {
				running = false;
			}

			//根据当前缓存深度微调等待时间
			//策略: 0~1帧不变; 2~3帧缩短25%; 4~6帧不变; 超过6帧或等待时间不在0~100之间时不等待
			private long adjustWaitTime(long waitTime) {
				// For example, a wait of 40 with 3 buffered frames gives 30; with 7 frames it
				// gives 0; a wait of 150 gives 0.
				if (waitTime < 0) return 0L;
				if (waitTime > 100) return 0L;
				int frameCount = 0;
				if (frameBuffers != null) {
					frameCount = frameBuffers.count();
				}
				if (frameCount > 6) return 0L; //积压太多, 快速消化

				if (frameCount > 1 && frameCount <= 3) {
					waitTime = waitTime * 3 / 4;
				}

				return waitTime;
			}

			//按时间戳控制帧显示间隔
			private void paceFrame() {
				long currentWallClock = System.currentTimeMillis();
				// Only a strictly larger timestamp counts as continuous, so a repeated timestamp
				// also resets the base.
				boolean isContinuous = (outInfo.presentationTimeUs > lastPresentationUs);

				//检测PTS回退或首帧, 重置基准
				if (baseWallClock == 0 || !isContinuous) {
					baseWallClock = currentWallClock;
					basePresentationUs = outInfo.presentationTimeUs;
				}

				//计算理想显示时间与当前时间的差值
				long ptsOffset = outInfo.presentationTimeUs - basePresentationUs;
				long targetWallClock = baseWallClock + ptsOffset;
				long waitTime = targetWallClock - currentWallClock;
				lastPresentationUs = outInfo.presentationTimeUs;
				waitTime = adjustWaitTime(waitTime);
				// When adjustWaitTime changed the wait, the base is moved so that later frames are
				// scheduled from the shortened time.
				if (waitTime != (targetWallClock - currentWallClock)) {
					baseWallClock = currentWallClock + waitTime;
					basePresentationUs = outInfo.presentationTimeUs;
				}

				if (waitTime > 5 && waitTime < 1000) {
					PubFun.sleep(waitTime - 5);  // 提前5ms避免过度等待
				}
			}

			//释放所有可用的输出buffer到渲染surface
			private void drainDecoder() {
				if (decoder == null) return;
				while (true) {
					// Each output with a non-negative status is paced and rendered; statuses -2
					// and -3 keep the loop going, and any other negative status ends it.
					int status = decoder.checkOut(outInfo);
					if (status >= 0) {
						paceFrame();
						decoder.outData(null, 0, true); // 释放到surface渲染
					}
					if (status < 0 && status != -2
							&& status != -3)
						break;
				}
			}

			@Override
			public void run() {
				LogFile.i(LOG_TAG, "进入网采视频显示线程");
				// This local header is separate from the one pushFrame fills, because the two run
				// on different threads.
				CaptureInfoVideo frameInfo = new CaptureInfoVideo();
				int tmpBufLen = 256 * 1024;
				ByteBuffer tmpBuffer = ByteBuffer.allocate(tmpBufLen);

				long lastTime = System.currentTimeMillis();
				for (; running;) {		

					int len = 0;
					int offset = 0;
					if (frameBuffers != null && !frameBuffers.isEmpty()) {
						int len2 = frameBuffers.getFrameInfo(frameInfo);
						// The buffer grows to the frame length rounded to a multiple of 1024,
						// never below it; for example, 300000 bytes becomes 301024, minus 992,
						// which gives 300032.
						if (len2 > tmpBufLen) {
							tmpBufLen = len2;
							tmpBufLen += 1024;
							tmpBufLen -= tmpBufLen%1024;
							tmpBuffer = ByteBuffer.allocate(tmpBufLen);
						}
						len = frameBuffers.outFrame(tmpBuffer.array(), tmpBuffer.arrayOffset());
						offset = 0;
						offset += tmpBuffer.arrayOffset();
					}


					// While display is disabled, frames are still taken out of the ring and
					// discarded, so old data does not build up.
					if (!displayActive) {
						PubFun.sleep(5); //防止无限次空转
						if (len > 0) lastTime = System.currentTimeMillis();
						continue;
					}

					// With no preview surface set, dequeued frames are dropped too.
					if (len > 0 && previewSurface != null) {
						lastTime = System.currentTimeMillis();

						int rt = configureDecoder(frameInfo.codecType, frameInfo.width, frameInfo.height);
						if (rt > 0) {
							lastTime = System.currentTimeMillis();
						}

						if (decoder != null && len > 0) {

							//需要关键帧,不是关键帧就丢弃
							if (needKeyFrame) {
								// While a key frame is awaited, a frame is dropped unless the low
								// five bits of its byte at offset+4 are 5, 7 or 8.
								byte vstart = tmpBuffer.get(offset+4);
								vstart &= 0x1f;
								if (vstart != 7 && vstart != 8 && vstart != 5) {
									continue;
								}
							}
							rt = 0;
							int count = 20;
							// Input is tried up to 20 times with 5 ms pauses, about 100 ms in all,
							// and the tries stop early if display is disabled.
							do {
								count--;
								rt = decoder.inData(tmpBuffer, offset, len, frameInfo.timestamp, -1) 
										? 1 : 0;
								if (outInfo == null) {
									outInfo = new IVideoCodec.OutInfo();
								}
								if (rt != 0) {
									drainDecoder();
								}
								if (rt == 0 && count > 0) {
									PubFun.sleep(5);
								}
							} while (count > 0 && rt == 0 && displayActive);
							
							// A frame that could not be queued after all tries sets needKeyFrame,
							// so later frames are dropped until one passes the start-byte test.
							if (rt != 0) {
								needKeyFrame = false;
							} else {
								needKeyFrame = true;
							}

						} else {
							PubFun.sleep(5); //防止无限次空转
						}

					} else {
						PubFun.sleep(5); //防止无限次空转
					}

				}//for

				// The decoder is released on this thread after the loop ends, because release
				// only clears the running flag.
				if (decoder != null) {
					decoder.release();
					decoder = null;
				}

				LogFile.i(LOG_TAG, "退出网采视频显示线程");
			}

		}

		
		/**
		 * Lets FrameBuffers create frame headers and copy them field by field, in both directions.
		 */
		public class CaptureHelpVideo implements FrameBuffers.IHeadHelper {

			@Override
			public Object newHead() {
				return new CaptureInfoVideo();
			}

			@Override
			public void copyHead(Object sh, Object dh) {
				if (sh == null || dh == null)
					return;
				CaptureInfoVideo s = (CaptureInfoVideo)sh; 
				CaptureInfoVideo d = (CaptureInfoVideo)dh; 
				d.codecType = s.codecType;
				d.width = s.width;
				d.height = s.height;
				d.fps = s.fps;
				d.bitrate = s.bitrate;
				d.size = s.size;
				d.timestamp = s.timestamp;
				d.packNo = s.packNo;
			}
		}

		/**
		 * Holds the header of one queued frame; packNo carries the loss count from pushFrame.
		 */
		public class CaptureInfoVideo {
			public int codecType; //编码类型
			public int width; /** 宽 */
			public int height; /** 高 */
			public int fps; /** 帧率 */
			public int bitrate; /** 码率 */
			public int size; /** 帧大小 */
			public long timestamp; /** 时间戳 */
			public int packNo; //包号/丢包数
		}
	}	
}
