/*
 * Static helpers shared by the package: address lookup and formatting, wrappers around Object
 * wait/notify, Thread.sleep and Thread.join that print and swallow InterruptedException, number
 * parsing that falls back to a caller default, zero-terminated string reading and writing on byte
 * arrays and ByteBuffers, and a line cursor over a byte window. Only Text keeps state, and its
 * setText must run before its other methods so the window bounds are set. None of the helpers pass
 * checked exceptions to the caller.
 */
package sw.pub;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PubFun {
	public static final int INFINITE = 268435455;//最大延时0x0FFFFFFF

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 功能：将地址字符串解析为InetAddress
	 * 格式：
	 *   参数说明：@server_addr 主机名或IP地址
	 *   返回值：解析结果，地址为空或解析失败时返回null
	 */
	public static InetAddress String2InetAddr(String server_addr) {
		// A null or empty name returns null here, because InetAddress.getByName would otherwise
		// resolve an empty name to the loopback address.
		if (server_addr == null || server_addr.length() <= 0 ) {
			return null;
		};
		
		try {
			// A literal IP address is parsed without a lookup, while a host name may block on a
			// DNS query.
			return InetAddress.getByName(server_addr);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Walks every interface in enumeration order and returns the text of the first address that is
	 * neither IPv6 nor loopback, so on a host with several interfaces the result depends on that
	 * order; interfaces that are down are not skipped.
	 */
	public static String getLocalHostIp() {
	        try {
	            for (Enumeration<NetworkInterface> interfaces = NetworkInterface
	                    .getNetworkInterfaces(); interfaces.hasMoreElements();) {
	                NetworkInterface curInterface = interfaces
	                        .nextElement();

	                for (Enumeration<InetAddress> addresses = curInterface
	                        .getInetAddresses(); addresses.hasMoreElements();) {
	                    InetAddress address = addresses
	                            .nextElement();

	                    if (address instanceof Inet6Address
	                            || address.isLoopbackAddress()) {
	                        /*
	                         * 跳过IPv6和回环地址
	                         */
	                    } else {
	                        return address.getHostAddress();
	                    }
	                }
	            }
	        } catch (SocketException ex) {
	        	ex.printStackTrace();
	        }
	        // Reached when no interface has a qualifying address or the enumeration fails, so the
	        // caller gets this fixed literal rather than null.
	        return "192.168.2.193";
	}
	
	//按编码类型返回前缀字符，未知类型返回0
	public static byte getPrefixbyCodecType(int codec_type){
		byte type=0;
		switch(codec_type) {
		case 0:  type='S';break;
		case 3:  type='H';break;
		case 4:  type='D';break;
		case 6:  type='A';break;
		case 7:  type='V';break;
		case 8:  type='X';break;
		case 11: type='l';break;
		case 17: type='J';break;
		case 21: type='O';break;
		case 26: type='U';break;
		case 29: type='b';break;
		case 30: type='c';break;
		case 38: type='j';break;
		case 45: type='q';break;
		case 51: type='w';break;
		default:break;
		}
		return type;
	}
	
	public static String intToIp (int unin) {
		String fir = String.valueOf(unin & (0x000000ff));
		String sec = String.valueOf(unin>>8 & (0x000000ff));
		String thi = String.valueOf(unin>>16 & (0x000000ff));
		String fou = String.valueOf(unin>>24 & (0x000000ff));
		String ip;
		ip = fir+"." + sec + "." + thi + "." + fou;
		return ip;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 功能：唤醒一个在指定对象上等待的线程
	 * 格式：
	 *   参数说明：@ lockobj 侦听对象
	 */
	public	static	void notify(Object lockobj) {
		// notify needs the object's monitor, so the block takes it first. Only one waiting thread
		// is woken, and a notify with no waiter is lost because nothing records it.
		synchronized(lockobj){
			lockobj.notify();
	    }
	}
	
	/**
	 * 功能：当前线程休眠
	 * 格式：
	 *   参数说明：@ millis 休眠毫秒数
	 */
	public static void sleep(long millis) {
		try {
			// An interrupt ends the sleep early and prints its stack trace; catching it clears the
			// thread's interrupted status, so callers cannot see it afterwards.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能：线程合并
	 * 格式：
	 *   参数说明：@ thread 等待结束的线程，可为null
	 */
	public static void thread_join(Thread thread) {
		// A null thread returns at once; otherwise join waits with no limit, and an interrupt ends
		// the wait early with only a printed trace.
		if(thread!=null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 功能：线程合并millis毫秒
	 * 格式：
	 *   参数说明：@ thread 等待结束的线程，可为null
	 *   			@ millis 最长等待毫秒数
	 */
	public static void thread_join(Thread thread, long millis) {
		if(thread!=null) {
			try {
				// millis 0 waits with no limit, as Thread.join does.
				thread.join(millis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 功能：使当前线程在lockobj上等待，直到被唤醒或超时
	 * 格式：
	 *   参数说明：@ lockobj 唤醒对象
	 *   			@ millis 等待毫秒数
	 */
	public static void wait(Object lockobj, long millis) {
		synchronized(lockobj){
			try {
				// millis 0 waits until notified. The method returns on notify, timeout, interrupt
				// or a spurious wakeup without telling which.
				lockobj.wait(millis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    }
	}

	/**
	 * 功能：bwait为真时在lockobj上等待interval毫秒
	 * 格式：
	 *   参数说明：@ lockobj 唤醒对象
	 *   			@ interval 等待毫秒数
	 *   			@ bwait 是否等待
	 *   返回值：等满interval返回1，否则返回0
	 */
	public static int wait(Object lockobj, long interval, boolean bwait) {
		int ret = 0;
		synchronized(lockobj){
			if (bwait) {
				try {
					long ntime=System.currentTimeMillis();
					lockobj.wait(interval);
					// Elapsed time decides the result: with interval 100, a notify after 30 ms
					// gives 30 >= 100 false and ret stays 0. With interval 0 the wait has no limit
					// and this test is always true, so any wakeup returns 1.
					if(System.currentTimeMillis()-ntime>=interval) {
						ret=1;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	    }
		return ret;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

public static class Num {
	/**
	 * Every parser in Num returns defdata when srcstr is null or does not parse, and prints the
	 * stack trace on a parse failure. Byte.parseByte also rejects values outside -128..127, so
	 * "200" returns defdata.
	 */
	public static byte parseByte(String srcstr,byte defdata) {
		if (srcstr != null) {
			try {
				defdata=Byte.parseByte(srcstr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defdata;
	}

	public static short parseShort(String srcstr,short defdata) {
		if (srcstr != null) {
			try {
				defdata=Short.parseShort(srcstr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defdata;
	}

	/**
	 * Integer.parseInt does not trim, so " 5" falls back to defdata, and so does any value above
	 * 2147483647.
	 */
	public static int parseInt(String srcstr, int defdata) {
		if (srcstr != null) {
			try {
				defdata=Integer.parseInt(srcstr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defdata;
	}
	
	//按指定进制进行转换
	public static int parseIntEx(String srcstr, int radix, int defdata) {
		// A radix outside 2..36 also makes Integer.parseInt throw NumberFormatException and yields
		// defdata; ("ff", 16, 0) gives 255.
		if (srcstr != null) {
			try {
				defdata=Integer.parseInt(srcstr, radix);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defdata;
		
	}

	public static long parseLong(String srcstr,long defdata) {
		if (srcstr != null) {
			try {
				defdata=Long.parseLong(srcstr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defdata;
	}
	
	public static float parseFloat(String srcstr,float defdata) {
		if (srcstr != null) {
			try {
				// Float.parseFloat trims leading and trailing whitespace, unlike the integer
				// parsers, so " 1.5" gives 1.5.
				defdata=Float.parseFloat(srcstr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defdata;
	}

	public static double parseDouble(String srcstr,double defdata) {
		if (srcstr != null) {
			try {
				defdata=Double.parseDouble(srcstr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defdata;
	}
}

public static class Str {
	//解析从start开始、以0结尾的字符串
	private static NameRange decodeString(byte[] content, int start, int end, String enc) {
		// Scans from start up to the first zero byte or end, whichever comes first, and leaves the
		// terminator out of name. The bytes 'a','b',0,'c' with start 0 and end 4 give name "ab",
		// start 0 and end 2.
		NameRange	name=new NameRange();
		// Bad bounds or a null array return a fresh range with name "" and start and end left
		// untouched.
		if(content==null || start<0 || start>=end || end>content.length) {
			if(name.name==null) {
				name.name="";
			};
			return name;
		}
		
		name.end=start;
		name.start=start;
		while (name.end < end && content[name.end] != 0) {
			name.end++;
		}

		// Without an encoding, the platform default charset decodes the bytes. An unknown encoding
		// name leaves name null, which the check below turns into "".
		if (enc == null || enc.isEmpty()) {
			name.name = new String(content, name.start, name.end - name.start);
		} else {
			try {
				name.name = new String(content, name.start, name.end - name.start, enc);
			} catch (UnsupportedEncodingException e) {
				System.err.println("Str.getString() exception|"+e.toString());
			}
		}
		if (name.name == null) {
			name.name = "";
		}

		return name;
	}

	/**
	 * Returns null for a null value or an unknown encoding name; a null or empty encoding uses the
	 * platform default charset.
	 */
	private static byte[] encodeString(String value, String enc) {
		byte[] bytes = null;
		if (value != null) {
			if (enc == null || enc.isEmpty()) {
				bytes = value.getBytes();
			} else {
				try {
					bytes = value.getBytes(enc);
				} catch (UnsupportedEncodingException e) {
					System.err.println("Str._string2Bytes() exception|" + e.toString());
				}
			}
		}
		return bytes;
	}

	/**
	 * Reads from the buffer's position up to its limit through its backing array, so the buffer
	 * must be array-backed. The position then moves one past the terminator, capped at the limit
	 * when no zero byte was found; position 0 over "ab\0c" ends at 3, ready for the next string.
	 */
	public static String getString(ByteBuffer data, String enc) {
		NameRange name = decodeString(data.array(), data.position(), data.limit(), enc);
		
		if (name.end != -1) {
			((Buffer) data).position(Math.min(name.end+1, data.limit()));

		}
		return name.name;
	}

	public static String getString(byte[] content, int start, int end, String enc) {
		return decodeString(content, start, end, enc).name;
	}

	/**
	 * Writes the encoded bytes and then one zero byte, and returns the count including it. "ab"
	 * returns 3, and a null value writes only the terminator and returns 1. A buffer without room
	 * makes put throw BufferOverflowException.
	 */
	public static int putString(ByteBuffer data, String value, String enc) {
		int num = 0;
		byte[] tmp = encodeString(value, enc);
		if (tmp != null) {
			data.put(tmp);
			num = num + tmp.length;
		}
		data.put((byte) 0);
		num = num + 1;
		return num;
	}

	public static int putString(byte[] content, int start, String value, String enc) {
		int num = 0;
		byte[] tmp = encodeString(value, enc);
		// When the bytes plus the terminator do not fit, nothing is copied and only the zero byte
		// is written at start, so the result is 1. A 10-byte array with start 8 and "ab" needs 11
		// bytes and gets just the terminator.
		if(tmp != null && (start + tmp.length + 1) <= content.length){
			System.arraycopy(tmp, 0, content, start, tmp.length);
			num = num + tmp.length;
		}
		content[start + num] = 0;
		num = num + 1;
		return num;
	}
}

/**
 * Line cursor over the window [start, end) of a byte array set by setText. The array is held by
 * reference, so later changes to it show through. Every position taken or returned is an absolute
 * index into that array.
 */
public static class Text {//文本
	private byte[] buffer = null;
	private int start = 0;
	private int end = 0;
	
	/**
	 * Returns the index just past the next '\n' at or after start, or end when the last line has
	 * none, or -1 when start lies outside the window. Over "ab\ncd", start 0 gives 3 and start 3
	 * gives 5.
	 */
	public int getLineEnd(int start) {
		if (start < this.start || start >= this.end) {
			return -1;
		}
		
		int lineEnd = -1;
		for (int iter = start; iter < this.end; iter++) {
			if (this.buffer[iter] == '\n') {
				lineEnd = iter + 1;
				break;
			}
		}
		
		if (lineEnd == -1) {
			lineEnd = this.end;
		}
		
		return lineEnd;
	}
	
	/**
	 * Skips successive lines that begin with the comment prefix and returns the index where the
	 * first other line starts. The loop also stops when fewer bytes remain than the prefix holds.
	 * "#a\n#b\nx" with "#" from 0 returns 6.
	 */
	public int jumpCommentLines(int start, String comment) {
		byte[] comm = comment.getBytes();
		int iterPos = start;
		boolean check;
		
		for (iterPos = start; iterPos >= this.start && iterPos + comm.length <= this.end; iterPos = this.getLineEnd(iterPos)) {
			check = true;
			
			for (int iIter = 0; iIter < comm.length; iIter++) {
				if (this.buffer[iterPos + iIter] != comm[iIter]) {
					check = false;
					break;
				}
			}
			
			if (!check) {
				break;
			}
		}
		
		return iterPos;
	}
	
	/**
	 * Moves forward count lines and returns the new start index, stopping early at end. A count of
	 * 0, or a start outside the window, returns start unchanged. "a\nb\nc" from 0 with count 2
	 * returns 4.
	 */
	public int jumpLines(int start, int count) {
		int iterPos = start;
		int iterCnt = count;
		
		for (iterPos = start; iterPos >= this.start && iterPos < this.end && iterCnt > 0; iterPos = this.getLineEnd(iterPos), iterCnt--) {}
		
		return iterPos;
	}
	
	/**
	 * end is offset plus length, so length 0 makes an empty window where getLineEnd returns -1 and
	 * the jump methods return the start given.
	 */
	public void setText(byte[] buffer, int offset, int length){
		this.buffer = buffer;
		this.start = offset;
		this.end = offset + length;
	}
}
}
