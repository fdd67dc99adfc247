/*
 * Abstract base whose subclasses supply every operation except getLocalName. The operations cover
 * setup with a UADef.EventListener and release, login and logout, host list and server queries,
 * bitrate and network settings, media transmission, PTZ control and command sending. Most calls
 * report an int result, and the host list comes back as a HashMap of UADef.HostInfo.
 */
package sw.vc3term.sdk;

import java.util.HashMap;

import sw.pub.PubCfg;

public  abstract  class UABase {

	public abstract void release();
	
	public abstract void init(UADef.EventListener listener);
	/**
	 * The only concrete method. It returns the shared static PubCfg.userName, so every subclass
	 * instance that does not override it reports the same name and sees later changes to that
	 * field.
	 */
	public String getLocalName()
	{
		return PubCfg.userName;
	}
	public abstract String getMcuName();

	public abstract String getServerTime();

	/**
	 * 获取呼叫调度服务器地址
	 * @return
	 */
	public abstract String getVsIP();

	public abstract HashMap<String, UADef.HostInfo> getHostList();

	public abstract  String getLocalIP();
	public abstract void setLocalIP(String strLocalIP);
	public abstract int getLocalMediaId();


	/**
	 * 设置所有会场工作模式 非0或者1 只有设公网模式才可能访问内网设备
	 * @param iNetWorkMode
	 * @param iReserve
	 */
	public abstract void setRegisterType(int iNetWorkMode, int iReserve);
	
	/**
	 * 设置码率
	 * @param MediaId 
	 * @param wSendBitRate 发送码率
	 * @param wReceiveBitRate 接收码率
	 * @param wReserver 备用
	 */
	public abstract void setMediaBitrate(int MediaId,int wSendBitRate, int wReceiveBitRate, int wReserver);

	public abstract void setSupportH264Other(boolean bVal);
	
	/**
	 * 心跳包产生器
	 */
	public abstract SdkPackets.SessionState getUAData();


	public abstract int getDemoAccount(String sDemoName, String[] sName);

	public abstract int changePassword( String sOldPassword, String sNewPassword, String sTmpPassword, String sStatus);

	/**
	 * createAvTransmission and destroyAvTransmission take identical parameter lists: mcuName,
	 * strMediaId, nMediaType and isLocal.
	 */
	public abstract int createAvTransmission(String mcuName, String strMediaId, int nMediaType, boolean isLocal);
	public abstract int destroyAvTransmission(String mcuName, String strMediaId, int nMediaType, boolean isLocal);
	public abstract int ptzControl(String strDstMedia, int nCmdCode, int nArgument, int nArg1, byte[] szExpParam, boolean bBroadcast);
	public abstract int sendCommand(String sName, int state, int nshowOrder, String sLocalIp, boolean confOperator);
	public abstract  int updateHostList(String strFilePath);

	public abstract int login( String uno,  String password,  String serial);
	public abstract void logout();
}
