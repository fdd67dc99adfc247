package com.dalvonix.commandlink.vmsvideo.model;

import java.io.Serializable;

/**
 * One camera resource as v1/vms/getVmsVideos or v1/rtsp/getAllVideoUrl lists it: its name and the
 * URL of its live stream.
 */
public class VmsVideo implements Serializable {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
