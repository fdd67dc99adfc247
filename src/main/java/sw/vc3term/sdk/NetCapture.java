package sw.vc3term.sdk;

/**
 * 网络采集设备(视频采集设备 6/7)的参数, 经 SdkConfig.netCapParams 读写.
 */
class NetCapture {

	static class NetCapParams {
		// 网络采集服务端参数, 按 VideoCaptureNet.setServerParam 的参数次序使用
		public byte transmitType = 0;      // 传输方式
		public String serverAddr = null;   // 服务器地址
		public String serverPort = null;   // 作为 setServerParam 的 userName 传入
		public String localPort = null;    // 作为 setServerParam 的 password 传入
		public String deviceId = null;     // 设备编号
		public int channelId = 0;          // 作为 setServerParam 的 port 传入

		// setNetCapDevParam 设置的网络摄像机参数
		public byte pluginId = 0;
		public String addr = null;
		public String username = null;
		public String password = null;
		public String rtspUrl = null;
		public int rtspTransMode = 0;
	}
}
