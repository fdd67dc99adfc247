package sw.term.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 采用opus编码的audio-codec类. 该类实现 IAudioCodec, 内部调用 Opus 实现功能
 *
 */
public class AudioCodecOpus implements IAudioCodec{
	/**
	 * Defaults stay in effect until init() replaces sampleRate, bitDepth and channels; bitrate,
	 * vbr and inbandFec change only through setExParam.
	 */
	private int			sampleRate = 16000;
	private int			bitDepth = 16;
	private int			channels = 1;
	private int			bitrate = 0;
	private int			vbr = 1;
	private int			inbandFec = 1;
	private int			decodeFec = 0;
	private boolean		encoding = false;
	
	private Opus	opusCodec = null;
	/**
	 * Zero means no native codec exists yet; inData creates one lazily and release() resets this
	 * to zero.
	 */
	private int			codecHandle = 0;
	private ByteBuffer	inBuffer = null;
	private ByteBuffer	outBuffer = null;
	
	/**
	 * 初始化编码器或解码器
	 * @param encode [i ]  是否为编码器
	 * @param sampleRate [i ] 采样率
	 * @param bitDepth [i ] 采样点bit数, 注意必须为16bit.
	 * @param channels [i ] 声道数 1/2
	 * @return true
	 */
	public boolean init(final boolean encode, final int sampleRate, final int bitDepth, final int channels){
		// Only records settings; the native encoder or decoder is created on the first inData
		// call, so setExParam values set before that call take effect.
		opusCodec = new Opus();		
		encoding = encode;
		this.sampleRate = sampleRate;
		this.bitDepth = bitDepth;
		this.channels = channels;
		return true;
	}
	
	/**
	 * 扩展参数设置.
	 * @param key [i ] 参数类型, 见 IAudioCodec.EX_KEY
	 * @param value [i ] 参数值
	 */
	@Override
	public void setExParam(int key, String value){
		if (key == IAudioCodec.EX_KEY.BITRATE){
			// Integer.parseInt throws NumberFormatException on a non-numeric value; unknown keys
			// are ignored.
			bitrate = Integer.parseInt(value);
		}
		else if (key == IAudioCodec.EX_KEY.VBR){
			vbr = Integer.parseInt(value);
		}
		else if (key == IAudioCodec.EX_KEY.INBAND_FEC){
			inbandFec = Integer.parseInt(value);
		}
	}

	/**
	 * 输入pcm数据或opus数据
	 * @param inData [i ] 输入pcm或opus数据buffer
	 * @param offset [i ] 数据起始位置
	 * @param size [i ] 数据大小,必须为2的整数倍
	 * @param outData [i ] 输出opus或pcm数据buffer
	 * @return >0 输出数据大小, 否则无输出
	 */
	@Override
	public int inData(final ByteBuffer inData, final int offset, final int size, ByteBuffer outData)
	{
		int outSize = 0;
		// 首次输入时才创建编码器或解码器
		if (0 == codecHandle){
			if (encoding){
				codecHandle = opusCodec.encoderCreate(sampleRate, channels, bitrate, vbr, inbandFec);
			}
			else{
				codecHandle = opusCodec.decoderCreate(sampleRate, channels);
			}
		}
		
		if (0 != codecHandle)
		{
			// Direct buffers grow only when too small and are reused, so only the first size bytes
			// are meaningful after clear().
			if (inBuffer == null || inBuffer.capacity() < size){
				inBuffer = ByteBuffer.allocateDirect(size);
			}
			
			if (outBuffer == null || outBuffer.capacity() < outData.capacity()){
				outBuffer = ByteBuffer.allocateDirect(outData.capacity());
			}
			
			((Buffer) inBuffer).clear();
			((Buffer) outBuffer).clear();

			// inData must be array-backed, since array() is used with offset; a direct ByteBuffer
			// would throw.
			inBuffer.put(inData.array(), offset, size);
			if (encoding){
				// The sample count passed is size / 2 because each 16-bit sample is two bytes,
				// e.g. 640 bytes gives 320 samples.
				outSize = opusCodec.encode(codecHandle, inBuffer, outBuffer, size / 2);
			}
			else{
				outSize = opusCodec.decode(codecHandle, inBuffer, size, outBuffer, decodeFec);

				outSize *= 2;  // shorts(16bit) to bytes(8bit).
			}
			
			if (outSize > 0){
				// Copies from position 0 of outBuffer into the whole of outData.array(), so
				// outData must be array-backed.
				outBuffer.get(outData.array());
			}
		}
		
		return outSize;
	}
	
	/**
	 * release codec resource
	 */
	@Override
	public void release()
	{
		// The handle is destroyed with the routine matching the mode it was created in.
		if (0 != codecHandle && opusCodec != null){
			if (encoding){ 
				opusCodec.encoderDestroy(codecHandle);

				codecHandle = 0;
			}
			else{ 
				opusCodec.decoderDestroy(codecHandle);

				codecHandle = 0;
			}
		}
		
		inBuffer = null;
		outBuffer = null;
		
		// After release, init() must be called again before inData, since opusCodec is null.
		opusCodec = null;
	}
	
	/**
	 * 设置是否 decode fec
	 */
	public void setDecodeFEC(final int decodeFec){
		this.decodeFec = decodeFec;
	}
}
