package sw.pub;

/***
 * 定义：系统扫描监控对象类型定制*
 */
public class TermProtoDef$SYSTEMSCAN	{
	/**
	 * Object types reported with the system scan request and response codes.
	 */
	public static final int TRANSMIT_STREAM_STATUS_OF_SENDER = 1;
	public static final int TRANSMIT_STREAM_STATUS_OF_RECEIVER = 2;
	public static final int TRANSMIT_STREAM_STATUS_OF_VS = 3;
	public static final int TRANSMIT_STREAM_STATUS_OF_SAG = 4;
}
