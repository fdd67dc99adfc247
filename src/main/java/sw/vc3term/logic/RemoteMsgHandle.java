package sw.vc3term.logic;

import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;

import sw.pub.LogFile;
import sw.pub.PubCfg;
import sw.pub.PubFun;
import sw.vc3term.sdk.UADef;

class RemoteMsgHandle {
	public static final String TAG = "RemoteMsgHandle";
	
	private LogicMainImpl context = null;
	private volatile boolean running = false;

	public void start(LogicMainImpl _context)
	{
		context = _context;
		running = true;
		
		msgThread = new HandleMsgThread();
		new Thread(msgThread).start();
	}
	public void stop()
	{
		running = false;
		msgThread = null;
	}
	
	HandleMsgThread msgThread = null;
	public void postMsg(int cmdcode, int lParam, String sParam)
	{
		if ( msgThread != null ){
			msgThread.InputMsg(cmdcode, lParam, sParam);
		}
	}
	
	public class HandleMsgThread implements Runnable {
		private LinkedBlockingQueue<RemoteMsgHandle.HandleMsgThread.QueuedMsg> queue = new LinkedBlockingQueue<RemoteMsgHandle.HandleMsgThread.QueuedMsg>(2048);	// 最大队列2048
		public void init(){
			queue.clear();
		}
		public void Release(){
			queue.clear();
		}
		public void InputMsg(int cmdcode, int lParam, String sParam)
		{
			QueuedMsg qm = new QueuedMsg();
			qm.cmdCode = cmdcode;
			qm.lParam = lParam;
			qm.sParam = sParam;
			
			if ( ((queue.offer(qm))==false) ){
				LogFile.i(TAG,"msgQueue is full"+queue.size()+", cmdcode = "+cmdcode);
			}
		}
		@Override
		public void run() {
			while ( running ) {
				if ( queue.isEmpty() ){
					PubFun.sleep(1L);
				}
				else{
					QueuedMsg qm = queue.poll();

					if ( qm == null ){
						continue;
					}

					dispatch(qm.cmdCode, qm.lParam, qm.sParam);
				}
			}// while
		}
		
		class QueuedMsg {
			private int cmdCode = 0;
			private int lParam = 0;
			private String sParam = null;
		}
	}

	public void dispatch(int cmdcode, int lParam, String sParam)
	{
		// 注意:减少日志
		if( sParam != null && sParam.length() < 256 ){
			LogFile.i(TAG,"commandCode  "+cmdcode+", lParam = "+lParam+", sParam = "+sParam);
		} else {
			LogFile.i(TAG,"commandCode  "+cmdcode+", lParam = "+lParam);
		}

		switch(cmdcode) {
			case 102: {	// 文字信息
				if ( lParam == 0 ){
					String[] field = sParam.split(String.format("%c", 11));

					if (field.length >= 4 ) {
						int evtid = 4004;

						LogicDef.EventInfoNotifyMsgEx itsMsg = new LogicDef.EventInfoNotifyMsgEx();

						itsMsg.msgFrom = context.stripMcuPrefix(field[0]);
						if (field[1].isEmpty() || field[1].equals(" ")) {
							// Private
							itsMsg.nMsgType = 0;
						} else {
							itsMsg.nMsgType = 1;
							if (!field[1].contains(".")) {	// 只有ID
								int groupID = PubFun.Num.parseInt(field[1], -1);
								if (groupID < 0) {
									itsMsg.sGroupName = field[1];
								} else {
									LogicDef.GroupInfoEx groupInfo = context.getMisc().getGroupInfoByID(groupID);
									if (groupInfo != null && groupInfo.groupName != null) {
										itsMsg.sGroupName = groupInfo.groupName;
									} else {
										itsMsg.sGroupName = field[1];
									}
								}
							} else
								itsMsg.sGroupName = field[1];
						}

						itsMsg.sTime = field[2];

						if ( field.length < 5 || field[4]==null || field[4].isEmpty() || field[4].equals(" ") ){	// 普通短信息
							itsMsg.sMsg = field[3];
						}
						else{	// 文件信息
							if (field[3] != null && !field[3].isEmpty()) {
								// 也通知信息
								itsMsg.sMsg = field[3];
								context.fireEvent(LogicDef.EventCode.ER_SHORT_MSG_ARRIVE, itsMsg);
							}

							int amrVoiceMsg = (field.length >= 6) ? PubFun.Num.parseInt(field[5], 0) : 0;
							evtid = (amrVoiceMsg==2) ? 4011 : 4012;
							itsMsg.sMsg = field[4];
							itsMsg.sDescription = field[3];
						}

						context.fireEvent(evtid, itsMsg);
					}
				}
			} break;

			// 群插入成员
			case 103: {
				context.getNormalMode().onUnused(sParam);
				
				if ( !context.getSpeakMode().onJoinResponse(sParam, true) ){	// 先直录
					context.getSpeakMode().inviteMember(sParam, 1);	
				}
			} break;
			// 举手成员(主席较特殊)
			case 104: {
				context.getChairmanMode().onMemberFlag(sParam, true);
			} break;
			// 取消举手成员(主席较特殊)
			case 105: {
				context.getChairmanMode().onMemberFlag(sParam, false);
			} break;
			case 107: {  // 邀请呼叫成员
				context.getSpeakMode().onConsentLeave(sParam, 1, true);
			} break;
			case 108: { // Remote Party Disconnect
				context.getSpeakMode().onConsentLeave(sParam, 1, false);
			} break;
			case 109: { // 主席拒绝发言（主席）
				context.getSpeakMode().onDisbanded(sParam);
			} break;
			case 110:{  // 主席回复发言（主席）
				context.getChairmanMode().onMemberTalk(sParam);
			} break;
			case 111:{ // 主席请停止发言（主席）
				context.getSpeakMode().onChairmanPulse(sParam);
			} break;
			case 112: {
				context.getChairmanMode().onMemberRaise(sParam);
			} break;
			case 113: {	// 举手，邀请成员，揪成员
				context.getSpeakMode().onHandResponse(sParam, true);
			} break;
			case 114: { // remove from talk list
				context.getSpeakMode().onHandResponse(sParam, false);
			} break;
			case 115: {
				context.getChairmanMode().onMemberMute(sParam);
			} break;
			case 116: { // 服务信息之一(故障)
				context.getChairmanMode().onMemberStatus(sParam, 1);
			} break;
			case 117: { // 服务信息之一(故障恢复)
				context.getSpeakMode().onJoinResponse(sParam, false);
			} break;

			case 118: { // 主席更改成员名称
				context.getChairmanMode().onMemberChange(sParam);
			} break;

			// 退出呼叫成员
			case 119: {
				context.getSpeakMode().onKicked(sParam);
			} break;

			case 121: {
				context.getNormalMode().handleTalkInvite(sParam);
			} break;
			case 122: {
				context.getNormalMode().handleTalkAnswer(sParam, true);
			} break;
			case 123: {
				context.getNormalMode().handleTalkAnswer(sParam, false);
			} break;
			case 124:
			case 125: {
				context.getNormalMode().onTalkEnd(sParam);
			} break;
			case 126: {
				context.getNormalMode().onTalkKeepAlive(sParam);
			} break;
			case 127: {
				context.getNormalMode().refreshPulse(sParam);
			} break;
			case 128: {
				context.getNormalMode().onReportReq(sParam);
			} break;
			case 129: {
				context.getNormalMode().handleReportAnswer(sParam, false);
			} break;

			// 呼入成员
			case 203: {
				context.getNormalMode().onUnused(sParam);
				
				if ( !context.getSpeakMode().onJoinResponse(sParam, true) ){	// 先直录
					context.getSpeakMode().inviteMember(sParam, 2);		
				}
			} break;
			case 204: {
				context.getChairmanMode().onMemberFlag(sParam, true);
			} break;
			case 205: {
				context.getChairmanMode().onMemberFlag(sParam, false);
			} break;
			case 207: {
				context.getSpeakMode().onConsentLeave(sParam, 2, true);
			} break;
			case 208: {
				context.getSpeakMode().onConsentLeave(sParam, 2, false);
			} break;
			case 209: {
				context.getSpeakMode().onDisbanded(sParam);
			} break;
			case 210: {
				context.getChairmanMode().onMemberTalk(sParam);
			} break;
			case 211: {
				context.getSpeakMode().onChairmanPulse(sParam);
			} break;
			case 212: {
				context.getChairmanMode().onMemberRaise(sParam);
			} break;
			case 213: {
				context.getSpeakMode().onHandResponse(sParam, true);
			} break;
			case 214: {
				context.getSpeakMode().onHandResponse(sParam, false);
			} break;
			case 215: {
				context.getChairmanMode().onMemberMute(sParam);
			} break;
			case 216: {
				context.getChairmanMode().onMemberStatus(sParam, 2);
			} break;
			case 217: {
				context.getSpeakMode().onJoinResponse(sParam, false);
			} break;
			case 218: {
				context.getChairmanMode().onMemberChange(sParam);
			} break;
			case 219: {
				context.getSpeakMode().onKicked(sParam);
			} break;

			case 106:	// 哄抢底层未回复
			case 143:
			case 144:
			case 145:
			case 149:
			case 150:
			case 151:
			case 206:
			case 1030:
				break;

			case 100: { // 收到短消息
				context.getMisc().handleShortMsgArrive(sParam);
			} break;

			case 132: {
				context.getNormalMode().onMediaType(lParam, sParam);
			} break;

			case 300: {
				context.getSpeakMode().updateSiblings(null, sParam);
			} break;

			case 306: {	// 群信息
				switch ( lParam ){
					case 0: 
					{
						String[] field = sParam.split(",");

						if (field.length >= 5) {
							int msgLevel = PubFun.Num.parseInt(field[1], 3);
							if (msgLevel == 0 || msgLevel == 1) {
								String msgGroup = field[3] + '/' + field[4];
								context.getMisc().upDataGroupInfo("", 0L, true);

								LogicDef.EventInfoNotifyMsgEx itsMsg = new LogicDef.EventInfoNotifyMsgEx();
								itsMsg.msgFrom = context.stripMcuPrefix(field[3]);
								itsMsg.iMsg = msgLevel;
								itsMsg.sMsg = field[2];
								itsMsg.nMsgType = 1;	// 群
								itsMsg.sGroupName = msgGroup;
								context.fireEvent(LogicDef.EventCode.ER_GROUP_MSG, itsMsg);
							}
						}
					}
					break;
					case 1: 
					{
						String[] field = sParam.split(",");

						if (field.length >= 5 && PubFun.Num.parseInt(field[0], -1)==3) {
							int groupID = PubFun.Num.parseInt(field[4], -1);
							int msgLevel = PubFun.Num.parseInt(field[1], 3) - 1;
							String msgGroup = field[2] + '/' + field[3];	// mainGroup+subGroup	
							if ( msgLevel == 1 && groupID >= 0 ){
								LogicDef.GroupInfoEx groupInfo = context.getMisc().getGroupInfoByID(groupID);	
								if (groupInfo != null && groupInfo.groupName != null) {
									msgGroup = groupInfo.groupName;
								}
							}
							context.getMisc().upDataGroupInfo("", 0L, true);
							
							// 刷新群信息后再查群名
							if ( msgLevel != 1 && groupID >= 0 ){
								LogicDef.GroupInfoEx groupInfo = context.getMisc().getGroupInfoByID(groupID);	
								if (groupInfo != null && groupInfo.groupName != null) {
									msgGroup = groupInfo.groupName;
								}
							}
							
							if ( msgLevel >= 0 && msgLevel <= 1 ){
								LogicDef.EventInfoNotifyMsgEx itsMsg = new LogicDef.EventInfoNotifyMsgEx();

								itsMsg.msgFrom = context.stripMcuPrefix(field[3]);
								itsMsg.iMsg = msgLevel;
								itsMsg.sMsg = field[2];
								itsMsg.nMsgType = 1;	// 群
								itsMsg.sGroupName = msgGroup;
								context.fireEvent(LogicDef.EventCode.ER_GROUP_MSG, itsMsg);
							}
						}
					}
					break;
					default:
					break;
				}
			} break;
			
			case 307:  {	// mcu 呼叫到
				if ( lParam == 3 ){	// 文件接收(语音, 视频)
					if ( sParam != null ){
						String[] field = sParam.split(",");
						if ( field.length >= 3 ){
							LogicDef.EventInfoNotifyMsgEx itsMsg = new LogicDef.EventInfoNotifyMsgEx();
							itsMsg.msgFrom = context.stripMcuPrefix(field[0]);
							itsMsg.iMsg = 0;
							itsMsg.sMsg = field[2];
							itsMsg.nMsgType = 0;	// 个人
							
							if ( field[1].toLowerCase().endsWith(".amr") ){
								context.fireEvent(LogicDef.EventCode.ER_AUDIO_MSG_ARRIVE, itsMsg);						
							}
							else{
								context.fireEvent(LogicDef.EventCode.ER_FILE_ARRIVE, itsMsg);
							}
						}
					}
				}
				else{
					context.getSpeakMode().onCommand(lParam, sParam);
				}
			} break;	

			case 611: {
				if ( lParam == 0 ){
					String[] field = sParam.split("[|\0]+");
					if ( field.length >= 2 && context != null ){
						UADef.HostInfo me = context.getMemberList().getMe();
						if ( me != null ){
							String sReply = String.format("%s|IPAddr=%s;OwnerName=%s;Level=%d;Capability=%d;",
									context.getFullName(), context.getSdkMain().ua().getLocalIP(),
									me.owner, me.level,
									context.getLogicListener().getTermCapability());
							context.getSdkMain().msgSender().sendMsg(field[0], 611, 1, sReply);
						}
					}
				}
				context.getNormalMode().onMediaType(lParam, sParam);
			} break;

			case 907: {
				context.getSdkMain().OnRecvRmtConfigCommand(lParam, sParam);
			} break;

			case 909://主席通知端远程抓拍
			{
				java.util.Calendar cal = java.util.Calendar.getInstance();
				String fileSuffix = java.lang.String.format("%04d%02d%02d-%02d%02d%02d-%03d.jpg",
						cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH) + 1,
						cal.get(Calendar.DAY_OF_MONTH),
						cal.get(Calendar.HOUR_OF_DAY),
						cal.get(Calendar.MINUTE),
						cal.get(Calendar.SECOND),
						cal.get(Calendar.MILLISECOND));

				String FileName = "";
				String[] DATA = sParam.split(" ");
				if (DATA.length >= 2){
					 FileName = "-"+ fileNamePart(DATA[1]);
				}
				else{
					FileName = fileSuffix;
				}

				FileName = java.lang.String.format("%s/RS-%s-%s-%s",context.getLogicListener().storePath, context.getUserName(), fileNamePart(DATA[0]), FileName);

				context.getRecordMode().snapshot(context.getUserName(), FileName);
			}
			break;
			case 910://拍照结果处理
			{
				context.getMisc().handleRemoteSnapshotResult(lParam,sParam);
			}
			break;

			case 912: {
				context.getHWorksConf().handleHWorksCmd(lParam, sParam);
			} break;

			case 1031:
				{
					switchP2PAddress(lParam, sParam);
				}
				break;

			case 1036: {
				if ( lParam == 1 ){
					context.logout();
					context.fireEvent(LogicDef.EventCode.EM_LOGIN_OTHER_DEVICE, null);
				}
			} break;

			case 65540:
				{ // 端监看本地(=1), 对端(=2)上下行
					// lParam = 1， param="nodeid_local nodeid_remote 期望速率"
					// lParam = 2， param="nodeid_local nodeid_remote nodeid_station期望速率"
					handleMediaQuery(lParam, sParam);
				}
				break;
			case 65541:	 // 多点切换
				{
					handleMultP2PSwitch(lParam, sParam);
				}
				break;
		}
	}
	
	private static String fileNamePart(String s)
	{
		return s.replace('/', '_').replace('\\', '_');
	}

	private void  handleMediaQuery(long lParam,String sParam)
	{
		if( 1 == lParam )
		{
			String[] datas = sParam.split("[ \t\r\n\0]+");
			
			if ( datas != null ){
				if ( datas.length >= 2 ){
					int nodeid = PubFun.Num.parseInt(datas[1],0);

					int bandwich = 0;
					String TargetAddr = null;
					if ( nodeid == 1 ) {
						bandwich = context.getSdkMain().config().GetMediaTransRate(2);
						TargetAddr = context.getSdkMain().config().GetSendDestIP(2);
					}
					else if( nodeid == 2)
					{
						bandwich = context.getSdkMain().config().GetMediaTransRate(1);
						TargetAddr = context.getSdkMain().config().GetSendDestIP(1);
					} else
						return;

					if(TargetAddr == null)
						return;

					String  sReason = java.lang.String.format("%s %s %s %s",
							context.getUserName(), datas[1], bandwich<<10,
							TargetAddr);
					context.getSdkMain().msgSender().sendMsg(datas[0], 65541, (int)lParam, sReason);
				}
			}
		}
		else if( 2 == lParam)
		{
			String[] datas = sParam.split("[ \t\r\n\0]+");
			if ( datas != null ){
				if ( datas.length >= 4 ){
					int dirFlag = 0;

					int nodeid = PubFun.Num.parseInt(datas[1],0);

					if ( nodeid ==1) {
						dirFlag = context.getSdkMain().mediaGraph().getMediaStatInfo(datas[2], 2, 0);
					}
					else if ( nodeid ==2 ) {
						dirFlag = context.getSdkMain().mediaGraph().getMediaStatInfo(datas[2], 1, 0);
					}
					else
						return;

					String  sReason = java.lang.String.format("%s %s %s %s %d %s",
							context.getUserName(), datas[1], datas[2], datas[3],dirFlag<<10,"1");
					context.getSdkMain().msgSender().sendMsg(datas[0], 65541, (int)lParam, sReason);
				}
			}
		}
	}
	private void handleMultP2PSwitch(int lParam,String sParam)
	{
		if( 2 != lParam)
			return;

		String [] DATA = sParam.split("[ \t\r\n\0]+");
		if ( DATA != null ){
			if ( DATA.length >= 6 ){
				if ( PubFun.Num.parseInt(DATA[4], 0) > 200 ){
					return;
				}
				// 发送多频点切换执行结果
				if ( PubCfg.bUseMultP2P && PubCfg.nUseMultP2PMode==0 ){
					PubCfg.bUseMultP2P = false;
			
					LogicDef.EventInfoState itsState = new LogicDef.EventInfoState();
					itsState.state = 1;
					context.fireEvent(LogicDef.EventCode.EL_LOCAL_SENDSTREAM_USEVS, itsState);
				}

				String sReason = java.lang.String.format("%s %s %s %s",
						DATA[2], DATA[0], DATA[1],"0");
				context.getSdkMain().msgSender().sendMcuCmd(
						1030,
						0,
						sReason);
			}
		}
	}
	private void  switchP2PAddress( int lParam,String sParam)
	{
		String[] DATA = sParam.split("[ \t\r\n\0]+");
		if ( DATA != null ){
			if ( DATA.length >= 2 ){
				LogFile.i(TAG, "SWITCH_P2P_ADDRESS 切换点播地址  "+DATA[0]+", channel = "+DATA[1]);
				int channel = PubFun.Num.parseInt(DATA[1], 0);
				// 通道号转换为媒体类型
				int mediaType = 2;
				if ( channel != 1 ){
					if ( channel == 2 ){
						mediaType = 1;
					} else if ( channel == 3 ){
						mediaType = 4;
					} else {
						return;
					}
				}
				context.getSdkMain().config().getMediaStream().setDstIP(DATA[0], 0, mediaType, false);
			}
		}
	}
}
