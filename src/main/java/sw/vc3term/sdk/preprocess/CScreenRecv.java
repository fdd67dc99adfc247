/*
 * Receives screen-share packets, rebuilds whole frames and passes each frame to RecvCallback with
 * a filled MediaInfoVideo. doRecvPreprocess strips an optional VSTP header, parses the repack
 * header and gives the payload to reassembleRepackPacket. That method places packets by offset in
 * repackBuffer after 256 reserved bytes and reports the frame length once the expected packet
 * count has arrived. A completed buffer of type 6 goes to handleScreenFrame, while type 9 packets
 * feed a lazily built FEC decoder whose recovered data reaches handleScreenFrame through
 * SWFECResumeCallback. Buffers, header objects and mediaInfo are reused between calls, so calls
 * must not overlap.
 */
package sw.vc3term.sdk.preprocess;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import struct.JavaStruct;
import struct.StructException;

import sw.pub.LogFile;
import sw.pub.PubCfg;
import sw.pub.PubFun;

//本地桌面共享接收解包
public class CScreenRecv extends CMPreRecvBase
{
	private static final String TAG= "directshare recv";

	/***************************************************/
	private CMediaPreDef.SCREENFRAMEHEADER screenFrameHeader = new CMediaPreDef.SCREENFRAMEHEADER();
	//
	private int bufferCapacity = 1024*16;                                                                   //repackBuffer容量
	/**
	 * Holds the frame being rebuilt: payload starts at index 256 and a packet with repack offset n
	 * lands at 256 + n, so packets may arrive in any order.
	 */
	private byte[] repackBuffer = new byte[bufferCapacity];
	/**
	 * Receives the raw repack header before unpacking; its 32 bytes must cover
	 * REPACKHEADEREX.GetSize().
	 */
	private byte[] headerBuffer = new byte[32];                                                             //重打包头缓冲
	/**
	 * Only the first 104 bytes are filled, the part unpacked into screenFrameHeader.
	 */
	private byte[] videoHeaderBuffer = new byte[256];                                                       //VIDEOFRAMEHEADER
	private CMediaPreDef.REPACKHEADEREX repackHeader = new CMediaPreDef.REPACKHEADEREX();                   //重打包头结构体
	/**
	 * Tracks the frame being rebuilt: its FrameNoLowByte and, in packcounter, how many packets are
	 * still expected.
	 */
	private CMediaPreDef.REPACKHEADEREX lastRepackHeader = new CMediaPreDef.REPACKHEADEREX();               //最后一个重打包头结构体
	/**
	 * Records offset and length of each packet accepted for the current frame, up to 1024 entries;
	 * used to drop duplicates and to sum the frame length.
	 */
	private CMediaPreDef.UNPACKSTATUS unpackStatus = new CMediaPreDef.UNPACKSTATUS();                       //重打包状态
	/**
	 * Created on the first type 9 packet and kept for later ones.
	 */
	private CSWFECBase fecDecoder = null;                                                                   //前向纠错解码实例
	private SWFECResumeCallback resumeCallback = new SWFECResumeCallback();
	/**
	 * Reused for every delivered frame, so a field not set on a call keeps the previous frame's
	 * value.
	 */
	private MPreRecv.MediaInfoVideo mediaInfo = new MPreRecv.MediaInfoVideo();
	/***************************************************/
	private byte[] packet264HeadBuffer = new byte[128];  //Packet264头缓冲
	/**
	 * Assembled H.264 frame; as in repackBuffer, data starts after 256 reserved bytes.
	 */
	private byte[] packet264Buffer = new byte[1024*512];                                                  //存放帧264数据
	private int packet264BufferCapacity = 1024*512;                                                        //packet264Buffer容量
	/**
	 * Counts bytes of the current Packet264 frame after the reserved 256; reset when the frame
	 * number changes.
	 */
	private int packet264BufferLength = 0;                                                                //packet264Buffer有效数据长度
	/**
	 * Remembers the frame number being assembled and how many of its fragments were added.
	 */
	private CMediaPreDef.Packet264 lastPacket264 = new CMediaPreDef.Packet264();
	private CMediaPreDef.Packet264 packet264Header = new CMediaPreDef.Packet264();

	//停止共享标志(dwFlags)
	private int stopFlag = 1;
	//开始共享标志(dwFlags)
	private int startFlag = 4;

	//外部接口 接收预处理
	@Override
	public void doRecvPreprocess(byte[] dataArry, int arryOffset, int dataLen)
	{
		/***********************增加VSTP包头处理排查***************************/
		if (dataArry[arryOffset] == 86 && dataArry[arryOffset+1]==83 && dataArry[arryOffset+2]==84 && dataArry[arryOffset+3]==80) {  //"VSTP"
			// Skips the VSTP header so the repack header is read at the start of what remains, and
			// shrinks dataLen by the same size.
			arryOffset+=CMediaPreDef.VSTP.GetSize();
			dataLen-=CMediaPreDef.VSTP.GetSize();
		}
		/**********************************************************************/

		if(dataLen <= 0 || arryOffset < 0) return;

		if(dataArry[arryOffset] != 83)//类别号不对
			return;

		repackHeader.Reset();
		// Copies exactly the header size into the fixed buffer; a header that fails to unpack ends
		// processing of this packet.
		System.arraycopy(dataArry,arryOffset,headerBuffer, 0, CMediaPreDef.REPACKHEADEREX.GetSize() );
		try {
			JavaStruct.unpack(repackHeader, headerBuffer);  //解包
		} catch (StructException e) {
			e.printStackTrace();
			return;
		}
		arryOffset += CMediaPreDef.REPACKHEADEREX.GetSize();
		dataLen -= CMediaPreDef.REPACKHEADEREX.GetSize();

		// Only repack type 6 is reassembled; arryOffset and dataLen now describe the payload after
		// the header.
		if(repackHeader.type != 6)//类别号不对
			return;

		// Returns 0 while the frame is incomplete or the packet is a duplicate, a negative value
		// when the frame would exceed 2 MB or the buffer cannot grow, and the summed frame length
		// once the last expected packet has arrived.
		int dataLength = reassembleRepackPacket(dataArry,arryOffset,dataLen,repackHeader);//重打包 输入payload数据。
		if (dataLength<=0)
			return;

		// The rebuilt frame must start with byte 83; the low nibble of its second byte selects the
		// handling below.
		if(repackBuffer[256] != 83)
			return;

		byte type = (byte) (repackBuffer[256 + 1] & 0x0f);
		if( type == 6 )//type==6 视频帧数据
		{
			handleScreenFrame(repackBuffer,256,dataLength);//处理屏幕数据帧
		}
		else if( type == 9 )//type==9 FEC（前向纠错）包
		{
			if(fecDecoder==null)
			{
				// Built once; InitResume registers resumeCallback, so restored packets re-enter
				// through handleScreenFrame.
				fecDecoder = new CSWVC3RSFEC();
				fecDecoder.InitResume(resumeCallback, null, 0);
				fecDecoder.SetChannel(0);
			}
			// Feeds the current packet's payload after the repack header, not the reassembled
			// buffer, to the decoder.
			fecDecoder.ResumePacket(dataArry, arryOffset, dataLen, 0, 0);//前向纠错接收 //直接传入payload数据结构即可

		}else{
			return;
		}
	}

	/**
	 * Parses the screen frame header at nOffset, handles start and stop of sharing, and delivers
	 * the encoded data through RecvCallback; every failed check drops the frame silently.
	 */
	private void handleScreenFrame(byte[] pBuffer,int nOffset, int nLen)
	{
		// Frames shorter than 102 bytes or longer than 2097152 bytes are rejected before the
		// 104-byte header copy.
		if(pBuffer == null || nOffset < 0 || nLen < 102 ||
				nLen > 2097152)
			return;

		screenFrameHeader.Reset();
		System.arraycopy(pBuffer, nOffset, videoHeaderBuffer, 0, 104);
		try {
			JavaStruct.unpack(screenFrameHeader, videoHeaderBuffer);  //解包
		} catch (StructException e) {
			e.printStackTrace();
			return;
		}

		/********************帧数据处理逻辑**********************/
		if( stopFlag == screenFrameHeader.VideoHeader.dwFlags  && screenFrameHeader.VideoHeader.GetCodeSize() == 0 ) //停止共享
		{
			// A stop frame carries stopFlag and no code; clearing the shared flag makes the next
			// data frame log a start and pause again.
			PubCfg.bStartDirectShare = false;
			LogFile.i(TAG,"stop share");
			return;
		}
		else if(  startFlag == screenFrameHeader.VideoHeader.dwFlags || screenFrameHeader.VideoHeader.GetCodeSize() == 0 )
		{
			// Start frames and any other frame without code have nothing to deliver.
			return;
		}
		else if( screenFrameHeader.VideoHeader.prefix == 83 && screenFrameHeader.VideoHeader.type == 6 )//type==6 视频帧数据
		{
			/**对帧数据的一些健壮性处理**/
			if(screenFrameHeader.VideoHeader.CodecOffset <= 0 ||  screenFrameHeader.VideoHeader.GetCodeSize() <= 0 ||
					screenFrameHeader.VideoHeader.GetCodeSize() > 2097152 )
				return;

			// While the shared flag is false, the first data frame marks sharing as started and
			// waits 300 ms before delivery.
			if(!PubCfg.bStartDirectShare)
			{
				PubCfg.bStartDirectShare = true;
				LogFile.i(TAG,"start share");
				PubFun.sleep(300);
			}

			/*************上报帧数据************/
			mediaInfo.meidaId = mediaId;
			mediaInfo.mediaType = mediaType;
			mediaInfo.frameNo = screenFrameHeader.VideoHeader.GetFrameNo();
			mediaInfo.timestamp = screenFrameHeader.VideoHeader.Gettimestamp(0);
			mediaInfo.codec = CMediaPreDef.GetCodecIDByFourcc(screenFrameHeader.VideoHeader.GetForcc());
			// Width is in the high 16 bits of GetWH and height in the low 16; for example
			// 0x050002D0 gives 1280 by 720.
			mediaInfo.width = (screenFrameHeader.VideoHeader.GetWH()>>16)&0xFFFF;
			mediaInfo.height = (screenFrameHeader.VideoHeader.GetWH())&0xFFFF;
			mediaInfo.fps = screenFrameHeader.VideoHeader.FrameRate;
			// Integer division by 1024, so a bandwidth of 2048 reports 2.
			mediaInfo.bitrate = (screenFrameHeader.GetBandWidth() / 1024) ;
			mediaInfo.keyInterval = 0;
			mediaInfo.captionPos = 0;
			// 1 when bit 0x10 of dwFlags is set, which CVideoSend sets for frames sent with flag
			// 1; otherwise 2.
			mediaInfo.flag = (screenFrameHeader.VideoHeader.dwFlags&0x10) == 0x10 ?  1:2;
			try {
				// On an encoding failure srcName keeps the previous frame's name.
				mediaInfo.srcName = new String(screenFrameHeader.VideoHeader.HostNameEx, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Ensures the buffer holds the whole header plus code before any code byte is read.
			if(nLen < (screenFrameHeader.VideoHeader.GetHeaderRealSize() + screenFrameHeader.VideoHeader.GetCodeSize()))
				return;

			int framelen = screenFrameHeader.VideoHeader.GetCodeSize();  //净荷幅
			int headerlen = screenFrameHeader.VideoHeader.GetHeaderRealSize();

			if (mediaInfo.codec == 1)  //264; h.264中，0x00000001作为NALU的边界
			{
				// For codec 1, data not starting with 00 00 00 01 is taken as a Packet264 fragment
				// with its own header and assembled across calls.
				if(!(pBuffer[nOffset+headerlen] == 0 && pBuffer[nOffset+headerlen+1] == 0 && pBuffer[nOffset+headerlen+2] == 0 && pBuffer[nOffset+headerlen+3] == 1))//不以0 0 0 1开头则要处理  不是H264起始码
				{
					packet264Header.Reset();
					System.arraycopy(pBuffer, (nOffset+headerlen), packet264HeadBuffer, 0, CMediaPreDef.Packet264.GetHeadSize());
					try {
						JavaStruct.unpack(packet264Header, packet264HeadBuffer);  //解包
					} catch (StructException e) {
						e.printStackTrace();
						return;
					}

					framelen -= CMediaPreDef.Packet264.GetHeadSize();  //去掉Packet264头后的长度
					int paketoffset = headerlen+CMediaPreDef.Packet264.GetHeadSize();  //净荷

					// The fragment header's frame number replaces the one taken from the video
					// header.
					mediaInfo.frameNo = packet264Header.GetFrameNo();
					// Returns 0 until the last fragment of the frame has been added.
					int repackLen = assemblePacket264(pBuffer, nOffset + paketoffset, framelen, packet264Header);
					if(repackLen > 0)
					{
						//上报帧数据
						//传的是packet264BufferLength
						try {
							// Delivers from offset 256 of packet264Buffer, where assemblePacket264
							// stores the frame.
							RecvCallback.onAfterRecvPreprocess(mediaInfo,packet264Buffer,256,repackLen);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}
					// The fragment path ends here whether or not a frame was completed.
					return;
				}
			}

			//上报帧数据
			//一帧264
			try {
				// Frames with a start code or another codec are delivered in place from the
				// caller's buffer.
				RecvCallback.onAfterRecvPreprocess(mediaInfo,pBuffer,nOffset+headerlen,framelen);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	//拼装264
	private int assemblePacket264(byte[] pData, int offset, int nLen, CMediaPreDef.Packet264 packet264Header1)
	{
		// Appends one fragment in arrival order and returns the total frame length once the
		// added-fragment count reaches GetPacketTotalNum, otherwise 0.
		int nPacketSize=packet264Header1.GetPacketSize();
		int nRet=0;
		if(nPacketSize<=0)  //包头无效
			return nRet;
		if(nPacketSize>nLen || offset<0 || offset+nPacketSize>pData.length)  //包长超出实际数据长度
			return nRet;
		// Capacity is multiplied by needed / capacity + 1: with capacity 524288, 500000 bytes held
		// and a 30000-byte fragment, needed is 530256, the factor is 2 and capacity becomes
		// 1048576.
		if (packet264BufferLength+nPacketSize+256>packet264BufferCapacity)  //若当前长度(含预留的256字节头部)大于接收buffer容量
		{
			//数据包过长,调整Buffer容量到2M 以内
			int nMulti=(packet264BufferLength+nPacketSize+256)/packet264BufferCapacity;
			nMulti=nMulti+1;
			packet264BufferCapacity*=nMulti;
			// A capacity outside 524288 to 2097152 discards the partial frame and resets the
			// count, so this fragment is lost.
			if(packet264BufferCapacity<524288||packet264BufferCapacity>2097152)
			{
				lastPacket264.Reset();
				packet264BufferLength=0;
				packet264BufferCapacity=524288;
				return nRet;
			}

			// Arrays.copyOf keeps the bytes already gathered.
			packet264Buffer = Arrays.copyOf(packet264Buffer, packet264BufferCapacity);
		}
		if(null==packet264Buffer)//为空
			return nRet;

		//帧序号改变则重新拼装
		if(lastPacket264.GetFrameNo()!=packet264Header1.GetFrameNo())
		{
			// A new frame number drops whatever was gathered for the previous frame, complete or
			// not.
			lastPacket264.Reset();
			packet264BufferLength=0;
			lastPacket264.SetFrameNo(packet264Header1.GetFrameNo());
		}

		//复制包数据
		System.arraycopy(pData,offset, packet264Buffer, packet264BufferLength+256, nPacketSize);

		//增加包长度
		packet264BufferLength+=nPacketSize;
		lastPacket264.SetPacketNum((short) (lastPacket264.GetPacketNum() + 1));
		if (lastPacket264.GetPacketNum()>=packet264Header1.GetPacketTotalNum())
		{
			nRet=packet264BufferLength;
		}
		return nRet;
	}

	//重新拼包，数据存放在repackBuffer中预留的256字节头部之后
	private int reassembleRepackPacket(byte[] pData, int offset, int nLen, CMediaPreDef.REPACKHEADEREX repackHeaderex)
	{
		// A packet whose offset plus length passes 2097152 is rejected with -1.
		if((repackHeaderex.Getoffset() + nLen) > 2097152 )  //若偏移加包长度大于帧最大长度
			return -1;//-1表示分配内存过小

		// Capacity grows to a whole multiple of its current value that fits offset + length + 256:
		// at 16384 with offset 16000 and 1400 bytes, 17656 needs factor 2, giving 32768.
		if ((repackHeaderex.Getoffset()+nLen+256)>bufferCapacity)
		{
			int nMulti = (repackHeaderex.Getoffset() + nLen + 256) / bufferCapacity;
			if ((repackHeaderex.Getoffset() + nLen + 256) % bufferCapacity > 0)
				nMulti++;
			bufferCapacity *= nMulti;
			// Outside 16384 to 2097152 the capacity is reset and -2 returned.
			if (bufferCapacity < 16384 || bufferCapacity > 2097152)
			{
				bufferCapacity = 16384;
				return -2;//内存分配不成功
			}
			repackBuffer = Arrays.copyOf(repackBuffer, bufferCapacity);
		}

		if (repackHeaderex.Getoffset() < 0 || repackHeaderex.Getoffset() >= 2097152)
			return -2;//内存分配不成功

		int nReadLen = 0;//上次值

		if (0 != lastRepackHeader.packcounter)
		{
			if (repackHeaderex.FrameNoLowByte != lastRepackHeader.FrameNoLowByte)//上一帧不完整
			{
				unpackStatus.IsFirstPacketRecved();
			}
		}

		// Packets with a non-zero offset follow the first one; the first packet of a frame is
		// handled in the else branch.
		if (repackHeaderex.Getoffset() != 0)//不是第一包
		{
			if (repackHeaderex.FrameNoLowByte != lastRepackHeader.FrameNoLowByte)//帧标识不同
			{
				byte Newlow = repackHeaderex.FrameNoLowByte;
				byte oldlow = lastRepackHeader.FrameNoLowByte;

				// A different FrameNoLowByte starts tracking a new frame: the expected count comes
				// from this packet's packcounter and earlier offsets are forgotten.
				lastRepackHeader.Reset();
				lastRepackHeader.offset = repackHeaderex.Getoffset();
				lastRepackHeader.packcounter = repackHeaderex.GetPackcounter();
				lastRepackHeader.FrameNoLowByte = repackHeaderex.FrameNoLowByte;

				unpackStatus.Reset();

			}

			//首先判定是否是重复包，若是则不再拷贝到缓存
			boolean repeateddata = false;
			int i;
			// A packet whose offset was already recorded for this frame is skipped and returns 0.
			for (i = 0; i < unpackStatus.count; i++)  //判断当前偏移是否重复
				if (repackHeaderex.Getoffset() == unpackStatus.offset[i])
				{
					repeateddata = true;
					break;
				}

			if (repeateddata)
				return nReadLen;

			//非第一包，考虑到有可能出现后发先到的情况，需要将数据拷贝到合适位置
			System.arraycopy(pData, offset, repackBuffer, repackHeaderex.Getoffset() + 256, nLen);

			// Once 1024 offsets are recorded, the frame is abandoned and tracking starts over.
			if (unpackStatus.count >= 1024)//超过UnPack 状态的最大数量
			{
				unpackStatus.Reset();
				lastRepackHeader.Reset();
				return nReadLen;
			}

			unpackStatus.offset[unpackStatus.count] = repackHeaderex.Getoffset();
			unpackStatus.len[unpackStatus.count] = nLen;
			unpackStatus.count++;

			// Each accepted packet lowers the count of packets still expected.
			lastRepackHeader.packcounter--;
		}
		else
		{
			//第一包
			if ((repackHeaderex.type & 0xF0) == 16)
				return nReadLen;

			// A first packet with 0x10 in the high nibble of type is ignored above. If later
			// packets of the same frame already arrived, their tracking and copied data are kept;
			// otherwise this packet starts a new frame whose packcounter is the expected total.
			short totalPacketCount = lastRepackHeader.packcounter;
			boolean laterPacketsRecved = totalPacketCount != 0 && repackHeaderex.FrameNoLowByte == lastRepackHeader.FrameNoLowByte && unpackStatus.count > 0;

			// A repeated first packet, or a full offset list, returns 0 without copying.
			if (laterPacketsRecved)
			{
				//同一帧的后续包已先到，保留已拷贝的数据
				for (int i = 0; i < unpackStatus.count; i++)
					if (unpackStatus.offset[i] == 0)
						return nReadLen;
				if (unpackStatus.count >= 1024)
					return nReadLen;
			}
			else
			{
				lastRepackHeader.Reset();
				lastRepackHeader.packcounter = repackHeaderex.GetPackcounter();
				lastRepackHeader.FrameNoLowByte = repackHeaderex.FrameNoLowByte;
			}

			// The first packet always lands directly after the 256 reserved bytes.
			System.arraycopy(pData, offset, repackBuffer, 256, nLen);//nLen 本次长度 nReadLen为0

			if (!laterPacketsRecved)
				unpackStatus.Reset();
			unpackStatus.offset[unpackStatus.count] = repackHeaderex.Getoffset();
			unpackStatus.len[unpackStatus.count] = nLen;
			unpackStatus.count++;

			lastRepackHeader.packcounter--;
		}

		// With no packets left to expect, the frame length is the sum of all recorded lengths; for
		// packets of 1400, 1400 and 600 bytes it returns 3400.
		if(0 == lastRepackHeader.packcounter)
		{
			//已经到最后一包了，累加各包长度得到帧长度
			int i = 0;
			for (i = 0; i < unpackStatus.count; i++)
				nReadLen += unpackStatus.len[i];  //本次长度
			return nReadLen;
		}
		else
			return nReadLen;
	}

	/**
	 * Receives packets restored by the FEC decoder and treats each one as a complete screen frame.
	 */
	public class SWFECResumeCallback implements CSWFECBase.IResumeCallback {
		//收到前向纠错解包数据
		@Override
		public void onResumeData(byte[] pData, int offset, int nLen, int user, int channel, int flag1, int flag2) {
			handleScreenFrame(pData, offset, nLen);
		}
	}
}
