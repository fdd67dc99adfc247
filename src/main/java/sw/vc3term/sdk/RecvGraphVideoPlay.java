/*
 * Decodes and paces received video for one receive graph. A worker thread pulls frames from the
 * graph's raw ring buffer, checks their frame numbers, and rebuilds the decoder when the stream's
 * codec or size changes. It then feeds each frame and shows the decoded output at a pace derived
 * from presentation timestamps. The graph is the shared state: videoLock guards videoRawBuf,
 * videoSnapshotLock guards the snapshot name, and videoRawBufHaveDataEvt blocks the loop while the
 * ring is empty. codecLock guards the decoder for both the decode loop and a second, event-driven
 * display loop, and caption changes and preview state are reported back through the graph.
 */
package sw.vc3term.sdk;

import java.nio.ByteBuffer;

import sw.pub.CEvent;
import sw.pub.FrameBuffers;
import sw.pub.LogFile;
import sw.pub.PubFun;
import sw.term.core.IVideoCodec;
import sw.term.core.SwMediaCodec;
import sw.term.core.VideoDisplayConfig;
import sw.vc3term.sdk.preprocess.MPreRecv;
import sw.vc3term.sdk.preprocess.MPreRecv.MediaInfoVideo;

/**
 * 视频接收计算图的视频接收显示组件
 */
public class RecvGraphVideoPlay {
    private final static String TAG = "RecvGraphVideoPlay";
    
    /**
     * Flag value that lets a frame reach the decoder while a key frame is awaited, and lets a
     * repeated frame number through instead of dropping it as a duplicate.
     */
    private final static int FLAG_ON = 1;
    
    private RecvGraphBase graph = null;
    
    // 视频解码器及其锁
    private IVideoCodec codec = null;
    /**
     * Held around every read, use or replacement of codec, including configureDecoder, the feed
     * methods that drain output, and the display loop's checkOut and outData calls, so release and
     * use do not overlap.
     */
    private Object codecLock = new Object(); 
    
    // 视频解码显示线程
    private DecodeThread decodeThread = new DecodeThread();
    
    // 视频显示线程休眠或者等待唤醒事件
    private CEvent displayEvent = new CEvent(true, false);
    
    /**
     * The graph supplies the raw frame ring, its locks and events, the preview surface and the
     * user callbacks used by both inner threads.
     */
    public RecvGraphVideoPlay(RecvGraphBase graph) {
        this.graph = graph;
    }
    
    // 启动视频接收显示线程
    public void start() {
        // Starts the decode loop on a new thread and returns at once.
        decodeThread.start();
    }
    
    // 停止视频接收显示线程
    public void stop() {
        // Only signals the loop to end; the decode thread releases the decoder itself when its
        // loop exits, so the decoder may still be in use when this returns.
        decodeThread.stop();
    }
    
    // 视频解码显示线程
    class DecodeThread implements Runnable {
        private boolean running = true;
        /**
         * Header of the last read frame. Its frameNo drives the order checks, and its codec, width
         * and height are compared with each new frame to decide when to rebuild the decoder. A
         * frameNo of 0 means no frame has been seen yet.
         */
        private MPreRecv.MediaInfoVideo mediaInfo = new MPreRecv.MediaInfoVideo();
        /**
         * Reused copy buffer for one frame; fillFrameBuffer only ever grows it.
         */
        private ByteBuffer frameBuf = null;
        private int frameBufCapacity = 0;
        /**
         * Set when the codec value has no decoder type or creation failed too often; it stops
         * configureDecoder from retrying until the format changes or a restart is requested.
         */
        private boolean unsupported = false;
        /**
         * True until a frame is fed successfully. It is set again on reordering, gaps, format
         * change or a failed feed, and while it is true only frames whose flag is FLAG_ON reach
         * the decoder.
         */
        private boolean waitKeyFrame = true;
        private IVideoCodec.OutInfo outInfo = new IVideoCodec.OutInfo();
        
        // 视频显示时间基准
        private long wallBaseMs = 0;
        private long ptsBaseUs = 0;
        private long lastPtsUs = 0;
        
        /**
         * Decoder creation attempts left before the stream is marked unsupported.
         */
        private int retryCount = 10;
        
        // 启动线程
        public void start() {
            running = true;
            new Thread(this).start();
        }
        
        // 停止线程
        public void stop() {
            running = false;
            // Wakes the loop if it is blocked waiting for data, so it can observe running == false
            // and exit.
            graph.videoRawBufHaveDataEvt.setEvent();
        }
        
        // 线程体
        @Override
        public void run() {
            LogFile.i(TAG, "进入视频解码线程, mediaName=" + graph.mediaName);
            
            // 线程体变量
    		MediaInfoVideo mi = new MediaInfoVideo();
    		// Last caption values passed to the callback; a change in any of them triggers
    		// onMediaRecvCaptionInfo.
    		String prevCaption = "";
    		// Start of the window that limits invalid-frame reports to one per 2000 ms.
    		long lastInvalidTime = System.currentTimeMillis();
            int prevCaptionColor = 0; 
            boolean prevUseBackColor = false;
            int prevBackColor = 0;
            
            while (running) {
                // 从接收ring中读取视频帧, 并对帧进行校验
                boolean frameOK = false;
                // A positive length means frameBuf holds a frame and mi its header; 0 means the
                // ring is empty or absent.
                int dataLen = fillFrameBuffer(mi);
                if (dataLen > 0) {
                    frameOK = checkFrameOrder(mi);
                } else {
                    // Reset, then check the buffer and running again before waiting, so a setEvent
                    // (new data or stop) that came before the reset is not lost.
                    graph.videoRawBufHaveDataEvt.resetEvent();
                    synchronized (graph.videoLock) {
                        if (graph.videoRawBuf != null && !graph.videoRawBuf.isEmpty())
                            continue;
                    }
                    if (running)
                        graph.videoRawBufHaveDataEvt.waitEvent();
                    continue;
                }
                
                // 视频帧不合法时上报用户
                if (!frameOK) {
                	long time = System.currentTimeMillis();
                    // Example: with invalid frames at 1500 and 2500 ms after the last report, only
                    // the one at 2500 ms is reported.
                    if (time - lastInvalidTime > 2000) {
                        graph.notifyUserPreviewStateChanged(2, 7);
                        lastInvalidTime = time;
                    }
                    continue;
                }
                
                // 配置并喂帧解码
                synchronized (codecLock) {
                    // Must run before feeding, because it may release and recreate the decoder and
                    // resets waitKeyFrame when the format changes.
                    configureDecoder(mi);
                }    
                // A successful feed ends the wait for a key frame; a failed one means only FLAG_ON
                // frames are fed until a feed succeeds again.
                waitKeyFrame = !feedFrame(frameBuf, dataLen, mi, 1);
                
                // 填充角标信息
                if ((mi.sCaption != null && !mi.sCaption.equals(prevCaption)) || 
                		prevCaptionColor != mi.nCaptionColor || 
                		prevUseBackColor != mi.bUseBackColor || 
                		prevBackColor != mi.nBackColor) {
                	graph.cb.onMediaRecvCaptionInfo(mi.srcName, mi);
                	prevCaption = mi.sCaption;
                	prevCaptionColor = mi.nCaptionColor;
                	prevUseBackColor = mi.bUseBackColor;
                	prevBackColor = mi.nBackColor;
                }
            }
            
            // Released on the decode thread under the lock, so the display loop cannot call into
            // it mid-release.
            synchronized (codecLock) {
                if (codec != null) {
                    codec.release();
                    codec = null;
                }
            }
    
            // Drops the header and buffer references; System.gc only requests a collection.
            mediaInfo = null;
            frameBuf = null;
            System.gc();
            
            LogFile.i(TAG, "退出视频解码线程, mediaName=" + graph.mediaName);
        }
        
        // 预览断开或停止，清理对外快照信息
        private void clearSnapshot() {
            synchronized (graph.videoSnapshotLock) {
                if (graph.videoSnapshotFileName != null) {
                    graph.videoSnapshotFileName = null;
                }
            }
        }
        
        // 调整显示延时(不能<0)
        private long adjustDelay(long delay) {
            // 延时超出0~100ms时不延时；队列中超过3帧时不延时，2~3帧时延时缩为3/4
            if (delay < 0 || delay > 100) { 
                delay = 0;
            } else {
                // 当前队列中还有多少帧未解码
                int count = 0; 
                synchronized (graph.videoLock) {
                    if (graph.videoRawBuf != null)
                       count = graph.videoRawBuf.count();
                }
                
                // Example: a delay of 80 ms with 2 queued frames becomes 60; with 5 queued it
                // becomes 0; with 0 or 1 queued it stays 80.
                if (count > 3) {
                    delay = 0;
                } else if (count <= 1) {
                    
                } else if (count <= 3) { 
                    delay = delay * 3 / 4;
                }                                             
            }
            
            return delay;
        }
        
        // 根据解码再display PTS时间戳调整播放速度
        private void throttleFrame() {
            long now = System.currentTimeMillis();
            
            // The base is reset on the first frame and whenever the timestamp does not advance
            // past the previous one, so the delay restarts from zero.
            if (wallBaseMs == 0 || outInfo.presentationTimeUs <= lastPtsUs) {
                wallBaseMs = now;
                ptsBaseUs = outInfo.presentationTimeUs;
            }
            
            // The delay is how far this frame's timestamp offset from the base lies ahead of the
            // wall-clock time elapsed since the base; the timestamp difference is used as is.
            long deltaMs = (outInfo.presentationTimeUs - ptsBaseUs);
            long delay = wallBaseMs + deltaMs - now;
            lastPtsUs = outInfo.presentationTimeUs;
            long newDelay = adjustDelay(delay);
            
            // When adjustDelay changed the wait, the base moves to this frame so later frames are
            // paced from here. Example: a delay of 150 becomes 0, so wallBaseMs = now and
            // ptsBaseUs = this timestamp.
            if (newDelay != delay) {
                ptsBaseUs = outInfo.presentationTimeUs;
                wallBaseMs = now + newDelay;
            }
            
            if (newDelay > 0)
                PubFun.sleep(newDelay);
        }
        
        // 解码输出消耗:尽可能多的解码显示
        private void drainOutput() {
            // Called with codecLock already held by the feed methods.
            if (codec != null) {
        		int outIdx = -1;
        		
                do {
            		// Keeps pulling output until checkOut returns a negative value other than -2
            		// or -3; those two values repeat the poll.
            		outIdx = codec.checkOut(outInfo);
                	if (outIdx >= 0) {
                		if (graph.videoWaitFirstDecFrame) {
                			graph.videoWaitFirstDecFrame = false;
                			graph.notifyUserPreviewStateChanged(2, 1);
                		}
                		
                		// Any pending snapshot file name is cleared each time a frame is shown.
                		clearSnapshot();
                        throttleFrame();
                		// Hands the output back through outData(null, 0, true) after the pacing
                		// sleep, once per checked-out frame.
                		codec.outData(null, 0, true);
                	}

            		if (outIdx < 0 && outIdx != -2 && outIdx != -3)
            			break;
            	} while (true);
            }
        }

        // 读取数据并填充frameBuf
        private int fillFrameBuffer(MediaInfoVideo mi) {    
            // The header read, the size check and the copy happen under one lock hold, so the
            // frame cannot change between them.
            synchronized (graph.videoLock) {
                if (graph.videoRawBuf == null || graph.videoRawBuf.isEmpty()) {
                    return 0;
                }
                
                // 读取数据，拷贝fb
               int dataLen = graph.videoRawBuf.getFrameInfo(mi);
                if (dataLen > frameBufCapacity) {
                    // Example: 3000 bytes gives 3000 + 1024 - 952 = 3072; an exact multiple such
                    // as 2048 still rounds up, to 3072.
                    frameBufCapacity = ((dataLen + 1024) - dataLen % 1024);
                    frameBuf = ByteBuffer.allocate(frameBufCapacity);
                }        

                // A non-positive header length is returned unchanged and nothing is copied;
                // otherwise outFrame's return becomes the length fed to the decoder.
                if (dataLen > 0) {
                	dataLen = graph.videoRawBuf.outFrame(frameBuf.array(), 0);
                }
                
                return dataLen;
            }
        }
        
        // 校验帧序
        private boolean checkFrameOrder(MediaInfoVideo mi) {
            boolean frameOK = true;
            
            // Order checks start from the second frame, since frameNo 0 marks that none has been
            // seen.
            if (mediaInfo.frameNo != 0) {
            	// A backward number is still fed if the flag allows it, but it forces a wait for a
            	// FLAG_ON frame.
            	if (mi.frameNo < mediaInfo.frameNo) {
                    LogFile.i(TAG, "视频帧乱序, PrevFrameNo=" + mediaInfo.frameNo + ", CurFrameNo=" + mi.frameNo 
                    						+ ", mediaName=" + graph.mediaName);
                    if (!waitKeyFrame)
                    	waitKeyFrame = true;
            	} else if (mi.frameNo == mediaInfo.frameNo) {
                    if (mi.flag != FLAG_ON) {
                        LogFile.i(TAG, "视频帧重复, FrameNo=" + mi.frameNo + ", mediaName=" + graph.mediaName);
                        frameOK = false;
                    }
            	} else  if (mi.frameNo != mediaInfo.frameNo + 1) {
                    LogFile.i(TAG, "视频丢帧, PrevFrameNo=" + mediaInfo.frameNo + ", CurFrameNo=" + mi.frameNo
                    						+ ", 共" + (mi.frameNo - mediaInfo.frameNo - 1) + "帧"
                    						+ ", mediaName=" + graph.mediaName);
                    if (!waitKeyFrame)
                    	waitKeyFrame = true;
                }
            }
            // Recorded for every frame read, accepted or not, so the next check compares against
            // the latest arrival.
            mediaInfo.frameNo = mi.frameNo; 
            
            // 前面的校验出错时，与此前未收到预期关键帧需等待关键帧时，不喂帧给解码器
            if ((!frameOK) || (waitKeyFrame && mi.flag != FLAG_ON)) {
                frameOK = false;
            }
            
            // Negative timestamps are reread as unsigned 32-bit values; for example, -1 becomes
            // 4294967295.
            if (mi.timestamp < 0)
                mi.timestamp = mi.timestamp & 0xFFFFFFFFL;
            
            return frameOK;
        }
        
        // 喂帧解码（以NALU为单位喂帧喂流）
        private boolean feedNalUnits(ByteBuffer buf, int dataLen, MediaInfoVideo mi, int retrycount) {
            // Splits the buffer at each 00 00 00 01 start code and feeds the units one by one,
            // draining output after each accepted unit.
            boolean ok = false;
            boolean feeding = true;
            
            while (feeding) {
                synchronized (codecLock) {
                    if (codec == null || SdkConfig.debugFlag) {
                        feeding = false;
                        retrycount = 0;
                    } else {
                        byte[] data = buf.array();
                        int offset = 0;
                        int remain = dataLen;
                        
                        while (remain > 0) {
                            // The search starts 3 bytes in, so the start code at the unit's own
                            // beginning is not matched. Without a later start code, the unit runs
                            // to the end of the data.
                            int naluLen = 3;
                            boolean nalValid = false;
                            while (naluLen + 4 < remain) {
                                if (data[offset + naluLen] == 0 && data[offset + naluLen + 1] == 0 
                                        && data[offset + naluLen + 2] == 0 && data[offset + naluLen + 3] == 1) {
                                    nalValid = true;
                                    break;
                                }
                                naluLen++;
                            }
                            if (!nalValid)
                               naluLen = remain;
    
                            ok = false;
                            int tryCount = 0;
                            // Each unit gets up to 101 attempts, 1 ms apart, while codecLock stays
                            // held; after that the unit is skipped and the next one is fed.
                            while (!(ok = codec.inData(buf, offset, naluLen, mi.timestamp, -1))) {
                                PubFun.sleep(1);
                                tryCount++;
                                if (tryCount > 100) {
                                    LogFile.i(TAG, "decode videoDec.inData fail");
                                    break;
                                }
                            }
                            
                            if (ok)
                                drainOutput();

                            offset += naluLen;
                            remain -= naluLen;
                        }
                                
                        // The whole buffer is fed again from the start only while retries remain
                        // and the last unit failed; ok reflects only the last unit.
                        retrycount--;
                        feeding = (retrycount > 0);
    
                        if (feeding && ok)
                            feeding = false;
                    }
                }
                
                feeding = feeding && !ok && running;
            }
            
            return ok;
        }
        
        // 帧形式喂帧
        private boolean feedFrame(ByteBuffer buf, int dataLen, MediaInfoVideo mi, int retrycount) {
            boolean ok = false;
            boolean feeding = true;
            // 喂帧失败时最多尝试的次数
            int retryLeft = 20;
            
            while (feeding) {
                synchronized(codecLock) {
                    // With no decoder, or with SdkConfig.debugFlag set, the frame is dropped and
                    // false is returned, which makes the caller wait for a key frame again.
                    if (codec == null || SdkConfig.debugFlag) {
                        feeding = false;
            			retryLeft = 0;
                    } else {
                        // 全帧给解码器, 需成功
                        ok = codec.inData(buf, 0, dataLen, mi.timestamp, -1);
                        if (ok) {
                        	drainOutput();
                        	break;
                        }
                        
                        retryLeft--;
                    }
                }
                
                // Sleeps 5 ms outside codecLock between attempts, so other holders of the lock can
                // run. Twenty attempts allow about 100 ms before the frame is given up, or less if
                // stop is called.
                if (!ok && (retryLeft > 0)) {
                    PubFun.sleep(5);
                    feeding = running;
                } else {
                    feeding = false;
                }
            }
            
            return ok;
        }
        
        // 配置与启动解码器。
        // 编码格式分辨率变更，或码流从未配置过解码器，此时需要启动解码器
        private void configureDecoder(MediaInfoVideo mi) {
            // Rebuild triggers: no decoder yet (unless marked unsupported), a change of codec,
            // width or height against the last configured header, or a restart flag set on the
            // graph.
            if ((codec == null && !unsupported) || mediaInfo.codec != mi.codec 
                || mediaInfo.width != mi.width || mediaInfo.height != mi.height
                || graph.videoDecReStart) {
            	
            	if (mediaInfo.codec != mi.codec || mediaInfo.width != mi.width
            	    || mediaInfo.height != mi.height || graph.videoDecReStart)
            	    retryCount = 10;
            	graph.videoDecReStart = false;
            	unsupported = false;
            	// copyHead is given the new frame's header and mediaInfo; the type choice below
            	// reads mediaInfo.
            	graph.videoHeadHelp.copyHead(mi, mediaInfo);
            	waitKeyFrame = true;
                
            	if (codec != null) {
    	    		codec.release();
    	    		codec = null;
            	}
            	
            	// Decoder type by codec value: 1 or 2 gives 2, or 1 when
            	// SdkConfig.videoCfg.decType is 21; 5 or 6 gives 6; any other value marks the
            	// stream unsupported.
            	int type = 2;
    	        if (mediaInfo.codec == 1 || mediaInfo.codec == 2) {
    	        	if (SdkConfig.videoCfg.decType == 21)
    	        		type = 1;
    	    	
    	        } else if (mediaInfo.codec == 5 || mediaInfo.codec == 6) {
    	            type = 6;
    	            
    	        } else {
    	        	unsupported = true;
    	            LogFile.i(TAG, "videoDecNotSupport codec = " + mediaInfo.codec);
    	        }
    	        	        
		    	if (!unsupported) {
		    		VideoDisplayConfig vCfg = new VideoDisplayConfig(graph.previewSurface, SdkConfig.videoCfg.fillmode, 5);
		    		// A null result leaves codec null, so the next frame tries creation again
		    		// until retryCount runs out.
		    		codec = SwMediaCodec.createVideoDec(type, mediaInfo.width, mediaInfo.height, vCfg);
		    		if (codec == null) {
		    			// retryCount is reset when the format changes or a restart is requested, so
		    			// after 10 failed creations the stream stays unsupported until then.
		    			retryCount--;
		    			if (retryCount <= 0) {
		    				unsupported = true;
		    				LogFile.i(TAG, "retryCreateCodecTimes 10 createVideoDec fail!");
		    			}
		    			
		    			LogFile.i(TAG, "createVideoDec fail");
		    		}
		    	}
            }       
        }
    }
    
    // 视频显示线程
    class DisplayThread implements Runnable {
        private boolean running = true;
       
        // 启动线程
        void start() {
           running = true;
           new Thread(this).start();
        }
        
        // 停止线程
        void stop() {
           running = false;
           displayEvent.setEvent();
        }
        
        // 调整显示延时(不能<0)
        private long adjustDelay(long delay) {
            // 延时超出0~100ms时不延时；队列中超过3帧时不延时，2~3帧时延时缩为3/4
            if (delay < 0 || delay > 100) { 
                delay = 0;
            } else {
                // 当前队列中还有多少帧未解码
                int count = 0; 
                synchronized (graph.videoLock) {
                    if (graph.videoRawBuf != null)
                       count = graph.videoRawBuf.count();
                }
                
                if (count > 3) {
                    delay = 0;
                } else if (count <= 1) {
                    
                } else if (count <= 3) { 
                    delay = delay * 3 / 4;
                }                                             
            }
            
            return delay;
        }
        
        // 预览断开或停止，清理对外快照信息
        private void clearSnapshot() {
            synchronized (graph.videoSnapshotLock) {
                if (graph.videoSnapshotFileName != null) {
                    graph.videoSnapshotFileName = null;
                }
            }
        }
        
        // 线程体
        @Override
         public void run() {
            // Polls the decoder for output on its own thread and paces frames with the same rule
            // as throttleFrame, keeping its time base in local variables.
            LogFile.i(TAG, "进入视频显示线程, 媒体名:" + graph.mediaName);
            
            // Raises this thread to maximum priority.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            // 视频显示时间基准
            long wallBaseMs = 0;
            long ptsBaseUs = 0;
            long lastPtsUs = 0;
            
            IVideoCodec.OutInfo info = new IVideoCodec.OutInfo();
            while (running) {
                int outIdx = -1;
                // checkOut is called under codecLock, so the decoder cannot be released between
                // the null check and the call.
                synchronized (codecLock) {
                    if (codec != null)
                        outIdx = codec.checkOut(info);
                }
                
                // 速率控制显示
                if (outIdx >= 0) {
                    if (graph.videoWaitFirstDecFrame) {
                        graph.videoWaitFirstDecFrame = false;
                        graph.notifyUserPreviewStateChanged(2, 1);
                    }
                    
                    long nowMs = System.currentTimeMillis();
                    if (wallBaseMs == 0 || info.presentationTimeUs <= lastPtsUs) {
                        wallBaseMs = nowMs;
                        ptsBaseUs = info.presentationTimeUs;
                    }
                    long delayMs = info.presentationTimeUs - ptsBaseUs + wallBaseMs - nowMs;
                    lastPtsUs = info.presentationTimeUs;
                    long newDelayMs = adjustDelay(delayMs);
                    
                    if (newDelayMs != delayMs) {
                        // 调整延时有效时，重新设为时间基准
                        wallBaseMs = nowMs + newDelayMs;
                        ptsBaseUs = info.presentationTimeUs;
                    }
                    if (newDelayMs > 0)
                        PubFun.sleep(newDelayMs);
                    
                    // The snapshot name is cleared and the output handed back under codecLock,
                    // since the decode thread may release or replace codec while this thread
                    // sleeps.
                    synchronized (codecLock) {
                        clearSnapshot();
                        if (codec != null)
                            codec.outData(null, 0, true);
                    }
                } else if (outIdx != -2 && outIdx != -3) {
                    displayEvent.resetEvent();
                    displayEvent.waitEvent();
                }
            }
            
            LogFile.i(TAG, "退出视频显示线程, 媒体名:" + graph.mediaName);
         }
    }
}
