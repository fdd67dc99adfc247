package sw.pub;

public class TermProtoDef$TERMNOTIFY_E {
	/**
	 * Sub-types carried under CMD_TERM_NOTIFY.
	 */
	public final static int TERMNOTIFY_CONFCREATE = 0;
	public final static int TERMNOTIFY_OPEN_AV = 1;
	public final static int TERMNOTIFY_OPEN_AV_RET = 2;
	public final static int TERMNOTIFY_OFFLINEFILE = 3;
	public final static int TERMNOTIFY_RMTCTL = 4;
	public final static int TERMNOTIFY_RMTCTL_RESP = 5;
	public final static int TERMNOTIFY_SELVIDEOSTREAM = 6;
	public final static int TERMNOTIFY_CONFAPPINFO = 7;
	public final static int TERMNOTIFY_CONF_SET_VIDEOBANDMAX = 8;
	public final static int TERMNOTIFY_CONF_SET_VIDEOCODECMODE = 9;
	public final static int TERMNOTIFY_REGVAL = 10;
	/**
	 * Alias of REGVAL (10), so a receiver cannot tell the two apart by value.
	 */
	public final static int TERMNOTIFY_GETREGVAL = TERMNOTIFY_REGVAL;
	public final static int TERMNOTIFY_GETREGVAL_RET = 11;
	public final static int TERMNOTIFY_CONFIG = 12;
	public final static int TERMNOTIFY_CONFIG_RET = 13;
	public final static int TERMNOTIFY_SET_VIDEOQUALITY = 14;
	public final static int TERMNOTIFY_SET_VIDEOSUBTITLE = 15;
	/**
	 * The name is kept as spelled; references must use it exactly.
	 */
	public final static int ERMNOTIFY_SET_TERMLEVEL = 16;
	public final static int TERMNOTIFY_CONFCONTROL_CALL = 17;
	public final static int TERMNOTIFY_GEOINFO = 18;
	public final static int TERMNOTIFY_GEOINFO_RET = 19;
}
