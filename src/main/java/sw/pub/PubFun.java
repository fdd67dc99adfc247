package sw.pub;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class PubFun {
	/**
	 * 0x0FFFFFFF milliseconds is about 3.1 days.
	 */
	public static final int INFINITE = 268435455;//最大延时0x0FFFFFFF

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 功能：将地址字符串解析为InetAddress
	 * 格式：
	 *   参数说明：@server_addr 主机名或IP地址
	 *   返回值：解析结果，地址为空或解析失败时返回null
	 */
	public static InetAddress String2InetAddr(String server_addr) {
		// Null or empty input returns null without a lookup, the same result as an unresolvable
		// name.
		if (server_addr == null || server_addr.length() <= 0 ) {
			return null;
		};
		
		try {
			// A literal IP is parsed without DNS, but a host name may block while it resolves.
			InetAddress inet = InetAddress.getByName(server_addr);
			return inet;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the first non-loopback IPv4 address in the platform's interface enumeration order.
	 * If none is found or enumeration fails, the fixed fallback address is returned, so the result
	 * is never null.
	 */
	public static String getLocalHostIp() {
	        try {
	            for (Enumeration<NetworkInterface> interfaces = NetworkInterface
	                    .getNetworkInterfaces(); interfaces.hasMoreElements();) {
	                NetworkInterface curInterface = (NetworkInterface) interfaces
	                        .nextElement();

	                for (Enumeration<InetAddress> addresses = curInterface
	                        .getInetAddresses(); addresses.hasMoreElements();) {
	                    InetAddress address = (InetAddress) addresses
	                            .nextElement();

	                    // IPv6 and loopback addresses are skipped so that the result is always a
	                    // dotted IPv4 string.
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
	        return "192.168.2.193";
	}
	
	//按编码类型返回前缀字符，未知类型返回0
	public static byte getPrefixbyCodecType(int codec_type){
		// Unlisted codec types leave 0, so 0 means no prefix.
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
		// The mask after >>24 removes sign extension, so negative inputs still give octets in
		// 0..255.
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
		// The monitor must be held to call notify, or IllegalMonitorStateException is thrown. At
		// most one waiter wakes, and a notify with no waiter is lost.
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
			// Interruption is only printed, and the interrupt flag stays cleared, so callers
			// cannot tell that the sleep ended early.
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
		if(thread!=null) {
			try {
				// Blocks with no time limit. An interrupt ends the wait silently.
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
				// Returns on notify, timeout, spurious wakeup or interrupt, with no way to tell
				// which. A millis of 0 waits until notified.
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
					// Elapsed wall time decides the result. It is 1 when the full interval passed,
					// and 0 when woken early, when bwait is false, or when interrupted. With
					// interval 0 the wait lasts until a notify, and then the elapsed time is >=0,
					// giving 1.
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
}
