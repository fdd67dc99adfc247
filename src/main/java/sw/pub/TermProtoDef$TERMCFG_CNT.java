package sw.pub;

public class TermProtoDef$TERMCFG_CNT {
	/**
	 * These values are indexes, 0 to 6, into terminal configuration.
	 */
	public final static int TERMCFG_BANDWIDTH = 0;
	public final static int TERMCFG_FRAMERATE = 1;
	public final static int TERMCFG_VIDEOSIZE_CODE	= 2;
	public final static int TERMCFG_VIDEOSIZE_CAP = 3;
	public final static int TERMCFG_MICVOL = 4;
	public final static int TERMCFG_SPKVOL = 5;
	public final static int TERMCFG_DDP = 6;
	/**
	 * Count of the entries above; it must stay one past the last index when an entry is added.
	 */
	public final static int TERMCFG_CNT = 7;
}
