// Stand-in for the camera vendor's device SDK login result structure
// (com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30, not served). The tree only passes it to
// NET_DVR_Login_V30 and reads nothing back, so it has no fields.
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
}
