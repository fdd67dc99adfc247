package sw.vc3.newua;

// 命令常量
public class MsgSvrUA$CMDName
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
