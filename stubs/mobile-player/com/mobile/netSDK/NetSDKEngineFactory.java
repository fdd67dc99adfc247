// Stand-in for the mobile player SDK's NetSDK engine factory (com.mobile.netSDK, not served).
package com.mobile.netSDK;

import android.net.Uri;

public class NetSDKEngineFactory {

    /**
     * Returns an engine for the source; null when there is no source.
     */
    public static NetSDKEngine createNetSDKEngine(Uri uri) {
        if (uri == null) {
            return null;
        }
        return new NetSDKEngine(uri);
    }
}
