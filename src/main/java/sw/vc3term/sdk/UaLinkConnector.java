/*
 * Keeps a TCP link to a server on port 261 alive from its own thread and carries request/reply
 * calls and server pushes over it. The link thread cycles RESET, START, CONNECT and WORK, sends a
 * fixed-size login block after connecting, and in WORK reads 8-byte headers to tell binary reply
 * frames, heartbeat replies and text push commands apart. Callers must pair beginPacket with
 * funInvoke, because beginPacket takes the send permit and sendPacket gives it back. A waiting
 * funInvoke is woken by the link thread when the next binary frame arrives. Push commands update
 * the shared session config and are forwarded to the config's listener as numbered events.
 */
package sw.vc3term.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Semaphore;

import sw.pub.CEvent;
import sw.pub.PubCfg;
import sw.pub.PubFun;

/**
 * Owns at most one link thread at a time; the fields below are shared between caller threads and
 * that thread.
 */
class UaLinkConnector
{
	private static final String TAG = "UALink";
	/**
	 * Link thread states; every state method presets RESET so any failure falls back to a
	 * reconnect, and only a fatal push sets STOPPED.
	 */
	private static class LinkState {
		static final int RESET = 0; /*复位*/
		static final int START = 1; /*启动*/
		static final int CONNECT = 2; /*连接*/
		static final int WORK = 3; /*工作*/
		static final int STOPPED = 4; /*停止*/
	}
	/**
	 * Also the initial receive buffer size, the smallest read chunk in recvGrowing and the length
	 * of the heartbeat answer.
	 */
	private final int bufferSize = 128; // 收发缓存的基本对齐单元大小(字节)
	/**
	 * Used three ways: reply wait in funInvoke, delay between reconnect attempts, and (times 6, so
	 * 60000 ms) the socket read timeout.
	 */
	private final int timeoutMs = 10000;
	private SdkPackets.SessionState config = null;
	private LinkThread linkThread = null;
	/**
	 * Set true only by a successful login push and reset to false on every RESET pass.
	 */
	private boolean linked = false;

	UaLinkConnector(SdkPackets.SessionState cfg) {
		config = cfg;
	}
	/**
	 * A second call while a thread exists does nothing; after stop the reference is cleared so a
	 * new thread can be started.
	 */
	void start() {
		if (linkThread == null) {
			linkThread = new LinkThread();
			new Thread(linkThread).start();
		}
	}
	void stop() {
		if (linkThread != null) {
			linkThread.stop();
			linkThread = null;
		}
	}

	boolean isLinked() {
		return linked;
	}

	/**
	 * Guards outStream and socket replacement so sendPacket never writes while the link thread is
	 * swapping or closing the stream.
	 */
	private Object sendLock = new Object();
	private DataOutputStream outStream = null;
	/**
	 * Single fair permit held from beginPacket until sendPacket finishes, so only one caller fills
	 * the shared packet writer at a time.
	 */
	private Semaphore sendSem = new Semaphore(1, true);
	private SdkPackets.PacketWriter packet = new SdkPackets.PacketWriter();
	/**
	 * funSem allows one caller at a time to wait for a reply; funCode remembers that caller's code
	 * so the reader knows whether the reply is a host list (code 23).
	 */
	private Semaphore funSem = new Semaphore(1, true);
	private Object funLock = new Object();
	private int funCode = 0;
	private int funResult = 0;

	/**
	 * Blocks until the previous packet has been sent, then resets the shared writer; the caller
	 * must finish with funInvoke or the permit is never returned.
	 */
	SdkPackets.PacketWriter beginPacket(boolean largeBuf, boolean reset) {
		try {
			sendSem.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		packet.begin(largeBuf, reset);
		return packet;
	}
	/**
	 * Returns -1 when there is no stream, the write fails, or the wait helper does not report 0;
	 * otherwise with waitReply it returns the sequence field of the next binary frame, and without
	 * it returns 0 on a successful write.
	 */
	int funInvoke(int pui, boolean waitReply) {
		int result = -1;
		if (!waitReply) {
			result = sendPacket();
		}
		else {
			synchronized (funLock) {
				try {
					funSem.acquire();
					funCode = pui;
					// Cleared before sending so a value left by an earlier reply is not mistaken
					// for this call's answer.
					funResult = -1;
					if (sendPacket() == 0) {
						if (PubFun.wait(funLock, timeoutMs, true) == 0)
						result = funResult;
					}
					funSem.release();
				} catch (InterruptedException e) {
					SdkPackets.log(TAG, "funInvoke()|" + e.toString());
				}
			}
		}
		return result;
	}

	/**
	 * Writes bytes 0 up to the writer's current position; the permit is released on every path,
	 * including when no stream is open.
	 */
	private int sendPacket() {
		int result = -1;
		synchronized (sendLock) {
			if (outStream != null) {
				result = 0;
				ByteBuffer buffer = packet.getBuffer();
				byte[] bytes = buffer.array();
				int length = buffer.position();
				try {
					outStream.write(bytes, 0, length);
				}catch(IOException e){
					result = -1;
					SdkPackets.log(TAG, "sendFunPack()|" + e.toString());
				}
			}
		}
		sendSem.release();
		return result;
	}

	/**
	 * Runs the connection state machine; its socket and input stream are only touched by this
	 * thread, apart from stop and the sendLock-guarded swaps.
	 */
	class LinkThread implements Runnable {
		boolean stopped = false;
		int state = LinkState.RESET;
		boolean firstStart = true;
		InetSocketAddress serverAddr = null;
		InetSocketAddress peerAddr = null;
		Socket socket = null;
		DataInputStream inStream = null;
		byte[] recvBuf = null;
		/**
		 * Sent whole (128 bytes) in answer to each heartbeat reply frame.
		 */
		byte[] linkCheckBuf = null;
		/**
		 * Lets stop cut short the reconnect delay in startState.
		 */
		CEvent wakeEvent = new CEvent(false, false);

		/** 连接线程
		 * 状态循环: RESET - START - CONNECT - WORK, 出错后回到 RESET
		 */
		@Override
		public void run() {
			SdkPackets.log(TAG, "进入UA连接线程");
			// Both buffers are made once per thread; recvBuf may grow later but never shrinks.
			ensureRecvBuf(bufferSize);
			linkCheckBuf = new byte[bufferSize];
			PubFun.Str.putString(linkCheckBuf, 0, "-LinkCheck...", "GBK");

			// Each pass runs one state handler, which sets the next state before returning.
			while (!stopped && state != LinkState.STOPPED) {
				if (state == LinkState.RESET) {
					resetState();
				}
				else if (state == LinkState.START) {
					startState();
				}
				else if (state == LinkState.CONNECT) {
					connectState();
				}
				else if (state == LinkState.WORK) {
					workState();
				}
			}
			SdkPackets.log(TAG, "退出UA连接线程");

		}

		/**
		 * Closing the socket makes a blocked read in workState fail so the loop can see the flag;
		 * setting the event wakes a waiting startState.
		 */
		public void stop() {
			stopped = true;
			if (socket != null && !socket.isClosed()) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			socket = null;
			wakeEvent.setEvent();
		}

		/**
		 * Reports link down (event 1, enabled false) on every reset, including the very first pass
		 * at thread start.
		 */
		private void resetState() {
			SdkPackets.log(TAG, "State-RESET");
			linked = false;
			UADef.Toggle evt = new UADef.Toggle();
			evt.enabled = false;
			notifyListener(1, evt);
			// Streams are cleared under sendLock so a concurrent sendPacket sees null and returns
			// -1 instead of writing to a closed socket.
			synchronized (sendLock) {
				inStream = null;
				outStream = null;
				try {
					if (socket != null && !socket.isClosed()) { socket.close(); }
					socket = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			state = LinkState.START;
		}
		private void startState() {
			SdkPackets.log(TAG, "State-START");
			// The first connect attempt is immediate; later attempts wait up to timeoutMs unless
			// stop sets the event.
			if (!firstStart) {
				wakeEvent.waitEvent(timeoutMs);
			}
			firstStart = false;
			if (stopped) return;
			// Any early return from here goes back to RESET, which then comes back to START after
			// the delay.
			state = LinkState.RESET;
			try {
				if (serverAddr == null) {
					// The address is resolved once and reused for every reconnect.
					serverAddr = new InetSocketAddress(config.serverIP, 261);
				}
			}catch (IllegalArgumentException ex) {
				System.err.println("UALinkenterStart()|" + ex.toString());
				return ;
			}
			synchronized (sendLock) {
				try {
					socket = new Socket();
					socket.setSoLinger(false, 0);
					socket.setReuseAddress(true);
					// A read silent for 60000 ms throws in recvFully, which returns -1 and sends
					// the state back to RESET.
					socket.setSoTimeout(timeoutMs*6);
					state = LinkState.CONNECT;
				} catch (IOException e) {
					SdkPackets.log(TAG, "enterStart()|" + e.toString());
				}
			}
		}
		private void connectState() {
			SdkPackets.log(TAG, "State-CONNECT");
			// Stays RESET unless both the connect and the login write succeed.
			state = LinkState.RESET;
			try {
				synchronized(sendLock) {
					if (socket != null) {
						socket.connect(serverAddr);
						inStream = new DataInputStream(socket.getInputStream());
						outStream = new DataOutputStream(socket.getOutputStream());
					}
				}
				// outStream is only non-null here if this pass connected, since RESET cleared it.
				if (outStream != null) {
					//发送登录包
					SdkPackets.LoginBlock p = config.loginBlock;
					PubFun.Str.putString(p.iv, 0, "----", "GBK");
					PubFun.Str.putString(p.pad, 0, "----", "GBK");
					PubFun.Str.putString(p.reservedS, 0, "----", "GBK");
					PubFun.Str.putString(p.tokenA, 0, config.localIP, "GBK");
					PubFun.Str.putString(p.clientKey, 0, config.localIP, "GBK");
					PubFun.Str.putString(p.serverKey, 0, config.localIP, "GBK");
					PubFun.Str.putString(p.reservedT, 0, config.localIP, "GBK");
					PubFun.Str.putString(p.nonceA, 0, PubCfg.userName, "GBK");
					p.typeB = -1;
					p.typeD = 0;
					p.reservedY = 0;
					PubFun.Str.putString(p.tokenC, 0, "", "GBK");
					PubFun.Str.putString(p.nonceB, 0, "O已开机", "GBK");
					PubFun.Str.putString(p.tokenC, 0, "已与MCU连接", "GBK");
					p.serverFlags.status = 0;
					p.serverFlags.options = 0;
					p.serverFlags.extFlags = 0;
					p.serverFlags.capabilities = 0xf0;
					p.serverFlags.setRightList(true);
					p.serverFlags.setEndpointExtInfo(true);
					final byte[] bytes = new byte[1380];
					final ByteBuffer buffer = ByteBuffer.wrap(bytes);
					buffer.order(ByteOrder.LITTLE_ENDIAN);
					p.writeTo(buffer);
					outStream.write(bytes, 0, bytes.length);
					//完成, 进入WORK状态
					SdkPackets.log(TAG, "State-WORK");
					state = LinkState.WORK;
				}
			}catch(IOException e){
				// Releasing the login signal lets a thread waiting for the login outcome continue
				// after a failed attempt.
				SdkPackets.log(TAG, "enterConnect()|" + e.toString());
				//全局登录事件
				config.loginSignal.release();
			}
		}
		private void workState() {
			// Every frame starts with an 8-byte header; a short read means the peer closed or
			// timed out.
			int recvCount = recvFully(recvBuf, 0, 8);
			if (recvCount != 8) {
				state = LinkState.RESET;
				return;
			}
			if (isBinaryFrame(recvBuf)) {
				// Sequence number, little-endian in header bytes 2..5; it becomes the reply value
				// of a waiting funInvoke.
				int seq = (recvBuf[2]&0xff)| (recvBuf[3]&0xff)<<8
				        | (recvBuf[4]&0xff)<<16| (recvBuf[5]&0xff)<<24;
				// Bytes 6..7 form a signed 16-bit length that includes those two bytes, hence the
				// minus 2; e.g. 0x0A 0x00 gives 10, so 8 payload bytes follow. A value such as
				// 0xFFFF turns negative and causes a reset.
				int size = (short) ((recvBuf[6]&0xff)|((recvBuf[7]&0xff)<<8));
				int offset = 8;
				// A zero short length means a 32-bit length follows in bytes 8..11 that counts its
				// own 4 bytes, so the payload starts at offset 12.
				if (size == 0) {
					recvCount = recvFully(recvBuf, offset, 4);
					offset += 4;
					if (recvCount == 4) {
						size = (recvBuf[8]&0xff)|((recvBuf[9]&0xff)<<8)
								|((recvBuf[10]&0xff)<<16)|((recvBuf[11]&0xff)<<24);
						size -= 4;
					}
					else {
						size = -1;
					}
				}
				else {
					size -= 2;
				}
				// The upper bound keeps offset + size + alignment within int range before
				// ensureRecvBuf rounds it up.
				if (size >= 0 && size <= Integer.MAX_VALUE - offset - bufferSize) {
					if (recvGrowing(offset, size) < size) {
						state = LinkState.RESET;
						return;
					}			
				}
				else {
					state = LinkState.RESET;
					return;
				}
				//通知执行首个功能调用
				synchronized(funLock) {
					funResult = seq;
					if (seq >= 0) {
						refreshHostList(seq, recvBuf, offset, size);
					}
					funLock.notify();
				}
				return;
			}
			else if (isHeartbeatReply(recvBuf)) { //心跳保活的回应帧
				// A heartbeat reply is 64 bytes in all, so 56 more are read before answering.
				recvCount = recvFully(recvBuf, 8, 56);
				if (recvCount != 56) {
					state = LinkState.RESET;
					return;
				}
				try {
					outStream.write(linkCheckBuf);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}
			else { //消息推送
				// Text pushes are read as a 96-byte frame first; endOffset tracks how many bytes
				// are valid.
				int endOffset = 88+8 ;
				recvCount = recvFully(recvBuf, 8, 88);
				if (recvCount != 88) {
					state = LinkState.RESET;
					return;
				}
				// The command code is the first token after blanks and NULs, ending at a blank,
				// NUL or '|'; a non-numeric token parses as -1.
				int cmdOffset = 0;
				while (cmdOffset < 88+8 && (recvBuf[cmdOffset] == ' ' || recvBuf[cmdOffset] == '\t' 
						|| recvBuf[cmdOffset] == '\0')) { cmdOffset++; }
				int cmdEndOffset = cmdOffset + 1;
				while (cmdEndOffset < 88+8 && recvBuf[cmdEndOffset] != ' ' && recvBuf[cmdEndOffset] != '\t' 
						&& recvBuf[cmdEndOffset] != '\0' && recvBuf[cmdEndOffset] != '|') { cmdEndOffset += 1; }
				String s = new String(recvBuf, cmdOffset, cmdEndOffset-cmdOffset);
				int pui = (int) PubFun.Num.parseLong(s, -1);
				// Code 0x40000000 may run past 96 bytes: with no NUL in the first frame, 768 more
				// bytes are read (up to 864), and with still no NUL, 3232 more (up to 4096); the
				// text then ends at the first NUL found.
				if (pui == 0x40000000) {
					while (cmdEndOffset < 88+8 && recvBuf[cmdEndOffset] != '\0') { cmdEndOffset += 1; }
					if (cmdEndOffset >= 88+8) {
						ensureRecvBuf(864);
						endOffset += (864-96);
						recvCount = recvFully(recvBuf, 96, endOffset-96);
						if (recvCount < endOffset-96) {
							state = LinkState.RESET;
							return;
						}
						while (cmdEndOffset < endOffset && recvBuf[cmdEndOffset] != '\0') { cmdEndOffset += 1; }
						if (cmdEndOffset >= endOffset) {
							ensureRecvBuf(4*1024);
							endOffset += (4*1024-864);
							recvCount = recvFully(recvBuf, 96+768, endOffset-864);
							if (recvCount < endOffset-864) {
								state = LinkState.RESET;
								return;
							}
							while (cmdEndOffset < endOffset && recvBuf[cmdEndOffset] != '\0') { cmdEndOffset += 1; }
						}
					}
					handlePushCmd(pui, recvBuf, cmdEndOffset);
				}
				else {
					// Other codes are always handled as exactly 96 bytes.
					handlePushCmd(pui, recvBuf, 88+8);
				}
				return;
			}
		}
		/**
		 * Parses one text push and maps it to a config update or listener event; returns without
		 * action on an unknown code.
		 */
		private void handlePushCmd(int pui, byte[] buffer, int length) {
			//解析一行命令字符串
			int offset = 0;
			while (offset < length && (buffer[offset] == ' ' || buffer[offset] == '\t')) { offset += 1; }
			String s = PubFun.Str.getString(buffer, offset, length, "GBK");
			String[] arrs;
			if (pui == 0x40000000) {
				// A limit of 7 keeps the seventh field of code 0x40000000 whole, including its
				// internal spaces.
				arrs = s.split("[ \t\r\n\0]+", 7);
			}
			else {
				arrs = s.split("[ \t\r\n\0]+");
			}
			// A valid command repeats its code as fields 0 and 2 with a lone "|" between them,
			// e.g. "1 | 1 ...".
			if (arrs.length < 3 || arrs[1].length()==0
					|| arrs[0].compareTo(arrs[2]) != 0 || arrs[1].compareTo("|") != 0) {
				SdkPackets.log(TAG, "无效的MCU推送命令: " + s);
				return;
			}
			// Long commands are not logged.
			if (s.length() < 128) {
				SdkPackets.log(TAG, "handleMcuPushCmd: " + s);
			}
			if (pui == 0x00000001) {
				// A login reply needs at least 10 fields; fields 4, 6, 8 and 9 are read, and the
				// four bandwidth limits at 17..20 only when more than 20 fields exist.
				if (arrs.length < 10) {
					SdkPackets.log(TAG, "无效的注册成功消息");
					//触发事件通知
					config.loginSignal.release();
					return;
				}
				linked = true;
				config.mcuName = arrs[4];
				config.countM = PubFun.Num.parseInt(arrs[6], 0);
				config.countN = PubFun.Num.parseInt(arrs[8], 0);
				config.loginResult = PubFun.Num.parseInt(arrs[9], 0);
				if (arrs.length > 20) {
					PubCfg.videoSendBandMax = PubFun.Num.parseInt(arrs[17], 0);
					PubCfg.audioSendBandMax = PubFun.Num.parseInt(arrs[18], 0);
					PubCfg.videoRecvBandMax = PubFun.Num.parseInt(arrs[19], 0);
					PubCfg.audioRecvBandMax = PubFun.Num.parseInt(arrs[20], 0);
				}
				//触发事件通知
				config.loginSignal.release();
				UADef.Toggle evt = new UADef.Toggle();
				evt.enabled = true;
				notifyListener(1, evt);
			}
			else if  (pui == 0x10000000
					|| pui == 0x20000000) {
				// 无需处理
			}
			else if (pui == 0x04000000) {
				// Needs at least 7 fields; fields 3..6 become a ServerConfig sent as event 7.
				if (arrs.length < 7) {
					SdkPackets.log(TAG, "无效的媒体接收信息");
					return;
				}
				UADef.ServerConfig evt = new UADef.ServerConfig();
				evt.version = PubFun.Num.parseInt(arrs[3], -1);
				evt.serverAddr = arrs[4];
				evt.serverName = arrs[5];
				evt.mode = PubFun.Num.parseInt(arrs[6], 0);
				notifyListener(7, evt);
			}
			else if (pui == 0x80000000) {
				notifyListener(4, null);
			}
			else if  (pui == 0x00004000) {
				// The remaining branches send event 8 with a DeviceEntry whose id is 1, 2 or 3;
				// count 1 with a name reports an open, count 0 with a null name a close.
				if (arrs.length < 8) {
					SdkPackets.log(TAG, "无效的音频发送打开消息");
					return;
				}
				UADef.DeviceEntry evt = new UADef.DeviceEntry();
				evt.id = 2;
				// When field 6 is "P", field 7 supplies the name and the entry is marked active;
				// otherwise field 4 is used.
				evt.name = (arrs[6].compareTo("P")==0) ? arrs[7] : arrs[4];
				evt.count = 1;
				evt.active = (arrs[6].compareTo("P")==0) ? true : false;
				notifyListener(8, evt);
			}
			else if  (pui == 0x00002000) {
				UADef.DeviceEntry evt = new UADef.DeviceEntry();
				evt.id = 2;
				evt.name = null;
				evt.count = 0;
				notifyListener(8, evt);
			}
			else if  (pui == 0x00000400) {
				if (arrs.length < 5) {
					SdkPackets.log(TAG, "无效的视频组播打开消息");
					return;
				}
				UADef.DeviceEntry evt = new UADef.DeviceEntry();
				evt.id = 1;
				evt.name = arrs[4];
				evt.count = 1;
				evt.active = false;
				notifyListener(8, evt);
			}
			else if  (pui == 0x00000800) {
				if (arrs.length < 6) {
					SdkPackets.log(TAG, "无效的视频单播打开消息");
					return;
				}
				UADef.DeviceEntry evt = new UADef.DeviceEntry();
				evt.id = 1;
				evt.name = arrs[5];
				evt.count = 1;
				evt.active = true;
				notifyListener(8, evt);
			}
			else if  (pui == 0x00010000) {
				UADef.DeviceEntry evt = new UADef.DeviceEntry();
				evt.id = 1;
				evt.name = null;
				evt.count = 0;
				evt.active = false;
				notifyListener(8, evt);
			}
			else if  (pui == 0x00100000) {
				if (arrs.length < 5) {
					SdkPackets.log(TAG, "无效的数据组播打开消息");
					return;
				}
				UADef.DeviceEntry evt = new UADef.DeviceEntry();
				evt.id = 3;
				evt.name = arrs[4];
				evt.count = 1;
				evt.active = false;
				notifyListener(8, evt);
			}
			else if  (pui == 0x00080000) {
				if (arrs.length < 9) {
					SdkPackets.log(TAG, "无效的数据单播打开消息");
					return;
				}
				UADef.DeviceEntry evt = new UADef.DeviceEntry();
				evt.id = 3;
				evt.name = arrs[8];
				evt.count = 1;
				evt.active = true;
				notifyListener(8, evt);
			}
			else if  (pui == 0x00200000) {
				UADef.DeviceEntry evt = new UADef.DeviceEntry();
				evt.id = 3;
				evt.name = null;
				evt.count = 0;
				evt.active = false;
				notifyListener(8, evt);
			}
			else if  (pui == 0x40000000) {
				// Fields 4 and 5 are read as id and type; field 6 is kept whole when present,
				// thanks to the split limit above.
				if (arrs.length < 6) {
					SdkPackets.log(TAG, "无效的终端透传消息");
					return;
				}
				UADef.Endpoint evt = new UADef.Endpoint();
				evt.id = (int) PubFun.Num.parseLong(arrs[4], 0);
				evt.type = (int) PubFun.Num.parseLong(arrs[5], 0);
				if (arrs.length >= 7) {
					evt.value = arrs[6];
				}
				notifyListener(2, evt);
			}
			else if  (pui == 0x00040000) {
				notifyListener(6, null);
			}
			else if (pui == 0x00000002) {
				// Field 3 defaults to 1 when absent; only the value 7 leads to a reconnect, any
				// other value stops the link thread for good.
				int param = 1;
				if (arrs.length >= 4 && arrs[3] != null) {
					param = PubFun.Num.parseInt(arrs[3], 1);
				}
				if (param == 0x07) {
					SdkPackets.log(TAG, "NODEINFO数据不对 ++++++++++++++++++++++++++++++++++");
					state = LinkState.RESET;
					return;
				}
				else {
					SdkPackets.log(TAG, "不可恢复的错误");
					//触发事件通知
					config.loginSignal.release();
					state = LinkState.STOPPED;
					return;
				}
			}
		}
		/**
		 * Rebuilds online state in the shared host map from a code-23 reply holding hostNum
		 * records.
		 */
		private void refreshHostList(int hostNum, byte[] buf, int offset, int size) {
			if (funCode != 23 
					|| hostNum < 0) {
				return;
			}
			//标记所有主机为不在线
			for (Iterator<Map.Entry<String, UADef.HostInfo>> it 
					= config.hostList.entrySet().iterator(); it!=null && it.hasNext();) {
				Map.Entry<String, UADef.HostInfo> entry = it.next();
				UADef.HostInfo host = entry.getValue();
				host.isOnline = false;
			}
			// The payload is read little-endian from the given offset; each record holds an int,
			// nine strings (name, IP, multicast IP, five skipped, chairman), an int type and a
			// space-separated info string.
			ByteBuffer packet = ByteBuffer.wrap(buf, offset, size);
			packet.order(ByteOrder.LITTLE_ENDIAN);
			for (int i=0; i<hostNum; i++) { //逐一刷新主机信息
				packet.getInt();
				String strHostName = PubFun.Str.getString(packet, "GBK");
				String strHostIP = PubFun.Str.getString(packet, "GBK");
				String strMulIP = PubFun.Str.getString(packet, "GBK");
				PubFun.Str.getString(packet, "GBK");
				PubFun.Str.getString(packet, "GBK");
				PubFun.Str.getString(packet, "GBK");
				PubFun.Str.getString(packet, "GBK");
				PubFun.Str.getString(packet, "GBK");
				String strChairman = PubFun.Str.getString(packet, "GBK");
				int hostType = packet.getInt();
				String strMultiPoint = PubFun.Str.getString(packet, "GBK");
				String[] info = strMultiPoint.split("[ \t\r\n]+");
				String[] ChairmanNo = strChairman.split("[ \t\r\n]+");
				// Records whose info string has fewer than 57 tokens or whose chairman string has
				// fewer than 3 are skipped, so the index reads below stay in range.
				if (info.length < 57 || ChairmanNo.length < 3) {
					SdkPackets.log(TAG, "刷新到的主机信息有误, hostName=" + strHostName);
					continue;
				}
				// 名称不含'.'的, 加上MCU名前缀
				String hostName = info[54];
				// E.g. with mcuName "M1", info token "room5" becomes key "M1.room5"; a name that
				// already has a dot is kept as is.
				if (!hostName.contains(".")) {
					hostName = config.mcuName + "." + hostName;
				}
				UADef.HostInfo destHost = config.hostList.get(hostName);
				if (destHost == null) {
					//不存在, 则添加
					destHost = new UADef.HostInfo();
					config.hostList.put(hostName, destHost);
				}
				destHost.hostName = hostName; 
				destHost.owner = info[0]; 
				destHost.hostIP = strHostIP;
				destHost.multiIP = strMulIP; 
				destHost.type = hostType;
				destHost.subType = PubFun.Num.parseInt(info[47], 0);
				// For type 3 the sub-type comes from token 37 instead of 47.
				if (destHost.type == 3) {
					destHost.subType = PubFun.Num.parseInt(info[37], 0);
				}
				destHost.level = PubFun.Num.parseInt(info[31], 0);
				destHost.showOrder = PubFun.Num.parseInt(info[42], 0);
				destHost.grant = PubFun.Num.parseInt(info[41], 0);
				destHost.isOnline = true;
				//所属会议的标识
				destHost.isChairman = PubFun.Num.parseByte(info[38], (byte)0);
				destHost.chairman = ChairmanNo[1];
				destHost.confInfo = info[39];

				//media
				destHost.dev.divType = PubFun.Num.parseByte(info[1], (byte)0);
				destHost.dev.devNum = PubFun.Num.parseByte(info[2], (byte)0);
				destHost.dev.curDevNo = PubFun.Num.parseByte(info[3], (byte)0);
				// Tokens 4..35 are 16 pairs of device name and PTZ flag; tokens 49..52 hold four
				// PTZ addresses.
				for (int j=0; j < 16; j++) {
					destHost.dev.names[j] = info[4+j*2];
					destHost.dev.ptzFlags[j] = PubFun.Num.parseByte(info[4+j*2+1], (byte)0);
				}
				for (int j=0; j<4; j++) {
					destHost.dev.ptzAddrs[j] = (byte) PubFun.Num.parseShort(info[49+j], (short)0);
				}

				// The owner gets the MCU prefix only when the host name carries it.
				if (destHost.hostName.contains(config.mcuName+".")) { //同时更新主机所有者
					destHost.owner = config.mcuName+"." + destHost.owner;
				}
				if (destHost.chairman.compareTo("-") == 0) {
					destHost.chairman = "";
				}
				if (destHost.confInfo == null || destHost.confInfo.compareTo("-") == 0) {
					destHost.confInfo = "";
				}
				if (!destHost.chairman.isEmpty() && !destHost.chairman.contains(".")) {
					destHost.chairman = config.mcuName + "." + destHost.chairman;
				}
				// Position is parsed for every host except type 2 or sub-type 9, defaulting to 0.1
				// when a token is not numeric.
				if (destHost.type != 2
						&& destHost.subType != 9) {
					destHost.posX = PubFun.Num.parseDouble(info[43], 0.1);
					destHost.posY = PubFun.Num.parseDouble(info[44], 0.1);
				}

				//根据IP地址生成媒体ID
				if (destHost.hostIP != null && destHost.hostIP.length()>0) {
					String[] ipSegs = destHost.hostIP.split("[.\0]+");
					if (ipSegs != null && ipSegs.length == 4) {
						destHost.mediaId 
							= (((byte)PubFun.Num.parseShort(ipSegs[0], (short)0))&0xff)
							+ ((((byte)PubFun.Num.parseShort(ipSegs[1], (short)0))&0xff)<<8)
							+ ((((byte)PubFun.Num.parseShort(ipSegs[2], (short)0))&0xff)<<16)
							+ ((((byte)PubFun.Num.parseShort(ipSegs[3], (short)0))&0xff)<<24);
					}
				}
			}
		}
				
		// 接收指定长度的缓冲区的数据
		// @return  -1或0: 出错或连接断开,  否则返回实际接收到的字节数
		private int recvFully(byte[] buf, int offset, int size) {
			// Returns size on success, -1 on an exception (including the read timeout) or end of
			// stream, so callers only compare the result with the count they asked for.
			int res = 0;
			while (res < size) {
				try {
					int result = inStream.read(buf, offset + res, size - res);
					if (result > 0) { res=res+result; }
					else if (result == -1 || result == 0){
						res = result;
						SdkPackets.log(TAG, "recv()=" + result + "|" + "对方断开了SOCKET连接");
						break;
					}
				} catch (IOException ioe) {
					SdkPackets.log(TAG, "recv()|" + ioe.toString());
					res = -1;
					break;
				}
			}
			return res;
		}
		// 接收指定长度的数据, 接收缓冲区随实际收到的数据逐步扩大
		// @return  小于size: 出错或连接断开,  否则返回size
		private int recvGrowing(int offset, int size) {
			// Chunks never exceed the current buffer length (at least 128), so the buffer grows
			// with data actually received; e.g. 1000 bytes at offset 8 read as 128, 256, 512 and
			// 104 while the buffer grows 256, 512, 1024.
			int received = 0;
			while (received < size) {
				int chunk = Math.min(size - received, Math.max(recvBuf.length, bufferSize));
				ensureRecvBuf(offset + received + chunk);
				int n = recvFully(recvBuf, offset + received, chunk);
				if (n < chunk) {
					return -1;
				}
				received += n;
			}
			return received;
		}
		// 二进制帧以 0xFE 0xFE 开头
		private boolean isBinaryFrame(byte[] buf) {
			// Reply frames are marked by 0xFE in both of the first two bytes.
			return ((buf[0] == (byte)0xfe) && (buf[1] == (byte)0xfe));
		}
		private boolean isHeartbeatReply(byte[] buf) {
			// Heartbeat replies start with a fixed six-byte ASCII pattern of spaces and zero
			// digits.
			return (buf[0] == 0x20  && buf[1] == 0x20  && buf[2] == 0x30 
					&& buf[3] == 0x20  && buf[4] == 0x30 && buf[5] == 0x20);
		}
		/** 通知监听者
		 */
		private void notifyListener(int pui, Object spec) {
			// Events go nowhere when no listener is set; codes used here are 1, 2, 4, 6, 7 and 8.
			if (config.listener != null) { config.listener.onEvent(pui, spec); }
		}
	    private void ensureRecvBuf(int newSize) {
			// The new size is rounded up to a multiple of 128 (136 becomes 256, 864 becomes 896),
			// and old contents are copied so bytes already read keep their offsets.
			if (recvBuf == null || recvBuf.length < newSize) {
				int nAlign = bufferSize;
				int n = ((newSize*1 + nAlign - 1) / nAlign) * nAlign;
				byte[] oldBuf = recvBuf;
				recvBuf = new byte[n];
				if (oldBuf !=null) {
					// 保留前次读取的数据
					System.arraycopy(oldBuf, 0, recvBuf, 0, oldBuf.length);
					oldBuf = null; System.gc(); //立即清空原数据
				}
			}
		}
	}

	/**
	 * Named single-bit masks for bits 0..31 plus NONE; the push codes in handlePushCmd have the
	 * same values but are written as literals.
	 */
	private static class MsgFlags {
		final static int NONE	= 0;
		final static int BIT_0	= 0x00000001;
		final static int BIT_1	= 0x00000002;
		final static int BIT_2	= 0x00000004;
		final static int BIT_3	= 0x00000008;
		final static int BIT_4	= 0x00000010;
		final static int BIT_5	= 0x00000020;
		final static int BIT_6	= 0x00000040;
		final static int BIT_7	= 0x00000080;
		final static int BIT_8	= 0x00000100;
		final static int BIT_9	= 0x00000200;
		final static int BIT_10	= 0x00000400;
		final static int BIT_11	= 0x00000800;
		final static int BIT_12	= 0x00001000;
		final static int BIT_13	= 0x00002000;
		final static int BIT_14	= 0x00004000;
		final static int BIT_15	= 0x00008000;
		final static int BIT_16	= 0x00010000;
		final static int BIT_17	= 0x00020000;
		final static int BIT_18	= 0x00040000;
		final static int BIT_19	= 0x00080000;
		final static int BIT_20	= 0x00100000;
		final static int BIT_21	= 0x00200000;
		final static int BIT_22	= 0x00400000;
		final static int BIT_23	= 0x00800000;
		final static int BIT_24	= 0x01000000;
		final static int BIT_25	= 0x02000000;
		final static int BIT_26	= 0x04000000;
		final static int BIT_27	= 0x08000000;
		final static int BIT_28	= 0x10000000;
		final static int BIT_29	= 0x20000000;
		final static int BIT_30	= 0x40000000;
		final static int BIT_31	= 0x80000000;
	}
}
