/*
 * Sends and receives the terminal's UDP media streams: video, audio and, depending on
 * configuration, echo and screen-share streams, each on a fixed local port. Callers queue outgoing
 * frames with sendData into two FrameBuffers. One send thread drains them, picks the destination
 * (a direct address, a NAT-mapped public address, or every multi-point peer) and paces video
 * against a SmoothSend budget. Receive threads pass datagrams to a DataCallback after consuming
 * control frames that carry the learned public address, NAT probe requests and bandwidth-estimator
 * reports. A punch thread sends probes every few seconds, and a response thread answers queued
 * probes. init must run before start, because the send thread picks up the buffers init creates.
 */
package sw.vc3term.sdk;

import com.sinowave.bandwidthestimator.BandwidthEstimator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import struct.JavaStruct;
import struct.StructException;

import sw.pub.CEvent;
import sw.pub.FrameBuffers;
import sw.pub.LogFile;
import sw.pub.PubCfg;
import sw.pub.PubFun;
import sw.term.core.TransmitStat;
import sw.vc3term.sdk.preprocess.CMediaPreDef;
import sw.vc3term.sdk.preprocess.CVideoRecv;

/**
 * Owns every socket and worker thread. configLock guards destinations and socket references, and
 * sendLock serializes sends on a shared socket across the send, punch, NAT-response and
 * estimator-feedback paths.
 */
public class MediaStream{													// 码流，由此类负责发送或接收
	/**
	 * Every receive buffer is this size, so DatagramSocket.receive truncates any longer datagram
	 * to 1488 bytes.
	 */
	public static final int DATAGRAM_MAX_SIZE = 1488;						// UDP包最大长度
	private static final String TAG = "MediaStream";
	
	public static final int VIDEO_PORT = 7100;								// 视频的端口号
	public static final int SCREEN_PORT = 7200;
	public static final int SCREEN_CONTROL_PORT = 7202;
	public static final int SCREEN_CONTROL_PORT_CMD = 7201;
	/**
	 * NatPunchThread writes VIDEO_PORT + socket index into its probes, so the audio port has to
	 * stay exactly one above the video port.
	 */
	public static final int AUDIO_PORT = 7101;								// 音频的端口
	public static final int TALK_PORT  = 7102;
	public static final int DATA_PORT  = 7116;								// 数据的端口
	public static final int ECHO_PORT  = 7120;
	public static final int NAT_SERVER_PORT  = 7118;						// NAT打洞服务器
	
	public static final int AUDIO_SEND_BUF_BLOCK_COUNT = 512;				// 音频缓冲区块数
	/**
	 * SendThread treats a video backlog above 75% of this count (2048 * 75 / 100 = 1536 blocks) as
	 * overload and stops pacing until it drains.
	 */
	public static final int VIDEO_SEND_BUF_BLOCK_COUNT = 2048;				// 视频缓冲区块数
	public static final int AUDIO_SEND_BUF_BLOCK_SIZE = 160;				// 音频缓冲区块大小
	public static final int VIDEO_SEND_BUF_BLOCK_SIZE = 1024;				// 视频缓冲区块大小
	
	public static final int VIDEO_SOCK_RECV_BUF_SIZE = 2*1024*1024;			// 视频接收缓冲大小
	public static final int VIDEO_SOCK_SEND_BUF_SIZE = 2*1024*1024;			// 视频发送缓冲大小
	
	/**
	 * Gets one received datagram per call. type is the receiving thread's media type (1 audio, 2
	 * video, 8 screen share, 512 echo), and both callers here pass 0 as phyAddr. buf is the
	 * thread's receive buffer and is overwritten by the next receive, so the callee must copy
	 * anything it keeps.
	 */
	interface DataCallback {
		void onData(int type, byte[] buf, int phyAddr, int len, MediaStream stream);
	}
	
	private Object configLock = new Object();								// 配置信息锁
	private DataCallback callback = null;									// 数据回调
	private int transProto = 1;												// 传输协议
	
	/**
	 * start overwrites this with PubCfg.localIP. The punch thread reads it for the address field
	 * of its probes and compares it with the learned public IP.
	 */
	private String localIP = "0.0.0.0";											// 本端绑定的IP
	private String hostName = null;											// 主机名称
	
	/**
	 * Set from the first public-address frame. When a peer's NAT entry shows this same public IP,
	 * both ends are behind one NAT, and the private address is used instead of the mapped one.
	 */
	private String localExtIp = null;										// 本机对外IP
	
	// NAT功能
	private boolean p2pVideo = false;										// 视频设备是否私网
	private InetAddress videoDstAddr = null;								// 视频目标设备地址
	/**
	 * A non-zero port set through setDstIP overrides both the default port and any NAT mapping in
	 * SendThread.
	 */
	private int videoDstPort = 0;
	
	private boolean p2pAudio = false;										// 音频设备是否私网
	private InetAddress audioDstAddr = null;								// 音频目标设备地址
	private int audioDstPort = 0;
	
	/**
	 * Address the punch thread probes. null turns those probes off.
	 */
	private InetAddress vsAddr = null;	
	/**
	 * In new-UA mode the punch thread writes this id over the address field of its probes. Zero is
	 * never stored by setMediaID.
	 */
	private int mediaId = 0;
	
	// /NAT功能
	
	private DatagramSocket videoSocket = null;								// 视频套接字
	private DatagramSocket audioSocket = null;								// 音频套接字
	private DatagramSocket echoSocket = null;
	
	private RecvThread videoRecvThread = null;								// 视频接收线程
	private RecvThread audioRecvThread = null;								// 音频接收线程
	private RecvThread echoRecvThread = null;
	private DirectShareRecvThread directShareRecvThread = null;
	private ScreenControlThread screenControlThread = null;	
	private NatPunchThread natPunchThread = null;							// 打洞线程
	private SendThread sendThread = null;									// 发送线程
	
	// NAT功能
	private NatRespThread natRespThread = null;								// NAT响应线程
	private FrameBuffers videoSendBuf = null;								// 视频发送缓冲
	private FrameBuffers audioSendBuf = null;								// 音频发送缓冲
	private FrameHead frameHead = new FrameHead();							// 帧缓冲齐头
	/**
	 * sendData and SendThread.stop signal this event, and SendThread waits on it between slices.
	 */
	private CEvent sendEvent = new CEvent(false, false);					// 发送事件
	/**
	 * onBandwidthEstimstor and NatRespThread also take this lock before sending on the video or
	 * audio socket.
	 */
	private Object sendLock = new Object();									// 发送锁，为防止视频线程和打洞线程在发包时导致异常
	
	/**
	 * Gives SendThread a byte budget for each slice: beginNewSlice opens a slice, haveSent charges
	 * it and canSend tells whether more may go out.
	 */
	private SmoothSend smoothSend = new SmoothSend();						// 平滑发送类
	
	/**
	 * Send rates feed GetMediaTransRate and decide whether keep-alive messages go out (only when
	 * the rate is above 1).
	 */
	private TransmitStat videoStat = new TransmitStat();
	private TransmitStat audioStat = new TransmitStat();
	
	private BandwidthEstimstorVideo bandwidthEstimator = null;
	private BESendCallback bwCallback = new BESendCallback();
	
	public class BESendCallback implements BandwidthEstimator.SendSideCallback
	{
		@Override
		public void OnSendSideCallback(int targetBitRate, byte fractionLost, long waitTime)
		{

		}
	}
	
	/**
	 * Set by start when bit 0x20 of the UA data's countM is on. It enables answering NAT probes
	 * and the peer messages sent by the punch thread.
	 */
	private boolean natInfoEnabled = false;									// 是否启用NAT功能
	private MsgSender msgSender = null;
	/**
	 * Reset by setDstIP whenever that media's destination changes, and incremented once per punch
	 * round while a NAT entry exists for the destination.
	 */
	private int videoNatCounter = 0;
	private int audioNatCounter = 0;

	/**
	 * setDstNatMap keys entries by the id it receives, while GetSendDestInfo looks them up by the
	 * destination's dotted address, so an entry is found there only when that address string was
	 * used as its key.
	 */
	private Map<String, NatInfo> natInfoMap = new HashMap<String, NatInfo>();	// 码流接受者的NAT信息表
	/**
	 * Maps peer id to terminal name for multi-point sending. Each key is also looked up in
	 * natInfoMap to find where to send.
	 */
	private Map<String, String> multP2PDestMap = new HashMap<String, String>();

	/**
	 * Bounded to 1024 pending probe replies. parsePacket drops new requests when it is full rather
	 * than blocking the receive thread.
	 */
	private LinkedBlockingQueue<NatRespInfo> natRespQueue = new LinkedBlockingQueue<NatRespInfo>(1024);
	/**
	 * Source address of the most recent screen-share datagram. It is written by
	 * DirectShareRecvThread before each callback.
	 */
	private String directShareSrcAddr = "0.0.0.0";
	
	/**
	 * This terminal's own public address and ports as reported by public-address frames. start
	 * seeds publicIp with the local IP until such a frame arrives.
	 */
	public NatInfo localNatInfo = new NatInfo();
	
	private Object multP2PLock = new Object();
	/**
	 * Throttles multi-point keep-alive messages to one per 10 seconds. It is stamped when the
	 * first peer is added.
	 */
	private long lastMultP2PTime = 0;
	
	/**
	 * Used only to count the packets inside each outgoing video frame for the bandwidth estimator.
	 */
	private CVideoRecv videoRecv = new CVideoRecv();
	
	// 初始化
	public void init(DataCallback dataCallback)
	{
		// Must run before start. The buffers hold 2048 blocks of 1024 bytes for video and 512
		// blocks of 160 bytes for priority audio.
		callback = dataCallback;
		videoSendBuf = new FrameBuffers();
		videoSendBuf.init(VIDEO_SEND_BUF_BLOCK_COUNT, VIDEO_SEND_BUF_BLOCK_SIZE, new FrameHeadHelper(), "MediaSend");
		
		audioSendBuf = new FrameBuffers();
		audioSendBuf.init(AUDIO_SEND_BUF_BLOCK_COUNT, AUDIO_SEND_BUF_BLOCK_SIZE, new FrameHeadHelper(), "MediaSendAudio");

		natInfoMap.clear();
		natRespQueue.clear();

		// The estimator exists only after init, so calling setSendMaxBandwidth earlier configures
		// smooth sending alone.
		bandwidthEstimator = new BandwidthEstimstorVideo();
		bandwidthEstimator.Init(bwCallback, null);
	}
	
	public void release()
	{
		// Clearing the fields makes sendData drop later frames. It does not stop threads, so call
		// stop first.
		if(videoSendBuf != null)
		{
			videoSendBuf.release();
			videoSendBuf = null;
		}
		
		if(audioSendBuf != null)
		{
			audioSendBuf.release();
			audioSendBuf = null;
		}

		natInfoMap.clear();
		natRespQueue.clear();
	}
	
	public void setTransProto(int proto)
	{
		synchronized(configLock)
		{
			transProto = proto;
		}
	}

	// 设置本地绑定的IP
	public void setLocalIP(String addr)
	{
		synchronized(configLock)
		{
			localIP = addr;
		}
	}
	
	public void setHostName(String strHostName)
	{
		synchronized(configLock)
		{
			hostName = strHostName;
		}
	}
	
	public void setVsIP(String ipAddr)
	{
		synchronized(configLock) 
		{
			try {
				if(ipAddr != null && !ipAddr.isEmpty() && !ipAddr.equals("0.0.0.0")) {
					vsAddr = InetAddress.getByName(ipAddr);
				} else {
					vsAddr = null;
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setMediaID(int id) {
		// Zero is ignored, so a valid id is not wiped out by an empty update.
		if(id != 0 && id != mediaId) {
			mediaId = id;
		}
	}
	
	// 设置发送的目的IP
	public void setDstIP(String addr, int nPort, int nFlag, boolean bP2P)
	{
		InetAddress address = null;
		// Empty, any-address, loopback and localhost values leave address null, which turns the
		// chosen media off; an unresolvable name is logged and has the same effect.
		if(addr != null && addr.length() != 0 && addr.compareTo("0.0.0.0") != 0 && addr.compareTo("127.0.0.1") != 0 && addr.compareTo("localhost") != 0)
		{
			try
			{
				address = InetAddress.getByName(addr);  
			}catch(UnknownHostException e)
			{
        		LogFile.e(TAG, "setDstIP()|" + e.toString());
			}
		}

		synchronized(configLock) 
		{
			// nFlag is a bitmask: 1 selects audio, 2 selects video, 3 updates both. For example,
			// setDstIP(null, 0, 3, false) turns off both streams.
			if((nFlag & 1) != 0) {
				audioNatCounter = 0;
				audioDstAddr = address;
				p2pAudio = bP2P;		// 更新目的地是否私网(audio)
				audioDstPort = nPort;
				LogFile.i(TAG, "音频发送" + ((address != null) ? "打开" : "关闭") + ", bP2P:" + bP2P + ", dstIP:" + addr);
			}
			
			if((nFlag & 2) != 0) {
				videoNatCounter = 0;
				videoDstAddr = address;
				p2pVideo = bP2P;		// 更新目的地是否私网(video)
				videoDstPort = nPort;
				LogFile.i(TAG, "视频发送" + ((address != null) ? "打开" : "关闭") + ", bP2P:" + bP2P + ", dstIP:" + addr);
			}
			
			// Once both destinations are gone, queued frames are discarded so stale data is not
			// sent to the next destination.
			if(videoDstAddr == null && audioDstAddr == null && videoSendBuf != null && audioSendBuf != null){
				LogFile.i(TAG, "sendBuf count = " + videoSendBuf.count() + ", sendBufPrior count = " + audioSendBuf.count());
				videoSendBuf.clean();
				audioSendBuf.clean();
			}
		}
	}
	
	public void setDstNatMap(int flag, String strMId, int nPort, String strPublicIP, int nPublicPort, String strTermName, String strPeerId)
	{
		// Incomplete mappings are ignored. An existing entry is updated in place, so ports learned
		// for other media types are kept.
		if(strMId != null && nPort != 0 && strPublicIP != null && nPublicPort != 0)
		{
			LogFile.i(TAG, "收到码流接收者的NAT映射表:[" + strMId + ":" + nPort + "->" + strPublicIP + ":" + nPublicPort + "]" + strTermName);
			NatInfo natInfo = null;
			if (natInfoMap.containsKey(strMId)) {
				natInfo = natInfoMap.get(strMId);
			} else {
				natInfo = new NatInfo();
				natInfoMap.put(strMId, natInfo);
			}
			natInfo.publicIp = strPublicIP;
			natInfo.termName = strTermName;
			if(strPeerId != null)
				natInfo.mediaId = strPeerId;
			else
				natInfo.mediaId = strMId;
			
			// flag selects which public port to store: 1 audio, 2 video, 4 data. Any other flag
			// updates only the IP, name and id.
			if (flag == 1) {
				natInfo.audioPort = nPublicPort;
			} else if (flag == 2) {
				natInfo.videoPort = nPublicPort;
			} else if (flag == 4) {
				natInfo.dataPort = nPublicPort;
			}
		}
	}
	
	// 设置号码流的映射表
	public void setMultP2PDestInfo(int nFlag, String strMId, String strTermName)
	{
		synchronized(multP2PLock)
		{
			// nFlag 0 turns off both media destinations and empties the peer map, 1 adds a peer if
			// it is absent, and 2 removes one.
			if(nFlag == 0)
			{
				setDstIP(null, nFlag, 3, false);
				if(!multP2PDestMap.isEmpty())
				{
					LogFile.i(TAG, "setMultP2PDestInfo remove all size = " + multP2PDestMap.size());
					multP2PDestMap.clear();
				}
			}
			else if(nFlag == 1)
			{
				// Stamping the time when the first peer arrives delays the first keep-alive
				// message by 10 seconds.
				if(multP2PDestMap.isEmpty())
				{
					lastMultP2PTime = System.currentTimeMillis();
				}
				
				if(!multP2PDestMap.containsKey(strMId))
				{
					LogFile.i(TAG, "setMultP2PDestInfo 收到码流接收者的映射表:nFlag = " + nFlag + ", mediaID = " + strMId + ", termName = " + strTermName);
					multP2PDestMap.put(strMId, strTermName);
				}
			}
			else if(nFlag == 2)
			{
				if(multP2PDestMap.containsKey(strMId))
				{
					LogFile.i(TAG, "setMultP2PDestInfo 删除码流接收者的映射表:nFlag = " + nFlag + ", mediaID = " + strMId + ", termName = " + strTermName);
					multP2PDestMap.remove(strMId);
				}
			}
		}
	}
	
	public void setSendMaxBandwidth(int nMaxBandwidth, float fSmoothRatio)
	{
		int smoothBandwidth = 0;
		// Example: nMaxBandwidth 1000 with ratio 1.5 gives a smoothing budget of 3000. A ratio of
		// zero or less passes 0 instead.
		if(fSmoothRatio > 0)
		{
			smoothBandwidth = (int)(nMaxBandwidth * fSmoothRatio * 2);
		}
		setSmoothSendMaxBandwidth(smoothBandwidth);

		if(bandwidthEstimator != null)
		{
			// The estimator receives 200x, 400x and 1000x the value; for 1000 that is 200000,
			// 400000 and 1000000.
			bandwidthEstimator.InitSendBandWidth(nMaxBandwidth * 200, nMaxBandwidth * 400, nMaxBandwidth * 1000);
		}
	}
	
	// 设置平滑发送最大带宽
	public void setSmoothSendMaxBandwidth(int bandWidth)
	{
		smoothSend.setBandwidth(bandWidth);
	}
	
	public void setMsgSender(MsgSender sender)
	{
		msgSender = sender;
	}
	
	// mediaType: 2为视频, 1为音频
	public int GetMediaTransRate(int mediaType)
	{
		// Media types other than 1 and 2 report 0.
		if(2 == mediaType)
		{
			return videoStat.GetTransRate();
		}
		else if(1 == mediaType)
		{
			return audioStat.GetTransRate();
		}
		else
		{
			return 0;
		}
	}
	
	public String GetSendDestIP(int nMediaType) 
	{
		if(nMediaType == 2)
		{
			if(videoDstAddr != null)
			{
				if (p2pVideo && natInfoMap.containsKey(videoDstAddr.getHostAddress())) {		// 跨网络时，返回外网IP
					NatInfo ni = natInfoMap.get(videoDstAddr.getHostAddress());
					String peerIP = ni.publicIp;	// 改为对方外网IP
					if(localExtIp != null && peerIP != null) {
						if(localExtIp.equals(peerIP)) {		// 如果内外地址相同，则发给内网地址
							peerIP = videoDstAddr.getHostAddress();
						}
					}
					return peerIP;
				} else {
					return videoDstAddr.getHostAddress();
				}
			}
		}
		else if(nMediaType == 1)
		{
			if(audioDstAddr != null)
			{
				if (p2pAudio && natInfoMap.containsKey(audioDstAddr.getHostAddress())) {		// 跨网络时，返回外网IP
					NatInfo ni = natInfoMap.get(audioDstAddr.getHostAddress());
					String peerIP = ni.publicIp;	// 本机语音发送,改为对方外网IP,
					if(localExtIp != null && peerIP != null) {
						if(localExtIp.equals(peerIP)) {		// 如果内外地址相同，则发给内网地址
							peerIP = audioDstAddr.getHostAddress();
						}
					}
					return peerIP;
				} else {
					return audioDstAddr.getHostAddress();
				}
			}
		}
		
		// Also reached when the requested media has no destination, or the type is neither 1 nor
		// 2.
		return null;
	}
	
	/**
	 * Returns a NAT entry only when the destination is marked P2P for this media type and the
	 * entry's public IP differs from ours. null tells callers to send directly to the given
	 * address.
	 */
	public NatInfo GetSendDestInfo(InetAddress remoteIp, int nMediaType) 
	{
		if(remoteIp == null)
		{
			return null;
		}
		if(natInfoMap.containsKey(remoteIp.getHostAddress()))
		{
			if ((p2pVideo && nMediaType == 2) || (p2pAudio && nMediaType == 1) )
			{
				String peerIP = natInfoMap.get(remoteIp.getHostAddress()).publicIp;
				if(localExtIp != null && peerIP != null) {
					if(localExtIp.equals(peerIP)) {		// 如果内外地址相同，则发给内网地址
						return null; 
					}
				}
				
				return natInfoMap.get(remoteIp.getHostAddress());
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	// 启动
	public boolean start()
	{
		// Decides whether NAT probes are answered. It is read here once, so later changes to
		// countM need a restart.
		if(SdkConfig.uaBase != null && (SdkConfig.uaBase.getUAData().countM & 0x20) != 0) {
			natInfoEnabled = true;
		}
		
		// Binds to the configured PubCfg.localIP, replacing any value set through setLocalIP.
		String localIpStr = PubCfg.localIP;
		this.localIP = PubCfg.localIP;
        try
        {
        	InetAddress localAddr = InetAddress.getByName(localIpStr);
        	/***************************************初始化套接字****************************************/
        	videoSocket = new DatagramSocket(VIDEO_PORT, localAddr);
        	videoSocket.setReuseAddress(true);
        	videoSocket.setSendBufferSize(VIDEO_SOCK_SEND_BUF_SIZE);
			videoSocket.setReceiveBufferSize(VIDEO_SOCK_RECV_BUF_SIZE);
			
			audioSocket = new DatagramSocket(AUDIO_PORT, localAddr);
			audioSocket.setReuseAddress(true);
			
			// Seeds the public address with the local one so the comparisons elsewhere have a
			// value before the first public-address frame.
			localNatInfo.publicIp = localIP;
			
			/***************************************初始化套接字****************************************/
			
			/***************************************初始化线程****************************************/
			videoRecvThread = new RecvThread(2);
			audioRecvThread = new RecvThread(1);
			sendThread = new SendThread();
			natPunchThread = new NatPunchThread();
			
			(new Thread(videoRecvThread)).start();
			(new Thread(audioRecvThread)).start();
			(new Thread(sendThread)).start();
			(new Thread(natPunchThread)).start();
			
			// The response thread is started only when NAT support is enabled; otherwise probe
			// requests are not even queued.
			if(natInfoEnabled) {
				natRespThread = new NatRespThread();
				(new Thread(natRespThread)).start();
			}

			// Screen-share threads are created once and kept across restarts while their fields
			// are non-null.
			if(PubCfg.bDirectShareReplaceVideo) {
				if(directShareRecvThread == null) {
					directShareRecvThread = new DirectShareRecvThread(); 
					(new Thread(directShareRecvThread)).start();
				}
				
				if(screenControlThread == null) {
					screenControlThread = new ScreenControlThread();
					(new Thread(screenControlThread)).start();
				}
			}
			
			if(PubCfg.bUseNewUAMode) {
				// Opened after the punch thread has started. The punch thread rereads echoSocket
				// every round and so picks it up.
				echoSocket = new DatagramSocket(ECHO_PORT, localAddr);		// 启动echo码流接收
				echoSocket.setReuseAddress(true);
				echoRecvThread = new RecvThread(512); 
				(new Thread(echoRecvThread)).start();
			}
			
			/***************************************初始化线程****************************************/
        } catch (UnknownHostException e)
        {
        		LogFile.e(TAG, "start()|" + e.toString());
                return false;
        }
        catch (SocketException e)
        {
        		LogFile.e(TAG, "start()|" + e.toString());
                return false;
        }
		
		return true;
	}
	
	// 停止
	public void stop()
	{
		// Closing the sockets makes blocked receive calls throw, which ends the receive threads.
		// The stop flags alone would not wake them.
		synchronized(configLock)
		{
			if(videoSocket != null)
			{
				videoSocket.close();
				videoSocket = null;
			}
			
			if(audioSocket != null)
			{
				audioSocket.close();
				audioSocket = null;
			}

			if(echoSocket != null)
			{
				echoSocket.close();
				echoSocket = null;
			}
			
			if(videoRecvThread != null)
			{
				videoRecvThread.stop();
				videoRecvThread = null;
			}
			
			if(audioRecvThread != null)
			{
				audioRecvThread.stop();
				audioRecvThread = null;
			}
			
			if(sendThread != null)
			{
				// SendThread.stop also signals sendEvent, so a send thread waiting on an empty
				// buffer exits promptly.
				sendThread.stop();
				sendThread = null;
			}
			
			if(natPunchThread != null)
			{
				natPunchThread.stop();
				natPunchThread = null;
			}
			
			if(natRespThread != null) 
			{
				natRespThread.stop();
				natRespThread = null;
			}
			
			if(directShareRecvThread != null)
			{
				directShareRecvThread.stop();
				directShareRecvThread = null;
			}
			
			if(screenControlThread != null)
			{
				screenControlThread.stop();
				screenControlThread = null;
			}
		}
	}
	
	public int sendData(int mediaType, byte[] buf, int off, int len)
	{
		// Before init or after release the frame is silently dropped, but len is still returned.
		if(videoSendBuf != null && audioSendBuf != null)
		{	
			frameHead.mediaType = mediaType;
			
			// Audio goes to the separate priority buffer only when audioPrior is set. Otherwise it
			// is queued in order with video and leaves in that order.
			if(frameHead.mediaType == 1 && SdkConfig.audioCfg.audioPrior)
			{
				audioSendBuf.inFrame(buf, off, len, frameHead);
			}
			else
			{
				videoSendBuf.inFrame(buf, off, len, frameHead);
			}
			
			// Wakes the send thread from its long wait on an empty buffer.
			sendEvent.setEvent();	
		}
		
		return len;
	}
	
	public String getDirectShareSrcAddr() { return directShareSrcAddr; }
	
	// 向视频源发送带宽估计统计(type 0)或传输反馈(type 1)
	public void onBandwidthEstimstor(int srcIp, int type, int lostNum, int totalNum, int jitterNum, byte[] feedback, int feedbackLen)
	{
		// srcIp holds the first octet in its low byte; for example 0x0100A8C0 becomes 192.168.0.1.
		String ipStr = String.format("%d.%d.%d.%d", srcIp & 0xff, (srcIp >> 8) & 0xff, (srcIp >> 16) & 0xff, (srcIp >> 24) & 0xff);
		try
		{
			InetAddress sendAddr = InetAddress.getByName(ipStr);
			// The reply goes to the peer's NAT-mapped public address and video port when
			// GetSendDestInfo returns an entry, and otherwise to VIDEO_PORT on the source itself.
			NatInfo peerInfo = GetSendDestInfo(sendAddr, 2);
			int sendPort;
			if(peerInfo == null)
			{
				sendPort = VIDEO_PORT;
			}
			else
			{
				sendAddr = InetAddress.getByName(peerInfo.publicIp);
				sendPort = peerInfo.videoPort;
			}
			
			if(type == 0)
			{
				// The header is little-endian: the four signature bytes, srcIp, 'S', 4, command 9
				// at offset 10, four zero bytes, the payload length at offset 16, and a zero short
				// at offset 18, which the receiver reads as packLen.
				byte[] sendBuf = new byte[CMediaPreDef.VSTP.GetSize() + 12 + SdkDef.BandEstimatorStat.GetSize()];
				ByteBuffer bb = ByteBuffer.wrap(sendBuf).order(ByteOrder.LITTLE_ENDIAN);
				bb.put((byte) 'V');
				bb.put((byte) 'S');
				bb.put((byte) 'T');
				bb.put((byte) 'P');
				bb.putInt(srcIp);
				bb.put((byte) 'S');
				bb.put((byte) 4);
				bb.putShort((short) 9);
				bb.putInt(0);
				bb.putShort((short) SdkDef.BandEstimatorStat.GetSize());
				bb.putShort((short) 0);
				
				SdkDef.BandEstimatorStat bandEstimatorStat = new SdkDef.BandEstimatorStat();
				bandEstimatorStat.Reset();
				bandEstimatorStat.SetLostPacketNum((short) lostNum);
				bandEstimatorStat.SetTotalPacketNum(totalNum);
				bandEstimatorStat.SetJitterNum(jitterNum);
				bandEstimatorStat.SetSourceIP(srcIp);
				
				// If packing fails, nothing is sent.
				byte[] statBuf = JavaStruct.pack(bandEstimatorStat);
				if(statBuf == null)
				{
					return;
				}
				System.arraycopy(statBuf, 0, sendBuf, CMediaPreDef.VSTP.GetSize() + 12, SdkDef.BandEstimatorStat.GetSize());
				
				DatagramPacket pkt = new DatagramPacket(sendBuf, sendBuf.length);
				pkt.setAddress(sendAddr);
				pkt.setPort(sendPort);
				pkt.setData(sendBuf, 0, sendBuf.length);
				synchronized(sendLock)
				{
					videoSocket.send(pkt);
				}
			}
			else if(type == 1 && feedbackLen > 0 && feedback.length >= feedbackLen)
			{
				byte[] sendBuf = new byte[CMediaPreDef.VSTP.GetSize() + 12 + 2 + feedbackLen];
				ByteBuffer bb = ByteBuffer.wrap(sendBuf).order(ByteOrder.LITTLE_ENDIAN);
				bb.put((byte) 'V');
				bb.put((byte) 'S');
				bb.put((byte) 'T');
				bb.put((byte) 'P');
				bb.putInt(srcIp);
				bb.put((byte) 'S');
				bb.put((byte) 4);
				bb.putShort((short) 10);
				bb.putInt(0);
				bb.putShort((short) (feedbackLen + 2));
				bb.putShort((short) 0);
				bb.putShort((short) feedbackLen);
				System.arraycopy(feedback, 0, sendBuf, CMediaPreDef.VSTP.GetSize() + 12 + 2, feedbackLen);
				
				DatagramPacket pkt = new DatagramPacket(sendBuf, sendBuf.length);
				pkt.setAddress(sendAddr);
				pkt.setPort(sendPort);
				pkt.setData(sendBuf, 0, sendBuf.length);
				synchronized(sendLock)
				{
					videoSocket.send(pkt);
				}
			}
		}
		catch (Exception e)
		{
			// Resolution, packing and send errors are logged and the report is dropped.
			LogFile.i(TAG, e.toString());
		}
	}

	class RecvThread implements Runnable
	{
		private int mediaType = 0;
		private DatagramSocket socket = null;
		private Boolean stopped = false;

		private byte[] header = new byte[20];

		/**
		 * Type 1 reads the audio socket, 2 the video socket and 512 the echo socket. Any other
		 * type leaves socket null, and run returns at once.
		 */
		public RecvThread(int type)
		{
			this.mediaType = type;
			if(type == 1)
			{
				socket = audioSocket;	
			} 
			else if(type == 2)
			{
				socket = videoSocket;
			} 
			else if(type == 512)
			{
				socket = echoSocket;
			}
			initHeader();
		}
		
		public void stop()
		{
			stopped = true;
		}	
		
		public void run()
		{
			LogFile.i(TAG, "进入码流接收线程, mediaType=" + mediaType);
			
			if(socket == null){
				return ;
			}
			
			byte[] buf = new byte[DATAGRAM_MAX_SIZE];
			DatagramPacket pkt = new DatagramPacket(buf, buf.length);

			// The loop ends when stop is called, the socket is closed, a zero-length datagram
			// arrives, or receive throws, which includes being closed mid-call.
			while(!stopped && !socket.isClosed())
			{   
				try
				{
					socket.receive(pkt);
					if(pkt.getLength() > 0)
					{						
						// parsePacket returns false for control frames arriving on the audio or
						// video socket, so those never reach the callback.
						if (parsePacket(mediaType, pkt.getData(), pkt.getLength()) && callback != null) {
							callback.onData(mediaType, pkt.getData(), 0, pkt.getLength(), MediaStream.this);
						}
					}
					else if(pkt.getLength() == 0)
					{
						break;
					}
				} 
				catch (IOException e)
				{
					LogFile.e(TAG, "RecvThread|run()|" + e.toString());
					break;
				}
			}
			
			LogFile.i(TAG, "退出码流接收线程, mediaType=" + mediaType);
		}
		
		private void initHeader()
		{
			header[0] = 'V';
			header[1] = 'S';
			header[2] = 'T';
			header[3] = 'P';
			header[8] = 'S';
			header[9]= (byte) 4;
			header[10] = (byte) 5;
			header[11] = 0;
			header[12] = 0;
			header[13] = 0;
			header[14] = 0;
			header[15] = 0;
			header[16] = 0;
			header[17] = 0;
			header[18] = 0;
			header[19] = 0;
		}
		
		// 处理系统帧，返回值表示是否交给数据回调
		private boolean parsePacket(int mediaType, byte[] buf, int len) {
			boolean bValid = true;
			
			// 非系统帧直接交给数据回调
			if(len < 20) {
				return bValid;
			}

			if(buf[0] != 'V' || buf[1] != 'S' || buf[2] != 'T' || buf[3] != 'P') {
				return bValid;
			}
			
			if(buf[8] != 'S' || buf[9] != 4) {
				return bValid;
			} 
			
			// 注：视频和音频不需要解析系统帧
			if(mediaType == 2 || mediaType == 1) { 
				bValid = false;
			} 
			
			// 解析帧类型
			ByteBuffer bb = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN); 
			// The command sits at offset 10 and packLen at offset 18, both little-endian. packLen
			// shifts where the payload starts.
			short cmd = bb.getShort(10);
			short packLen = bb.getShort(18);
			if(cmd == 3) {					// 本机外网IP
				// Example: with packLen 0 the address record starts at 68, and the check needs at
				// least 80 bytes. Bytes p+6..p+9 hold the public IPv4 address, first octet first.
				int p = 20 + packLen + 48;
				if(packLen < 0 || p + 12 > len) {
					return bValid;
				}
				int b1 = ((int) buf[p + 6] & 0xff);
				int b2 = ((int) buf[p + 7] & 0xff);
				int b3 = ((int) buf[p + 8] & 0xff);
				int b4 = ((int) buf[p + 9] & 0xff);
				
				String ipStr = String.format("%d.%d.%d.%d", b1, b2, b3, b4);
				// Only the first reported address is kept in localExtIp, while localNatInfo
				// follows every change.
				if(localExtIp == null) {
					localExtIp = ipStr;
				}

				if(localNatInfo.publicIp == null || !localNatInfo.publicIp.equals(ipStr)) {	// 更新外网IP
					localNatInfo.publicIp = ipStr;
					LogFile.i(TAG, "本机外网IP:" + ipStr);
				}
				
				bb.order(ByteOrder.BIG_ENDIAN);												// 注：此后的值为big-endian
				// The port is read big-endian and masked to 0..65535. It is stored for whichever
				// media this socket carries.
				int port = bb.getShort(p + 10) & 0xffff;
				if(mediaType == 2 && port != localNatInfo.videoPort) {	// 更新外网video端口
					localNatInfo.videoPort = port;
					LogFile.i(TAG, "本机外网IP[" + localExtIp + "] videoport = " + port);
				} else if(mediaType == 1 && port != localNatInfo.audioPort) {	// 更新外网audio端口
					localNatInfo.audioPort = port;
					LogFile.i(TAG, "本机外网IP[" + localExtIp + "] audioport = " + port);
				} 
				else if(mediaType == 4 && port != localNatInfo.dataPort) 
				{
					localNatInfo.dataPort = port;
					LogFile.i(TAG, "本机外网IP[" + localExtIp + "] dataport = " + port);
				}
				else if(mediaType == 512 && port != localNatInfo.echoPort) 
				{
					localNatInfo.echoPort = port;
					LogFile.i(TAG, "本机外网IP[" + localExtIp + "] echoport = " + port);
				}
			}
			else if(cmd == 4) {
				// 对此NAT请求报文进行回应
				if(natInfoEnabled) 
				{
					bb.order(ByteOrder.BIG_ENDIAN);			// 注：此后的值为big-endian
					// The record at 20 + packLen + 48 holds source IP, socket port, destination IP
					// and destination port, all big-endian. A short frame makes the absolute reads
					// throw, which is caught and the request dropped.
					int p = 20 + packLen + 48;
					try
					{
						int srcIp = bb.getInt(p);
						int socketPort = bb.getShort(p + 4) & 0xffff;
						int dstIp = bb.getInt(p + 6);
						int dstPort = bb.getShort(p + 10) & 0xffff;
						
						NatRespInfo natRespInfo = new NatRespInfo();
						natRespInfo.srcIp = srcIp;
						natRespInfo.socketPort = socketPort;
						natRespInfo.dstIp = dstIp;
						natRespInfo.dstPort = dstPort;
						// offer returns at once and drops the request when the queue already holds
						// 1024 entries.
						if(!natRespQueue.offer(natRespInfo)) {
							LogFile.i(TAG, "natRespInfoQueue is full" + natRespQueue.size());
						}
					}
					catch(Exception e) { LogFile.e(TAG, "checkSystemCommand()|" + e.toString()); }
				} 
			}
			else if(cmd == 9)				// 带宽估计统计
			{
				SdkDef.BandEstimatorStat bandEstimatorStat = new SdkDef.BandEstimatorStat();
				bandEstimatorStat.Reset();
				
				byte[] realBuf = new byte[SdkDef.BandEstimatorStat.GetSize()];
				// If the statistics block would run past the datagram, it is ignored.
				int statOffset = CMediaPreDef.VSTP.GetSize() + 12 + packLen;
				if(packLen < 0 || statOffset + realBuf.length > len) {
					return bValid;
				}
				System.arraycopy(buf, statOffset, realBuf, 0, realBuf.length);
				
		    	try {
					JavaStruct.unpack(bandEstimatorStat, realBuf);
				} catch (StructException e) {
					LogFile.i(TAG, e.toString());
				}

		    	// A zero total would divide by zero, so reports without packets are skipped.
		    	if(bandwidthEstimator != null && bandEstimatorStat.GetTotalPacketNum() > 0)
		    	{
		    		byte lossRate = 0;
			    	float fLostRate = ((float)bandEstimatorStat.GetLostPacketNum())/bandEstimatorStat.GetTotalPacketNum();
			    	if(fLostRate < 0.0f)
			    	{
			    		fLostRate = 0.0f;
			    	}
					// Loss is scaled to 1/256 units. For example, 5 lost out of 100 gives 0.05 *
					// 256 + 0.5 = 13.3, which becomes 13.
					lossRate = (byte)Math.min(fLostRate*256.0f + 0.5, 255.0);
					LogFile.i("BandEstimatorStat", "fLostRate = " + lossRate + ", totalno = " + bandEstimatorStat.GetTotalPacketNum());
			    	bandwidthEstimator.OnUpdateReceiverReport(lossRate, bandEstimatorStat.GetTotalPacketNum(), 0);

					// A non-positive smoothRatio means pacing is off. The first report turns it on
					// at ratio 2, with a budget of twice the encoder bitrate.
					if(SdkConfig.videoCfg.smoothRatio <= 0.0)
					{
						SdkConfig.videoCfg.smoothRatio = 2.0f;
				    	smoothSend.setBandwidth(SdkConfig.videoCfg.encBitrate * 2);
					}
					
					// 5% loss gives 5. The FEC percentage is only raised, never lowered, and only
					// for losses between 1% and 30%.
					int nFecLostPercent = (int)(fLostRate * 100);
					if(nFecLostPercent >= 1 && nFecLostPercent <= 30 && SdkConfig.videoCfg.fecLostPercent < nFecLostPercent)
					{
						SdkConfig.videoCfg.fecLostPercent = nFecLostPercent;
					}
		    	}
			}
			else if(cmd == 10)				// 传输反馈
			{
				int p = 20 + packLen;
				if(packLen < 0 || p + 2 > len) {
					return bValid;
				}
				short totalSize = bb.getShort(p);
				// The declared size must fill the rest of the datagram exactly. For example,
				// packLen 0 and totalSize 50 require a 72-byte datagram.
				if(totalSize > 0 && totalSize + p + 2 == len)
				{
					byte[] realBuf = new byte[totalSize];
					System.arraycopy(buf, p + 2, realBuf, 0, realBuf.length);
					if(bandwidthEstimator != null)
					{
						bandwidthEstimator.OnTransportFeedback(realBuf, totalSize);
					}
				}
			}
			
			return bValid;
	    }
	}
	
	/**
	 * Polls the queue every 200 ms while it is empty and pauses 10 ms after each request, so it
	 * answers at most about 100 probes a second.
	 */
	class NatRespThread implements Runnable
	{
		private boolean stopped = false;
		private byte[] ackBuf = new byte[20];
		private DatagramPacket ackPkt = new DatagramPacket(ackBuf, ackBuf.length);
		
		public NatRespThread()
		{
			fillAckHeader();	
		}
		
		public void stop()
		{
			stopped = true;
		}
		
		/**
		 * The reply is a bare 20-byte control header with command 5 and no payload.
		 */
		private void fillAckHeader()
		{
			ackBuf[0] = 'V';	// 协议
			ackBuf[1] = 'S';
			ackBuf[2] = 'T';
			ackBuf[3] = 'P';
			ackBuf[8] = 'S';	// 标签
			ackBuf[9] = 4;
			ackBuf[10] = 5;		// 命令字
			ackBuf[11] = 0;
			ackBuf[12] = 0;
			ackBuf[13] = 0;
			ackBuf[14] = 0;
			ackBuf[15] = 0;
			ackBuf[16] = 0;
			ackBuf[17] = 0;
			ackBuf[18] = 0;
			ackBuf[19] = 0;
		}
		
		public void run()
		{
			if(!natInfoEnabled) return;
			
			while(!stopped)
			{
				if(natRespQueue.isEmpty())
				{
					PubFun.sleep(200);
				}
				else
				{
					NatRespInfo info = natRespQueue.poll();
					// Requests with any zero field are dropped.
					if(info != null && info.srcIp != 0 && info.socketPort != 0 && info.dstIp != 0 && info.dstPort != 0)
					{
						try {
							InetAddress ipAddress = InetAddress.getByAddress(BigInteger.valueOf(info.dstIp).toByteArray());
							// Requests whose source and destination IPs match would answer this
							// terminal itself, so they are skipped.
							if(info.srcIp != info.dstIp && ipAddress != null) {	// 目的地址不为到自身才进行反馈
								
								DatagramSocket sock = null;
								synchronized(configLock) {
									// Only probes that name the video or audio port get a reply,
									// sent from that same socket so it leaves through the matching
									// NAT mapping.
									if(info.socketPort == VIDEO_PORT) {
										sock = videoSocket;
									} else if(info.socketPort == AUDIO_PORT) {
										sock = audioSocket;
									} 
								}
								if(sock != null) {
									ackPkt.setAddress(ipAddress);
									ackPkt.setPort(info.dstPort);
									ackPkt.setData(ackBuf, 0, ackBuf.length);
									
									synchronized(sendLock) {
										sock.send(ackPkt);
									}							
								}
							}
						} catch (Exception e) {
							LogFile.e(TAG, "SendNatRespThread()|" + e.toString());
						}
					}
					PubFun.sleep(10);
				}
			}
		}
	}
	
	class ScreenControlThread implements Runnable
	{
		private int mediaType = 8;
		private DatagramSocket ctrlSocket = null;
		private DatagramSocket cmdSocket = null;
		private Boolean stopped = false;

		/**
		 * Both control sockets listen on all interfaces. If either bind fails, the exception is
		 * logged, and run exits at once if the control socket is missing.
		 */
		public ScreenControlThread()
		{
        	try {
				InetAddress localAddr = InetAddress.getByName("0.0.0.0");
				ctrlSocket = new DatagramSocket(SCREEN_CONTROL_PORT, localAddr);
				ctrlSocket.setReuseAddress(true);
				cmdSocket = new DatagramSocket(SCREEN_CONTROL_PORT_CMD, localAddr);
				cmdSocket.setReuseAddress(true);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (SocketException e) {
				LogFile.e(TAG, "ScreenControlThread()|" + e.toString());
			}
		}
		
		/**
		 * Closing the sockets unblocks a receive in progress; the flag alone would not.
		 */
		public void stop()
		{
			stopped = true;
			if(ctrlSocket != null)
			{
				ctrlSocket.close();
				ctrlSocket = null;
			}
			
			if(cmdSocket != null)
			{
				cmdSocket.close();
				cmdSocket = null;
			}
		}	
		
		public void run()
		{
			LogFile.i(TAG, "进入directshare码流控制线程");
			
			if(ctrlSocket == null){
				return ;
			}
			
			int nFrameCount = 0;
			
			byte[] buf = new byte[DATAGRAM_MAX_SIZE];
			DatagramPacket pkt = new DatagramPacket(buf, buf.length);

			while(!stopped && ctrlSocket != null && !ctrlSocket.isClosed())
			{   
				try
				{
					ctrlSocket.receive(pkt);
					int nLen = pkt.getLength();
					if(nLen > 0)
					{
						byte[] recvBuf = pkt.getData();
						if(nLen > 5)
						{
							// A request needs more than 5 bytes: four bytes of 30 followed by a 0
							// at offset 4.
							if(recvBuf[0] == 30 && recvBuf[1] == 30 && recvBuf[2] == 30 && recvBuf[3] == 30)
							{
								if(recvBuf[4] == 0)
								{
									String strIp = PubCfg.localIP;
									if(strIp != null && strIp.compareTo("0.0.0.0") != 0 && strIp.compareTo("") != 0)
									{
										// The 73-byte reply holds four bytes of 30, a 1 at offset
										// 4, the four IPv4 octets at offsets 5..8, and the
										// GBK-encoded user name from offset 9, truncated to fit.
										byte[] sendBuf = new byte[12 + 60 + 1];
										sendBuf[0] = 30;
										sendBuf[1] = 30;
										sendBuf[2] = 30;
										sendBuf[3] = 30;
										
										sendBuf[4] = 1;
										
										// Splits on dots, spaces or NUL characters. An address
										// that yields fewer than four parts produces no reply.
										String[] addr = strIp.split("[. \0]+");
										
										if(addr.length < 4){
											continue;
										}
										
										sendBuf[5] = (byte)PubFun.Num.parseInt(addr[0], 0);
										sendBuf[6] = (byte)PubFun.Num.parseInt(addr[1], 0);
										sendBuf[7] = (byte)PubFun.Num.parseInt(addr[2], 0);
										sendBuf[8] = (byte)PubFun.Num.parseInt(addr[3], 0);
										
										// The reply is sent only when the user name has 1 to 63
										// characters.
										if(PubCfg.userName.length() > 0 && PubCfg.userName.length() < 64)
										{
											byte[] byBytes = PubCfg.userName.getBytes("GBK"); 
											if(byBytes != null)
												System.arraycopy(byBytes, 0, sendBuf, 9, Math.min(byBytes.length, sendBuf.length - 9));
									
											DatagramPacket pkt2 = new DatagramPacket(sendBuf, sendBuf.length);
											pkt2.setAddress(pkt.getAddress());
											pkt2.setPort(pkt.getPort());
											pkt2.setData(sendBuf, 0, sendBuf.length);
											
											ctrlSocket.send(pkt2);
										}
										
										if(PubCfg.bStartDirectShare)
										{
											nFrameCount++;
											// Counts only requests that arrive while screen
											// sharing is active. The 1st, 101st, 201st and so on
											// trigger a 4-byte message to the requester's command
											// port.
											if(nFrameCount % 100 == 1)
											{
												byte[] sendMsgBuf = new byte[4];
												sendMsgBuf[0] = 1;
												sendMsgBuf[1] = 0;
												sendMsgBuf[2] = 0;
												sendMsgBuf[3] = 0;
												
												DatagramPacket pkt2 = new DatagramPacket(sendMsgBuf, sendMsgBuf.length);
												pkt2.setAddress(pkt.getAddress());
												pkt2.setPort(SCREEN_CONTROL_PORT_CMD);
												pkt2.setData(sendMsgBuf, 0, sendMsgBuf.length);
		
												cmdSocket.send(pkt2);
											}
										}
									}
								}
							}
						}
					}
					else if(pkt.getLength() == 0)
					{
						break;
					}
				} 
				catch (IOException e)
				{
					LogFile.e(TAG, "ScreenControlThread|run()|" + e.toString());
					break;
				}
			}
			
			LogFile.i(TAG, "退出directshare码流控制线程, mediaType=" + mediaType);
		}
	}
	
	class DirectShareRecvThread implements Runnable
	{
		private int mediaType = 8;
		private DatagramSocket socket = null;
		private Boolean stopped = false;

		public DirectShareRecvThread()
		{
        	try {
				InetAddress localAddr = InetAddress.getByName(PubCfg.localIP);
				socket = new DatagramSocket(SCREEN_PORT, localAddr);
				socket.setReuseAddress(true);
				socket.setReceiveBufferSize(VIDEO_SOCK_RECV_BUF_SIZE);
				// With the 2-second timeout, receive wakes regularly even when no screen data
				// arrives.
				socket.setSoTimeout(1000*2);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (SocketException e) {
				LogFile.e(TAG, "RecvScreenThread()|" + e.toString());
			}
		}
		
		public void stop()
		{
			stopped = true;
			if(socket != null)
				socket.close();
		}	
		
		public void run()
		{
			LogFile.i(TAG, "进入directshare码流接收线程");
			
			if(socket == null){
				return ;
			}
			
			byte[] buf = new byte[DATAGRAM_MAX_SIZE];
			DatagramPacket pkt = new DatagramPacket(buf, buf.length);

			while(!stopped && socket != null && !socket.isClosed())
			{   
				try
				{
					socket.receive(pkt);
					if(pkt.getLength() > 0)
					{
						// The source address is recorded before the callback, so the callback can
						// read it through getDirectShareSrcAddr.
						directShareSrcAddr = pkt.getAddress().getHostAddress();
						callback.onData(mediaType, pkt.getData(), 0, pkt.getLength(), MediaStream.this);
					}
					else if(pkt.getLength() == 0)
					{
						break;
					}
				} catch (SocketTimeoutException e)
				{
					// No screen data for 2 seconds marks sharing as stopped. The loop keeps
					// running so sharing can resume.
					PubCfg.bStartDirectShare = false;
				}
				catch (IOException e)
				{
					LogFile.e(TAG, "RecvScreenThread|run()|" + e.toString());
					break;
				}
			}
			
			LogFile.i(TAG, "退出directshare码流接收线程, mediaType=" + mediaType);
		}
	}
	
	/*** 帧缓冲 ***/
	class FrameHead
	{
		/**
		 * Copied into each queued frame, so the send thread knows which socket and destination the
		 * frame needs.
		 */
		public int mediaType = 0;
	}
	
	/**
	 * Lets FrameBuffers create and copy a FrameHead for each queued frame, so the media type
	 * travels with the data.
	 */
	class FrameHeadHelper implements FrameBuffers.IHeadHelper
	{

		@Override
		public Object newHead()
		{
			return new FrameHead();
		}

		@Override
		public void copyHead(Object src, Object dst)
		{
			if(src != null && dst != null)
			{
				FrameHead fromHead = (FrameHead)src;
				FrameHead toHead = (FrameHead)dst;
				toHead.mediaType = fromHead.mediaType;
			}
		}	
	}
	
	class SendThread implements Runnable 
	{
		private boolean stopped = false;
		private FrameBuffers videoBuf = null;
		private FrameBuffers audioBuf = null;
		
		public void stop() 
		{
			stopped = true;
			sendEvent.setEvent();
		}
		
		public void run()
		{
			LogFile.i(TAG, "进入码流发送线程");

			// Maximum priority keeps pacing slices short and regular when the device is busy.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			
			// Captures the buffers created by init. A later release does not reach this thread,
			// which keeps its own references.
			videoBuf = videoSendBuf;
			audioBuf = audioSendBuf;
			
			FrameHead frameHead = new FrameHead();
			int dataLen = 0;
			byte[] dataBuf= new byte[VIDEO_SEND_BUF_BLOCK_SIZE];
			DatagramSocket curSocket = null;
			DatagramPacket packet = new DatagramPacket(dataBuf, 0);
			
			boolean bSendAll = false;
			while(!stopped)
			{
				// Each wake opens a new pacing slice, and frames go out until its budget runs out.
				smoothSend.beginNewSlice();
   
      			int nTmpBufCount = videoBuf.count();
				if(nTmpBufCount > (VIDEO_SEND_BUF_BLOCK_COUNT * 75 / 100))
				{
					bSendAll = true;
				}
				else
				{
					bSendAll = false;
				}

				// Multi-point mode paces itself inside sendToMultP2P, so the slice budget is
				// bypassed.
				if(PubCfg.bUseMultP2P)
				{
					bSendAll = true;
				}
				
				while((!videoBuf.isEmpty() || !audioBuf.isEmpty()) && (smoothSend.canSend() || bSendAll))
				{
					// Audio is drained first, so it never waits behind queued video.
					FrameBuffers curBuffer = (!audioBuf.isEmpty())?audioBuf:videoBuf;
					
					dataLen = curBuffer.getFrameInfo(frameHead);
					if(dataLen > 0)
					{
						if(dataLen > dataBuf.length)
						{
							// Grows the buffer to the next multiple of 1024 above the frame size.
							// For example, a 1500-byte frame gives 1500 + 1024 - 476 = 2048.
							dataBuf = new byte[dataLen + VIDEO_SEND_BUF_BLOCK_SIZE - dataLen%VIDEO_SEND_BUF_BLOCK_SIZE];
						}
						
						dataLen = curBuffer.outFrame(dataBuf, 0);
					}
					
					// An empty or failed read ends this slice and waits for the next signal.
					if(dataLen <= 0)
					{
						break;
					}
					
					if(PubCfg.bUseMultP2P)
					{
						sendToMultP2P(frameHead.mediaType, dataBuf, dataLen, packet, bSendAll);
					}
					else
					{
						int sendPort = 0;
						InetAddress sendAddr = null;
						
						synchronized(configLock)
						{
							// Screen share (type 8) uses the video socket and destination. The
							// order of choice is: an explicit port, then VIDEO_PORT when there is
							// no NAT entry, then the peer's public IP and mapped port.
							if(((frameHead.mediaType == 2) || (frameHead.mediaType == 8)) && videoDstAddr != null)
							{
								curSocket = videoSocket;

								NatInfo peerInfo = GetSendDestInfo(videoDstAddr, 2);
								if(videoDstPort != 0)
								{
									sendPort = videoDstPort;
									sendAddr = videoDstAddr;
								}
								else if (peerInfo == null) {		// null则不进行端口穿越
									sendPort = VIDEO_PORT;
									sendAddr = videoDstAddr;
								} else {
									sendPort = peerInfo.videoPort;
									try {
										sendAddr = InetAddress.getByName(peerInfo.publicIp);
									} catch (UnknownHostException e) {
										e.printStackTrace();
									}
								}
							}
							else if(frameHead.mediaType == 1 &&audioDstAddr != null)
							{
								curSocket = audioSocket;

								NatInfo peerInfo = GetSendDestInfo(audioDstAddr, 1);
								if(audioDstPort != 0)
								{
									sendPort = audioDstPort;
									sendAddr = audioDstAddr;
								}
								else if (peerInfo == null) {		// null则不进行端口穿越
									sendPort = AUDIO_PORT;
									sendAddr = audioDstAddr;
								} else {
									sendPort = peerInfo.audioPort;
									try {
										sendAddr = InetAddress.getByName(peerInfo.publicIp);
									} catch (UnknownHostException e) {
										e.printStackTrace();
									}
								}
							}
							else if(frameHead.mediaType == 256)
							{
								// Type 256 goes to the talk port of the audio destination, using
								// the audio socket.
								curSocket = audioSocket;
								
								sendPort = TALK_PORT;
								sendAddr = audioDstAddr;		// 直接同播发送跟随音频
							}
						}
						
						// A frame with no usable destination has already been dequeued, so it is
						// dropped.
						if(sendPort != 0 && sendAddr != null && curSocket != null) {	// 目的地址有效，才发送码流内容
							packet.setAddress(sendAddr);
							packet.setPort(sendPort);
							packet.setData(dataBuf, 0, dataLen);
							
							synchronized(sendLock) {	// 防止与打洞线程同时访问curSocket,导致异常
								try { 
			        				curSocket.send(packet);
			        				// Only non-audio frames count against the budget. Screen-share
			        				// frames are charged dataLen / sreenAndVideoBandwithRate; for
			        				// example, 1000 bytes at rate 4 counts as 250.
			        				if(frameHead.mediaType != 1 && !bSendAll)
			        				{
			        					if(frameHead.mediaType != 8)
			        					{
			        						smoothSend.haveSent(dataLen);
			        					}
			        					else if(PubCfg.sreenAndVideoBandwithRate > 0)
			        					{
			        						smoothSend.haveSent(dataLen/PubCfg.sreenAndVideoBandwithRate);
			        					}
			        				}

			        				if(frameHead.mediaType == 2 || frameHead.mediaType == 8) {
			        					videoStat.OnTransmitPacket(dataLen);
			        					if(bandwidthEstimator != null)
										{
			        						// The estimator is told how many packets the outgoing
			        						// frame contains.
			        						long packNum = videoRecv.GetPacketNum(dataBuf, 0, dataLen);
			        						bandwidthEstimator.OnSendPack(dataLen, packNum, 0);
			        					}
			        				} else if(frameHead.mediaType == 1 
			        						|| frameHead.mediaType == 256) {
			        					audioStat.OnTransmitPacket(dataLen);
			        				}
			        			} catch (IOException e) { 
									LogFile.e(TAG, "SendThread|run()|" + e.toString()); 
								}
							}
						}
					}
					
					// 视频缓冲积压过多时不受平滑发送限制
					if(videoBuf.count() > (VIDEO_SEND_BUF_BLOCK_COUNT * 75 / 100))
					{
						bSendAll = true;
					}
					else
					{
						bSendAll = false;
					}
					
					if(PubCfg.bUseMultP2P)
					{
						bSendAll = true;
					}
				}
      
				// With no video left, the thread waits 0xFFFFFFF ms (about 74 hours) or until
				// sendData signals. Otherwise it returns after 1 ms to open the next slice.
				long sleepTime = videoBuf.isEmpty() ? 0xFFFFFFF : 1;	// 缓冲为空时长时间等待，直到有数据进入
				sendEvent.waitEvent(sleepTime);
			}
				
			LogFile.i(TAG, "退出码流发送线程");
		}
		
		public void sendToMultP2P(int nMediaType, byte[] data, int len, DatagramPacket pkt, boolean bSendAll) 
		{
			DatagramSocket sock = null;
			if((nMediaType == 2 || nMediaType == 8)) {
				sock = videoSocket;
			} else if(nMediaType == 1) {
				sock = audioSocket;
			}
			
			NatInfo natInfo = null;
			String[] tmpArray = new String[64];  
			String strMapKey;
			int nCount = 0;
			synchronized(multP2PLock)
			{
				for (Iterator<String> it = multP2PDestMap.keySet().iterator(); it.hasNext();) 
				{
					strMapKey = it.next();
					if(strMapKey == null)
					{
						break;
					}
					
					tmpArray[nCount++] = strMapKey;
				}
			}
			
			for(int i = 0; i < nCount; i++) 
			{
				try {
					InetAddress otherAddr = null;
					int otherPort = 0;
					strMapKey = tmpArray[i];
					
					natInfo = natInfoMap.get(strMapKey);
					if(natInfo == null)
					{
						continue;
					}
					
					// A peer that shares our public IP is reached on its id as a host name and the
					// fixed port; other peers are reached on their public IP and mapped port.
					// Types other than 1 and 2 are skipped in both cases.
					if(localNatInfo.publicIp.equals(natInfo.publicIp)) { 		// 本地私网穿透，改用虚拟id发包
						otherAddr = InetAddress.getByName(natInfo.mediaId);
						if(nMediaType == 2) {
							otherPort = VIDEO_PORT;
						} else if(nMediaType == 1) {
							otherPort = AUDIO_PORT;
						} else {
							continue;
						}
					} else {
						otherAddr = InetAddress.getByName(natInfo.publicIp);
			    		if(nMediaType == 2) {
			    			otherPort = natInfo.videoPort;
			    		} else if(nMediaType == 1) {
			    			otherPort = natInfo.audioPort;
			    		} else {
			    			continue;
			    		}
					}
					
					if(otherPort != 0 && otherAddr != null && sock != null) {
						pkt.setAddress(otherAddr);
						pkt.setPort(otherPort);
						pkt.setData(data, 0, len);
						synchronized(sendLock) 
						{	// 防止与打洞线程同时访问sock,导致异常
							sock.send(pkt);
						}
						
						// The budget is charged once per frame, in eighths of the length, on the
						// first peer only, however many peers receive it.
						if(i == 0 && nMediaType != 1 && !bSendAll)
	    				{
	    					if(8 != nMediaType)
	    						smoothSend.haveSent(len/8);
	    					else if(PubCfg.sreenAndVideoBandwithRate > 0)
	    						smoothSend.haveSent(len/PubCfg.sreenAndVideoBandwithRate/8);
	    				}

	        			if(nMediaType == 2 || nMediaType == 8) {
	        				videoStat.OnTransmitPacket(len);
	        				// A 1 ms pause after each video send spreads a frame's copies over
	        				// time. Audio pauses once, at the middle peer; with 5 peers that is
	        				// after index 2.
	        				PubFun.sleep(1);	// 发送视频包时休眠,使码流平滑 
	        			} else if(nMediaType == 1) {
	        				audioStat.OnTransmitPacket(len);
	        				if(nCount / 2 == i) {		// 发送到一半时休眠一次，预防丢包
	        					PubFun.sleep(1);
	        				}
	        			}
						
						// At most once every 10 seconds, the peer being served when the interval
						// expires gets a message with the host name, the media type (1 video, 2
						// audio) and the local IP.
						if(System.currentTimeMillis() - lastMultP2PTime >= 10 * 1000)
						{
							lastMultP2PTime = System.currentTimeMillis();
							if((nMediaType == 2 || nMediaType == 8) 
									&&  videoStat.GetTransRate() > 1) 
							{
				    			String msg = String.format("%s %s %s %s", hostName, "1", hostName,SdkConfig.uaBase.getLocalIP());
				    			msgSender.sendMsg(natInfo.termName, 65540, 2, msg);
				    		} 
							if(nMediaType == 1 
									&& audioStat.GetTransRate() > 1) 
							{
				    			String msg = String.format("%s %s %s %s", hostName, "2", hostName,SdkConfig.uaBase.getLocalIP());
				    			msgSender.sendMsg(natInfo.termName, 65540, 2, msg);
				    		}
						}
					}
				} catch (Exception e) {
					LogFile.i(TAG, "sendToMultP2P catch exception! natInfo.PUBIPAddr = " + natInfo.publicIp + ", " + e.toString());
				}
			}
		}
	}
	
	class NatPunchThread implements Runnable 
	{
		boolean stopped = false;
		private String termName = null;
		CEvent wakeEvent = new CEvent(true, false);
		public void run() 
		{
			// The sockets and hostName must be in place when the thread starts. Otherwise it exits
			// without sending any probes.
			if(videoSocket == null || audioSocket == null || hostName == null) {
				return;
			} 
			
			LogFile.i(TAG, "进入NAT打洞线程");

			// The echo slot may be null here; it is refreshed each round and skipped while null.
			DatagramSocket[] sockets = new DatagramSocket[] { videoSocket, audioSocket, echoSocket };
			boolean bFlagFirst = true;
			/*
				打洞请求包：32字节'N'，之后为主机名称，第64字节起为本机IP(或虚拟MediaId)，第68、69字节为端口号(大字节序)；
				穿越包：主机名称，第48字节起为本机IP，第54字节起为本机外网IP
			 */
			byte[] constructData = new byte[72];
			byte[] constructData1 = new byte[60];
			
			for(int i = 0; i < 32; i++) {
				constructData[i] = 'N';		// 填充NNNNNNNNNN...
			}
			
			byte[] tmpArr;
			try {
				tmpArr = hostName.getBytes("GBK");
				// The probe has room for 40 bytes of host name, from offset 32 up to the end of
				// the buffer.
				System.arraycopy(tmpArr, 0, constructData, 32, Math.min(tmpArr.length, constructData.length - 32));
				System.arraycopy(tmpArr, 0, constructData1, 0, Math.min(tmpArr.length, constructData1.length));
			} catch (UnsupportedEncodingException e) {
				LogFile.e(TAG, "VsNatHolerThread|run()|" + e.toString());
			}
			
			try {										// 填充IP地址
				tmpArr = InetAddress.getByName(localIP).getAddress();
				System.arraycopy(tmpArr, 0, constructData, 64, 4);
				System.arraycopy(tmpArr, 0, constructData1, 48, 4); 
			} catch (UnknownHostException e) {
				LogFile.e(TAG, "VsNatHolerThread|run()|" + e.toString());
			}
			
			boolean bPunchNatServer = !PubCfg.natServerAddr.equals("0.0.0.0");
			int tmpMediaId = 0;
			while(!stopped) {
				// The first round runs at once. Later rounds follow every 3 seconds, and stop cuts
				// the wait short.
				if(bFlagFirst) {
					bFlagFirst = false;
				} else {
					wakeEvent.waitEvent(1000 * 3);		// 等待
				}
				int nPort = 0;
				termName = null;
				sockets[2] = echoSocket;
				
				for(int i = 0; i < sockets.length && !stopped; i++) {
					DatagramSocket curSocket = sockets[i];
					if(curSocket != null) {
						// The port field names the sending socket: 7100, 7101 or ECHO_PORT,
						// written big-endian at bytes 68-69.
						nPort = VIDEO_PORT + i;
						if(i == 2)
							nPort = ECHO_PORT;
						constructData[68] = (byte) ((nPort >> 8) & 0xff);
						constructData[69] = (byte) (nPort & 0xff);		// 填充端口号
						
						if(vsAddr != null) {	// 发送到SDK服务器打洞
							InetAddress sendAddr = vsAddr;
							
							if(PubCfg.bUseNewUAMode) {
								// In new-UA mode, bytes 64..67 are replaced with mediaId, low byte
								// first, and rewritten only when it changes. Otherwise server
								// probes from every socket are addressed to AUDIO_PORT.
								if(tmpMediaId != mediaId) {		// 更新虚拟MediaId
									tmpMediaId = mediaId;
									constructData[64] = (byte) (tmpMediaId & 0xff);
									constructData[65] = (byte) ((tmpMediaId & 0xff00) >> 8 & 0xff);
									constructData[66] = (byte) ((tmpMediaId & 0xff0000) >> 16 & 0xff);
									constructData[67] = (byte) ((tmpMediaId & 0xff000000) >> 24 & 0xff);					
								}
							} else {
								nPort = AUDIO_PORT;
							}
							
							int len = constructData.length;
							DatagramPacket pkt = new DatagramPacket(constructData, 0, len, sendAddr, nPort);
							
							synchronized(sendLock) { 	// 防止与发送线程同时访问curSocket,导致异常
								try { 
									curSocket.send(pkt);
								} catch (IOException e) { }
							}
						}
						
						if(bPunchNatServer) {
							InetAddress serverAddr = null;
							try { 
								serverAddr = InetAddress.getByName(PubCfg.natServerAddr);
							} catch (UnknownHostException e) { e.printStackTrace(); }
							int len = constructData.length;
							DatagramPacket pkt = new DatagramPacket(constructData, 0, len, serverAddr, NAT_SERVER_PORT);
							
							synchronized(sendLock) { 	// 防止与发送线程同时访问curSocket,导致异常
								try { 
									curSocket.send(pkt);
								} catch (IOException e) { }
							}
						}
					} 
					
					if(natInfoEnabled && msgSender != null)
					{
						if(i == 0 && p2pVideo) {					// 视频穿越
							NatInfo natInfo = GetSendDestInfo(videoDstAddr, 2);
							if(natInfo != null) {
								termName = natInfo.termName;
								
								videoNatCounter++;
								// A message is sent on every fourth round, about every 12 seconds,
								// and only while video is being sent.
								if(videoStat.GetTransRate() > 1 && videoNatCounter % 4 == 0) {
					    			String msg = String.format("%s %s %s %s", hostName, "1", hostName,SdkConfig.uaBase.getLocalIP());
					    			msgSender.sendMsg(termName, 65540, 2, msg);
								}
								
								try {
									// 跨网络穿越（向对方发送自己内网IP和外网端口）
									if((bPunchNatServer && localNatInfo.publicIp != null && !localNatInfo.publicIp.equals(localIP)
												&& !localNatInfo.publicIp.equals("0.0.0.0"))) {
										// Bytes 52-53 hold a fixed two-byte value that differs
										// between the video and audio packets. Bytes 54-57 hold
										// the public IPv4 address and bytes 58-59 the public port,
										// big-endian.
										constructData1[52] = (byte)0x1b;
										constructData1[53] = (byte)0xbc;	
										
										tmpArr = InetAddress.getByName(localNatInfo.publicIp).getAddress();
										System.arraycopy(tmpArr, 0, constructData1, 54, 4);
										constructData1[58] = (byte) ((localNatInfo.videoPort >> 8) & 0xff);
										constructData1[59] = (byte) (localNatInfo.videoPort & 0xff);		// 填充端口号
									
										InetAddress sendAddr = InetAddress.getByName(natInfo.publicIp);
										int len = constructData1.length;
										DatagramPacket pkt = new DatagramPacket(constructData1, 0, len, sendAddr, natInfo.videoPort); 
										
										synchronized(sendLock) { 	// 防止与发送线程同时访问curSocket,导致异常
											curSocket.send(pkt);
										}
									}
								} catch (IOException e) { }
							}
						}
						
						if(i == 1 && p2pAudio) {					// 音频穿越
							NatInfo natInfo = GetSendDestInfo(audioDstAddr, 1);
							if(natInfo != null) {
								termName = natInfo.termName;
								
								audioNatCounter++;
								// Same schedule as for video: every fourth round while audio is
								// being sent.
								if(audioStat.GetTransRate() > 1 && audioNatCounter % 4 == 0) {
					    			String msg = String.format("%s %s %s %s", hostName, "2", hostName,SdkConfig.uaBase.getLocalIP());
					    			msgSender.sendMsg(termName, 65540, 2, msg);
								}
								
								try {
									// 跨网络穿越（向对方发送自己内网IP和外网端口）
									if((bPunchNatServer && localNatInfo.publicIp != null && !localNatInfo.publicIp.equals(localIP)
											&& !localNatInfo.publicIp.equals("0.0.0.0"))) {
										constructData1[52] = (byte)0x1b;
										constructData1[53] = (byte)0xbd;	
										
										tmpArr = InetAddress.getByName(localNatInfo.publicIp).getAddress();
										System.arraycopy(tmpArr, 0, constructData1, 54, 4);
										constructData1[58] = (byte) ((localNatInfo.audioPort >> 8) & 0xff);
										constructData1[59] = (byte) (localNatInfo.audioPort & 0xff);		// 填充端口号
									
										InetAddress sendAddr = InetAddress.getByName(natInfo.publicIp);
										int len = constructData1.length;
										DatagramPacket pkt = new DatagramPacket(constructData1, 0, len, sendAddr, natInfo.audioPort); 
										
										synchronized(sendLock) { 	// 防止与发送线程同时访问curSocket,导致异常
											curSocket.send(pkt);
										}
									}
								} catch (IOException e) { }
							}
						}
					}
				}
			}
			
			LogFile.i(TAG, "退出NAT打洞线程");
		}	
		
		public void stop()
		{
			stopped = true;
			// Wakes the 3-second wait so the thread sees the stop flag at once.
			wakeEvent.setEvent();
		}
	}
	
	// 记录接收私网地址的Nat穿越信息
	class NatInfo {
		/**
		 * Defaults to the standard ports, so an entry created for one media type still has a port
		 * for the others.
		 */
		public int videoPort = VIDEO_PORT;
		public int audioPort = AUDIO_PORT;
		public int dataPort = DATA_PORT;
		public int echoPort = ECHO_PORT;
		public String publicIp;
		public String termName;	// 终端名称
		public String mediaId;
	}
	
	class NatRespInfo {
		/**
		 * Holds the fields parsePacket read big-endian from a probe request. NatRespThread treats
		 * a zero in any field as invalid.
		 */
		private int srcIp = 0;
		private int socketPort = 0;
		private int dstIp = 0;
		private int dstPort = 0;
	}
}
