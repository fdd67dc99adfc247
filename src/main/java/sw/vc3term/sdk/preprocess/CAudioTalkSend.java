/*
 * Wraps one talk-back audio buffer in a PATP header and passes it to SendCallback, starting at
 * index 256 of a reused buffer. The header is built from the sender's VSTP source IP and the
 * CfgTalk settings. Buffers of 1024 bytes or more go out as two packets that share the same
 * header, each carrying length/2 bytes.
 */
package sw.vc3term.sdk.preprocess;

import struct.JavaStruct;
import struct.StructException;

import sw.pub.LogFile;

/**
 * 对讲音频发送前预处理类
 */
public class CAudioTalkSend extends CMPreSendBase {

	private CMediaPreDef.PATP patHeader = new CMediaPreDef.PATP();

	private byte[] sendBuffer = new byte[2816];

	/**
	 * 发送预处理回调
	 */
	@Override
	public void doSendPreprocess(int streamID, byte[] pbData, int offset, int length, long timeStamp, int netMode) {
		if (offset < 0 || length < 0 || pbData == null || netMode != 0) {
			return;
		}

		// e.g. length 1500 gives payloadlen 750: the first packet carries bytes 0..749 and the
		// second 750..1499.
		int payloadlen = length;
		if (payloadlen >= 1024) {
			payloadlen /= 2;
		}
		// 组包头
		patHeader.Reset();
		patHeader.uSourceIP =  this.VSTPHeader.uSourceIP;
		patHeader.uDestIP = ((MPreSend.CfgTalk)cfg).uDestIP;
		patHeader.StreamType = ((MPreSend.CfgTalk)cfg).StreamType;
		patHeader.Reserved = ((MPreSend.CfgTalk)cfg).Reserved;
		// The payload length is stored byte-swapped through OverTurnShort, while the IP and type
		// fields are copied as they are.
		patHeader.wPayloadLen = CMediaPreDef.OverTurnShort((short)payloadlen);

		byte[] patHeaderBuf = null;
		try {
			patHeaderBuf = JavaStruct.pack(patHeader);
		} catch (StructException e) {
			e.printStackTrace();
			LogFile.i("AudioTalkSend", "doSendPreprocess JavaStruct.pack catch error!" + e.toString());
		}
		if (patHeaderBuf == null) {
			return;
		}

		// 第一包数据发送前的拷贝数据
		System.arraycopy(patHeaderBuf, 0, sendBuffer, 256, CMediaPreDef.PATP.GetSize());
		System.arraycopy(pbData, offset, sendBuffer, CMediaPreDef.PATP.GetSize() + 256, payloadlen);

		// 第一包数据发送
		SendCallback.onAfterSendPreprocess(this.mediaId, this.cfg.mediaType, sendBuffer, 256, CMediaPreDef.PATP.GetSize() + payloadlen);

		// 两包数据发送
		if (payloadlen < length) {
			// The second half overwrites the first in place behind the unchanged header, so the
			// callback must be finished with the first packet before it returns.
			System.arraycopy(pbData, offset + payloadlen, sendBuffer, CMediaPreDef.PATP.GetSize() + 256, payloadlen);

			SendCallback.onAfterSendPreprocess(this.mediaId, this.cfg.mediaType, sendBuffer, 256, CMediaPreDef.PATP.GetSize() + payloadlen);
		}
	}

}
