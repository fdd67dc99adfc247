package sw.vc3.newua;

// 事件常量
public class  MsgSvrUA$EventCode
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
