// Stand-in for the camera vendor's video management platform SDK
// (com.hikvision.vmsnetsdk.VMSNetSDK, not served). A single instance; openLog succeeds.
package com.hikvision.vmsnetsdk;

public class VMSNetSDK {

    private static VMSNetSDK instance = null;

    private boolean logOpen = false;

    private VMSNetSDK() {
    }

    public static synchronized VMSNetSDK getInstance() {
        if (instance == null) {
            instance = new VMSNetSDK();
        }
        return instance;
    }

    /**
     * Only remembers the switch; the stand-in writes no log of its own.
     */
    public boolean openLog(boolean open) {
        logOpen = open;
        return true;
    }
}
