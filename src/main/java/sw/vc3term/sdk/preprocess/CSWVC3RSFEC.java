/*
 * Applies Reed-Solomon forward error correction to a packet stream through the Jerasure codec. On
 * the build side, each payload is sent at once, and after every 16 data packets the group's parity
 * packets are encoded and sent. On the resume side, a group's data and parity packets are
 * collected, lost data packets are rebuilt, and payloads are handed on through callbacks. A group
 * is 16 data packets with GroupIntraNo 0 to 15, followed by parity packets numbered from 16; their
 * count comes from RSMatrix through the group parameter carried in every header. The Init methods
 * must run before BuildPacket and ResumePacket, and the Release methods clear the callbacks so
 * that later calls return -2. Receive state lives in packetReceived, which ResumePacket,
 * flushResumeGroup and recoverLostPackets share, and it is cleared whenever a group is flushed or
 * reset.
 */
package sw.vc3term.sdk.preprocess;

import java.nio.ByteBuffer;

import struct.JavaStruct;
import struct.StructException;

import sw.term.core.Jerasure;

/**
 * Send counters, callbacks, flags and FEC_TIMEOUT come from CSWFECBase; this class adds the
 * per-group buffers and the RS encode and decode steps.
 */
public class CSWVC3RSFEC extends CSWFECBase
{

	/**
	 * Parity packet count per group parameter, indexed by both InitBuildFEC and ResumePacket. For
	 * example, param FECMatrix_RS_Base + 3 gives RSMatrix[3] = 4 parity packets for each 16 data
	 * packets. Entry 0 is zero, which makes BuildPacket return -3, and no entry exceeds 96, the
	 * length of encodeBuffers and parityBuffers.
	 */
	public static short[] RSMatrix = new short[]{
		0, 2, 3, 4, 4,
		5, 5, 5, 6, 6,
		7, 7, 7, 8, 8,
		8, 8, 8, 9, 9,
		10, 10, 11, 12, 12,
		13, 13, 14, 14, 15,
		16, 16, 16, 17, 18,
		18, 18, 19, 19, 20,
		20, 21, 22, 22, 24,
		26, 28, 29, 30, 31,
		32, 34, 36, 38, 40,
		42, 44, 45, 46, 47,
		48, 50, 52, 54, 56,
		58, 60, 61, 62, 63,
		64, 66, 68, 70, 72,
		74, 76, 80, 82, 84,
		96, 96, 96, 96, 96,
		96, 96, 96, 96, 96,
		96, 96, 96, 96, 96,
		96, 96, 96, 96, 96,
		96, 
	};

	/**
	 * Index into RSMatrix, derived in InitBuildFEC and written as GroupParam into every built
	 * header so the receiver looks up the same parity count.
	 */
	private int groupParam;
	private short parityCount;
	/**
	 * Largest payload-struct-plus-data length in the current build group, rounded up to a multiple
	 * of 4 before encoding; it is both the byte count encoded per slot and the length of each
	 * parity packet's body.
	 */
	private int encodeLength;

	private ByteBuffer[] encodeBuffers = new ByteBuffer[96];
	private ByteBuffer[] sourceBuffers = new ByteBuffer[16];
	private byte[] sendBuffer = null;

	/**
	 * One slot that holds the full bytes of the most recently stored parity packet;
	 * recoverLostPackets reads its header as the template for rebuilt data headers.
	 */
	private ByteBuffer[] parityHeaderBuf = new ByteBuffer[1];

	private int netSize;
	/**
	 * Largest len minus header size seen in the current receive group; recoverLostPackets rounds
	 * it to a multiple of 4 and uses it as the decode length.
	 */
	private int maxPayloadLen;
	private int resumeGroupParam;
	private short resumeParityCount;
	/**
	 * Whole received or rebuilt data packets per slot; flushResumeGroup parses and delivers from
	 * these.
	 */
	private ByteBuffer[] resumeBuffers = new ByteBuffer[16];
	/**
	 * Parity bodies by parity index (GroupIntraNo - 16); they serve as decoder inputs and are
	 * allocated lazily.
	 */
	private ByteBuffer[] parityBuffers = new ByteBuffer[96];
	/**
	 * Bytes after the header of each data packet; these are the decoder's data inputs and receive
	 * the rebuilt bytes.
	 */
	private ByteBuffer[] resumePayloadBufs = new ByteBuffer[16];

	/**
	 * Slot state for the 16 data and up to 96 parity packets: 0 empty, 1 stored but not yet
	 * delivered, 3 stored and already delivered by ResumePacket.
	 */
	private byte[] packetReceived = new byte[112];

	private Jerasure codec = new Jerasure();

	/**
	 * Building and resuming use separate header objects, each refilled with Reset per packet, so
	 * send and receive paths on one instance never share header state.
	 */
	private VC3FECPacketHeaderEx BuildExHeader = new VC3FECPacketHeaderEx();
	private VC3FECPacketHeader BuildHeader = new VC3FECPacketHeader();
	private VC3FECPayload BuildPayload = new VC3FECPayload();

	private VC3FECPacketHeaderEx ResumeExHeader = new VC3FECPacketHeaderEx();
	private VC3FECPacketHeader ResumeHeader = new VC3FECPacketHeader();
	private VC3FECPayload ResumePayload = new VC3FECPayload();

	/**
	 * Returns -1 without a send callback and -2 for a param outside the RS range. Otherwise it
	 * resets the send counters, derives groupParam and parityCount, and allocates 16 source
	 * buffers plus one encode buffer per parity packet. Calling it again replaces the buffers and
	 * restarts numbering.
	 */
	@Override
	public int InitBuildFEC(int type, int param, ISendCallback pCB, int user, byte PayType) 
	{
		if (pCB == null) 
		{
			return -1;
		}

		if ( param < FECMatrixIndex.FECMatrix_RS_Base || param >= FECMatrixIndex.FECMatrix_RS_Max )
		{
			return -2;
		}
		
		EFCDataType = type;
		PacketType = PayType;
		BuildCallBack = pCB;
		BuildUser = user;
		SendTick = 0;
		BuidPacketNo = 0;
		BuidGroupNo = 0;
		BuidGroupIntraNo = 0;
		BuildFlag = 0;

		groupParam = param - FECMatrixIndex.FECMatrix_RS_Base;
		parityCount = RSMatrix[groupParam];
		encodeLength = 0;
		for (int i = 0; i < 16; i++)
		{
			sourceBuffers[i] = ByteBuffer.allocateDirect(2560);
		}

		for (int i = 0; i < parityCount; i++)
		{
			encodeBuffers[i] = ByteBuffer.allocateDirect(2560);
		}

		return 0;
	}

	/**
	 * Sends one data packet (header, payload struct, data) immediately and keeps a zero-padded
	 * copy of the payload struct plus data for encoding. On the 16th packet of a group it also
	 * encodes and sends every parity packet. Negative results mean bad input, a released callback,
	 * a zero parity count or a pack failure. Exceptions raised inside are printed, and 0 is
	 * returned.
	 */
	@Override
	public int BuildPacket(byte[] data, int offset, int size, int flag) 
	{
		if (data == null || size < 0 || size > 2048) 
		{
			return -1; 
		}

		if (BuildCallBack == null)
		{
			return -2;
		}

		if (parityCount <= 0)
		{
			return -3;
		}

		try 
		{
			if (BuildFlag != flag) 
			{
				BuildFlag = flag;
			}

			// A gap longer than FEC_TIMEOUT since the previous send restarts packet, group and
			// in-group numbering; the partly filled group is dropped and its source slots are
			// overwritten from slot 0.
			if (SendTick > 0 && System.currentTimeMillis() - SendTick > FEC_TIMEOUT)
			{
				SendTick = 0;
				BuidPacketNo = 0;
				BuidGroupNo = 0;
				BuidGroupIntraNo = 0;	
			}

			SendTick = System.currentTimeMillis();

			if (sendBuffer == null)
			{
				sendBuffer = new byte[2560];
			}

			byte[] lpFECPktBuf = null;
			byte[] lpPayLoadBuf = null;
			int lnBuildLen = 0;

			// PacketType 0 selects the short header and any other value the extended one. Both lay
			// out header, payload struct, then data from sendBuffer index 256, and the callback is
			// given offset 256, so the first 256 bytes are never written here.
			if (0 == (byte)PacketType)
			{
				BuildHeader.Reset();
				BuildHeader.datatype = (byte)EFCDataType;
				BuildHeader.Setversion((byte)2); 
				BuildHeader.SetFECType((byte)0);
				BuildHeader.SetPacketType((byte)PacketType);
				BuildHeader.GroupParam = (byte)groupParam;
				BuildHeader.GroupIntraNo = (byte)BuidGroupIntraNo;
				BuildHeader.SetGroupNo(BuidGroupNo);
				BuildHeader.SetPacketNo(BuidPacketNo);
				BuildHeader.SetCodeSize(size);

				BuildHeader.CodeOffset = (byte)(GetCodeOffset(BuildHeader) + VC3FECPayload.GetSize());
				BuildHeader.tagOffset = (byte)(GetCodeOffset(BuildHeader) - 1);

				BuildPayload.SetPayloadlen(size);

				try 
				{
					lpFECPktBuf = JavaStruct.pack(BuildHeader);    
					lpPayLoadBuf = JavaStruct.pack(BuildPayload);
				}
				catch (StructException e) 
				{
					e.printStackTrace();
					System.out.println("BuildPacket pack VC3PacketHeaderBuf catch error!");
					lpPayLoadBuf = null;
				}

				if (lpFECPktBuf == null || lpPayLoadBuf == null)
				{
					return -4;
				}

				System.arraycopy(lpFECPktBuf, 0, sendBuffer, 256, VC3FECPacketHeader.GetSize());
				// lnBuildLen ends up as header size plus payload struct size plus size, which is
				// the length handed to the callback.
				lnBuildLen = VC3FECPacketHeader.GetSize() + size;

				System.arraycopy(lpPayLoadBuf, 0, sendBuffer, 256+VC3FECPacketHeader.GetSize(), VC3FECPayload.GetSize());
				lnBuildLen += VC3FECPayload.GetSize();

				System.arraycopy(data, offset, sendBuffer, 256+VC3FECPacketHeader.GetSize()+VC3FECPayload.GetSize(), size);	    
			}
			else
			{
				BuildExHeader.Reset();
				BuildExHeader.datatype = (byte)EFCDataType;
				BuildExHeader.Setversion((byte)2); 
				BuildExHeader.SetFECType((byte)0);
				BuildExHeader.SetPacketType((byte)PacketType);
				BuildExHeader.GroupParam = (byte)groupParam;
				BuildExHeader.GroupIntraNo = (byte)BuidGroupIntraNo;
				BuildExHeader.SetGroupNo(BuidGroupNo);
				BuildExHeader.SetPacketNo(BuidPacketNo);
				BuildExHeader.SetCodeSize(size);

				BuildExHeader.CodeOffset = (byte)(VC3FECPacketHeaderEx.GettagOffset() + 1 + VC3FECPayload.GetSize());
				BuildExHeader.tagOffset = (byte)VC3FECPacketHeaderEx.GettagOffset();

				BuildPayload.SetPayloadlen(size);

				try 
				{
					lpFECPktBuf = JavaStruct.pack(BuildExHeader);
					lpPayLoadBuf = JavaStruct.pack(BuildPayload);
				}
				catch (StructException e) 
				{
					e.printStackTrace();
					System.out.println("BuildPacket pack VC3PacketHeaderExBuf catch error!");
					lpPayLoadBuf = null;
				}

				if (lpFECPktBuf == null || lpPayLoadBuf == null)
				{
					return -4;
				}

				System.arraycopy(lpFECPktBuf, 0, sendBuffer, 256, VC3FECPacketHeaderEx.GetSize());
				lnBuildLen = VC3FECPacketHeaderEx.GetSize() + size;

				System.arraycopy(lpPayLoadBuf, 0, sendBuffer, 256+VC3FECPacketHeaderEx.GetSize(), VC3FECPayload.GetSize());
				lnBuildLen += VC3FECPayload.GetSize();

				System.arraycopy(data, offset, sendBuffer, 256+VC3FECPacketHeaderEx.GetSize()+VC3FECPayload.GetSize(), size);
			}

			{
				// The header length is stripped back off so the source copy starts at the payload
				// struct, which is exactly what the receiver stores in resumePayloadBufs.
				int lnTCPHeadLen = VC3FECPacketHeader.GetSize();
				if(1==PacketType)
				{
					lnTCPHeadLen = VC3FECPacketHeaderEx.GetSize();
				}

				if (BuidGroupIntraNo < 16)
				{
					// The whole slot is zeroed first so that bytes past this packet's length, up
					// to the group's encodeLength, are zero when encoded, which matches the zeroed
					// receive slots.
					for(int i = 0; i < 2560; i++)
					{
						sourceBuffers[BuidGroupIntraNo].array()[i] = 0;
					}

					System.arraycopy(sendBuffer, (256+lnTCPHeadLen), sourceBuffers[BuidGroupIntraNo].array(), 0, lnBuildLen-lnTCPHeadLen);	
				}

				if (BuidGroupIntraNo == 0)
				{
					encodeLength = 0; 
				}

				// Keeps the group maximum: if one packet gives 104 with its payload struct and a
				// later one gives 1001, encodeLength becomes 1001.
				encodeLength = (encodeLength < size + VC3FECPayload.GetSize()) ? size + VC3FECPayload.GetSize() : encodeLength;

				if (BuildCallBack != null) 
				{
					try 
					{
						BuildCallBack.onSendData(sendBuffer, 256, lnBuildLen, BuildUser);
					}
					catch(Exception e) 
					{			
						e.printStackTrace();
						System.out.println("BuildPacket BuildCallBack.onSendData catch error!");
					}
				}

				BuidGroupIntraNo++;

				if (BuidGroupIntraNo == 16) 
				{
					// Rounds up to a multiple of 4, so 1001 becomes 1004 and 1004 stays 1004.
					if (encodeLength % 4 > 0) 
					{
						encodeLength += 4 - encodeLength % 4;
					}

					// The 16 source slots, the parity count and encodeLength go to the codec,
					// which fills the first parityCount encode buffers with encodeLength bytes
					// each.
					codec.matrix_encode(16, parityCount, 8, sourceBuffers, encodeBuffers, encodeLength);	

					// Each parity packet carries FEC type 1 and a GroupIntraNo from 16 upward. It
					// also carries BuidPacketNo, which is still the number of the group's 16th
					// data packet because the increment comes after this block; the receiver
					// subtracts 15 from it to get the first data packet's number. CodeSize is
					// encodeLength minus the payload struct size.
					for (int i = 0; i < parityCount; i++)
					{
						if ( PacketType == 0 )
						{
							BuildHeader.Reset();
							BuildHeader.datatype = (byte)EFCDataType;
							BuildHeader.Setversion((byte)2); 
							BuildHeader.SetFECType((byte)1);
							BuildHeader.SetPacketType((byte)PacketType);
							BuildHeader.GroupParam = (byte)groupParam;
							BuildHeader.GroupIntraNo = (byte)BuidGroupIntraNo;
							BuildHeader.SetGroupNo(BuidGroupNo);
							BuildHeader.SetPacketNo(BuidPacketNo);
							BuildHeader.SetCodeSize(encodeLength-VC3FECPayload.GetSize());

							BuildHeader.CodeOffset = (byte)(GetCodeOffset(BuildHeader) + VC3FECPayload.GetSize());
							BuildHeader.tagOffset = (byte)(GetCodeOffset(BuildHeader) - 1);

							try 
							{
								lpFECPktBuf = JavaStruct.pack(BuildHeader);
							}
							catch (StructException e) 
							{
								e.printStackTrace();
								System.out.println("BuildPacket pack(VC3PacketHeader) catch error!");
								lpFECPktBuf = null;
							}

							if (lpFECPktBuf == null)
							{
								return -4;
							}

							System.arraycopy(lpFECPktBuf, 0, sendBuffer, 256, VC3FECPacketHeader.GetSize());
							lnBuildLen = VC3FECPacketHeader.GetSize();

							System.arraycopy(encodeBuffers[i].array(), 0, sendBuffer, (256 + VC3FECPacketHeader.GetSize()), encodeLength);
							lnBuildLen += encodeLength;

							try 
							{
								BuildCallBack.onSendData(sendBuffer, 256, lnBuildLen, BuildUser);
							}
							catch(Exception e) 
							{
								e.printStackTrace();
								System.out.println("BuildPacket 1 BuildCallBack.onSendData catch error!");
							}
						}
						else
						{
							BuildExHeader.Reset();
							BuildExHeader.datatype = (byte)EFCDataType;
							BuildExHeader.Setversion((byte)2); 
							BuildExHeader.SetFECType((byte)1);
							BuildExHeader.SetPacketType((byte)PacketType);
							BuildExHeader.GroupParam = (byte)groupParam;
							BuildExHeader.GroupIntraNo = (byte)BuidGroupIntraNo;
							BuildExHeader.SetGroupNo(BuidGroupNo);
							BuildExHeader.SetPacketNo(BuidPacketNo);
							BuildExHeader.SetCodeSize(encodeLength-VC3FECPayload.GetSize());

							BuildExHeader.CodeOffset = (byte)(VC3FECPacketHeaderEx.GettagOffset() + 1 + VC3FECPayload.GetSize());
							BuildExHeader.tagOffset = (byte)VC3FECPacketHeaderEx.GettagOffset();

							BuildPayload.SetPayloadlen(size);

							try 
							{
								lpFECPktBuf = JavaStruct.pack(BuildExHeader);
							}
							catch (StructException e) 
							{
								e.printStackTrace();
								System.out.println("BuildPacket pack(VC3PacketHeaderEx) catch error!");
								lpFECPktBuf = null;
							}

							if (lpFECPktBuf == null)
							{
								return -4;
							}

							System.arraycopy(lpFECPktBuf, 0, sendBuffer, 256, VC3FECPacketHeaderEx.GetSize());
							lnBuildLen = VC3FECPacketHeaderEx.GetSize();

							System.arraycopy(encodeBuffers[i].array(), 0, sendBuffer, (256 + VC3FECPacketHeaderEx.GetSize()), encodeLength);
							lnBuildLen += encodeLength;

							try 
							{
								BuildCallBack.onSendData(sendBuffer, 256, lnBuildLen, BuildUser);
							}
							catch(Exception e) 
							{
								e.printStackTrace();
								System.out.println("BuildPacket 1 BuildCallBack.onSendData catch error!");
							}
						}
						BuidGroupIntraNo++;
					}

					// Starts the next group; the BuidPacketNo increment below counts data packets
					// only, so parity packets consume no packet numbers.
					encodeLength = 0;
					BuidGroupIntraNo = 0;
					BuidGroupNo++;
				}
			}
			BuidPacketNo++;
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
			System.out.println("BuildPacket catch error!");
		}
		return 0;
	}

	/**
	 * Clearing the callback makes later BuildPacket calls return -2; the buffers and counters are
	 * kept.
	 */
	@Override
	public int ReleaseBuild() 
	{
		BuildCallBack = null;
		return 0;
	}

	/**
	 * Returns -1 without a resume callback. Otherwise it clears all receive counters and group
	 * state and allocates the 16 per-slot packet and payload buffers; parity buffers are allocated
	 * lazily when parity arrives or during recovery.
	 */
	@Override
	public int InitResume(IResumeCallback fc, IFrameNoCallback f, int user) 
	{
		if(fc == null) 
		{
			return -1; 
		}
		ResumeCallBack = fc;
		FrameNoCallBack = f;
		ResumeUser = user;
		RecveTick = 0;
		ResPacketNo = 0;
		ResGroupNo = 0;
		ResFinGopNo = -1;
		ResGroupIntraNo = 0;
		ResPacketType = 0;
		bLostPacket = false;
		ResumeFlag1 = 0;
		ResumeFlag2 = 0;
		netSize = 0;
		maxPayloadLen = 0;

		resumeGroupParam = 0;
		resumeParityCount = 0;

		for (int i = 0; i < 16; i++)
		{
			resumeBuffers[i] = ByteBuffer.allocateDirect(2560);
			resumePayloadBufs[i] = ByteBuffer.allocateDirect(2304);
		}
		return 0;
	}

	/**
	 * Stores one incoming packet by its GroupIntraNo. Data packets are delivered at once while no
	 * sequence gap has been seen in the group, and are held otherwise. Parity packets are kept for
	 * recovery, and the group is flushed on the last parity index, a new group number or a new
	 * group parameter. Negative results mean bad sizes, an unpack failure or an out-of-range
	 * index, and caught exceptions end in 0.
	 */
	@Override
	public int ResumePacket(byte[] pData, int offset, int len, int flag1, int flag2) 
	{
		if(pData == null || len <= 0) 
		{
			return -1;
		}

		if(ResumeCallBack == null) 
		{
			return -2;
		}

		try 
		{
			// Changed flags, or a receive gap over FEC_TIMEOUT, drop the partial group through
			// ResetGroup without delivering its held packets.
			if(ResumeFlag1 != flag1 || ResumeFlag2 != flag2)
			{
				ResetGroup();
				ResumeFlag1 = flag1;
				ResumeFlag2 = flag2;
			}

			if(RecveTick > 0 && System.currentTimeMillis() - RecveTick > FEC_TIMEOUT)
			{
				ResetGroup();
			}

			RecveTick = System.currentTimeMillis();

			int headerSize;

			// 83 in the first byte marks the extended header
			if(83 == pData[offset])
			{
				ResumeExHeader.Reset();
				byte[] Bytes = new byte[32];
				System.arraycopy(pData, offset, Bytes, 0, VC3FECPacketHeaderEx.GetSize());
				try 
				{
					JavaStruct.unpack(ResumeExHeader, Bytes);
				}
				catch (StructException e) 
				{
					e.printStackTrace();
					System.out.println("ResumePacket unpack ResumeHeaderEx catch error!");
					return -3;
				}

				int netSizeEx = ResumeExHeader.GetNetSizeEx();
				headerSize = ResumeExHeader.GetNetSize();

				// len must cover the bytes before the data (netSizeEx) and at most 2048 bytes
				// after them.
				if(len < netSizeEx || len > netSizeEx + 2048)
				{
					return -3;
				}

				if(netSizeEx < 0 || netSizeEx > 256)
				{
					return -4;
				}

				// A switch between short and extended headers resets the group, because stored
				// packets are later parsed with the header type of ResPacketType.
				if(ResumeExHeader.GetPacketType() != ResPacketType)
				{
					ResetGroup();
					ResPacketType = ResumeExHeader.GetPacketType();
				}

				// Packets whose version is not 2 bypass FEC: FEC type 0 is delivered straight from
				// offset + netSizeEx, and anything else is rejected with -4.
				if(ResumeExHeader.Getversion() != 2)
				{
					if(ResumeExHeader.GetFECType() == 0)
					{
						try 
						{
							ResumeCallBack.onResumeData(pData, offset + netSizeEx, len - netSizeEx, ResumeUser, Channel, ResumeFlag1, ResumeFlag2);
						}
						catch(Exception e) 
						{
							e.printStackTrace();
							System.out.println("ResumePacket ResumeCallBack.onResumeData catch error!");
						}
						return 0;
					}
					return -4;
				}
			}
			else
			{
				ResumeHeader.Reset();
				byte[] Bytes = new byte[32];
				System.arraycopy(pData, offset, Bytes, 0, VC3FECPacketHeader.GetSize());
				try 
				{
					JavaStruct.unpack(ResumeHeader, Bytes);
				}
				catch (StructException e) 
				{
					e.printStackTrace();
					System.out.println("ResumePacket unpack ResumeHeader catch error!");
					return -3;
				}

				int netSizeEx = ResumeHeader.GetNetSizeEx();
				headerSize = ResumeHeader.GetNetSize();

				if(len < netSizeEx || len > netSizeEx + 2048)
				{
					return -3;
				}

				if(netSizeEx < 0 || netSizeEx > 256)
				{
					return -4;
				}

				if(ResumeHeader.GetPacketType() != ResPacketType)
				{
					ResetGroup();
					ResPacketType = ResumeHeader.GetPacketType();
				}

				if(ResumeHeader.Getversion() != 2)
				{
					if(ResumeHeader.GetFECType() == 0)
					{
						try 
						{
							ResumeCallBack.onResumeData(pData, offset + netSizeEx, len - netSizeEx, ResumeUser, Channel, ResumeFlag1, ResumeFlag2);
						}
						catch(Exception e) 
						{
							e.printStackTrace();
							System.out.println("ResumePacket 1 ResumeCallBack.onResumeData catch error!");
						}
						return 0;
					}
					return -4;
				}
			}

			// headerSize marks where the part stored in resumePayloadBufs or parityBuffers begins,
			// so it must lie inside the packet.
			if(headerSize < 0 || headerSize > len)
			{
				return -4;
			}

			byte FecType;
			long PacketNo;
			int netSizeEx;
			short TotalParityCount;
			long GroupNo;
			byte GroupIntraNo;

			// The header is parsed again, this time chosen by ResPacketType, which the block above
			// has just set from this same packet.
			if(ResPacketType == 0)
			{
				ResumeHeader.Reset();
				byte[] Bytes = new byte[32];
				System.arraycopy(pData, offset, Bytes, 0, VC3FECPacketHeader.GetSize());
				try 
				{
					JavaStruct.unpack(ResumeHeader, Bytes);
				}
				catch (StructException e) 
				{
					e.printStackTrace();
					System.out.println("ResumePacket 2 unpack ResumeHeader catch error!");
					return -3;
				}

				netSizeEx = ResumeHeader.GetNetSizeEx();

				// The first packet after a reset fixes the group parameter and parity count. A
				// different parameter later flushes the current group first, so that group is
				// decoded with its own parity count.
				if(resumeParityCount == 0)
				{
					resumeGroupParam = ResumeHeader.GroupParam;
					if(resumeGroupParam < 0 || resumeGroupParam >= SWVC3_RS_FEC_MATRIX_MAX)
					{
						return -5;
					}
					resumeParityCount = RSMatrix[resumeGroupParam];
					maxPayloadLen = 0;
				}
				else if(resumeGroupParam != ResumeHeader.GroupParam)
				{
					flushResumeGroup(ResGroupNo);
					resumeGroupParam = ResumeHeader.GroupParam;
					if(resumeGroupParam < 0 || resumeGroupParam >= SWVC3_RS_FEC_MATRIX_MAX)
					{
						return -5;
					}
					resumeParityCount = RSMatrix[resumeGroupParam];
					maxPayloadLen = 0;
				}

				TotalParityCount = resumeParityCount;
				GroupIntraNo = ResumeHeader.GroupIntraNo;
				FecType = ResumeHeader.GetFECType();
				PacketNo = ResumeHeader.GetPacketNo();
				GroupNo = ResumeHeader.GetGroupNo();
				netSize = ResumeHeader.GetNetSize();
				maxPayloadLen = maxPayloadLen < len - netSize ? len - netSize : maxPayloadLen;
			}
			else
			{
				ResumeExHeader.Reset();
				byte[] Bytes = new byte[32];
				System.arraycopy(pData, offset, Bytes, 0, VC3FECPacketHeaderEx.GetSize());
				try 
				{
					JavaStruct.unpack(ResumeExHeader, Bytes);
				}
				catch (StructException e) 
				{
					e.printStackTrace();
					System.out.println("ResumePacket 2 unpack ResumeHeaderEx catch error!");
					return -3;
				}

				netSizeEx = ResumeExHeader.GetNetSizeEx();

				if(resumeParityCount == 0)
				{
					resumeGroupParam = ResumeExHeader.GroupParam;
					if(resumeGroupParam < 0 || resumeGroupParam >= SWVC3_RS_FEC_MATRIX_MAX)
					{
						return -5;
					}
					resumeParityCount = RSMatrix[resumeGroupParam];
				}
				else if(resumeGroupParam != ResumeExHeader.GroupParam)
				{
					flushResumeGroup(ResGroupNo);
					resumeGroupParam = ResumeExHeader.GroupParam;
					if(resumeGroupParam < 0 || resumeGroupParam >= SWVC3_RS_FEC_MATRIX_MAX)
					{
						return -5;
					}
					resumeParityCount = RSMatrix[resumeGroupParam];
					maxPayloadLen = 0;
				}

				TotalParityCount = resumeParityCount;
				GroupIntraNo = ResumeExHeader.GroupIntraNo;
				FecType = ResumeExHeader.GetFECType();
				PacketNo = ResumeExHeader.GetPacketNo();
				GroupNo = ResumeExHeader.GetGroupNo();
				netSize = ResumeExHeader.GetNetSize();
				maxPayloadLen = maxPayloadLen < len - netSize ? len - netSize : maxPayloadLen;
			}

			// FEC type 0 is a data packet; the frame number callback sees every one of them,
			// including duplicates.
			if(FecType == 0) 
			{
				if(FrameNoCallBack != null) 
				{
					FrameNoCallBack.onFrameNoCallback((int)PacketNo, ResumeUser);
				}

				// A new group number flushes the old group and then adopts the packet's number,
				// which overrides the increment done inside flushResumeGroup.
				if(ResGroupNo != GroupNo)
				{
					flushResumeGroup(ResGroupNo);
					ResGroupNo = GroupNo;  
				}

				if(GroupIntraNo < 0 || GroupIntraNo >= 16)
				{
					return -5;
				}

				// ResPacketNo holds the number expected next, so any gap sets bLostPacket until
				// the group is flushed. This includes the first packet after a reset unless its
				// number is 0. From then on, data packets are held and delivered by
				// flushResumeGroup in slot order.
				if(ResPacketNo != PacketNo)
				{
					bLostPacket = true;
				}

				// Both slot buffers are cleared before the copy, so recovery sees zeros past this
				// packet's payload. State 3 after an immediate delivery stops flushResumeGroup
				// from delivering the same packet again. A repeated GroupIntraNo is only logged.
				if(packetReceived[GroupIntraNo] == 0) 
				{
					byte[] array1 = resumeBuffers[GroupIntraNo].array();
					byte[] array2 = resumePayloadBufs[GroupIntraNo].array();
					for(int i=0; i<2560; i++)
					{
						array1[i] = 0;

						if(i < 2304)
						{
							array2[i] = 0;
						}
					}

					System.arraycopy(pData, offset, resumeBuffers[GroupIntraNo].array(), resumeBuffers[GroupIntraNo].arrayOffset(), len);	
					System.arraycopy(pData, offset + headerSize, resumePayloadBufs[GroupIntraNo].array(), resumePayloadBufs[GroupIntraNo].arrayOffset(), len - headerSize);	

					packetReceived[GroupIntraNo] = 1;

					if(!bLostPacket) 
					{
						try 
						{
							ResumeCallBack.onResumeData(pData, offset + netSizeEx, len - netSizeEx, ResumeUser, Channel, ResumeFlag1, ResumeFlag2);
						}
						catch(Exception e) 
						{
							e.printStackTrace();
							System.out.println("ResumePacket 2 ResumeCallBack.onResumeData catch error!");
						}

						packetReceived[GroupIntraNo] = 3;
					}

					ResGroupIntraNo += 1;
					ResPacketNo = PacketNo + 1; 
					return 0;
				}

				System.out.println("CSWVC3RSFEC ResumePacket data Repeat Packet nGroupIntraNo = " + (int)GroupIntraNo);
			}
			else
			{
				// Any FEC type other than 0 or 1 returns -7.
				if(1 != FecType)
				{
					return -7;
				}

				// With all 16 data slots filled, parity is no longer needed and is dropped.
				if(countReceivedData() == 16)
				{
					return 0;
				}

				int ParityIndex = GroupIntraNo - 16;
				if(ParityIndex < 0 || ParityIndex >= TotalParityCount)
				{
					return -6;
				}

				// Only the latest parity packet's full bytes are kept in parityHeaderBuf; its body
				// goes into parityBuffers at ParityIndex.
				if(packetReceived[GroupIntraNo] == 0) 
				{
					if(parityHeaderBuf[0] == null)
					{
						parityHeaderBuf[0] = ByteBuffer.allocateDirect(2304);
					}

					if(parityBuffers[ParityIndex] == null)
					{
						parityBuffers[ParityIndex] = ByteBuffer.allocateDirect(2304);
					}

					System.arraycopy(pData, offset, parityHeaderBuf[0].array(), 0, len);
					System.arraycopy(pData, offset + headerSize, parityBuffers[ParityIndex].array(), parityBuffers[ParityIndex].arrayOffset(), len - headerSize);

					packetReceived[GroupIntraNo] = 1;
					ResGroupIntraNo += 1;

					// Arrival of the last parity index, 16 + TotalParityCount - 1, closes the
					// group; with 4 parity packets that is GroupIntraNo 19. If that packet is
					// lost, the group is flushed only when a packet of another group or parameter
					// arrives.
					if(GroupIntraNo == 16 + TotalParityCount - 1) 
					{
						flushResumeGroup(ResGroupNo);
					}
				}
				else 
				{
					System.out.println("CSWVC3RSFEC ResumePacket Redu Repeat Packet nGroupIntraNo = " + (int)GroupIntraNo);
				}
			}
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			System.out.println("ResumePacket catch error!");
		}
		return 0;
	}

	/**
	 * Clearing the callbacks makes ResumePacket return -2 and flushResumeGroup return at once.
	 */
	@Override
	public int ReleaseResume() 
	{
		ResumeCallBack = null;
		FrameNoCallBack = null;
		return 0;
	}

	/**
	 * Clears all receive state without delivering anything, unlike flushResumeGroup, so held but
	 * undelivered packets are lost. Flags, callbacks and buffers are kept.
	 */
	private void ResetGroup() 
	{
		ResPacketType = 0;
		RecveTick = 0;
		ResPacketNo = 0;
		ResGroupNo = 0;
		ResFinGopNo = -1;
		ResGroupIntraNo = 0;
		bLostPacket = false;
		netSize = 0;
		maxPayloadLen = 0;
		resumeGroupParam = 0;
		resumeParityCount = 0;
		for (int i = 0; i < 16+96; ++i)
		{
			packetReceived[i] = 0;
		}
	}

	/**
	 * Tries recovery first and does not check its result, so a failed recovery still delivers what
	 * was received. It then delivers each slot in state 1 whose stored header carries the current
	 * ResGroupNo, taking CodeSize bytes from netSizeEx, so rebuilt packets go out the same way as
	 * received ones. Afterwards it advances ResGroupNo, records curGroupNo in ResFinGopNo and
	 * clears every slot state. A header unpack failure returns -3 before that reset.
	 */
	private int flushResumeGroup(long curGroupNo)
	{
		if ( ResumeCallBack == null ) {
			return 0;
		}

		recoverLostPackets();

		for ( int  i = 0; i < 16; ++i ) {
			if ( resumeBuffers[i] != null )
			{
				if(ResPacketType == 0) 
				{
					ResumeHeader.Reset();
					byte[] Bytes = new byte[32];
					System.arraycopy(resumeBuffers[i].array(), resumeBuffers[i].arrayOffset(), Bytes, 0, VC3FECPacketHeader.GetSize());
					try 
					{
						JavaStruct.unpack(ResumeHeader, Bytes);    
					}
					catch (StructException e) 
					{
						e.printStackTrace();
						System.out.println("SendResumePacket unpack ResumeHeader catch error!");
						return -3;
					}

					int netSizeEx = ResumeHeader.GetNetSizeEx();

					if(packetReceived[i] == 1 && ResGroupNo == ResumeHeader.GetGroupNo()) 
					{ 
						try 
						{
							ResumeCallBack.onResumeData(resumeBuffers[i].array(), resumeBuffers[i].arrayOffset() + netSizeEx, ResumeHeader.GetCodeSize(), ResumeUser, Channel, ResumeFlag1, ResumeFlag2);
						}
						catch(Exception e) 
						{
							e.printStackTrace();
							System.out.println("SendResumePacket ResumeCallBack.onResumeData catch error!");
						}
					}
				} else{
					ResumeExHeader.Reset();
					byte[] Bytes = new byte[32];
					System.arraycopy(resumeBuffers[i].array(), resumeBuffers[i].arrayOffset(), Bytes, 0, VC3FECPacketHeaderEx.GetSize());
					try 
					{
						JavaStruct.unpack(ResumeExHeader, Bytes);    
					}
					catch (StructException e) 
					{
						e.printStackTrace();
						System.out.println("SendResumePacket unpack ResumeHeaderEx catch error!");
						return -3;
					}

					int netSizeEx = ResumeExHeader.GetNetSizeEx();

					if(packetReceived[i] == 1 && ResGroupNo == ResumeExHeader.GetGroupNo()) 
					{ 
						try 
						{
							ResumeCallBack.onResumeData(resumeBuffers[i].array(), resumeBuffers[i].arrayOffset() + netSizeEx, ResumeExHeader.GetCodeSize(), ResumeUser, Channel, ResumeFlag1, ResumeFlag2);
						}
						catch(Exception e) 
						{
							e.printStackTrace();
							System.out.println("SendResumePacket 2 ResumeCallBack.onResumeData catch error!");
						}
					}
				}
			}
		}

		ResGroupIntraNo = 0;
		bLostPacket = false;
		ResGroupNo++;
		ResFinGopNo = curGroupNo;
		maxPayloadLen = 0;
		for (int i = 0; i < 16+96; ++i)
		{
			packetReceived[i] = 0;
		}
		return 0;
	}

	/**
	 * Lists the erasures as missing data slots, then missing parity slots, ending with -1, and
	 * decodes only when they do not exceed the parity count. Returns 0 when no data slot is
	 * missing, -1 without a parity count, -2 when too many slots are missing, -3 or -4 for bad
	 * sizes or pack errors, or the codec's nonzero result.
	 */
	private int recoverLostPackets ()
	{
		if ( resumeParityCount == 0 )
		{
			return -1;
		}
		short TotalParityCount = resumeParityCount;

		int nRet = 0;

		int erased[] = new int[161];
		int nNumErased = 0;

		for ( int i = 0; i < 16; i++ ) {
			if ( packetReceived[i] == 0 ) {
				System.out.println("ResumeData packet lost i = " + i);
				erased[nNumErased] = i;
				nNumErased++;
			}
		}

		if ( nNumErased == 0 ) {
			return 0;
		}

		long nSrcPacketNo = 0;

		VC3FECPacketHeader TmpRecvHeader = null;
		VC3FECPacketHeaderEx TmpRecvHeaderEx = null;

		// Parity slots that were never received get a buffer anyway, so the decoder has a place to
		// write them. The header in parityHeaderBuf is read once for netSize and the first data
		// packet number, which is the parity PacketNo minus 15.
		for ( int  i = 0; i < TotalParityCount; i++ ) {
			if ( parityBuffers[i] == null ) {
				parityBuffers[i] = ByteBuffer.allocateDirect(2304);
			}

			if ( packetReceived[16 + i] > 0 ) {
				if ( ResPacketType == 0 ) {
					if ( TmpRecvHeader == null ) {
						TmpRecvHeader = new VC3FECPacketHeader();
						TmpRecvHeader.Reset();
						byte[] Bytes = new byte[32];
						System.arraycopy(parityHeaderBuf[0].array(), 0, Bytes, 0, VC3FECPacketHeader.GetSize());
						try 
						{
							JavaStruct.unpack(TmpRecvHeader, Bytes);    
						}
						catch (StructException e) 
						{
							e.printStackTrace();
							System.out.println("ResumeData unpack Resheader catch error!");
							return -3;
						}
						netSize = TmpRecvHeader.GetNetSize();
						nSrcPacketNo = TmpRecvHeader.GetPacketNo() - 15;
					}
				} else {
					if ( TmpRecvHeaderEx == null ) {
						TmpRecvHeaderEx = new VC3FECPacketHeaderEx();
						TmpRecvHeaderEx.Reset();
						byte[] Bytes = new byte[32];
						System.arraycopy(parityHeaderBuf[0].array(), 0, Bytes, 0, VC3FECPacketHeaderEx.GetSize());
						try 
						{
							JavaStruct.unpack(TmpRecvHeaderEx, Bytes);    
						}
						catch (StructException e) 
						{
							e.printStackTrace();
							return -3;
						}
						netSize = TmpRecvHeaderEx.GetNetSize();
						nSrcPacketNo = TmpRecvHeaderEx.GetPacketNo() - 15;
					}
				}
			} else {
				erased[nNumErased] = 16 + i;
				nNumErased++;
			}
		}

		// Reaching the decode requires at least one missing data slot and no more erasures than
		// parity packets, so at least one parity packet was received and the template header is
		// set. With 4 parity packets, 2 lost data and 1 lost parity give 3 erasures and decode; 3
		// lost data and 2 lost parity give 5 and return -2.
		erased[nNumErased] = -1;
		if ( nNumErased > TotalParityCount ) {
			return -2;
		}

		if ( netSize <= 0 || netSize > 256 ) {
			return -3;
		}

		// Rounds up to a multiple of 4 as the sender did with encodeLength; 1001 becomes 1004,
		// which must still fit the 2304-byte payload slots.
		maxPayloadLen = (maxPayloadLen + 3) & ~3;

		if ( maxPayloadLen < 0 || maxPayloadLen > 2304 ) {
			return -3;
		}

		nRet = codec.matrix_decode (16, TotalParityCount, 8, erased, resumePayloadBufs, parityBuffers, maxPayloadLen);

		if ( nRet != 0 ) {
			return nRet;
		}


		// Each rebuilt slot gets the parity template header with its own GroupIntraNo, a packet
		// number of first number plus slot, and a CodeSize read from the decoded payload struct.
		// The decoded bytes follow that header, so flushResumeGroup can parse the slot like a
		// received packet.
		for ( int  i = 0; i < 16; i++ ) {
			if ( packetReceived[i] == 0 ) {
				if ( ResPacketType == 0 ) {
					TmpRecvHeader.GroupIntraNo = (byte)i;
					TmpRecvHeader.SetPacketNo((int) (nSrcPacketNo + i));
					byte[] Bytes = new byte[32];
					System.arraycopy(resumePayloadBufs[i].array(), resumePayloadBufs[i].arrayOffset(), Bytes, 0, VC3FECPayload.GetSize());
					try 
					{
						JavaStruct.unpack(ResumePayload, Bytes);    
					}
					catch (StructException e) 
					{
						e.printStackTrace();
						return -3;
					}
					TmpRecvHeader.SetCodeSize(ResumePayload.GetPayloadlen());

					byte[] lpFECPktBuf = null;
					try 
					{
						lpFECPktBuf = JavaStruct.pack(TmpRecvHeader);
					}
					catch (StructException e) 
					{
						e.printStackTrace();
					}

					if (lpFECPktBuf == null )
					{
						return -4;
					}

					System.arraycopy(lpFECPktBuf, 0, resumeBuffers[i].array(), resumeBuffers[i].arrayOffset(), TmpRecvHeader.GetNetSize());
					System.arraycopy(resumePayloadBufs[i].array(), resumePayloadBufs[i].arrayOffset(), resumeBuffers[i].array(), resumeBuffers[i].arrayOffset() + TmpRecvHeader.GetNetSize(), maxPayloadLen);
				} else {
					TmpRecvHeaderEx.GroupIntraNo = (byte)i;
					TmpRecvHeaderEx.SetPacketNo((int) (nSrcPacketNo + i));
					byte[] Bytes = new byte[32];
					System.arraycopy(resumePayloadBufs[i].array(), resumePayloadBufs[i].arrayOffset(), Bytes, 0, VC3FECPayload.GetSize());
					try 
					{
						JavaStruct.unpack(ResumePayload, Bytes);    
					}catch (StructException e) 
					{
						e.printStackTrace();
						return -3;
					}
					TmpRecvHeaderEx.SetCodeSize(ResumePayload.GetPayloadlen());

					byte[] lpFECPktBuf = null;
					try 
					{
						lpFECPktBuf = JavaStruct.pack(TmpRecvHeaderEx);
					}
					catch (StructException e) 
					{
						e.printStackTrace();
					}

					if (lpFECPktBuf == null )
					{
						return -4;
					}

					System.arraycopy(lpFECPktBuf, 0, resumeBuffers[i].array(), resumeBuffers[i].arrayOffset(), TmpRecvHeaderEx.GetNetSize());
					System.arraycopy(resumePayloadBufs[i].array(), resumePayloadBufs[i].arrayOffset(), resumeBuffers[i].array(), resumeBuffers[i].arrayOffset() + TmpRecvHeaderEx.GetNetSize(), maxPayloadLen);
				}

				// Only a decoded length from 1 to 2047 marks the slot for delivery; other slots
				// stay at 0 and are skipped by the flush.
				if ( ResumePayload.GetPayloadlen() > 0 && ResumePayload.GetPayloadlen() < 2048) {
					packetReceived[i] = 1;
				}
			}	
		}

		return 0;
	}

	/**
	 * Counts data slots in state 1 or 3; parity slots from 16 upward are not counted.
	 */
	private int countReceivedData ( )
	{
		int nGroupDataCount = 0;
		for ( int  i = 0; i < 16 ; ++i )
		{
			if ( packetReceived[ i ] > 0 ) {
				nGroupDataCount++;
			}
		}
		return nGroupDataCount;
	}
}
