// Stand-in for the SSL VPN SDK's client (com.garsadex.ssl.GarsadexAuth, native, not served). There
// is no VPN gateway in this build: vpnInit only keeps the gateway address, every login fails, the
// status stays STATUS_OFFLINE, and vpnGeterr says why.
package com.garsadex.ssl;

import java.util.HashMap;
import java.util.Map;

public class GarsadexAuth {

    /** Status: the tunnel is not up (VpnUtils.isVpnOnline treats 13 as offline). */
    public static final int STATUS_OFFLINE = 13;

    private static final String NO_GATEWAY = "no VPN gateway in this build";

    private static GarsadexAuth instance = null;

    private final Map<String, String> loginParams = new HashMap<String, String>();
    private long gatewayIp = 0;
    private int gatewayPort = 0;
    private String lastError = "";

    private GarsadexAuth() {
    }

    public static synchronized GarsadexAuth getInstance() {
        if (instance == null) {
            instance = new GarsadexAuth();
        }
        return instance;
    }

    /**
     * Keeps the gateway address (ip as from VpnCommon.ipToLong); true when both are usable.
     * Nothing is contacted.
     */
    public synchronized boolean vpnInit(long ip, int port) {
        if (ip == 0 || port <= 0 || port > 65535) {
            lastError = "bad gateway address";
            return false;
        }
        gatewayIp = ip;
        gatewayPort = port;
        lastError = "";
        return true;
    }

    public synchronized void setLoginParam(String key, String value) {
        loginParams.put(key, value);
    }

    /** Always false: there is no gateway to authenticate with. */
    public synchronized boolean vpnLogin(int authType) {
        lastError = NO_GATEWAY;
        return false;
    }

    public synchronized boolean vpnLogout() {
        loginParams.clear();
        return true;
    }

    public synchronized int vpnQueryStatus() {
        return STATUS_OFFLINE;
    }

    public synchronized String vpnGeterr() {
        return lastError;
    }

    /** Which module the login opened; 0 = none. */
    public int getModuleUsed() {
        return 0;
    }

    /** Phone number an SMS code was sent to; none here. */
    public String getSmsPhoneNum() {
        return "";
    }

    /** Seconds until another SMS code may be asked for; none here. */
    public int getSmsCountDown() {
        return 0;
    }
}
