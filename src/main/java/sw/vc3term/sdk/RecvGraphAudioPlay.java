/*
 * Runs one thread that takes audio frames from the owning receive graph, decodes them, changes
 * their speed with SoundTouch and plays them. Each pass of run reads a frame under audioLock with
 * readRawFrame. It then has ensureDecoder rebuild the decoder, buffers, render and SoundTouch
 * settings whenever the frame's format changes. Next it decodes with the single decoder, or with
 * decodeMixedFrames when flag is 1 and one frame carries several streams. Finally playPcm scales
 * the volume, runs the samples through SoundTouch and passes full pcmBuf chunks to
 * AECNew.farend_audio and the render. stop clears playing and sets the data event so a waiting
 * loop wakes, and run then releases every decoder and the render.
 */
package sw.vc3term.sdk;

import com.example.soundtouchdemo.JNISoundTouch;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import sw.pub.LogFile;
import sw.term.core.AudioCodecOpus;
import sw.term.core.IAudioCodec;
import sw.term.core.IAudioRender;
import sw.term.core.SwMediaCodec;
import sw.term.core.SwMediaRender;
import sw.vc3term.sdk.preprocess.MPreRecv;

/**
 * 接收音频播放线程
 */
public class RecvGraphAudioPlay implements Runnable {
	private static final String LOG_TAG = "RecvGraphAudioPlay";
	
	/**
	 * Each entry in a mixed frame starts with this header: counter at byte 0, payload size at byte
	 * 8 and an extra signed offset byte at 23, all read big-endian.
	 */
	private static final int HEADER_SIZE = 24;	// 混音数据的头大小（字节数）
	/**
	 * Limits both the decoder slots and how many streams one mixed frame can contribute.
	 */
	private static final int MAX_DECODERS = 16;	// 最大解码器数
	
	private RecvGraphBase recvGraph = null;		// 所属接收流程
	
	/**
	 * Volatile because start and stop write it on other threads while run checks it on each pass.
	 */
	private volatile boolean playing = false;

	/**
	 * Format the current decoder and render were built for; ensureDecoder compares every incoming
	 * frame with it.
	 */
	private MPreRecv.MediaInfoAudio mediaInfo = new MPreRecv.MediaInfoAudio();
	
	private IAudioCodec audioDecoder = null;
	/**
	 * Slot index is the stream's position among decoded entries in a mixed frame, not its counter
	 * value.
	 */
	private IAudioCodec[] decoders = new IAudioCodec[MAX_DECODERS];
	private IAudioRender audioRender = null;
	
	private byte[] rawFrameBuf = null;
	private int rawFrameBufSize = 0;
	private byte[] decodeBuf = null;
	private byte[] mixBuf = null;
	
	private JNISoundTouch soundTouch = new JNISoundTouch();
	private short[] shortBuf = null;
	private ByteBuffer pcmBuf = null;
	private float tempo = 0f;
	
	/**
	 * -1 means no frame has been played yet, which turns off loss concealment for the first frame.
	 */
	private int lastFrameNo = -1;

	/**
	 * 构造函数
	 */
	public RecvGraphAudioPlay(RecvGraphBase recvGraph) {
		this.recvGraph = recvGraph;
	}

	/**
	 * 启动播放
	 */
	public void start() {
		playing = true;
		new Thread(this).start();
	}

	/**
	 * 结束播放
	 */
	public void stop() {
		playing = false;
		// Without this signal a run loop blocked in waitEvent would never see playing turn false.
		recvGraph.audioRawBufHaveDataEvt.setEvent();
	}
	
	/**
	 * 线程函数
	 */
	@Override
	public void run() {
		LogFile.i(LOG_TAG, "进入音频播放线程, mediaName=" + recvGraph.mediaName);
		
		MPreRecv.MediaInfoAudio mInfo = new MPreRecv.MediaInfoAudio();
		
		for (; playing;) {
			// 读取一帧裸数据
			int rawFrameSize = readRawFrame(mInfo);
			if (rawFrameSize > 0 && ensureDecoder(mInfo)) {
				// 输入数据
				ByteBuffer inData = ByteBuffer.wrap(rawFrameBuf);
				// 输出缓冲区
				ByteBuffer decoded = ByteBuffer.wrap(decodeBuf);
				decoded.order(ByteOrder.LITTLE_ENDIAN);
				// 解码
				int playSize = 0;
				
				// Example: lastFrameNo 10 and frameNo 13 give 2 lost frames.
				int lostFrames = mInfo.frameNo - lastFrameNo - 1;
				if (mInfo.flag == 0 && audioDecoder != null) {
					// Concealment is limited to codec 3, whose decoder is cast to AudioCodecOpus,
					// and to gaps under 100; larger gaps are not filled.
					if (lostFrames > 0 && lostFrames < 100 && lastFrameNo >= 0 && mInfo.codec == 3) {
						int index = 0;
						AudioCodecOpus opusCodec = (AudioCodecOpus)audioDecoder;
						// index goes from 1 to lostFrames: earlier gaps decode with zero input
						// length, and the last one decodes the current frame with FEC on. Each
						// result plays at the current timestamp.
						while (index++ < lostFrames) {
							int outSize;
							if (index == lostFrames) {	// 处理最后一个丢包
								opusCodec.setDecodeFEC(1);
								outSize = audioDecoder.inData(inData, 0, rawFrameSize, decoded);
								opusCodec.setDecodeFEC(0);
							} else {
								outSize = audioDecoder.inData(inData, 0, 0, decoded);
							}
							playPcm(decoded, outSize, mInfo.timestamp);
						}
					}
					
					playSize = audioDecoder.inData(inData, 0, rawFrameSize, decoded);
				} else if (mInfo.flag == 1) {
					if (lostFrames > 0 && lostFrames < 100 && lastFrameNo >= 0 && mInfo.codec == 3) {
						for (int index = 0; index < lostFrames; ++index) {
							// Passes the distance to the current frame, so the oldest gap gets
							// lostFrames and the newest gets 1, which decodeMixedFrames turns into
							// an FEC decode.
							int outSize = decodeMixedFrames(mInfo, inData, rawFrameSize, decoded, lostFrames - index);
							playPcm(decoded, outSize, mInfo.timestamp);
						}
					}
					
					playSize = decodeMixedFrames(mInfo, inData, rawFrameSize, decoded, 0);
				}
				lastFrameNo = mInfo.frameNo;	// 记录当前帧号
				
				// 播放
				playPcm(decoded, playSize, mInfo.timestamp);
			}
			
			// 变速处理, 根据缓冲区帧数调整播放速度
			float newTempo = tempo;
			// More than 5 queued frames set tempo 25, an empty queue sets 0, and 1 to 5 keep the
			// old value, so the speed does not flip on every frame.
			int buffered = getBufferedCount();
			if (buffered > 5) {
				newTempo = 25f;
			} else if(buffered < 1) {
				newTempo = 0f;
			}
			if (tempo != newTempo) {
				tempo = newTempo;
				soundTouch.setTempoChange(tempo);
			}
			
			// 没有数据时等待事件
			if (rawFrameSize <= 0) {
				// The event is reset only after a read found no frame; a later stop sets it again,
				// so the wait still ends.
				recvGraph.audioRawBufHaveDataEvt.resetEvent();				
				if (playing) {
					recvGraph.audioRawBufHaveDataEvt.waitEvent();
				}
			}
		}
		
		// 释放所有资源
		if (audioDecoder != null) {
			audioDecoder.release();
			audioDecoder = null;
		}
		if (decoders != null) {
			for (int index = 0; index < decoders.length; ++index) {
				if (decoders[index] != null) {
					decoders[index].release();
					decoders[index] = null;
				}
			}
			decoders = null;
		}
		if (audioRender != null) {
			audioRender.stop();
			audioRender.release();
			audioRender = null;
		}
		mediaInfo = null;
		rawFrameBuf = null;
		decodeBuf = null;
		mixBuf = null;
		shortBuf = null;
		pcmBuf = null;
		System.gc();
		
		LogFile.i(LOG_TAG, "退出音频播放线程, mediaName=" + recvGraph.mediaName);
	}

	/**
	 * 读取一帧裸数据
	 */
	private int readRawFrame(MPreRecv.MediaInfoAudio mInfo) {
		synchronized (recvGraph.audioLock) {
			int frameSize = 0;
			if (recvGraph.audioRawBuf != null && !recvGraph.audioRawBuf.isEmpty()) {
				// 获取帧大小
				frameSize = recvGraph.audioRawBuf.getFrameInfo(mInfo);
				// 如果帧数据，缓冲区不够，分配新的缓冲区
				if (frameSize > rawFrameBufSize) {
					// Rounds up to a multiple of 256 that is strictly larger, e.g. 1000 to 1024
					// and 1024 to 1280.
					frameSize += 256;
					frameSize -= frameSize % 256;	// 转成256的倍数
					rawFrameBuf = new byte[frameSize];
					rawFrameBufSize = frameSize;
				}
				// 读取一帧裸数据
				if (frameSize > 0) {
					// The result becomes the returned size: the bytes outFrame actually wrote.
					frameSize = recvGraph.audioRawBuf.outFrame(rawFrameBuf, 0);
				}
			}
			// Returns 0 when the buffer is missing or empty, which makes run wait for the event.
			return frameSize;
		}
	}

	/**
	 * 获取缓冲队列数
	 */
	private int getBufferedCount() {
		synchronized (recvGraph.audioLock) {
			return recvGraph.audioRawBuf != null ? recvGraph.audioRawBuf.count() : 0;
		}
	}
	
	/**
	 * 创建解码器（解码器不存在或配置改变时重新创建解码器），返回是否创建成功
	 */
	private boolean ensureDecoder(MPreRecv.MediaInfoAudio mInfo) {
		boolean result = true;
		
		// 解码器不存在或配置改变时重新创建解码器
		if (audioDecoder == null || mediaInfo.codec != mInfo.codec ||
			mediaInfo.sampleRate != mInfo.sampleRate || mediaInfo.bitsPerSample != mInfo.bitsPerSample ||
			mediaInfo.channels != mInfo.channels || SdkConfig.audioOutSelected) {
			// A device change forces a rebuild even when the format is unchanged; the flag is
			// cleared so this happens only once.
			SdkConfig.audioOutSelected = false;	// 已经重置声音输出了
			
			// 拷贝头信息
			recvGraph.audioHeadHelp.copyHead(mInfo, mediaInfo);
			
			// 释放解码器
			if (audioDecoder != null) {
				audioDecoder.release();
				audioDecoder = null;
			}
			if (decoders != null) {
				for (int index = 0; index < decoders.length; ++index) {
					if (decoders[index] != null) {
						decoders[index].release();
						decoders[index] = null;
					}
				}
			}
			if (audioRender != null) {
				audioRender.stop();
				// The render is stopped and released here.
				audioRender.release();
				audioRender = null;
			}
			
			// 仅支持以下几种音频编码解码
			if ((mediaInfo.codec == 3 ||
				mediaInfo.codec == 4 ||
				mediaInfo.codec == 2) &&
				computeBufferSize(mediaInfo.sampleRate, mediaInfo.bitsPerSample, mediaInfo.channels) > 0) {
				// 根据编码新建音频解码器
				audioDecoder = SwMediaCodec.createAudioDec(mediaInfo.codec, mediaInfo.sampleRate, mediaInfo.bitsPerSample, mediaInfo.channels);

				// 解码缓冲区
				int bufferSize = computeBufferSize(mediaInfo.sampleRate, mediaInfo.bitsPerSample, mediaInfo.channels);
				// decodeBuf and pcmBuf hold bufferSize bytes and shortBuf holds half as many
				// 16-bit samples; each is reallocated only if its size differs.
				if (decodeBuf == null || decodeBuf.length != bufferSize) {
					decodeBuf = new byte[bufferSize];
				}
				if (shortBuf == null || shortBuf.length != bufferSize / 2) {
					shortBuf = new short[bufferSize / 2];
				}
				if (pcmBuf == null || pcmBuf.capacity() != bufferSize) {
					pcmBuf = ByteBuffer.allocate(bufferSize);
					pcmBuf.order(ByteOrder.LITTLE_ENDIAN);
				}
				pcmBuf.clear();
				
				// 开启音频输出
				if (audioRender == null) {
					audioRender = SwMediaRender.openAudioRender();
					audioRender.start(SdkConfig.audioOutDevType, mediaInfo.sampleRate,
						mediaInfo.bitsPerSample, mediaInfo.channels, 5);
				}
	
				// 设置速率变化系数
				tempo = 0f;
				soundTouch.setSampleRate(mediaInfo.sampleRate);
				soundTouch.setChannels(mediaInfo.channels);
				soundTouch.setTempoChange(tempo);
				
				LogFile.i(LOG_TAG, "创建音频播放链路完成, outDev=" + SdkConfig.audioOutDevType + ", codec=" + mediaInfo.codec + 
					", sampleRate=" + mediaInfo.sampleRate + ", bitsPerSample=" + mediaInfo.bitsPerSample);
			}
		}
		result = audioDecoder != null ;
		
		return result;
	}

	/**
	 * 计算音频播放缓冲大小
	 */
	private int computeBufferSize(int sampleRate, int bitsPerSample, int channels) {
		// Example: 48000 Hz, 16 bits, 1 channel gives 3840 bytes, which is 40 ms of 16-bit PCM. A
		// long is used so the product cannot overflow, and sizes that are not positive or exceed
		// int return 0.
		long size = (long) sampleRate * bitsPerSample * channels / (100 * 2);
		return (size > 0 && size <= Integer.MAX_VALUE) ? (int) size : 0;
	}

	/**
	 * 混音解码（一帧中包含多路单帧音频数据），返回解码出来的PCM数据长度。
	 */
	private int decodeMixedFrames(MPreRecv.MediaInfoAudio mInfo, ByteBuffer inData, int rawFrameSize,
			ByteBuffer outData, int lostFrames) {
		int playSize = 0;
		
		// 清空混音输出Buffer
		for (int index = 0; index < outData.capacity(); ++index) {
			outData.put(index, (byte)0);
		}
		
		int mixSize = computeBufferSize(mInfo.sampleRate, mInfo.bitsPerSample, mInfo.channels);
		if (mixBuf == null || mixBuf.length != mixSize) {				
			mixBuf = new byte[mixSize];
		}
		ByteBuffer tempBuf = ByteBuffer.wrap(mixBuf);
		tempBuf.order(ByteOrder.LITTLE_ENDIAN);
		
		// Changes the byte order of the wrapper around rawFrameBuf so the header integers are read
		// big-endian.
		inData.order(ByteOrder.BIG_ENDIAN);
		
		int mixedCount = 0;
		int seek = 0, counter, codeSize, codeOffset;
		while (rawFrameSize - seek > HEADER_SIZE && mixedCount < MAX_DECODERS) {
			counter = inData.getInt(seek + 0);
			codeSize = inData.getInt(seek + 8);
			codeOffset = inData.get(seek + 23);
			seek += HEADER_SIZE + codeOffset;
			// A bad header stops parsing of the rest of the frame; whatever was already mixed is
			// still returned.
			if (codeSize < 0 || codeSize > 2560 || codeOffset < 0 || seek + codeSize > rawFrameSize) {
				LogFile.i(LOG_TAG, "错误的音频混音数据, codeSize=" + codeSize + ", codeOffset=" + codeOffset);
				break;
			}
			
			// 跳过计数与SdkConfig.localMediaId相同的数据及空数据
			if (counter != SdkConfig.localMediaId && codeSize > 0 && seek + codeSize <= rawFrameSize) {
				// 按需创建解码器
				if (decoders[mixedCount] == null) {
					decoders[mixedCount] = SwMediaCodec.createAudioDec(mInfo.codec, mInfo.sampleRate, mInfo.bitsPerSample, mInfo.channels);
				}
				// 混音解码
				int decodeSize = 0;
				if (decoders[mixedCount] != null) {
					if (lostFrames > 1) {	// 较早的丢包帧：不带数据解码
						decodeSize = decoders[mixedCount].inData(inData, seek, 0, tempBuf);
					} else if (lostFrames == 1) {	// 最近的丢包帧：使用FEC解码
						AudioCodecOpus opusCodec = (AudioCodecOpus)decoders[mixedCount];
						opusCodec.setDecodeFEC(1);
						decodeSize = decoders[mixedCount].inData(inData, seek, codeSize, tempBuf);						
						opusCodec.setDecodeFEC(0);
					} else {
						decodeSize = decoders[mixedCount].inData(inData, seek, codeSize, tempBuf);						
					}
					// All streams share one output buffer, so the returned length is the largest
					// single decode.
					if (decodeSize > playSize) {
						playSize = decodeSize;
					}
					
					if (decodeSize > 0) {
						mixInto(tempBuf, decodeSize, outData);
					}
				}
				// The slot advances even if decoder creation failed, so later streams keep their
				// position.
				++mixedCount;
			}
			
			// Moves past the payload to the next entry header.
			seek += codeSize;
		}
		
		return playSize;
	}

	/**
	 * 把src中的音频点数据混入到dest中
	 */
	private void mixInto(ByteBuffer src, int count, ByteBuffer dest) {
		// Adds and clips at the type's range, e.g. 30000 + 10000 gives 32767.
		if (mediaInfo.bitsPerSample == 8) {
			short tempValue;
			for (int index = 0; index < count; ++index) {
				tempValue = (short) ((short)dest.get(index) + (short)src.get(index));
				if (tempValue > 127) {
					tempValue = 127;
				} else if (tempValue < -128) {
					tempValue = -128;
				}
				dest.put(index, (byte)tempValue);
			}
		} else if (mediaInfo.bitsPerSample == 16) {
			count /= 2;	// 每16位一个点
			int tempValue;
			for (int index = 0; index < count; ++index) {
				tempValue = (int)dest.getShort(index * 2) + (int)src.getShort(index * 2);
				if(tempValue > 32767) {
					tempValue = 32767;
				} else if (tempValue < -32768) {
					tempValue = -32768;
				}
				dest.putShort(index * 2, (short)tempValue);
			}
		}
	}
	
	/**
	 * 音量控制
	 * @param data 声音数据
	 * @param count 声音数据长度
	 * @return 长度为0，表示静音；否则返回原长度
	 */
	private int applyVolume(ByteBuffer data, int count){
		// audioOutLevel works as a divisor: 1 or less leaves the data unchanged, MAX_LEVEL or more
		// returns 0 so playPcm drops the data, and level 4 turns a sample of 1000 into 250.
		if (SdkConfig.audioOutLevel <= 1) {
			return count;
		} else if(SdkConfig.audioOutLevel >= SdkConfig.MAX_LEVEL) {
			return 0;
		} else {	// 2 <= audioOutLevel < 64
			if (mediaInfo.bitsPerSample == 8) {
				for (int index = 0; index < count; ++index) {
					data.put(index, (byte)(data.get(index) / SdkConfig.audioOutLevel));
				}
			} else if (mediaInfo.bitsPerSample == 16) {
				int sampleCount = count / 2;// 每16位一个点
				for (int index = 0; index < sampleCount; ++index) {
					data.putShort(index * 2, (short)(data.getShort(index * 2) / SdkConfig.audioOutLevel));
				}
			}
		}
		return count;
	}
	
	/**
	 * 播放PCM数据
	 */
	private void playPcm(ByteBuffer pcmData, int pcmSize, long timestamp) {
		if (pcmSize <= 0 || (pcmSize = applyVolume(pcmData, pcmSize)) <= 0) {
			return;
		}
		
		// The samples are always read as 16-bit little-endian values, whatever the format's
		// bitsPerSample.
		int sampleCount = pcmSize / 2;	// 16位有效
		for (int index = 0; index < sampleCount; ++index) {
			shortBuf[index] = pcmData.getShort(index * 2);
		}
		
		soundTouch.putSamples(shortBuf, sampleCount);
		short[] recvSamples;
		// Drains all SoundTouch output. Samples build up in pcmBuf across calls and go out only as
		// whole buffers of full capacity, so a partial tail waits for the next call.
		while ((recvSamples = soundTouch.receiveSamples()) != null && recvSamples.length > 0) {
			for (int index = 0; index < recvSamples.length; index++) {
				if (pcmBuf.position() < pcmBuf.capacity()) {
					pcmBuf.putShort(recvSamples[index]);
				} else {	// 满了，播放与重置
					// clear resets the position so the full capacity is sent from the start of the
					// backing array.
					pcmBuf.clear();
					AECNew.farend_audio(pcmBuf, pcmBuf.capacity(), mediaInfo.sampleRate);
					audioRender.inData(pcmBuf, pcmBuf.arrayOffset(), pcmBuf.capacity(), timestamp);
					pcmBuf.clear();
					pcmBuf.putShort(recvSamples[index]);
				}
			}
		}
	}
}
