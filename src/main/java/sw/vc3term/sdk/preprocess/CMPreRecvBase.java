/*
 * Holds the media identity, callbacks and dejitter depth shared by receive preprocessors, with
 * empty defaults for packet numbering, receive handling and release that subclasses override.
 */
package sw.vc3term.sdk.preprocess;

public class CMPreRecvBase {
	public int mediaId = 0;
	public int mediaType = 0;
	public MPreRecv.IRecvPreprocessCallback RecvCallback = null;
	public MPreRecv.IRecvStatInfo StatCallback = null;

	public int jitterRestorePacks = 0;

	public void init(int mediaId, int mediaType, MPreRecv.IRecvPreprocessCallback cb, MPreRecv.IRecvStatInfo st) {
		this.mediaId = mediaId;
		this.mediaType = mediaType;
		this.RecvCallback = cb;
		this.StatCallback = st;
	}

	/**
	 * Only stores the depth; nothing in this class reads it.
	 */
	public void setDejitter(int maxPakcs) {
		this.jitterRestorePacks = maxPakcs;
	}

	/**
	 * 取得数据包编号，基类返回0
	 */
	public long GetPacketNum(byte[] buff, int offset, int len) {
		return 0;
	}
	/**
	 * 接收到音视频数据的前预处理方式
	 */
	public void doRecvPreprocess(byte[] buff, int offset, int len) {
	}

	public void release() {
	}
}
