/*
 * Holds definitions shared by the SDK package: the EventListener callback that UABase.init takes,
 * groups of int constants, and plain data holders. Every nested type except HostInfo is
 * package-private. DeviceType, ErrorCode and PtzCmd reach callers outside the package through the
 * SdkDef subclasses TermType, LoginResult and PtzAct. No nested class does more than declare
 * fields and their defaults, so other code fills and reads instances directly.
 */
package sw.vc3term.sdk;

public class UADef {
	/**
	 * A single callback per event. arg is typed Object, so an implementation must check or cast it
	 * according to eventCode.
	 */
	interface EventListener
	{
		void onEvent(int eventCode, Object arg); 
	}

	static class DeviceType
	{
		/**
		 * UNKNOWN is -1, outside every other value. The defined types are not contiguous: they are
		 * 2 to 7, 27 to 30, and KZT at 0xff, which is 255.
		 */
		public static final int UNKNOWN = -1;

		public final static int KZT = 0xff;
		/** 与会者*/
		public final static int CMDCONF = 2;
		/**大摄像头*/
		public final static int CAMERA = 3;
		/**监控*/
		public final static int SURVEIL = 4;
		/**矩阵*/
		public final static int MATRIX = 5;
		/**多画面解码*/
		public final static int MULTI_DEC = 6;
		/**混屏*/
		public final static int MULTI_MIX = 7;
		/**告警*/
		public final static int ALARM = 28;
		/**图像代理*/
		public final static int PROXY = 27;
		/**录像服务(存储服务器)*/
		public final static int REC  = 30;
		/**分发录播服务器*/
		public final static int VS = 29;


	}
	
	/**
	 * OK is 0 and each failure has its own value from 1 to 16 with no gaps, so any nonzero result
	 * is an error.
	 */
	static class ErrorCode
	{
		/**成功*/
		public static final int OK = 0;
		/**网络无连接, 服务器不可达*/
		public static final int ERR_NETWORK_FAILED = 1;
		/**建立与mcu通信端口失败*/
		public static final int ERR_CONNECTMCU_FAILED = 2;
		/**用户名或会场号或密码有误*/
		public static final int ERR_INCORRECT_USER_PSW = 3;
		/**连接成功但登录超时*/
		public static final int ERR_CONNECTMCU_TIMEOUT = 4;
		/** duplication of the hostname */
		public static final int ERR_DUPLICATE_HOSTNAME = 5;
		public static final int ERR_INCORRECT_USERORPSW = 6;
		public static final int ERR_INCORRECT_HOSTNAME = 7;
		public static final int ERR_INCORRECT_PASSWORD = 8;
		public static final int ERR_INCORRECT_DEVICETYPE = 9;
		/**动态登录密码错误*/
		public static final int ERR_INVALID_DYNHOST_PSW = 10;
		/**DB错误*/
		public static final int ERR_SERVER_DBERROR = 11;
		/**DB未知错误*/
		public static final int  ERR_SERVER_UNKNOW = 12;
		public static final int ERR_INVALID_MCUADDRESS = 13;
		public static final int ERR_SET_SOCKET_ERROR = 14;
		public static final int ERR_CONMCU_SOCKET_RECV = 15;
		public static final int ERR_PARSE_DOWNLOAD_INFO = 16;


	}

	static class Endpoint {
		public int type;
		public int id;
		public String value;
	}
	/**
	 * Each OPTION_n equals n, from 1 to 8.
	 */
	static class ConstantSetA
	{
		public static final int OPTION_1 = 1;
		public static final int OPTION_2 = 2;
		public static final int OPTION_3 = 3;
		public static final int OPTION_4 = 4;
		public static final int OPTION_5 = 5;
		public static final int OPTION_6 = 6;
		public static final int OPTION_7 = 7;
		public static final int OPTION_8 = 8;
	}

	static class Toggle
	{
		public boolean enabled;
	}

	/**
	 * Each LEVEL_n equals n, from 1 to 10.
	 */
	static class ConstantSetJ
	{
		public static final int LEVEL_1 = 1;
		public static final int LEVEL_2 = 2;
		public static final int LEVEL_3 = 3;
		public static final int LEVEL_4 = 4;
		public static final int LEVEL_5 = 5;
		public static final int LEVEL_6 = 6;
		public static final int LEVEL_7 = 7;
		public static final int LEVEL_8 = 8;
		public static final int LEVEL_9 = 9;
		public static final int LEVEL_10 = 10;
	}

	/**
	 * Each STATE_n equals n, from 0 to 4.
	 */
	static class StateCode
	{
		public static final int STATE_0 = 0;
		public static final int STATE_1 = 1;
		public static final int STATE_2 = 2;
		public static final int STATE_3 = 3;
		public static final int STATE_4 = 4;
	}

	/**
	 * The only public nested class here, so code outside the package can create and read it
	 * directly. UABase.getHostList returns instances of it as map values.
	 */
	public static class HostInfo
	{
		//{member
		public int type;
		public int subType;
		public int grant; //会议授权类型：0:无  1:参与会议  2:图像锁定 3.图像抢占
		public int level;
		public String hostIP;

		public String confInfo;	//会议信息
		public String hostName; // 会场名
		/**
		 *是否在线 0:不在线 时 isOnline = false
		 */
		public boolean isOnline;
		/**
		 *媒体id 若不在线 此值为设备lastId
		 */
		public int mediaId;

		/**
		 * 是否主席
		 */
		public byte isChairman;

		public String owner;
		/**
		 *是否多点
		 */
		public String multiIP;
		/**
		 * 主席会场名
		 */
		public String chairman;


		/**
		 * The three arrays are allocated with 16 entries, so valid indexes are 0 to 15. names
		 * starts out holding nulls and every byte field starts at 0 until other code writes them.
		 */
		public static class Dev
		{
			public String names[] = new String[16];
			public byte ptzFlags[] = new byte[16];
			public byte ptzAddrs[] = new byte[16];
			public byte curDevNo;
			public byte devNum;
			/**0为单视<br>2为双视*/
			public byte divType;
		}
		
		
		/**
		 * Created with each HostInfo, so dev is not null on a fresh instance and no two hosts
		 * share one Dev.
		 */
		public Dev dev = new Dev();
		//}

		/**
		 * 用户数据指针
		 */
		public Object userdata = null;

		/** 视频裁剪位置 左上角 */
		public double posX = 0;

		public double posY = 0;

		public int showOrder;

		/**
		 * Leaves every field at its declared default: numbers 0, booleans false and references
		 * null, except dev, which already holds a new Dev.
		 */
		public HostInfo() {}
	};

	static class DeviceEntry
	{
		public int id;
		public String name;
		public int index = 0;
		public int count = 0;
		public boolean active = false;
	}

	/**
	 * version starts at 1, while mode and option start at 0.
	 */
	static class ServerConfig
	{
		public String serverName;
		public String serverAddr;
		public int version = 1;
		public int mode = 0;
		public int option = 0;
	}

	static class LoginInfo
	{
		public String userName;
		public String password;
		public int flags;
		public String message;
	}

	/**
	 * PTZ头控制控制
	 *
	 */
	static class PtzCmd
	{
	    /**
	     * Command codes run from 1 to 34, each used once with no gaps.
	     */
	    static final public int ZOOM = 1;
	    static final public int FOCUS = 2;
	    static final public int IRIS = 3;
	    static final public int LIGHT = 4;
	    static final public int POWER = 5;
	    static final public int YUTAIRESET = 6;
	    static final public int PAN = 7;
	    static final public int TILT = 8;
	    static final public int PAN_AUTO = 9;
	    static final public int FRONT   = 10;	//前景调节
	    static final public int MICVOLUME  = 11; //MIC音量调节
	    static final public int SYSRESET = 12;
	    static final public int CAMERAPWR = 13;
	    static final public int LIGHTPWR = 14;
	    static final public int WIPERPWR  = 15;
	    static final public int AUXPWR = 16;
	    static final public int HEATER = 17;
	    static final public int FAN = 18;
	    static final public int FULLSCREEN = 19;
	    static final public int FREEZE = 20;
	    static final public int SET = 21;
	    static final public int BZ = 22;
	    static final public int ALARM = 23;
	    static final public int LOCK = 24;
	    static final public int DIV = 25;
	    static final public int OSD = 26;
	    static final public int SEQ = 27;

	    static final public int RECORD = 28;
	    static final public int SET_PRESET = 29;		/* 设置预置位 */
	    static final public int CLE_PRESET = 30;		/* 清除预置位 */
	    static final public int GOTO_PRESET = 31;   /* 调用预置位 */
	    static final public int STOP = 32;

	    static final public int PTZ_3D = 33;
	    static final public int PTZ_DIRECT = 34;   /* 调用直接控制 */
	}
	/**
	 * 权限定义
	 *
	 */
	static class Permission
	{
		/**
		 * 拥有发起的权限
		 */
		public static final int FLAG_1 = 1;
		/**
		 * 拥有请求监控的权限
		 */
		public static final int FLAG_2 = 2;
		/**
		 * 拥有请求被监控的权限
		 */
		public static final int FLAG_4 = 4;
		/**
		 * 拥有云台控制权限
		 */
		public static final int FLAG_8 = 8;
		/**
		 * 拥有配置终端权限
		 */
		public static final int FLAG_16 = 16;
		/**
		 * 拥有录像、自动发言等权限
		 */
		public static final int FLAG_32 = 32;


	}
}
