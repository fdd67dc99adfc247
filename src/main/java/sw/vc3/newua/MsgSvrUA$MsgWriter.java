package sw.vc3.newua;

import java.nio.ByteBuffer;

/**
 * Native message builder: call BeginReq or BeginRsp first, then parameters and content, then
 * WriteEndZero, then read the result with GetMsg.
 */
public class MsgSvrUA$MsgWriter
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
