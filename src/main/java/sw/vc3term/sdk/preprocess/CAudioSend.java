/*
 * Turns one encoded audio frame into network packets. doSendPreprocess places the payload at a
 * fixed spot in sendBuffer and writes headers backwards into the free space before it. Frames of
 * 800 bytes or more are split into chunks. Each frame or chunk goes to sendFrame, which either
 * passes it straight to sendToNet or feeds a Reed-Solomon FEC encoder, created on first use, whose
 * output comes back into sendToNet through SWFECSendCallback. sendToNet prepends the common and
 * VSTP headers and hands the finished packet to SendCallback; cfg must be a MPreSend.CfgAudio set
 * through init before any frame is sent.
 */
package sw.vc3term.sdk.preprocess;

import struct.JavaStruct;
import struct.StructException;

import sw.pub.LogFile;

/**
 * 发送前预处理实现
 */
public class CAudioSend extends CMPreSendBase {
	/**
	 * 发送帧头
	 */
	private CMediaPreDef.VC3AUDIOFRAMEHEADER audioFrameHeader = new CMediaPreDef.VC3AUDIOFRAMEHEADER();
	private CMediaPreDef.VC3COMMONHEADER commonHeader = new CMediaPreDef.VC3COMMONHEADER();
	private CMediaPreDef.VC3REPACKHEADER repackHeader = new CMediaPreDef.VC3REPACKHEADER();
	/**
	 * Reused for every frame and replaced by a larger array, never a smaller one, when a frame
	 * plus the 256-byte header space does not fit.
	 */
	private byte[] sendBuffer = new byte[1222];
	private CSWFECBase fecEncoder = null;
	private SWFECSendCallback fecSendCallback = new SWFECSendCallback();

	/**
	 * 前预处理实现：依次填写VC3AUDIOFRAMEHEADER结构体，数据过大时分包并填写VC3REPACKHEADER头
	 */
	@Override
	public void doSendPreprocess(int streamID, byte[] pbData, int offset, int length, long timeStamp, int netMode) {
		// Only netMode 0 is processed; any other value drops the frame without sending anything.
		if (offset < 0 || length < 0 || pbData == null || netMode != 0) {
			return;
		}
		// The payload starts at index 256, and the bytes before it are the room that every header
		// is written into, back to front.
		int offsetCodeData = 256;
		if (sendBuffer.length < offsetCodeData + length) {
			sendBuffer = new byte[offsetCodeData + length];
		}

		audioFrameHeader.Reset();
		audioFrameHeader.Common.subtype = 0;
		audioFrameHeader.Common.Setnextsegment((byte) 0);
		audioFrameHeader.Common.Setblocks((byte) 1);		
		audioFrameHeader.Common.Setformattag((byte) CMediaPreDef.GetVC3AudioCodec (((MPreSend.CfgAudio)cfg).codec));
		audioFrameHeader.SetFrameNo((short) streamID);
		audioFrameHeader.Common.CodeOffset = 2;
		int codeOffset = 2;

		// Format tag 7 (G722) gets a two-byte little-endian length prefix at 254..255, so the
		// payload still lands at 256 and the frame header goes before index 254; e.g. length 320
		// writes 0x40, 0x01 and records a code size of 322.
		if (audioFrameHeader.Common.Getformattag() != 7) { // 不是G722时，这个值为0
			codeOffset = 0;
		} else {  
			// G722时编码数据前写入两字节长度
			offsetCodeData = 254;
			sendBuffer[254] = (byte) (length & 0x000000FF);
			sendBuffer[255] = (byte) ((length >> 8) & 0x000000FF);
			length += codeOffset;
		}

		audioFrameHeader.Common.SetCodeSize((short) length);
		byte[] AudioFrameHeaderBuf = null;
		try {
			AudioFrameHeaderBuf = JavaStruct.pack(audioFrameHeader);
		} catch (StructException e1) {
			e1.printStackTrace();
			System.out.println("doSendPreprocess JavaStruct.pack catch error!");
		}

		if (AudioFrameHeaderBuf == null) {
			return;
		}

		System.arraycopy(pbData, offset, sendBuffer, offsetCodeData
				+ codeOffset, length - codeOffset);
		// offset now points at the first byte of the frame header, so sendBuffer[offset,
		// offset+length) holds header plus code data once length is increased below.
		offset = offsetCodeData - audioFrameHeader.GetSize();
		System.arraycopy(AudioFrameHeaderBuf, 0, sendBuffer, offset, audioFrameHeader
				.GetSize());
		length += audioFrameHeader.GetSize();

		if (length < 800) {
			sendFrame(sendBuffer, offset, length);

		} else if ((netMode & 1) != 1) {
			// Rounds up: a 1500-byte frame gives 1 + 1 = 2 chunks, of 800 and 700 bytes, with
			// repack offsets 0 and 800.
			int packcounter = (length / 800) + ((length % 800 != 0) ? 1 : 0);
			int i, off = 0;
			byte[] RepackHeaderBuf = null;

			for (i = 0; i < packcounter; i++) {
				repackHeader.Reset();
				repackHeader.Setoffset(off);
				repackHeader.Setpackcounter((short) packcounter);
				repackHeader.FrameNoLowByte = (byte) streamID;
				try {
					RepackHeaderBuf = JavaStruct.pack(repackHeader);
				} catch (StructException e1) {
					e1.printStackTrace();
					System.out.println("doSendPreprocess JavaStruct.pack RepackHeaderBuf catch error!");
					RepackHeaderBuf = null;
				}
				if (RepackHeaderBuf == null) {
					return;
				}

				// Each chunk's repack header goes just before it, and for the second and later
				// chunks this overwrites the tail of the chunk already sent, so sendFrame must be
				// done with those bytes when it returns.
				offset -= CMediaPreDef.VC3REPACKHEADER.GetSize();
				System.arraycopy(RepackHeaderBuf, 0, sendBuffer, offset, CMediaPreDef.VC3REPACKHEADER.GetSize());
				int packLength = (length < 800 ? length : 800) + CMediaPreDef.VC3REPACKHEADER.GetSize();

				// 在为audio组装好网络包后，使用分离网络字节流的方式来发送数据包
				sendFrame(sendBuffer, offset, packLength);

				offset += packLength;
				off += 800;
				// length holds the bytes still unsent, which makes the final chunk's packLength
				// the remainder plus the repack header.
				length -= 800;
				if (length <= 0) break;
			}
		}
		return;
	}
	/**
	 * Returns 0 in the FEC path, where the packet is only handed to the encoder; the encoder is
	 * built once, with its matrix index offset by fecLostPercent, and keeps that setting
	 * afterwards.
	 */
	private int sendFrame(byte[] data, int offset, int length) {
		if (((MPreSend.CfgAudio)cfg).fecLostPercent == 0) {
			return sendToNet(data, offset, length);
		} else {
			if (fecEncoder == null) {
				fecEncoder = new CSWVC3RSFEC();
				fecEncoder.InitBuildFEC(4, ((MPreSend.CfgAudio)cfg).fecLostPercent + CSWFECBase.FECMatrixIndex.FECMatrix_RS_Base,
						fecSendCallback, 0, (byte)0);
			}
			fecEncoder.BuildPacket(data, offset, length, this.mediaId);
		}
		return 0;
	}
	/**
	 * Needs VC3COMMONHEADER plus VSTP bytes free before offset in data, since both headers are
	 * copied there; returns -1 without sending if either header fails to pack.
	 */
	private int sendToNet(byte[] data, int offset, int length) {
		commonHeader.Reset();
		byte[] VSTPHeaderBuf = null, commonHeaderBuf = null;
		try {
			VSTPHeaderBuf = JavaStruct.pack(VSTPHeader);
			commonHeaderBuf = JavaStruct.pack(commonHeader);
		} catch (StructException e1) {
			e1.printStackTrace();
			System.out.println("PreDealingSendToNet pack VSTPHeaderBuf catch error!");
			LogFile.i("AudioSend", "PreDealingSendToNet pack VSTPHeaderBuf catch error!");
		}
		if (commonHeaderBuf == null || VSTPHeaderBuf == null) {
			return -1;
		}

		offset -= CMediaPreDef.VC3COMMONHEADER.GetSize();
		System.arraycopy(commonHeaderBuf, 0, data, offset, CMediaPreDef.VC3COMMONHEADER
				.GetSize());
		length += CMediaPreDef.VC3COMMONHEADER.GetSize();

		offset -= CMediaPreDef.VSTP.GetSize();
		System.arraycopy(VSTPHeaderBuf, 0, data, offset, CMediaPreDef.VSTP.GetSize());
		length += CMediaPreDef.VSTP.GetSize();

		// Exceptions from the callback are caught and printed, so a failing consumer does not stop
		// the chunk loop in doSendPreprocess.
		if (SendCallback != null) {
			try {
				SendCallback.onAfterSendPreprocess(this.mediaId, this.cfg.mediaType, data, offset, length);	
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("PreDealingSendToNet onAfterSendPreprocess catch error!");
			}
		}
		return 0;
	}
	/**
	 * Routes packets produced by the FEC encoder into sendToNet so they get the same common and
	 * VSTP headers; the user argument is ignored.
	 */
	public class SWFECSendCallback implements CSWFECBase.ISendCallback {
		@Override
		public void onSendData(byte[] data, int offset, int length, int user) {
			sendToNet(data, offset, length);
		}
	};
}
