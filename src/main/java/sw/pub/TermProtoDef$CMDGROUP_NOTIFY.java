package sw.pub;

public class TermProtoDef$CMDGROUP_NOTIFY {
	/**
	 * Sub-operations carried under CMD_CMDGROUP_NOTIFY.
	 */
	public final static int CREATE = 0;
	public final static int DELETE = 1;
	public final static int ENABLE = 2;
	public final static int GETIDLIST = 3;
	public final static int GETINFO = 4;
	public final static int GETREPLACEINFO = 5;
}
