/*
 * Feeds frames from a SinowaveMxuvc camera into a NetCap.INetCapAvData callback: loginNetDevice
 * creates and starts the device with this object as listener, OnVideoFrame copies each frame into
 * videoBuf and hands it on, and logout or release stop and destroy the device. All fields are
 * static, so every instance shares one device, buffer and callback.
 */
package sw.term.core;

import android.util.Log;

import com.example.sino.sinowavemxuvcdemo.SinowaveMxuvc;

import java.io.OutputStream;
import java.nio.ByteBuffer;

public class MxuvcCap implements SinowaveMxuvc.MxuvcCallback {
	/* class data ---------------------------------------------------------------------*/
	public static NetCap.INetCapAvData avDataCb = null;

	/**
	 * One device at a time: login, logout and release each stop and destroy the current one before
	 * dropping it.
	 */
	private static SinowaveMxuvc device = null;
	public static ByteBuffer videoBuf = null;
	/**
	 * Bumped on every OnVideoFrame call, dropped frames included, reset to 0 at login, and passed
	 * as seqNum.
	 */
	private static int frameCount = 0;
	private static int width = 704;
	private static int height = 576;
	
	public static final String tag = "MxuvcCap";
	
	@Override
    public void OnVideoFrame(byte[] videoDatas, int FrameSize) {
		frameCount++;
        // Forwards only frames of 1 to 2097151 bytes (2<<20 is 2097152), and only once a callback
        // is set.
        if (avDataCb != null && videoDatas != null && FrameSize > 0 && FrameSize < (2<<20)) {
            if (videoBuf == null || videoBuf.capacity() < (FrameSize + 64 + 256)) {
                // Adds 64 KiB, then rounds down to a 64 KiB multiple, which always leaves more
                // than FrameSize + 320: FrameSize 100000 gives 165856, cut to 131072.
                int newSize = FrameSize + 64 + 65536 + 256;
                newSize = newSize - (newSize%65536);
                videoBuf = ByteBuffer.allocate(newSize);
                Log.i(tag, "重新分配视频缓存, FrameSize=" + FrameSize + ", newSize = " + newSize);
            }
            // 跳过帧头 6 字节, 数据放在偏移 256 处
            System.arraycopy(videoDatas, 6,  videoBuf.array(), 256, FrameSize-6);
			// The literals 5, 0 and 3 fill the codecId, sampleRate and channel slots; timestamp
			// and flags are 0.
			avDataCb.onNetCapAvData(videoBuf, 256, FrameSize - 6, 5, 0, 3, frameCount, 0, 0);
        }
    }
	
	// NetDevice
    public int init() {
    	
    	MxuvcCap.chmodVideoDevices();

        return 0;
    }
    
    /**
     * Runs su, writes one chmod command for /dev/video* to it, waits 2000 ms, then closes and
     * destroys the process; errors are only logged, so init returns 0 either way.
     */
    private static void chmodVideoDevices(){
		try {
			Process process = null;
			OutputStream outputStream = null;
			process = Runtime.getRuntime().exec("su");

			outputStream = process.getOutputStream();  
			outputStream.write(("su -c chmod 0777 /dev/video*" + " \n").getBytes());  
			
			outputStream.flush();
			
			Log.i("", "Runtime.getRuntime().exec busybox12 "+" shell;");
			
			Thread.sleep(2000);
			outputStream.close();
			process.destroy();
		} catch (Exception e) {
			Log.e("SinowaveMxuvc", String.valueOf(e.getMessage()));
		}
    }

    public int setAvDataCallback(final NetCap.INetCapAvData cb) throws Exception {
        if (videoBuf == null)
            videoBuf = ByteBuffer.allocate(0x10000);
        avDataCb = cb;

        return 0;
    }

    public int loginNetDevice(String deviceIp, final String devicePort,
                              final String username, final String password,
                              final int channel, int width, int height, int bandWidth, int frameRate) throws Exception {

    	if(device != null){
    		device.Stop();
    		device.Destroy();
    		device = null;
    	}
    	
    	if(device == null)
    		device = new SinowaveMxuvc(0, this);
    	
    	// Only width, height, frame rate and bandWidth reach the device, the last argument being
    	// twice the frame rate, 50 for 25 fps; IP, port, credentials and channel go unused.
    	device.SetVideo(0, width, height, frameRate, bandWidth, frameRate * 2);
    	device.Start();
    	
    	MxuvcCap.width = width;
    	MxuvcCap.height = height;
    	MxuvcCap.frameCount = 0;
		
        return 0;
    }

    public int logoutNetDevice() {
    	if(device != null){
    		device.Stop();
    		device.Destroy();
    		device = null;
    	}
    	
        return 0;
    }
    
    public int release(){
    	if(device != null){
    		device.Stop();
    		device.Destroy();
    		device = null;
    	}
    	
    	return 0;
    }
    
    public int insetKeyFrame(){
		if (device != null) device.ForceKeyFrame();
    	
		return 0;
    }
    
    public int setCodecParam(int key, int val) throws Exception {
    	if(device == null)
    		return -1;
    	
    	switch(key){
    	case NetCap.CODEC_PARAM_BANDWIDTH:
    		device.SetVideoBitRate(val);
    		return 0;
    	case NetCap.CODEC_PARAM_FRAMERATE:
    		device.SetVideoFrameRate(val);
    		return 0;
    	}
    	
        // Returns -1 for keys that are not handled.
        return -1;
    }

    public int codecPTZControl(int opType, char ptzCommandChar, int speed, char onOffCmdChar) {
        return -1;
    }

    public int getWidth() {
        return MxuvcCap.width;
    }

    public int getHeight() {
        return MxuvcCap.height;
    }
}
