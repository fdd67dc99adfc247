/*
 * Captures frames from a USB camera through CameraPreview on a worker thread. Each frame's bytes
 * go to a callback, and the matching bitmap is drawn on the preview surface. start and stop, under
 * callbackLock, attach or detach the SurfaceHolder and ask ReadDataThread to start or close. The
 * thread moves through idle, open, reading and closing states; while open it keeps retrying the
 * camera and shows a blue no-signal screen if it cannot open it. surfaceLock guards the holder and
 * the surfaceReady flag, which both the surface callbacks and the render code use.
 */
package sw.term.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.camera.otgwebcam.CameraPreview;

import java.nio.ByteBuffer;
import java.util.List;

import sw.pub.LogFile;
import sw.pub.PubFun;

public class VideoCaptureUsb implements SurfaceHolder.Callback, IVideoCapture
{
	private static final String TAG = "VideoCaptureUsb";
	private static final String NO_SIGNAL_TEXT = "Usb Camera no signal";

	private int cameraId = -1;

	private CameraPreview preview = new CameraPreview();
	/**
	 * start and stop each take this lock before surfaceLock. Keeping that order everywhere both
	 * are held avoids a lock cycle.
	 */
	private Object callbackLock = new Object(); // used for sync main control
	                                            // methods
	private Object surfaceLock = new Object(); // used for sync with local
	                                           // preview surface
	private SurfaceHolder surfaceHolder = null;
	/**
	 * True only while a holder is attached and its surface exists. The render code draws only when
	 * this is set, and checks it under surfaceLock.
	 */
	private boolean surfaceReady = false;

	// callback
	private IVideoCaptureCallback callback = null;

	// video attribute
	private boolean flipHorizontal = false;
	/**
	 * Passed to preview.read as 1 or 0. convertToYuv420 also uses it to exchange the two chroma
	 * destinations.
	 */
	private boolean swapPlanes = false;
	private int colorFormat = ImageFormat.NV21;
	private int width = 640;
	private int height = 480;
	private int frameRate = 25;

	// take picture flag
	private boolean pictureRequested = false;
	/**
	 * Only the jpeg callback is kept. It later receives the bytes of the next frame that is read.
	 */
	private Camera.PictureCallback pictureCallback = null;

	// read data thread
	private ReadDataThread readThread = new ReadDataThread();

	public VideoCaptureUsb(int nCameraId, IVideoCaptureCallback callback)
	{
		LogFile.i(TAG, "VideoCaptureUsb()");
		synchronized (callbackLock) {
			this.cameraId = nCameraId;
			this.callback = callback;
		}
	}

	public boolean init()
	{
		return true;
	}

	/**
	 * Returns false when the view has no holder. Otherwise the thread starts only if the previous
	 * one has reached idle, so a quick stop-start while it is still closing does not start a
	 * second thread; the closing thread opens the camera again instead.
	 */
	public boolean start(SurfaceView surfaceView, int width, int height, int frameRate)
	{
		LogFile.i(TAG, "start()");
		boolean result = true;
		synchronized (callbackLock) {
			synchronized (surfaceLock) {
				SurfaceHolder surfaceHolder = null;

				if (surfaceView != null) {
					surfaceHolder = surfaceView.getHolder();
				}
				if (surfaceHolder == null) {
					return false;
				}

				Surface surface = null;
				if (surfaceHolder != null) {
					surface = surfaceHolder.getSurface();
				}
				// The surface may already exist before this callback is added, and surfaceCreated
				// would then not report it, so readiness is read from the surface itself.
				if ((surface != null) && (surface.isValid())) {
					surfaceReady = true;
				}

				surfaceHolder.addCallback(this);
				this.surfaceHolder = surfaceHolder;
			}
			this.frameRate = frameRate;

			// start read data thread
			if (readThread.requestStart()) {
				Thread thread = new Thread(readThread);
				thread.start();
			}
		}

		return result;
	}

	public void restartPreview()
	{
	}

	public void stop()
	{
		LogFile.i(TAG, "stop()");
		synchronized (callbackLock) {
			// This only signals the thread to close and does not wait, so the camera may still be
			// open when stop returns.
			readThread.requestStop();

			synchronized (surfaceLock) {
				// The flag and the holder are cleared together under surfaceLock. The render code
				// checks the flag under the same lock, so it stops drawing to this holder once
				// stop has run.
				surfaceReady = false;
				if (surfaceHolder != null) {
					surfaceHolder.removeCallback(this);
					surfaceHolder = null;
				}
			}
		}
	}

	public void release()
	{
	}

	public boolean takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
	{
		pictureRequested = true;
		pictureCallback = jpeg;
		return true;
	}

	public void autoFocus(Camera.AutoFocusCallback callback)
	{
	}

	public void setProp(int prop, Object value)
	{
		synchronized (callbackLock) {
			if (preview != null) {
				switch (prop) {
				case PROPKEY.SIZE: // width and height
					int[] arrInt = (int[]) value;
					if (arrInt[0] > 0) {
						// the requested size is read but not applied
						int requestedHeight = arrInt[1];
					}
					break;
				case PROPKEY.FPS: // frame rate
					frameRate = (Integer) value;
					break;
				case PROPKEY.PREVIEW_FORMAT: // color format
					colorFormat = (Integer) value;
					break;
				case PROPKEY.FLIP: // horizontal flip
					// Any nonzero value turns the flag on, and the same holds for the chroma swap
					// below.
					flipHorizontal = ((Integer) value == 0) ? false : true;
					break;
				case PROPKEY.FLIP_UV: // swap chroma planes
					swapPlanes = ((Integer) value == 0) ? false : true;
					break;
				}
			}
		}
	}

	public Object getProp(int prop)
	{
		synchronized (callbackLock) {
			if (preview != null) {
				switch (prop) {
				case PROPKEY.SIZE: // width and height
					return new int[] { width, height };
				case PROPKEY.FPS: // frame rate
					return frameRate;
				case PROPKEY.PREVIEW_FORMAT: // color format
					return colorFormat;
				// Key 4 always reports 0. A key not matched here falls through to null.
				case 4: // back buffers
					return 0;
				case PROPKEY.FLIP: // horizontal flip
					return flipHorizontal ? 1 : 0;
				case PROPKEY.FLIP_UV: // swap chroma planes
					return swapPlanes ? 1 : 0;
				}
			}
		}

		return null;
	}

	public List<String> getSupportedWhiteBalance()
	{
		return null;
	}

	public List<String> getSupportedColorEffects()
	{
		return null;
	}

	public List<Camera.Size> getSupportedVideoSize()
	{
		return null;
	}

	public List<Integer> getSupportedVideoFps()
	{
		return null;
	}

	public int getMaxZoom()
	{
		return 0;
	}

	public int getCameraId()
	{
		return cameraId;
	}

	public void insetKeyFrame()
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		synchronized (surfaceLock) {
			// Lets rendering resume when the surface is recreated while the holder stays attached.
			surfaceReady = true;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		synchronized (surfaceLock) {
			surfaceReady = false;
		}
	}

	/**
	 * Values of ReadDataThread.state. Idle: no thread owns the camera. Open: the thread is trying
	 * to open it. Reading: frames are being read. Closing: the thread should stop the camera and
	 * then exit or restart.
	 */
	static class CaptureState
	{
		public static final int STATE_IDLE = 0;
		public static final int STATE_OPEN = 1;
		public static final int STATE_READING = 2;
		public static final int STATE_CLOSING = 3;
	}

	class ReadDataThread implements Runnable
	{
		volatile int state = CaptureState.STATE_IDLE;
		/**
		 * Set by requestStart during closing and cleared by requestStop, both under this object's
		 * monitor.
		 */
		boolean restartRequested = false;
		int frameSize;
		Bitmap bitmap = null;
		Rect dstRect = new Rect(0, 0, 1, 1);
		ByteBuffer frameBuffer = null;
		byte[] frameData = null;
		Paint textPaint = new Paint();

		synchronized void requestStop()
		{
			restartRequested = false;
			// From open or reading, this asks the loop to close. When idle there is nothing to
			// stop, so the state stays idle.
			if (state != CaptureState.STATE_IDLE) {
				state = CaptureState.STATE_CLOSING;
			}
		}

		synchronized boolean requestStart()
		{
			if (state == CaptureState.STATE_IDLE) {
				state = CaptureState.STATE_OPEN;
				return true;
			}
			if (state == CaptureState.STATE_CLOSING) {
				restartRequested = true;
			}
			return false;
		}

		private synchronized boolean moveState(int from, int to)
		{
			// Compare-and-set on state. A move made by the thread fails if requestStop has already
			// set closing, so the close wins.
			if (state != from) {
				return false;
			}
			state = to;
			return true;
		}

		boolean isIdle()
		{
			return state == CaptureState.STATE_IDLE;
		}

		public void run()
		{
			LogFile.i(TAG, "enter ReadDataThread.run()");

			int nCameraID, nRtn;
			boolean bCameraInit, isCameraOpen = false;
			// Usually changes nothing, because requestStart has already set open. It acts only on
			// an idle state.
			moveState(CaptureState.STATE_IDLE, CaptureState.STATE_OPEN);
			textPaint.setColor(Color.rgb(255, 255, 255));
			textPaint.setTextSize(30);

			// Buffers are sized as YUV 4:2:0 from width and height and are reallocated on each
			// run. For example, 640 x 480 x 3 / 2 = 460800 bytes.
			frameSize = width * height * 3 / 2;
			frameBuffer = ByteBuffer.allocateDirect(frameSize);
			frameData = new byte[frameSize];
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			while (true) {
				if (state == CaptureState.STATE_READING) {
					int planes;
					// Selects the layout that preview.read produces: 0 for NV21, 1 for any other
					// colorFormat value.
					if (colorFormat == ImageFormat.NV21) planes = 0;
					else planes = 1;
					// A positive length means a frame arrived and a negative one means an error.
					// Zero just loops to read again.
					int len = preview.read(frameBuffer, planes, swapPlanes ? 1 : 0, bitmap);

					if (len > 0) {
						// receive data, callback, render preview
						if ((callback != null) && (state == CaptureState.STATE_READING)) {
							IVideoCaptureCallback cb = callback;
							// Rewinds before copying so frameData receives the whole buffer from
							// index 0. The same array is reused and overwritten on every frame.
							frameBuffer.rewind();
							frameBuffer.get(frameData);
							cb.onVideoCapData(frameData, width, height, VideoCaptureUsb.this);

							synchronized (surfaceLock) {
								if (surfaceReady) {
									Canvas canvas = surfaceHolder.lockCanvas();
									if (canvas != null) {
										dstRect.right = canvas.getWidth();
										dstRect.bottom = canvas.getHeight();
										canvas.drawBitmap(bitmap, null, dstRect, null);
										surfaceHolder.unlockCanvasAndPost(canvas);
									}
								}
							}

							// handle take picture request
							if (pictureRequested) {
								pictureRequested = false;
								if (pictureCallback != null) {
									pictureCallback.onPictureTaken(frameData, null);
								}
							}
						}
					} else if (len < 0) {
						// maybe camera disconnected, try to reopen
						moveState(CaptureState.STATE_READING, CaptureState.STATE_OPEN);
						isCameraOpen = false;
						LogFile.i(TAG, "camera err, need reOpen");
						continue;
					}
				} else if (state == CaptureState.STATE_OPEN) {
					bCameraInit = false;

					nCameraID = cameraId;

					if (cameraId == 8) {
						nCameraID = Camera.CameraInfo.CAMERA_FACING_BACK;
					}
					// The camera counts as open only when InitCamera and then
					// prepareCameraWithBase both return something other than -1.
					nRtn = preview.InitCamera(nCameraID, 0);
					bCameraInit = (-1 != nRtn);

					if (bCameraInit) {
						LogFile.i(TAG, "open camera, nCameraID = " + nCameraID
								+ ", InitCamera = " + nRtn);
						nRtn = preview.prepareCameraWithBase();
						bCameraInit = -1 != nRtn;
						if (bCameraInit) {
							isCameraOpen = true;
							// If closing was requested in the meantime, this move fails. The next
							// pass then stops the camera, because isCameraOpen is already true.
							moveState(CaptureState.STATE_OPEN, CaptureState.STATE_READING);
							LogFile.i(TAG, "open camera, nCameraID = " + nCameraID
									+ ", prepareCameraWithBase = " + nRtn);
						}
					}
					// When opening fails, the loop stays in open and retries about every 50 ms.
					// Each time it paints the preview blue with the no-signal text near the
					// bottom-left corner.
					if (!bCameraInit) {
						// render hue to preview
						synchronized (surfaceLock) {
							if (surfaceReady) {
								Canvas canvas = surfaceHolder.lockCanvas();
								if (canvas != null) {
									canvas.drawColor(Color.rgb(0, 0, 255));
									canvas.drawText(
											NO_SIGNAL_TEXT,
											10,
											canvas.getHeight() - 10,
											textPaint
										);
									surfaceHolder.unlockCanvasAndPost(canvas);
								}
							}
						}
						// wait for 50ms to reduce CPU
						PubFun.sleep(50);
					}
				} else if (state == CaptureState.STATE_CLOSING) {
					LogFile.i(TAG, "close camera");
					// stopCamera runs only for a camera this thread opened that has not failed
					// since.
					if (isCameraOpen) {
						preview.stopCamera();
						isCameraOpen = false;
					}
					// Unless start() asked to open again, the loop ends here and the thread goes
					// to idle after releasing its buffers.
					synchronized (this) {
						if (!restartRequested) {
							break;
						}
						restartRequested = false;
						state = CaptureState.STATE_OPEN;
					}
				} else {
					break;
				}
			}

			frameBuffer = null;
			bitmap = null;
			// A restart requested after the loop ended but before idle is set gets a fresh thread
			// running the same Runnable, because requestStart did not start one.
			synchronized (this) {
				state = CaptureState.STATE_IDLE;
				if (restartRequested) {
					restartRequested = false;
					state = CaptureState.STATE_OPEN;
					new Thread(this).start();
				}
			}
			LogFile.i(TAG, "exit ReadDataThread.run()");
		}

		/**
		 * Unpacks rows of width * 2 bytes, four bytes per two pixels, into 4:2:0 form. Bytes 0 and
		 * 2 of each group are luma. On even rows, byte 1 goes to uIndex and byte 3 to vIndex, so
		 * odd rows add luma only. yuv420p must hold width * height * 3 / 2 bytes.
		 */
		void convertToYuv420(ByteBuffer frameData, byte[] yuv420p)
		{
			int index = 0;
			int rowStride = width * 2;
			int rPosOffset = 2;
			// The default layout is one interleaved chroma plane after the luma, with vIndex on
			// even and uIndex on odd offsets, each stepping by 2.
			int vIndex = width * height;
			int uIndex = vIndex + 1;
			int uvStep = 2;

			// convert packed rows to planar or semi-planar yuv420
			if (colorFormat != ImageFormat.NV21) {
				vIndex = width * height;
				uIndex = vIndex + width * height / 4;
				uvStep = 1;
			}
			// The swap exchanges the two chroma destinations in either layout.
			if (swapPlanes) {
				int tmp = uIndex;
				uIndex = vIndex;
				vIndex = tmp;
			}
			for (int h = 0, frameOffset = 0; h < height; ++h) {
				for (int w = 0; w < rowStride; w += 4) {
					yuv420p[index++] = frameData.get(frameOffset + w);
					yuv420p[index++] = frameData.get(frameOffset + w + rPosOffset);
					if (h % 2 == 0) {
						yuv420p[uIndex] = frameData.get(frameOffset + w + 1);
						uIndex += uvStep;
						yuv420p[vIndex] = frameData.get(frameOffset + w + 3);
						vIndex += uvStep;
					}
				}
				frameOffset += rowStride;
			}
		}
	}

}
