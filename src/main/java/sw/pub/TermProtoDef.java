/*
 * Defines the integer command codes of a terminal signalling protocol as public constants, grouped
 * by feature into numeric bands such as 103–119 for command mode and 203–219 for conference mode.
 * Nested static classes hold smaller code sets that restart at 0 or 1, so their values overlap one
 * another and are not unique across sets. The static conf method turns a command-mode code into
 * its conference-mode twin for any protocol other than 1, and returns 0 where no twin exists.
 */
package sw.pub;

/* 终端协议 */
public class TermProtoDef
{
        /* 定义：音视频类型 */
        public final static int CMD_CMDMODE_CALL = 103;
        /**
         * Command-mode codes run 103 to 119, and each has a conference-mode twin exactly 100
         * higher further down.
         */
        public final static int CMD_CMDMODE_ACCEPT_CALL = 104;
        public final static int CMD_CMDMODE_REJECT_CALL = 105;
        public final static int CMD_CMDMODE_LEAVE = 106;
        public final static int CMD_CMDMODE_ACCEPT_LEAVE = 107;
        public final static int CMD_CMDMODE_REJECT_LEAVE = 108;
        public final static int CMD_CMDMODE_STOP = 109;
        public final static int CMD_CMDMODE_EXIT = 110;
        public final static int CMD_CMDMODE_PULSE = 111;
        public final static int CMD_CMDMODE_HAND = 112;
        public final static int CMD_CMDMODE_ACCEPT_HAND = 113;
        public final static int CMD_CMDMODE_REJECT_HAND = 114;
        public final static int CMD_CMDMODE_PULSE_RESPONSE = 115;
        public final static int CMD_CMDMODE_ASKJOINCOMMAND = 116;
        public final static int CMD_CMDMODE_REJECT_ASK 	 = 117;
        public final static int CMD_CMDMODE_CANCEL_ASK_JOIN = 118;

        /**
         * conf has no case for 119, so for any protocol other than 1 it maps this code to 0 rather
         * than to 219.
         */
        public final static int CMD_CMDMODE_STOP_ASK_JOIN = 119; //中心向用户

        /**
         * Conference-mode twins of the command-mode codes, each 100 higher, e.g. CMD_CMDMODE_LEAVE
         * 106 pairs with CMD_CONMODE_LEAVE 206; conf returns 0 when given one of these with a
         * protocol other than 1.
         */
        public final static int CMD_CONMODE_CALL = 203;
        public final static int CMD_CONMODE_ACCEPT_CALL = 204;
        public final static int CMD_CONMODE_REJECT_CALL = 205;
        public final static int CMD_CONMODE_LEAVE = 206;
        public final static int CMD_CONMODE_ACCEPT_LEAVE = 207;
        public final static int CMD_CONMODE_REJECT_LEAVE = 208;
        public final static int CMD_CONMODE_STOP = 209;
        public final static int CMD_CONMODE_EXIT = 210;
        public final static int CMD_CONMODE_PULSE = 211;
        public final static int CMD_CONMODE_HAND = 212;
        public final static int CMD_CONMODE_ACCEPT_HAND = 213;
        public final static int CMD_CONMODE_REJECT_HAND = 214;
        public final static int CMD_CONMODE_PULSE_RESPONSE = 215;
        public final static int CMD_CONMODE_ASKJOINCONFERENCE = 216;
        public final static int CMD_CONMODE_REJECT_ASK = 217;
        public final static int CMD_CONMODE_CANCEL_ASK_JOIN = 218;

        public final static int CMD_CONMODE_STOP_ASK_JOIN = 219; //中心向用户

        /**
         * Each loudspeech code is its command-mode namesake plus 40: CALL 103/143, STOP 109/149,
         * EXIT 110/150, PULSE 111/151, PULSE_RESPONSE 115/155.
         */
        public final static int CMD_LOUDSPEECH_CALL = 143;
        public final static int CMD_LOUDSPEECH_ACCEPT_CALL = 144;
        public final static int CMD_LOUDSPEECH_REJECT_CALL = 145;
        public final static int CMD_LOUDSPEECH_EXIT = 150;
        public final static int CMD_LOUDSPEECH_PULSE = 151;
        /**
         * Declared after EXIT and PULSE although its value is lower; declaration order does not
         * affect any constant.
         */
        public final static int CMD_LOUDSPEECH_STOP = 149;
        public final static int CMD_LOUDSPEECH_PULSE_RESPONSE = 155;

        /* 定义：录像机命令集 */
        public final static int CMD_RECORDSERVER_CALL = 501;
        /**
         * Record server codes run 501 to 508 without gaps; conf has no case for them, so it
         * returns 0 unless protocol is 1.
         */
        public final static int CMD_RECORDSERVER_BROAD = 502;
        public final static int CMD_RECORDSERVER_STOP = 503;
        public final static int CMD_RECORDSERVER_ACCEPT_CALL = 504;
        public final static int CMD_RECORDSERVER_REJECT_CALL = 505;
        public final static int CMD_RECORDSERVER_PULSE = 506;
        public final static int CMD_RECORDSERVER_PULSE_RESPONSE = 507;
        public final static int CMD_RECORDSERVER_EXIT = 508;

        /* VOIP终端命令 */
        public final static int CMD_VOIPMSG = 800;
        /**
         * 800 and 801 form the VOIP band, and the SIP codes 810, 820 and 821 below share the same
         * 8xx range.
         */
        public final static int CMD_VOIPMEDIA_CTRL = 801;

        /* 1030         send 所有NAT检测结果，结果在其数组pos值上置1 */
        public final static int CMD_AV_NAT_P2P_TEST_RESULT = 1030;

        /* 1031         send 通知receiver切换p2p音视频地址（IP端口）*/
        public final static int CMD_AV_SWITCH_P2P_ADDRESS = 1031;

        /* 定义：短信和呼叫 */
        public final static int CMD_SENDSHORTMESSAGE = 100;
        /**
         * 100 and 102 sit just below 103, where the command-mode band starts, so the two ranges do
         * not collide.
         */
        public final static int CMD_SENDCHATMESSAGE = 102;

        public final static int CMD_SETTING_REMOTE_MANAGE = 907;
        /**
         * The snapshot request 909 and its result 910 are consecutive values.
         */
        public final static int CMD_REMOTE_SNAPSHOT = 909;
        public final static int CMD_REMOTE_SNAPSHOT_RESULT = 910;
        /* 定义：VideoPlatform控制命令 */
        public final static int CMD_HWORKS_CONF_CMD = 912;
        /* 定义：通知接收接收者分发地址（1027为旧协议）*/
        public final static int CMD_RECEIVER_IN_OUT_IP_MAP = 1027;
        /**
         * 1027 and 1034 share the 10xx band with 1005, 1022, 1030, 1031 and 1036, so a new code in
         * that band must avoid all of them.
         */
        public final static int CMD_RECEIVER_IN_OUT_NAT_MAP = 1034;

        /* 定义：对讲管理 */
        public final static int CMD_INTERTALK_START = 121;
        /**
         * Intertalk codes use 121 to 130 plus 132 for AVTYPE, just above the command-mode band
         * that ends at 119.
         */
        public final static int CMD_INTERTALK_ACCEPT_START = 122;
        public final static int CMD_INTERTALK_REJECT_START = 123;
        public final static int CMD_INTERTALK_STOP = 124;
        public final static int CMD_INTERTALK_BACKSTOP = 125;
        public final static int CMD_INTERTALK_PULSE = 126;
        public final static int CMD_INTERTALK_PULSE_RESPONSE = 127;
        public final static int CMD_INTERTALK_REPORT = 128;
        public final static int CMD_INTERTALK_REJECT_REPORT = 129;
        public final static int CMD_INTERTALK_CANCEL_REPORT = 130;
        public final static int CMD_INTERTALK_AVTYPE = 132;
        /* 定义：报警管理 */
        public final static int CMD_ALARMINFO = 0x10001;

        /**
         * The 300-band values are declared out of numeric order: 300, 305, 302, 303, then 304, 306
         * and 307.
         */
        public final static int CMD_ATTENDLIST = 300;
        public final static int CMD_CLEARECHO = 305;
        public final static int CMD_DATASTREAMSWITCH = 302;
        public final static int CMD_DATACONFERENCESWITCH = 303;
        /* 定义：能力上报 */
        public final static int CMD_REPORT_CAPBILITY = 304;
        public final static int CMD_CMDGROUP_NOTIFY = 306;
        public final static int CMD_TERM_NOTIFY = 307;
        /**
         * 1036 belongs to the 10xx band rather than to the 306 and 307 notify codes declared next
         * to it.
         */
        public final static int CMD_TERM_DISTANCE_LOGIN_NOTIFY = 1036;
        
        /* SIP软终端消息 */
        public final static int CMD_SIPPHONEMSG = 810;
        /* SIP软终端关键帧*/
        public final static int CMD_INSERTKEYFRAME = 821;
        /* SIP软终端QOS上报*/
        public final static int CMD_AVQOSMSG = 820;

        public final static int CMD_SETUSERDATAONMCU = 1005;

        /* 定义：系统扫描命令集（用于中心&终端，客户端上报看门狗状态值及相关信息） */
        public static final int CMD_SYSTEMSCAN_REQUEST = 65540;
        /**
         * 65540 and 65541 are 0x10004 and 0x10005, in the same range above 0xFFFF as CMD_ALARMINFO
         * 0x10001 (65537), so these codes need more than 16 bits.
         */
        public static final int CMD_SYSTEMSCAN_RESPONSE = 65541;

        /* 扩展协议：文件传输 */
        public final static int CMD_TRANSMITFILE_NOTIFYTERM = 905;
        /**
         * The terminal-side notify is 905 and the MCU-side one is 1022, so the two directions use
         * unrelated values.
         */
        public final static int CMD_TRANSMITFILE_NOTIFYMCU = 1022;

        public final static int CMD_TRANSMIT_FILE = 623;
        /**
         * The received code 624 directly follows the transmit code 623.
         */
        public final static int CMD_TRANSMIT_FILE_RECEIVED = 624;

        /**
         * The nested TERMCFG_CNT class below numbers the individual terminal settings from 0 to 6.
         */
        public final static int CMD_TERMCONFIG = 611;
        
        /* 非1协议时，将命令模式命令映射为会议模式命令，无对应时返回0 */
        public static int conf(int cmd, int protocol){
    		// Protocol 1 returns cmd unchanged for any input, including codes with no conference
    		// twin and unknown values.
    		if (protocol == 1){
    			return cmd;
    		}
    		
    		// Each case maps command-mode code N to N plus 100, e.g. conf(106, 2) gives
    		// CMD_CONMODE_LEAVE 206; with the cases listed one by one, 119 and any other value
    		// reach the default instead of gaining 100.
    		switch(cmd){
    		case CMD_CMDMODE_CALL:
    			return CMD_CONMODE_CALL;
    		case CMD_CMDMODE_ACCEPT_CALL:
    			return CMD_CONMODE_ACCEPT_CALL;
    		case CMD_CMDMODE_REJECT_CALL:
    			return CMD_CONMODE_REJECT_CALL;
    		case CMD_CMDMODE_LEAVE:
    			return CMD_CONMODE_LEAVE;
    		case CMD_CMDMODE_ACCEPT_LEAVE:
    			return CMD_CONMODE_ACCEPT_LEAVE;
    		case CMD_CMDMODE_REJECT_LEAVE:
    			return CMD_CONMODE_REJECT_LEAVE;
    		case CMD_CMDMODE_STOP:
    			return CMD_CONMODE_STOP;
    		case CMD_CMDMODE_EXIT:
    			return CMD_CONMODE_EXIT;
    		case CMD_CMDMODE_PULSE:
    			return CMD_CONMODE_PULSE;
    		case CMD_CMDMODE_HAND:
    			return CMD_CONMODE_HAND;
    		case CMD_CMDMODE_ACCEPT_HAND:
    			return CMD_CONMODE_ACCEPT_HAND;
    		case CMD_CMDMODE_REJECT_HAND:
    			return CMD_CONMODE_REJECT_HAND;
    		case CMD_CMDMODE_PULSE_RESPONSE:
    			return CMD_CONMODE_PULSE_RESPONSE;
    		// 116 maps to 216, the one pair whose names differ by more than the mode prefix.
    		case CMD_CMDMODE_ASKJOINCOMMAND:
    			return CMD_CONMODE_ASKJOINCONFERENCE;
    		case CMD_CMDMODE_REJECT_ASK:
    			return CMD_CONMODE_REJECT_ASK;
    		case CMD_CMDMODE_CANCEL_ASK_JOIN:
    			return CMD_CONMODE_CANCEL_ASK_JOIN;
    		// Any other code, e.g. conf(209, 2) or conf(501, 0), yields 0; no top-level CMD_
    		// constant equals 0, so a caller can read 0 as no mapping.
    		default:
    			return 0;
    		}
    	}

/**
 * Group notify operations run 0 to 5; each nested set restarts near 0, so 0 means CREATE here but
 * HWORKS_CMD_CREATE or TERMCFG_BANDWIDTH elsewhere.
 */
public static class CMDGROUP_NOTIFY {
	public final static int CREATE = 0;
	public final static int DELETE = 1;
	public final static int ENABLE = 2;
	public final static int GETIDLIST = 3;
	public final static int GETINFO = 4;
	public final static int GETREPLACEINFO = 5;
}

public static class HWORKS_CMD {
	/* 定义：VideoPlatform控制命令字 */
	public final static int HWORKS_CMD_CREATE = 0;
	/**
	 * Invite codes 1–4 and join codes 6–9 both follow the order request, cancel, accept, reject,
	 * with REMOVE 5 between the two runs.
	 */
	public final static int HWORKS_CMD_INVITE = 1;
	public final static int HWORKS_CMD_INVITE_CANCEL = 2;
	public final static int HWORKS_CMD_INVITE_ACCEPT = 3;
	public final static int HWORKS_CMD_INVITE_REJECT = 4;
	public final static int HWORKS_CMD_REMOVE = 5;
	public final static int HWORKS_CMD_JOIN = 6;
	public final static int HWORKS_CMD_JOIN_CANCEL = 7;
	public final static int HWORKS_CMD_JOIN_ACCEPT = 8;
	public final static int HWORKS_CMD_JOIN_REJECT = 9;
	/**
	 * PULSE 10 and PULSE_RESPONSE 11 are adjacent here, unlike the command-mode pair 111 and 115.
	 */
	public final static int HWORKS_CMD_PULSE = 10;
	public final static int HWORKS_CMD_PULSE_RESPONSE = 11;
	public final static int HWORKS_CMD_LIST = 12;
	public final static int HWORKS_CMD_LEAVE = 13;
	public final static int HWORKS_CMD_STOP = 14;
	public final static int HWORKS_CMD_REPORTINFO = 15;
}

/***
 * 定义：系统扫描监控对象类型定制*
 */
public static class SYSTEMSCAN	{
	/**
	 * These object types start at 1, so 0 is not one of them.
	 */
	public static final int TRANSMIT_STREAM_STATUS_OF_SENDER = 1;
	public static final int TRANSMIT_STREAM_STATUS_OF_RECEIVER = 2;
	public static final int TRANSMIT_STREAM_STATUS_OF_VS = 3;
	public static final int TRANSMIT_STREAM_STATUS_OF_SAG = 4;
}

public static class TERMCFG_CNT {
	public final static int TERMCFG_BANDWIDTH = 0;
	public final static int TERMCFG_FRAMERATE = 1;
	public final static int TERMCFG_VIDEOSIZE_CODE	= 2;
	public final static int TERMCFG_VIDEOSIZE_CAP = 3;
	public final static int TERMCFG_MICVOL = 4;
	public final static int TERMCFG_SPKVOL = 5;
	public final static int TERMCFG_DDP = 6;
	/**
	 * TERMCFG_CNT equals the number of settings above, 7, so it can size an array indexed by them,
	 * e.g. slot 4 for TERMCFG_MICVOL.
	 */
	public final static int TERMCFG_CNT = 7;
}

public static class TERMNOTIFY_E {
	/**
	 * Subtypes run 0 to 19, and several requests are followed by a reply one higher, e.g.
	 * TERMNOTIFY_RMTCTL 4 and TERMNOTIFY_RMTCTL_RESP 5.
	 */
	public final static int TERMNOTIFY_CONFCREATE = 0;
	public final static int TERMNOTIFY_OPEN_AV = 1;
	public final static int TERMNOTIFY_OPEN_AV_RET = 2;
	public final static int TERMNOTIFY_OFFLINEFILE = 3;
	public final static int TERMNOTIFY_RMTCTL = 4;
	public final static int TERMNOTIFY_RMTCTL_RESP = 5;
	public final static int TERMNOTIFY_SELVIDEOSTREAM = 6;
	public final static int TERMNOTIFY_CONFAPPINFO = 7;
	public final static int TERMNOTIFY_CONF_SET_VIDEOBANDMAX = 8;
	public final static int TERMNOTIFY_CONF_SET_VIDEOCODECMODE = 9;
	public final static int TERMNOTIFY_REGVAL = 10;
	/**
	 * Shares the value 10 with TERMNOTIFY_REGVAL, so the two names compare equal, and one switch
	 * cannot use both as case labels.
	 */
	public final static int TERMNOTIFY_GETREGVAL = TERMNOTIFY_REGVAL;
	public final static int TERMNOTIFY_GETREGVAL_RET = 11;
	public final static int TERMNOTIFY_CONFIG = 12;
	public final static int TERMNOTIFY_CONFIG_RET = 13;
	public final static int TERMNOTIFY_SET_VIDEOQUALITY = 14;
	public final static int TERMNOTIFY_SET_VIDEOSUBTITLE = 15;
	public final static int ERMNOTIFY_SET_TERMLEVEL = 16;
	public final static int TERMNOTIFY_CONFCONTROL_CALL = 17;
	public final static int TERMNOTIFY_GEOINFO = 18;
	/**
	 * GEOINFO_RET 19 is the highest subtype, so the next new one would take 20.
	 */
	public final static int TERMNOTIFY_GEOINFO_RET = 19;
}
}
