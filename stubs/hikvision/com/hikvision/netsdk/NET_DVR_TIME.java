// Stand-in for the camera vendor's device SDK time structure (com.hikvision.netsdk, not served):
// the date and time fields that NET_DVR_FILECOND and NET_DVR_FINDDATA_V30 carry.
package com.hikvision.netsdk;

public class NET_DVR_TIME {
    public int dwYear;
    public int dwMonth;
    public int dwDay;
    public int dwHour;
    public int dwMinute;
    public int dwSecond;

    /**
     * "yyyy-MM-dd HH:mm:ss", e.g. 2014-11-04 23:59:59.
     */
    public String ToString() {
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", dwYear, dwMonth, dwDay, dwHour, dwMinute, dwSecond);
    }
}
