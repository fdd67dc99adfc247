package com.dalvonix.commandlink.model;

/**
 * The latest app build on the server: version (a versionCode, as digits) and the apk url.
 */
public class FileVersion {
    private String version;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
