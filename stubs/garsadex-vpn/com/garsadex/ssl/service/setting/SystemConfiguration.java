// Stand-in for the SSL VPN SDK's settings store
// (com.garsadex.ssl.service.setting.SystemConfiguration, not served). With no gateway there is no
// session, so the session id is empty.
package com.garsadex.ssl.service.setting;

public class SystemConfiguration {

    private static SystemConfiguration instance = null;

    private String sessionId = "";

    private SystemConfiguration() {
    }

    public static synchronized SystemConfiguration getInstance() {
        if (instance == null) {
            instance = new SystemConfiguration();
        }
        return instance;
    }

    public synchronized String getSessionId() {
        return sessionId;
    }
}
