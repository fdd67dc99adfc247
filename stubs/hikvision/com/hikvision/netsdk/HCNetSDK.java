// Stand-in for the camera vendor's device network SDK (com.hikvision.netsdk.HCNetSDK, a jar over
// native libraries, not served). No native code and no network: NET_DVR_Init succeeds, a login
// always fails (last error 7, "could not connect"), and a record search on a failed login gives a
// negative handle, so callers take their failure branches and never wait.
package com.hikvision.netsdk;

public class HCNetSDK {

    /** Last error values of this stand-in: none, and "could not connect to the device". */
    private static final int ERROR_NONE = 0;
    private static final int ERROR_CONNECT = 7;
    /** Last error of a call given a login id or search handle this stand-in never issued. */
    private static final int ERROR_BAD_HANDLE = -1;

    /** NET_DVR_FindNextFile_V30 answer when the search has no more files (callers end on it). */
    private static final int FIND_NO_MORE_FILE = 1003;
    /** NET_DVR_FindNextFile_V30 answer for a handle that is not a search (callers stop on it). */
    private static final int FIND_FAILED = -1;

    /** Version reported by NET_DVR_GetSDKVersion: 0 says "no native SDK". */
    private static final int SDK_VERSION = 0;

    private static HCNetSDK instance = null;

    private boolean inited = false;

    private int lastError = ERROR_NONE;

    private HCNetSDK() {
    }

    public static synchronized HCNetSDK getInstance() {
        if (instance == null) {
            instance = new HCNetSDK();
        }
        return instance;
    }

    public boolean NET_DVR_Init() {
        inited = true;
        lastError = ERROR_NONE;
        return true;
    }

    public int NET_DVR_GetSDKVersion() {
        return SDK_VERSION;
    }

    public int NET_DVR_GetLastError() {
        return lastError;
    }

    /**
     * Returns -1: this stand-in has no device to log in to. deviceInfo is left as it was.
     */
    public int NET_DVR_Login_V30(String ip, int port, String user, String password,
            NET_DVR_DEVICEINFO_V30 deviceInfo) {
        lastError = ERROR_CONNECT;
        return -1;
    }

    /**
     * Returns -1 (no search started), since no login id from this stand-in is valid.
     */
    public int NET_DVR_FindFile_V30(int loginId, NET_DVR_FILECOND cond) {
        lastError = ERROR_BAD_HANDLE;
        return -1;
    }

    /**
     * With no search running, answers FIND_FAILED for a negative handle and FIND_NO_MORE_FILE
     * otherwise, so a polling loop ends at once; findData is left as it was.
     */
    public int NET_DVR_FindNextFile_V30(int findHandle, NET_DVR_FINDDATA_V30 findData) {
        if (findHandle < 0) {
            lastError = ERROR_BAD_HANDLE;
            return FIND_FAILED;
        }
        return FIND_NO_MORE_FILE;
    }

    public boolean NET_DVR_FindClose_V30(int findHandle) {
        if (findHandle < 0) {
            lastError = ERROR_BAD_HANDLE;
            return false;
        }
        return true;
    }
}
