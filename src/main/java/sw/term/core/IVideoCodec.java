/*
 * Declares the video encoder/decoder contract: frames go in through inData with a timestamp and
 * BUF_FLAG bits, checkOut reports a ready frame in an OutInfo, and outData reads it out.
 */
package sw.term.core;

import java.nio.ByteBuffer;

/** 
 * 视频编解码器接口类
 *
 */
public interface IVideoCodec {
	/* 编解码器类型 */
	public class TYPE {
		public final static int NONE = 0;
		public final static int H264 = 1;
		public final static int H264_HARDWARE = 2;
		public final static int MPEG4 = 3;
		public final static int MPEG4_HARDWARE = 4;
		public final static int H265 = 5;
		public final static int H265_HARDWARE = 6;
		
		/**
		 * Indexed by TYPE value, so hardware and software variants share a name:
		 * name[H264_HARDWARE], index 2, is "h264".
		 */
		public final static String[] name = { "none", "h264", "h264", "mpeg4", "mpeg4", "h265", "h265" };
	}
	
	/* 帧标志 */
	public class BUF_FLAG {
		/**
		 * Each flag is its own bit, so they combine: KEY_FRAME | CODEC_CONFIG gives 3.
		 */
		public final static int KEY_FRAME = 1;
		public final static int CODEC_CONFIG = 2;
		public final static int END_OF_STREAM = 4;
	}
	
	/* 输出帧(1帧数据) 属性 */
	public class OutInfo {
		public int	size;	/* size == 0, 无数据 */
		public int	flag;	/* 帧标志, 见 BUF_FLAG */
		public int	width;
		public int	height;
		public long	presentationTimeUs;
		
		public OutInfo(){
			size = 0;
			flag = 0;
			width = 0;
			height = 0;
			presentationTimeUs = 0;
		}
	};

	public boolean inData(final ByteBuffer inData, int offs, int size, long timeStamp, int flags);
	
	
	public int getColorFormat();
	
	/* check outData is ready ? */
	public int checkOut(OutInfo data);
	
	
	public int outData(ByteBuffer outData, int size, boolean clearOut);
	
	/* insert a key frame to next frame */
	public void insetKeyFrame();
	
	/* reset codec */
	public void reset();
	
	public void release();
}
