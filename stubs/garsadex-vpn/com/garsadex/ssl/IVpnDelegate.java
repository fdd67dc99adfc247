// Stand-in for the SSL VPN SDK's delegate interface (com.garsadex.ssl.IVpnDelegate, not served):
// the callbacks VpnUtils implements.
package com.garsadex.ssl;

public interface IVpnDelegate {

    /** Result of an init, login, logout or status step, with the authentication type concerned. */
    void vpnCallback(int result, int authType);

    /** Random-code (captcha) image data, or null. */
    void vpnRndCodeCallback(byte[] codeData);

    /** status 0: relogin started; 1: relogin ended with result (0xffffffff = success). */
    void reloginCallback(int status, int result);
}
