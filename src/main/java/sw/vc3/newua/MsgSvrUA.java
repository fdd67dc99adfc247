package sw.vc3.newua;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class MsgSvrUA
{
	public final static String tag="MsgSvrUA";
	/**
	 * A shared 2048-byte direct buffer, allocated on first callback registration and never
	 * resized.
	 */
	public static ByteBuffer recvMsgBuf=null;
	public static MsgSvrUA$IUACallback uaCallback=null;

	static
	{
		System.loadLibrary("MsgSvrUA");
	}

	/**
	 * Called from native code; events are dropped while no callback is set.
	 */
	public static void onEventCallback(int type,int code)
	{
		if(uaCallback!=null)
			uaCallback.onMsgSvrEvent(type, code);
	}
	public static void onRecvMsgCallback(byte[] msg, ByteBuffer data, int limit)
	{
		if(uaCallback!=null)
		{
			try {
				// Assumes msg is non-null, because msg.length is read here.
				String msgStr=new String(msg, 0, msg.length, "GBK"); //CMSG格式为GBK
				uaCallback.onMsgSvrRecvMsg(msgStr,data, limit);
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * The buffer is allocated once; passing null only stops dispatching and does not free the
	 * buffer.
	 */
	public static void setMsgSvrCallback(MsgSvrUA$IUACallback callback)
	{
		if(recvMsgBuf==null)
			recvMsgBuf=ByteBuffer.allocateDirect(2048);	
		uaCallback=callback;
	}

	/**
	 设置消息服务器参数:过期时间

	 @param exp: 过期时间(秒)
	 */
	public static native void setExpires(int exp);

	/**
	 设置消息服务器参数:自动重连

	 @param reconn: 是否自动重连
	 @param wait_timeval: 自动重连等待时间(s)
	 */
	public static native void setAutoReconnect(boolean reconn,int wait_timeval);

	/**
	 设置消息服务端认证

	 @param authenticate: 是否需要认证
	 */
	public static native void setNeedIntercrossAuthenticate(boolean authenticate);
	/**
	 初始化消息服务

	 @return 0:成功
	 */
	public static native int init();

	/**
	 连接到消息分发服务器

	 @param server:服务器名或IP地址
	 @param port:端口
	 @param username/password:用户名/密码
	 @param is_tcp: 是否TCP
	 @param login_timeout:请求注册超时超时

	 @return 连接结果
	 */
	public static native boolean connect(String server,int port,String username,
										 String password,boolean is_tcp,int login_timeout);

	/**
	 断开与消息分发服务器的连接
	 */
	public static native void disconnect();

	/**
	 返回消息服务器名
	 */
	public static native String getServerName();

	/**
	 释放资源
	 */
	public static native void release();

	/**
	 发送消息

	 @param cmd: 命令
	 @param cmd_data: 命令内容
	 @param size: 内容长度

	 @return true:已发送消息
	 */
	public static native boolean sendMsg(String cmd,ByteBuffer cmd_data,int size);
}
