package sw.vc3.newua;

import java.nio.ByteBuffer;

/**
 * Invoked from native threads through the MsgSvrUA static dispatchers.
 */
public interface MsgSvrUA$IUACallback
{
	public void onMsgSvrEvent(int type, int code);
	/**
	 * msgData is valid up to limit bytes.
	 */
	public void onMsgSvrRecvMsg(String msg_name,ByteBuffer msgData,int limit);
}
