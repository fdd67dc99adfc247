/*
 * Authenticates by sending a previously obtained twfid value to the login_sid.csp path on the
 * given server and returns the raw response text. It returns null when the request throws. The
 * constructor passes 16 to the base class.
 */
package com.garsadex.ssl.service.auth;

import android.os.Bundle;

import com.garsadex.ssl.service.utils.logger.Log;
import com.garsadex.ssl.service.utils.network.HttpConnect;

import java.util.HashMap;
import java.util.Map;

/**
 * TwfId方式的认证类
 * 
 */
public class TwfIdAuth extends Authentication {

    
    private static final String AUTH_URL = "/por/login_sid.csp";

    private static final String TAG = "TwfidAuth";

    public TwfIdAuth() {
        super(16);
    }

    @Override
    protected String doRequestAuth(String ip, Bundle auth_params) {
    	// ip is prepended unchanged, so it must already contain whatever scheme and host the URL
    	// needs; getUrlSuffix is appended last.
    	String url = ip + AUTH_URL + getUrlSuffix();
    	Log.debug(TAG, "L3VPN TwfidAuth doRequestAuth URL:" + url);
        Map<String,String> requestParams = new HashMap<String,String>();
        requestParams.put("twfid", auth_params.getString("twfid"));
        HttpConnect conn = new HttpConnect();
        try {
            return conn.requestStringWithURL(url, requestParams);
        } catch (Exception e) {
            Log.warn(TAG, "Network exception.", e);
        }
        return null;
    }

}
