/*
 * Connects this SDK's UA interface to a message-server client (MsgSvrUA) and turns server traffic
 * into listener events. Callbacks from MsgSvrUA are copied into QueuedMsg items on a bounded
 * queue. One worker thread, started by init, drains that queue, updates the session state in
 * uaData and calls the listener. Outgoing requests such as QueryInfo, CreateMedia, DestroyMedia
 * and VC3OldProtocol are built with MsgWriter and sent through one shared direct buffer guarded by
 * sendLock. init must run before login and the other calls, because it creates uaData; login and
 * createAvTransmission block on CEvents that the worker signals.
 */
package sw.vc3term.sdk;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import sw.pub.CEvent;
import sw.pub.LogFile;
import sw.pub.PubCfg;
import sw.pub.PubFun;
import sw.vc3.newua.MsgReader;
import sw.vc3.newua.MsgSvrUA;
import sw.vc3.newua.MsgWriter;

public class UANew extends UABase implements MsgSvrUA.IUACallback {

	private static final String TAG = "UANew";
	/**
	 * Sequence counter for outgoing requests. It is advanced only by nextSeqNo, but
	 * sendMediaInfo's nested request reads it directly without advancing it.
	 */
	private int seqNo = 0;
	private SdkPackets.SessionState uaData = null;
	/**
	 * Volatile because init and release write it on the caller's thread while the worker loop
	 * reads it.
	 */
	private volatile boolean running = false;
	/**
	 * Set by the worker from connection events and read on caller threads. createAvTransmission,
	 * destroyAvTransmission, sendCommand and sendMediaInfo return early while it is false.
	 */
	private boolean loggedIn = false;
	/**
	 * Both events are created with (true, true). Each waiter calls resetEvent before sending the
	 * request it waits on, so a signal that arrives before waitEvent is kept.
	 */
	private CEvent loginEvent = new CEvent(true, true);
	private CEvent mediaInfoEvent = new CEvent(true, true);
	/**
	 * Capacity is 2048; when full, both MsgSvrUA callbacks drop the item and only log it.
	 */
	private LinkedBlockingQueue<QueuedMsg> msgQueue = new LinkedBlockingQueue<QueuedMsg>(2048);
	private HandleMsgThread handleMsgThread = null;
	private Thread handleThread = null;
	/**
	 * Serializes each GetMsg-then-sendMsg pair on sendBuffer, the single shared 5 KB buffer.
	 * Without the lock, a caller thread and the worker could overwrite each other's message before
	 * it is sent.
	 */
	private Object sendLock = new Object();
	private ByteBuffer sendBuffer = ByteBuffer.allocateDirect(1024 * 5);
	/**
	 * Peer records keyed by user name. It is filled by the worker and read on caller threads,
	 * hence the synchronized wrapper. The local user is never stored here: setMediaInfoMap skips
	 * that name, and getMediaInfo builds the local record on each call.
	 */
	private Map<String, MediaInfo> mediaInfoMap = Collections.synchronizedMap(new HashMap<String, MediaInfo>());
	/**
	 * Last VsIP seen in a CreateMedia reply; each change is pushed to SdkConfig and the media
	 * stream.
	 */
	private String vsIP = "0.0.0.0";

	/**
	 * Addressing record for one peer: inner and public IPs, public video/audio/data ports, the MMS
	 * value, and the media id remembered from a dataecho CreateMedia.
	 */
	class MediaInfo {
		public String outIP;
		public String inIP;
		public String name;
		public String mms;
		public int outPortV = 0;
		public int outPortA = 0;
		public int outPortD = 0;
		public int mediaId = 0;
	};
	
	@Override
	public void init(UADef.EventListener iListener) {
		
		MsgSvrUA.init();
		MsgSvrUA.setExpires(60000);
		MsgSvrUA.setNeedIntercrossAuthenticate(false);
		MsgSvrUA.setAutoReconnect(true, 10000);
		
		// From here on, onMsgSvrEvent and onMsgSvrRecvMsg can fire; they only enqueue, so the
		// queue is ready before the worker starts.
		MsgSvrUA.setMsgSvrCallback(this);
		
		uaData = new SdkPackets.SessionState();
		uaData.listener = iListener;
		uaData.countM = 32;
		// Clearing both containers drops anything left from an earlier session before the new
		// worker starts.
		msgQueue.clear();
		mediaInfoMap.clear();
		
		// Set before the thread starts, so the loop does not exit on its first check.
		running = true;
		handleMsgThread = new HandleMsgThread();
		handleThread = new Thread(handleMsgThread);
		handleThread.start();
		
		SdkConfig.netCapParams = uaData.localConfig;
		// Placeholder until the VsMgrName reply replaces it. The value is the destination of
		// CreateMedia and DestroyMedia, and the MMS of the local MediaInfo.
		uaData.description = "1010";
	}

	@Override
	public void release() {
		
		// Clearing running lets the worker exit after its current message or 1 ms sleep. The join
		// is skipped when release runs on the worker itself, which would otherwise wait on itself
		// forever.
		running = false;
		if (handleThread != null && handleThread != Thread.currentThread()) {
			try {
				handleThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		
		// Disconnects only after the worker has stopped, so no further queued item is processed
		// against the old session.
		MsgSvrUA.disconnect();
		MsgSvrUA.release();
		
		msgQueue.clear();
		mediaInfoMap.clear();
		handleMsgThread = null;
		// After this, methods that dereference uaData without a check, such as login and
		// getHostList, need init to run again.
		uaData = null;
	}

	/**
	 * Sole consumer of msgQueue; every listener event caused by server traffic is raised on this
	 * thread.
	 */
	public class HandleMsgThread implements Runnable {
	
		@Override
		public void run() {
			
			QueuedMsg oneMsg;
			
			while (running) {
				
				// Polls with a 1 ms sleep instead of a blocking take, so the loop keeps rechecking
				// running and release can stop it.
				if (msgQueue.isEmpty()) {
					PubFun.sleep(1);
					continue;
				}
				oneMsg = msgQueue.poll();
				if (oneMsg == null) {
					PubFun.sleep(1);
					continue;
				}
				
				// Type 0 items come from onMsgSvrEvent: int1 is the event code (see
				// UaEventCode2Str) and int2 the error.
				if (oneMsg.type == 0) {//nEvent;
					// On login success the listener gets event 1 with enabled true. Three
					// QueryInfo requests then go to the server; their replies are handled in the
					// QueryInfo branch below.
					if (oneMsg.int1 == 3) { //登入成功
						
						loggedIn = true;
						
						UADef.Toggle rs = new UADef.Toggle();						
						rs.enabled = true;
						if (uaData != null && uaData.listener != null) {
							uaData.listener.onEvent(1, rs);
						}
						
						
						MsgWriter msgWriter = new MsgWriter();
						msgWriter.BeginReq("QueryInfo", nextSeqNo(), ""); 
						msgWriter.WriteParam("Key", "VsMgrName");
						msgWriter.WriteEndZero();
						synchronized(sendLock) {
							
							int len = msgWriter.GetMsg(sendBuffer);
							MsgSvrUA.sendMsg(MsgSvrUA.getServerName(), sendBuffer, len);							
						}
						msgWriter.Release();
						
						msgWriter = new MsgWriter();
						msgWriter.BeginReq("QueryInfo", nextSeqNo(), ""); 
						msgWriter.WriteParam("Key", "DataCenterIP");
						msgWriter.WriteEndZero();
						synchronized(sendLock) {
							int len = msgWriter.GetMsg(sendBuffer);
							MsgSvrUA.sendMsg(MsgSvrUA.getServerName(), sendBuffer, len);							
						}
						msgWriter.Release();
						
						MsgWriter msgWriter2 = new MsgWriter();
						msgWriter2.BeginReq("QueryInfo", nextSeqNo(), ""); 
						msgWriter2.WriteParam("Key", "NatServer");
						msgWriter2.WriteEndZero();
						synchronized(sendLock) {
							int len = msgWriter2.GetMsg(sendBuffer);
							MsgSvrUA.sendMsg(MsgSvrUA.getServerName(), sendBuffer, len);							
						}
						msgWriter2.Release();						
						
						// Signalled only after the queries are sent, so login wakes with loggedIn
						// already true; the replies may still arrive later.
						loginEvent.setEvent();
						
					} else if (oneMsg.int1 == 4 || oneMsg.int1 == 2) { //登入失败
						loggedIn = false;
						loginEvent.setEvent();
					} else if (oneMsg.int1 == 9 || oneMsg.int1 == 6) { //登出
						if (loggedIn) {
							UADef.Toggle rs2 = new UADef.Toggle();
							rs2.enabled = false;
							if (uaData != null && uaData.listener != null)
								uaData.listener.onEvent(1, rs2);
							loggedIn = false;
						}
						
						loginEvent.setEvent();
					} 
				} else if (oneMsg.type == 1 && oneMsg.recvBuffer != null && oneMsg.int1 > 0) {

					// Type 1 items come from onMsgSvrRecvMsg: int1 is the byte length, int2 stays
					// 0, and string1 is the sender.
					MsgReader msgReader = new MsgReader();
					String recvMsg = new String(oneMsg.recvBuffer.array());
					
					LogFile.i(TAG, recvMsg + ", src " + oneMsg.string1 + ", len = " + oneMsg.int2);
					
					// Only a Parse result of 0 is dispatched; other messages are just released at
					// the end.
					if (msgReader.Parse(oneMsg.recvBuffer, oneMsg.int1) == 0) {
						String cmd = msgReader.GetCmd();
						if (cmd.compareTo("Info") == 0) {
							// "Info" messages are ignored
						} else if (cmd.compareTo("VC3OldProtocol") == 0) {
							// Counterpart of sendCommand. The content is read only when szParamLen
							// is positive and no larger than the received length, and it is
							// decoded as GBK; otherwise the value stays empty. For example,
							// szParamLen "12" in a 200-byte message gives a 12-byte buffer, while
							// a non-numeric length parses to 0 and skips the content.
							String lpszCode = msgReader.GetParam("CmdCode");
							String lpszValue0 = msgReader.GetParam("lParam");
							String lpszValue1 = msgReader.GetParam("szParamLen");
							String lpData = "";
							int nLen = PubFun.Num.parseInt(lpszValue1, 0);
							if(nLen > 0 && nLen <= oneMsg.int1){
								ByteBuffer byteData = ByteBuffer.allocateDirect(nLen);
								msgReader.GetContent(byteData);
								try {
									lpData = new String(byteData.array(),"GBK");
								} catch (Exception e) {
									LogFile.i("CMD_VC3_OLD_PROTOCOL", e.toString());
								}
								
							}
							
							UADef.Endpoint rs = new UADef.Endpoint();
							rs.id = PubFun.Num.parseInt(lpszCode, 0);
							rs.type = PubFun.Num.parseInt(lpszValue0, 0);
							rs.value = lpData;
							if (uaData != null && uaData.listener != null) {
								uaData.listener.onEvent(2, rs);
							}
						} else if (cmd.compareTo("QueryInfo") == 0) {
							
							// Replies to the login queries update the VS manager name, the
							// data-center IP (copied to PubCfg) and the NAT server address. An
							// ExchangeMediaInfo reply stores the peer record and wakes whoever
							// waits on mediaInfoEvent.
							if (msgReader.IsRsp()) {
								
								String sKey = msgReader.GetParam("Key");
								String sValue = msgReader.GetParam("Value");
								
								if (sKey.equals("VsMgrName")) {
									uaData.description = sValue;
								} else if (sKey.equals("DataCenterIP")) {
									uaData.relayIP = sValue;	
									PubCfg.dataSvrIP = uaData.relayIP;
								} else if (sKey.equals("NatServer")) { //Nat Server Address
									PubCfg.natServerAddr = sValue;
								} else if (sKey.equals("ExchangeMediaInfo")) {
									setMediaInfoMap(msgReader);																		
									mediaInfoEvent.setEvent();
								}
							
							} else if (msgReader.IsReq()) {
								// A peer's ExchangeMediaInfo request is stored, then answered with
								// our own record, sent to the peer's Name with its CSeq so the
								// reply matches the request.
								String sKey = msgReader.GetParam("Key");
								if (sKey.equals("ExchangeMediaInfo")) {
									setMediaInfoMap(msgReader);
									sendMediaInfo(uaData.localName, msgReader.GetParam("Name"), true, msgReader.GetCSeq());
								}
							}
							
						} else if (cmd.compareTo("CreateMedia") == 0) {
							
							// Both ends receive the same CreateMedia reply. Each part below checks
							// whether this user is MediaSrc, MediaDst or both.
							if (msgReader.IsRsp()) {
								String sTransMode = msgReader.GetParam("TransMode");
								String sType = msgReader.GetParam("MediaType");//video,audio
								String srcName = msgReader.GetParam("MediaSrc");
								String dstName = msgReader.GetParam("MediaDst");
								String strMediaID = msgReader.GetParam("MediaID");
								String sVsIP = msgReader.GetParam("VsIP");
								boolean hasVideo = false;
								boolean hasAudio = false;
								
								if (!vsIP.equals(sVsIP))
								{
									vsIP = sVsIP;
									SdkConfig.vsIP = sVsIP;
									SdkConfig.mediaStream.setVsIP(SdkConfig.vsIP);
								}

								// The video, audio and audiovideo types set the flags. dataecho
								// raises its own events (device id 4, version 4) and leaves both
								// flags false, so the stream blocks below do nothing for it.
								if (sType.equals("video"))
									hasVideo = true;
								else if (sType.equals("audio"))
									hasAudio = true;
								else if (sType.equals("audiovideo")) {
									hasVideo = true;
									hasAudio = true;
								} else if (sType.equals("dataecho")) {
									if (srcName.equals(PubCfg.userName)) {
										UADef.DeviceEntry hi = new UADef.DeviceEntry();
										hi.id = 4;
										hi.name = sVsIP;
										hi.count = 1;
										hi.active = false;
										uaData.listener.onEvent(8, hi);
									}
									
									// As a dataecho destination, the media id is kept in the
									// sender's MediaInfo, so DestroyMedia can later report the
									// same id.
									if (dstName.equals(PubCfg.userName)) {
										UADef.ServerConfig rs2 = new UADef.ServerConfig();
										rs2.version = 4;
										rs2.serverAddr = "0.0.0.0";
										rs2.serverName = srcName;
										rs2.mode = 1;
										rs2.option = PubFun.Num.parseInt(strMediaID, 0);
										MediaInfo srcInfo = getMediaInfo(srcName);
										if (srcInfo != null)
											srcInfo.mediaId = rs2.option;
										uaData.listener.onEvent(7, rs2);
									}
								}
								
								// As the source, our media id is stored in the session, SdkConfig
								// and the stream. For video, createAvTransmission then runs with
								// the roles swapped and type 4, asking for a dataecho stream from
								// the peer back to us.
								if (srcName.equals(PubCfg.userName)) {
									uaData.localMediaId = PubFun.Num.parseInt(strMediaID, 0);
									SdkConfig.localMediaId = uaData.localMediaId;
									SdkConfig.mediaStream.setMediaID(uaData.localMediaId);
									
									if (hasVideo) {
										createAvTransmission(dstName, srcName, 4, false);
									}
									
									String strDstCount = msgReader.GetParam("DstCount");
									// By default the notice names the VS IP with active false; the
									// NAT block below may override the address, ports and active
									// flag.
									UADef.DeviceEntry hi = new UADef.DeviceEntry();
									hi.id = 1;
									hi.name = sVsIP;
									hi.count = 1;
									hi.active = false;
									
									
									// With auto transfer mode and a single destination, a NAT hint
									// is given. A peer behind the same public IP is reached on its
									// inner IP with fixed ports 7100/7101, and any other peer on
									// its public IP and mapped ports. hi.index holds the video
									// port and audioIndex the audio port.
									int audioIndex = hi.index;
									if (sTransMode.equals("auto") && PubFun.Num.parseInt(strDstCount, 0) == 1) { //地址转换;
										hi.active = true;
										MediaInfo mi = getMediaInfo(dstName);
										// If the peer is unknown or has no public IP, active is
										// still true but the address stays the VS IP.
										if (mi != null && mi.outIP != null && !mi.outIP.isEmpty()) {
											if (mi.outIP.equals(SdkConfig.mediaStream.localNatInfo.publicIp)) {
												hi.name = mi.inIP;
												if (hasVideo)	
													hi.index = MediaStream.VIDEO_PORT;
												if (hasAudio)
													audioIndex = MediaStream.AUDIO_PORT;
											} else {
												hi.name = mi.outIP;
												if (hasVideo)
													hi.index = mi.outPortV;
												if (hasAudio)
													audioIndex = mi.outPortA;
											}
										}
									}
									
									if (hasVideo) {
										uaData.listener.onEvent(8, hi);
									}
									// The same DeviceEntry is reused, so the audio notice is the
									// video one with id changed to 2 and the audio port.
									if (hasAudio) {
										hi.id = 2;
										hi.index = audioIndex;
										uaData.listener.onEvent(8, hi);
									}
								}
								
								// As the destination, one event 7 is raised per stream: version 1
								// for video, 2 for audio. Nothing is raised when MediaID parses to
								// 0.
								if(dstName.equals(PubCfg.userName)){								
									if (hasVideo || hasAudio) {
										UADef.ServerConfig rs2 = new UADef.ServerConfig();
										rs2.version = 1;
										rs2.serverAddr = "0.0.0.0";
										rs2.serverName = srcName;
										rs2.mode = 1;
										rs2.option = PubFun.Num.parseInt(strMediaID, 0);
										if (hasVideo && rs2.option != 0) {
											uaData.listener.onEvent(7, rs2);
										}
										
										if (hasAudio && rs2.option != 0) {
											// The same ServerConfig object is reused for the audio
											// notice, with only the version changed.
											rs2.version = 2;
											uaData.listener.onEvent(7, rs2);
										}
									}									
								}
								
							}
							
						} else if (cmd.compareTo("DestroyMedia") == 0) {
							// DestroyMedia is handled without an IsRsp or IsReq check, so a
							// request and a reply both trigger the teardown events.
							boolean hasVideo = false;
							boolean hasAudio = false;
							
							String sType = msgReader.GetParam("MediaType");
							String srcName = msgReader.GetParam("MediaSrc");
							String dstName = msgReader.GetParam("MediaDst");
							
							if (sType.equals("video"))
								hasVideo = true;
							else if (sType.equals("audio"))
								hasAudio = true;
							else if (sType.equals("audiovideo")) {
								hasVideo = true;
								hasAudio = true;
							} else if (sType.equals("dataecho")) {
								if (srcName.equals(PubCfg.userName)) {
									UADef.DeviceEntry hi = new UADef.DeviceEntry();
									hi.id = 4;
									hi.name = null;
									hi.count = 0;
									uaData.listener.onEvent(8, hi);
								}
								// The id comes from the MediaInfo stored when the dataecho stream
								// was created. For an unknown peer the empty string parses to 0
								// and no event is raised.
								if (dstName.equals(PubCfg.userName)) {
									MediaInfo mi = getMediaInfo(srcName);
									String str = "";
									
									if (mi != null) {
										str = mi.mediaId + "";
									}
									
									UADef.ServerConfig rs2 = new UADef.ServerConfig();
									rs2.version = 4;
									rs2.serverAddr = "0.0.0.0";
									rs2.serverName = srcName;
									rs2.mode = 0;
									rs2.option = PubFun.Num.parseInt(str, 0);
									if (rs2.option != 0)
										uaData.listener.onEvent(7, rs2);
								}
							}
							
							// For video, the source also tears down the reverse dataecho stream.
							// Device-off notices go out only when DstCount is below 1; a missing
							// DstCount parses to 0 and counts as no destinations left.
							if (srcName.equals(PubCfg.userName) && (hasVideo || hasAudio)) {
								if (hasVideo) {
									destroyAvTransmission(dstName, srcName, 4, false);
								}	
								
								String strDstCount = msgReader.GetParam("DstCount");
								if (PubFun.Num.parseInt(strDstCount, 0) < 1) {
									UADef.DeviceEntry hi = new UADef.DeviceEntry();
									hi.id = 1;
									hi.name = null;
									hi.count = 0;
									if (hasVideo) {
										uaData.listener.onEvent(8, hi);
									}
									
									if (hasAudio) {
										hi.id = 2;
										uaData.listener.onEvent(8, hi);
									}	
								}
							}
							
							
							// The destination gets mode 0 with option 0, per stream: version 1,
							// then 2.
							if (dstName.equals(PubCfg.userName)) {
								if (hasVideo || hasAudio) {
									UADef.ServerConfig rs2 = new UADef.ServerConfig();
									rs2.version = 1;
									rs2.serverAddr = "0.0.0.0";
									rs2.serverName = srcName;
									rs2.mode = 0;
									rs2.option = 0;
									if (hasVideo) {
										uaData.listener.onEvent(7, rs2);
									}									
									
									if (hasAudio) {
										rs2.version = 2;
										uaData.listener.onEvent(7, rs2);
									}
								}
							}
						}
					}
					// Reached for every received message, including ones that failed to parse.
					msgReader.Release();
				}	
			}
		}
	}

	/**
	 * One queue item. Type 0 is a connection event (int1 code, int2 error); type 1 is a message
	 * (int1 length, string1 sender, recvBuffer copy).
	 */
	class QueuedMsg {
		private int type = 0;
		private int int1 = 0;
		private int int2 = 0;
		private String string1 = null;
		private ByteBuffer recvBuffer = null;
	}

	@Override
	public void onMsgSvrEvent(int nEvent, int error) {
		
		LogFile.i(TAG, "onEvent: " + UaEventCode2Str(nEvent) + ", error=" + error + "\r\n");
		
		// Runs on the MsgSvrUA side and only enqueues, so listener calls always happen on the
		// worker.
		QueuedMsg msg = new QueuedMsg();
		msg.type = 0;
		msg.int1 = nEvent;
		msg.int2 = error;
		
		if (!msgQueue.offer(msg)) {
			LogFile.i(TAG, "onMsgSvrEvent msgQueue is full" + msgQueue.size() + ", nEvent = " + nEvent);
		}
	}
	
	@Override
	public void onMsgSvrRecvMsg(String sSrcName, ByteBuffer pMsg, int len) {
		
		// Rejects null or empty input, and lengths that would read past the end of the backing
		// array.
		if (pMsg == null || len <= 0)
			return;
		
		if (pMsg.arrayOffset() + len > pMsg.capacity())
			return;
	
		QueuedMsg msg = new QueuedMsg();		
		msg.type = 1;
		msg.int1 = len;
		msg.string1 = sSrcName;
		// The bytes are copied into a buffer owned by the queue item, so the worker reads its own
		// copy rather than pMsg.
		msg.recvBuffer = ByteBuffer.allocateDirect(pMsg.capacity());		
		System.arraycopy(pMsg.array(), pMsg.arrayOffset(), msg.recvBuffer.array(), msg.recvBuffer.arrayOffset(), len);
		
		if (!msgQueue.offer(msg)) {
			LogFile.i(TAG, "onMsgSvrRecvMsg msgQueue is full" + msgQueue.size() + ", sSrcName = " + sSrcName);
		}			
	}
	
	@Override
	public int login(String srv, String name, String pwd) {
		
		// The names are recorded before connecting, because the worker and the CreateMedia
		// handling compare against PubCfg.userName.
		PubCfg.userName = name;
		uaData.localName = name;
		uaData.serverIP = srv; //Login Server IP
		
		MsgSvrUA.disconnect();
		// Disconnecting first drops any current session. Resetting before connect keeps a fast
		// login's signal from being lost.
		loginEvent.resetEvent();
		MsgSvrUA.connect(srv, 6802, name, pwd, true, 10000);
		
		
		// Waits up to 10000 ms. A timeout, or a wake-up with loggedIn false (login or connect
		// failed), returns -1.
		if (loginEvent.waitEvent(10000)) {
			if (!loggedIn)
				return -1;
			
			uaData.mcuName = MsgSvrUA.getServerName(); //Login Server Name
			
			// Seeds the host list with our own name plus a fixed set of names. getMcuName returns
			// "NewMCU" here, so the entries are keyed "NewMCU." followed by the name.
			addDefaultHost(name);
			addDefaultHost("hxf");
			addDefaultHost("zds");
			
			addDefaultHost("zds0");
			addDefaultHost("zds1");
			addDefaultHost("zds2");
			addDefaultHost("zds3");
			addDefaultHost("zds4");
			addDefaultHost("zds5");
			addDefaultHost("zds6");
			addDefaultHost("zds7");
			addDefaultHost("zds8");
			addDefaultHost("zds9");
		} else
			return -1;
		
		return 0;
	}

	@Override
	public void logout() {
		
		// Clearing loggedIn here means the disconnect event that follows does not raise the
		// enabled=false notice.
		MsgSvrUA.disconnect();
		loggedIn = false;
		
	}
	
	@Override
	public int changePassword(String user, String oldPwd, String newPwd,
			String comPwd) {
		// These overrides send nothing to the server and return a fixed value.
		return 0;
	}
	@Override
	public int getDemoAccount(String user, String[] pwd) {
		return 0;
	}
	
	@Override
	public String getServerTime() {
		return null;
	}
	
	@Override
	public int ptzControl(String viewName, int ptzCmd, int speed, int address,
			byte[] pValue, boolean isApp) {
		return -1;
	}
	
	@Override
	public void setRegisterType(int version, int iSubType) {
		
	}
	
	@Override
	public void setLocalIP(String ip) {
		
	}
	
	@Override
	public void setMediaBitrate(int iMediaID, int iStdBitrate,
			int iMinBitrate, int iMaxBitrate) {
		
	}
	
	@Override
	public void setSupportH264Other(boolean support) {
		
	}
	
	
	@Override
	public int createAvTransmission(String viewName, String userName,
			int mediaType, boolean isApp) {
		
		// viewName becomes MediaSrc and userName MediaDst in the request.
		if (!loggedIn)
			return -1;
				
		if (viewName == null || viewName.isEmpty() || userName == null || userName.isEmpty())
			return -1;
		
		boolean bOk = false;
		// No media is created toward ourselves: bOk stays false and the call returns -1. For an
		// unknown peer the event is reset before the request is sent, and the wait ends at the
		// reply or at 10 s.
		if (!viewName.equals(PubCfg.userName)) {
			// A known peer is sent our record without waiting. An unknown one must answer within
			// 10000 ms, otherwise -1 is returned.
			if (mediaInfoMap.containsKey(viewName)) {
				sendMediaInfo(userName, viewName, false, nextSeqNo());
				bOk = true;
			} else {
				mediaInfoEvent.resetEvent();
				sendMediaInfo(userName, viewName, false, nextSeqNo());
				bOk = mediaInfoEvent.waitEvent(10000);
			}			
		}
		
		if (bOk) {
			MediaInfo src = getMediaInfo(viewName);
			MediaInfo dst = getMediaInfo(userName);
			
			if (src != null && dst != null) {
				// Builds "IN inIP", plus " OUT outIP portV portA" when the public IP differs from
				// the inner one. For example, inIP x and outIP y with ports 7100/7101 give "IN x
				// OUT y 7100 7101".
				String srcIP = "IN " + src.inIP;
				if (src.outIP != null && !src.outIP.isEmpty() && !src.outIP.equals(src.inIP))
					srcIP += " OUT " + src.outIP + " " + src.outPortV + " " + src.outPortA;
				String dstIP = "IN " + dst.inIP;
				if ((dst.outIP != null) && !dst.outIP.isEmpty() && !dst.outIP.equals(dst.inIP))
					dstIP += " OUT " + dst.outIP + " " + dst.outPortV + " " + dst.outPortA;

				MsgWriter msgWriter = new MsgWriter();				 
				msgWriter.BeginReq("CreateMedia", nextSeqNo(), "");
				
				// mediaType codes: 2 audio, 1 video, 4 dataecho, 0 audiovideo. Any other value
				// releases the writer and returns -1.
				if (mediaType == 2) {
					msgWriter.WriteParam("MediaType", "audio"); 
				} else if (mediaType == 1) {
					msgWriter.WriteParam("MediaType", "video"); 
				} else if (mediaType == 4) {
					msgWriter.WriteParam("MediaType", "dataecho"); 
				} else if (mediaType == 0) {
					msgWriter.WriteParam("MediaType", "audiovideo");
				} else {
					msgWriter.Release();
					return -1;
				}
				
				msgWriter.WriteParam("MediaSrc", viewName); 
				msgWriter.WriteParam("MediaDst", userName); 
				msgWriter.WriteParam("MediaSrcIP", srcIP);
				msgWriter.WriteParam("MediaDstIP", dstIP);
				msgWriter.WriteParam("MediaSrcMms", src.mms); 
				msgWriter.WriteParam("MediaDstMms", dst.mms); 
				msgWriter.WriteEndZero();
				
				synchronized(sendLock) {
					int len = msgWriter.GetMsg(sendBuffer);
					// Sent to the VS manager name learned from the VsMgrName query, not to the
					// login server.
					MsgSvrUA.sendMsg(uaData.description, sendBuffer, len);					
				}
				msgWriter.Release();
			} else
				return -1;

		} else
			return -1;
		
		return 0;
	}

	
	@Override
	public int destroyAvTransmission(String viewName, String userName,
			int mediaType, boolean isApp) {
		
		if (!loggedIn)
			return -1;
		
		if (viewName == null || viewName.isEmpty() || userName == null || userName.isEmpty())
			return -1;
		
		MsgWriter msgWriter = new MsgWriter();
		msgWriter.BeginReq("DestroyMedia", nextSeqNo(), "");
		if (mediaType == 2) {
			msgWriter.WriteParam("MediaType", "audio"); 
		} else if (mediaType == 1) {
			msgWriter.WriteParam("MediaType", "video"); 
		} else if (mediaType == 4) {
			msgWriter.WriteParam("MediaType", "dataecho"); 
		} else if (mediaType == 0) {
			msgWriter.WriteParam("MediaType", "audiovideo"); 
		} else {
			msgWriter.Release();
			return -1;
		}
		
		MediaInfo src = getMediaInfo(viewName);
		MediaInfo dst = getMediaInfo(userName);
		
		// If either side has no MediaInfo, nothing is sent, yet 0 is still returned.
		if (src != null && dst != null) {
			msgWriter.WriteParam("MediaSrc", viewName); 
			msgWriter.WriteParam("MediaDst", userName); 
			msgWriter.WriteParam("MediaSrcMms", src.mms); 
			msgWriter.WriteParam("MediaDstMms", dst.mms); 
			msgWriter.WriteEndZero();
			
			synchronized(sendLock) {
				int len = msgWriter.GetMsg(sendBuffer);
				MsgSvrUA.sendMsg(uaData.description, sendBuffer, len);					
			}
		}
		
		msgWriter.Release();
		return 0;
	}
	
	@Override
	public int sendCommand(String userName, int nCode, int nType,
			String sValue, boolean isApp) {
		
		if (!loggedIn)
			return -1;
		
		MsgWriter msgWriter = new MsgWriter();
		// Sent straight to userName rather than to the server. The GBK bytes and szParamLen match
		// what the VC3OldProtocol branch of the worker reads.
		msgWriter.BeginReq("VC3OldProtocol", nextSeqNo(), "");
		msgWriter.WriteParam("CmdCode", nCode +"");
		msgWriter.WriteParam("lParam", nType + "");
		byte [] byData;
		
		try {
			byData = sValue.getBytes("GBK");
		} catch(Exception e){
			LogFile.i("sendCommand", sValue+", exception " + e.toString());
			msgWriter.Release();
			// 发送的数据打包失败了~~~
			return -1;
		}
		// For example, "ab" encodes to 2 GBK bytes, so szParamLen is "2" and 2 content bytes
		// follow.
		ByteBuffer byteData = ByteBuffer.allocateDirect(byData.length);
		System.arraycopy(byData, 0, byteData.array(), byteData.arrayOffset(), byData.length);
		
		msgWriter.WriteParam("szParamLen", byteData.capacity()+"");
		msgWriter.WriteContent(byteData, byteData.capacity()); 
		msgWriter.WriteEndZero();
		
		
		synchronized(sendLock) {
			int len = msgWriter.GetMsg(sendBuffer);
			MsgSvrUA.sendMsg(userName, sendBuffer, len);					
		}
		
		msgWriter.Release();
		return 0;
	}

	/**
	 * Stores or updates a peer record from an ExchangeMediaInfo message. Missing or unparsable
	 * ports fall back to the MediaStream video, audio and data defaults.
	 */
	public void setMediaInfoMap(MsgReader msgReader) {
		
		if (msgReader == null)
			return;
		
		String sName = msgReader.GetParam("Name");
		if (sName == null || sName.isEmpty())
			return;

		if (sName.equals(PubCfg.userName))
			return;
		
		// Updating in place keeps the mediaId set by an earlier dataecho CreateMedia.
		if (mediaInfoMap.containsKey(sName)) {
			MediaInfo mi = mediaInfoMap.get(sName);
			mi.outIP = msgReader.GetParam("OutIP");
			mi.inIP = msgReader.GetParam("InIP");
			mi.name = sName;
			mi.mms = msgReader.GetParam("MMS");
			mi.outPortV = PubFun.Num.parseInt(msgReader.GetParam("OutPortV"), MediaStream.VIDEO_PORT);
			mi.outPortA = PubFun.Num.parseInt(msgReader.GetParam("OutPortA"), MediaStream.AUDIO_PORT);
			mi.outPortD = PubFun.Num.parseInt(msgReader.GetParam("OutPortD"), MediaStream.DATA_PORT);
		} else {
			MediaInfo mi = new MediaInfo();

			mi.outIP = msgReader.GetParam("OutIP");
			mi.inIP = msgReader.GetParam("InIP");
			mi.name = sName;
			mi.mms = msgReader.GetParam("MMS");
			mi.outPortV = PubFun.Num.parseInt(msgReader.GetParam("OutPortV"), MediaStream.VIDEO_PORT);
			mi.outPortA = PubFun.Num.parseInt(msgReader.GetParam("OutPortA"), MediaStream.AUDIO_PORT);
			mi.outPortD = PubFun.Num.parseInt(msgReader.GetParam("OutPortD"), MediaStream.DATA_PORT);
			mediaInfoMap.put(sName, mi);
		}
	}
	
	/**
	 * The local user's record is rebuilt on each call from the current config and NAT info. A
	 * peer's record is the stored object itself, so callers that change it, such as the dataecho
	 * mediaId, change the map entry. Returns null for a null, empty or unknown name.
	 */
	public MediaInfo getMediaInfo(String sName) {
		MediaInfo mr = null;
		
		if (sName == null || sName.isEmpty())
			return null;
		
		if (sName.equals(uaData.localName)) {
			mr = new MediaInfo();
			mr.name = uaData.localName;
			mr.mms = uaData.description; 
			mr.inIP = PubCfg.localIP;
			mr.outIP = SdkConfig.mediaStream.localNatInfo.publicIp;
			mr.outPortV = SdkConfig.mediaStream.localNatInfo.videoPort;
			mr.outPortA = SdkConfig.mediaStream.localNatInfo.audioPort;
			mr.outPortD = SdkConfig.mediaStream.localNatInfo.dataPort;
		} else {
			if (mediaInfoMap.containsKey(sName)) {
				mr = mediaInfoMap.get(sName);
			}
		}
		
		return mr;
	}
	
	/**
	 * Sends sName's record to dstName, either as a QueryInfo request or as a 200 response carrying
	 * the peer's sequence number.
	 */
	public void sendMediaInfo(String sName, String dstName, boolean bRsp, long seqNo) {
		
		if (!loggedIn)
			return;
		
		// When sName is a peer we do not know, our own record is first sent to that peer, and we
		// wait up to 10000 ms for its answer. On timeout getMediaInfo returns null below and
		// nothing is sent.
		if (!sName.equals(uaData.localName) && !mediaInfoMap.containsKey(sName)) {
			mediaInfoEvent.resetEvent();
			sendMediaInfo(uaData.localName, sName, false, this.seqNo);
			mediaInfoEvent.waitEvent(10000);
		}
		
		MsgWriter msgWriter = new MsgWriter();
		if (bRsp) {
			msgWriter.BeginRsp("QueryInfo", seqNo, 200, "");
			msgWriter.WriteParam("Key", "ExchangeMediaInfo");
			msgWriter.WriteParam("Value", "");
		} else {
			msgWriter.BeginReq("QueryInfo", seqNo, "");
			msgWriter.WriteParam("Key", "ExchangeMediaInfo");
		}
		
		MediaInfo mi = getMediaInfo(sName);
		// An unknown sName sends nothing; the writer is still released.
		if (mi != null) {
			msgWriter.WriteParam("Name", sName);
			msgWriter.WriteParam("MMS", mi.mms);
			msgWriter.WriteParam("InIP", mi.inIP);
			msgWriter.WriteParam("OutIP", mi.outIP);
			msgWriter.WriteParam("OutPortV", mi.outPortV + "");
			msgWriter.WriteParam("OutPortA", mi.outPortA + "");
			msgWriter.WriteParam("OutPortD", mi.outPortD + "");
			msgWriter.WriteEndZero();
			
			synchronized(sendLock) {
				int len = msgWriter.GetMsg(sendBuffer);
				MsgSvrUA.sendMsg(dstName, sendBuffer, len);
			}
		}
		
		msgWriter.Release();
	}
	
	/**
	 * Synchronized because caller threads and the worker both take numbers; the first number is 0.
	 */
	private synchronized int nextSeqNo() {
		return seqNo++;
	}
	
	@Override
	public String getMcuName() {
		// "NewMCU" while logged in and empty otherwise; addDefaultHost builds host names from this
		// value.
		if (loggedIn)
			return "NewMCU";
		return "";
	}
	
	@Override
	public int getLocalMediaId() {
		String s= PubCfg.userName;		
		String[] sss = s.split("[.\0]+");
		
		if (sss != null && sss.length == 4) {
			PubFun.Num.parseShort(sss[0], (short) 0);
			PubFun.Num.parseShort(sss[1], (short) 0);
			PubFun.Num.parseShort(sss[2], (short) 0);
			PubFun.Num.parseShort(sss[3], (short) 0);
		}
		
		// Media id stored by the last CreateMedia reply in which this user was the source; 0
		// before any such reply.
		return uaData.localMediaId;
	}
	
	@Override
	public String getLocalIP() {
		
		return PubCfg.localIP;
	}
	
	@Override
	public String getVsIP() {
		
		return vsIP;
	}

	@Override
	public int updateHostList(String user) { 
				
		// Reports only the size of the current list; nothing is fetched from the server.
		if (uaData != null)
			if (uaData.hostList != null)
				return uaData.hostList.size();	  
		return 0;
	}
	

	@Override
	public HashMap<String, UADef.HostInfo> getHostList() {
		
		return uaData.hostList;
	}
	
	@Override
	public SdkPackets.SessionState getUAData() {
		return uaData;
	}
	
	
	/**
	 * Static, so show orders keep growing across sessions and instances; init and release never
	 * reset it.
	 */
	static int hostShowOrder = 0;
	
	private void addDefaultHost(String sHost) {
		
		// Checks the raw name, while entries are stored under hi.hostName.
		if (uaData.hostList.containsKey(sHost))	
			return;
		
		UADef.HostInfo hi = new UADef.HostInfo();
		
		hi.hostName = getMcuName() + "." + sHost;
		hi.owner = getMcuName() + "." + "BeiJing";
		hi.hostIP = uaData.localIP;
		hi.type = 2;
		hi.subType = 9;
		hi.isOnline = true;
		hi.mediaId = 0;
		
		hi.multiIP = "192.168.2.45";
		hi.level = 10;
		hi.showOrder = hostShowOrder++;
		hi.grant = 499; 	
		hi.isChairman = 0;
		hi.chairman = "";
		hi.confInfo = "";
		
		hi.dev.divType = 0;
		hi.dev.devNum = 0;
		hi.dev.curDevNo = 0;
		// Fills 16 device names and PTZ flags and the first 4 PTZ addresses, so those arrays need
		// at least these lengths.
		for (int i = 0; i < 16; i++) {
			hi.dev.names[i] = "0";
			
			hi.dev.ptzFlags[i] = 0;
			if (i < 4)
				hi.dev.ptzAddrs[i] = 0;
		}
		
		
		uaData.hostList.put(hi.hostName, hi);
	}
	
	/**
	 * Text for the log line in onMsgSvrEvent; codes outside 1 to 9 give "unknown event".
	 */
	public static String UaEventCode2Str(int nEvent) {
		String s = new String("unknown event");
		switch(nEvent) {
		case 1:
			s = new String("connected");
			break;
		case 2:
			s = new String("connect failed");
			break;
		case 3:
			s = new String("logined");
			break;
		case 4:
			s = new String("login failed");
			break;
		case 5:
			s = new String("new place login");
			break;
		case 6:
			s = new String("alive timeout");
			break;
		case 7:
			s = new String("send failed");
			break;					
		case 8:
			s = new String("recv failed");
			break;
		case 9:
			s = new String("disconnect");
			break;
		default:
			break;
		}
		
		return s;
	}
}
