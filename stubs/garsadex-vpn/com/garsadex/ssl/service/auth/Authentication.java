// Stand-in for the SSL VPN SDK's authentication base class
// (com.garsadex.ssl.service.auth.Authentication, not served): the members its subclass in the
// tree (TwfIdAuth) uses.
package com.garsadex.ssl.service.auth;

import android.os.Bundle;

public abstract class Authentication {

    /** The authentication type number the subclass gives (TwfIdAuth passes 16). */
    protected final int authType;

    protected Authentication(int authType) {
        this.authType = authType;
    }

    /**
     * Sends the authentication request to the gateway at ip (scheme, host and port) and returns
     * the gateway's answer, or null when the request failed.
     */
    protected abstract String doRequestAuth(String ip, Bundle authParams);

    /**
     * Text appended to the authentication path; the stand-in adds nothing.
     */
    protected String getUrlSuffix() {
        return "";
    }
}
