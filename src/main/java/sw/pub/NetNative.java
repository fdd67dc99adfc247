package sw.pub;

import java.nio.ByteBuffer;

/**
 * JNI socket helpers backed by the NetNative library, which is loaded when this class is first
 * used.
 */
public class NetNative {
	public static final int TYPE_STREAM = 0;
	public static final int TYPE_DGRAM  = 1;
	
	static {
		// Throws UnsatisfiedLinkError on class load if the library is missing.
		System.loadLibrary("NetNative");
	}
	
    //type: 0-STREAM.1-DGRAM
    public native static int opensocket( int type, String ip, int port );
    /*stop receiving and sending actions, then close the netsocket*/
    public native static void closesocket( int skt );
    //return 0-stopRecv.else>0-gotData.return<0-onError.
    //buffer's limit is not needed to change.
    public native static int recvfrom( int skt, ByteBuffer buffer, int maxLen, int flags, ByteBuffer addrBuffer );
    //return 0-stopSend.else>0-sentSucc.return<0-onError.
    public native static int sendto( int skt, ByteBuffer buffer, int contentLen, int flags, String ip, int port );
    
    /**
     * Declared native; the behaviour depends on the library's implementation.
     */
    public native static void flipuv( byte[] in, int w1, int h1, int w2, int h2, int yLen );
}
