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
	public static volatile MsgSvrUA.IUACallback uaCallback=null;

	static
	{
		System.loadLibrary("MsgSvrUA");
	}

	/**
	 * Called from native code; events are dropped while no callback is set.
	 */
	public static void onEventCallback(int type,int code)
	{
		MsgSvrUA.IUACallback cb=uaCallback;
		if(cb!=null)
			cb.onMsgSvrEvent(type, code);
	}
	public static void onRecvMsgCallback(byte[] msg, ByteBuffer data, int limit)
	{
		MsgSvrUA.IUACallback cb=uaCallback;
		if(cb!=null)
		{
			try {
				// Assumes msg is non-null, because msg.length is read here.
				String msgStr=new String(msg, 0, msg.length, "GBK"); //CMSG格式为GBK
				cb.onMsgSvrRecvMsg(msgStr,data, limit);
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
	public static void setMsgSvrCallback(MsgSvrUA.IUACallback callback)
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

// 命令常量
public static class CMDName
{
	public final static String CMD_REGISTER				="Reg";
	public final static String CMD_UNREGISTER			="UnReg";
	public final static String CMD_KEEPALIVE			="KeepAlive";
	public final static String CMD_QUERY_INFO			="QueryInfo";
	public final static String CMD_GET_TIME				="GetTime";
	public final static String CMD_INFO					="Info";
	public final static String CMD_NEW_PLACE_REG		="NewPlaceReg";
	public final static String CMD_VC3_OLD_PROTOCOL		="VC3OldProtocol";
	public final static String CMD_SVR_DNS_UPD			="SvrDnsUpd";
	public final static String CMD_CREATE_MEDIA			="CreateMedia";
	public final static String CMD_DESTROY_MEDIA		="DestroyMedia";
	public final static String CMD_IS_THERE				="IsThere";
	public final static String CMD_WHERE_IS				="WhereIs";
}

// 事件常量
public static class  EventCode
{
	public final static int CONNECTED=0x0001;
	public final static int CONNECT_FAILED=0x0002;
	public final static int LOGINED=0x0003;
	public final static int LOGIN_FAILED=0x0004;
	public final static int NEW_PLACE_LOGIN=0x0005;
	public final static int ALIVE_TIMEOUT=0x0006;
	public final static int SEND_FAILED=0x0007;
	public final static int RECV_FAILED=0x0008;
	public final static int DISCONNECT=0x0009;
}

/**
 * Invoked from native threads through the MsgSvrUA static dispatchers.
 */
public interface IUACallback
{
	public void onMsgSvrEvent(int type, int code);
	/**
	 * msgData is valid up to limit bytes.
	 */
	public void onMsgSvrRecvMsg(String msg_name,ByteBuffer msgData,int limit);
}

// 消息服务器错误常量
public static class LoginError
{
	public final static int USER_NOT_EXIST=1;
	public final static int PASSWORD_ERROR=2;
	public final static int PARAM_ERROR=3;
	public final static int PAYMENT_REQUIRED=4;
	public final static int NOT_ACCEPT=5;
	public final static int FAKE_SERVER=6;
	public final static int OTHER=10;
}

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
public static class MsgReader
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

/**
 * Native message builder: call BeginReq or BeginRsp first, then parameters and content, then
 * WriteEndZero, then read the result with GetMsg.
 */
public static class MsgWriter
{
		/**
		 构造

		 @return java  handle句柄c++指针地址
		 */
		static public native long New();

		/**
		 解构.释放内部内存

		 @param handle:消息对象指针
		 */
		static public native void Delete(long handle);

        /**
         开始写入请求

         @param handle:消息对象指针
         @param protocol: 协议
         @param cseq: SEQ序号
         @param cmd: 命令

         @return 0:OK 4:缓冲区长度出错 5:写入过程错误
         */
        static public native int BeginReq(long handle,byte[] protocol,long cseq,byte[] cmd);

        /**
         开始写入响应

         @param handle:消息对象指针
         @param protocol: 协议
         @param cseq: SEQ序号
         @param rsp_code: 响应码
         @param rsp_desc: 响应描述

         @return 0:OK 4:缓冲区长度出错 5:写入过程错误
         */
        static public native int BeginRsp(long handle, byte[] protocol,
                                          long cseq, int rsp_code, byte[] rsp_desc);

		/**
		 写入参数值

		 @param handle:消息对象指针
		 @param name: 参数名
		 @param value: 参数值   CMSG的格式都为GBK编码

		 @return 0:OK 4:缓冲区长度出错 5:写入过程错误
		 */
		static public native int WriteParam(long handle,byte[] name,byte[] value);

		/**
		 写入消息内容

		 @param handle:消息对象指针
		 @param data: 内容
		 @param size: 内容长度

		 @return 0:OK 4:缓冲区长度出错 5:写入过程错误
		 */
		static public native int WriteContent(long handle,ByteBuffer data,int size);

		/**
		 完成输出消息

		 @param handle:消息对象指针

		 @return 0:OK 4:缓冲区长度出错 5:写入过程错误
		 */
		static public native int WriteEndZero(long handle);

		/**
		 返回消息大小

		 @param handle:消息对象指针

		 @return 消息大小
		 */
		static public native int GetMsgSize(long handle);

		/**
		 返回消息

		 @param handle:消息对象指针
		 @param data: Buff对象

		 @return 写入的长度
		 */
		static public native int GetMsg(long handle,ByteBuffer data);
}
}
