// Stand-in for the camera vendor's RTSP client library (com.hik.mcrsdk.rtsp.RtspClient, native,
// not served). initLib succeeds without loading anything; this build has no RTSP client.
package com.hik.mcrsdk.rtsp;

public class RtspClient {

    private static boolean libInited = false;

    public static boolean initLib() {
        libInited = true;
        return true;
    }
}
