// Stand-in for the camera vendor's device SDK record search condition
// (com.hikvision.netsdk.NET_DVR_FILECOND, not served): the fields the tree sets.
package com.hikvision.netsdk;

public class NET_DVR_FILECOND {
    public int dwFileType;
    public int lChannel;
    public int dwIsLocked;
    public int dwUseCardNo;
    public NET_DVR_TIME struStartTime = new NET_DVR_TIME();
    public NET_DVR_TIME struStopTime = new NET_DVR_TIME();
}
