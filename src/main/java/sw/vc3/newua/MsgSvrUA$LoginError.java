package sw.vc3.newua;

// 消息服务器错误常量
public class MsgSvrUA$LoginError
{
	public final static int USER_NOT_EXIST=1;
	public final static int PASSWORD_ERROR=2;
	public final static int PARAM_ERROR=3;
	public final static int PAYMENT_REQUIRED=4;
	public final static int NOT_ACCEPT=5;
	public final static int FAKE_SERVER=6;
	public final static int OTHER=10;
}
