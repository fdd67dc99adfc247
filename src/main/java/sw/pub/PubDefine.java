/*
 * Sizing constants for encoded buffers: a 64 KiB minimum plus reserved head and tail byte counts.
 */
package sw.pub;

public class PubDefine {
	/**编码后的缓冲区大小最小值*/
	public static final int ENC_BUF_MIN_SIZE = (1024*64);
	/**给编码后的缓冲区预留的头部字节数*/				
	public static final int ENC_BUF_RESERVED_HEAD_LEN	= 256;
	/**给编码后的缓冲区预留的尾部字节数*/				
	public static final int ENC_BUF_RESERVED_END_LEN	= 64;
}
