/*
 * Connects Java to a native RTSP capture library. Static native methods handle device login, codec
 * settings, key frames and PTZ, and native code calls OnAvDataCallback for each frame with an
 * offset and length into a shared static buffer. That buffer goes to a single static listener set
 * by setAvDataCallback, which should be called first so the video buffer exists. All state is
 * process-wide, and a frame that does not fit triggers a larger buffer in place of being
 * delivered.
 */
package sw.term.core;

import android.util.Log;

import java.io.DataOutputStream;
import java.nio.ByteBuffer;

public class NetCapRtsp {
    public static final String tag = "NetCapRtsp";
    public final static boolean DEBUG = false;
    public static ByteBuffer videoBuf;
    public static ByteBuffer audioBuf;
    public static NetCap.INetCapAvData avDataCb;
    private static DataOutputStream dumpStream;

    /*GLOBAL GROUP*/
    public static native int init();
    public static native int release();

    public static native int loginNetDevice(String conn, String user, String pwd, String uuid, int port,int index,int codecType
    ,int mediaTransProtocol,int secodes);
    public static native int logoutNetDevice();
    public static native int setCodecParam(int param1, int param2);
    public static native int insetKeyFrame();
    public static native int codecPTZControl(int cmd, char p1, int p2, char p3);
    public static native int getWidth();
    public static native int getHeight();
    public static native void test();

    public static int setAvDataCallback(NetCap.INetCapAvData cb) {
        if (videoBuf == null) {
            // Only the first call allocates 64 KiB; later calls keep the existing buffer, and the
            // audio buffer is created by the first audio frame.
            videoBuf = ByteBuffer.allocateDirect(64 * 1024);
        }
        NetCapRtsp.avDataCb = cb;
        return 0;
    }

    /*
    由本地库回调: 缓存不够时重新分配, 否则将帧数据转交给 avDataCb
     */
    public static void OnAvDataCallback(int offset, int frameLength, int width
            , int mediaType, int frameType, int extraDataLen, int cameraIndex, int avMediaCodecType) {
        if (frameLength <= 0) {
            return;
        }
        if(mediaType==NetCap.AV_VIDEO&&(videoBuf == null || videoBuf.capacity() < (offset + frameLength + 64))){
            // 按 64K 对齐向上分配
            int newLen   = 64*1024 + offset + frameLength + 64;
            int padLen   = newLen % 65536;
            newLen      -= padLen;
            // The frame that caused the reallocation is not delivered on this call.
            videoBuf = ByteBuffer.allocateDirect(newLen);
            Log.i(NetCapRtsp.tag, "重新分配视频缓存, FrameSize="+ frameLength + ", newSize = " + newLen);
        }
        else if(mediaType==NetCap.AV_AUDIO&&(audioBuf == null || audioBuf.capacity() < (offset + frameLength)))
        {
            Log.i(tag, "重新分配音频缓存, FrameSize="+ frameLength);
            audioBuf = ByteBuffer.allocateDirect(offset + frameLength + 64);
        }
        else {
            ByteBuffer targetBuf = null;
            if(mediaType==NetCap.AV_VIDEO) {
                targetBuf = videoBuf;
            }
            else
            {
                targetBuf = audioBuf;
            }

            // This is reachable with null only for a type that is neither video nor audio while
            // audioBuf is still unset.
            if (targetBuf == null) {
                return;
            }
            if (avDataCb != null) {
                // The position passed on is the array offset plus the native offset; buffer
                // position and limit are left as they are.
                avDataCb.onNetCapAvData(targetBuf, targetBuf.arrayOffset() + offset, frameLength, width, mediaType, frameType, extraDataLen,cameraIndex,avMediaCodecType);
            }
        }
    }

    static {
        // Loads the native library on class initialization, before any native call.
        System.loadLibrary("NetCapRtsp");
    }
}
