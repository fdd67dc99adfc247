/*
 * Carries out terminal-side tasks: PTZ commands and short messages are handed to the SDK objects
 * reached through context, while file transfers and group queries talk to a data server over TCP
 * port 264 through sendToCenter. sendToCenter frames a GBK text request behind an 8-byte
 * little-endian header, may stream file bytes, and reads back either reply text or file content.
 * Transfers and group queries run on new threads. Transfers register their flag in transmitInfo so
 * stopFileTransmit can halt them between segments, and they report through context.fireEvent.
 * GroupThread rebuilds the groups cache under groupLock for the lookup and group-send methods.
 * init must run first.
 */
package sw.vc3term.logic;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sw.pub.CEvent;
import sw.pub.LogFile;
import sw.pub.PubCfg;
import sw.pub.PubFun;
import sw.vc3term.logic.LogicDef.EventInfoNotifyMsgEx;
import sw.vc3term.logic.LogicDef.EventInfoSnapshotResult;
import sw.vc3term.logic.LogicDef.EventInfoState;
import sw.vc3term.logic.LogicDef.GroupInfo;
import sw.vc3term.logic.LogicDef.GroupInfoEx;
import sw.vc3term.logic.LogicDef.IMisc;

public class Misc implements IMisc {
	private final static String TAG = "Misc";
	
	/**
	 * Out-parameter of sendToCenter. byteLen and sResult are filled only when a COGROUP, POSITION,
	 * POSITIONEX or DBACCESS request gets a text reply body. byteLen is the number of body bytes
	 * read after the 8-byte header, and sResult is those bytes decoded as GBK. The fields keep
	 * earlier values when a later call fails before that point, so callers check the return code
	 * first.
	 */
	public static class DataCenterResultInfo{
		public byte[] resultBuf;
		public int byteLen = 0;
		public String sResult;
	}
	
	/**
	 * The numeric order of these codes is relied on. sendToCenter, upload and download treat
	 * values below FILETYPE_AUDIOMSG (snapshot, log) as data blocks framed by Content markers.
	 * They treat values from AUDIOMSG up to below COGROUP as offline files with a ContentSize
	 * header, and they test POSITION separately, so a new code must be placed with these ranges in
	 * mind.
	 */
	public class FileType{
		public final static int FILETYPE_SNAPSHOT = 0;
		public final static int FILETYPE_LOG = 1;
		public final static int FILETYPE_AUDIOMSG = 2;
		public final static int FILETYPE_FILE = 3;
		public final static int FILETYPE_COGROUP = 4;
		public final static int FILETYPE_DBACCESS = 5;
		public final static int FILETYPE_POSITION = 6;
		public final static int FILETYPE_POSITIONEX = 7;
	}
	
	/**
	 * Set by init; nearly every path dereferences it, so init must be called before any request
	 * method or worker thread runs.
	 */
	private LogicMainImpl context = null;
	/**
	 * Incremented once per sendToCenter call and written into the request header as a 16-bit
	 * field, so the header value wraps past 32767 while the int keeps counting. Its current value
	 * is also embedded in generated picture and log file names.
	 */
	private int seqNo = 0;
	
	/**
	 * Space-separated names of the cached groups, in the same order as groups; empty when no group
	 * qualifies. Replaced together with groups under groupLock.
	 */
	private String groupNames = "";
	/**
	 * Cache built by GroupThread and swapped as a whole under groupLock. The lookup and group-send
	 * methods read its entries and assume every entry is non-null and has a groupName.
	 */
	private GroupInfoEx groups[] = null;
	/**
	 * Signalled at the end of each GroupThread run; upDataGroupInfo resets it before starting a
	 * query it waits for.
	 */
	private CEvent groupEvent = new CEvent(true, true);
	private Object groupLock = new Object();
	/**
	 * Result of the last finished GroupThread run, written before groupEvent is set; volatile so
	 * the thread waiting in upDataGroupInfo reads the value stored by the worker.
	 */
	private volatile boolean groupQueryOk = false;
	
	/**
	 * Per-transfer state keyed by the caller's flag, shared by the request methods,
	 * stopFileTransmit and the worker threads.
	 */
	private TransmitInfo transmitInfo = new TransmitInfo();
	
	public void init(LogicMainImpl ctx){
		context = ctx;	
	}
	
	public void release(){
	}
	
	/**
	 * Ending a motion sets the top two bits of the command code, so eCmd 5 with bStop becomes
	 * 0xC0000005; nPara passes through unchanged. Success means the SDK call returned 0.
	 */
	@Override
	public boolean ptzControl(String termName, int nChannel, int eCmd, int nPara, boolean bStop) {
		int iCmd = eCmd;
		if(bStop)
			iCmd |= 0xc0000000;
		return context.getSdkMain().ua().ptzControl(termName, nChannel, iCmd, nPara, null) == 0;
	}

	/**
	 * Prefixes the body with its length as a 4-byte big-endian int (the ByteBuffer default order)
	 * and sends it as command 34 with parameter 0. A 3-byte body becomes 7 bytes: 00 00 00 03,
	 * then the body. The copy writes straight into the backing array because only the length went
	 * through the buffer.
	 */
	@Override
	public boolean ptzTrans(String termName, int nChannel, byte[] body) {
		ByteBuffer buf = ByteBuffer.allocate(4 + body.length);
		buf.putInt(body.length);
		System.arraycopy(body, 0, buf.array(), 4, body.length);
		return context.getSdkMain().ua().ptzControl(termName, nChannel, 34, 0, buf.array()) == 0;
	}

	/**
	 * Prepends the sender's user name and CRLF, the layout handleShortMsgArrive splits on. target
	 * may list names separated by ';': one name uses sendMsg, more use broadcastMsg. Because split
	 * drops trailing empty strings, a target of only semicolons such as ";;" yields no names and
	 * returns false. An empty target yields one empty name. true means the message was handed to
	 * the sender, not that it was delivered.
	 */
	@Override
	public boolean sendShortMsg(String target, String msg) {
		String sendStr = context.getUserName() + "\r\n" + msg;
		String[] targets = target.split(";");
		if(targets.length < 1)
			return false;
		else if(targets.length == 1){
			context.getSdkMain().msgSender().sendMsg(targets[0], 100, 0, sendStr);
		}else{
			context.getSdkMain().msgSender().broadcastMsg(targets, 100, 0, sendStr);
		}
		return true;
	}

	/**
	 * Registers flag, then uploads on a new thread with msgType 0 (direct) and returns at once.
	 * Progress and the final result arrive as event 2014 carrying the same flag, after which the
	 * flag's slot is freed.
	 */
	@Override
	public boolean sendAudioMsg(String target, String fullPathFileName, long flag) {
		transmitInfo.add(flag);
		UploadFileThread thread = new UploadFileThread();
		thread.init(true, fullPathFileName, FileType.FILETYPE_AUDIOMSG, target, 0, flag);
		new Thread(thread).start();
		return true;
	}

	/**
	 * Same flow as sendAudioMsg but with FILETYPE_FILE, so the recipient notice carries type 1 and
	 * the progress and result events use code 2015.
	 */
	@Override
	public boolean sendFile(String target, String fullPathFileName, long flag) {
		transmitInfo.add(flag);
		UploadFileThread thread = new UploadFileThread();
		thread.init(true, fullPathFileName, FileType.FILETYPE_FILE, target, 0, flag);
		new Thread(thread).start();
		return true;
	}

	/**
	 * Downloads filePathOnServer to storePath + localName on a new thread. msgType and groupName
	 * are only echoed in the events (code 2017) so the caller can match them. Returns true before
	 * the transfer starts.
	 */
	@Override
	public boolean getFile(String filePathOnServer, String localName, long flag, int msgType, String groupName) {
		transmitInfo.add(flag);
		DownloadFileThread thread = new DownloadFileThread();
		thread.init(true, localName, FileType.FILETYPE_FILE, filePathOnServer, flag, msgType, groupName);
		new Thread(thread).start();
		return true;
	}

	/**
	 * Same as getFile with FILETYPE_AUDIOMSG, reported through event code 2016.
	 */
	@Override
	public boolean getAudioMsg(String filePathOnServer, String localName, long flag, int msgType, String groupName) {
		transmitInfo.add(flag);
		DownloadFileThread thread = new DownloadFileThread();
		thread.init(true, localName, FileType.FILETYPE_AUDIOMSG, filePathOnServer, flag, msgType, groupName);
		new Thread(thread).start();
		return true;
	}

	/**
	 * Only a slot in state Start can move to Stop. The upload and download loops poll the state
	 * before each segment, so a transfer stops between segments. Returns false when no started
	 * slot holds this flag.
	 */
	@Override
	public boolean stopFileTransmit(long flag, int msgType, String groupName) {
		return transmitInfo.setState(flag, TransmitInfo.TransmitInfoStatus.Stop);
	}

	/**
	 * Builds a server name for the picture in the snapshot pattern
	 * RS-<user>-<term>--<time>_<seqNo>.<ext> and uploads the original file under it. With
	 * /sd/a.jpg, user u1 and term t2 the name becomes /sd/RS-u1-t2--YYYY-MM-DD-hh-mm-ss_N.jpg. The
	 * '/' matters: run finds the name after "/RS-", so a path without '/' leaves it empty and the
	 * upload is reported as failed.
	 */
	@Override
	public boolean sendPicture(String term, String pictureFileName) {
		int nIndex = pictureFileName.lastIndexOf('/') + 1;
		String strDirectory = pictureFileName.substring(0, nIndex);
		String strFileName = pictureFileName.substring(nIndex);
		String strExtName = pictureFileName.substring(pictureFileName.lastIndexOf('.') + 1);
		Calendar calendar = Calendar.getInstance();
		String strTime = String.format("%04d-%02d-%02d-%02d-%02d-%02d_%d.%s", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)
				+ 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND), seqNo, strExtName);
		String packname = String.format("%sRS-%s-%s--%s", strDirectory, context.getUserName(), term, strTime);

		String filepath = String.format("%s%s", strDirectory, strFileName);
		
		// Set up directly rather than through init. filetype stays 0 (snapshot), so run takes the
		// name after "/RS-" from filepathVC3Format, uploads bytes from filepath, and sends the
		// result to the third '-'-separated field, here the term.
		UploadFileThread thread = new UploadFileThread();
		thread.bSnapSuccess = true;
		thread.filepath = filepath;
		thread.filepathVC3Format = packname;
		new Thread(thread).start();
		
		return true;
	}

	/**
	 * Splits at the first CRLF into sender and text, the layout sendShortMsg produces; the sender
	 * loses its MCU prefix. Without a CRLF the whole string is the text and msgFrom stays empty.
	 */
	public void handleShortMsgArrive(String sMsg){
		EventInfoNotifyMsgEx info = new EventInfoNotifyMsgEx();
		info.sMsg = sMsg;
		info.msgFrom = "";
		info.nMsgType = 0;
		int nIndex = sMsg.indexOf("\r\n");
		if (nIndex != -1){
			info.msgFrom = context.stripMcuPrefix(sMsg.substring(0, nIndex));
			info.sMsg = sMsg.substring(nIndex + 2);
		}
		context.fireEvent(LogicDef.EventCode.ER_SHORT_MSG_ARRIVE, info);
	}
	
	/**
	 * The thread is not set up with init, so fileType stays 0 (snapshot) and download rebuilds
	 * localPath from storePath and the part of fileName after "--". The download is attempted
	 * whatever val is, but the result event reports success only when val was 0 and the download
	 * returned 0 or more.
	 */
	public void handleRemoteSnapshotResult(int val, String fileName){
		DownloadFileThread thread = new DownloadFileThread();
		thread.valid = (val == 0);
		thread.fileName = fileName;
		new Thread(thread).start();
	}
	
	/**
	 * Uploads a locally taken snapshot under the name found after "/RS-" in fileName. When valid
	 * is false the file is still uploaded if readable, but the result sent back has state 1.
	 */
	public void handleLocalSnapshotResultForRemoteRequest(boolean valid, String fileName){
		UploadFileThread thread = new UploadFileThread();
		thread.bSnapSuccess = valid;
		thread.filepath = fileName;
		thread.filepathVC3Format = fileName;
		new Thread(thread).start();
	}
	
	/**
	 * Canonical paths resolve "..", "." and symbolic links before comparing. A separator is
	 * appended to the base so /data/sx is not taken as inside /data/s. /data/s/../x resolves to
	 * /data/x and is rejected, and the base itself does not count as inside.
	 */
	private static boolean isInsideDir(String dir, String path) throws IOException {
		String base = new File(dir + "/").getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	/**
	 * Encodes as GBK and appends one zero byte, so "ab" gives 3 bytes ending in 0; null input, or
	 * a failed encoding, returns null.
	 */
	public byte[] String2BytesGBK(String s) {
		byte[] b = null;
		if (s != null) {
			try {
				b = s.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (b != null) {
			byte[] dest = new byte[b.length + 1];
			System.arraycopy(b, 0, dest, 0, b.length);
			dest[b.length] = 0;
			return dest;
		} else
			return null;
	}
	
	/**
	 * Performs one request/reply exchange on a new connection. Returns 0 on success, or the size
	 * parsed from Size= for text reads with nCmdType 1. Failures return -1 (not connected), -2
	 * (PubCfg.bRelease seen while sending), -3 (file stream ended early), -4 (short reply header),
	 * -5 (bad reply length), -6 (error reply or unrecognised framing), -7 (empty body or zero
	 * ContentSize) or -100 (any exception, including the 20-second read timeout). objFile is a
	 * DataInputStream when bSend, otherwise a DataOutputStream or null.
	 */
	int sendToCenter(String request, int nFileType, boolean bSend, int nCmdType, Object objFile, int nSendFileSize, DataCenterResultInfo resultInfo){
		int nRet = 0;
		byte[] tempBuf = new byte[8];
		byte[] pHeadBuf = new byte[512];
		byte[] pEndBuf = new byte[32];
		
		int nSendBufLen = 0;
		// The encoded request must fit pHeadBuf's 512 bytes, and the trailer must fit pEndBuf's
		// 32. One byte is dropped from the count putString returns for the request, but not for
		// the trailer.
		int nHeadLen = PubFun.Str.putString(pHeadBuf, 0, request, "GBK") - 1;
		int nEndLen = PubFun.Str.putString(pEndBuf, 0, "\r\n</Content>\r\n", "GBK");

		int nCenterDataVersion = 2;
		// The length in the header counts itself: 8 header bytes plus request plus payload. The
		// trailer is added only when bSend and the type is SNAPSHOT, LOG or POSITION, the same
		// condition under which it is written below. Sending a 1000-byte snapshot with a 100-byte
		// request gives 1108 + nEndLen.
		int nSendLenLeft = nHeadLen + 8 + nSendFileSize;
		if ((nFileType >= FileType.FILETYPE_AUDIOMSG && nFileType != FileType.FILETYPE_POSITION) || !bSend)
			nSendBufLen += nSendLenLeft;
		else
			nSendBufLen += nSendLenLeft + nEndLen;

		// Set Head
		ByteBuffer buf = ByteBuffer.wrap(tempBuf);
		// Header layout: 4-byte total length, 2-byte version 2, 2-byte sequence number, all
		// little-endian.
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(nSendBufLen);
		buf.putShort((short) nCenterDataVersion);
		buf.putShort((short) seqNo);
		seqNo ++;
		

		Socket sock = null;
		try {
			// The data server address comes from PubCfg.dataSvrIP with the fixed port 264; every
			// exchange opens its own connection and closes it before returning.
			InetSocketAddress sockAddrCenter = new InetSocketAddress(PubCfg.dataSvrIP, 264);
			sock = new Socket();
			// A linger of 6 seconds lets close wait for queued bytes, and no-delay sends small
			// writes at once. Reads wait at most 20 seconds before a SocketTimeoutException ends
			// the call with -100. connect has no explicit timeout.
			sock.setSoLinger(true, 6);
			sock.setTcpNoDelay(true);
			sock.setSoTimeout(20000);
			sock.connect(sockAddrCenter);
			if (sock.isConnected()) {
				DataOutputStream dos = new DataOutputStream(sock.getOutputStream());
				DataInputStream dis = new DataInputStream(sock.getInputStream());
				
				dos.write(tempBuf, 0, 8);	//write head (8 bytes)
				dos.write(pHeadBuf, 0, nHeadLen);	//write request
				if(bSend){
					// Streams the payload in reads of up to 1024 bytes, not capped to the
					// remaining count. upload's 128 KiB segments are multiples of 1024 and the
					// last one ends at end of file, so the bytes sent match the declared size. A
					// failed read before the size is reached gives -3.
					if(objFile != null){
						DataInputStream filestm = (DataInputStream)objFile;
						byte[] pBuf = new byte[1024];
						while (true) {
							int nCount = filestm.read(pBuf);
							if (nCount <= 0) {
								LogFile.i("sendDataToCenterServer", "filestm read fail");
								nRet = -3;
								break;
							}
							if(PubCfg.bRelease){
								nRet = -2;
								break;
							}
							dos.write(pBuf, 0, nCount);
							PubFun.sleep(2);
							nSendFileSize -= nCount;
							PubFun.sleep(1);
							if (nSendFileSize <= 0)
								break;
						}
					}else{
						nRet = 0;
					}
					// The closing Content trailer follows only data-block uploads (SNAPSHOT, LOG,
					// POSITION), matching the length computed above. It is written even after a
					// failed payload read, since only nRet decides what happens next.
					if ((nFileType < FileType.FILETYPE_AUDIOMSG) || (nFileType == FileType.FILETYPE_POSITION)){
						dos.write(pEndBuf, 0, nEndLen);//end of content block
					}
				}else{
					nRet = 0;
				}

				// The reply header mirrors the request header, and its first int is the total
				// reply length including those 8 bytes. The read loop joins partial reads and
				// stops at end of stream.
				if (nRet >= 0) {
					//read data
					byte[] buf_8 = new byte[8];
					int nRecvSize = 0;
					while (nRecvSize < buf_8.length) {
						int nPart = dis.read(buf_8, nRecvSize, buf_8.length - nRecvSize);
						if (nPart <= 0)
							break;
						nRecvSize += nPart;
					}
					// do { } while (false) lets every failure break straight to sock.close with
					// nRet already set.
					do {
					if (nRecvSize < 8) {
						nRet = -4;
						LogFile.i("sendDataToCenterServer", "rcvSize error "
								+ nRecvSize);
						break;
					}
					ByteBuffer buf_rcv = ByteBuffer.wrap(buf_8);
					buf_rcv.order(ByteOrder.LITTLE_ENDIAN);
					int nRecvLenLeft = buf_rcv.getInt() - 8;
					// The body length must be between 1 byte and just under 8 MiB; a header
					// announcing 8 bytes or less gives -5.
					if(nRecvLenLeft <= 0 || nRecvLenLeft >= 1024 * 1024 * 8){
						nRet = -5;
						LogFile.i("sendDataToCenterServer", "nRecvLenLeft error "
								+ nRecvLenLeft);
						break;
					}
					// Text replies: uploads (bSend) and requests with no output stream read the
					// whole body into memory and decode it as GBK. Only the else branch writes
					// file content to objFile.
					if (bSend || objFile == null) {
						byte[] pBuf = new byte[nRecvLenLeft];
						int nCount = 0;
						while (nCount < pBuf.length) {
							int nPart = dis.read(pBuf, nCount, pBuf.length - nCount);
							if (nPart <= 0)
								break;
							nCount += nPart;
						}
						if(nCount <= 0){
							nRet = -7;
							LogFile.i("sendDataToCenterServer", "read error = -7 ");
							break;
						}
						String sResult = new String(pBuf, 0, nCount, "GBK");

						// With nCmdType 1 the body carries the remote file size as Size=<n> up to
						// its last CR, so Size=4096 followed by CRLF makes the call return 4096. A
						// missing tag or a value of 0 or less gives -6.
						if (!bSend && nCmdType == 1) {
							int pos = 0;
							int nPos = sResult.indexOf("Size=");
							if (nPos != -1) {
								String str = sResult.substring(
										nPos + "Size=".length(),
										sResult.lastIndexOf("\r"));
								pos = PubFun.Num.parseInt(str, 0);
								if (pos > 0) {
									nRet = pos;
									break;
								}else{
									LogFile.i("sendDataToCenterServer Size= not find", sResult);
									nRet = -6;//FAIL
								}
							}else{
								nRet = -6;//FAIL
								LogFile.i("sendDataToCenterServer read nCmdType = 1", sResult);
							}
						} else {
							// Only these types copy the reply into resultInfo, and they do so
							// before the Error check, so callers get the text even on a -6 reply.
							if(nFileType == FileType.FILETYPE_COGROUP ||
									nFileType == FileType.FILETYPE_POSITION ||
									nFileType == FileType.FILETYPE_POSITIONEX ||
									nFileType == FileType.FILETYPE_DBACCESS){
								if(resultInfo != null){
									resultInfo.byteLen = nCount;
									resultInfo.sResult = sResult;
								}
							}
							// Success is recognised by the text Error=0 or Error=-001 in the body;
							// any other reply gives -6 and is logged.
							if (sResult.indexOf("Error=0") != -1
									|| sResult.indexOf("Error=-001") != -1) {
								nRet = 0;//SUCCESS
								break;
							}else{
								nRet = -6;//FAIL
								LogFile.i("sendDataToCenterServer", "error " + sResult);
							}
						}
					} else {//download
						// Download: the body is read in chunks of at most 1024 bytes, and only the
						// content part is written to objFile. When 1025 to 2047 bytes remain, half
						// of that is requested first. For a 3000-byte body the reads ask for 1024,
						// then 988, then 1024, and get the last 988.
						DataOutputStream fos = (DataOutputStream)objFile;
						byte[] pBuf = new byte[nRecvLenLeft <= 1024 ? nRecvLenLeft : 1024];
						int nPosFile = 0;
						int nContentSizeLeft = 0;
						while (true) {
							int nToRead = pBuf.length;
							if (nRecvLenLeft < 2048 && nRecvLenLeft > pBuf.length)
								nToRead = nRecvLenLeft / 2;
							int nRead = dis.read(pBuf, 0, nToRead);
							if (nRead <= 0) {
								LogFile.i("sendDataToCenterServer read fail", ""+nRead);
								nRet = -6;
								break;
							}
							int nPos = 0, nWriteOffset = 0;
							// Only the first chunk carries framing. For SNAPSHOT and LOG it must
							// contain "<Content>" plus CRLF after at least one byte, and writing
							// starts just past those 11 bytes. A marker at offset 0, or none at
							// all, gives -6.
							if (nPosFile == 0) {
								if (nFileType < FileType.FILETYPE_AUDIOMSG) {
									for (int i = 0; i < pBuf.length - 11 	&& i < nRead - 11; i++) {
										if (pBuf[i] == '<' && pBuf[i + 1] == 'C' && pBuf[i + 2] == 'o' 
										&& pBuf[i + 3] == 'n' && pBuf[i + 4] == 't'
												&& pBuf[i + 5] == 'e' && pBuf[i + 6] == 'n' 
												&& pBuf[i + 7] == 't' && pBuf[i + 8] == '>' 
												&& pBuf[i + 9] == '\r' && pBuf[i + 10] == '\n') {
											nPos = i;
											break;
										}
									}
									if(nPos <= 0){
										nRet = -6;
										LogFile.i("sendDataToCenterServer <Content>\r\n notifnd", new String(pBuf, 0, nRead, "GBK"));
										break;
									}
									nWriteOffset = nPos = nPos + 11;
								}else if(nFileType < FileType.FILETYPE_COGROUP){
									String strTemp = new String(pBuf, 0, nRead, "GBK");
									for (int i = 0; i < pBuf.length - 4 && i < nRead - 4; i++) {
										if (pBuf[i] == '\r' && pBuf[i + 1] == '\n'
												&& pBuf[i + 2] == '\r' && pBuf[i + 3] == '\n') {
											nPos = i;
											break;
										}
									}
									if(nPos <= 0){
										nRet = -6;
										LogFile.i("sendDataToCenterServer \r\n\r\n notifnd", strTemp);
										break;
									}
									nWriteOffset = nPos = nPos + 4;
									String strHead = strTemp;
									nContentSizeLeft = PubFun.Num.parseInt(strHead.substring(strHead.indexOf("ContentSize=")
											+ "ContentSize=".length(), strHead.indexOf("\r\n\r\n", 0)), 0);
									
									if(nContentSizeLeft == 0){
										nRet = -7;
										LogFile.i("sendDataToCenterServer ContentSize notifnd", strHead);
										break;
									}
								}
							}
							
							int nReadRealSize = 0;
							// When this read reaches the end of the body, trailing bytes are
							// dropped: 15 for SNAPSHOT and LOG, and 1 for AUDIOMSG and FILE only
							// if the ContentSize count is already used up.
							if (nRecvLenLeft <= nRead) {//last chunk: drop the trailing bytes
								if(nFileType < FileType.FILETYPE_AUDIOMSG){
									nReadRealSize = 15;
								}else if(nFileType < FileType.FILETYPE_COGROUP){
									if(nContentSizeLeft == 0){
										nReadRealSize = 1;
									}
								}
							}
							// Bytes written are bytes read minus the header skip minus the
							// trailing drop, capped by the ContentSize still owed. A first
							// AUDIOMSG chunk of 1024 bytes with a 60-byte header and ContentSize
							// 500 writes 500 bytes from offset 60, not 964, and leaves 0 owed.
							int nWriteLen = nRead - nWriteOffset - nReadRealSize;
							if(nWriteLen > 0){
								if(nContentSizeLeft > 0){
									if(nWriteLen > nContentSizeLeft)
										nWriteLen = nContentSizeLeft;
								}
								fos.write(pBuf, nWriteOffset, nWriteLen);
								if(nContentSizeLeft > 0)
									nContentSizeLeft -= nWriteLen;
							}
							// Completion is judged by the reply length from the header, not by
							// ContentSize.
							nRecvLenLeft -= nRead;
							if (nRecvLenLeft <= 0){
								nRet = 0;
								break;
							}
							nPosFile ++;
						}
						if (nRet < 0)
							break;
					}
					} while(false);
				}
				sock.close();
			} else {
				sock.close();
				LogFile.i("sendDataToCenterServer", "socket connect fail");
				return -1;
			}
		} catch (Exception e) {
			// Any exception, including a timeout, closes the socket and returns -100.
			nRet = -100;
			LogFile.e("sendDataToCenterServer", "exception|" + e.toString());
			if (sock != null) {
				try {
					sock.close();
				} catch (IOException ioe) {
				}
			}
		}
		return nRet;
	}
	
	
	/**
	 * With bWait the event is reset before the thread starts, so an earlier signal cannot satisfy
	 * this wait. 0 then means the worker signalled within waitEvent(10000) and its query
	 * succeeded; otherwise the result is -1. Without bWait, 0 is returned at once. run only calls
	 * queryGroupInfoFromDb, where groupName appears only in log lines, so the whole cache is
	 * rebuilt whatever name is given.
	 */
	@Override
	public int upDataGroupInfo(String groupName, long flag, boolean bWait) {
		if(bWait)
			groupEvent.resetEvent();

		GroupThread thread = new GroupThread();
		thread.init(groupName, flag);
		new Thread(thread).start();
		if(bWait){
			boolean ret = groupEvent.waitEvent(10000);
			return (ret && groupQueryOk) ? 0 : -1;
		}
		return 0;
	}
	
	@Override
	public String[] getAllGroupNames(){
		String[] gnames = null;
		synchronized(groupLock){
			if(groupNames != null && !groupNames.isEmpty()){
				gnames = groupNames.split(" ");
			}
		}
		return gnames;
	}
	
	/**
	 * Looks the name up after adding the MCU prefix, since names are cached in prefixed form.
	 * Returns a new GroupInfo whose admin and count member names have the prefix stripped. Returns
	 * null for a null context, an empty name or a group not in the cache.
	 */
	@Override
	public GroupInfo getGroupInfo(String groupName){
		if(context == null)
			return null;
		else if(groupName == null || groupName.isEmpty()){
			return null;
		}
	
		GroupInfo gi = null;
		String group = context.addMcuPrefix(groupName);
		synchronized(groupLock){
			if(groups != null){
				for(int i=0; i<groups.length; i++){
					if(groups[i] != null && groups[i].groupName != null && group != null){
						if(groups[i].groupName.equals(group)){
							gi = new GroupInfo();
							gi.adminName = context.stripMcuPrefix(groups[i].adminName);
							gi.count = groups[i].count;
							gi.membername = new String[gi.count];
							gi.groupID = groups[i].groupID;
							for(int m=0; m<gi.count; m++){
								gi.membername[m] = context.stripMcuPrefix(groups[i].membername[m]);
							}
							break;
						}
					}
				}
			}
		}
				
		return gi;
	}
	
	/**
	 * Same copy as getGroupInfo but matched on groupID, and it also returns groupName in its
	 * cached, prefixed form while admin and members are stripped. The first match wins; null when
	 * none matches.
	 */
	public GroupInfoEx getGroupInfoByID(int gid){
		GroupInfoEx giex = null;
		synchronized(groupLock){
			if(groups != null){
				for(int i=0; i<groups.length; i++){
					if(groups[i] != null && groups[i].groupName != null){
						if(groups[i].groupID == gid){
							giex = new GroupInfoEx();
							giex.adminName = context.stripMcuPrefix(groups[i].adminName);
							giex.count = groups[i].count;
							giex.membername = new String[giex.count];
							giex.groupID = groups[i].groupID;
							giex.groupName = groups[i].groupName;
							for(int m=0; m<giex.count; m++){
								giex.membername[m] = context.stripMcuPrefix(groups[i].membername[m]);
							}
							break;
						}
					}
				}
			}
		}
		return giex;
	}
	
	
	/**
	 * Returns the cached groupID for the prefixed name, or -1 when context is missing, the name is
	 * empty or the group is not cached.
	 */
	public int getGroupIDByName(String groupName){
		int gid = -1;
		if(context == null)
			return gid;
		else if(groupName == null || groupName.isEmpty()){
			return gid;
		}
		
		String group = context.addMcuPrefix(groupName);
		synchronized(groupLock){
			if(groups != null){
				for(int i=0; i<groups.length; i++){
					if(groups[i] != null && groups[i].groupName != null && group != null){
						if(groups[i].groupName.equals(group)){
							gid = groups[i].groupID;
							break;
						}
					}
				}
			}
		}
		return gid;
	}
	
	/**
	 * Returns true once the group is found in the cache, even when it has no members and nothing
	 * is sent; false when the cache is empty or lacks it. The loop reads groups[i].groupName
	 * without null checks and relies on queryGroupInfoFromDb storing only complete entries.
	 */
	@Override
	public boolean sendShortMsgGroup(String groupName, String  msg){
		if(groupName == null || groupName.isEmpty()){
			return false;
		}
		
		String group = context.addMcuPrefix(groupName); 
		synchronized(groupLock){
			if(groups != null){
				boolean bFind = false;
				for(int i=0; i<groups.length; i++){
					if(groups[i].groupName.equals(group)){
						bFind = true;
						if(groups[i].membername != null && groups[i].membername.length > 0){
							Calendar calendar = Calendar.getInstance();
							String sTime = String.format("%04d%02d%02d%02d%02d%02d", 
									calendar.get(Calendar.YEAR),
									calendar.get(Calendar.MONTH) + 1, 
									calendar.get(Calendar.DAY_OF_MONTH), 
									calendar.get(Calendar.HOUR_OF_DAY), 
									calendar.get(Calendar.MINUTE), 
									calendar.get(Calendar.SECOND));
							// Fields are separated by the 0x0b character: sender full name, group
							// id, timestamp yyyyMMddHHmmss, text, then four more separators. The
							// message goes to every cached member with code 102, the same code the
							// file notices use.
							String sendStr = String.format("%s%c%d%c%s%c%s%c%c%c%c", context.getFullName(), 0x0b,
									groups[i].groupID, 0x0b, sTime, 0x0b, msg, 0x0b, 0x0b, 0x0b, 0x0b);
							context.getSdkMain().msgSender().broadcastMsg(groups[i].membername,
									102, 0, sendStr);
						}
						break;
					}
				}
				if(bFind){
					return true;
				}
			}
		}
		
				
		return false;
	}
	
	/**
	 * Uploads with the prefixed group name as target and msgType 1, so after success run
	 * broadcasts the file notice to that group's cached members. Returns true if the group is
	 * cached, even when nothing starts because it has no members.
	 */
	@Override
	public boolean sendAudioMsgGroup(String groupName, String fullPathFileName, long flag){
		if(groupName == null || groupName.isEmpty()){
			return false;
		}
		
		String group = context.addMcuPrefix(groupName);
		synchronized(groupLock){
			if(groups != null){
				boolean bFind = false;
				for(int i=0; i<groups.length; i++){
					if(groups[i].groupName.equals(group)){
						bFind = true;
						if(groups[i].membername != null && groups[i].membername.length > 0){
							transmitInfo.add(flag);
							UploadFileThread thread = new UploadFileThread();
							thread.init(true, fullPathFileName, FileType.FILETYPE_AUDIOMSG, group, 1, flag);
							new Thread(thread).start();
						}
						break;
					}
				}
				if(bFind){
					return true;
				}
			}
		}
	
		
		return false;
	}
	
	
	/**
	 * Same as sendAudioMsgGroup with FILETYPE_FILE; the events use code 2015.
	 */
	@Override
	public boolean sendFileGroup(String groupName, String fullPathFileName, long flag){
		if(groupName == null || groupName.isEmpty()){
			return false;
		}

		String group = context.addMcuPrefix(groupName);
		synchronized(groupLock){
			if(groups != null){
				boolean bFind = false;
				for(int i=0; i<groups.length; i++){
					if(groups[i].groupName.equals(group)){
						bFind = true;
						if(groups[i].membername != null && groups[i].membername.length > 0){
							transmitInfo.add(flag);
							UploadFileThread thread = new UploadFileThread();
							thread.init(true, fullPathFileName, FileType.FILETYPE_FILE, group, 1, flag);
							new Thread(thread).start();
						}
						break;
					}
				}
				if(bFind){
					return true;
				}
			}
		}
		
		
		return false;
	}
	
	/**
	 * Refreshes the group cache in the background right after login, without waiting for it.
	 */
	@Override
	public void onLogined(){
		this.upDataGroupInfo(null, 0, false);
	}
	
	/**
	 * Runs the mailbox query on its own thread; nothing waits for it.
	 */
	public void getOfflineMsg(){
		getOfflineMsgThread thread = new getOfflineMsgThread();
		thread.init();
		new Thread(thread).start();
	}
	
	/**
	 * Fixed table of 128 transfer slots, each pairing a caller flag with a state. A slot can be
	 * reused when it is Free or End, and ids and states start at 0, which means Free with id 0.
	 */
	class TransmitInfo{
		public class TransmitInfoStatus{
			public final static int Free = 0;
			public final static int Start = 1;
			public final static int End = 2;
			public final static int Stop = 3;
		};
		public final static int MAX_SLOTS = 128;
		
		private long[] slotIds = new long[MAX_SLOTS];
		private int[] slotStates = new int[MAX_SLOTS];
		/**
		 * A flag that is already registered keeps its slot and state. Otherwise the first reusable
		 * slot is taken: with slots 0 to 2 busy and slot 3 free, flag 7 lands in slot 3. When all
		 * 128 slots are busy, slot 0 is overwritten. Flag 0 matches any slot still holding id 0
		 * and returns without marking it Start, so such a transfer cannot be stopped.
		 */
		synchronized void add(long flag){
			int nEmpty = -1;
			for(int i=0; i<MAX_SLOTS; i++){
				if(flag == slotIds[i]){
					return;
				}else if(slotStates[i] == TransmitInfoStatus.Free || slotStates[i] == TransmitInfoStatus.End){
					if(nEmpty == -1){
						nEmpty = i;
					}
				}
			}
			
			int nIndex = 0;
			if(nEmpty != -1){
				nIndex = nEmpty;
			}
			
			slotIds[nIndex] = flag;
			slotStates[nIndex] = TransmitInfoStatus.Start;
		}
		
		/**
		 * Frees the first slot with this flag. It is called when a transfer's run finishes, so the
		 * slot and flag can be reused.
		 */
		synchronized void remove(long flag){
			for(int i=0; i<MAX_SLOTS; i++){
				if(flag == slotIds[i]){
					slotIds[i] = 0;
					slotStates[i] = TransmitInfoStatus.Free;
					break;
				}
			}
			
		}
		
		/**
		 * Unknown flags read as Free, so the loops for an unregistered flag keep running.
		 */
		synchronized int getState(long flag){
			for(int i=0; i<MAX_SLOTS; i++){
				if(flag == slotIds[i]){
					return slotStates[i];
				}
			}
			
			return TransmitInfoStatus.Free;
		}
		
		/**
		 * Changes the state only from Start.
		 */
		synchronized boolean setState(long flag, int state){
			boolean bValid = false;
			for(int i=0; i<MAX_SLOTS; i++){
				if(flag == slotIds[i] && slotStates[i] == TransmitInfoStatus.Start){
					slotStates[i] = state;
					bValid = true;
					break;
				}
			}
			return bValid;
		}
	}
	
	/**
	 * Runs one group refresh on a worker thread. bQueryOk stays false unless the query reaches a
	 * complete result, and run publishes it through groupQueryOk.
	 */
	public class GroupThread implements Runnable{
		private String groupSpec = "";
		private long flag;
		private int fileType = FileType.FILETYPE_COGROUP;
		private boolean bQueryOk = false;
		
		public void init(String spec, long flag){
			groupSpec = spec;
			this.flag = flag;
		}
		
		/**
		 * Queries the database in two rounds: one select over group_list, then one select per
		 * candidate over group_member. A group is kept only if it is an enabled ChatGroup with
		 * gid, name and owner present and this terminal's full name is among its members; it is
		 * cached as owner/name. The cache is replaced only after every member query succeeds, and
		 * any failure returns early and keeps the previous cache.
		 */
		void queryGroupInfoFromDb(){
			LogFile.i("get GroupinfoEx start", groupSpec);
			DataCenterResultInfo resultInfo = new DataCenterResultInfo();
			resultInfo.byteLen = 0;
				
			try {
				String strCom = "Sender=\r\nType=DBAccess\r\nCmd=SQLSelect\r\nID=\r\nTable=group_list\r\n" +
						"ResultFormat=ValueInAttr\r\nSQLString=SELECT gid,type,name,owner,host,enable,info,link FROM group_list";
				int nRet = sendToCenter(strCom, FileType.FILETYPE_DBACCESS, false, 0, null, 0, resultInfo);
				if (nRet < 0 || resultInfo.byteLen <= 0 || resultInfo.sResult == null) {
					LogFile.i("get Groupinfo fail", groupSpec);
					return;
				}
				
				LogFile.i("get Groupinfo ", resultInfo.sResult);
				// The reply has header lines followed by the XML, which starts at the first CRLF
				// followed by '<'; the substring skips the CRLF. nIndex 0 or -1 returns with
				// bQueryOk false.
				int nIndex = resultInfo.sResult.indexOf("\r\n<");
				if (nIndex <= 0)
					return;
				String xml = resultInfo.sResult.substring(nIndex + 2);
				
				ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes("GBK"));
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				try {
					// With this feature set, a reply containing a DOCTYPE makes parse throw and
					// ends in the outer catch. A parser that lacks the feature parses with its
					// defaults.
					docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException pce) {
					// parser does not support the feature
				}
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(bais);
				Element docEle = doc.getDocumentElement();
				NodeList nl = docEle.getChildNodes();
				//筛选其中的元素节点
				int nGroupCount = 0;
				// Node type 1 is ELEMENT_NODE. The count sizes groupsTmp as an upper bound for the
				// groups kept.
				for (int i = 0; i < nl.getLength(); i++) {
					Node iNode = nl.item(i);
					if (iNode.getNodeType() == 1)
						nGroupCount++;
				}
				
				GroupInfoEx[] groupsTmp = new GroupInfoEx[nGroupCount];
				int nGroupCountNew = 0;
				for (int i = 0; i < nl.getLength(); i++) {
					Node iNode = nl.item(i);
					
					if (iNode.getNodeType() != 1)
						continue;
					
					Element ele = (Element) iNode;
					
					// Attributes are read by position (0 gid, 1 type, 2 name, 3 owner, 5 enable, 6
					// info), so rows with fewer than the eight selected columns are skipped. An
					// empty type or enable, or enable "0", also skips the row.
					if(ele.getAttributes().getLength() < 8)
						continue;
					
					
					Node iNodeTmp = ele.getAttributes().item(1);
					String name = iNodeTmp.getNodeName();
					if (name == null || !name.equalsIgnoreCase("type") 
							|| iNodeTmp.getNodeValue().isEmpty() 
							|| !iNodeTmp.getNodeValue().equalsIgnoreCase("ChatGroup")) {
						continue;
					}
					
					iNodeTmp = ele.getAttributes().item(5);
					name = iNodeTmp.getNodeName();
					if (name == null || !name.equalsIgnoreCase("enable") || iNodeTmp.getNodeValue().isEmpty() || 
							iNodeTmp.getNodeValue().equals("0")) {
						continue;
					}
					
					// The slot is allocated before gid, name and owner are checked. If one is
					// missing, nGroupCountNew is not advanced, so the next row overwrites the slot
					// and the loops below never reach a leftover.
					groupsTmp[nGroupCountNew] = new GroupInfoEx();
					groupsTmp[nGroupCountNew].reset();
					
					iNodeTmp = ele.getAttributes().item(0);
					name = iNodeTmp.getNodeName();
					if (name == null || !name.equalsIgnoreCase("gid") || iNodeTmp.getNodeValue().isEmpty() ) {
						continue;
					}
					groupsTmp[nGroupCountNew].groupID = PubFun.Num.parseInt(iNodeTmp.getNodeValue(), -1);
					
					iNodeTmp = ele.getAttributes().item(2);
					name = iNodeTmp.getNodeName();
					if (name == null || !name.equalsIgnoreCase("name") || iNodeTmp.getNodeValue().isEmpty()) {
						continue;
					}
					String baseName = iNodeTmp.getNodeValue();
					
					iNodeTmp = ele.getAttributes().item(3);
					name = iNodeTmp.getNodeName();
					if (name == null || !name.equalsIgnoreCase("owner") || iNodeTmp.getNodeValue().isEmpty()) {
						continue;
					}
					
					String owner = iNodeTmp.getNodeValue();
					groupsTmp[nGroupCountNew].adminName = owner;
					groupsTmp[nGroupCountNew].groupName = owner + "/" + baseName;
					
					iNodeTmp = ele.getAttributes().item(6);
					groupsTmp[nGroupCountNew].otherInfo = iNodeTmp.getNodeValue();
					
					nGroupCountNew ++;
				}
				
				// Finding no qualifying group counts as a successful query: the cache is emptied
				// and bQueryOk is true.
				if(nGroupCountNew == 0){
					bQueryOk = true;
					synchronized(groupLock){
						groupNames = "";
						groups = null;
					}
					return;
				}
				
				int nGroupCountOk = 0;
				for(int i = 0; i < nGroupCountNew; i ++){
					if(groupsTmp[i] != null){
						// resultInfo is reused for each member query. The return code is checked
						// first, so stale text from the previous call is not parsed.
						String strMember = "Sender=\r\nType=DBAccess\r\nCmd=SQLSelect\r\nID=\r\nTable=group_member\r\n" +
							"ResultFormat=ValueInAttr\r\nSQLString=SELECT term FROM group_member where gid='" + groupsTmp[i].groupID + "'";
						nRet = sendToCenter(strMember, FileType.FILETYPE_DBACCESS, false, 0, null, 0, resultInfo);
						if (nRet < 0 || resultInfo.byteLen <= 0 || resultInfo.sResult == null) {
							LogFile.i("get Groupinfo fail", groupSpec);
							return;
						}
						
						nIndex = resultInfo.sResult.indexOf("\r\n<");
						if (nIndex <= 0)
							return;
						xml = resultInfo.sResult.substring(nIndex + 2);
						
						bais = new ByteArrayInputStream(xml.getBytes("GBK"));
						docBuilderFactory = DocumentBuilderFactory.newInstance();
						try {
							docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException pce) {
							// parser does not support the feature
						}
						docBuilder = docBuilderFactory.newDocumentBuilder();
						doc = docBuilder.parse(bais);
						docEle = doc.getDocumentElement();
						nl = docEle.getChildNodes();
						//筛选其中的元素节点
						int nGroupMemberCount = 0;
						for (int m = 0; m < nl.getLength(); m++) {
							Node iNode = nl.item(m);
							if (iNode.getNodeType() == 1)
								nGroupMemberCount ++;
						}
						
						groupsTmp[i].membername = new String[nGroupMemberCount];
						boolean bFind = false;
						int nGroupMemberCountNew = 0;
						for(int m = 0; m < nl.getLength(); m ++){
							Node iNode = nl.item(m);
							
							if (iNode.getNodeType() != 1)
								continue;
							
							Element ele = (Element) iNode;
							Node iNodeTmp = ele.getAttributes().item(0);
							String name = iNodeTmp.getNodeName();
							if (name == null || !name.equalsIgnoreCase("term") || iNodeTmp.getNodeValue().isEmpty()) {
								continue;
							}
							groupsTmp[i].membername[nGroupMemberCountNew] = iNodeTmp.getNodeValue();
							// The terminal's own entry is found by an exact match with
							// getFullName. Groups without it get count 0 and are dropped when the
							// cache is published.
							if(iNodeTmp.getNodeValue().equals(context.getFullName()))
								bFind = true;
							nGroupMemberCountNew ++;
						}
						
						// Trims the member array to the rows that had a usable term attribute.
						groupsTmp[i].membername = Arrays.copyOf(groupsTmp[i].membername, nGroupMemberCountNew);
						if(bFind){
							groupsTmp[i].count = nGroupMemberCountNew;
							nGroupCountOk ++;
						}else
							groupsTmp[i].count = 0;
					}
				}
				
				if(nGroupCountOk == 0){
					bQueryOk = true;
					synchronized(groupLock){
						groupNames = "";
						groups = null;
					}
					return;
				}
				
				
				// Publishes only groups with count above 0, in database order, joining names with
				// single spaces and no trailing space. Keeping A and C out of A, B, C gives "A C"
				// and a two-entry array.
				synchronized(groupLock){
					groupNames = "";
					groups = new GroupInfoEx[nGroupCountOk];
					int nCount = 0;
					for(int i = 0; i < groupsTmp.length; i ++){
						if(groupsTmp[i] != null && groupsTmp[i].count > 0){
							groupNames += groupsTmp[i].groupName;
							if(nCount < nGroupCountOk - 1)
								groupNames += " ";
							groups[nCount++] = groupsTmp[i];
						}
					}
				}
				
				LogFile.i("get GroupinfoEx end:", groupNames);
				bQueryOk = true;
			}catch (Exception e) {
				LogFile.i("getGroupInfoEx", "catch exception," + e.toString());
			}
		}
		
		/**
		 * Fetches groups through CoGroup commands instead of SQL. With an empty spec it first
		 * sends GetIdList and takes the IdList= line as a space-separated id list, such as a/g1
		 * b/g2. Each id then gets a GetInfo request and serves as the group name, with the text
		 * before '/' as admin. OtherInfo= and MemberList= fill the rest, and Enable=1 adds the
		 * name, plus a trailing space, to groupNames. A failed GetInfo leaves a reset entry in the
		 * array.
		 */
		void queryGroupInfoByIds(){
			LogFile.i("get Groupinfo start", groupSpec);
			DataCenterResultInfo resultInfo = new DataCenterResultInfo();
			resultInfo.byteLen = 0;
			
			if(groupSpec == null || groupSpec.isEmpty()){
				//step1, get all groups
				String strCom = String.format("Sender=%s\r\nType=CoGroup\r\nCmd=GetIdList\r\nFilter=ForCreator|ForUser\r\n", context.getFullName());
				int nRet = sendToCenter(strCom, fileType, false, 0, null, 0, resultInfo);
				if (nRet < 0 || resultInfo.byteLen <= 0 || resultInfo.sResult == null) {
					LogFile.i("get Groupinfo fail", groupSpec);
					return;
				}
				
				LogFile.i("get Groupinfo ", resultInfo.sResult);
				int index = 0;
				int nIndex = resultInfo.sResult.indexOf("IdList=");
				if (nIndex < 0) {
					LogFile.i("get Groupinfo is null", groupSpec);
					return;
				}
				index = nIndex + "IdList=".length();
				String sidlist = resultInfo.sResult.substring(index);
				sidlist = sidlist.substring(0, sidlist.indexOf("\r\n"));
				groupSpec = sidlist;
			}
			
			if(groupSpec != null && !groupSpec.isEmpty()){
				String[] ids = groupSpec.split(" ");
				if(ids != null && ids.length > 0){
					String names = "";
					GroupInfoEx[] groupTmp = new GroupInfoEx[ids.length];
					for(int i=0; i<ids.length; i++){
						groupTmp[i] = new GroupInfoEx();
						groupTmp[i].reset();
						//get all groups' member
						String strCom = String.format("Sender=%s\r\nType=CoGroup\r\nCmd=GetInfo\r\nID=%s\r\n", context.getFullName(), ids[i]);
						int nRet = sendToCenter(strCom, this.fileType, false, 0, null, 0, resultInfo);
						if (nRet < 0 || resultInfo.byteLen <= 0 || resultInfo.sResult == null) {
							LogFile.i("get Groupinfo member info fail", ids[i]);
							continue;
						}
						LogFile.i("get Group member info ", resultInfo.sResult);
						int index = 0;
						int nIndex = 0;
						
						groupTmp[i].groupName = ids[i];
						nIndex = groupTmp[i].groupName.indexOf("/");
						if(nIndex > 0)
							groupTmp[i].adminName = groupTmp[i].groupName.substring(0, nIndex);
						
						index = 0;
						nIndex = resultInfo.sResult.indexOf("Enable=1");
						if (nIndex > 0) {
							names += groupTmp[i].groupName;
							names += " ";
						}
	
						index = 0;
						nIndex = resultInfo.sResult.indexOf("OtherInfo=");
						if (nIndex > 0) {
							index = nIndex + "OtherInfo=".length();
							String s = resultInfo.sResult.substring(index);
							groupTmp[i].otherInfo = s.substring(0, s.indexOf("\r\n"));
						}
	
						index = 0;
						nIndex = resultInfo.sResult.indexOf("MemberList=");
						if (nIndex > 0) {
							index = nIndex + "MemberList=".length();
							String s = resultInfo.sResult.substring(index);
							String memberlist = s.substring(0, s.indexOf("\r\n"));
							if(!memberlist.isEmpty()){
								String[] members = memberlist.split(" ");
								groupTmp[i].membername = members;
								groupTmp[i].count = members.length;
							}
						}
					}
					
					
					synchronized(groupLock){
						groups = groupTmp;
						groupNames = names;
					}
					
					LogFile.i("get Groupinfo end", groupNames);
				}else{
					LogFile.i("get Groupinfo empty", groupSpec);
				}
			}
		}

		/**
		 * The copy into groupQueryOk must come before setEvent, so a waiter in upDataGroupInfo
		 * sees this run's outcome when it wakes.
		 */
		@Override
		public void run() {
			queryGroupInfoFromDb();
			groupQueryOk = bQueryOk;
			groupEvent.setEvent();
		}
	}
	
	/**
	 * Uploads one file, then notifies recipients and fires result events. Its public fields let
	 * callers such as sendPicture set it up without init; filepath is the local file that is read,
	 * and filepathVC3Format only supplies the snapshot name.
	 */
	public class UploadFileThread implements Runnable {

		public boolean bSnapSuccess = false;
		public boolean bUploadSuccess = false;
		public String filepath = "";
		public String filename = "";
		public String filepathVC3Format = "";
		public int filetype = 0; //0:Snapshot 1:Mobilelog 2:audio 3:file
		public long flag = 0L;
		private String target = null;
		private int msgType = 0;//0:direct;1:group
		
		
		/**
		 * valid becomes bSnapSuccess, which must be true for the upload to count as successful.
		 * The full path serves both as the file to read and as the source of the name.
		 */
		public void init(boolean valid, String fullPathFileName, int fType, String strTarget, int msgtype, long l) {
			if(fullPathFileName != null && strTarget != null)
				LogFile.i("UploadFileThread", fullPathFileName + ", " + fType + ", " + strTarget + ", " + msgtype + ", " + l);
			else
				LogFile.i("UploadFileThread", "filePath is null");
			
			bSnapSuccess = valid;
			filepath = fullPathFileName;
			filetype = fType;
			target = strTarget;
			filepathVC3Format = fullPathFileName;
			flag = l;
			msgType = msgtype;
		}

		public void run(){
			if(filepath == null || filepathVC3Format == null)
				return;
			
			// Derives the server-side file name by type. Snapshots use the text after "/RS-", or
			// an empty name when that is absent. Logs use a generated name with user, time and
			// seqNo, POSITIONEX uses a fixed label, and other types use the part after the last
			// '/'.
			if (filetype == FileType.FILETYPE_SNAPSHOT) {
				if(filepathVC3Format.isEmpty()){
					filepathVC3Format = filepath;
				} 
				
				int nIndex = filepathVC3Format.indexOf("/RS-");
				if (nIndex != -1)
					filename = filepathVC3Format.substring(nIndex + 1);
			} else if(filetype == FileType.FILETYPE_LOG) {
				Calendar calendar = Calendar.getInstance();
				filename = String.format("swsdklog_%s_%04d%02d%02d_%02d%02d%02d_%d.txt", context.getUserName(),
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 
						calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
						seqNo);
			}else if(filetype == FileType.FILETYPE_POSITIONEX){
				filename = "datebase access";
			}else{
				int nIndex = filepath.lastIndexOf('/');
				filename = filepath.substring(nIndex + 1);
			}

			LogFile.i("upload start", filename + ", " + filepath);
			
			int res = upload();
			
			// Success needs all three: the caller's valid flag, a non-empty server name and an
			// upload result of 0 or more.
			if(bSnapSuccess && filename.length() > 0 && res >= 0) {
				bUploadSuccess = true;
				LogFile.i("upload success", filepath);
			} else {
				LogFile.i("upload fail", filepath + ", ret = " + res);
			}
			
			if (filetype == FileType.FILETYPE_SNAPSHOT) {
				int nState = 0;
				if(!bSnapSuccess || !bUploadSuccess)
					nState = 1;				
				// In the RS-<user>-<term>-- pattern the third '-'-separated field is the term. It
				// receives code 910 with state 0 for success or 1 for failure, plus the file name.
				String nameparts[] = filename.split("-");
				if (nameparts.length > 2) {
					if (context != null) {
						if (context.getSdkMain().msgSender() != null) {
							context.getSdkMain().msgSender().sendMsg(nameparts[2], 910, nState, filename);
						}
					}
				}
				//fire event
				EventInfoState notifyInfo = new EventInfoState();
				notifyInfo.state = nState;
				context.fireEvent(LogicDef.EventCode.EL_LOCAL_UPLOAD_PICTURE_RESULT, notifyInfo);
			} else if (filetype == FileType.FILETYPE_LOG) {
				if(bUploadSuccess){
					if (target != null) {
						// For logs, target holds two parts joined by '#'. On success, code 907
						// goes to the part before '#' and carries the part after it.
						String nameparts[] = target.split("#");
						if (nameparts.length >= 2) {
							if (context != null) {
								if (context.getSdkMain().msgSender() != null) {
									context.getSdkMain().msgSender().sendMsg(nameparts[0], 907, 0, nameparts[1]);
								}
							}
						}
					}
				}
			}else if(filetype == FileType.FILETYPE_AUDIOMSG || 
					filetype == FileType.FILETYPE_FILE ||
					filetype == FileType.FILETYPE_COGROUP){
				if(bUploadSuccess){
					if (target != null) {
						Calendar calendar = Calendar.getInstance();
						String sTime = String.format("%04d%02d%02d%02d%02d%02d", 
								calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 
								calendar.get(Calendar.HOUR_OF_DAY), 
								calendar.get(Calendar.MINUTE), 
								calendar.get(Calendar.SECOND));
						
						// The notice type is 2 for audio and 1 for files or groups; it is the last
						// field before the closing separators.
						int type = 1;
						if(filetype == FileType.FILETYPE_AUDIOMSG){
							type = 2;
						}
						
						// Direct notices leave the second field empty and go to each ';'-separated
						// target. Group notices put the result of getGroupIDByName(target) there
						// and go, with code 102, to the cached members of that group.
						if(msgType == 0){
							String sendStr = String.format("%s%c%c%s%c%c/OfflineFiles/%s%c%d%c%c", context.getFullName(), 0x0b, 0x0b, sTime, 
									0x0b, 0x0b, filename, 0x0b, type, 0x0b, 0x0b);
							String[] targets = target.split(";");
							if(targets.length == 1){
								context.getSdkMain().msgSender().sendMsg(targets[0], 102, 0, sendStr);
							}else if(targets.length > 1){
								context.getSdkMain().msgSender().broadcastMsg(targets, 102, 0, sendStr);
							}
						}else{
							//broadcast group
							String sendStr = String.format("%s%c%d%c%s%c%c/OfflineFiles/%s%c%d%c%c", context.getFullName(), 0x0b, 
									getGroupIDByName(target), 0x0b, sTime, 0x0b, 0x0b, filename, 0x0b, type, 0x0b, 0x0b);
							synchronized(groupLock){
								if(groups != null){
									for(int i=0; i<groups.length; i++){
										if(groups[i].groupName.equals(target)){
											if(groups[i].membername != null && groups[i].membername.length > 0){
												context.getSdkMain().msgSender().broadcastMsg(groups[i].membername,
														102, 0, sendStr);
											}
											break;
										}
									}
								}
							}
						}
					}
				}
				
				// The final event reports 100 or 0 in iMsg. Progress events from upload stop at
				// 99, so 100 marks completion. The slot is freed afterwards, so the flag can be
				// used again.
				int nType = 2015;
				if(filetype == FileType.FILETYPE_AUDIOMSG ){
					nType = 2014;
				}
				
				//fire event
				EventInfoNotifyMsgEx notifyInfo2 = new EventInfoNotifyMsgEx();
				notifyInfo2.iMsg = bUploadSuccess ? 100 : 0;
				notifyInfo2.sMsg = filepath;
				notifyInfo2.msgFrom = target;
				notifyInfo2.flag = flag;
				notifyInfo2.nMsgType = msgType;
				notifyInfo2.sGroupName = target;
				context.fireEvent(nType, notifyInfo2);
				
				transmitInfo.remove(flag);
			}else if(filetype == FileType.FILETYPE_POSITIONEX){
				//fire event
				EventInfoState notifyInfo4 = new EventInfoState();
				notifyInfo4.state = bUploadSuccess ? 0 : 1;
				context.fireEvent(LogicDef.EventCode.EL_LOCAL_UPLOAD_POSITION_RESULT, notifyInfo4);
			}
			
			return;
		}
		
		public int upload() {
			int nRet = -1;
			try {
				// POSITIONEX sends no file: target becomes the SET clause of an UPDATE on the host
				// list row named by this user's name.
				if(filetype == FileType.FILETYPE_POSITIONEX){
					String strCom = String.format("Sender=\r\nType=DBAccess\r\nCmd=SQLExecute\r\nID=\r\nOP=UPDATE\r\n" +
							"Table=vc3_host_list\r\nSQLString=UPDATE vc3_host_list SET %s WHERE host_name='%s'", target, context.getUserName());
					nRet = sendToCenter(strCom, filetype, true, 0, null, 0, null);
					return nRet;
				}else{
					File file = new File(filepath);
					// Opening the stream throws for a missing file, which the catch turns into -1;
					// an empty file also returns -1.
					DataInputStream dis = new DataInputStream(new FileInputStream(filepath));
					if (file.length() <= 0) {
						dis.close();
						return -1;
					}
					String request;
					// SNAPSHOT, LOG and POSITION go in one NewDataBlock exchange. Their request
					// ends with an XML prolog and an opening Content line, the file is the
					// payload, and sendToCenter adds the trailer. AUDIOMSG, FILE and COGROUP first
					// announce the file with NewFile and its Size, then send it in WriteFile
					// segments.
					if (filetype == FileType.FILETYPE_SNAPSHOT) {	
						request = String.format(
								"Sender=\r\nType=FileAccess\r\nCmd=NewDataBlock\r\nID=\r\nFullName=/vc3/RemoteSnapshot/%s\r\n" +
										"<?xml version='1.0' encoding='gb2312'?>\r\n<Content>\r\n", 
										filename);
					} else if (filetype == FileType.FILETYPE_LOG) {
						request = String.format("Sender=\r\nType=FileAccess\r\nCmd=NewDataBlock\r\nID=\r\nFullName=/vc3/AndroidLog/%s\r\n" +
								"<?xml version='1.0' encoding='gb2312'?>\r\n<Content>\r\n", 
								filename);
					}else if (filetype == FileType.FILETYPE_POSITION){
						request = String.format("Sender=\r\nType=FileAccess\r\nCmd=NewDataBlock\r\nID=\r\nFullName=/vc3/Position/%s\r\n" +
								"<?xml version='1.0' encoding='gb2312'?>\r\n<Content>\r\n", 
								filename);
					}else {
						request = String.format("Sender=\r\nType=FileAccess\r\nCmd=NewFile\r\nID=\r\n" +
								"FullName=/OfflineFiles/%s\r\nSize=%d\r\n", 
								filename, file.length());
					}

					nRet = 0;
					if(filetype < FileType.FILETYPE_AUDIOMSG || filetype == FileType.FILETYPE_POSITION) {
						nRet = sendToCenter(request, filetype, true, 0, dis, (int) file.length(), null);
					} else if(filetype <= FileType.FILETYPE_COGROUP) {
						nRet = sendToCenter(request, filetype, true, 0, null, 0, null);
					}

					if (nRet < 0) {
						dis.close();
						return nRet;
					}

					// Segments are 128 KiB, and nSegCount = size / 128 KiB + 1 drives the
					// percentage. A 307200-byte file goes as 131072, 131072 and 45056 bytes with
					// progress 33, 66 and 99 (100 is capped). A file of exactly 262144 bytes sends
					// two segments reporting 33 and 66.
					if (filetype >= FileType.FILETYPE_AUDIOMSG && filetype != FileType.FILETYPE_POSITION) {
						int fileSizeLeft = (int) file.length();
						int nSegSize = 128 * 1024;
						int nSegCount = fileSizeLeft / nSegSize + 1;
						int nSegIndex = 0;
						int nSentPercent = 0;
						do {
							// Checked before every segment. A Stop from stopFileTransmit ends the
							// upload with -1, and CloseFile is not sent.
							if(transmitInfo.getState(flag) == TransmitInfo.TransmitInfoStatus.Stop){
								nRet = -1;
			        			break;
			        		}
							
							int nSegSizeCurrent = fileSizeLeft > nSegSize ? nSegSize : fileSizeLeft;
							// Offset is the number of bytes already sent: file length minus what
							// is left.
							Object arg[] = { filename, (int) file.length() - fileSizeLeft, nSegSizeCurrent };
							request = String.format(
									"Sender=\r\nType=FileAccess\r\nCmd=WriteFile\r\nID=\r\nFullName=/OfflineFiles/%s\r\n"
											+ "Offset=%d\r\nContentSize=%d\r\n\r\n", arg);
							nRet = sendToCenter(request, filetype, true, 0, dis, nSegSizeCurrent, null);
							if (nRet < 0) {
								// Codes -1 to -3 (no connection, release flag, short file read)
								// end the upload without a retry. Other failures retry the same
								// segment up to three times, reopening the file and skipping to
								// the segment offset, because the failed attempt already consumed
								// bytes from the stream.
								if (nRet >= -3)
									break;
								boolean bSuc = false;
								for (int i = 0; i < 3; i++) {
									LogFile.i("Upload fail", "try again " + request);
									dis.close();
									dis = new DataInputStream(new FileInputStream(filepath));
									dis.skip((int) file.length() - fileSizeLeft);
									nRet = sendToCenter(request, filetype, true, 0, dis, nSegSizeCurrent, null);
									if (nRet >= 0) {
										bSuc = true;
										break;
									}
								}
								if (!bSuc)
									break;
							}
							fileSizeLeft -= nSegSizeCurrent;
							nSegIndex++;
							// Integer division; an event goes out only when the percentage
							// changes.
							int nPercent = nSegIndex * 100 / nSegCount;
							if (nPercent == 100)
								nPercent = 99;
							if(nSentPercent != nPercent){
								EventInfoNotifyMsgEx notifyMsgInfo = new EventInfoNotifyMsgEx();
								notifyMsgInfo.iMsg = nPercent;
								notifyMsgInfo.sMsg = filepath;
								notifyMsgInfo.msgFrom = target;
								notifyMsgInfo.flag = flag;
								notifyMsgInfo.nMsgType = msgType;
								notifyMsgInfo.sGroupName = target;
								//fire event
								int nEvType = 2015;
								if(filetype == FileType.FILETYPE_AUDIOMSG ){
									nEvType = 2014;
								}
								context.fireEvent(nEvType, notifyMsgInfo);
								nSentPercent = nPercent;
							}
							
							if (fileSizeLeft <= 0)
								break;
						} while (true);
						if (nRet < 0) {
							dis.close();
							return nRet;
						}
						Object arg1[] = { filename };
						// The CloseFile result is ignored; the upload counts as done once every
						// segment has succeeded.
						request = String.format("Sender=\r\nType=FileAccess\r\nCmd=CloseFile\r\nID=\r\nFullName=/OfflineFiles/%s\r\n", arg1);
						sendToCenter(request, filetype, true, 0, null, 0, null);
					}
					dis.close();
					nRet = 0;
				}
			} catch (Exception e) {
				LogFile.i("Misc", "upload snapshot file exception|" + e.toString() + ", " + filepath);
				LogFile.i("upload finish", filepath); 
				nRet = -1;
			}
			return nRet;
		}
	}
	
	/**
	 * Downloads one file and fires its result event. The fields are public so
	 * handleRemoteSnapshotResult can set valid and fileName without init.
	 */
	class DownloadFileThread implements Runnable {

		public boolean valid = false;
		public boolean downloaded = false;
		public int fileType = 0;
		public String fileName = "";
		public String localPath = "";
		public String remotePath = "";
		public long flag = 0;
		public int msgType = 0;
		public String groupName = null;
		
		/**
		 * storePath and localName are joined with no separator added; fileName keeps only the part
		 * after the last '/'.
		 */
		public void init(boolean valid1, String localName, int filetype, String fileFullname, long flag1, int msgtype, String gname) {
			valid = valid1;
			localPath = context.getLogicListener().storePath + localName;
			fileType = filetype;
			remotePath = fileFullname;
			fileName = localName.substring(localName.lastIndexOf('/') + 1);
			flag = flag1;
			msgType = msgtype;
			groupName = gname;
		}
		
		public void run(){
			LogFile.i("download file start", localPath + "," + remotePath);

			int nDownRet = download();
			if(valid && fileName.length() > 0 && nDownRet >= 0) {
				downloaded = true;
				LogFile.i("download file success", localPath + "," + remotePath);
			} else {
				LogFile.i("download file fail", localPath + "," + remotePath + ", nDownRet = " + nDownRet);
			}
			
			int eventId = 2016;
			if(fileType < FileType.FILETYPE_AUDIOMSG){
				EventInfoSnapshotResult notifyInfo2 = new EventInfoSnapshotResult();
				// termName is the second '-'-separated field of fileName, such as u1 in
				// RS-u1-t2--. Success needs both valid and a download result of 0 or more.
				notifyInfo2.termName = fileName.split("-")[1];
				notifyInfo2.filename = localPath;
				notifyInfo2.success = valid && downloaded;
				//fire event
				context.fireEvent(LogicDef.EventCode.EL_REMOTE_SNAPSHOT_RESULT, notifyInfo2);
			}
			else{
				// Offline files report code 2016 for audio and 2017 otherwise, with iMsg 100 or 0.
				// The flag's slot is freed after the event.
				if(fileType == FileType.FILETYPE_AUDIOMSG){
					eventId = 2016;
				}else{
					eventId = 2017;
				}
				//fire event
				EventInfoNotifyMsgEx notifyInfo = new EventInfoNotifyMsgEx();
				notifyInfo.iMsg = downloaded ? 100 : 0;
				notifyInfo.sMsg = localPath;
				notifyInfo.flag = flag;
				notifyInfo.nMsgType = msgType;
				notifyInfo.sGroupName = groupName;
				context.fireEvent(eventId, notifyInfo);
				
				transmitInfo.remove(flag);
			}
		}
		
		public int download()
		{
			int nRet = -1;
			int nFileSizeLeft = 0;
			int nSegSize = 64 * 1024;
			int nSegCount = 0;
			int nSegIndex = 0;
			int nSegSizeCurrent = 0;
			
			try {
				String filename = fileName;
				// Snapshots are stored under storePath as the text after the first "--" in
				// fileName, and the path is checked to stay inside storePath. A name such as
				// x--../../y is refused with -1 before any file is created.
				if(fileType == FileType.FILETYPE_SNAPSHOT){
					if(fileName.indexOf("--") > 0){
						int index = fileName.indexOf("--");
						filename = fileName.substring(index + 2);
					}
					
					localPath = context.getLogicListener().storePath + "/" + filename;
					if(!isInsideDir(context.getLogicListener().storePath, localPath)){
						LogFile.i("Misc", "download file name invalid|" + fileName);
						return -1;
					}
				}

				// The local file is created or truncated here, before the server is contacted, and
				// is left in place if the download then fails.
				DataOutputStream fos = new DataOutputStream(new FileOutputStream(localPath));
				String request = null;
				if(fileType == FileType.FILETYPE_SNAPSHOT) {		//snapshot file
					Object arg[] = { fileName };
					request = String.format("Sender=\r\nType=FileAccess\r\nCmd=GetDataBlock\r\nID=\r\nFullName=/vc3/RemoteSnapshot/%s\r\n", arg);
				} else if(fileType == FileType.FILETYPE_LOG) {		//mobile log file
					Object arg[] = { fileName };
					request = String.format("Sender=\r\nType=FileAccess\r\nCmd=GetDataBlock\r\nID=\r\nFullName=/vc3/AndroidLog/%s\r\n", arg);
				} else {															//offlinefile
					Object arg[] = { remotePath };
					request = String.format("Sender=\r\nType=FileAccess\r\nCmd=OpenFile\r\nID=\r\nFullName=%s\r\n", arg);
				}
				
				nFileSizeLeft = 0;
				// SNAPSHOT and LOG arrive in one GetDataBlock reply that is written straight to
				// fos. Other types are opened with nCmdType 1, whose result is the remote file
				// size taken from Size=.
				if(fileType < FileType.FILETYPE_AUDIOMSG){
					nRet = sendToCenter(request, fileType, false, 0, fos, 0, null);
				}
				else{
					nRet = sendToCenter(request, fileType, false, 1, null, 0, null);		//将远端文件打开, 并返回文件大小
					if(nRet >= 0){
						nFileSizeLeft = nRet;
					}
				}
				if(nRet < 0){
					fos.close();
					return nRet;
				}
					
				if(fileType < FileType.FILETYPE_AUDIOMSG) {//file type 0 and 1
					nRet = 0;
				} else {//read and join
					if(nFileSizeLeft == 0){
						nRet = -1;
						fos.close();
						return nRet;
					}
					
					// Reads 64 KiB blocks from increasing offsets and appends each reply's content
					// to fos in order. 100000 bytes take two reads, of 65536 and 34464, with
					// progress 50 and 99. There is no retry, so one failed block ends the
					// download.
					nSegSize = 64 * 1024;
					nSegCount = nFileSizeLeft / nSegSize + 1;
					nSegIndex = 0;
					int nFileSize = nFileSizeLeft;
					
					int nRecvPercent = 0;
					do {
						// A Stop set by stopFileTransmit ends the loop with -1 before the next
						// block, and CloseFile is then not sent.
						if(transmitInfo.getState(flag) == TransmitInfo.TransmitInfoStatus.Stop){
		        			nRet = -1;
		        			break;
		        		}
						
						nSegSizeCurrent = nFileSizeLeft > nSegSize ? nSegSize : nFileSizeLeft;
						Object arg[] = { remotePath, nFileSize - nFileSizeLeft, nSegSizeCurrent };
						request = String.format("Sender=\r\nType=FileAccess\r\nCmd=ReadFile\r\nID=\r\nFullName=%s\r\n" +
								"Offset=%d\r\nBlockSize=%d", 
								arg);
						nRet = sendToCenter(request, fileType, false, 0, fos, 0, null);
						if(nRet < 0) {
							break;
						}
						nFileSizeLeft -= nSegSizeCurrent;
						nSegIndex++;
						int nPercent = nSegIndex * 100 / nSegCount;
						if(nPercent == 100) 
							nPercent = 99;
						if(nRecvPercent != nPercent){
							int eventId = 2017;
							if(fileType == FileType.FILETYPE_AUDIOMSG){
								eventId = 2016;
							}else{
								eventId = 2017;
							}
							EventInfoNotifyMsgEx notifyInfo = new EventInfoNotifyMsgEx();
							notifyInfo.iMsg = nPercent;
							notifyInfo.sMsg = localPath;
							notifyInfo.flag = flag;
							notifyInfo.nMsgType = msgType;
							notifyInfo.sGroupName = groupName;
							//fire event
							context.fireEvent(eventId, notifyInfo);
							nRecvPercent = nPercent;
						}
							
						if(nFileSizeLeft <= 0)
							break;
					} while(true);
					
					if(nRet < 0) {
						fos.close();
						return nRet;
					}
					
					Object arg[] = { remotePath };
					request = String.format("Sender=\r\nType=FileAccess\r\nCmd=CloseFile\r\nID=\r\nFullName=%s\r\n", arg);
					// The CloseFile result is ignored.
					sendToCenter(request, fileType, false, 0, null, 0, null);
					nRet = 0;
				}
				
				fos.close();
			} catch (Exception e) {
				nRet = -1;
				LogFile.i("Misc", "download file exception|" + e.toString() + ", " + fileName);
			}

			return nRet;
		}
	}	
	
	/**
	 * Queries termmailbox rows addressed to this terminal's full name as a DBACCESS request, so
	 * resultInfo receives the reply text; a failed query returns at once.
	 */
	public class getOfflineMsgThread implements Runnable{
		
		public void run(){
			DataCenterResultInfo resultInfo = new DataCenterResultInfo();
			String fullName = context.getFullName();
			String tableName = "termmailbox";
			String sql = String.format("SELECT * FROM %s WHERE %s='%s'", tableName, "TermTo", fullName);
			String strCom = String.format("Sender=\r\nType=DBAccess\r\nCmd=SQLSelect\r\nID=\r\nTable=%s\r\n" +
					"SQLString=%s\r\n", tableName, sql);
			int nRet = sendToCenter(strCom, FileType.FILETYPE_DBACCESS, false, 0, null, 0, resultInfo);
			if(nRet < 0)
				return;
			
			String sqlDelete = String.format("DELETE FROM %s WHERE %s='%s'", tableName, "TermTo", fullName);
			strCom = String.format("Sender=\r\nType=DBAccess\r\nCmd=SQLExecute\r\nID=%s\r\nOP=DELETE\r\nTable=%s\r\n" +
					"SQLString=%s\r\n", fullName, tableName, sqlDelete);
			
			return;
		}
		
		public void init(){
			
		}
		
		public void release(){
			
		}
	}
}
