// Stand-in for the camera vendor's device SDK record search result
// (com.hikvision.netsdk.NET_DVR_FINDDATA_V30, not served): the fields the tree reads.
package com.hikvision.netsdk;

public class NET_DVR_FINDDATA_V30 {
    public String sFileName = "";
    public byte byFileType;
    public byte byLocked;
    public int dwFileSize;
    public NET_DVR_TIME struStartTime = new NET_DVR_TIME();
    public NET_DVR_TIME struStopTime = new NET_DVR_TIME();
    public byte[] byRes = new byte[0];
    public String sCardNum = "";
}
