/*
 * Drives an SSL VPN session through a third-party auth singleton and reports the connection state
 * on EventBus. The constructor registers the new object as that singleton's delegate, so callbacks
 * reach whichever VpnUtils was built most recently. initSslVpn logs out any old session, resolves
 * the configured host and calls vpnInit with its IP and port. The library then reports through
 * vpnCallback. On init success, vpnCallback logs in with the stored name and password. On
 * completed auth, logout, online or offline, it posts a VpnConnectEvent with code "1" or "0".
 */
package com.dalvonix.commandlink.utils;

import android.content.Context;
import android.util.Log;

import com.dalvonix.commandlink.message.event.VpnConnectEvent;
import com.garsadex.ssl.IVpnDelegate;
import com.garsadex.ssl.GarsadexAuth;
import com.garsadex.ssl.common.VpnCommon;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;

public class VpnUtils implements IVpnDelegate {

    public static VpnUtils instance;
    public Context context;
    private static final String TAG = "VpnUtils";
    /**
     * The resolver thread writes this field and initSslVpn reads it after join(). It is reset to
     * null before each lookup, so a failed lookup reads as failure.
     */
    private InetAddress m_iAddr = null;

    public VpnUtils(Context context) {
        this.context = context;
        GarsadexAuth.getInstance().setDelegate(this);
    }

    public static VpnUtils getInstance(Context context) {
        // Returns the first instance created here and keeps only that call's context.
        if (instance == null) {
            instance = new VpnUtils(context);
        }
        return instance;
    }

    public boolean isVpnOnline() {
        GarsadexAuth auth = GarsadexAuth.getInstance();
        int result = auth.vpnQueryStatus();
        // Reports online for every query status except 13 and 2.
        if (result == 13 || result == 2) {
            return false;
        }
        return true;
    }

    /**
     * 初始化，之后可使用 vpnLogin(int)方法进行第一次登陆
     */
    public boolean initSslVpn() {
        try {
            GarsadexAuth auth = GarsadexAuth.getInstance();
            try {
                // Ends any earlier session first; a failure here goes to the crash reporter but
                // does not stop initialisation.
                auth.vpnLogout();
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }

            m_iAddr = null;
            final String ip = ConfigUtils.getVPNIp(context);
            // 在子线程中解析地址，并等待其完成
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_iAddr = InetAddress.getByName(ip);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Because join() waits for the lookup, the calling thread still blocks until name
            // resolution finishes.
            thread.start();
            try {
                // If the wait is interrupted it ends early and m_iAddr may still be null, which
                // the check below treats as failure.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (m_iAddr == null || m_iAddr.getHostAddress() == null) {
                return false;
            }

            // The host address string is turned into a long by VpnCommon.ipToLong and the port
            // string is parsed. A non-numeric port throws NumberFormatException, which the outer
            // catch turns into false. vpnCallback cases 1 and -2 later log whether init succeeded
            // or failed.
            if (!auth.vpnInit(VpnCommon.ipToLong(m_iAddr.getHostAddress()), Integer.parseInt(ConfigUtils.getVPNPort(context)))) {
                return false;
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            return false;
        }
        return true;


    }

    public void vpnLogout() {
        GarsadexAuth auth = GarsadexAuth.getInstance();
        // Unlike initSslVpn, this method lets exceptions from the auth library reach the caller.
        auth.vpnLogout();
    }

    /**
     * 进行第一次登陆(initSslvpn 成功之后调用)
     *
     * @param type 客户端支持 1:用户名认证/口令认证
     */

    private void doVpnLogin(int type) {

        // Only type 1 is handled: the stored login name and password are set as login parameters
        // before vpnLogin. Any other type is only logged and leaves result false. The logged
        // result only says whether the login call was made; the outcome of the login arrives later
        // through vpnCallback.
        try {
            Log.d(TAG, "doVpnLogin authType " + type);

            boolean result = false;
            GarsadexAuth auth = GarsadexAuth.getInstance();

            switch (type) {
                case 1:

                    String username = ConfigUtils.getLoginname(context);
                    String passwrod = ConfigUtils.getPasswd(context);

                    auth.setLoginParam("NamePasswordAuth.name", username);
                    auth.setLoginParam("NamePasswordAuth.password", passwrod);
                    result = auth.vpnLogin(type);

                    break;
                default:
                    Log.w(TAG, "default authType " + type);
                    break;
            }
            if (result) {
                Log.i(TAG, "success to call login method");
            } else {
                Log.i(TAG, "fail to call login method");
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Dispatches on the result code, whose meanings come from this method's own logs and comments:
     * 1 init success, -2 init failure, 2 auth success, -1 auth failure, 5 and -3 L3VPN success and
     * failure, 3 logout, 4 cancel, -5 relogin, 12 online, 13 offline. Exceptions go to the crash
     * reporter, so none escape to the caller.
     */
    @Override
    public void vpnCallback(int iResult, int iAuthType) {
        try {
            GarsadexAuth auth = GarsadexAuth.getInstance();
            VpnConnectEvent event = new VpnConnectEvent();

            switch (iResult) {
                case 1: {
                    //连接VPN成功，接着进入登录流程
                    Log.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + auth.vpnQueryStatus());
                    Log.i(TAG, "vpnResult============" + iResult + "\nauthType ============" + iAuthType);
                    // Init success leads straight into name-and-password login (type 1).
                    doVpnLogin(1);
                }
                break;
                case -2: {
                    //连接VPN失败
                    Log.i(TAG, "RESULT_VPN_INIT_FAIL, error is " + auth.vpnGeterr());

                }
                break;
                case 2: {
                    //登录验证成功
                    if (iAuthType == 17) {
                        Log.i(TAG, "welcom to garsadex sslvpn!");
                        event.setCode("1");
                        EventBus.getDefault().post(event);
                        if (auth.getModuleUsed() == 1) {
                            doResourceRequest();
                        }
                    } else if (iAuthType == 100) {
                        // Type 100 posts no event and goes straight to the resource request.
                        doResourceRequest();
                    } else {
                        Log.i(TAG, "auth success, and need next auth, next auth type is " + iAuthType);
                        if (iAuthType == 2) {
                            String status = "sms code send to [" + auth.getSmsPhoneNum()
                                    + "]\nreget code count down ["
                                    + auth.getSmsCountDown() + "]\n";

                        } else {
                            // A further auth step goes back through doVpnLogin, which handles only
                            // type 1 and otherwise just logs a warning.
                            doVpnLogin(iAuthType);
                        }
                    }
                }
                break;
                case -1: {
                    //登录验证失败
                    Log.i(TAG, "RESULT_VPN_AUTH_FAIL, error is " + auth.vpnGeterr());
                }
                break;
                case 5: {
                    Log.i(TAG, "RESULT_VPN_L3VPN_SUCCESS ===== " + SystemConfiguration.getInstance()
                            .getSessionId());
                }
                break;
                case -3: {
                    Log.i(TAG, "RESULT_VPN_L3VPN_FAIL, error is " + auth.vpnGeterr());
                }
                break;
                case 3: {
                    // A new event object is built here and in cases 12 and 13; the shared event is
                    // posted only for auth type 17.
                    VpnConnectEvent event1 = new VpnConnectEvent();
                    event1.setCode("0");
                    EventBus.getDefault().post(event1);
                    //注销
                    Log.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
                }
                break;
                case 4: {
                    Log.i(TAG, "RESULT_VPN_AUTH_CANCEL");
                }
                break;
                case -5: {
                    Log.i(TAG, "relogin now");
                }
                break;
                case 12: {
                    //Vpn在线
                    VpnConnectEvent event1 = new VpnConnectEvent();
                    event1.setCode("1");
                    EventBus.getDefault().post(event1);
                    Log.i(TAG, "online");
                }
                break;
                case 13: {
                    //Vpn离线
                    VpnConnectEvent event1 = new VpnConnectEvent();
                    event1.setCode("0");
                    EventBus.getDefault().post(event1);
                    Log.i(TAG, "offline");
                }
                break;
                default: {
                    Log.i(TAG, "default result, vpn result is " + iResult);
                }
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    public void vpnRndCodeCallback(byte[] iCodeData) {
        // Prints "true" when no data arrived, because it logs whether iCodeData is null.
        Log.d(TAG, "vpnRndCodeCallback data: " + Boolean.toString(iCodeData == null));
        if (iCodeData != null)
            Log.i(TAG, "vpnRndCodeCallback RndCo we not support RndCode now");
    }

    /**
     * Only logs. Status 0 marks the start of a relogin and status 1 its end. At status 1, a result
     * of -1 (0xffffffff as an int) counts as success. Other statuses are ignored.
     */
    @Override
    public void reloginCallback(int status, int result) {
        switch (status) {
            case 0:
                Log.e(TAG, "relogin callback start relogin start ...");
                break;
            case 1:
                Log.e(TAG, "relogin callback end relogin ...");
                if (result == 0xffffffff) {
                    Log.e(TAG, "relogin callback, relogin success!");
                } else {
                    Log.e(TAG, "relogin callback, relogin failed");
                }
                break;
        }
    }

    private void doResourceRequest() {
    }

}
