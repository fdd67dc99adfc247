/*
 * Fetches a terminal's conference settings from a server over TCP port 263 and writes them into a
 * shared SdkPackets.SessionState. It also offers three static one-shot requests: password change,
 * demo account and server time. fetchConfig walks seven request types in numeric order and opens a
 * fresh socket for each. For each type it sends a zero-terminated GBK command built by
 * buildRequest, reads until a chunk ends in a zero byte, and hands the reply to parseResponse. The
 * request length is kept in a field because several parsers use it as the offset where reply data
 * starts. The first non-zero code stops the sequence, and the static methods follow the same
 * connect, send and read-to-zero pattern with a 64-byte reply buffer.
 */
package sw.vc3term.sdk;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import sw.pub.LogFile;
import sw.pub.PubCfg;
import sw.pub.PubFun;

/**
 * @brief 下载会议配置参数类
 */
class ConfigDownloader {
	
	/** LogTag */
	private final static String TAG = "UADownCfg";
	
	/** 1-取配置 */
    private final static int TYPE_LOGIN_HST          = 0;
	/** 2-取默认配置 */
	private final static int TYPE_LOGIN_INI          = 1;
	/** 3-取多媒体编码器配置及鉴权信息 */
	private final static int TYPE_LOGIN_COD          = 2;
	/** 4-取VoIP账户信息和密码信息 */
	private final static int TYPE_LOGIN_VOI          = 3;
	/** 5-下载所有电话号码信息 */
	private final static int TYPE_PHONE_NUM          = 4;
	/** 6-终端记录上报 */
	private final static int TYPE_LOGIN_RPT          = 5;
	/** 7-下载升级服务器IP */
	private final static int TYPE_SERVER_IP          = 6;
	private final static int TYPE_RESERVED     	     = 7;

	/**
	 * @brief 配置信息
	 */
	private SdkPackets.SessionState config;

	/** 最近一次请求包的长度 */
	private int nOutLen = 0;

	/**
	 * Holds the session state object itself: fetchConfig reads the login name, password, server
	 * and local IP from it, and the parsers write their results back into it.
	 */
	ConfigDownloader(SdkPackets.SessionState config) {
		this.config = null;
		this.config = config;
	}

	/**
	 * @brief 请求配置参数总函数
	 */
	int fetchConfig() {
		// 请求包
		byte[] out = null;
		// mcu回应的数据
		byte[] inb = null;
		// Ends as 0 only when all seven replies parse; otherwise it holds the first error from
		// socket setup, connect, receive or a parser.
		int code = 0;
		
		// 确定需下载哪些参数后请求mcu数据
		if (config.localName == null || config.localName.length() == 0) {
			// An empty or null name is rejected before any connection is made.
			SdkPackets.log(TAG, "用户名不能为空");
			code = UADef.ErrorCode.ERR_INCORRECT_USER_PSW;
			return code;
		}
		
		// Sized as 64 bytes plus two bytes per character of name, password and local IP, which
		// covers GBK's up-to-two bytes per character; the same buffer is reused for every request
		// type.
		out = new byte[64 + 2 * (config.localName.length()
				+ (config.password == null ? 0 : config.password.length())
				+ (config.localIP == null ? 0 : config.localIP.length()))];
		// A 4096-byte reply buffer reused across requests; a longer reply is cut at 4096 bytes.
		inb = new byte[0x1000];
		
		/*
		 * MCU的地址
		 */
		InetSocketAddress serv;
		try {
			// InetSocketAddress throws IllegalArgumentException for a null host or an out-of-range
			// port, which maps to ERR_INVALID_MCUADDRESS here.
			serv = new InetSocketAddress(config.serverIP, 263);
		} catch (IllegalArgumentException e) {
			SdkPackets.log(TAG, "无效的MCU地址[" + config.serverIP + "]");
			return UADef.ErrorCode.ERR_INVALID_MCUADDRESS;
		}
		
			
		// 先请求哪部分数据
		int oneType = TYPE_LOGIN_HST;
		
		// Types run from TYPE_LOGIN_HST to TYPE_SERVER_IP in order, so the login reply is parsed
		// before the encoder reply, whose handling depends on encoderType and encoderIP values
		// that login may set.
		for (; oneType <= TYPE_SERVER_IP; oneType++) {

			// 连接socket,如果是第一个请求，则要记录第一个地址
			Socket socket = new Socket();
			try {
				socket.setTcpNoDelay(true);
				// A read that waits more than 5 seconds throws SocketTimeoutException, an
				// IOException, which ends the loop with ERR_CONMCU_SOCKET_RECV.
				socket.setSoTimeout(5000);
			} catch (IOException e) {
				SdkPackets.log(TAG, "SOCKET设置失败|" + e.toString());
				code = UADef.ErrorCode.ERR_SET_SOCKET_ERROR;
				break;
			}
			try {
				socket.connect(serv);
				if (!socket.isConnected()) {
					SdkPackets.log(TAG, "连接MCU超时");
					code = UADef.ErrorCode.ERR_CONNECTMCU_TIMEOUT;
					break;
				}
				// Only the first connection records the local IPv4 address used toward the server;
				// it runs before buildRequest, so the login request already carries this address.
				if (TYPE_LOGIN_HST == oneType) {
					InetSocketAddress addr = (InetSocketAddress) socket.getLocalSocketAddress();
					byte[] address = addr.getAddress().getAddress();
					if (4 == address.length) {
						// 保存IP地址
						config.localIP = String.format("%d.%d.%d.%d", 
							address[0] & 0xFF, address[1] & 0xFF,
							address[2] & 0xFF,	address[3] & 0xFF);
						// 没有设备IP标识
						if (PubCfg.localIP.equals("0.0.0.0")) {
							PubCfg.localIP = config.localIP;
						}
						config.localMediaId = address[0] & 0xFF | 
							((address[1] & 0xFF) << 8) | 
							((address[2] & 0xFF) << 16) | 
							((address[3] & 0xFF) << 24);
					}
					SdkPackets.log(TAG, "已连接MCU, localaddr:" + addr);
				}
			} catch (IOException e) {
				SdkPackets.log(TAG, "连接MCU失败|" + e.toString());
				code = UADef.ErrorCode.ERR_CONNECTMCU_FAILED;
				closeQuietly(socket);
				break;
			}
	
			// mcu回应的数据长度
			int nInLen = 0;
			try {
				int nReadCount = 0;
				// Stored in the field rather than a local because parseLoginResponse,
				// parseCodResponse, saveVoipInfo and parseServerIpResponse read it as the offset
				// of the reply data.
				nOutLen = buildRequest(oneType, out, 0);
				DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
				DataInputStream dis = new DataInputStream(socket.getInputStream());
				// 发送请求
				dos.write(out, 0, nOutLen);
				// 接收回应
				while (nInLen < inb.length) {
					// Reading stops at end of stream, when a chunk's last byte is 0, or when the
					// buffer is full; a zero byte inside a chunk does not stop it.
					nReadCount = dis.read(inb, nInLen, inb.length - nInLen);
					if (nReadCount > 0)
						nInLen += nReadCount;
					// 没有读到数据或查找到0结束
					if (nReadCount <= 0 || inb[nInLen - 1] == 0)
						break;
				}
			} catch (IOException e) {
				SdkPackets.log(TAG, "接收配置失败[" + oneType + "]|" + e.toString());
				code = UADef.ErrorCode.ERR_CONMCU_SOCKET_RECV;
				closeQuietly(socket);
				break;
			}
	
			// 关闭连接
			closeSocket(socket);
			socket = null;
	
			// 解析回应信息
			code = parseResponse(oneType, inb, nInLen);
			// A non-zero parser result, such as a rejected login, skips all remaining request
			// types.
			if (code != 0)
				break;
		}
	    return code;
	}

	/**
	 * @brief 关闭连接
	 * @param socket ：关闭的socket
	 */
	private void closeSocket(Socket socket) {
		if (socket != null) {
			try {
				// Input and output are shut down before close; an IOException at any step is
				// printed and the later steps are skipped.
				socket.shutdownInput();
				socket.shutdownOutput();
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @brief 直接关闭socket
	 * @param socket ：关闭的socket
	 */
	private static void closeQuietly(Socket socket) {
		// In the static methods' finally blocks, socket is already null after a normal close, so
		// this does nothing there.
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @brief 创建请求
	 * @param oneType ：参数类型
	 * @param outb ：请求的参数
	 * @param nOutLen ：请求的参数长度
	 * @return ：返回参数长度
	 */
	private int buildRequest(int oneType, byte outb[], int nOutLen) {
		// Writes from index nOutLen (0 when called from fetchConfig) and returns the new end; the
		// parameter shadows the field of the same name, which fetchConfig sets from this result.
		if (oneType == TYPE_LOGIN_HST) {
			/* |1-包类型|用户名|@|加密后密码|0|@|终端发起连接时IP| **/
			String out = "logingetinfoHST";
			nOutLen = appendString(outb, nOutLen, out);
			nOutLen = appendString(outb, nOutLen, config.localName);
			outb[nOutLen++] = (byte)'@';
			// 密码数据的下标
			int j = nOutLen;
			nOutLen = appendString(outb, nOutLen, config.password);
			for (int i = j; i < nOutLen; i++) {
				// Each password byte b at offset k becomes 0x9E - b + (k % 2), keeping the low 8
				// bits: for "ab", 0x61 gives 0x3D and 0x62 gives 0x9E - 0x62 + 1 = 0x3D.
				outb[i] = (byte)(0x9E - (int)(outb[i] & 0xFF) + (i - j) % 2);
			}
			outb[nOutLen++] = 0;	/** 密码字段以\0结尾 **/
			outb[nOutLen++] = (byte)'@';
			nOutLen = appendString(outb, nOutLen, config.localIP);
		} else if (oneType == TYPE_LOGIN_INI) {
			/* |2-包类型|用户名| **/
			String out = "logingetinfoINI";
			nOutLen = appendString(outb, nOutLen, out);
			nOutLen = appendString(outb, nOutLen, config.localName);
		} else if (oneType == TYPE_LOGIN_COD) {
			/* |3-包类型|用户名| **/
			String out = "logingetinfoCOD";
			nOutLen = appendString(outb, nOutLen, out);
			nOutLen = appendString(outb, nOutLen, config.localName);
		} else if (oneType == TYPE_LOGIN_VOI) {
			/* |4-包类型|用户名| **/
			String out = "logingetinfoVOI";
			nOutLen = appendString(outb, nOutLen, out);
			nOutLen = appendString(outb, nOutLen, config.localName);
		} else if (oneType == TYPE_PHONE_NUM) {
			/* |5-包类型| **/
			String out = "downloadallphonenuminfo";
			nOutLen = appendString(outb, nOutLen, out);
		} else if (oneType == TYPE_LOGIN_RPT) {
			/* |6-包类型| **/
			String out = "logingetinfoRPT";
			nOutLen = appendString(outb, nOutLen, out);
		} else if (oneType == TYPE_SERVER_IP) {
			/* |7-包类型| **/
			String out = "downloadupdateserverip";
			nOutLen = appendString(outb, nOutLen, out);
		}
		// Every request ends in one 0 byte that the returned length includes: "logingetinfoINI"
		// with name "abc" gives 15 + 3 + 1 = 19.
		outb[nOutLen++] = 0;// 0结尾
		return nOutLen;
	}

	/**
	 * @brief 追加一段字节
	 * @return ：追加后的长度
	 */
	private int appendBytes(byte[] outb, int nOutLen, byte[] bs) {
		// Null or empty input leaves the offset unchanged; System.arraycopy throws
		// IndexOutOfBoundsException if outb lacks room.
		if (bs != null && bs.length > 0) {
			System.arraycopy(bs, 0, outb, nOutLen, bs.length);
			nOutLen += bs.length;
		}
		return nOutLen;
	}

	/**
	 * @brief 追加字符串的GBK字节（不含结尾0）
	 * @return ：追加后的长度
	 */
	private int appendString(byte[] outb, int nOutLen, String s) {
		if (s != null) {
			try {
				// A null string appends nothing, and an encoding failure is printed with the
				// offset returned unchanged.
				nOutLen = appendBytes(outb, nOutLen, s.getBytes("GBK"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return nOutLen;
	}

	/**
	 * @brief 解析回复
	 * @param oneType ：参数类型
	 * @param inb ：回复的字符串
	 * @param nInLen ：回复的长度
	 * @return ：错误码
	 */
	private int parseResponse(int oneType, byte[] inb, int nInLen) {
		// Any type outside the seven handled branches falls through with 0.
		int ret = 0;
		if (oneType == TYPE_LOGIN_HST) {
			ret = parseLoginResponse(inb, nInLen);
		} else if (oneType == TYPE_LOGIN_INI) {
			ret = parseIniResponse(inb, nInLen);
		} else if (oneType == TYPE_LOGIN_COD) {
			ret = parseCodResponse(inb, nInLen);
		} else if (oneType == TYPE_LOGIN_VOI) {
			ret = saveVoipInfo(inb, nInLen);
		} else if (oneType == TYPE_PHONE_NUM) {
			ret = parsePhoneNumResponse(inb, nInLen);
		} else if (oneType == TYPE_LOGIN_RPT) {
			ret = parseRptResponse(inb, nInLen);
		} else if (oneType == TYPE_SERVER_IP) {
			ret = parseServerIpResponse(inb, nInLen);
		}
		return ret;
	}

	/**
	 * @brief 解析登录回复
	 * @param inb ：回复的字符串
	 * @param nInLen ：长度
	 * @return ：错误码
	 */
	private int parseLoginResponse(byte[] inb, int nInLen) {
		// off, pos, restype and restok are byte offsets into inb; restype and restok take turns
		// holding the end of the current line, which then starts the next jumpCommentLines search.
		int off = 0;
		int restype = 0, pos = 0, restok = 0;
		String[] sp;
		String res;
		PubFun.Text text = new PubFun.Text();
		text.setText(inb, 0, nInLen);
		// 查找//或0结束处，不超过请求长度
		while (off < nOutLen && off < nInLen - 1)
			if (inb[off] == '/' && inb[off + 1] == '/')
				break;
			else if (inb[off] == 0)
				break;
			else
				off++;
		// 跳过注释行
		try {
			// The body search starts at the first "//" or 0 byte within the first nOutLen bytes
			// (and before the last received byte), or at that limit if neither is found.
			pos = text.jumpCommentLines(off, "//");
			restype = text.getLineEnd(pos); // 获得返回值结尾处
			if (-1 == restype)
				return UADef.ErrorCode.ERR_PARSE_DOWNLOAD_INFO;
			// Example: bytes 0, ' ', '1', '6' parse as 16 and map to ERR_INCORRECT_PASSWORD; the
			// parsed text excludes the byte just before restype, and codes other than 2 or 11 to
			// 16 map to ERR_SERVER_UNKNOW.
			if (0 == inb[pos]) {	/* 第一个字符为0, 拒绝登录 **/
				pos++;				/* 指针指向0的下一个元素 **/
				if (' ' == inb[pos])
					pos++;
				restok = PubFun.Num.parseInt(new String(inb, pos, 
						restype - pos - 1, "GBK"), 0);
				// 拒绝原因转换为错误码
				if (2 == restok)
					return UADef.ErrorCode.ERR_DUPLICATE_HOSTNAME;
				else if (11 == restok)
					return UADef.ErrorCode.ERR_INCORRECT_USERORPSW;
				else if (12 == restok)
					return UADef.ErrorCode.ERR_INVALID_DYNHOST_PSW;
				else if (13 == restok)
					return UADef.ErrorCode.ERR_SERVER_DBERROR;
				else if (14 == restok)
					return UADef.ErrorCode.ERR_INCORRECT_DEVICETYPE;
				else if (15 == restok)
					return UADef.ErrorCode.ERR_INCORRECT_HOSTNAME;
				else if (16 == restok)
					return UADef.ErrorCode.ERR_INCORRECT_PASSWORD;
				else
					return UADef.ErrorCode.ERR_SERVER_UNKNOW;
			}
			// 分割代码
			res = new String(inb, pos, restype - pos, "GBK");
			// The first line must split into exactly 11 whitespace-separated fields; with any
			// other count these fields are skipped silently and parsing goes on. Fields 3 and 9
			// are not read.
			sp = res.split("[ \t\r\n]+");
			if (sp != null && sp.length == 11) {
				PubFun.Str.putString(config.loginBlock.accountCode, 0, sp[0], "GBK");
				// 读到的IP地址与终端设置的本机IP地址不一致,则替换为MCU
				// 发现的IP地址
				if (sp[1] != null && sp[1].compareTo(config.localIP) != 0 && 
						sp[1].compareTo("0.0.0.0") != 0) {
					SdkPackets.log(TAG,
							"主机的实际IP与MCU上配置的值不一致");
					// sp[1] is split back into four octets to rebuild localMediaId in the same
					// little-endian layout as fetchConfig. Text that is not a dotted quad throws
					// NumberFormatException or StringIndexOutOfBoundsException, which the
					// UnsupportedEncodingException catch does not cover.
					config.localIP = sp[1];
					int newPosition = config.localIP.indexOf('.', 0);
					byte ip0 = (byte) Integer.parseInt(config.localIP
							.substring(0, newPosition));
					pos = newPosition + 1;
					newPosition = config.localIP.indexOf('.', pos);
					byte ip1 = (byte) Integer.parseInt(config.localIP
							.substring(pos, newPosition));
					pos = newPosition + 1;
					newPosition = config.localIP.indexOf('.', pos);
					byte ip2 = (byte) Integer.parseInt(config.localIP
							.substring(pos, newPosition));
					byte ip3 = (byte) Integer.parseInt(config.localIP
							.substring(newPosition + 1));
					config.localMediaId = (ip0 & 0xFF) + ((ip1 & 0xFF) << 8)
							+ ((ip2 & 0xFF) << 16) + ((ip3 & 0xFF) << 24);
				}
				PubFun.Str.putString(config.loginBlock.terminalName, 0, sp[2], "GBK");
				// 再拷贝一份
				PubFun.Str.putString(config.loginBlock.terminalAlias, 0, sp[2], "GBK");
				// 网络摄像机适配的代码
				PubFun.Str.putString(config.loginBlock.netCapParams.adapterCode, 0,	
						sp[4], "GBK");
				// 登录类型
				if ((byte)PubFun.Num.parseInt(sp[5], 0) !=
						config.loginBlock.registerType) {
					SdkPackets.log(TAG, 
							"终端注册类型与MCU上配置的类型不一致");
				}
				config.loginBlock.audioInVolume = (byte)PubFun.Num.parseInt(sp[6], 0);
				config.counterK = PubFun.Num.parseInt(sp[7], 0);
				config.flagL = (byte)PubFun.Num.parseInt(sp[8], 0);
				// 摄像头控制类型
				config.loginBlock.netCapParams.controlType = (byte)PubFun.Num.parseInt(sp[10], 0);
				// 编码器IP未配置时以摄像头控制类型作为编码器类型
				if (config.localConfig.encoderIP == null ||
						config.localConfig.encoderIP.compareTo("0.0.0.0") == 0 ||
						config.localConfig.encoderIP.compareTo("") == 0) {
					config.localConfig.encoderType = config.loginBlock.netCapParams.controlType;
				}
			}
			// 会议所有者
			pos = text.jumpCommentLines(restype, "//");
			restok = text.getLineEnd(pos);
			if (-1 == restok)
				return UADef.ErrorCode.ERR_PARSE_DOWNLOAD_INFO;
			// Each single-value line drops the last two bytes before the offset getLineEnd
			// returns, whereas the first line kept every byte before splitting on whitespace.
			res = new String(inb, pos, restok - pos - 2, "GBK");
			config.owner = res;
			// 上一次上线时间
			pos = text.jumpCommentLines(restok, "//");
			restype = text.getLineEnd(pos);
			if (-1 == restype)
				return UADef.ErrorCode.ERR_PARSE_DOWNLOAD_INFO;
			res = new String(inb, pos, restype - pos - 2,
					"GBK");
			// 返回终端日志等级
			pos = text.jumpCommentLines(restype, "//");
			restok = text.getLineEnd(pos);
			if (-1 == restok)
				return UADef.ErrorCode.ERR_PARSE_DOWNLOAD_INFO;
			res = new String(inb, pos, restok - pos - 2, "GBK");
			config.loginBlock.netCapParams.logLevel = (byte)PubFun.Num.parseInt(res, 0);
			pos = text.jumpCommentLines(restok, "//");
			restype = text.getLineEnd(pos);
			if (-1 == restype)
				return UADef.ErrorCode.ERR_PARSE_DOWNLOAD_INFO;
			res = new String(inb, pos, restype - pos - 2, "GBK");
			// 摄像头版本号
			config.loginBlock.netCapParams.cameraVersion = (byte)PubFun.Num.parseInt(res, 0);
			pos = text.jumpCommentLines(restype, "//");
			restok = text.getLineEnd(pos);
			if (-1 == restok)
				return UADef.ErrorCode.ERR_PARSE_DOWNLOAD_INFO;
			res = new String(inb, pos,	restok - pos - 2, "GBK");
			config.loginBlock.netCapParams.colorFormat = (byte)PubFun.Num.parseInt(res,
					0);
			// 摄像头控制码
			pos = text.jumpCommentLines(restok, "//");
			// Each of the next three blocks spans 16 lines found by jumpLines. A block is applied
			// only if it splits on CR/LF runs into exactly 16 parts, but any block still advances
			// the position.
			restype = text.jumpLines(pos, 16);
			if (-1 == restype)
				return UADef.ErrorCode.ERR_PARSE_DOWNLOAD_INFO;
			sp = new String(inb, pos, restype - pos, "GBK").split(
					"[\r\n]+");
			if (sp != null && sp.length == 16) {
				for (int i = 0; i < 16; i++) {
					PubFun.Str.putString(
							config.loginBlock.netCapParams.cameraCodes[i], 0, sp[i], "GBK");
				}
			}
			// 摄像头位置
			pos = text.jumpCommentLines(restype, "//");
			restok = text.jumpLines(pos, 16);
			if (-1 == restok)
				return UADef.ErrorCode.ERR_PARSE_DOWNLOAD_INFO;
			sp = new String(inb, pos, restok - pos, "GBK").split(
					"[\r\n]+");
			if (sp != null && sp.length == 16) {
				for (int i = 0; i < 16; i++) {
					config.loginBlock.netCapParams.cameraPositions[i] = (byte)PubFun.Num.parseInt(
							sp[i], 0);
				}
			}
			// 摄像头有效
			pos = text.jumpCommentLines(restok, "//");
			restype = text.jumpLines(pos, 16);
			if (-1 == restype)
				return UADef.ErrorCode.ERR_PARSE_DOWNLOAD_INFO;
			sp = new String(inb, pos, restype - pos, "GBK").split(
					"[\r\n]+");
			if (sp != null && sp.length == 16) {
				for (int i = 0; i < 16; i++) {
					config.loginBlock.netCapParams.cameraValid[i] = (byte)PubFun.Num.parseInt(
							sp[i], 0);
				}
			}
			// 设备子类型及其后的扩展字段
			pos = text.jumpCommentLines(restype, "//");
			// off now marks the end of the tail and leaves out the last received byte, which is
			// the terminating 0 when the read loop stopped on one.
			off = nInLen - 1;
			// 找到扩展字段并且没到结尾则解析
			if (-1 != pos && pos < nInLen) {
				sp = new String(inb, pos, off - pos, "GBK").split("[ \t\r\n]+");
				if (sp != null) {
					if (sp.length >= 1) {
						if ((byte)PubFun.Num.parseInt(sp[0], 0)
								!= config.loginBlock.serverFlags.modeE) {
							SdkPackets.log(TAG, "终端注册子类型与MCU上配置的子类型不一致");
						}
					}
					// 暂停多媒体转发
					int uStop = 0;
					if (sp.length >= 3) {
						uStop = PubFun.Num.parseInt(sp[2], 0);
						config.loginBlock.deviceOrientation.stopForward = uStop;
					}
					// 启用低码流
					int pushType = 0;
					if (sp.length >= 4) {
						pushType = PubFun.Num.parseInt(sp[3], 0);
						config.loginBlock.mediaStream.lowBitrate = pushType;
					}
				}
				return 0;
			}
			// A reply that ends right after the camera blocks is reported as a parse error.
			return UADef.ErrorCode.ERR_PARSE_DOWNLOAD_INFO;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return UADef.ErrorCode.ERR_PARSE_DOWNLOAD_INFO;
		}
	}
	
	/**
	 * @brief 解析默认配置回复
	 * @param inb ：回复的字符串
	 * @param nInLen ：长度
	 * @return ：错误码
	 */
	private int parseIniResponse(byte[] inb, int nInLen) {
		/* 不处理 **/
		return 0;
	}
	
	/**
	 * @brief 解析电话号码回复
	 * @param inb ：回复的字符串
	 * @param nInLen ：长度
	 * @return ：错误码
	 */
	private int parsePhoneNumResponse(byte[] inb, int nInLen) {
		// The phone number reply is accepted without reading it, so this step never stops the
		// sequence.
		return 0;
	}

	/**
	 * @brief 解析编码器配置回复
	 * @param inb ：回复的字符串
	 * @param nInLen ：长度
	 * @return ：错误码
	 */
	private int parseCodResponse(byte[] inb, int nInLen) {
		String[] sp;
		// 编码器IP已配置就直接退出
		if (config.localConfig.encoderIP != null &&
			config.localConfig.encoderIP.compareTo("0.0.0.0") != 0 &&
			config.localConfig.encoderIP.compareTo("") != 0) {
			// Locally configured encoder settings take priority: once encoderIP is set, the
			// server's reply is not read.
			return 0;
		}
		try {
			// The text starts at nOutLen - 1 and runs nInLen - nOutLen bytes, ending one byte
			// before the last received byte; a reply shorter than the request gives a negative
			// length, which throws and is caught below.
			sp = new String(inb, nOutLen - 1, nInLen - nOutLen, "GBK")
					.split("[ \r\n]+");
			if (sp != null && sp.length > 0) {
				String[] subsp = null;
				for (int i = 0; i < sp.length; i++) {
					// Tokens already contain no spaces, so this splits on '=': "Channel=1" gives
					// Channel and 1, "=5" gives an empty key that is skipped, and "a=b=c" has
					// three parts and is ignored.
					subsp = sp[i].split("[ =]+");
					// 拆分配置项，如 Channel=1 拆分为 Channel 和 1
					if (subsp != null && subsp.length == 2) {
						if (subsp[0].isEmpty())
							continue;
						if (subsp[0].compareToIgnoreCase("Channel") == 0) {
							config.localConfig.channel = PubFun.Num.parseInt(
									subsp[1], 0);
						} else if (subsp[0].compareToIgnoreCase("EncoderIP") == 0) {
							config.localConfig.encoderIP = subsp[1];
						} else if (subsp[0].compareToIgnoreCase("EncoderName") == 0) {
							config.localConfig.encoderName = subsp[1];
						} else if (subsp[0].compareToIgnoreCase("Password") == 0) {
							config.localConfig.password = subsp[1];
						} else if (subsp[0].compareToIgnoreCase("UserName") == 0) {
							config.localConfig.userName = subsp[1];
						}
					}
				}
				// 按编码器类型转换EncoderName字段
				if (config.localConfig.encoderType == 35) {
					// Only for encoder type 35 is a numeric EncoderName of 8, 30 or 3 replaced by
					// a stream path; other names are kept as received.
					if (config.localConfig.encoderName.compareTo("8") == 0) {
						config.localConfig.encoderName = 
								"/onvif-media/media.amp?profile=profile_1_h264&sessiontimeout=60&streamtype=unicast";
					} else if (config.localConfig.encoderName.compareTo("30") == 0) {
						config.localConfig.encoderName = 
								"/stream";
					} else if (config.localConfig.encoderName.compareTo("3") == 0) {
						config.localConfig.encoderName = "";
					}
				}
				return 0;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Every path returns 0, so the encoder step never stops fetchConfig.
		return 0;
	}
	
	/**
	 * @brief 保存语音SIP账户信息到SD卡
	 * @param inb ：回复的字符串
	 * @param nInLen ：长度
	 * @return ：错误码
	 */
	private int saveVoipInfo(byte[] inb, int nInLen) {
		// An empty reply returns -1, which stops fetchConfig before the phone number, report and
		// server IP requests.
		if (nInLen <= 0)
			return -1;
		try {
			int pos = 0;
			int count = 0;
			// Without mounted external storage the VoIP data is skipped, but the sequence
			// continues.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				return 0;
			File targetFile = new File(Environment
					.getExternalStorageDirectory().getPath() + "/SWConfig");
			if (!targetFile.exists()) {
				targetFile.mkdir();
			}
			String strFilePath = Environment.getExternalStorageDirectory().getPath()
					+ "/SWConfig/voipinfo.txt";
			// FileOutputStream creates or truncates voipinfo.txt before the scan, so a reply
			// without three CRLF pairs leaves an empty file.
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(strFilePath));
			// 查找第三个换行的结尾，找不到则不写入
			while (true) {
				// The scan stops two bytes short so inb[pos + 1] stays in range; reaching that
				// limit resets pos to 0, which never exceeds nOutLen, so nothing is written.
				if (pos >= inb.length - 2 || pos >= nInLen - 2) {
					pos = 0;
					break;
				}
				if (inb[pos] == 0x0D && inb[pos + 1] == 0x0A) {
					count ++;
					if (count == 3) {
						pos += 2;
						break;
					}
				}
				pos ++;
			}
			try {
				// Writes from nOutLen - 1 to just before pos - 1: with nOutLen 16 and the third
				// CRLF ending at pos 40, bytes 15 to 38 are written, 24 in all.
				if (pos > nOutLen) {
					dos.write(inb, nOutLen - 1, pos - nOutLen);
				}
			} finally {
				dos.close();
			}
		} catch (Exception e) {
			// Any failure is logged and still returns 0, so the sequence goes on.
			LogFile.i(TAG, e.toString());
		}
		return 0;
	}
	
	private int parseRptResponse(byte[] inb, int nInLen) {
		return 0;
	}
	
	private int parseServerIpResponse(byte[] inb, int nInLen) {
		try {
			// Starts at nOutLen and drops the last three reply bytes: with nOutLen 23 for
			// "downloadupdateserverip" and nInLen 40, bytes 23 to 36 give 14 characters. A shorter
			// reply throws, leaves relayIP unchanged and still returns 0.
			config.relayIP = new String(inb, nOutLen, nInLen - nOutLen - 3, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * @brief 修改用户密码
	 * @return ：成功返回0，失败返回-1
	 */
	static int changePassword(String serverIP, String name, String oldpwd,
			String newpwd) {
		// Returns -1 without connecting when the server or name is missing; a null password throws
		// inside the try and also ends in -1.
		if (serverIP == null || name == null || name.length() == 0) {
			return -1;
		}
		Socket socket = null;
		try {
			byte[] oldPwd = oldpwd.getBytes("GBK");
			byte[] newPwd = newpwd.getBytes("GBK");
			for (int i = 0; i < oldPwd.length; i++) {
				// The same transform as the login request. Because & binds weaker than + and -,
				// the mask applies to the whole sum, and the sign of the byte vanishes in the low
				// 8 bits, so results match buildRequest.
				oldPwd[i] = (byte) (0x9E - oldPwd[i] + i % 2 & 0xFF);
			}
			for (int i = 0; i < newPwd.length; i++) {
				newPwd[i] = (byte) (0x9E - newPwd[i] + i % 2 & 0xFF);
			}
			byte[] out = new byte[64 + 2 * name.length() + oldPwd.length + newPwd.length];
			int nOutLen = 0;
			// Each putString result minus one is the advance, so the next field starts one byte
			// before the end putString reports; the fields are then joined by tab bytes (9) and
			// closed with 0.
			nOutLen += PubFun.Str.putString(out, nOutLen, 
					"modifyuserpassword", "GBK") - 1;
			nOutLen += PubFun.Str.putString(out, nOutLen, name, "GBK") - 1;
			out[nOutLen++] = 9;
			System.arraycopy(oldPwd, 0, out, nOutLen, oldPwd.length);
			nOutLen += oldPwd.length;
			out[nOutLen++] = 9;
			System.arraycopy(newPwd, 0, out, nOutLen, newPwd.length);
			nOutLen += newPwd.length;
			out[nOutLen++] = 0;// 0 结尾
			InetSocketAddress serv = new InetSocketAddress(serverIP, 263);
			socket = new Socket();
			// Linger off makes close return at once instead of waiting for unsent data.
			socket.setSoLinger(false, 0);
			socket.setTcpNoDelay(true);
			socket.setSoTimeout(5000);
			socket.connect(serv);
			if (!socket.isConnected()) {
				socket.close();
				return -1;
			}
			DataOutputStream dos = new DataOutputStream(
					socket.getOutputStream());
			DataInputStream dis = new DataInputStream(socket.getInputStream());
			dos.write(out, 0, nOutLen);
			byte response[] = new byte[64];
			int nInLen = 0;
			int n;
			while (nInLen < response.length) {
				n = dis.read(response, nInLen, response.length - nInLen);
				if (n > 0)
					nInLen += n;
				if (n <= 0 || response[nInLen - 1] == 0)
					break;
			}
			socket.close();
			socket = null;
			// Success (0) is any reply whose first byte is neither '0' nor 0; an empty reply or
			// one starting with '0' gives -1.
			if (nInLen <= 0)
				return -1;
			else if (response[0] != '0' && response[0] != 0)
				return 0;
			else
				return -1;
		} catch (SocketException es) {
			SdkPackets.log(TAG, "修改密码异常|" + es.toString());
			es.printStackTrace();
			return -1;
		} catch (Exception e) {
			SdkPackets.log(TAG, "修改密码异常|" + e.toString());
			e.printStackTrace();
			return -1;
		} finally {
			closeQuietly(socket);
		}
	}

	/**
	 * @brief 获取测试账号
	 * @param serverIP ：服务器的IP
	 * @param accounts ：[0]账号，[1]密码
	 * @return ：成功返回0，失败返回-1
	 */
	static int fetchDemoAccount(String serverIP, String[] accounts) {
		// accounts needs at least two slots: [0] gets the text between the first '=' and the next
		// '&', and [1] gets the text after the following '=' up to the first 0.
		if (serverIP == null) {
			return -1;
		}
		Socket socket = null;
		try {
			byte[] out = new byte[64];
			int nOutLen = 0;
			// Here putString's full return value is used as the send length, without the minus-one
			// adjustment used in changePassword.
			nOutLen += PubFun.Str.putString(out, nOutLen, 
					"getdemoaccount", "GBK");
			InetSocketAddress serv = new InetSocketAddress(serverIP, 263);
			socket = new Socket();
			socket.setSoLinger(false, 0);
			socket.setTcpNoDelay(true);
			socket.setSoTimeout(5000);
			socket.connect(serv);
			if (!socket.isConnected()) {
				socket.close();
				return -1;
			}
			DataOutputStream dos = new DataOutputStream(
					socket.getOutputStream());
			DataInputStream dis = new DataInputStream(socket.getInputStream());
			dos.write(out, 0, nOutLen);
			byte response[] = new byte[64];
			int nInLen = 0;
			int n;
			while (nInLen < response.length) {
				n = dis.read(response, nInLen, response.length - nInLen);
				if (n > 0)
					nInLen += n;
				if (n <= 0 || response[nInLen - 1] == 0)
					break;
			}
			socket.close();
			socket = null;
			if (nInLen <= 0)
				return -1;
			else if (response[0] != '0' && response[0] != 0) {
				// The whole 64-byte buffer is decoded, so unread bytes are still 0 and end the
				// password: "acct=demo1&pw=x1" then 0 yields demo1 and x1.
				String sResponse = new String(response, "GBK");
				int nPos = 0;
				nPos = sResponse.indexOf('=', nPos);
				if (nPos < 0)
					return -1;
				int nBegin = nPos + 1;
				int nEnd = 0;
				nEnd = sResponse.indexOf('&', nBegin);
				if (nEnd < 0)
					return -1;
				accounts[0] = new String(response, nBegin, nEnd - nBegin, "GBK");
				nPos = sResponse.indexOf('=', nEnd + 1);
				if (nPos < 0)
					return -1;
				nBegin = nPos + 1;
				if (nBegin < 0)
					return -1;
				// indexOf returns -1 when no 0 follows, making nEnd negative, so the password
				// falls back to empty, as it does when nEnd is 0.
				nEnd = sResponse.indexOf(0, nBegin) - nBegin;
				if (nEnd > 0){
					accounts[1] = new String(response, nBegin, nEnd, "GBK");
				} else {
					accounts[1] = new String("");
				}
				return 0;
			} else
				return -1;
		} catch (SocketException es) {
			SdkPackets.log(TAG, "获取测试账号异常|" + es.toString());
			es.printStackTrace();
			return -1;
		} catch (Exception e) {
			SdkPackets.log(TAG, "获取测试账号异常|" + e.toString());
			e.printStackTrace();
			return -1;
		} finally {
			closeQuietly(socket);
		}
	}
	
	/**
	 * @brief 获取服务器的时间
	 * @param serverIP ：服务器的IP
	 * @return ：服务器的当前时间
	 */
	static String fetchServerTime(String serverIP) {
		if (serverIP == null) {
			return null;
		}
		Socket socket = null;
		try {
			byte[] out = new byte[64];
			int nOutLen = 0;
			nOutLen += PubFun.Str.putString(out, nOutLen,
					"getservertime", "GBK");
			InetSocketAddress serv = new InetSocketAddress(serverIP, 263);
			socket = new Socket();
			socket.setSoLinger(false, 0);
			socket.setTcpNoDelay(true);
			socket.setSoTimeout(5000);
			socket.connect(serv);
			if (!socket.isConnected()) {
				socket.close();
				return null;
			}
			DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
			DataInputStream dis = new DataInputStream(socket.getInputStream());
			dos.write(out, 0, nOutLen);
			byte response[] = new byte[64];
			int nInLen = 0;
			int n;
			while (nInLen < response.length) {
				n = dis.read(response, nInLen, response.length - nInLen);
				if (n > 0)
					nInLen += n;
				if (n <= 0 || response[nInLen - 1] == 0)
					break;
			}
			socket.close();
			socket = null;
			// The reply must exceed 15 bytes; the time is the text after the first 14 bytes minus
			// the final byte, so nInLen 34 yields 19 characters starting at index 14.
			if (nInLen <= 15)
				return null;
			else if (response[0] != '0' && response[0] != 0) {
				return new String(response, 14, nInLen - 15, "GBK");
			} else
				return null;
		} catch (SocketException es) {
			SdkPackets.log(TAG, "getServerTime socket 异常|" + es.toString());
			es.printStackTrace();
			return null;
		} catch (Exception e) {
			SdkPackets.log(TAG, "getServerTime 异常|" + e.toString());
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(socket);
		}
	}
}
