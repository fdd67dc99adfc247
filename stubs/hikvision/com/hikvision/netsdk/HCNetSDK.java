// Stand-in for the camera vendor's device network SDK (com.hikvision.netsdk.HCNetSDK, a jar over
// native libraries, not served). A plain recorder held in memory: no native code and no network
// (the address a caller names is never contacted). NET_DVR_Init readies it; a login with a user
// name gives a login id; a record search on a login id lists the recorder's files of the asked
// channel and window: it records every channel without a break, in files of FILE_HOURS hours
// that start on the hour (0:00, 4:00, ...). NET_DVR_FindNextFile_V30 answers "searching" once,
// then one file a call, then "no more files".
package com.hikvision.netsdk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HCNetSDK {

    /** Last error values of this stand-in: none, SDK not initialised, wrong user, bad id or handle. */
    private static final int ERROR_NONE = 0;
    private static final int ERROR_NOT_INIT = 3;
    private static final int ERROR_USER = 1;
    private static final int ERROR_BAD_HANDLE = 17;

    /** NET_DVR_FindNextFile_V30 answers. */
    private static final int FIND_SUCCESS = 1000;
    private static final int FIND_SEARCHING = 1002;
    private static final int FIND_NO_MORE_FILE = 1003;
    private static final int FIND_FAILED = -1;

    /** Version reported by NET_DVR_GetSDKVersion: 0 says "no native SDK". */
    private static final int SDK_VERSION = 0;

    /** Length of one recorded file, and the bytes it holds a second. */
    private static final int FILE_HOURS = 4;
    private static final int BYTES_PER_SECOND = 64 * 1024;

    private static HCNetSDK instance = null;

    private boolean inited = false;
    private int lastError = ERROR_NONE;
    private int nextLoginId = 0;
    private final List<Integer> logins = new ArrayList<>();
    private int nextFindHandle = 0;
    /** Per open search: the files still to hand out; a search not yet past "searching" has null first. */
    private final Map<Integer, List<NET_DVR_FINDDATA_V30>> searches = new HashMap<>();

    private HCNetSDK() {
    }

    public static synchronized HCNetSDK getInstance() {
        if (instance == null) {
            instance = new HCNetSDK();
        }
        return instance;
    }

    public synchronized boolean NET_DVR_Init() {
        inited = true;
        lastError = ERROR_NONE;
        return true;
    }

    public int NET_DVR_GetSDKVersion() {
        return SDK_VERSION;
    }

    public synchronized int NET_DVR_GetLastError() {
        return lastError;
    }

    /** A new login id (0, 1, ...) for a user name; -1 before NET_DVR_Init or without a user. deviceInfo is left as it was. */
    public synchronized int NET_DVR_Login_V30(String ip, int port, String user, String password,
            NET_DVR_DEVICEINFO_V30 deviceInfo) {
        if (!inited) {
            lastError = ERROR_NOT_INIT;
            return -1;
        }
        if (user == null || user.isEmpty()) {
            lastError = ERROR_USER;
            return -1;
        }
        int id = nextLoginId++;
        logins.add(id);
        lastError = ERROR_NONE;
        return id;
    }

    /** A search handle over the files of cond's channel that overlap its window; -1 for an unknown login id. */
    public synchronized int NET_DVR_FindFile_V30(int loginId, NET_DVR_FILECOND cond) {
        if (!logins.contains(loginId) || cond == null) {
            lastError = ERROR_BAD_HANDLE;
            return -1;
        }
        List<NET_DVR_FINDDATA_V30> files = new ArrayList<>();
        files.add(null);   // the first call answers "searching"
        Calendar start = calendar(cond.struStartTime);
        Calendar stop = calendar(cond.struStopTime);
        Calendar from = (Calendar) start.clone();
        from.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY) / FILE_HOURS * FILE_HOURS);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        while (from.before(stop)) {
            Calendar to = (Calendar) from.clone();
            to.add(Calendar.HOUR_OF_DAY, FILE_HOURS);
            NET_DVR_FINDDATA_V30 file = new NET_DVR_FINDDATA_V30();
            file.struStartTime = time(from);
            file.struStopTime = time(to);
            file.sFileName = String.format("ch%02d_%04d%02d%02d%02d%02d%02d", cond.lChannel,
                    file.struStartTime.dwYear, file.struStartTime.dwMonth, file.struStartTime.dwDay,
                    file.struStartTime.dwHour, file.struStartTime.dwMinute, file.struStartTime.dwSecond);
            file.dwFileSize = FILE_HOURS * 3600 * BYTES_PER_SECOND;
            files.add(file);
            from = to;
        }
        int handle = nextFindHandle++;
        searches.put(handle, files);
        lastError = ERROR_NONE;
        return handle;
    }

    /** FIND_SEARCHING once, then FIND_SUCCESS with the next file copied into findData, then FIND_NO_MORE_FILE. */
    public synchronized int NET_DVR_FindNextFile_V30(int findHandle, NET_DVR_FINDDATA_V30 findData) {
        List<NET_DVR_FINDDATA_V30> files = searches.get(findHandle);
        if (files == null) {
            lastError = ERROR_BAD_HANDLE;
            return FIND_FAILED;
        }
        if (files.isEmpty()) {
            return FIND_NO_MORE_FILE;
        }
        NET_DVR_FINDDATA_V30 file = files.remove(0);
        if (file == null) {
            return FIND_SEARCHING;
        }
        findData.sFileName = file.sFileName;
        findData.byFileType = file.byFileType;
        findData.byLocked = file.byLocked;
        findData.dwFileSize = file.dwFileSize;
        findData.struStartTime = file.struStartTime;
        findData.struStopTime = file.struStopTime;
        return FIND_SUCCESS;
    }

    public synchronized boolean NET_DVR_FindClose_V30(int findHandle) {
        if (searches.remove(findHandle) == null) {
            lastError = ERROR_BAD_HANDLE;
            return false;
        }
        return true;
    }

    private static Calendar calendar(NET_DVR_TIME t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
        return c;
    }

    private static NET_DVR_TIME time(Calendar c) {
        NET_DVR_TIME t = new NET_DVR_TIME();
        t.dwYear = c.get(Calendar.YEAR);
        t.dwMonth = c.get(Calendar.MONTH) + 1;
        t.dwDay = c.get(Calendar.DAY_OF_MONTH);
        t.dwHour = c.get(Calendar.HOUR_OF_DAY);
        t.dwMinute = c.get(Calendar.MINUTE);
        t.dwSecond = c.get(Calendar.SECOND);
        return t;
    }
}
