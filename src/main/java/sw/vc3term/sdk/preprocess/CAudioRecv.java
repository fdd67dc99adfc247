/*
 * Turns incoming audio packets into decoder-ready frames and hands each one to
 * RecvCallback.onAfterRecvPreprocess, reporting receive statistics through StatCallback about
 * every two seconds. doRecvPreprocess is the entry point: it checks the packet prefix and then
 * routes it to one of three paths. Plain frames go to processAudioFrame. FEC-group fragments are
 * put back together in frameBuffer before being parsed as a frame. VC3 packets either pass through
 * an FEC resume decoder whose callback re-enters processRawAudio, or go straight to
 * processRawAudio, which handles single frames and reassembled multi-segment frames. All paths
 * share lastFrameNo, statInfoManager, the header scratch objects and the growable outputBuffer, so
 * an instance expects its calls to arrive one at a time.
 */
package sw.vc3term.sdk.preprocess;

import struct.JavaStruct;
import struct.StructException;

public class  CAudioRecv extends CMPreRecvBase
{
	/**
	 * Reassembly state for the FEC-group path: the frame-number low byte and remaining fragment
	 * count of the frame being rebuilt in frameBuffer.
	 */
	private CMediaPreDef.REPACKHEADEREX lastRepackHeader=new CMediaPreDef.REPACKHEADEREX();
	private CMediaPreDef.REPACKHEADEREX repackHeader=new CMediaPreDef.REPACKHEADEREX();
	private CMediaPreDef.AUDIOFRAMEHEADER audioFrameHeader=new CMediaPreDef.AUDIOFRAMEHEADER();
	/**
	 * Working copy of the header of each following segment while a multi-segment frame is walked.
	 * It is cloned from audioFrameHeader so the first segment's code size stays available for
	 * comparison.
	 */
	private CMediaPreDef.AUDIOFRAMEHEADER nextAudioFrameHeader=new CMediaPreDef.AUDIOFRAMEHEADER();
	private CMediaPreDef.VC3AUDIOFRAMEHEADER vc3AudioFrameHeader=new CMediaPreDef.VC3AUDIOFRAMEHEADER();
	/**
	 * A single metadata object that is refilled for each delivered frame and passed to the
	 * callback. Its flag is set to 1 when the payload is a sequence of CompositeAudio records
	 * rather than raw code bytes.
	 */
	private MPreRecv.MediaInfoAudio mediaInfo=new MPreRecv.MediaInfoAudio();
	private CMediaPreDef.VC3REPACKHEADER vc3RepackHeader=new CMediaPreDef.VC3REPACKHEADER();
	/**
	 * Reassembly state for the VC3 repack path. Here offset is used as a running count of the
	 * bytes stored so far, not a position.
	 */
	private CMediaPreDef.VC3REPACKHEADER lastVc3RepackHeader=new CMediaPreDef.VC3REPACKHEADER();
	
	/**
	 * Reassembly area for fragments. Both unpackFecGroup and unpackVc3Repack write into it and
	 * share unpackStatus, so a frame being rebuilt on one path is overwritten by the other.
	 */
	private byte[] frameBuffer=new byte[CMediaPreDef.AUDIOBUFFERSIZEMAX];
	/**
	 * Records the offset and length of each fragment stored in frameBuffer. It is used to skip
	 * duplicate fragments and to add up the total frame length once the fragment counter reaches
	 * zero.
	 */
	private CMediaPreDef.UNPACKSTATUS unpackStatus=new CMediaPreDef.UNPACKSTATUS();

	/**
	 * Created on the first VC3 FEC packet and kept for the life of the instance. updateStats also
	 * checks it to decide whether network loss is reported separately.
	 */
	private CSWFECBase resumeFec=null;
	private SWFECResumeCallback resumeCallback=new SWFECResumeCallback();
	/**
	 * The frame number expected next, that is, the last accepted frame number plus one. Zero means
	 * no frame has been accepted yet. The plain-frame path and the VC3 path both read and update
	 * it.
	 */
	private long lastFrameNo=0;
	
	/**
	 * Allocated lazily and reused for every composite frame, so its contents are overwritten by
	 * the next composite delivery. outputBufferSize always tracks its current length.
	 */
	private byte[] outputBuffer=null;
	private int outputBufferSize=CMediaPreDef.AUDIOBUFFERSIZEMAX;
	
	private MPreRecv.CompositeAudio compositeAudio=new MPreRecv.CompositeAudio();
	
	private MPreRecv.RecvStatInfo recvStatInfo=new MPreRecv.RecvStatInfo();
	private CMediaPreDef.StatInfoManager statInfoManager=null; 
	
	/**
	 * Scratch arrays for JavaStruct.unpack. Every header copied into them is assumed to be at most
	 * 32 bytes; a larger header would make System.arraycopy throw.
	 */
	private byte[] repackHeaderBuf=new byte[32];
	private byte[] frameHeaderBuf=new byte[32];
	private byte[] repackBuf=new byte[32];
	private byte[] vc3RepackBuf=new byte[32];
	
	/**
	 * Receives the data the FEC decoder recovers and feeds it back into the raw VC3 parsing path,
	 * just as if it had arrived without FEC.
	 */
	public class SWFECResumeCallback implements CSWFECBase.IResumeCallback
	{
		/**
		 * Only the data range is used; user, channel and both flags are ignored.
		 */
		@Override
		public void onResumeData(byte[] data, int offset, int size, int user, int channel, int flag1, int flag2)
		{
			processRawAudio(data, offset, size);
		}
	}
   
	public CAudioRecv()
	{
	}

	@Override
	public void doRecvPreprocess(byte[] buff, int offset, int size)
	{
		// Null, empty or out-of-range arguments are dropped without any error value, because this
		// override returns void.
		if(buff==null || size<=0 || offset<0 || size>buff.length-offset)
		{
			return;
		}
		
        //VSTP
        if(size>=4 && buff[offset]==0x56
           && buff[offset+1]==0x53
           && buff[offset+2]==0x54
           && buff[offset+3]==0x50)
        {
            // Strips the VSTP transport prefix. If the packet is shorter than that prefix, size
            // goes negative and the size<3 check just below rejects it.
            offset+=CMediaPreDef.VSTP.GetSize();
            size-=CMediaPreDef.VSTP.GetSize();
        }

        if(size<3)
        {
            return;
        }
        
		// Every accepted packet must start with the prefix byte 0x53. The protocol type is the low
		// nibble of the next byte, and only 2, 3, 6 and 15 are processed.
		if(buff[offset]!=0x53 )  
		{
			return ;
		}
        
        byte protocolType=(byte)(buff[offset+1]&0xF);
        if(protocolType!=2&&protocolType!=3&&protocolType!=6&&protocolType!=15)
        {
            return;
        }

        // Statistics are created on the first valid packet, which starts the first two-second
        // window. Byte totals count the packet after the VSTP prefix is removed.
        if(statInfoManager==null)
        {
            statInfoManager=new CMediaPreDef.StatInfoManager();        	
            statInfoManager.lastStatTime=System.currentTimeMillis();
        }
        
        statInfoManager.packetLenTotal+=size;
        
        if(protocolType==15)
        {
            // Type 15 also needs the whole second byte to be 0x1F and the third byte to be 1.
            // Anything else with low nibble 15 is ignored.
            if(buff[offset+1]!=0x1F||buff[offset+2]!=1)
            {
                return;
            }
            processVc3Common(buff,offset,size);
        }
        else
        {
            dispatchAudio(buff,offset,size);
        }
	}
	
	/**
	 * Type 6 packets carry one fragment of an FEC group. Types 2 and 3 carry a complete frame and
	 * are parsed directly.
	 */
	protected int dispatchAudio(byte[] buff, int offset, int size)
	{
        //packet type
        if((byte)(buff[offset+1]&0xF)==6)
        {
            return unpackFecGroup(buff,offset,size);
        }
        else
        {
            return processAudioFrame(buff,offset,size);
        }
	}
	
	/**
	 * Parses one plain audio frame and delivers it. Return values: 0 for delivered or deliberately
	 * dropped; -1 for an unparseable or invalid header; -2 for truncated data; -3 for net or code
	 * sizes out of range; -4 if there is no output buffer. The offset parameter is advanced
	 * segment by segment inside the multi-segment loop.
	 */
	protected int processAudioFrame(byte[] buff, int offset, int size)
	{
		// nRecvOffset is the exclusive end of the packet. Every read below is checked against it.
		int nLeft=size;
		int nInUsei=offset;
		int nRecvOffset=offset+size;

        if(size<CMediaPreDef.AUDIOFRAMEHEADER.GetSize()||offset<0||size>buff.length-offset)
        {
            return -2;
        }

        audioFrameHeader.Reset();
        System.arraycopy(buff, nInUsei, frameHeaderBuf, 0, CMediaPreDef.AUDIOFRAMEHEADER.GetSize());
        try
        {
        	JavaStruct.unpack(audioFrameHeader, frameHeaderBuf);
        }
        catch(StructException e)
        {
			e.printStackTrace();
			System.out.println("AudioDataCallBack unpack catch error!");
			return -1;
		}
        
        //DATA Err
        if(audioFrameHeader.GetCodeSize()>2560||
        	audioFrameHeader.GetCodeSize()<=0||
           audioFrameHeader.prefix!=0x53 ||
           audioFrameHeader.wFormatTag<0||
           audioFrameHeader.wFormatTag>=9)
        {
            return -1;
        }
        
        mediaInfo.meidaId=mediaId;
        mediaInfo.mediaType=mediaType;
        mediaInfo.frameNo=audioFrameHeader.GetFrameNo();
        mediaInfo.timestamp=0;
        mediaInfo.codec=CMediaPreDef.GetAndriodAudioCodec(audioFrameHeader.wFormatTag);
        mediaInfo.sampleRate=CMediaPreDef.GetAudioSampleRate(audioFrameHeader.wFormatTag);
        mediaInfo.bitsPerSample=16;
        mediaInfo.channels=1;
        mediaInfo.bitrate=0;
        mediaInfo.flag=0;
        
        // The frame number is treated as unsigned 32-bit. For example, a raw value of -1 becomes
        // 4294967295 instead of a negative number.
        long nCurFrameNum=0xFFFFFFFFL&(long)(audioFrameHeader.GetFrameNo());
        
		// Drops stale or repeated frames. Suppose the last accepted frame was 499, so lastFrameNo
		// is 500. A repeat of 499 is 1 behind, under 100, and is dropped. A frame of 300 is 200
		// behind, so it is taken as a restart and accepted. Frame 0 is dropped only when the
		// previous accepted frame was also 0.
		if(nCurFrameNum<lastFrameNo)
		{			
			if(nCurFrameNum==0)
			{
				if(lastFrameNo==1)
				{
					return 0;
				}
			}
			else
			{	
				if((lastFrameNo-nCurFrameNum)<100)
				{
					return 0;
				}				
			}           
		}
        
		statInfoManager.lostPacketResumedCount++;        
        // Counts one received frame against the number of frames expected since the last one. With
        // lastFrameNo=10, frame 10 adds 1 and frame 12 adds 3, the two missing frames plus this
        // one. A first frame or a backward jump adds 1.
        statInfoManager.lostPacketResumedTotal+=(lastFrameNo==0||nCurFrameNum<lastFrameNo)?1:(nCurFrameNum-lastFrameNo+1);
        lastFrameNo=nCurFrameNum+1;        
        
        // The header's net size is the number of bytes to skip to reach the payload. It can differ
        // from the fixed AUDIOFRAMEHEADER size used for parsing.
        nInUsei+=audioFrameHeader.GetNetSize();
        
        //check DATA len
        if(nLeft<audioFrameHeader.GetNetSize()+audioFrameHeader.GetCodeSize())
        {
            return -2;
        }
        
        if(audioFrameHeader.GetNetSize()>=0 
            && audioFrameHeader.GetNetSize()<=256       
            && audioFrameHeader.GetCodeSize()>=0
            && audioFrameHeader.GetCodeSize()<=CMediaPreDef.AUDIOBUFFERSIZEMAX
            )
        {   
            int nLastCodeSize=audioFrameHeader.GetCodeSize();
            
            // Format tag 7 carries its real payload length in a two-byte little-endian prefix that
            // overrides the header code size. For example, bytes 0x40 0x01 give 0x40 + 0x100 =
            // 320.
            if(audioFrameHeader.wFormatTag==7)
            {
                if(nInUsei+2>nRecvOffset)
                {
                    return -2;
                }
                nLastCodeSize=(buff[nInUsei]&0xFF)+((buff[nInUsei+1]<<8)&0xFF00);
                nInUsei+=2;
            }

            if(nInUsei+nLastCodeSize>nRecvOffset)
            {
                return -2;
            }
            //回调
            
            updateStats();
            
            // A frame with no following segment is passed to the callback without copying. The
            // callback receives a view into the caller's buffer.
            if(audioFrameHeader.NextSegmentFlag==0)
            {
                try
                {
                    RecvCallback.onAfterRecvPreprocess(mediaInfo,buff, nInUsei, nLastCodeSize);
                }
                catch(Exception e)
                {
					e.printStackTrace();
					System.out.println("AudioDataCallBack onAfterRecvPreprocess catch error!");
                }
            }
            else 
            {
                //combine frames to one frame for decoding
				mediaInfo.flag=1;

                if(outputBuffer==null)
                {
                    outputBuffer = new byte[outputBufferSize];
                }

                if(outputBuffer==null)
                {
                    return -4;
                }

                int nOutUse=0;
                nextAudioFrameHeader.Clone(audioFrameHeader);

                int nSegmentCount=0;

                // Segments are collected while each has the same code size as the first, or uses
                // format 7, and still passes the same header validity checks as the first frame.
                while((nextAudioFrameHeader.GetCodeSize()==audioFrameHeader.GetCodeSize()||nextAudioFrameHeader.wFormatTag==7)
                    &&nextAudioFrameHeader.GetCodeSize()<=2560&&
                    nextAudioFrameHeader.GetCodeSize()>0&&
                    nextAudioFrameHeader.prefix==0x53 &&
                    nextAudioFrameHeader.wFormatTag>=0&&
                    nextAudioFrameHeader.wFormatTag<9         
                )
                {       
                   // Grows the buffer to the next multiple of 1024 above the bytes used. For
                   // example, 3000 used bytes give 2*1024+1024 = 3072. The exact requirement is
                   // then guaranteed by ensureOutputBuffer below.
                   if(outputBufferSize<nOutUse+1024)
                   {
                       outputBufferSize=(nOutUse/1024)*1024+1024;
                       byte[] tmpOutPutData=new byte[outputBufferSize];
                       System.arraycopy(outputBuffer, 0, tmpOutPutData, 0, nOutUse);
                       
                       outputBuffer = new byte[outputBufferSize];
                       System.arraycopy(tmpOutPutData, 0, outputBuffer, 0, nOutUse);
                   }

                   compositeAudio.Reset();
                   compositeAudio.srcIP = nextAudioFrameHeader.GetSrcIP();
                   // Only the first segment borrows mediaId when its source address is zero. Later
                   // segments keep a zero address.
                   if(compositeAudio.srcIP==0&&nSegmentCount==0)
                   {
                       compositeAudio.srcIP=mediaId;
                   }

                   compositeAudio.frameNo=nextAudioFrameHeader.GetFrameNo();
                   // Here offset is the start of the current segment, so the payload begins after
                   // that segment's own net header size.
                   nInUsei=offset+nextAudioFrameHeader.GetNetSize();
                   nLastCodeSize=nextAudioFrameHeader.GetCodeSize();
                   if(nextAudioFrameHeader.wFormatTag==7)
                   {
                       if(nInUsei<offset||nInUsei+2>nRecvOffset)
                       {
                           break;
                       }
                       nLastCodeSize=(buff[nInUsei]&0xFF)+((buff[nInUsei+1]<<8)&0xFF00);
                       nInUsei+=2;
                   }

                   if(nInUsei<offset||nInUsei+nLastCodeSize>nRecvOffset)
                   {
                       break;
                   }

                   compositeAudio.codeSize=nLastCodeSize;      
                   compositeAudio.nextSegmentFlag=nextAudioFrameHeader.NextSegmentFlag;

                   //pack the composite struct
                   byte[] tmpbuff=null;

                   try
                   {
                	   tmpbuff= JavaStruct.pack(compositeAudio);
                   }
                   catch(StructException e)
                   {
           			e.printStackTrace();
           			System.out.println("doSendPreprocess JavaStruct.pack catch error!");
       			}

                   if(tmpbuff==null)
                   {
                       break;
                   }

                   // Makes sure the header and the full code payload fit before both copies. The
                   // size is recomputed from the actual code length, which can exceed 1024 for
                   // format 7.
                   ensureOutputBuffer(nOutUse, nOutUse+MPreRecv.CompositeAudio.GetSize()+compositeAudio.codeSize);

                   System.arraycopy(tmpbuff, 0, outputBuffer, nOutUse, MPreRecv.CompositeAudio.GetSize());

                   nOutUse+=MPreRecv.CompositeAudio.GetSize();

                   System.arraycopy(buff, nInUsei, outputBuffer, nOutUse, compositeAudio.codeSize);

                   nOutUse+=compositeAudio.codeSize;

                   // A zero next-segment flag ends the frame after this segment has been written.
                   if(compositeAudio.nextSegmentFlag==0)
                   {
                       break;
                   }

                   //prepare next loop
                   nInUsei+=compositeAudio.codeSize;
                   // Moves the segment start to the byte right after this payload, where the next
                   // segment's header is expected.
                   offset=nInUsei;

                   // A segment flagged as continued but with no room for another header ends the
                   // walk. The segments already collected are still delivered.
                   if(nInUsei+CMediaPreDef.AUDIOFRAMEHEADER.GetSize()>nRecvOffset)
                   {
                       break;
                   }
                   System.arraycopy(buff, nInUsei, frameHeaderBuf, 0, CMediaPreDef.AUDIOFRAMEHEADER.GetSize());
                   try
                   {
                   	JavaStruct.unpack(nextAudioFrameHeader, frameHeaderBuf);
                   }
                   catch(StructException e)
                   {
       					e.printStackTrace();
       					System.out.println("AudioDataCallBack unpack 1 catch error!");
       					break;
       				}

                   if(nInUsei<nRecvOffset)
                   {
                	   nSegmentCount++;
                       continue;
                   }
                   else
                   {
                       break;
                   }
                }
                
                // If the very first segment failed a check, nothing was written and nothing is
                // delivered, yet the method still returns 0.
                if(nOutUse>0)
                {   
                    try
                    {
                        RecvCallback.onAfterRecvPreprocess(mediaInfo, outputBuffer, 0,  nOutUse);
                    }
                    catch(Exception e)
                    {
    					e.printStackTrace();
    					System.out.println("AudioDataCallBack onAfterRecvPreprocess ex catch error!");
                    }
                }
            }
        }
        else
        {
            return -3;
        }

        return 0;
	}

	/**
	 * Rebuilds a frame from FEC-group fragments in frameBuffer. Each fragment carries its target
	 * offset, a fragment counter and the low byte of its frame number. The result is handed to
	 * processAudioFrame once the counter runs out. It returns 0 while fragments are still
	 * outstanding or a fragment is ignored, and -1 for a short or unparseable header.
	 */
	protected int unpackFecGroup(byte[] buff, int offset, int size)
	{
        // The FEC group header is skipped without being parsed. Only the repack header after it is
        // read.
        int offsetTmp=offset+CMediaPreDef.FECGROUPHEADER.GetSize();
        int sizeTmp=size-CMediaPreDef.FECGROUPHEADER.GetSize();
        
        if(sizeTmp<CMediaPreDef.REPACKHEADEREX.GetSize())
        {
            return -1;
        }

        repackHeader.Reset();

        System.arraycopy(buff, offsetTmp, repackBuf, 0, CMediaPreDef.REPACKHEADEREX.GetSize());
        try
        {
        	JavaStruct.unpack(repackHeader, repackBuf);
        }
        catch(StructException e)
        {
			e.printStackTrace();
			System.out.println("UnpackToFrame unpack catch error!");
			return -1;
		}
        
        offsetTmp+=CMediaPreDef.REPACKHEADEREX.GetSize();
        sizeTmp-=CMediaPreDef.REPACKHEADEREX.GetSize();
        
        // Fragments that would write past AUDIOBUFFERSIZEMAX, or that have a negative offset, are
        // ignored without changing any reassembly state.
        if(repackHeader.Getoffset()+sizeTmp>CMediaPreDef.AUDIOBUFFERSIZEMAX||repackHeader.Getoffset()<0)
        {
            return 0;
        }
        
        if(repackHeader.Getoffset()!=0)
        {
            // A non-initial fragment of a different frame starts a new reassembly. Its header
            // supplies the counter, and previously stored fragments are forgotten.
            if(repackHeader.FrameNoLowByte!=lastRepackHeader.FrameNoLowByte)
            {
                byte newLow= repackHeader.FrameNoLowByte;
                byte preLow=lastRepackHeader.FrameNoLowByte;

                lastRepackHeader.Reset();
                lastRepackHeader.offset=repackHeader.Getoffset();
                lastRepackHeader.packcounter=repackHeader.GetPackcounter();
                lastRepackHeader.FrameNoLowByte=repackHeader.FrameNoLowByte;

                unpackStatus.Reset();
            }

            boolean bFound=false;

            // A fragment whose offset is already recorded is a duplicate. It is neither copied
            // again nor counted, so the counter is not decremented twice.
            for(int i=0;i<unpackStatus.count;i++)
            {
                if(repackHeader.Getoffset()==unpackStatus.offset[i])
                {
                    bFound=true;
                }
            }

            if(bFound==false)
            {
                System.arraycopy(buff, offsetTmp, frameBuffer, repackHeader.Getoffset(), sizeTmp);

                // The fragment list is capped at 1024 entries. Reaching the cap discards the
                // partial frame and returns without processing.
                if(unpackStatus.count>=1024)
                {
                    unpackStatus.Reset();
                    lastRepackHeader.Reset();
                    return 0;
                }

                unpackStatus.offset[unpackStatus.count]=repackHeader.Getoffset();
                unpackStatus.len[unpackStatus.count]=sizeTmp;
                unpackStatus.count++;
                lastRepackHeader.packcounter--;
            }
        }
        else
        {
            // An offset-0 fragment always starts a fresh frame. It takes its counter from the
            // header, clears earlier fragments and counts itself straight away.
            short nPackCounter=lastRepackHeader.packcounter;

            lastRepackHeader.Reset();
            lastRepackHeader.packcounter=repackHeader.GetPackcounter();
            lastRepackHeader.FrameNoLowByte=repackHeader.FrameNoLowByte;

            System.arraycopy(buff, offsetTmp, frameBuffer, 0, sizeTmp);

            unpackStatus.Reset();
            unpackStatus.offset[unpackStatus.count]=repackHeader.Getoffset();
            unpackStatus.len[unpackStatus.count]=sizeTmp;
            unpackStatus.count++;
            lastRepackHeader.packcounter--;
        }

        // With a counter of 3, fragments at offsets 0, 500 and 1000 bring it to 2, 1 and then 0.
        // The frame length is the sum of the three fragment lengths, and it is parsed from the
        // start of frameBuffer.
        if(lastRepackHeader.packcounter==0)
        {
            int nTotalLen=0;

            for(int i=0;i<unpackStatus.count;i++)
            {
                nTotalLen+=unpackStatus.len[i];
            }

            return processAudioFrame(frameBuffer,0,nTotalLen); 
            
        }
	
        return 0;
	}

	/**
	 * Same reassembly scheme as unpackFecGroup, used for VC3 repack fragments, but it returns the
	 * total reassembled length instead of parsing the frame. The result is 0 while incomplete or
	 * when a fragment is ignored, and -1 for a short or unparseable header.
	 */
	protected int unpackVc3Repack(byte[] buff, int offset, int size)
	{
        if(size<CMediaPreDef.VC3REPACKHEADER.GetSize())
        {
            return -1;
        }

        vc3RepackHeader.Reset();

        System.arraycopy(buff, offset, vc3RepackBuf, 0, CMediaPreDef.VC3REPACKHEADER.GetSize());

        try
        {
        	JavaStruct.unpack(vc3RepackHeader, vc3RepackBuf);
        }
        catch(StructException e)
        {
			e.printStackTrace();
			System.out.println("UnpackToFrame unpack catch error!");
			return -1;
		}
        offset+=CMediaPreDef.VC3REPACKHEADER.GetSize();
        size-=CMediaPreDef.VC3REPACKHEADER.GetSize();

        if(vc3RepackHeader.Getoffset()+size>CMediaPreDef.AUDIOBUFFERSIZEMAX||vc3RepackHeader.Getoffset()<0)
        {
            return 0;
        }

        if(vc3RepackHeader.Getoffset()!=0)
        {
            // Unlike the FEC-group path, a non-initial fragment for a different frame is dropped,
            // and the stored fragments are cleared. Further fragments are then ignored until a new
            // offset-0 fragment arrives.
            if(vc3RepackHeader.FrameNoLowByte!=lastVc3RepackHeader.FrameNoLowByte)
            {
                byte newLow= vc3RepackHeader.FrameNoLowByte;
                byte preLow=lastVc3RepackHeader.FrameNoLowByte;

                unpackStatus.Reset();

                return 0;
            }

            boolean bFound=false;

            for(int i=0;i<unpackStatus.count;i++)
            {
                if(vc3RepackHeader.Getoffset()==unpackStatus.offset[i])
                {
                    bFound=true;
                }
            }

            if(bFound==false)
            {
                // A second bounds check against the real frameBuffer length, applied right before
                // the copy.
                if(vc3RepackHeader.Getoffset()<0||vc3RepackHeader.Getoffset()+size>frameBuffer.length)
                {
                    return 0;
                }
                System.arraycopy(buff, offset, frameBuffer, vc3RepackHeader.Getoffset(), size);

                if(unpackStatus.count>=1024)
                {
                    unpackStatus.Reset();
                    lastVc3RepackHeader.Reset();
                    return 0;
                }

                unpackStatus.offset[unpackStatus.count]=vc3RepackHeader.Getoffset();
                unpackStatus.len[unpackStatus.count]=size;
                unpackStatus.count++;
                lastVc3RepackHeader.packcounter--;
                lastVc3RepackHeader.offset+=size;
            }
        }
        else
        {
            short nPackCounter=lastVc3RepackHeader.packcounter;

            lastVc3RepackHeader.Reset();
            lastVc3RepackHeader.packcounter=vc3RepackHeader.Getpackcounter();
            lastVc3RepackHeader.FrameNoLowByte=vc3RepackHeader.FrameNoLowByte;

            System.arraycopy(buff, offset, frameBuffer, 0, size);

            unpackStatus.Reset();
            unpackStatus.offset[unpackStatus.count]=vc3RepackHeader.Getoffset();
            unpackStatus.len[unpackStatus.count]=size;
            unpackStatus.count++;
            lastVc3RepackHeader.packcounter--;
            // Starts the running byte count with the first fragment's length. Later fragments add
            // their lengths to it.
            lastVc3RepackHeader.offset=size;
        }

        if(lastVc3RepackHeader.packcounter==0)
        {
            int nTotalLen=0;

            for(int i=0;i<unpackStatus.count;i++)
            {
                nTotalLen+=unpackStatus.len[i];
            }

            // A positive result means frameBuffer now holds a complete frame of this many bytes
            // starting at index 0.
            return nTotalLen;
        }

        return 0;   	
	}

	/**
	 * Walks a sequence of tagged records and packs each one into outputBuffer as a CompositeAudio
	 * header plus its code bytes. The result is delivered as one frame with flag 1. Tag 2 is a
	 * repack header, tag 1 an appended frame that is allowed only after the first record, and tag
	 * 0 a VC3 frame header. The walk stops at a zero next-segment flag, an unknown tag, a size
	 * mismatch or a bounds failure, and whatever was collected up to that point is delivered.
	 */
	protected int unpackRepackFrames(byte[] buff, int offset, int size)
	{
        mediaInfo.meidaId = mediaId;
        mediaInfo.mediaType = mediaType;
        mediaInfo.timestamp = 0;        
        mediaInfo.bitsPerSample = 16;
        mediaInfo.channels = 1;
        mediaInfo.bitrate = 0;
        mediaInfo.flag = 1;

        if(outputBuffer==null)
        {
            outputBuffer = new byte[outputBufferSize];
        }

        if(outputBuffer==null)
        {
            return -1;
        }
        
        // These header objects are created on each call, so they carry no state between calls.
        CMediaPreDef.VC3AUDIOREPACKHEADER audiorepackheader = new CMediaPreDef.VC3AUDIOREPACKHEADER();
        CMediaPreDef.VC3AUDIOAPPENDFRAMEHEADER audioappendframe = new CMediaPreDef.VC3AUDIOAPPENDFRAMEHEADER();

        int nIdex = offset;
        int nOutUse = 0;
        short nHeadFrameNo = 0;
        short nCodeSize=0;
        int nFrameCount=0;

        while(nIdex< offset+size)
        {
            if(buff[nIdex]==2)
            {
        	   audiorepackheader.Reset();
               if(nIdex+audiorepackheader.GetSize()>offset+size)
               {
                   break;
               }
               System.arraycopy(buff, nIdex, repackHeaderBuf, 0, audiorepackheader.GetSize());
               try
               {
               	JavaStruct.unpack(audiorepackheader, repackHeaderBuf);
               }
               catch(StructException e)
               {
           			e.printStackTrace();
           			System.out.println("RepackFrameHeader unpack catch error!");
           			break;
       			}

               // The first record fixes the frame number, the expected code size and the codec
               // metadata for the whole delivery. It also updates the loss statistics, using the
               // same gap arithmetic as the single-frame paths.
               if(nFrameCount==0)
               {
                   nHeadFrameNo=audiorepackheader.GetFrameNo();
                   nCodeSize = (short)audiorepackheader.Common.GetCodeSize();

                   mediaInfo.frameNo=audiorepackheader.GetFrameNo();
                   mediaInfo.timestamp = 0;
                   mediaInfo.codec = CMediaPreDef.GetAndriodAudioCodec(audiorepackheader.Common.Getformattag());
                   mediaInfo.sampleRate = CMediaPreDef.GetAudioSampleRate(audiorepackheader.Common.Getformattag());
                   
                   statInfoManager.lostPacketResumedCount++;        
                   statInfoManager.lostPacketResumedTotal+=(lastFrameNo==0||nHeadFrameNo<lastFrameNo)?1:(nHeadFrameNo-lastFrameNo+1);
                   lastFrameNo=nHeadFrameNo+1;  
               }
               
               // Later records must match the first record's code size unless they use format 7,
               // whose length comes from the two-byte prefix.
               if(audiorepackheader.Common.GetCodeSize()!=nCodeSize&&audiorepackheader.Common.Getformattag()!=7)
               {
                   break;
               }
            	
               if(audiorepackheader.Common.GetCodeSize()>2560||
               	audiorepackheader.Common.GetCodeSize()<=0||
                  audiorepackheader.Common.Getformattag()<0||
                  audiorepackheader.Common.Getformattag()>=9)
               {
                   break;
               }

               if(outputBufferSize<nOutUse+1024)
               {
                   outputBufferSize=(nOutUse/1024)*1024+1024;
                   byte[] tmpOutPutData=new byte[outputBufferSize];
                   System.arraycopy(outputBuffer, 0, tmpOutPutData, 0, nOutUse);
                   
                   outputBuffer = new byte[outputBufferSize];
                   System.arraycopy(tmpOutPutData, 0, outputBuffer, 0, nOutUse);
               }
               
               compositeAudio.Reset();
               compositeAudio.srcIP = audiorepackheader.GetSrcIP();
               compositeAudio.frameNo=audiorepackheader.GetFrameNo();

               // The header's net size is the number of bytes to skip to reach this record's
               // payload.
               nIdex+=audiorepackheader.GetNetSize();

               int nAudioCodedSize=audiorepackheader.Common.GetCodeSize();
               if(audiorepackheader.Common.Getformattag()==7)
               {
                   if(nIdex<offset||nIdex+2>offset+size)
                   {
                       break;
                   }
                   nAudioCodedSize = (buff[nIdex]&0xFF)+((buff[nIdex+1]<<8)&0xFF00);
                   nIdex+=2;
               }       

               if(nIdex<offset||nIdex+nAudioCodedSize>offset+size)
               {
                   break;
               }

               compositeAudio.codeSize=nAudioCodedSize;
               compositeAudio.nextSegmentFlag=(byte)audiorepackheader.Common.Getnextsegment();

               //pack the composite struct
               byte[] tmpbuff=null;

               try
               {
            	   tmpbuff= JavaStruct.pack(compositeAudio);
               }
               catch(StructException e)
               {
       			e.printStackTrace();
       			System.out.println("doSendPreprocess JavaStruct.pack catch error!");
   				}

               if(tmpbuff==null)
               {
                   break;
               }

               ensureOutputBuffer(nOutUse, nOutUse+MPreRecv.CompositeAudio.GetSize()+compositeAudio.codeSize);

               System.arraycopy(tmpbuff, 0, outputBuffer, nOutUse, MPreRecv.CompositeAudio.GetSize());

               nOutUse+=MPreRecv.CompositeAudio.GetSize();

               System.arraycopy(buff, nIdex, outputBuffer, nOutUse, compositeAudio.codeSize);

               nOutUse+=compositeAudio.codeSize;

               // The cursor ends up right after the payload, where the next record's tag byte is
               // expected.
               nIdex+=compositeAudio.codeSize;
               
               if(compositeAudio.nextSegmentFlag==0)
               {
                   break;
               }
            }
            else if(buff[nIdex]==1)
            {
                // An appended-frame record cannot open a sequence. If it is the first record, the
                // walk stops with nothing collected.
                if(nFrameCount>0)
                {
                    audioappendframe.Reset();
                    if(nIdex+audioappendframe.GetSize()>offset+size)
                    {
                        break;
                    }
                    System.arraycopy(buff, nIdex, repackHeaderBuf, 0, audioappendframe.GetSize());
                    try
                    {
                    	JavaStruct.unpack(audioappendframe, repackHeaderBuf);
                    }
                    catch(StructException e)
                    {
            			e.printStackTrace();
            			System.out.println("RepackFrameHeader unpack 1 catch error!");
            			break;
            		}

                    if(audioappendframe.Common.GetCodeSize()!=nCodeSize&&audioappendframe.Common.Getformattag()!=7)
                    {
                        break;
                    }

                    if(audioappendframe.Common.GetCodeSize()>2560||
                    	audioappendframe.Common.GetCodeSize()<=0||
                       audioappendframe.Common.Getformattag()<0||
                       audioappendframe.Common.Getformattag()>=9)
                    {
                        break;
                    }

                    if(outputBufferSize<nOutUse+1024)
                    {
                        outputBufferSize=(nOutUse/1024)*1024+1024;
                        byte[] tmpOutPutData=new byte[outputBufferSize];
                        System.arraycopy(outputBuffer, 0, tmpOutPutData, 0, nOutUse);
                        
                        outputBuffer = new byte[outputBufferSize];
                        System.arraycopy(tmpOutPutData, 0, outputBuffer, 0, nOutUse);
                    }
                    
                    compositeAudio.Reset();
                    compositeAudio.srcIP = audioappendframe.GetSrcIP();
                    // Appended frames have no frame number of their own here. They take the one
                    // from the first record.
                    compositeAudio.frameNo=mediaInfo.frameNo;

                    nIdex+=audioappendframe.GetNetSize();

                    int nAudioCodedSize=audioappendframe.Common.GetCodeSize();
                    if(audioappendframe.Common.Getformattag()==7)
                    {
                        if(nIdex<offset||nIdex+2>offset+size)
                        {
                            break;
                        }
                        nAudioCodedSize = (buff[nIdex]&0xFF)+((buff[nIdex+1]<<8)&0xFF00);
                        nIdex+=2;
                    }       

                    if(nIdex<offset||nIdex+nAudioCodedSize>offset+size)
                    {
                        break;
                    }

                    compositeAudio.codeSize=nAudioCodedSize;
                    compositeAudio.nextSegmentFlag=(byte)audioappendframe.Common.Getnextsegment();

                    //pack the composite struct
                    byte[] tmpbuff=null;

                    try
                    {
                 	   	tmpbuff= JavaStruct.pack(compositeAudio);
                    }
                    catch(StructException e)
                    {
        				e.printStackTrace();
        				System.out.println("doSendPreprocess JavaStruct.pack catch error!");
    					}

                    if(tmpbuff==null)
                    {
                        break;
                    }

                    ensureOutputBuffer(nOutUse, nOutUse+MPreRecv.CompositeAudio.GetSize()+compositeAudio.codeSize);

                    System.arraycopy(tmpbuff, 0, outputBuffer, nOutUse, MPreRecv.CompositeAudio.GetSize());

                    nOutUse+=MPreRecv.CompositeAudio.GetSize();

                    System.arraycopy(buff, nIdex, outputBuffer, nOutUse, compositeAudio.codeSize);

                    nOutUse+=compositeAudio.codeSize;

                    nIdex+=compositeAudio.codeSize;

                    if(compositeAudio.nextSegmentFlag==0)
                    {
                        break;
                    }
                }
                else
                {
                    break;
                }
            }
            else if(buff[nIdex]==0)
            {
                vc3AudioFrameHeader.Reset();
                // A fresh 32-byte scratch array is allocated for each tag-0 record.
                byte[] vc3AudioBuf=new byte[32];
                if(nIdex+vc3AudioFrameHeader.GetSize()>offset+size)
                {
                    break;
                }
                System.arraycopy(buff, nIdex, vc3AudioBuf, 0, vc3AudioFrameHeader.GetSize());

                try
                {
                	JavaStruct.unpack(vc3AudioFrameHeader, vc3AudioBuf);
                }
                catch(StructException e)
                {
   					e.printStackTrace();
   					System.out.println("PreDealRawAudioData unpack catch error!");
   					// A parse failure on a tag-0 record returns -3 straight away. Records already
   					// packed into outputBuffer are not delivered.
   					return -3;
   				}

                if(nFrameCount==0)
                {
                    nHeadFrameNo=vc3AudioFrameHeader.GetFrameNo();
                    nCodeSize = (short)vc3AudioFrameHeader.Common.GetCodeSize();

                    mediaInfo.frameNo=vc3AudioFrameHeader.GetFrameNo();
                    mediaInfo.timestamp = 0;
                    mediaInfo.codec = CMediaPreDef.GetAndriodAudioCodec(vc3AudioFrameHeader.Common.Getformattag());
                    mediaInfo.sampleRate = CMediaPreDef.GetAudioSampleRate(vc3AudioFrameHeader.Common.Getformattag());
                    
                    statInfoManager.lostPacketResumedCount++;        
                    statInfoManager.lostPacketResumedTotal+=(lastFrameNo==0||nHeadFrameNo<lastFrameNo)?1:(nHeadFrameNo-lastFrameNo+1);
                    lastFrameNo=nHeadFrameNo+1;  
                }
                
                if(vc3AudioFrameHeader.Common.GetCodeSize()!=nCodeSize&&vc3AudioFrameHeader.Common.Getformattag()!=7)
                {
                    break;
                }

                if(vc3AudioFrameHeader.Common.GetCodeSize()>2560||
                	vc3AudioFrameHeader.Common.GetCodeSize()<=0||
                   vc3AudioFrameHeader.Common.Getformattag()<0||
                   vc3AudioFrameHeader.Common.Getformattag()>=9)
                {
                    break;
                }

                if(outputBufferSize<nOutUse+1024)
                {
                    outputBufferSize=(nOutUse/1024)*1024+1024;
                    byte[] tmpOutPutData=new byte[outputBufferSize];
                    System.arraycopy(outputBuffer, 0, tmpOutPutData, 0, nOutUse);
                    
                    outputBuffer = new byte[outputBufferSize];
                    System.arraycopy(tmpOutPutData, 0, outputBuffer, 0, nOutUse);
                }

                compositeAudio.Reset();
                // Tag-0 records always use mediaId as their source address.
                compositeAudio.srcIP = mediaId;

                compositeAudio.frameNo=vc3AudioFrameHeader.GetFrameNo();

                nIdex+=vc3AudioFrameHeader.GetNetSize();

                int nAudioCodedSize=vc3AudioFrameHeader.Common.GetCodeSize();
                
                if(vc3AudioFrameHeader.Common.Getformattag()==7)
                {
                    if(nIdex<offset||nIdex+2>offset+size)
                    {
                        break;
                    }
                    nAudioCodedSize = (buff[nIdex]&0xFF)+((buff[nIdex+1]<<8)&0xFF00);
                    nIdex+=2;
                }                           

                if(nIdex<offset||nIdex+nAudioCodedSize>offset+size)
                {
                    break;
                }

                compositeAudio.codeSize=nAudioCodedSize;
                compositeAudio.nextSegmentFlag=(byte)vc3AudioFrameHeader.Common.Getnextsegment();

                //pack the composite struct
                byte[] tmpbuff=null;

                try
                {
             	   	tmpbuff= JavaStruct.pack(compositeAudio);
                }
                catch(StructException e)
                {
    				e.printStackTrace();
    				System.out.println("doSendPreprocess JavaStruct.pack catch error!");
					}

                if(tmpbuff==null)
                {
                    break;
                }

                ensureOutputBuffer(nOutUse, nOutUse+MPreRecv.CompositeAudio.GetSize()+compositeAudio.codeSize);

                System.arraycopy(tmpbuff, 0, outputBuffer, nOutUse, MPreRecv.CompositeAudio.GetSize());

                nOutUse+=MPreRecv.CompositeAudio.GetSize();

                System.arraycopy(buff, nIdex, outputBuffer, nOutUse, compositeAudio.codeSize);

                nOutUse+=compositeAudio.codeSize;

                nIdex+=compositeAudio.codeSize;

                if(compositeAudio.nextSegmentFlag==0)
                {
                    break;
                }
            }
            else
            {
                break;
            }
            
            // Only records that end with a set next-segment flag get here. A record that ends the
            // sequence breaks out before this count.
            nFrameCount++;
        }

        // Statistics are updated only when at least one record was packed. The method returns 0
        // whether or not anything was delivered.
        if(nOutUse>0)
        {
            try
            {
            	updateStats();
                RecvCallback.onAfterRecvPreprocess(mediaInfo, outputBuffer,  0, nOutUse);
            }
            catch(Exception e)
            {
				e.printStackTrace();
				System.out.println("AudioDataCallBack onAfterRecvPreprocess ex catch error!");
            }
        }	
        
        return 0;
	}
	
    /**
     * Removes the VC3 common header and passes the remaining payload on. Returns -1 if nothing
     * follows the header or if the payload starts with type byte 5.
     */
    protected int processVc3Common(byte[] buff, int offset, int length)
    {        
    	int offsetTmp=offset+CMediaPreDef.VC3COMMONHEADER.GetSize();
    	int sizeTmp=length-CMediaPreDef.VC3COMMONHEADER.GetSize();
        
        if(sizeTmp<=0)
        {
            return -1;
        }

        if(buff[offsetTmp]==5)
        {
            return -1;
        }
        
        return processVc3Payload(buff,offsetTmp,sizeTmp);
    }
    
    /**
     * The payload's first byte selects the route. Type 4 is an FEC packet; every other type is
     * parsed as raw audio. The FEC branch always returns 0, and any recovered data reaches
     * processRawAudio through resumeCallback.
     */
    protected int processVc3Payload(byte[] buff, int offset, int length)
    {
    	if(buff[offset]==4)
        {
    		// FEC packet: recovered data arrives through resumeCallback
    		if(resumeFec==null)
            {
                // The FEC decoder is set up once, with resumeCallback and channel 0, before its
                // first packet. It is then reused for every later FEC packet.
                resumeFec=new CSWVC3RSFEC();
    	                   
                resumeFec.InitResume(resumeCallback, null, 0);                	
    	                   
                resumeFec.SetChannel(0);
            }

            resumeFec.ResumePacket(buff, offset, length, 0,0);
            
            return 0;
        }
        else
        {
        	return processRawAudio(buff, offset, length);
        }
    }

	/**
	 * Parses a VC3 audio payload, whether it came directly or was recovered by FEC. Type bytes 3
	 * and 6 are repack fragments. Type 0 is a frame header, which may start a multi-segment
	 * sequence. Any other type returns -4. Other errors give -3 for short or unparseable headers
	 * and -5 for unsupported codecs or truncated payloads.
	 */
	protected int processRawAudio(byte[] buff, int offset, int length)
	{
        if(buff==null||length<=0||offset<0||length>buff.length-offset)
        {
            return -4;
        }

        //VSTP
        if(length>=4 && buff[offset]==0x56
           && buff[offset+1]==0x53
           && buff[offset+2]==0x54
           && buff[offset+3]==0x50)
        {
            offset+=CMediaPreDef.VSTP.GetSize();
            length-=CMediaPreDef.VSTP.GetSize();
        }

        if(length<=0)
        {
            return -4;
        }

        byte nCmpAudioByte=buff[offset];
        if(nCmpAudioByte==3
               || nCmpAudioByte==6)
        {
            // Fragments are collected until the frame is complete. A finished frame is accepted
            // only if it begins with a tag-2 repack record, which unpackRepackFrames then walks.
            // Otherwise -1 is returned and the frame is dropped.
            int nTotalLen=unpackVc3Repack(buff,offset,length);
            if(nTotalLen>0)
            {
     			if(frameBuffer[0]==2)
        		{
        			unpackRepackFrames(frameBuffer,0,nTotalLen);
        			return 0;
        		}
     			
     			return -1;
            }            
            
            return 0;
        }
        else if(nCmpAudioByte==0)
        {
            if(length<vc3AudioFrameHeader.GetSize())
            {
                return -3;
            }
	           vc3AudioFrameHeader.Reset();
	           
	           byte[] vc3Buf = new byte[32];
	
	           System.arraycopy(buff, offset, vc3Buf, 0, vc3AudioFrameHeader.GetSize());
	
	           try
	           {
	        	   JavaStruct.unpack(vc3AudioFrameHeader, vc3Buf);
	           }
	           catch(StructException e)
	           {
	   				e.printStackTrace();
	   				System.out.println("PreDealRawAudioData unpack catch error!");
	   				return -3;
	           }
	
	           // Headers declaring more than one block are rejected with -4.
	           if(vc3AudioFrameHeader.Common.Getblocks()>1)
	           {
	           	return -4;
	           }
	
	           mediaInfo.meidaId=mediaId;
	           mediaInfo.mediaType=mediaType;
	           mediaInfo.frameNo=vc3AudioFrameHeader.GetFrameNo();
	           mediaInfo.timestamp=0;
	
	           mediaInfo.codec=CMediaPreDef.GetAndriodAudioCodec(vc3AudioFrameHeader.Common.Getformattag());
	           mediaInfo.sampleRate=CMediaPreDef.GetAudioSampleRate(vc3AudioFrameHeader.Common.Getformattag());
	           
	           mediaInfo.bitsPerSample=16;
	           mediaInfo.channels=1;
	           mediaInfo.bitrate=0;
	           mediaInfo.flag=0;
	           
	           // A format tag that maps to codec 0, or a negative code size, gets -5 before any
	           // payload is read.
	           if(mediaInfo.codec==0                
	                   || vc3AudioFrameHeader.Common.GetCodeSize()<0)
	           {
	        	   	return -5;
	           } 
	           
	           // A set next-segment flag means this frame begins a tagged sequence. The whole
	           // payload, including this header, is walked by unpackRepackFrames.
	           if(vc3AudioFrameHeader.Common.Getnextsegment()==1)
	           {
	        	   	unpackRepackFrames(buff, offset, length);
	        	   	return 0;
	           }
	           else
	           {              
	               //长度不足  
	               if(length<vc3AudioFrameHeader.GetNetSize()+vc3AudioFrameHeader.Common.GetCodeSize())
	               {
	                  	return -5;
	               }           
	        
	               int nInData=offset;
	               nInData+=vc3AudioFrameHeader.GetNetSize();
	               int nLastCodeSize=vc3AudioFrameHeader.Common.GetCodeSize();
	        
	               if(vc3AudioFrameHeader.Common.Getformattag()==7)
	               {
	                   if(nInData<offset||nInData+2>offset+length)
	                   {
	                       return -5;
	                   }
	                   nLastCodeSize=(buff[nInData]&0xFF)+((buff[nInData+1]<<8)&0xFF00);
	                   nInData+=2;
	               }

	               if(nInData<offset||nInData+nLastCodeSize>offset+length)
	               {
	                   return -5;
	               }
	                              
	               // This path masks the frame number to 16 bits, while processAudioFrame uses 32
	               // bits. The same lastFrameNo is compared against both, and the stale-frame rule
	               // is the same: repeats less than 100 behind are dropped.
	               int nCurFrameNum=0x0000FFFF&(int)(vc3AudioFrameHeader.GetFrameNo());
	
	               if(nCurFrameNum<lastFrameNo)
	               {           	   
	                   if(nCurFrameNum==0)
	                   {
	                       if(lastFrameNo==1)
	                       {
	                           return 0;
	                       }
	                   }
	                   else
	                   {
	                       if((lastFrameNo-nCurFrameNum)<100)
	                       {
	                           return 0;
	                       }
	                       else
	                       {
	                    	   // A backward jump of 100 or more is logged and then accepted as a
	                    	   // restart. lastFrameNo is reset from it below.
	                    	   System.out.println("Audio nFrameNum = "+lastFrameNo+", nCurFrameNum = "+nCurFrameNum);    	                   		
	                       }
	                   }
	               }           
	               
	               statInfoManager.lostPacketResumedCount++;        
	               statInfoManager.lostPacketResumedTotal+=(lastFrameNo==0||nCurFrameNum<lastFrameNo)?1:(nCurFrameNum-lastFrameNo+1);
	               lastFrameNo=nCurFrameNum+1;                        
	        	   
	               try
	               {
	            	   updateStats();
	                   RecvCallback.onAfterRecvPreprocess(mediaInfo, buff,  nInData, nLastCodeSize);  
	               }
	               catch(Exception e)
	               {
					e.printStackTrace();
					System.out.println("PreDealRawAudioData onAfterRecvPreprocess catch error!");
	               }
	               
	               return 0;
	           }
        }
        return -4;
	}
    
	/**
	 * Makes sure outputBuffer can hold the required number of bytes, keeping the first used bytes.
	 * The new size is the next multiple of 1024 strictly above required. For example, required
	 * 3500 gives 3*1024+1024 = 4096, and required 4096 gives 5120.
	 */
	private void ensureOutputBuffer(int used, int required)
	{
		if(outputBufferSize<required)
		{
			outputBufferSize=(required/1024)*1024+1024;
			byte[] tmpOutPutData=new byte[outputBufferSize];
			System.arraycopy(outputBuffer, 0, tmpOutPutData, 0, used);
			outputBuffer=tmpOutPutData;
		}
	}

	/**
	 * Counts one delivered frame. Once at least 2000 ms have passed since the window began, it
	 * builds a RecvStatInfo, sends it to StatCallback if one is set, and starts a new window. It
	 * does nothing before the first packet has created statInfoManager.
	 */
	private void updateStats()
	{
		if(statInfoManager==null)
		{
			return;
		}

		statInfoManager.frameCount++;		
		
		long timeNow=System.currentTimeMillis();		
		// Reports are triggered only by delivered frames. If no frames are delivered, no report is
		// sent, however long that lasts.
		if((timeNow-statInfoManager.lastStatTime)>=2000L)
		{
		    recvStatInfo.mediaId=mediaId;
		    recvStatInfo.mediaType=mediaType;
		    
		    // The window is about two seconds, so halving the frame count approximates frames per
		    // second. For example, 100 frames give 50.
		    recvStatInfo.frameRate=statInfoManager.frameCount>>1;
		    
		    // Dividing the packet bytes by 256 approximates bytes*8/2000, the kilobit rate over a
		    // two-second window.
		    recvStatInfo.bitRate=statInfoManager.packetLenTotal>>8;
		    
            
            if(statInfoManager.lostPacketResumedTotal<=0)
            {
                recvStatInfo.lostPacketResumed=0;
            }
            else
            {
                // Loss is expressed out of 10000. For example, 8 received frames against 10
                // expected give 10000 - 8000 = 2000.
                recvStatInfo.lostPacketResumed=10000-statInfoManager.lostPacketResumedCount*10000/statInfoManager.lostPacketResumedTotal;
            }
            
            if(resumeFec==null)
            {
                // Without an FEC decoder there is no separate network figure, so the network loss
                // is reported as equal to the loss after recovery.
                recvStatInfo.lostPacketNet=recvStatInfo.lostPacketResumed;
            }
            else if(statInfoManager.lostPacketNetTotal<=0)
            {
                recvStatInfo.lostPacketNet=0;
            }
            else
            {
                recvStatInfo.lostPacketNet=10000-statInfoManager.lostPacketNetCount*10000/statInfoManager.lostPacketNetTotal;
            }
            
            // Both loss figures are clamped at zero, so the callback never receives a negative
            // value.
            if(recvStatInfo.lostPacketNet<0)
            {
                recvStatInfo.lostPacketNet=0;
            }

            if(recvStatInfo.lostPacketResumed<0)
            {
                recvStatInfo.lostPacketResumed=0;
            }

            if(StatCallback!=null)
            {
            	StatCallback.onRecvStatInfo(recvStatInfo);
            }

		    // Clears the counters for the next window and starts it at the time of this report.
		    statInfoManager.Reset();
		    statInfoManager.lastStatTime=timeNow;
		}		
	}
	
	/**
	 * Reports no packet count for audio packets; the result is always 0.
	 */
	@Override
	public long GetPacketNum(byte[] buff, int offset, int size) 
	{
		return 0;
	}

	static public void main(String[] args)
	{
	}
}
