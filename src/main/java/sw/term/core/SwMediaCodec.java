/*
 * Factories that map a numeric codec id to a configured codec object, or return null when the id
 * has no case or a checked setup fails. Hardware video encoders and decoders each use one class,
 * told apart by MIME type. The software H.264 decoder and the audio codecs have their own classes,
 * and a boolean chooses encoding or decoding. When a setup step reports failure, the object is
 * released before null is returned. Two helpers query MediaCodecList: one finds encoder color
 * formats and the other logs codec names.
 */
package sw.term.core;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.view.SurfaceView;

import sw.pub.LogFile;

/*
	媒体编解码器创建入口
 */
public class SwMediaCodec {
	/*
		创建IVideoCodec视频编码器
		@param codecId : 编码器类型ID，2=H264, 4=MPEG4, 6=H265
	*/
	public static IVideoCodec createVideoEnc(int codecId, int width, int height, int colorFormat, int bitRate, int frameRate, int iFrameInterval) {
		IVideoCodec videoCodec = null;
		HighVideoEncoder encoder;
		
		// An id without a case leaves videoCodec null, so the caller gets null.
		switch (codecId) {
			case IVideoCodec.TYPE.H264_HARDWARE: {
				encoder = new HighVideoEncoder();
				videoCodec = encoder;
				// A failed init releases the encoder before the reference is dropped, so its
				// resources are freed rather than leaked.
				if (encoder.initEncoder("video/avc", width, height, colorFormat, bitRate, frameRate, iFrameInterval) == false) {
					encoder.release();
					videoCodec = null;
				}
			}
			break;
			case IVideoCodec.TYPE.H265_HARDWARE: {
				encoder = new HighVideoEncoder();
				videoCodec = encoder;
				if (encoder.initEncoder("video/hevc", width, height, colorFormat, bitRate, frameRate, iFrameInterval) == false) {
					encoder.release();
					videoCodec = null;
				}
			}
			break;
			case IVideoCodec.TYPE.MPEG4_HARDWARE: {
				encoder = new HighVideoEncoder();
				videoCodec = encoder;
				if (encoder.initEncoder("video/mp4v-es", width, height, colorFormat, bitRate, frameRate, iFrameInterval) == false) {
					encoder.release();
					videoCodec = null;
				}
			}
			break;
		}
		
		return videoCodec;
	}
	
	/*
		创建IVideoCodec视频解码器
		@param codecId : 1=H264软解, 2=H264, 4=MPEG4, 6=H265
	*/
	public static IVideoCodec createVideoDec(int codecId, int width, int height, VideoDisplayConfig config) {
		IVideoCodec videoCodec = null;
		// A null config is allowed; the decoder then gets no surface and fill mode 0.
		SurfaceView surfaceView = config != null ? config.displayView : null;
		int fillMode = config != null ? config.fillMode : 0;
		HighVideoDecoder decoder;
		
		switch (codecId) {
			case IVideoCodec.TYPE.H264_HARDWARE:
				decoder = new HighVideoDecoder();
				videoCodec = decoder;
				if (decoder.initDecoder("video/avc", width, height, surfaceView, fillMode) == false) {
					decoder.release();
					videoCodec = null;
				}
				break;
			case IVideoCodec.TYPE.H264: {
				// The software decoder is used only for TYPE.H264 and follows the same
				// release-on-failure cleanup as the hardware cases.
				VideoDecH264Soft softDecoder = new VideoDecH264Soft();
				videoCodec = softDecoder;
				if (softDecoder.init(width, height, surfaceView, fillMode, true) == false) {
					softDecoder.release();
					videoCodec = null;
				}
			}
			break;
			case IVideoCodec.TYPE.H265_HARDWARE:
				decoder = new HighVideoDecoder();
				videoCodec = decoder;
				if (decoder.initDecoder("video/hevc", width, height, surfaceView, fillMode) == false) {
					decoder.release();
					videoCodec = null;
				}
				break;
			case IVideoCodec.TYPE.MPEG4_HARDWARE:
				decoder = new HighVideoDecoder();
				videoCodec = decoder;
				if (decoder.initDecoder("video/mp4v-es", width, height, surfaceView, fillMode) == false) {
					decoder.release();
					videoCodec = null;
				}
				break;
		}
		
		return videoCodec;
	}
	
	/*
		1(A律), 2 为PcmConverterCodec
		3 为AudioCodecOpus
		4 为AdpcmAudioCodec
	*/
	public static IAudioCodec createAudioEnc(int codecId, int nSampleRate, int nBitsPerSample, int nChannelCount) {
		IAudioCodec audioCodec = null;
		switch (codecId) {
			case IAudioCodec.TYPE.ALAW:
			case IAudioCodec.TYPE.ULAW: {
				// A single PcmConverterCodec class serves both cases; this flag is true only for
				// TYPE.ALAW and false for TYPE.ULAW.
				boolean alaw = codecId == IAudioCodec.TYPE.ALAW;
				PcmConverterCodec pcmCodec = new PcmConverterCodec();
				audioCodec = pcmCodec;
				// Passing true as the first argument selects encoding, and createAudioDec passes
				// false for decoding.
				if (pcmCodec.configure(true, alaw, nSampleRate, nBitsPerSample, nChannelCount) == false) {
					pcmCodec.release();
					audioCodec = null;
				}
			}
			break;
			case IAudioCodec.TYPE.OPUS: {
				AudioCodecOpus opusCodec = new AudioCodecOpus();
				audioCodec = opusCodec;
				if (opusCodec.init(true, nSampleRate, nBitsPerSample, nChannelCount) == false) {
					opusCodec.release();
					audioCodec = null;
				}
			}
			break;
			case IAudioCodec.TYPE.ADPCM: {
				AdpcmAudioCodec adpcmCodec = new AdpcmAudioCodec();
				audioCodec = adpcmCodec;
				// No success check is made on configure here, so an ADPCM object is returned for
				// this id in every case.
				adpcmCodec.configure(true, nSampleRate, nBitsPerSample, nChannelCount);
			}
			break;
		}
		
		return audioCodec;
	}
	
	/*
		通过编码类型创建并初始化对应的音频解码器，失败时返回 null
	*/
	public static IAudioCodec createAudioDec(int codecId, int nSampleRate, int nBitsPerSample, int nChannelCount) {
		IAudioCodec audioCodec = null;
		switch (codecId) {
			case IAudioCodec.TYPE.ALAW:
			case IAudioCodec.TYPE.ULAW: {
				boolean alaw = codecId == IAudioCodec.TYPE.ALAW;
				PcmConverterCodec pcmCodec = new PcmConverterCodec();
				audioCodec = pcmCodec;
				if (pcmCodec.configure(false, alaw, nSampleRate, nBitsPerSample, nChannelCount) == false) {
					pcmCodec.release();
					audioCodec = null;
				}
			}
			break;
			case IAudioCodec.TYPE.OPUS: {
				AudioCodecOpus opusCodec = new AudioCodecOpus();
				audioCodec = opusCodec;
				if (opusCodec.init(false, nSampleRate, nBitsPerSample, nChannelCount) == false) {
					opusCodec.release();
					audioCodec = null;
				}
			}
			break;
			case IAudioCodec.TYPE.ADPCM: {
				AdpcmAudioCodec adpcmCodec = new AdpcmAudioCodec();
				audioCodec = adpcmCodec;
				// As with the encoder, the outcome of configure is not checked, so an ADPCM
				// decoder object is always returned.
				adpcmCodec.configure(false, nSampleRate, nBitsPerSample, nChannelCount);
			}
			break;
		}
		
		return audioCodec;
	}
	
	/**
	 * 返回首个支持该类型的编码器的颜色格式列表
	 *
	 * @param codecId 2=H264, 4=MPEG4, 6=H265
	 * @return 颜色格式, 找不到时为 null
	 */
	public static int[] getSupportedVideoEncodeColorFormats(int codecId) {
		String mimeType = null;
		switch (codecId) {
			case IVideoCodec.TYPE.H264_HARDWARE: {
				mimeType =  "video/avc" ;
			}
			break;
			case IVideoCodec.TYPE.MPEG4_HARDWARE: {
				mimeType = "video/mp4v-es";
			}
			break;
			case IVideoCodec.TYPE.H265_HARDWARE: {
				mimeType = "video/hevc";
			}
			break;
		}
		
		// Walks MediaCodecList in list order and returns the color formats of the first encoder
		// that lists this exact, case-sensitive MIME type and reports at least one format.
		// Encoders with no formats are skipped and the search continues; an unknown id returns
		// null.
		if (mimeType != null) {
			int codecCount = MediaCodecList.getCodecCount();
			for (int i = 0; i < codecCount; i++) {
				MediaCodecInfo mi = MediaCodecList.getCodecInfoAt(i);
				if (mi != null && mi.isEncoder()) {
					String[] codecTypes = mi.getSupportedTypes();
					if (codecTypes != null && codecTypes.length > 0) {
						for (int t = 0; t < codecTypes.length; t++) {
							if (codecTypes[t] != null && mimeType.compareTo(codecTypes[t]) == 0) {
								MediaCodecInfo.CodecCapabilities cp = mi.getCapabilitiesForType(mimeType);
								if (cp != null && cp.colorFormats != null && cp.colorFormats.length > 0) {
									return cp.colorFormats;
								}
							}
						}
					}
					
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 * Writes the name of every codec, encoders and decoders alike, to LogFile under the tag
	 * "CodecHigh" and returns nothing.
	 */
	public static void getMediaCodecInfo() {
		int codecCount = MediaCodecList.getCodecCount();
		for (int i = 0; i < codecCount; i++) {
			MediaCodecInfo mi = MediaCodecList.getCodecInfoAt(i);
			LogFile.i("CodecHigh", mi.getName());
		}
		
	}
	
	
}
