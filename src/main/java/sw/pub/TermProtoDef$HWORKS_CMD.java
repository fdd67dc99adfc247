package sw.pub;

public class TermProtoDef$HWORKS_CMD {
	/* 定义：VideoPlatform控制命令字 */
	public final static int HWORKS_CMD_CREATE = 0;
	public final static int HWORKS_CMD_INVITE = 1;
	public final static int HWORKS_CMD_INVITE_CANCEL = 2;
	public final static int HWORKS_CMD_INVITE_ACCEPT = 3;
	public final static int HWORKS_CMD_INVITE_REJECT = 4;
	public final static int HWORKS_CMD_REMOVE = 5;
	public final static int HWORKS_CMD_JOIN = 6;
	public final static int HWORKS_CMD_JOIN_CANCEL = 7;
	public final static int HWORKS_CMD_JOIN_ACCEPT = 8;
	public final static int HWORKS_CMD_JOIN_REJECT = 9;
	public final static int HWORKS_CMD_PULSE = 10;
	public final static int HWORKS_CMD_PULSE_RESPONSE = 11;
	public final static int HWORKS_CMD_LIST = 12;
	public final static int HWORKS_CMD_LEAVE = 13;
	public final static int HWORKS_CMD_STOP = 14;
	public final static int HWORKS_CMD_REPORTINFO = 15;
}
