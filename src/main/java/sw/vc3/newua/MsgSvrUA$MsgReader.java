package sw.vc3.newua;

import java.nio.ByteBuffer;

/**
 0: 消息对象首地址
 1: 协议
 2: SEQ
 3:CMD
 4:命令参数
 5:响应码
 6:响应描述
 7:名值参数
 8:消息内容
 */
public class MsgSvrUA$MsgReader
{
	/**
	 * Returns a native pointer; it must be passed to Delete exactly once.
	 */
	static public native long New();
	static public native void Delete(long handle);
	static public native int Parse(long handle, ByteBuffer data, int limit);
	/**
	 * Strings cross this interface as GBK bytes; a null result means the value is absent.
	 */
	static public native byte[] GetParam(long handle, byte[] name);
	static public native byte[] GetCmd(long handle);
	static public native byte[] GetProtocol(long handle);
	static public native byte[] GetRspDescription(long handle);
	static public native byte[] GetCmdParam(long handle);
	static public native long GetCSeq(long handle);
	static public native int GetRspCode(long handle);
	static public native boolean IsReq(long handle);
	static public native boolean IsRsp(long handle);
	static public native int GetContent(long handle, ByteBuffer data);
}
