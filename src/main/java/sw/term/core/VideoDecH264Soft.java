/*
 * Wraps the native H264Dec_FF decoder, which produces RGB565 frames that can be returned to the
 * caller and drawn on a SurfaceView. init opens the decoder and, in queue mode, a ring of five
 * direct buffers with their timestamps. In queue mode, inData decodes into the next free slot,
 * checkOut peeks at the oldest slot and outData consumes it. Without the queue, inData only feeds
 * the decoder and outData pulls a frame straight into the caller's buffer. After release frees the
 * native handle, inData returns false.
 */
package sw.term.core;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import sw.pub.LogFile;

public class VideoDecH264Soft implements IVideoCodec
{
	private static final String TAG = "VideoDecH264Soft";

	private static final int BUFFER_COUNT = 5;

	private int decoderHandle = 0;
	private int width = 0;
	private int height = 0;
	private SurfaceHolder surfaceHolder = null;
	private int frameRate = 0; // reserved;
	private boolean useBufferQueue = false;
	private int frameBytes = 0;
	private ByteBuffer[] outBuffers = null;
	private long[] timestamps = null;
	private int readIndex = 0;
	private int writeIndex = 0;
	/**
	 * Tells a full ring from an empty one, since readIndex equals writeIndex in both cases.
	 */
	private boolean queueFull = false;
	private Bitmap bitmap = null;
	private Rect dstRect = new Rect(0, 0, 1, 1);

	public VideoDecH264Soft()
	{
	}

	public boolean init(int width, int height, SurfaceView renderView, int frameRate, boolean useBufferQueue)
	{
		this.width = width;
		this.height = height;
		if (renderView != null) {
			this.surfaceHolder = renderView.getHolder();
		} else {
			this.surfaceHolder = null;
		}
		this.frameRate = frameRate;
		this.useBufferQueue = useBufferQueue;
		// Two bytes per pixel for RGB565. For example, 640 x 480 gives 614400 bytes per frame.
		this.frameBytes = this.width * this.height * 2;

		// call native to initialize
		
		decoderHandle = H264Dec_FF.initDec();
		LogFile.i(TAG, "init h.264 decoder[" + width + "x" + height + "], decoder="
				+ decoderHandle);

		// The ring exists only when the native handle is non-zero and queue mode was requested.
		// init returns true only for a non-zero handle.
		if ((decoderHandle != 0) && useBufferQueue) {
			outBuffers = new ByteBuffer[BUFFER_COUNT];
			for (int i = 0; i < BUFFER_COUNT; ++i) {
					outBuffers[i] = ByteBuffer.allocateDirect(frameBytes);
					((Buffer) outBuffers[i]).clear();
			}
			timestamps = new long[BUFFER_COUNT];
			readIndex = 0;
			writeIndex = 0;
			queueFull = false;
		}

		return decoderHandle != 0;
	}

	public boolean inData(ByteBuffer frameData, int offset, int length,
			long presentationTimeUs, int flags)
	{
		if (decoderHandle == 0) {
			return false;
		}
		if (this.useBufferQueue) {
			// While the ring is full, input is neither decoded nor kept, and the call returns
			// false until outData frees a slot.
			if ((outBuffers != null) && (!queueFull)) {
				int ret = 0;

				ret = H264Dec_FF.inData(this.decoderHandle, frameData, offset, length, 0);

				if (ret > 0) {
					((Buffer) outBuffers[writeIndex]).clear();
					ret = (int) H264Dec_FF.outData(this.decoderHandle, outBuffers[writeIndex], H264Dec_FF.COLOR_FORMAT_RGB565LE);
					// When no output frame is ready yet, the input still counts as accepted and no
					// slot is used.
					if (ret == -1)
						return true;
					timestamps[writeIndex] = presentationTimeUs;
					writeIndex = (writeIndex + 1) % BUFFER_COUNT;
					// If writeIndex catches up with readIndex after advancing, all five slots hold
					// frames not yet delivered.
					if (writeIndex == readIndex) {
						queueFull = true;
					}
				}

				return true;
			}
		} else {
			// no buffer queue
			int ret = 0;
			
			ret = H264Dec_FF.inData(this.decoderHandle, frameData, offset, length, 0);
			
			return ret > 0;
		}

		return false;
	}

	public int checkOut(OutInfo info)
	{
		if (this.useBufferQueue) {
			// Only peeks: it fills info from the oldest slot without advancing readIndex. It
			// returns -1 when the ring is empty or queue mode is off.
			if ((readIndex != writeIndex) || queueFull) {
				info.size = frameBytes;
				info.flag = 0;
				info.width = width;
				info.height = height;
				info.presentationTimeUs = timestamps[readIndex];
				return frameBytes;
			}
		}

		return -1;
	}

	public int outData(ByteBuffer frameData, int length, boolean render)
	{
		if (this.useBufferQueue) {
			if ((readIndex != writeIndex) || queueFull) {
				if (frameData != null) {
					// This is a relative put, so frameData needs frameBytes bytes remaining. It
					// leaves the slot's position at its end, which drawFrame resets before
					// reading.
					frameData.put(outBuffers[readIndex]);
				}
				if (render) {
					drawFrame(outBuffers[readIndex]);
				}

				// Consuming a slot always leaves at least one free, so the full flag is cleared.
				readIndex = (readIndex + 1) % BUFFER_COUNT;
				queueFull = false;
				return frameBytes;
			}
		} else {
			// no buffer queue
			long ret = -1;

			if (frameData != null) {
				// Without the queue, output is pulled only when a destination is given. With null,
				// nothing is taken from the decoder and 0 is returned.
				ret = H264Dec_FF.outData(this.decoderHandle, frameData, H264Dec_FF.COLOR_FORMAT_RGB565LE);
				if (render && (ret != -1)) {
					drawFrame(frameData);
				}
			}

			return (ret != -1) ? frameBytes : 0;
		}

		return 0;
	}

	public void reset()
	{
		// Drops every queued frame by resetting the indexes. Slot contents and the native decoder
		// are left as they are.
		readIndex = 0;
		writeIndex = 0;
		queueFull = false;
	}

	public void insetKeyFrame()
	{
	}

	public void release()
	{
		LogFile.i(TAG, "release h.264 decoder, decoder=" + this.decoderHandle);

		// Zeroing the handle makes later inData calls return false and keeps freeDec from running
		// twice.
		if (this.decoderHandle != 0) {
			H264Dec_FF.freeDec(this.decoderHandle);
			this.decoderHandle = 0;
		}

		// release buffer queue
		if (outBuffers != null) {
			for (int i = 0; i < BUFFER_COUNT; ++i) {
				outBuffers[i] = null;
			}
			outBuffers = null;
		}
		timestamps = null;
		
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
		bitmap = null;
		dstRect = null;
		
		System.gc();
	}

	@SuppressLint("InlinedApi")
	public int getColorFormat()
	{
		return MediaCodecInfo.CodecCapabilities.COLOR_Format16bitRGB565;
	}

	private void drawFrame(ByteBuffer frameData)
	{
		// Created lazily at the decoder's size in RGB_565, matching the RGB565 output requested
		// from the native decoder.
		if (bitmap == null)
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		
		// Drawing is skipped when there is no render view, when the surface is invalid, or after
		// release has nulled dstRect.
		if (surfaceHolder != null && surfaceHolder.getSurface().isValid() && bitmap != null && dstRect != null) {
			Canvas canvas = surfaceHolder.lockCanvas();
			if (canvas != null) {
				((Buffer) frameData).clear();
				// The buffer was just filled by a relative write, so its position is first cleared
				// back to 0 for copyPixelsFromBuffer. The frame is then stretched over the whole
				// canvas.
				bitmap.copyPixelsFromBuffer(frameData);
				
				dstRect.right = canvas.getWidth();
				dstRect.bottom = canvas.getHeight();
				canvas.drawBitmap(bitmap, null, dstRect, null);
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
