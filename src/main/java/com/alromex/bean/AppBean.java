package com.alromex.bean;

/**
 * The application and device facts sent when the device registers with the log server.
 */
public class AppBean {
	public String appBuild;
	public String appId;
	public String appDisplayName;
	public String appVersion;
	public String deviceId;
	public String deviceModel;
	public String deviceName;
	public String os_version;
}
