// Stand-in for the Baidu location SDK's LocationClientOption (the vendor SDK is not served by the
// Maven mirror): the settings the tree makes. The stand-in client reports one last known fix, so
// only the coordinate type is kept (as a label: Android gives WGS84 fixes and nothing is
// converted); the other settings are accepted and have no effect.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    private String coorType = "GCJ02";

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String type) {
        coorType = type;
    }

    String getCoorType() {
        return coorType;
    }

    public void setScanSpan(int millis) {
    }

    public void setOpenGps(boolean open) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setWifiCacheTimeOut(int millis) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
