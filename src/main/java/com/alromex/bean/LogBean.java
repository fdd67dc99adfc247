package com.alromex.bean;

/**
 * One log line queued for upload.
 */
public class LogBean {

	/** The session the log server handed out at registration. */
	public static String SESSION = "";

	private static long SEQ_SP = 0;

	private static long NEXT_SEQ = 0;

	public long seq;
	public long time;
	public String msg;
	public String className;
	public int line;
	public String tag;
	public String func;

	public LogBean(String tag, String msg, String className, String func, int line) {
		synchronized (LogBean.class) {
			this.seq = ++NEXT_SEQ;
		}
		this.time = System.currentTimeMillis();
		this.tag = tag;
		this.msg = msg;
		this.className = className;
		this.func = func;
		this.line = line;
	}

	/** Records the seq of the last log that reached the server. */
	public static synchronized void SET_SEQ_SP(long seq) {
		SEQ_SP = seq;
	}

}
