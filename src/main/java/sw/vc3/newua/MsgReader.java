/*
 * Java wrapper around a native message-reader object addressed by a handle. The constructor
 * allocates it, Parse feeds it a buffer, and the getters then read the parsed protocol, command,
 * sequence, response fields, named parameters and content. Text crosses the native boundary as GBK
 * bytes and is converted by the two private helpers.
 */
package sw.vc3.newua;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class MsgReader
{
	private long nativeHandle = 0; // C++消息对象的指针
	
	public MsgReader()
	{
		nativeHandle = MsgSvrUA.MsgReader.New();
	}
	
	public long GetCSeq()
	{
		return MsgSvrUA.MsgReader.GetCSeq(nativeHandle);
	}
	
	public String GetCmd() 
	{
		return bytesToString(MsgSvrUA.MsgReader.GetCmd(nativeHandle));
	}
	public String GetCmdParam() 
	{
		return bytesToString(MsgSvrUA.MsgReader.GetCmdParam(nativeHandle));
	}
	public int GetContent(ByteBuffer data) 
	{
		return MsgSvrUA.MsgReader.GetContent(nativeHandle, data);
	}
	public String GetParam(String name) 
	{
		return bytesToString(MsgSvrUA.MsgReader.GetParam(nativeHandle, stringToBytes(name)));
	}
	public String GetProtocol() 
	{
		return bytesToString(MsgSvrUA.MsgReader.GetProtocol(nativeHandle));
	}
	public int GetRspCode() 
	{
		return MsgSvrUA.MsgReader.GetRspCode(nativeHandle);
	}
	public String GetRspDescription() 
	{
		return bytesToString(MsgSvrUA.MsgReader.GetRspDescription(nativeHandle));
	}
	public boolean IsReq() 
	{
		return MsgSvrUA.MsgReader.IsReq(nativeHandle);
	}
	public boolean IsRsp() 
	{
		return MsgSvrUA.MsgReader.IsRsp(nativeHandle);
	}
	public int Parse(ByteBuffer data, int limit) 
	{
		return MsgSvrUA.MsgReader.Parse(nativeHandle,data, limit);
	}
	public void Release()
	{
		// The zero check together with the reset makes a second Release do nothing. Calls made
		// after Release still pass handle 0 to native code.
		if(nativeHandle != 0)
			MsgSvrUA.MsgReader.Delete(nativeHandle);
		nativeHandle = 0;
	}
	private byte[] stringToBytes(String s)
	{
		byte[] by=null;
		try
		{
			by=s.getBytes("GBK");
		} catch (UnsupportedEncodingException e)
		{
			// On failure, null is returned and passed on to the native call.
			e.printStackTrace();
		}
		return by ;
	}
	private String bytesToString(byte[] b) 
	{
		// A null array from native code, or a missing GBK charset, yields an empty string rather
		// than null.
		String st=new String("");
		if(b!=null)
		{
			try {
				st=new String(b, "GBK");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		return st;
	}
}
