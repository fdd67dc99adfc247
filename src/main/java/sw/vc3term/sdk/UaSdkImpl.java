/*
 * Implements the UA client API on top of a UaLinkConnector and a SessionState that both share.
 * init must run first, because several methods use state without a null check; release drops both
 * objects. login downloads the configuration, starts the link and blocks on loginSignal until the
 * link layer reports back. It then records the local host, or stops the link and returns an error.
 * Each command method follows the same sequence: beginPacket, write the function code as the first
 * int, append the arguments, call end, then funInvoke with the same code.
 */
package sw.vc3term.sdk;

import java.util.HashMap;

import sw.pub.LogFile;
import sw.pub.PubCfg;
import sw.pub.PubFun;

class UaSdkImpl extends UABase {

	private UaLinkConnector connection = null;
	private sw.vc3term.sdk.SdkPackets.SessionState state             = null; // 有关登录的信息
	public static  final String   PROTOCOL_NAME  = "UA";

	UaSdkImpl() {
	}

	/* *******************
		概述: 启动UA
		调用: 
		返回:
	*********************/
	@Override
	public void init(UADef.EventListener listener) {
		// The connector is given the same state object, so values set here and values filled in by
		// the link layer are visible to both sides.
		state = new SdkPackets.SessionState();
		connection = new UaLinkConnector(state);
		state.listener = listener;
		SdkConfig.netCapParams = state.localConfig;
	}

	/* *******************
		概述: 释放UA
		调用: 
		返回:
	*********************/
	@Override
	public void release() {
		// Only drops the references; the connection is not stopped here, so logout should come
		// first.
		state = null;
		connection = null;
	}

	/* *******************
		概述: 设置私有注册信息字段
		调用: 
		返回:
	*********************/
	@Override
	public void setRegisterType(int typeA, int typeB) {
		// typeB is stored in serverFlags.modeE, which is serialized inside the login block and
		// later reported as the host's subType.
		state.loginBlock.registerType = (byte)typeA;
		state.loginBlock.serverFlags.modeE = (byte)typeB;
	}
	
	/* *******************
		概述: 设置媒体码率
		调用: 
		返回:
	*********************/
	@Override
	public void setMediaBitrate(int minBitrate, int avgBitrate, int maxBitrate, int peakBitrate) {
		// The parameters arrive as min, avg, max, peak. Each cast to short keeps only the low 16
		// bits; for example, 40000 becomes -25536.
		state.loginBlock.bitrate.minBitrate = (short)minBitrate;
		state.loginBlock.bitrate.maxBitrate = (short)maxBitrate;
		state.loginBlock.bitrate.avgBitrate = (short)avgBitrate;
		state.loginBlock.bitrate.peakBitrate = (short)peakBitrate;
	}
	
	/* *******************
		概述: 设置是否支持h264 profile，默认false
		调用:
		返回:
	*********************/
	@Override
	public void setSupportH264Other(boolean isSupported) {
		state.loginBlock.supportFlags.setH264Support(isSupported);
	}

	/* *******************
		概述: 设置本机ip(区分通信网卡)
		调用: 
		返回:
	*********************/
	@Override
	public void setLocalIP(String localIP) {
		state.localIP = localIP == null ? "0.0.0.0" : localIP;
		LogFile.i("setLocalIP ", state.localIP);
	}

	/* *******************
		概述: 登陆到服务器
		调用: 
		返回: 错误代码
	*********************/
	@Override
	public int login(String serverIP, String loginName, String loginPassword) {
		// Returns 0 on success. On failure it returns the config download error, or
		// ERR_CONNECTMCU_FAILED when the link does not come up.
		sw.vc3term.sdk.ConfigDownloader cfg;
		// 先设置服务器、用户名和密码
		state.serverIP = serverIP;
		state.localName = loginName;
		state.password = loginPassword;
		PubCfg.userName = loginName;
		LogFile.i("login ", "serverIP:" + serverIP + ", username = " + loginName);
		cfg = new ConfigDownloader(state);
		// The connection is started only after the configuration download returns 0. If connection
		// is null, the download result is returned unchanged.
		int errCode = cfg.fetchConfig();
		LogFile.i("login ", "cfg.downCfg():" + errCode);
		if(errCode == 0 && connection != null) {
			connection.start();
			// 等待连接层的登录信号
			try {
				// Blocks until the link layer releases the semaphore. An interrupt is printed and
				// the code continues straight to the isLinked check.
				state.loginSignal.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (connection.isLinked()) {
				addHost();
			}
			else {
				connection.stop();
				errCode = UADef.ErrorCode.ERR_CONNECTMCU_FAILED;
			}
		}
		LogFile.i("login ", " result = :" + errCode );
		return errCode;
	}

	/* *******************
		概述: 主动断开
		调用: 
		返回:
	*********************/
	@Override
	public void logout() {
		LogFile.i("logout ", ".");
		// Does nothing if init has not run or release has already run.
		if(connection != null)
			connection.stop();
	}

	/* *******************
		概述: 获取平台名(如Mcu2)
		调用: 
		返回:
	*********************/
	@Override
	public String getMcuName() {
		if(state != null)
			return state.mcuName;
		return null;
	}

	/* *******************
		概述: 获取登陆名
		调用:
		返回:
	*********************/
	@Override
	public String getLocalName() {
		if(state != null)
			return state.localName;
		return null;
	}

	/* *******************
		概述: 获取本地媒体ID
		调用: 
		返回:
	*********************/
	@Override
	public int getLocalMediaId() {
		if(state != null)
			return state.localMediaId;
		return 0;
	}

	/* *******************
		概述: 获取本地ip
		调用:
		返回:
	*********************/
	@Override
	public String getLocalIP() {
		if(state != null)
			return state.localIP;
		return null;
	}

	/* *******************
		概述: 获取视频服务ip
		调用:
		返回:
	*********************/
	@Override
	public String getVsIP() {
		String ip = null;
		if(state != null) {
			// Decodes the whole 32-byte sessionKey field of the login block as GBK text.
			ip = PubFun.Str.getString(state.loginBlock.sessionKey, 0, state.loginBlock.sessionKey.length, "GBK");
		}
		return ip;
	}

	/* *******************
		概述: 创建音视频传输
		调用:
		返回:
	*********************/
	@Override
	public int createAvTransmission(String session, String userName, int mediaType, boolean isLine) {

		int res = -1;
		// A null or empty session or user name returns -1 without sending anything or logging.
		if (session != null && !session.isEmpty() && userName != null && !userName.isEmpty()) {
			if (connection != null) {
				SdkPackets.PacketWriter pack = connection.beginPacket(false, isLine);
				pack.putInt(3);
				pack.putInt(mediaType);
				pack.putString(session);
				pack.putString(userName);
				pack.end();
				// The body's first int (3) matches CODE_3, so the code written and the code
				// invoked agree.
				res = connection.funInvoke(SdkPackets.CommandCode.CODE_3, isLine);
			}
			LogFile.i("createAvTransmission", "ret = " + res + ", src " + session + ", dest " + userName + ", " + mediaType);
		}
		else {
			res = -1;
		}
		return res;
	}

	/* *******************
		概述: 销毁音视频传输
		调用:
		返回:
	*********************/
	@Override
	public int destroyAvTransmission(String session, String userName, int mediaType, boolean isLine) {

		int res = -1;
		if (session != null && !session.isEmpty() && userName != null && !userName.isEmpty()) {
			if (connection != null) {
				SdkPackets.PacketWriter pack = connection.beginPacket(false, isLine);
				pack.putInt(4);
				pack.putInt(mediaType);
				pack.putString(session);
				pack.putString(userName);
				pack.end();
				// Same layout as createAvTransmission; only the code differs (4, matching CODE_4).
				res = connection.funInvoke(SdkPackets.CommandCode.CODE_4, isLine);
			}
			LogFile.i("destroyAvTransmission", "ret = " + res + ", src " + session + ", dest " + userName + ", " + mediaType);
		}
		else {
			res = -1;
		}
		return res;
	}

	/* *******************
		概述: 发送指令
		调用: 
		返回:
	*********************/
	@Override
	public int sendCommand(String userName, int cmdCode, int lParam, String cmdText, boolean isLine) {
		int res = -1;
		if (connection != null) {
			SdkPackets.PacketWriter pack = connection.beginPacket(false, isLine);
			pack.putInt(19);
			pack.putString(userName);
			pack.putInt(cmdCode);
			pack.putInt(lParam);
			pack.putString(cmdText);
			pack.end();
			// The literal 19 matches the first int written into the body. A null userName or
			// cmdText is sent as just a terminator byte.
			res = connection.funInvoke(19, isLine);
		}
		// The text is logged only when it is shorter than 256 characters; longer text is left out
		// of the log line.
		if (cmdText != null && cmdText.length() < 256) {
			LogFile.i("sendCommand", "ret = " + res + ", " + userName + ", " + cmdCode + ", " + lParam + ", " + cmdText);
		}
		else {
			LogFile.i("sendCommand", "ret = " + res + ", " + userName + ", " + cmdCode + ", " + lParam);
		}
		return res;
	}
	
	/* *******************
		概述: 发送云台控制指令
		调用: 
		返回:
	*********************/
	@Override
	public int ptzControl(
		String userName,
		int channel,
		int cmd,
		int x,
		byte[] param,
		boolean isLine
	) {
		int res = -1;
		if(connection != null) {
			int funCode = -1;
			// 按动作编号映射到功能码, 并换算指令值
			int actionId = cmd & 0x3fffffff;
			if(actionId >= 1 && actionId <= 6) {
				funCode = 1;
			}
			else if(actionId >= 7 && actionId <= 18) {
				funCode = 0;
				cmd = cmd - 7 + 1;
			}
			else if(actionId >= 19 && actionId <= 28) {
				funCode = 2;
				cmd = cmd - 19 + 1;
			}
			else if(actionId >= 29 && actionId <= 31) {
				funCode = 0;
				cmd = cmd - 29 + 51;
			}
			else if(actionId == 32) {
				funCode = 0;
				cmd = 0xFF;
			}
			else if(actionId == 33) {
				funCode = 0;
				cmd = 0xC9;
			}
			else if(actionId == 34) {
				funCode = 24;
			}

			// An action id outside 1 to 34 leaves funCode at -1, so nothing is sent and -1 is
			// returned.
			if(funCode != -1) {
				SdkPackets.PacketWriter pack = connection.beginPacket(false, isLine);
				pack.putInt(funCode);
				pack.putString(userName);
				// Code 24 sends the raw param bytes in place of channel, cmd and x. Code 2 omits
				// the channel field.
				if(funCode == 24) {
					pack.putBytes(param);
				}
				else {
					if(funCode != 2) {
						pack.putInt(channel);
					}
					pack.putInt(cmd);
					pack.putInt(x);
				}
				pack.end();
				res = connection.funInvoke(funCode, isLine);
			}
		}
		else {
			res = -1;
		}
		// The logged cmd is the remapped value, not the caller's original.
		LogFile.i("ptzControl", "ret = " + res + ", " + userName + ", " + channel + ", " + cmd + ", " + x);
		return res;
	}

	/* *******************
		概述: 更新主机列表
		调用:
		返回:
	*********************/
	@Override
	public int updateHostList(String filter) {
		int ret = -1;
		if (connection != null) {
			// A null or empty filter is replaced with a default version filter before sending.
			if (filter == null || filter.isEmpty()) {
				filter = "<version=\"2\">";
			}
			// Host list requests use the long header and always go over the line link.
			SdkPackets.PacketWriter pack = connection.beginPacket(true, true);
			pack.putInt(23);
			pack.putString(filter);
			pack.end();
			ret = connection.funInvoke(23, true);
		}
		// A return of -2 suppresses logging. The count shown is the current size of the shared
		// hostList.
		if (ret != -2 && filter != null && state != null && state.hostList != null) {
			LogFile.i("updateHostList", "ret = " + ret + ", filter " + filter + ", count = " + state.hostList.size());
		}
		return ret;
	}

	/* *******************
		概述: 获取主机列表
		调用:
		返回:
	*********************/
	@Override
	public HashMap<String, UADef.HostInfo> getHostList() {
		// Returns the live map; it throws if init has not run.
		return state.hostList;
	}

	/* *******************
		概述: 修改登陆密码
		调用:
		返回:
	*********************/
	@Override
	public int changePassword(String serverIP, String userName, String oldPwd, String newPwd) {
		return ConfigDownloader.changePassword(serverIP, userName, oldPwd, newPwd);
	}

	/* *******************
		概述: 获取全局数据
		调用:
		返回:
	*********************/
	@Override
	public SdkPackets.SessionState getUAData() {
		return state;
	}

	/* *******************
		概述: 添加主机信息
		调用: 
		返回:
	*********************/
	private void addHost() {
		UADef.HostInfo hostInfo = new UADef.HostInfo();
		// String.valueOf turns a null mcuName into "null". For example, mcuName "Mcu2" and
		// localName "user1" give the key "Mcu2.user1". A repeated login with the same names
		// replaces the earlier entry.
		hostInfo.hostName = new StringBuilder(String.valueOf(state.mcuName)).append(".").append(state.localName).toString();
		hostInfo.owner = state.owner;
		hostInfo.hostIP = state.localIP;
		hostInfo.type = state.loginBlock.registerType;
		hostInfo.subType = state.loginBlock.serverFlags.modeE;
		hostInfo.isOnline = true;
		hostInfo.mediaId = state.localMediaId;
		state.hostList.put(hostInfo.hostName, hostInfo);
	}

	/*
	 * 获取体验账号
	 */
	@Override
	public int getDemoAccount(String serverIP, String[] accountName) {
		// Static helper that does not depend on state, so it can run before login.
		return ConfigDownloader.fetchDemoAccount(serverIP, accountName);
	}
	
	/*
	 * 获取服务器时间
	 */
	@Override
	public String getServerTime() {
		String date = null;
		// Uses the serverIP recorded by login; returns null if init has not run.
		if(state != null) {
			date = ConfigDownloader.fetchServerTime(state.serverIP);
		}
		return date;
	}
}
