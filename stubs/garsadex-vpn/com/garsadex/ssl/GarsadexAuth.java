// Stand-in for the SSL VPN SDK's client (com.garsadex.ssl.GarsadexAuth, native, not served). It
// talks to the VPN gateway stand-in (stubs.vpn.VpnGateway, a line protocol over TCP) at the
// address vpnInit gets, and reports each step to the delegate on a worker thread with the
// result codes VpnUtils.vpnCallback handles: 1 connected / -2 not, 2 (auth type 17) logged in /
// -1 refused, 3 logged out, 13 the gateway dropped the tunnel.
package com.garsadex.ssl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GarsadexAuth {

    /** Status: the tunnel is up. */
    public static final int STATUS_ONLINE = 12;
    /** Status: the tunnel is not up (VpnUtils.isVpnOnline treats 13 as offline). */
    public static final int STATUS_OFFLINE = 13;

    private static GarsadexAuth instance = null;

    private final Map<String, String> loginParams = new HashMap<String, String>();
    private IVpnDelegate delegate;
    private Socket link;
    private BufferedReader reader;
    private boolean loggedIn;
    private String lastError = "";

    private GarsadexAuth() {
    }

    public static synchronized GarsadexAuth getInstance() {
        if (instance == null) {
            instance = new GarsadexAuth();
        }
        return instance;
    }

    /** The delegate that gets the results of init, login and logout. */
    public synchronized void setDelegate(IVpnDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Connects to the gateway (ip as from VpnCommon.ipToLong) on a worker thread, then calls back
     * 1 or -2; false when the address is not usable.
     */
    public synchronized boolean vpnInit(long ip, int port) {
        if (ip == 0 || port <= 0 || port > 65535) {
            lastError = "bad gateway address";
            return false;
        }
        final String host = ((ip >> 24) & 255) + "." + ((ip >> 16) & 255) + "." + ((ip >> 8) & 255) + "." + (ip & 255);
        final int p = port;
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(host, p), 5000);
                    synchronized (GarsadexAuth.this) {
                        link = s;
                        reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                        lastError = "";
                    }
                    callback(1, 0);
                } catch (IOException e) {
                    synchronized (GarsadexAuth.this) {
                        lastError = "gateway not reachable: " + e.getMessage();
                    }
                    callback(-2, 0);
                }
            }
        });
        return true;
    }

    public synchronized void setLoginParam(String key, String value) {
        loginParams.put(key, value);
    }

    /**
     * Sends the name and password set as login parameters (auth type 1); false when there is no
     * connection. The gateway's answer comes back as 2 (type 17) or -1.
     */
    public synchronized boolean vpnLogin(int authType) {
        if (link == null || authType != 1) {
            lastError = link == null ? "not connected" : "auth type not supported";
            return false;
        }
        final Socket s = link;
        final BufferedReader in = reader;
        final String request = "LOGIN " + loginParams.get("NamePasswordAuth.name") + " "
                + loginParams.get("NamePasswordAuth.password") + "\n";
        run(new Runnable() {
            @Override
            public void run() {
                String answer;
                try {
                    s.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
                    s.getOutputStream().flush();
                    answer = in.readLine();
                } catch (IOException e) {
                    answer = null;
                }
                if ("OK".equals(answer)) {
                    synchronized (GarsadexAuth.this) {
                        loggedIn = true;
                    }
                    callback(2, 17);
                    watch(s, in);
                } else {
                    synchronized (GarsadexAuth.this) {
                        lastError = answer == null ? "gateway closed" : answer.replaceFirst("^FAIL ", "");
                    }
                    callback(-1, 1);
                }
            }
        });
        return true;
    }

    /** Closes the tunnel; when one was up the delegate gets 3. */
    public synchronized boolean vpnLogout() {
        loginParams.clear();
        Socket s = link;
        boolean wasIn = loggedIn;
        link = null;
        reader = null;
        loggedIn = false;
        if (s != null) {
            try {
                s.getOutputStream().write("LOGOUT\n".getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // closing anyway
            }
            try {
                s.close();
            } catch (IOException e) {
                // closed
            }
        }
        if (wasIn) {
            run(new Runnable() {
                @Override
                public void run() {
                    callback(3, 0);
                }
            });
        }
        return true;
    }

    public synchronized int vpnQueryStatus() {
        return loggedIn ? STATUS_ONLINE : STATUS_OFFLINE;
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

    /** Waits for the gateway to close a tunnel that is up; then reports 13 (offline). */
    private void watch(Socket s, BufferedReader in) {
        try {
            while (in.readLine() != null) {
                // nothing else is sent while the tunnel is up
            }
        } catch (IOException e) {
            // dropped
        }
        boolean dropped;
        synchronized (this) {
            dropped = link == s && loggedIn;
            if (dropped) {
                link = null;
                reader = null;
                loggedIn = false;
                lastError = "gateway closed the tunnel";
            }
        }
        if (dropped) {
            callback(13, 0);
        }
    }

    private void callback(int result, int authType) {
        IVpnDelegate d;
        synchronized (this) {
            d = delegate;
        }
        if (d != null) {
            d.vpnCallback(result, authType);
        }
    }

    private static void run(Runnable r) {
        Thread t = new Thread(r, "vpn-client");
        t.setDaemon(true);
        t.start();
    }
}
