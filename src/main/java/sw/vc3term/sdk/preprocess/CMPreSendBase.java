/*
 * Holds the configuration, send callback and VSTP header shared by send preprocessors. init must
 * run before a subclass's doSendPreprocess, which casts cfg and uses VSTPHeader.
 */
package sw.vc3term.sdk.preprocess;

/**
 * 前预处理配置数据及回调
 *
 */
public class CMPreSendBase {
	public int mediaId = 0;
	public MPreSend.Cfg cfg = null;
	public MPreSend.ISendPreprocessCallback SendCallback = null;
	public CMediaPreDef.VSTP VSTPHeader = new CMediaPreDef.VSTP();

	/**
	 * senderId becomes the VSTP source IP; mediaId is not set here and stays 0 unless it is
	 * assigned directly.
	 */
	public void init(int senderId, MPreSend.Cfg cfg, MPreSend.ISendPreprocessCallback cb) {
		this.cfg = cfg;
		this.SendCallback = cb;		
		this.VSTPHeader.Reset();
		this.VSTPHeader.SetuSourceIP(senderId);
	}
	/**
	 * Replaces only the config; the VSTP header and the callback keep their values.
	 */
	public void setCfg(MPreSend.Cfg newCfg) {
		this.cfg = newCfg;
	}
	public void doSendPreprocess(int streamID, byte[] pbData, int offset, int length, long timeStamp, int netMode) {

	}

	public void release() {
	}
}
