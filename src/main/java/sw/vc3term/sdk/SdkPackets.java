/*
 * Defines the wire structures and the packet builder used by the UA client. SessionState holds the
 * shared login state: the LoginBlock, the local configuration, the host list and the semaphore
 * that login() waits on. Each packed structure serializes itself through a writeTo method that
 * writes its fields in a fixed order. The sizes of those fields add up to the structure's SIZE
 * constant. PacketWriter builds each outgoing command. begin() writes the header, the put methods
 * append the body, and end() patches the length field into the header.
 */
package sw.vc3term.sdk;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import sw.pub.LogFile;

class SdkPackets {

	/**
	 * Numeric function codes passed to funInvoke; each constant's value equals its suffix, and
	 * callers also write the same value as the first int of the packet body.
	 */
	static class CommandCode {

	static final int CODE_0 = 0;
	static final int CODE_1 = 1;
	static final int CODE_2 = 2;
	static final int CODE_3 = 3;
	static final int CODE_4 = 4;
	static final int CODE_5 = 5;
	static final int CODE_6 = 6;
	static final int CODE_7 = 7;
	static final int CODE_8 = 8;
	static final int CODE_9 = 9;
	static final int CODE_10 = 10;
	static final int CODE_11 = 11;
	static final int CODE_12 = 12;
	static final int CODE_13 = 13;
	static final int CODE_14 = 14;
	static final int CODE_15 = 15;
	static final int CODE_16 = 16;
	static final int CODE_17 = 17;
	static final int CODE_18 = 18;
	static final int CODE_19 = 19;
	static final int CODE_20 = 20;
	static final int CODE_21 = 21;
	static final int CODE_22 = 22;
	static final int CODE_23 = 23;
	static final int CODE_24 = 24;
	};

	/**
	 * Thin wrapper that routes SDK log lines to LogFile.i.
	 */
	static void log(String title, String text) {
		LogFile.i(title, text);
	}

	/**
	 * Local network and encoder settings; UaSdkImpl.init publishes this instance as
	 * SdkConfig.netCapParams.
	 */
	static class LocalConfig extends NetCapture.NetCapParams {

	// 网络配置参数
	byte mode = 0;
	String localIP = "0.0.0.0";     // 网络ip地址
	String userName = "admin";		// 用户名
	String password = "admin";		// 登录密码
	String description = "";		// 描述
	int sessionId = 0;
	// 编码器配置(logingetinfoCOD 下载)
	String encoderIP = null;
	String encoderName = "";
	int encoderType = 0;
	int channel = 0;
	
	LocalConfig() {
		}
	}

	/* *******************
		概述: UA的全局状态数据
		调用: 
		返回:
	*********************/
	static class SessionState {

	UADef.EventListener listener = null;
	String localIP  = "0.0.0.0";   // 本地(主机)ip地址
	String serverIP = "0.0.0.0";   // 服务器ip地址
	String localName  = null;      // 本地用户名
	String password   = null;      // 登录密码
	String owner      = null;      // 本地所有者
	String mcuName    = null;      // mcu名(登录域名)
	String relayIP    = "0.0.0.0";
	String description = "";
	int loginResult  = 0;
	int counterK = 0;
	byte flagL = 0;
	int countM = 0;
	int countN = 0;
	int localMediaId = 0;
	LoginBlock loginBlock = new LoginBlock();
	LocalConfig localConfig = new LocalConfig();
	/**
	 * Created with zero permits and fair ordering, so the acquire in UaSdkImpl.login blocks until
	 * another thread releases a permit.
	 */
	Semaphore loginSignal = new Semaphore(0, true);
	/**
	 * Keyed by host name; UaSdkImpl.addHost inserts the local host here, and getHostList hands out
	 * this same map.
	 */
	HashMap<String, UADef.HostInfo> hostList = new HashMap<String, UADef.HostInfo>(1031);
	};

	/**
	 * Fixed 1380-byte login structure. Only the fields written by writeTo count toward SIZE; the
	 * trailing configuration fields are kept in memory only.
	 */
	static class LoginBlock {

	/**
	 * Serialized as two ints plus 104 payload bytes: 4 + 4 + 104 = 112 bytes, which matches SIZE.
	 */
	class NetworkInfo2		// size 112
	{
		static final int SIZE = 112;		// 包大小
		
		int versionMagic = 0x02000001;
		int flags = 0;
		byte[] payload = new byte[104];
		void writeTo(ByteBuffer output) {
			output.putInt(versionMagic);
			output.putInt(flags);
			output.put(payload);
		}
	}

	/**
	 * Packs to 32 bytes (3 ints, a byte, 2 doubles and 3 bytes: 12 + 1 + 16 + 3). The fields
	 * declared after the flag accessors are not serialized.
	 */
	class ServerFlags {

		static final int SIZE = 32;
		int timeA = 0;
		int timeB = 0;
		int timeC = 0;
		byte modeE = 0;
		double coordA = 0;
		double coordB = 0;
		byte flagH = 0;
		byte flagI = 0;
		byte flags = 0;     // 状态标志(低位到高位)
		
		ServerFlags() {
		}

		/**
		 * Each setter sets or clears a single bit of flags and leaves the other bits alone. For
		 * example, setFlag3(false) turns 0x0F into 0x0B, and setFlag3(true) turns 0x00 into 0x04.
		 */
		void setFlag1(boolean flag) {
			flags = (byte)(flag ? (flags | 0x1) : (flags & 0xfe));
		}

		void setFlag2(boolean flag) {
			flags = (byte)(flag ? (flags | 0x2) : (flags & 0xfd));
		}

		void setFlag3(boolean flag) {
			flags = (byte)(flag ? (flags | 0x4) : (flags & 0xfb));
		}

		void setFlag4(boolean flag) {
			flags = (byte)(flag ? (flags | 0x8) : (flags & 0xf7));
		}

		// 以下由 UaLinkConnector 在发送登录包前设置; 不在 32 字节的打包内容中
		int status = 0;
		int options = 0;
		int extFlags = 0;
		int capabilities = 0;
		boolean rightList = false;
		boolean endpointExtInfo = false;

		void setRightList(boolean flag) {
			rightList = flag;
		}

		void setEndpointExtInfo(boolean flag) {
			endpointExtInfo = flag;
		}

		boolean isFlag1() {
			return (flags & 0x1) != 0;
		}

		boolean isFlag2() {
			return (flags & 0x2) != 0;
		}

		boolean isFlag3() {
			return (flags & 0x4) != 0;
		}

		boolean isFlag4() {
			return (flags & 0x8) != 0;
		}

		/**
		 * Writes exactly the 32 bytes counted in SIZE. status, options, extFlags, capabilities,
		 * rightList and endpointExtInfo are never written.
		 */
		void writeTo(ByteBuffer output) {
			output.putInt(timeA);
			output.putInt(timeB);
			output.putInt(timeC);
			output.put(modeE);
			output.putDouble(coordA);
			output.putDouble(coordB);
			output.put(flagH);
			output.put(flagI);
			output.put(flags);
		}

	};

	/**
	 * Serialized in field order min, max, avg, peak, as four shorts (8 bytes).
	 */
	class MediaBitrate {
		// 静态属性
		static final int SIZE = 8;  // 包大小
		
		short minBitrate = 0;
		short maxBitrate = 0;
		short avgBitrate = 0;
		short peakBitrate = 0;

		void writeTo(ByteBuffer output) {
			output.putShort(minBitrate);
			output.putShort(maxBitrate);
			output.putShort(avgBitrate);
			output.putShort(peakBitrate);
		}
	}
	
	/**
	 * Packs to 2 + 2 + 4 × 4 = 20 bytes.
	 */
	class SupportFlags {

		static final int SIZE = 20;
		byte[] header = new byte[2];  // 头部
		byte[] capFlags = new byte[2];  // 能力标志(h264等)
		byte[] reservedD = new byte[4];
		byte[] reservedE = new byte[4];
		byte[] reservedF = new byte[4];
		byte[] reservedG = new byte[4];

		/**
		 * Toggles only bit 0x08 of the first capability byte; the other bits are kept.
		 */
		void setH264Support(boolean flag) {
			capFlags[0] = (byte)(flag ? (capFlags[0] | 0x8) : (capFlags[0] & 0xf7));
		}
		
		void writeTo(ByteBuffer output) {
			output.put(header);
			output.put(capFlags);
			output.put(reservedD);
			output.put(reservedE);
			output.put(reservedF);
			output.put(reservedG);
		}

	}
	
	/**
	 * Packs to 32 + 4 + 16 × 32 + 16 + 16 + 1 = 581 bytes.
	 */
	class RegisterInfo {

		static final int SIZE = 581;
		byte typeE = 0;
	  byte[] deviceId = new byte[32];
		byte typeA = 0;
		byte typeB = 0;
		byte typeC = 0;
		byte typeD = 0;
		byte[][] entries = new byte[16][32];
		byte[] headerHash = new byte[16];
		byte[] footerHash = new byte[16];

		/**
		 * The serialized order follows this method, not the field declarations: typeE is written
		 * last, after both hashes. Each of the 16 entries must stay 32 bytes long, or the packed
		 * size drifts from SIZE.
		 */
		void writeTo(ByteBuffer output) {
			output.put(deviceId);
			output.put(typeA);
			output.put(typeB);
			output.put(typeC);
			output.put(typeD);
			for (int i = 0; i < entries.length; i++) {
				output.put(entries[i]);
			}
			output.put(headerHash);
			output.put(footerHash);
			output.put(typeE);
		}
		
	}

	byte[] sessionKey = new byte[32];
	byte[] clientKey    = new byte[32];
	byte[] serverKey    = new byte[32];
	byte[] nonceA    = new byte[32];
	byte[] nonceB    = new byte[16];
	NetworkInfo2 sessionInfo = new NetworkInfo2();
	byte registerType = 0;
	byte[] iv = new byte[16];
	byte[] pad = new byte[16];
	byte[] tokenA = new byte[32];
	byte[] tokenB = new byte[32];
	byte[] tokenC = new byte[32];
	byte[] extra = new byte[64];
	ServerFlags serverFlags = new ServerFlags();
	byte[] hash = new byte[32];
	MediaBitrate bitrate = new MediaBitrate();
	byte[] reservedR = new byte[20];
	byte[] reservedS = new byte[16];
	byte[] reservedT = new byte[32];
	SupportFlags supportFlags = new SupportFlags();
	RegisterInfo registerInfo = new RegisterInfo();
	byte[] dataA = new byte[64];
	byte[] dataB = new byte[64];
	byte reservedY = 0;
	int timestamp = 0;
	byte typeA = 0;
	byte typeB = 0;
	byte typeC = 0;
	byte typeD = 0;
	byte typeE = 0;
	byte typeF = 0;
	int counterG = 0;
	byte typeH = 0;
	byte typeI = 0;
	int valueJ = 0;
	int valueK = 0;
	int valueL = 0;
	byte[] digest = new byte[32];
	byte checksum = 99;

	// 以下由 ConfigDownloader 按 logingetinfoHST 的回复填写; 不在 1380 字节的打包内容中
	byte[] accountCode = new byte[32];   // 帐号编码
	byte[] terminalName = new byte[32];  // 终端名
	byte[] terminalAlias = new byte[32]; // 终端名副本
	byte audioInVolume = 0;              // 音频输入音量
	NetCapInfo netCapParams = new NetCapInfo();
	DeviceOrientation deviceOrientation = new DeviceOrientation();
	MediaStreamInfo mediaStream = new MediaStreamInfo();

	// 摄像头参数
	class NetCapInfo {
		byte[] adapterCode = new byte[32];      // 网络摄像机适配代码
		byte controlType = 0;                   // 摄像头控制类型
		byte logLevel = 0;                      // 终端日志等级
		byte cameraVersion = 0;                 // 摄像头版本号
		byte colorFormat = 0;
		byte[][] cameraCodes = new byte[16][32]; // 摄像头控制码
		byte[] cameraPositions = new byte[16];  // 摄像头位置
		byte[] cameraValid = new byte[16];      // 摄像头有效
	}

	class DeviceOrientation {
		int stopForward = 0;                    // 暂停多媒体转发
	}

	class MediaStreamInfo {
		int lowBitrate = 0;                     // 启用低码流
	}
	
	/**
	 * Equals the sum of every field and nested structure written by writeTo. Adding, removing or
	 * resizing a serialized field requires updating this value.
	 */
	static final int SIZE = 1380;

	// 构造函数
	LoginBlock() {
	}
	
	/**
	 * The write order defines the wire layout. Byte order for the multi-byte values comes from
	 * whatever order the caller set on the output buffer.
	 */
	void writeTo(ByteBuffer output) {
		output.put(sessionKey);
		output.put(clientKey);
		output.put(serverKey);
		output.put(nonceA);
		output.put(nonceB);
		sessionInfo.writeTo(output);
		output.put(registerType);
		output.put(iv);
		output.put(pad);
		output.put(tokenA);
		output.put(tokenB);
		output.put(tokenC);
		output.put(extra);
		serverFlags.writeTo(output);
		output.put(hash);
		bitrate.writeTo(output);
		output.put(reservedR);
		output.put(reservedS);
		output.put(reservedT);
		supportFlags.writeTo(output);
		registerInfo.writeTo(output);
		output.put(dataA);
		output.put(dataB);
		output.put(reservedY);
		output.putInt(timestamp);
		output.put(typeA);
		output.put(typeB);
		output.put(typeC);
		output.put(typeD);
		output.put(typeE);
		output.put(typeF);
		output.putInt(counterG);
		output.put(typeH);
		output.put(typeI);
		output.putInt(valueJ);
		output.putInt(valueK);
		output.putInt(valueL);
		output.put(digest);
		output.put(checksum);
	}
	
	}

	/**
	 * Growable little-endian packet builder. Call begin first, then the put methods, then end
	 * before the buffer is read.
	 */
	static class PacketWriter {

	static final int BUFFER_SIZE	 = 256;  
	ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
	boolean longHeader = false;

	/**
	 * Writes two 0xFE bytes, an int line flag and a zero short size placeholder (8 bytes in
	 * total). Long packets add a zero int placeholder at offset 8.
	 */
	void begin(boolean isLong, boolean isLine) {
		longHeader = isLong;
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.clear();
		putByte ((byte)0xFE);
		putByte ((byte)0xFE);
		putInt  (isLine ? 1 : 0);
		putShort((short)0);
		if (isLong) {
			putInt(0);
		}
	}

	/**
	 * Patches the size with an absolute write. For a short header followed by a single int body,
	 * position is 12, so the value 6 is stored as a short at offset 6. Long headers store position
	 * - 8 as an int at offset 8.
	 */
	void end() {
			if (longHeader) {
			int packSize = buffer.position() - 8;
			buffer.putInt(8, packSize);
			}
			else {
			int packSize = buffer.position() - 6;
			buffer.putShort(6, (short)packSize);
			}
	}

	ByteBuffer getBuffer() {
		return buffer;

	}

	/**
	 * Every append checks capacity first, so the packet can grow past the initial 256 bytes.
	 */
	void putByte(byte value) {
		ensureCapacity(1);
		buffer.put(value);
	}

	void putShort(short value) {
		ensureCapacity(2);
		buffer.putShort(value);
	}

	void putInt(int value) {
		ensureCapacity(4);
		buffer.putInt(value);
	}

	void putBytes(byte[] value) {
		ensureCapacity(value.length);
		buffer.put(value);
	}

	/**
	 * Appends the GBK bytes followed by a zero terminator. A null string, or a failed encoding,
	 * appends only the terminator.
	 */
	void putString(String value) {
		byte[] value2 = null;

		try {
		if (value != null) {
			value2 = value.getBytes("GBK");
		}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		ensureCapacity(value2 != null ? value2.length + 1 : 1);
		if (value2 != null) {
			buffer.put(value2);
		}
		buffer.put((byte)0x0);
	}

	/**
	 * Rounds the needed size up to a multiple of 256. For example, position 250 plus 10 needs 260,
	 * which becomes 516, then (515 / 256) × 256 = 512. The written bytes and the position are
	 * carried over.
	 */
	private void ensureCapacity(int increment) {
		int size = buffer.position() + increment;
		if (size > buffer.capacity()) {
			size += 256;
			size = ((size - 1) / 256) * 256;
			ByteBuffer buffer2 = ByteBuffer.allocate(size);
			// A new ByteBuffer defaults to big-endian, so the little-endian order must be set
			// again, or later values would be written in the wrong byte order.
			buffer2.order(ByteOrder.LITTLE_ENDIAN);
			System.arraycopy(buffer.array(), 0, buffer2.array(), 0, buffer.position());
			buffer2.position(buffer.position());
			buffer = buffer2;
		}
	}
	};

}
