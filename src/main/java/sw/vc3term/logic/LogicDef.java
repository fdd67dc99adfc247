/*
 * Gathers the logic layer's shared vocabulary in one holder class: integer constant sets for work
 * modes, timeouts, event codes, response codes, permission and capability bits, the payload
 * classes that travel with events, and the interfaces through which callers drive each feature.
 * Control flows outward through the interfaces (IConfig, IList, IPreview, the mode interfaces,
 * IMisc) and back inward through ILogicEventCallback, which receives an EventCode value plus an
 * EventInfo subclass. Several nested classes extend SdkDef classes or use UADef types, so the
 * SDK's constants and host records are reachable under LogicDef names. Nothing here holds runtime
 * state; every field is a constant or a plain data slot.
 */
package sw.vc3term.logic;

import android.hardware.Camera;
import android.view.SurfaceView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sw.vc3term.sdk.SdkDef;
import sw.vc3term.sdk.UADef;

/*******包含VC3Term逻辑层所有接口和数据定义********/
public class LogicDef {
	/**
	 * Written into the log by LogicMain.init and LogicMainYF.init, so a log shows which build of
	 * the logic layer was running.
	 */
	public static final String version = "1.0.2.157";
	
	/**
	 * The four modes are distinct values 1 to 4, and LogicMain.getCurWorkMode falls back to FREE
	 * when no implementation exists.
	 */
	public static class WorkMode{
		public static final int FREE = 1;
		public static final int MEMBER = 2;
		public static final int CHAIRMAN = 3;
		public static final int HWORKSCONF = 4;
	}
	/**
	 * PULSE_TIMEOUT is 1000 larger than RESP_TIMEOUT, and the two pulse intervals are equal, so
	 * command conferences and other talks send pulses at the same 5000 ms pace.
	 */
	public static class DefaultTime{
		public static final int RESP_TIMEOUT = 60000;
		public static final int PULSE_TIMEOUT = 61000;
		public static final int CALL_TIMEOUT = 60000;	//呼叫超时（毫秒）
		public static final int CONF_PULSE_INTERVAL = 5000;		//指令会议本地向服务器发送脉冲时间间隔（毫秒）
		public static final int TALK_PULSE_INTERVAL = 5000;		//非指令会议本地向服务器发送脉冲时间间隔（毫秒）
	}
	
	//事件通知代码说明EventCode
	public static class EventCode{
		//事件id区间端点
		public final static int EVENT_INVALID = -1;
		/**
		 * Each band spans 1000 codes, first and last inclusive, so a code c is local when
		 * EVENT_LOCAL_FIRST <= c <= EVENT_LOCAL_LAST. EVENT_INVALID (-1) falls outside every band,
		 * and no constant below uses the reserved band 0 to 1999.
		 */
		public final static int EVENT_RESERVED_FIRST = 0;
		public final static int EVENT_RESERVED_LAST = 1999;
		public final static int EVENT_LOCAL_FIRST = 2000;
		public final static int EVENT_LOCAL_LAST = 2999;
		public final static int EVENT_MCU_FIRST = 3000;
		public final static int EVENT_MCU_LAST = 3999;
		public final static int EVENT_REMOTE_FIRST = 4000;
		public final static int EVENT_REMOTE_LAST = 4999;
		
		//服务器状态事件
		public final static int EM_CONNECT_MCU_STATE = EVENT_MCU_FIRST+1;				//服务器连接状态，参数EventInfoState
		public final static int EM_LOGOUT_MCU = EVENT_MCU_FIRST+2;						//登出服务器通知，无参数
		public final static int EM_MEDIA_SEND_STATE = EVENT_MCU_FIRST+3;				//发送音视频流通知，参数EventInfoState
		public final static int EM_LOGIN_OTHER_DEVICE = EVENT_MCU_FIRST+4;				//账号在其它地方登录, 参数：EventInfoNotifyMsg
		
		//本地信息
		public final static int EL_NEW_WORKMODE = EVENT_LOCAL_FIRST+1;					//新的工作模式，参数mode
		public final static int EL_LIST_UPDATE = EVENT_LOCAL_FIRST+2;					//列表状态变化
		public final static int EL_PACKLOST = EVENT_LOCAL_FIRST+3;						//丢包率通知
		public final static int EL_PREVIEW_STATE = EVENT_LOCAL_FIRST+4;					//预览状态改变通知
		public final static int EL_SNAPSHOT_RESULT = EVENT_LOCAL_FIRST+5;				//快照保存结果
		public final static int EL_MEDIA_RECV_STAT = EVENT_LOCAL_FIRST+6; 				//媒体接收统计
		public final static int EL_REMOTE_SNAPSHOT_RESULT = EVENT_LOCAL_FIRST+7;		//远程快照结果
		public final static int EL_MEDIA_RECV_STAT_NOTIFY = EVENT_LOCAL_FIRST+8; 		//媒体接收统计通知
		public final static int EL_START_CAMERA_FAIL = EVENT_LOCAL_FIRST+9;				//启动相机失败
		public final static int EL_LOCAL_NO_SIGNAL = EVENT_LOCAL_FIRST+10;				//本地无信号
		public final static int EL_LOCAL_UPLOAD_PICTURE_RESULT = EVENT_LOCAL_FIRST+11;	//上传服务器图片结果
		public final static int EL_LOCAL_MEDIA_RECV_SIZECHANGE = EVENT_LOCAL_FIRST+12;	//接收到了视频数据，视频大小改变
		public final static int EL_LOCAL_SENDSTREAM_USEVS = EVENT_LOCAL_FIRST+13;		//发送数据流时的转码通知
		public final static int EL_LOCAL_UPLOAD_AUDIOMSG_RESULT = EVENT_LOCAL_FIRST+14;	//上传音频留言结果
		public final static int EL_LOCAL_UPLOAD_FILE_RESULT = EVENT_LOCAL_FIRST+15;		//上传文件结果
		public final static int EL_LOCAL_DOWNLOAD_AUDIOMSG_RESULT = EVENT_LOCAL_FIRST+16;	//下载音频留言结果
		public final static int EL_LOCAL_DOWNLOAD_FILE_RESULT = EVENT_LOCAL_FIRST+17;		//下载文件结果
		
		/**
		 * EL_LOCAL_UPLOAD_POSITION_RESULT (2018) and EL_REMOTE_CAPTION_INFO (2019) continue the
		 * same run. Despite its name, the caption code lives in the local band, not the remote
		 * one.
		 */
		public final static int EL_LOCAL_UPLOAD_POSITION_RESULT = EVENT_LOCAL_FIRST+18;	//上传服务器终端位置结果
		public final static int EL_REMOTE_CAPTION_INFO = EVENT_LOCAL_FIRST+19;			//远程设置字幕
		
		//消息通知
		public final static int ER_PREVIEW_START_REQ = EVENT_REMOTE_FIRST+1;			//1-查看企图开始通知，参数：EventInfoState
		public final static int ER_PREVIEW_START_RESP = EVENT_REMOTE_FIRST+2;			//2-查看结果通知，参数：EventInfoState
		public final static int ER_PREVIEW_STOP_REQ = EVENT_REMOTE_FIRST+3;				//3-查看停止通知，参数：EventInfoState
		public final static int ER_SHORT_MSG_ARRIVE = EVENT_REMOTE_FIRST+4;				//4-短消息通知，参数：EventInfoNotifyMsg
		public final static int ER_SHORT_MSG_SEND_STATE = EVENT_REMOTE_FIRST+5;			//5-短消息发送结果，参数：EventInfoNotifyMsg
		/**
		 * Declaration order does not follow value order here: ER_REMOTE_QUERY is 4006,
		 * ER_REMOTE_SETTING 4007, ER_REMOTE_REBOOT 4008 and ER_REMOTE_UPDATE 4009. Match on the
		 * value, never on position.
		 */
		public final static int ER_REMOTE_SETTING = EVENT_REMOTE_FIRST+7;				//7-远程设置参数，不弹窗，参数：EventInfoRemoteConfig
		public final static int ER_REMOTE_UPDATE = EVENT_REMOTE_FIRST+9;				//9-远程更新
		public final static int ER_REMOTE_REBOOT = EVENT_REMOTE_FIRST+8;				//8-远程重启
		public final static int ER_UPLOAD_LOG = EVENT_REMOTE_FIRST+10;					//10-远程上传调试日志
		public final static int ER_REMOTE_QUERY = EVENT_REMOTE_FIRST+6;				//6-远程查询,不弹窗，参数：EventInfoRemoteConfig
		
		//打断命令
		public final static int ER_START_TALK_REQ = EVENT_REMOTE_FIRST+51;				//1-发言请求通知，参数：EventInfoReqMsg
		public final static int ER_START_TALK_RESP = EVENT_REMOTE_FIRST+52;				//2-发言响应通知，参数：EventInfoRespMsg
		public final static int ER_STOP_TALK_REQ = EVENT_REMOTE_FIRST+53;				//1-话权归还请求通知，参数：EventInfoReqMsg
		public final static int ER_STOP_TALK_RESP = EVENT_REMOTE_FIRST+54;				//1-话权归还响应通知，参数：EventInfoRespMsg
		public final static int ER_REPORT_REQ = EVENT_REMOTE_FIRST+55;					//1-报告请求通知，参数：EventInfoReqMsg
		public final static int ER_REPORT_RESP = EVENT_REMOTE_FIRST+56;				//2-报告响应通知，参数：EventInfoRespMsg
		public final static int ER_REPORT_CANCELED = EVENT_REMOTE_FIRST+57;				//3-话告取消通知，参数：EventInfoReqMsg
		/**
		 * ER_AUDIO_MSG_ARRIVE, ER_FILE_ARRIVE and ER_GROUP_MSG take offsets 11 to 13. By value
		 * they sort with the notification codes (4011 to 4013), not with the 4051 to 4057 commands
		 * declared beside them.
		 */
		public final static int ER_AUDIO_MSG_ARRIVE = EVENT_REMOTE_FIRST+11;			//4-音频留言通知，参数：EventInfoNotifyMsg
		public final static int ER_FILE_ARRIVE = EVENT_REMOTE_FIRST+12;					//5-文件传输通知，参数：EventInfoNotifyMsg
		public final static int ER_GROUP_MSG = EVENT_REMOTE_FIRST+13;					//6-组短信消息通知，参数EventInfoNotifyMsgEx
		
		//会议命令
		public final static int ER_CONF_CHAIRMAN_DISCONNECT = EVENT_REMOTE_FIRST+101;	//1-主席断连，参数：EventInfoState
		public final static int ER_CONF_MEMBER_DISCONNECT = EVENT_REMOTE_FIRST+102;		//2-普通成员断连，参数：EventInfoState
		/**
		 * ER_CONF_SET_VIDEOBANDMAX uses offset 121 (4121), the highest conference code, although
		 * it is declared between 4102 and 4103. Any switch over conference events must list it by
		 * value.
		 */
		public final static int ER_CONF_SET_VIDEOBANDMAX = EVENT_REMOTE_FIRST+121;		//设置视频编码最大带宽
		public final static int ER_CONF_INVITE_REQ = EVENT_REMOTE_FIRST+103;				//1-邀请请求，参数：EventInfoReqMsg（与session相关）
		public final static int ER_CONF_INVITE_RESP = EVENT_REMOTE_FIRST+104;			//2-邀请响应，参数：EventInfoRespMsg
		public final static int ER_CONF_INVITE_CANCELED = EVENT_REMOTE_FIRST+105;		//3-邀请取消，参数：EventInfoReqMsg
		public final static int ER_CONF_JOIN_REQ = EVENT_REMOTE_FIRST+106;				//1-加入请求，参数：EventInfoReqMsg（与session相关）
		public final static int ER_CONF_JOIN_RESP = EVENT_REMOTE_FIRST+107;				//2-加入响应，参数：EventInfoRespMsg
		public final static int ER_CONF_JOIN_CANCELED = EVENT_REMOTE_FIRST+108;			//3-加入取消，参数：EventInfoReqMsg
		public final static int ER_CONF_LEAVE_REQ = EVENT_REMOTE_FIRST+109;				//1-离会请求，参数：EventInfoReqMsg（与session相关）
		public final static int ER_CONF_LEAVE_RESP = EVENT_REMOTE_FIRST+110;				//2-离会响应，参数：EventInfoRespMsg
		public final static int ER_CONF_LEAVE_CANCELED = EVENT_REMOTE_FIRST+111;			//3-离会取消，参数：EventInfoReqMsg
		public final static int ER_CONF_KICKOUT = EVENT_REMOTE_FIRST+112;				//1-请离请求，参数：EventInfoReqMsg
		public final static int ER_CONF_END_REQ = EVENT_REMOTE_FIRST+113;				//1-终止请求，参数：EventInfoReqMsg
		public final static int ER_CONF_END_RESP = EVENT_REMOTE_FIRST+114;				//2-终止响应，参数：EventInfoRespMsg
		public final static int ER_CONF_HAND_REQ = EVENT_REMOTE_FIRST+115;				//1-举手请求，参数：EventInfoReqMsg
		public final static int ER_CONF_HAND_RESP = EVENT_REMOTE_FIRST+116;				//2-举手响应，参数：EventInfoRespMsg
		public final static int ER_CONF_HAND_CANCELED = EVENT_REMOTE_FIRST+117;			//3-举手取消，参数：EventInfoReqMsg
		public final static int ER_CONF_SPEECH_STATE = EVENT_REMOTE_FIRST+118;			//1-允许发言，参数：EventInfoState
		public final static int ER_CONF_SIBLING_LIST = EVENT_REMOTE_FIRST+119;			//1-终端列表
		public final static int ER_CONF_CAN_JOIN_NEW = EVENT_REMOTE_FIRST+120;			//1-终端是否可以加入会议，参数：EventInfoState
		
		//Hworks-会议命令
		public final static int ER_HWORKS_CONF_CHAIRMAN_DISCONNECT = EVENT_REMOTE_FIRST+201;	//1-主席断连，参数：EventInfoState
		public final static int ER_HWORKS_CONF_MEMBER_DISCONNECT = EVENT_REMOTE_FIRST+202;		//2-普通成员断连
		public final static int ER_HWORKS_CONF_INVITE_REQ = EVENT_REMOTE_FIRST+203;				//3-邀请请求，参数：EventInfoReqMsg
		public final static int ER_HWORKS_CONF_INVITE_RESP = EVENT_REMOTE_FIRST+204;				//4-邀请响应，参数：EventInfoRespMsg
		public final static int ER_HWORKS_CONF_INVITE_CANCELED = EVENT_REMOTE_FIRST+205;			//5-邀请取消，参数：EventInfoReqMsg
		public final static int ER_HWORKS_CONF_JOIN_REQ = EVENT_REMOTE_FIRST+206;				//6-加入请求，参数：EventInfoReqMsg（与session相关）
		public final static int ER_HWORKS_CONF_JOIN_RESP = EVENT_REMOTE_FIRST+207;				//7-加入响应，参数：EventInfoRespMsg
		public final static int ER_HWORKS_CONF_JOIN_CANCELED = EVENT_REMOTE_FIRST+208;			//8-加入取消，参数：EventInfoReqMsg	
		public final static int ER_HWORKS_CONF_REMOVE = EVENT_REMOTE_FIRST+209;					//9-主席删除成员，参数：EventInfoReqMsg
		public final static int ER_HWORKS_CONF_LIST = EVENT_REMOTE_FIRST+210;	//10-成员在线状态列表
		public final static int ER_HWORKS_CONF_LEAVE = EVENT_REMOTE_FIRST+211;	//11-离开会议通知，参数：EventInfoReqMsg
		public final static int ER_HWORKS_CONF_STOP = EVENT_REMOTE_FIRST+212;	//12-结束会议通知，无参。
	}
	
	//事件额外信息EventInfo
	public static class EventInfo{}
	/**
	 * The base EventInfo is empty, so ILogicEventCallback can pass any payload through one
	 * parameter. The receiver must downcast to the subclass that the event code's comment names,
	 * for example this EventInfoState for EM_CONNECT_MCU_STATE.
	 */
	public static class EventInfoState extends EventInfo{
		public int state;//0-失败，1-成功
		public String description;//自用
	}
	/**
	 * Widens the single state into four int slots. Only state1 has a meaning given here, and all
	 * four default to 0 until set.
	 */
	public static class EventInfoStateEx extends EventInfo{
		public int state1;//0-失败，1-成功
		public int state2;
		public int state3;
		public int state4;
		public String description;//自用
	}	
	/**
	 * Reply payload for the *_RESP codes whose comments name it. reason and reasonText are
	 * separate fields, so the text can stay null while the int is set.
	 */
	public static class EventInfoRespMsg extends EventInfo{
		public int reason;
		public String reasonText;
		public int transNum;
		public int respCode;
		public String msgFrom;
	}
	/**
	 * Request payload for the *_REQ, *_CANCELED and kick-out codes. iMsg holds different numbers
	 * depending on the event, so its meaning must be read together with the event code.
	 */
	public static class EventInfoReqMsg extends EventInfo{
		public String msgFrom;
		public String sMsg;
		public int iMsg;//预置点号与钥匙图片时间id
		public boolean bExpire;//超时有效期
	}
	/**
	 * Plain notification payload. EventInfoNotifyMsgEx extends it, so a handler typed against this
	 * class also accepts group messages, but reading the group fields needs a cast to the
	 * subclass.
	 */
	public static class EventInfoNotifyMsg extends EventInfo{
		public String msgFrom;
		public String sMsg;
		public int iMsg;//图片大小与组id
	}
	/**
	 * Adds group metadata to the basic message. flag is a long, while every other number in the
	 * event payloads is an int.
	 */
	public static class EventInfoNotifyMsgEx extends EventInfoNotifyMsg{
		public String sTime;
		public String sGroupName;
		public String sDescription;
		public int nMsgType;
		public long flag;
	}
	/**
	 * transNum and receipt describe the outcome of one sent message. receipt defaults to false
	 * until it is set.
	 */
	public static class EventInfoNotifySendStateMsg extends EventInfo{
		public int transNum;
		public String msgFrom;
		public boolean receipt;//消息反馈
	}
	/**
	 * termName and mediaType have the same types as the userName and mediaType arguments of
	 * IPreview.startPreview and stopPreview, the calls whose results arrive as EL_PREVIEW_STATE.
	 * userdata is an extra int carried alongside.
	 */
	public static class EventInfoPreviewState extends EventInfo{
		public String termName;
		public int mediaType;
		public int state;//1：启动成功，2：启动失败，-1：终止查看
		public int userdata;
	}
	/**
	 * Attribute, Value and ValueEx are capitalized, unlike the other fields. All three are ints
	 * that default to 0, so an unset value cannot be told apart from one set to 0.
	 */
	public static class EventInfoRemoteConfig extends EventInfo{//eg. 远程录像设置
		public String description;
		public int Attribute;
		public int Value;
		public int ValueEx;
	}
	/**
	 * A freshly created, unfilled instance reads as a failure with null names, because success
	 * defaults to false.
	 */
	public static class EventInfoSnapshotResult extends EventInfo{//快照结果
		public String termName;
		public String filename;
		public boolean success;
	}
	/**
	 * Colors are packed ARGB ints, so 0x80000000 is black at about half opacity (alpha 128 of
	 * 255). nVerticalPercent 50 places the caption midway along the vertical range.
	 */
	public static class EventInfoRemoteCaption extends EventInfo{//远程设置字幕
		public String termName;
		public int nCaptionType;	//	0：静态字幕	1：滚动字幕
		public String sCaption;		//	字幕文字
		public boolean bUseBackColor;//	是否使用字幕背景色，true：使用；false：不使用
		public int nBackColor;		//	设置字幕背景颜色，argb格式
		public int nCaptionColor;	// 	设置字幕文字颜色，argb格式
		public int nVerticalPercent;// 	设置字幕居竖直位置的百分比，整数，0~~100
		public String description;
	}	

	//预览状态
	static class PreviewStateAlias extends SdkDef.PreviewState{ }
	
	//登录结果
	public static class LoginResult extends SdkDef.LoginResult{ }
	
	//SDK状态类型
	public static class SDKStatus{
		/**
		 * Passed as statusCode to LogicMain.getSDKStatus, which returns -1 when the logic layer
		 * has no implementation.
		 */
		public static final int SDKSTATUS_ISLOGIN = 1;//是否已登录
	}
	
	//会议终端列表
	public static class ConfSiblings {
		public static class node {
			public String name;	//	会场通讯名称
			public int termType;	//	会场终端类型
		}
	
		/**
		 * count is stored apart from items, and nothing in this class keeps count equal to
		 * items.length, so loops should respect both.
		 */
		public int count;		//	列表个数
		public node[] items;
	}	
	
	//终端类型
	public static class TermType extends SdkDef.TermType{ }
	
	//响应码
	public static class MsgRespCode {
		/**
		 * The numbers follow the SIP status-code layout: 100 to 182 are provisional, 200 is
		 * success, and the 4xx values end a request without success. UNKNOWN (0) lies outside all
		 * three classes.
		 */
		public static final int UNKNOWN = 0;
		public static final int TRYING = 100;
		public static final int RINGING = 180;
		public static final int FORWARD = 181;
		public static final int QUEUED = 182;
		public static final int OK = 200;
		public static final int REJECT = 400;
		public static final int FAILED = 401;
		public static final int TIMEOUT = 408;
	}

	//媒体类型
	public static class MediaType extends SdkDef.MediaType{ }
	
	/**
	 * This and the following empty subclasses add no members of their own. Whatever their SdkDef
	 * parents declare is reachable through the LogicDef name as well, so callers can stay on
	 * LogicDef.
	 */
	public static class AudioCodecType extends SdkDef.AudioCodecType{ }
	
	public static class AudioOutDev extends SdkDef.AudioOutDev{ }
	
	public static class CameraColorEffect extends SdkDef.CameraColorEffect{ }
	
	public static class CameraFocusMode extends SdkDef.CameraFocusMode{ }
	
	public static class CameraType extends SdkDef.CameraType{ }
	
	public static class CameraWhiteBalance extends SdkDef.CameraWhiteBalance{ }
	
	public static class PtzAct extends SdkDef.PtzAct{ }
	
	public static class StreamTransProto extends SdkDef.StreamTransProto{ }
	
	public static class TermAttributeType extends SdkDef.TermAttributeType{ }
	
	public static class VideoCodecType extends SdkDef.VideoCodecType{ }
	
	public static class VideoFillMode extends SdkDef.VideoFillMode{ }
	
	//权限位
	public static class Grant{
		/**
		 * Each permission is a distinct power of two from 1 to 256, so permissions combine with |
		 * and are tested with &. For example, CANWATCH | CANSHORTMSG is 18, and 18 & CANCONFIG is
		 * 0.
		 */
		public static final int CANCOMMAND = 1;
		public static final int CANWATCH = 2;
		public static final int CANCONFIG = 4;
		public static final int CANSCANDEVICE = 8;
		public static final int CANSHORTMSG = 16;
		public static final int CANBACKREPORT = 32;
		public static final int CANPTZCONTROL = 64;
		public static final int CANPTZCONFIG = 128;
		public static final int CANLOOKINTO = 256;
	}
	
	//终端能力位
	public static class TermCapability{
		/**
		 * All flags are single bits except TERM_CAP_RMTCTL, which is 240 = 0xF0, four bits (16,
		 * 32, 64, 128) at once. (v & TERM_CAP_RMTCTL) != 0 holds when any of those bits is set;
		 * none of the four overlaps another constant, and TERM_CAP_NONE (0) sets no bit.
		 */
		public static final int TERM_CAP_NONE = 0;
		public static final int TERM_CAP_DUAL_STREAM = 1;
		public static final int TERM_CAP_DATA_CONF = 2;
		public static final int TERM_CAP_H323GW = 4;
		public static final int TERM_CAP_SIPPHONE = 8;
		public static final int TERM_CAP_RMTCTL = 240;
		public static final int TERM_CAP_CONFLIST = 256;
		public static final int TERM_CAP_TVC = 512;
		public static final int TERM_CAP_CHATMSG = 1024;
	}
	
	//会议类型
	public static class ConfType{
		public static final int COMMAND = 1;
		public static final int MEETING = 2;
	}
	/**
	 * Declared without static, so it is an inner class. Its members are compile-time constants,
	 * though, and can be read as LogicDef.HWorksMemberStatus.IN_CONF without any instance; the
	 * values run 0 to 7 without gaps.
	 */
	public class HWorksMemberStatus{
    	public static final int IN_CONF = 0;//在会议上
    	public static final int INVITE = 1;//邀请中
    	public static final int NOT_ANSWER = 2;//无应答
    	public static final int JOIN_REJECT = 3;//不加入
    	public static final int INVITE_REJECT = 4;//不接受邀请
    	public static final int REMOVE = 5;//被主席移除
    	public static final int LEAVE = 6;//离会
    	public static final int OFF_LINE = 7;//不在线
	}
		
	/**
	 * Has the same count/items shape as ConfSiblings, with each node also carrying a mediaID and
	 * an int status. Here too, count is kept apart from items.length.
	 */
	public static class HWorksConfMemberInfo{
        public static class node{
        	public String name;
        	public String mediaID;
        	public int status;
        }
        
        public int count;
        public node[] items;
	}	

	/**
	 * count and membername are separate fields, so the array length and count agree only if
	 * whoever fills the object keeps them in step.
	 */
	public static class GroupInfo{
		public int groupID;//组id
		public int count;//成员个数
		public String adminName;//管理员名字
		public String[] membername;//成员列表
	}

	public static class GroupInfoEx extends GroupInfo{
		public String groupName;//组名称
		public String otherInfo;//其它信息
		
		/**
		 * Package-private. It puts every field, inherited ones included, back to its Java default
		 * (0 or null) so one instance can be reused. membername ends up null rather than an empty
		 * array, so readers must test for null.
		 */
		void reset(){
			this.groupID = 0;
			this.count = 0;
			this.adminName = null;
			this.membername = null;
			this.groupName = null;
			this.otherInfo = null;
		}
	}
	
	public static class NetType{
		public static final int AUTO = 1;
		public static final int DATA = 2;
		public static final int WIFI = 3;
	}	
	
	//外部接口
	public interface IPreview{//查看设置
		void setCameraPreviewSurface(SurfaceView preview);
		void setExCameraPreviewSurface(SurfaceView preview);	//视频输入端口2，一般代表外部采集
		int getMediaTypeCurrentPreviewByOther();	//获取当前被他人查看的媒体类型
		void startPreview(String userName, int mediaType, SurfaceView surfaceView, int width);	//启动视频预览，回调改状态EL_PREVIEW_STATE
		void stopPreview(String userName, int mediaType);//停止查看，回调改状态EL_PREVIEW_STATE
		void stopAllPreview();//停止所有预览
		void mediaRecvOpen(String userName, int mediaType);//标记媒体接收开启
		void mediaRecvClose(String userName, int mediaType);//标记媒体接收关闭
		void snapshot(String userName, String filename);	//截图，后缀名jpg
		void remoteSnapshot(String userName, String filename);	//远程快照
		int screenSnapshot(String filename);		//本地屏幕截图,后缀名jpg
		int getMediaStatInfo(String userName, int mediaType, int statType);	//获取媒体统计信息
		int startRecord(String userName, int mediaType, String filename);	//开始音视频录像
		int stopRecord(String userName, int mediaType);						//结束音视频录像
		int[] getVideoSize(String userName);								//获取视频分辨率{width, height}
	}
	
	/**
	 * iterator yields Map.Entry pairs of a String key and a UADef.HostInfo, the same record type
	 * that getMe and getTermByName return.
	 */
	public interface IList{//获取列表
		int update();//刷新列表
		int updatePosition();//更新GPS位置
		Iterator<Map.Entry<String, UADef.HostInfo>> iterator();//获取全部用户迭代器
        UADef.HostInfo getMe();
        UADef.HostInfo getTermByName(String UserName);
	}
	
	/**
	 * The calls pair up as request, cancel and answer: report / cancelReport / answerReport and
	 * startTalk / stopTalk / answerTalk. Each answer call takes a boolean reply.
	 */
	public interface IModeFree{//自由模式
		int report(String userName);//点名
		void cancelReport(String userName);//取消本次点名
		void answerReport(String userName, boolean reply);//回复点名或取消
		int startTalk(String userName);//通话，指定通话对象
		int startTalkEx(String userName, int mediaTypes);//指定音视频通话，指定通话对象
		int stopTalk(String userName);//取消通话，对方用户
		void answerTalk(String userName, boolean reply);//回复通话请求或取消
		void sendAlarm(int iMsgType, String sMsgText);//发送自定义通知给服务器
	}
	
	/**
	 * Member-initiated requests (join, leave, hand) are settled by the chairman through the
	 * boolean reply of answerJoin, answerLeave and answerHand. invite and start give their outcome
	 * as a return value.
	 */
	public interface IModeChairman{//指令模式
		boolean start(int t);//开始，普通会议/指令会议
		void end();//结束
		int invite(String userName);//邀请成员
		void cancelInvite(String userName);//取消对指定成员的邀请
		void answerJoin(String userName, boolean reply);//回复成员加入或拒绝
		void answerLeave(String userName, boolean reply);//回复成员离会或拒绝
		void answerHand(String userName, boolean reply);//回复成员发言或拒绝
		void kickout(String userName);//踢出会议
		boolean enableSpeech(String userName, boolean enable);//主席强行开启或禁止指定成员发言
		String getCurrentTransMember();				  //获取发言成员
		boolean setBroadcast(int mode, String userName);	//主席设置广播
		int getBroadcastMode();				   		  //获取广播模式
		public boolean mixAudio(boolean enable);	  //和其他与会成员混音
		public boolean isAudioMixOpen(); 	//混音是否打开
	}
	
	/**
	 * getChairman and getSiblings read the conference the member is in, the latter as a
	 * ConfSiblings count/items list.
	 */
	public interface IModeMember{//成员模式
		int join(String hostname, int t);//加入会议，成员
		void cancelJoin();//取消加入（排队中）
		void leave();//离开会议
		void answerInvite(String userName, boolean reply);//回复主席邀请或拒绝
		int hand();//举手发言
		void cancelHand();//取消举手发言
		void leaveButStillInMemberMode();//取消发言状态，保持在成员模式
		
		String getChairman();		   //获取主席
		ConfSiblings getSiblings();     //获取与会成员列表
    }
	
	/**
	 * Group variants take a groupName where single-target variants take a userName. getAudioMsg
	 * and getFile share one parameter list: user, version, fileTime, fileSize, fileName.
	 */
	public interface IMisc{//补充部分
		boolean sendShortMsg(String userName, String sText);
		boolean sendShortMsgGroup(String groupName, String sText);//给组发短信，return是否发送
		boolean sendAudioMsg(String userName, String fileName, long len);//发送语音留言
		boolean sendAudioMsgGroup(String groupName, String fileName, long len);//给组发送语音留言
		boolean sendPicture(String userName, String fileName);//发送图片
		boolean getAudioMsg(String userName, String version, long fileTime, int fileSize, String fileName);//获取语音留言
		boolean sendFile(String userName, String fileName, long id);//发送文件，会有文件发送结果通知事件
		boolean sendFileGroup(String groupName, String fileName, long id);//给组发送文件
		boolean stopFileTransmit(long fileId, int transferid, String fileName);//中止文件发送
		boolean getFile(String userName, String version, long fileTime, int fileSize, String fileName);//获取文件，会有文件接收结果通知事件
		boolean ptzControl(String userName, int cmd, int param1, int param2, boolean start);//仅控制
		boolean ptzTrans(String userName, int cmd, byte[] param);//仅转发
		
		void onLogined();//客户端登录成功后需要调该接口更新信息
	    int upDataGroupInfo(String groupName, long groupId, boolean bDel);//请求删除或更新组信息
	    GroupInfo getGroupInfo(String groupName);//获取组信息
	    String[] getAllGroupNames();//获取所有组名称
	}
	
	/**
	 * Unlike the split IModeChairman / IModeMember pair, one interface holds both chairman-side
	 * calls (invite, answerJoin, remove, stopConf) and member-side calls (answerInvite, join,
	 * leaveConf), each keyed by a member name.
	 */
	public interface IModeHWorksConf{//协同模式--会议功能
		boolean startConf(String name);//开始，普通会议
		void stopConf();//结束
		
		String getChairman();					//获取主席
		public boolean setChairman(String name);//设置主席
		
		int invite(String name);//邀请成员
		void cancelInvite(String name);//取消邀请
		void answerInvite(String name, boolean accept);//回应主席邀请,true为接收，false为不接收
		int join(String name);//申请加入会议
		void cancelJoin(String name);//取消加入
		void answerJoin(String name, boolean accept);//回复加入请求或取消, 请求人， true为接收
		void remove(String name);//删除会议成员
		void leaveConf();//离开会议
		
		HWorksConfMemberInfo getMemberInfo();//获取与会成员列表
	}
	
	/**
	 * As interface fields, S_OK, S_INVALID_PARAM and S_NOT_IMPLEMENT are implicitly public static
	 * final. setVideoSize's comment says it returns a status code, and these three are the codes
	 * defined alongside it.
	 */
	public static interface IConfig{//返回码
		public final static int S_OK = 0;				//成功
		public final static int S_INVALID_PARAM = 1;	//无效参数
		public final static int S_NOT_IMPLEMENT = 2;	//没实现这个功能
		
		int setVideoSize(int width, int heigh);//设置视频编码分辨率，返回状态码
		int setVideoFps(int nFps);//设置视频编码帧率
		int setVideoEncBandwidth(int nBitsPerSec);//设置视频编码码率
		int setNetworkType(int nType);
		void setTermCapability(int v);
		int setVideoEncType(int nCodecType);	//设置视频编码格式
		int getAudioInVolume(int data);			//获取音频输入通道的音量，0~100，该值表示的实质性灵敏度
		void setAudioInVolume(int data, int volume);
		int getAudioOutVolume(int data);		//获取音频输出通道的音量，返回值0~100, 该值表示的实质性音量大小
		/**
		 * This overload adds a bForMM flag to the one-argument getter. The two setters below
		 * likewise differ only by the fade, nFadeStep and nFadeTime parameters.
		 */
		int getAudioOutVolume(int data, boolean bForMM);
		void setAudioOutVolume(int data, int volume, boolean fade, int nFadeStep, int nFadeTime);
		void setAudioOutVolume(int data, int volume);	//设置音频输出通道的音量,0~100, 该值表示的实质性音量大小
		int setAudioSendPrior(boolean bPrior);
		//设置视频编码I帧间隔
		int setVideoEncIFrameInterval(int n);
		//设置本地采集视频翻转
		int setVideoCapFlip(boolean bVertical);
		//设置本地采集视频翻转（UV）
		int setVideoCapFlipUV(boolean bVertical);
		//设置摄像头id
		int setVideoCapDev(int nCapDev);
		//设置语音前向纠错
		int setAudioFEC(int a);
		//设置视频前向纠错
		int setVideoFEC(int a);
		//设置视频抖动缓冲
		int setVideoJitter(int a);
		//通话中使用的流媒体传输协议
		int setStreamTransportProtocol(int inputdata);
		int getCameraId(int nValue);
		int[][] getSupportedVideoCapSize(int nCameraId);
		/**
		 * Android's Camera.Area rectangles use coordinates from -1000 to 1000 across the view. So
		 * (-1000,-1000,1000,1000) covers the whole frame, and (-100,-100,100,100) a central patch.
		 */
		int setCameraFocusAreas(int nCameraId, List<Camera.Area> focusAreas);
		int[] getSupportedVideoCapFps(int nCameraId);
		int setCameraZoom(int nCameraId, int nVal);
		int getCameraMaxZoom(int nCameraId);
		int setCameraWhiteBalance(int nCameraId, String value);
		int setCameraColorEffect(int nCameraId, String value);
		/**
		 * Android's Camera.AutoFocusCallback receives onAutoFocus with a success flag once the
		 * focus attempt completes, so af learns the outcome asynchronously.
		 */
		int autoFocusCamera(int nCameraId, Camera.AutoFocusCallback af);	//触摸对焦
		int setCameraFocusMode(int nCameraId, String value);
		int setCameraDisplayOrientation(int nCameraId, int nVal);
		void restartCamera();
		int setAudioOutDev(int n);
		int getCurrentVideoCapFps();
		int setVideoDecType(int nCodecType);
		int setAudioEncType(int nCodecType);
		int setAudioEncBandwidth(int nBitsPerSec);
		boolean getAudioMute();
		void setAudioMode(int data);
		void setAudioMute(boolean mute);
		//录像及日志文件存储根目录
		int setStorePath(String dir);
		//这个是启动日志
		int setEnableLog(boolean nEnableLog);
		//开启或关闭音频回环
		void loopAudio(boolean enable);
		//获取音频回环状态
		boolean getLoopAudioStat();
		//设置报警服务器地址
		int setAlarmServerInfo(String serverIP);
		//设置中心服务器地址
		int setCenterInfo(String serverIP,String serverPort);
		//获取某种类型媒体的带宽上限
		int GetMediaBandMax(int MediaType);
		//得到当前摄像头的视频采集分辨率
		int[] getCurrentVideoCapSize();
		void setUVCXMLFilterID(int nFilterID);
		int setVideoSmoothSend(float f);
		int setVideoFillMode(int filemode);
		/**
		 * Coordinates are doubles and accuracy is a plain Object, so any boxed or custom accuracy
		 * value fits this signature.
		 */
		public void setPosition(double latitude,double longitude,double altitude,Object accuracy) ;
		void setAudioStreamType(int type) ;
		int getAudioStreamType() ;
		public void setLocalIP(String LocalIP);
		public String getServerTime();
		public void setUseMultP2PMode(int n) ;
		public void setUseNewUAMode( boolean Use) ;
		/**
		 * Registers the ILogicEventCallback that onLogicEvent calls go to, linking configuration
		 * with the event path defined by EventCode.
		 */
		public int setEventCallback(ILogicEventCallback callback); ///设置逻辑层的回调类
		public void setEnableAEC(boolean b) ;//使能回声抵消功能
		int setNetCapDevParam(int enable ,String band,String ip ,String dns ,String gate,int DexCapType);//设置网络采集器相关配置
		/**
		 * Takes four separate rates in argument order: audio receive, audio send, video receive,
		 * video send.
		 */
		boolean registerMediaBitrate(int nAudioRxBandwidth, int nAudioTxBandwidth, int nVideoRxBandwidth, int nVideoTxBandwidth);//扩展，分别设置收发媒体码率
		void setVideoSourceParameters(int[] p);//扩展，设置视频源具体参数
		int[] getVideoSourceParameters();//扩展，返回视频源具体参数
		public String getCenterServerIP();//获取中心服务器地址
		public int setRegisterType(int nRegisterType, int nMaxAccountLen);
	}
	
	/**
	 * nEventCode is one of the EventCode values and info is the matching EventInfo subclass.
	 * Because the parameter is typed as the empty base, the handler picks the cast from the code.
	 */
	public static interface ILogicEventCallback {		//客户端事件回调
		void onLogicEvent(int nEventCode, EventInfo info);
	}
}
