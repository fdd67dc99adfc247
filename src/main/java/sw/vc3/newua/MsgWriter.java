/*
 * Java wrapper around a native message-writer object addressed by a handle. A message is begun
 * with BeginReq or BeginRsp, filled with WriteParam and WriteContent, and finished with
 * WriteEndZero. It is then sized with GetMsgSize and copied out with GetMsg, and Release frees the
 * native object. String arguments are encoded as GBK before they reach native code.
 */
package sw.vc3.newua;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class MsgWriter
{
	private long nativeHandle=0;  // C++消息对象的指针
	
	public MsgWriter()
	{
		nativeHandle = MsgSvrUA.MsgWriter.New();
	}

	private byte[] stringToBytes(String s)
	{
		byte[] by=null;
		try
		{
			by=s.getBytes("GBK");
		} catch (UnsupportedEncodingException e)
		{
			// On failure, null is returned and passed on to the native writer.
			e.printStackTrace();
		}
		return by ;
	}

	public int BeginReq(String protocol, long cseq, String cmd) 
	{
		return MsgSvrUA.MsgWriter.BeginReq(nativeHandle, stringToBytes(protocol), cseq, stringToBytes(cmd));
	}

	public int BeginRsp(String protocol, long cseq, int rsp_code,String rsp_desc)
	{
		return MsgSvrUA.MsgWriter.BeginRsp(nativeHandle, stringToBytes(protocol), cseq, rsp_code, stringToBytes(rsp_desc));
	}
	public int GetMsg(ByteBuffer data) 
	{
		return MsgSvrUA.MsgWriter.GetMsg(nativeHandle, data);
	}
	public int GetMsgSize()
	{
		return MsgSvrUA.MsgWriter.GetMsgSize(nativeHandle);
	}
	public void Release()
	{
		// Zeroing the handle makes a second Release do nothing.
		if (nativeHandle!=0)
			MsgSvrUA.MsgWriter.Delete(nativeHandle);
		nativeHandle=0;
	}
	public int WriteContent(ByteBuffer data, int limit) 
	{
		return MsgSvrUA.MsgWriter.WriteContent(nativeHandle, data, limit);
	}
	public int WriteEndZero()
	{
		return MsgSvrUA.MsgWriter.WriteEndZero(nativeHandle);
	}
	public int WriteParam(String name, String value) 
	{
		return MsgSvrUA.MsgWriter.WriteParam(nativeHandle, stringToBytes(name), stringToBytes(value));
	}
	}
