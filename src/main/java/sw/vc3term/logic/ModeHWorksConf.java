/*
 * Runs a chaired conference mode over peer messages of type 912, each carrying a command code 1 to
 * 14 that handleHWorksCmd dispatches to a handler. The chairman (from startConf, or a member
 * promoted through setChairman) keeps the roster in members and pushes it to joined members as
 * code 12 through upDateList. A periodic pulse task sends heartbeats between chairman and members
 * and drops peers that stay silent. Pending invites and this side's join request are tracked in
 * reqTable with 60 s timers whose expiry comes back through onTaskRun. confState moves IDLE to
 * INVITING to JOINED and back to IDLE, and leaving a conference switches the host back to FREE
 * mode.
 */
package sw.vc3term.logic;

import sw.pub.LogFile;
import sw.pub.PubCfg;
import sw.pub.PubFun;

public class ModeHWorksConf implements LogicDef.IModeHWorksConf, LogicMainImpl.LogicMode, TaskScheduler.TaskCallback {
	private static final String LOG_TAG = "ModeHWorksConf";
	
	/**
	 * Values of confState: INVITING only covers the wait after join() until a reply or timeout,
	 * while JOINED holds for chairman and members alike.
	 */
	class StateCodes {
		public static final int IDLE = 0;
		public static final int INVITING = 1;
		public static final int JOINED = 2;
	}
	
	class TimerNames {
		public static final String JOIN_REQ_TIMER = "HWorksJoinReqTimer"; 
		public static final String INVITE_REQ_TIMER = "HWorksInviteReqTimer";
		public static final String INVITE_RSP_TIMER = "HWorksInviteRspTimer";	
		public static final String MEMBER_HAND_TIMER = "HWorksMemberHandTimer";
		public static final String PULSE_TIMER = "HWorksPulseTimer";
	}
	
	/**
	 * Full name of the current chairman, or null outside a conference; it is compared with
	 * host.getFullName() to decide whether this side acts as chairman.
	 */
	private String chairman = null;
	private LogicMainImpl host = null;
	/**
	 * Pending requests: slot 1 for invites this side sent, slot 6 for this side's own join
	 * request, each with a name and the id of its timer task.
	 */
	private EntryTable reqTable = null;
	private int confState = StateCodes.IDLE;
	/**
	 * Time of the last chairman heartbeat (code 10) seen by a member; it is also set on joining so
	 * the 61 s check starts fresh.
	 */
	private long chairmanPulseTime = 0;
	/**
	 * Time of the last roster broadcast, used by upDateList to limit unforced sends to one per 3
	 * s.
	 */
	private long listUpdateTime = 0;
	private boolean listLoaded = false;
	/**
	 * Keeps a second periodic PULSE_TIMER from being added; it is cleared only in modeExit, after
	 * the tasks are cancelled.
	 */
	private boolean pulseTimerStarted = false;
	/**
	 * Guards memberInfo between handleList, which writes it, and getMemberInfo, which copies it.
	 */
	private Object listLock = new Object();
	/**
	 * The chairman's own roster, the source of broadcasts and heartbeats.
	 */
	private ConfMemberInfo members = new ConfMemberInfo();
	/**
	 * Roster last received as a code 12 list; on the chairman it is filled from its own broadcast.
	 */
	private LogicDef.HWorksConfMemberInfo memberInfo = new LogicDef.HWorksConfMemberInfo();
	
	/**
	 * Must run before any other call: reqTable is built on the host's task runner, and the media
	 * destination info is cleared with mode 0.
	 */
	public void init(LogicMainImpl host) {
		this.host = host;
		reqTable = new EntryTable();
		reqTable.init(this.host.getTaskRunner());
		confState = StateCodes.IDLE;
		if (this.host != null && this.host.getSdkMain() != null) {
			this.host.getSdkMain().setMultP2PDestInfo(0, null, null);
		}
	}
	
	/**
	 * modeExit runs first because it calls reqTable.removeAll, which needs reqTable still set.
	 */
	public void release() {
		modeExit();
		if (reqTable != null) {
			reqTable.release();
			reqTable = null;
		}
	}

	@Override
	public void onTaskRun(TaskScheduler.TaskInfo event) {
		// The join timeout only acts while still INVITING; once a reply has moved the state on, a
		// late firing does nothing.
		if (event.name == TimerNames.JOIN_REQ_TIMER && confState == StateCodes.INVITING) {
			// 参会者响应超时，取消会议
			LogFile.i(LOG_TAG, "参会对方响应超时");
			// Marks the pending join record (slot 6) with 3 and returns it; a null result means no
			// join request is pending, so no event is sent and the state is left alone.
			EntryRecord resp = reqTable.update(EntryTable.EntryQuery.forSlot(6), 3);
			if (resp != null) {
				// 通知加入请求超时
				LogicDef.EventInfoRespMsg info = new LogicDef.EventInfoRespMsg();
				info.transNum = resp.taskId;
				info.msgFrom = resp.name;
				info.respCode = LogicDef.MsgRespCode.TIMEOUT;
				host.fireEvent(LogicDef.EventCode.ER_HWORKS_CONF_JOIN_RESP, info); 
				
				confState = StateCodes.IDLE;
				// 退回到非会议管理模式
				host.switchMode(LogicDef.WorkMode.FREE);
			}
		} else if (event.name == TimerNames.INVITE_REQ_TIMER) {
			// 参会者响应超时
			EntryRecord resp = reqTable.update(EntryTable.EntryQuery.forNameAndSlot((String)event.payload, 1), 3);
			// The timer payload is the invitee name given to addTask, so only that invitee's slot
			// 1 record is looked up; no event is raised when the update returns null.
			if (resp != null) {
				// 通知会议邀请超时
				LogicDef.EventInfoRespMsg info = new LogicDef.EventInfoRespMsg();
				info.transNum = resp.taskId;
				info.msgFrom = resp.name;
				info.respCode = LogicDef.MsgRespCode.TIMEOUT;
				host.fireEvent(LogicDef.EventCode.ER_HWORKS_CONF_INVITE_RESP, info); 
			}
		} else if (event.name == TimerNames.PULSE_TIMER && chairman != null) {
			// Chairman side pings every joined member; member side pings the chairman and watches
			// for the chairman's pings.
			if (chairman.equals(host.getFullName())) {
				// 自己是主席 向成员发送心跳包
				for (int i = 0; i < members.count; i++) {
					if (members.items[i] != null && members.items[i].name != null 
							&& !members.items[i].name.equals(chairman)) {
						// Only status 0 members are pinged or timed out. E.g. with the last pulse
						// at t=0 and ticks every 10 s, the tick near t=70 s sees 70000 > 61000 and
						// marks the member 7 (lost contact), which also stops further checks for
						// it.
						if (members.items[i].status == 0) {
							
							// 超过一分钟无心跳 则断开联系
							if (System.currentTimeMillis() - members.items[i].lastPulseTime > 61000) {
								LogFile.i(LOG_TAG, "与成员失去联系  " + members.items[i].name);
								// 通知联系中断
								members.updateStatus(members.items[i].name, 7);
								LogicDef.EventInfoNotifyMsg info = new LogicDef.EventInfoNotifyMsg();
								info.msgFrom = members.items[i].name;
								host.fireEvent(LogicDef.EventCode.ER_HWORKS_CONF_MEMBER_DISCONNECT, info);
							} else {
								// 发送心跳
								host.getSdkMain().msgSender().sendMsg(members.items[i].name, 
										912, 10, host.getFullName());
								// Throttled to once per 3 s, so of several members pinged in one
								// tick at most the first call can broadcast the roster.
								upDateList(false);
							}
						}
					}
				}
			} else {
				// 自己是普通用户 向主席发送心跳包
				if (System.currentTimeMillis() - chairmanPulseTime > 61000) {
					// After more than 61 s without a code 10 heartbeat the member leaves locally,
					// without sending anything to the chairman.
					LogFile.i(LOG_TAG, "与主席失去联系  " + chairman);
					// 通知联系中断
					LogicDef.EventInfoNotifyMsg info = new LogicDef.EventInfoNotifyMsg();
					info.msgFrom = chairman;
					host.fireEvent(LogicDef.EventCode.ER_HWORKS_CONF_CHAIRMAN_DISCONNECT, info);
					// 退出会议
					confState = StateCodes.IDLE;
					host.switchMode(LogicDef.WorkMode.FREE);
				} else {
					// Code 11 carries this side's full name, which handlePulseRespond on the
					// chairman uses to find the entry.
					host.getSdkMain().msgSender().sendMsg(chairman, 912, 
							11, host.getFullName());
				}
			}
		}
	}
	
	@Override
	public boolean startConf(String destGroup) {
		// Only allowed from IDLE; otherwise returns false without touching state.
		if (confState != StateCodes.IDLE) {
			return false;
		}
		// 切到会议管理模式
		host.switchMode(LogicDef.WorkMode.HWORKSCONF);
		// 主席是自己
		chairman = host.getFullName();
		confState = StateCodes.JOINED;
		// After Reset the chairman is inserted first, with its local IP as media id and status 0,
		// so it becomes entry 0.
		members.Reset();
		members.insert(chairman, host.getSdkMain().ua().getLocalIP(), 0);
		if (destGroup != null) {
			// 邀请的人
			String[] memberList = destGroup.split(";");
			if (memberList.length >= 1) {
				for (int i = 0; i < memberList.length; i++) {
					// Empty pieces are skipped, e.g. "a;;b" splits into "a", "", "b".
					if (memberList[i] != null && !(memberList[i].isEmpty())) {
						// 查看是否已存在 没有就加上
						if (members.contains(host.addMcuPrefix(memberList[i]), true) < 0) {
							members.insert(host.addMcuPrefix(memberList[i]), "0.0.0.0", 1);
							
							// 给被邀请方发邀请信令 请求回复来来添加记录包括通话状态
							int callID = host.getTaskRunner().addTask(TimerNames.INVITE_REQ_TIMER, 
									this, 60000, 0, 0, memberList[i]);
							reqTable.add(0, memberList[i], 0, 
									1, callID, null);
							host.getSdkMain().msgSender().sendMsg(memberList[i], 
									912, 1, chairman);
						}
					}
				}
			}
		}
		
		// pulseTimerStarted keeps a later answerInvite or handleJoinRespond from adding a
		// duplicate periodic task.
		if (!pulseTimerStarted) {
			// 开启心跳包定时器，自己开的会议，自己是主席;每10秒发送心跳包
			host.getTaskRunner().addTask(TimerNames.PULSE_TIMER, this, 0, 10000, 0, chairman);
			pulseTimerStarted = true;
		}
		
		return true;
	}

	@Override
	public void stopConf() {
		// Only the chairman notifies others, sending code 14 to joined (0) and invited (1)
		// entries; a member calling this just drops to IDLE locally.
		if (chairman != null && chairman.equals(host.getFullName())) {
			// 自己是主席 要通知所有成员退出会议并关闭会议
			for (int i = 0; i < members.count; i++) {
				String dest = members.items[i].name;
				if (dest != null && !dest.equals(chairman)) {
					if (members.items[i].status == 0 
							|| members.items[i].status == 1) {
						// 给已加入和已邀请的成员发送停止会议消息
						host.getSdkMain().msgSender().sendMsg(dest, 
								912, 14, host.getFullName());
					}
				}
			}
		} 
		// 退回到非会议管理模式
		confState = StateCodes.IDLE;
		host.switchMode(LogicDef.WorkMode.FREE);
	}

	@Override
	public boolean setChairman(String newChairman) {
		// Allowed only while JOINED; the name is given the prefix before comparison.
		if (StateCodes.JOINED != confState || newChairman == null 
				) {
			return false;
		}
		newChairman = host.addMcuPrefix(newChairman);
		
		// When this side takes over from another chairman and listLoaded is false, members is
		// rebuilt from memberInfo, the last list received, so heartbeats and broadcasts reach the
		// same people.
		if (chairman != null && !chairman.equals(newChairman) 
				&& newChairman.equals(host.getFullName())
				) {
			// 自己被设置为主席 更新成员列表
			for (int i = 0; i < 20; i++) {
				if (!listLoaded) {
					members.count = 0;
					for (int pos = 0; pos < memberInfo.count; pos++) {
						members.insert(memberInfo.items[pos].name, memberInfo.items[pos].mediaID, 
								memberInfo.items[pos].status);
					}
					break;
				}
			}
		}
		
		chairman = newChairman;
		
		return true;
	}

	@Override
	public String getChairman() {
		return this.chairman;
	}

	@Override
	public int invite(String usrGroup) {
		// Returns -1 without a group or a chairman, -2 when splitting yields nothing (e.g. ";"
		// gives an empty array), else 0 even if every name was filtered out.
		if (null == usrGroup || chairman == null) {
			return -1;
		}
		
		// 被邀请的人
		String[] memberList = usrGroup.split(";");
		if (memberList.length < 1) {
			return -2;
		}
		// Names equal to the configured user name, this side's full name or the chairman are never
		// invited.
		for (int i = 0; i < memberList.length; i++) {
			// 不邀请自己
			if (!(memberList[i].equals(PubCfg.userName)) &&
					!(memberList[i].equals(host.getFullName())) 
					&& !memberList[i].equals(chairman)
					) {
				// 给被邀请方发邀请信令 如果是主席则请求回复 来来添加记录包括通话状态
				if (isChairman()) {
					// Only the chairman tracks the invite with a 60 s timer and a slot 1 record; a
					// member may still send the invite, which names the chairman as sender.
					int callID = host.getTaskRunner().addTask(TimerNames.INVITE_REQ_TIMER, 
							this, 60000, 0, 0, memberList[i]);
					reqTable.add(0, memberList[i], 0, 
							1, callID, null);
				}
				host.getSdkMain().msgSender().sendMsg(memberList[i], 
						912, 1, chairman);
			}
		}
		
		return 0;
	}

	@Override
	public void answerInvite(String usrName, boolean accept) {
		if (usrName == null) {
			return;
		}
		// Accepting makes the inviter chairman and sets chairmanPulseTime to now so the 61 s check
		// does not fire on the first tick. Both replies carry "name;ip", the two fields
		// handleInviteRespond requires.
		if (accept) {
			// 切到会议管理模式
			host.switchMode(LogicDef.WorkMode.HWORKSCONF);
			chairman = usrName;
			confState = StateCodes.JOINED;
			chairmanPulseTime = System.currentTimeMillis();
			if (!pulseTimerStarted) {
				// 开启心跳包定时器; 每10秒一次
				host.getTaskRunner().addTask(TimerNames.PULSE_TIMER, this, 
						0, 10000, 0, chairman);
				pulseTimerStarted = true;
			}
			// 发接受消息 除了名字还要带自己的MediaID
			host.getSdkMain().msgSender().sendMsg(usrName, 912, 
					3, host.getFullName() + ";" + host.getSdkMain().ua().getLocalIP());;
		} else {
			// 发拒绝消息
			host.getSdkMain().msgSender().sendMsg(usrName, 912, 
					4, host.getFullName() + ";" + host.getSdkMain().ua().getLocalIP());
		}
	}

	@Override
	public void cancelInvite(String usrGroup) {
		// Sends code 2 with the same name filtering as invite; reqTable records and invite timers
		// are not touched here.
		if (null == usrGroup || chairman == null) {
			return;
		}
		
		// 被邀请的人
		String[] memberList = usrGroup.split(";");
		if (memberList.length < 1) {
			return;
		}
		for (int i = 0; i < memberList.length; i++) {
			// 不邀请自己
			if (!(memberList[i].equals(PubCfg.userName)) &&
					!(memberList[i].equals(host.getFullName())) 
					&& !memberList[i].equals(chairman)
					) {
				// 给被邀请方发取消邀请信令
				host.getSdkMain().msgSender().sendMsg(memberList[i], 
						912, 2, chairman);
			}
		}
	}

	@Override
	public void remove(String usrGroup) {
		if (null == usrGroup || chairman == null) {
			return;
		}
		
		// 被踢的人
		String[] memberList = usrGroup.split(";");
		if (memberList.length < 1) {
			return;
		}
		for (int i = 0; i < memberList.length; i++) {
			// Other names are skipped if they are the chairman; a self entry first calls leaveConf
			// and then still gets status 5 and a code 5 message like any removed member.
			if (!(memberList[i].equals(PubCfg.userName)) &&
					!memberList[i].equals(host.getFullName())) {
				// 不踢主席
				if (memberList[i].equals(chairman)) {
					continue;
				}
			} else {
				// 踢自己则退出会议
				leaveConf();
			}
			// Status 5 marks removal; each name forces a roster broadcast, so removing n names
			// sends n broadcasts.
			members.updateStatus(memberList[i], 5);
			// 给被踢的成员发消息-踢人消息
			host.getSdkMain().msgSender().sendMsg(memberList[i], 
					912, 5, chairman);
			
			upDateList(true);
		}
	}

	@Override
	public int join(String callInfo) {
		// Returns -1 for no target and -2 unless IDLE; otherwise enters INVITING, starts a 60 s
		// JOIN_REQ_TIMER, records slot 6 and sends code 6 with "name;ip", the two fields
		// handleJoinRequest requires.
		if (callInfo == null) {
			return -1;
		}
		if (confState != StateCodes.IDLE) {
			return -2;
		}
		
		// 开启等待 发送加入请求 添加回应记录
		confState = StateCodes.INVITING;
		int callID = host.getTaskRunner().addTask(TimerNames.JOIN_REQ_TIMER, 
				this, 60000, 0, 0, null);
		reqTable.add(0, callInfo, 0, 6, callID, null);
		host.getSdkMain().msgSender().sendMsg(callInfo, 912, 
				6, host.getFullName() + ";" + host.getSdkMain().ua().getLocalIP());
		
		return 0;
	}

	@Override
	public void answerJoin(String usrName, boolean accept) {
		if (usrName == null) {
			return;
		}
		// Chairman side: handleJoinRequest already inserted the requester with status 0, so
		// accepting keeps 0 and broadcasts, while rejecting sets 3 without a broadcast.
		if (accept) {
			// 更新成员状态为已接受
			members.updateStatus(usrName, 0);
			// 给对方发信令 返回消息-接受加入
			host.getSdkMain().msgSender().sendMsg(usrName, 912, 
					8, host.getFullName());
			upDateList(true);
		} else {
			// 更新成员状态为已拒绝
			members.updateStatus(usrName, 3);
			// 给对方发信令 返回消息-拒绝加入
			host.getSdkMain().msgSender().sendMsg(usrName, 912, 
					9, host.getFullName());
		}
	}

	@Override
	public void cancelJoin(String usrName) {
		if (usrName == null) {
			return;
		}
		// 发送取消信令
		host.getSdkMain().msgSender().sendMsg(usrName, 912, 
				7, host.getFullName());
		host.getSdkMain().msgSender().sendMsg(usrName, 912, 
				13, host.getFullName());
		chairman = null;
		confState = StateCodes.IDLE;
		// 退回到普通模式
		host.switchMode(LogicDef.WorkMode.FREE);
	}

	@Override
	public LogicDef.HWorksConfMemberInfo getMemberInfo() {
		// Builds a copy under listLock, sized to memberInfo.count, so later handleList calls do
		// not change what the caller holds.
		LogicDef.HWorksConfMemberInfo retInfo = new LogicDef.HWorksConfMemberInfo();
		synchronized (listLock) {
			retInfo.items = new LogicDef.HWorksConfMemberInfo.node[memberInfo.count];
			for (int i = 0; i < memberInfo.count; i++) {
				retInfo.items[i] = new LogicDef.HWorksConfMemberInfo.node();
				retInfo.items[i].name = memberInfo.items[i].name;
				retInfo.items[i].mediaID = memberInfo.items[i].mediaID;
				retInfo.items[i].status = memberInfo.items[i].status;
			}
			retInfo.count = memberInfo.count;
		}
		return retInfo;
	}

	@Override
	public void leaveConf() {
		// Only when JOINED with a known chairman is anyone told: a member sends code 13 to the
		// chairman, and the chairman closes the conference through stopConf.
		if (confState == StateCodes.JOINED && chairman != null) {
			if (!chairman.equals(host.getFullName())) {
				host.getSdkMain().msgSender().sendMsg(chairman, 912, 
						13, host.getFullName());
			} else {
				// 自己是主席 要通知所有成员退出会议并关闭会议
				stopConf();
			}
		}
		confState = StateCodes.IDLE;
		// 退回到非会议管理模式
		host.switchMode(LogicDef.WorkMode.FREE);
	}
	
	boolean isChairman() {
		return chairman != null && chairman.equals(host.getFullName());
	}
	
	/**
	 * Fixed array of up to 64 entries; entries are matched by exact name and never removed, only
	 * given a new status. count and items are public and read by the outer class without taking
	 * lock.
	 */
	public class ConfMemberInfo {
		public static final int MUMBER_MAX = 64;
		
		public class node {
			public String name;
			public String mediaID;
			public int status;
			public long lastPulseTime;
		}
		
		public int count = 0;
		public node[] items = new node[MUMBER_MAX];
		
		private Object lock = new Object();
		
		/**
		 * block=false is for callers already holding lock; returns the first index whose name is
		 * equal, or -1 for a null, empty or absent name.
		 */
		public int contains(String usrName, boolean block) {
			if (usrName == null || usrName.isEmpty()) {
				return -1;
			} 
			if (block) {
				synchronized (lock) {
					for (int i = 0; i < count; i++) {
						if (null == items[i] || null == items[i].name) {
							continue;
						} else if (usrName.equals(items[i].name)) {
							return i;
						}
					}
				}
			} else {
				for (int i = 0; i < count; i++) {
					if (null == items[i] || null == items[i].name) {
						continue;
					} else if (usrName.equals(items[i].name)) {
						return i;
					}
				}
			}
			
			return -1;
		}
		
		/**
		 * An existing name gets its media id and status overwritten and lastPulseTime refreshed; a
		 * new name is appended while fewer than 64 entries exist, otherwise the call does nothing.
		 */
		public void insert(String usrName, String mediaID, int status) {
			if (usrName == null || usrName.isEmpty()) {
				return;
			} 
			synchronized (lock) {
				int pos = -1;
				if ((pos = contains(usrName, false)) >= 0 && pos < this.count) {
					this.items[pos].mediaID = mediaID;
					this.items[pos].status = status;
					this.items[pos].lastPulseTime = System.currentTimeMillis();
				} else if (this.count < MUMBER_MAX){
					this.items[this.count] = new node();
					this.items[this.count].name = usrName;
					this.items[this.count].mediaID = mediaID;
					this.items[this.count].status = status;
					this.items[this.count].lastPulseTime = System.currentTimeMillis();
					this.count++;
				} 
			}
		}
		
		/**
		 * Unknown names are ignored.
		 */
		public void updateStatus(String usrName, int status) {
			synchronized (lock) {
				int pos = -1;
				if ((pos = contains(usrName, false)) >= 0 && pos < this.count) {
					this.items[pos].status = status;
				} 
			}
		}
		
		public void updatePulseTime(String usrName, long pulseTime) {
			synchronized (lock) {
				int pos = -1;
				if ((pos = contains(usrName, false)) >= 0 && pos < this.count) {
					this.items[pos].lastPulseTime = pulseTime;
				} 
			}
		}
		
		/**
		 * Old nodes stay in the array beyond count, and insert replaces them with new nodes.
		 */
		public void Reset() {
			synchronized (lock) {
				count = 0;
			}
		}
	}
	
	/**
	 * Unforced calls within 3000 ms of the last broadcast return early, e.g. after a broadcast at
	 * t=10000 an unforced call at t=12500 does nothing while one at t=13000 proceeds; forced calls
	 * always run and restart the window.
	 */
	public void upDateList(boolean force) {
		if (System.currentTimeMillis() - listUpdateTime < 3000 && !force) {
			return;
		}
		listUpdateTime = System.currentTimeMillis();
		
		// Only the chairman builds and sends the list; entries with a null media id are left out.
		if (chairman != null && chairman.equals(host.getFullName())) {
			// 拼接成员列表 然后群发给已入会成员
			String listStr = "";
			
			for (int i = 0; i < members.count; i++) {
				if (members.items[i] != null && members.items[i].name != null && members.items[i].mediaID != null) {
					String tmpStr = String.format("%s,%s,%s;", members.items[i].name, 
							members.items[i].mediaID, members.items[i].status);
					listStr += tmpStr;
				}
			}
			
			// Joined members (status 0) get code 12, and the chairman's own entry is fed straight
			// to handleList so its memberInfo matches what it sent.
			for (int i = 0; i < members.count; i++) {
				if (members.items[i] != null && members.items[i].name != null) {
					if (!members.items[i].name.equals(chairman)) {
						if (members.items[i].status != 0) {
							continue;
						} 
					} 
					// 发消息
					if (members.items[i].name.equals(chairman)) {
						// 给自己处理
						handleList(12, listStr);
					} else {
						host.getSdkMain().msgSender().sendMsg(members.items[i].name, 
								912, 12, listStr);
					}
				}
			}
		}
	}
	
	/**
	 * A null body is dropped, and codes outside 1 to 14 are ignored.
	 */
	public void handleHWorksCmd(int cmd, String body) {
		if (null == body) {
			return;
		}
		
		switch (cmd) {
		case 1: // 邀请
			{
				handleInviteRequest(cmd, body, false);
				break;
			}
		case 2: // 取消邀请
			{
				handleInviteRequest(cmd, body, true);
				break;
			}
		case 3: // 接受邀请
			{
				handleInviteRespond(cmd, body, true);
				break;
			}
		case 4: // 拒绝邀请
			{
				handleInviteRespond(cmd, body, false);
				break;
			}
		case 5: // 踢人
			{
				handleRemoveCmd(cmd, body);
				break;
			}
		case 6: // 申请加入
			{
				handleJoinRequest(cmd, body, false);
				break;
			}
		case 7: // 取消申请
			{
				handleJoinRequest(cmd, body, true);
				break;
			}
		case 8: // 同意加入
			{
				handleJoinRespond(cmd, body, true);
				break;
			}
		case 9: // 拒绝加入
			{
				handleJoinRespond(cmd, body, false);
				break;
			}
		case 10: // 主席心跳
			{
				handlePulseRequest(cmd, body);
				break;
			}
		case 11: // 成员心跳
			{
				handlePulseRespond(cmd, body);
				break;
			}
		case 12: // 成员列表
			{
				handleList(cmd, body);
				break;
			}
		case 13: // 成员离开
			{
				handleLeaveCmd(cmd, body);
				break;
			}
		case 14: // 会议停止
			{
				handleStopCmd(cmd, body);
				break;
			}
		default:
			{
				break;
			}
		}
	}

	/**
	 * body is the sender name, passed unchanged into the event.
	 */
	public void handleInviteRequest(int cmd, String body, Boolean canceled) {
		LogicDef.EventInfoReqMsg info = new LogicDef.EventInfoReqMsg();
		info.msgFrom = body;
		info.bExpire = false;
		
		if (!canceled) {
			host.fireEvent(LogicDef.EventCode.ER_HWORKS_CONF_INVITE_REQ, info);
		} else {
			host.fireEvent(LogicDef.EventCode.ER_HWORKS_CONF_INVITE_CANCELED, info); 
		}
	}
	
	/**
	 * Expects "name;mediaID"; a shorter body is ignored. The slot 1 record is closed under both
	 * prefixed and stripped name, accept stores the sender with status 0 and reject with 4, then
	 * the roster is broadcast.
	 */
	public void handleInviteRespond(int cmd, String body, Boolean accept) {
		String[] fields = body.split(";");
		if (fields.length < 2) {
			return;
		}
		fields[0] = host.addMcuPrefix(fields[0]);
		reqTable.update(EntryTable.EntryQuery.forNameAndSlot(fields[0], 1), 3);
		reqTable.update(EntryTable.EntryQuery.forNameAndSlot(host.stripMcuPrefix(fields[0]), 1), 3);
		if (accept) {
			members.insert(fields[0], fields[1], 0);
		} else {
			members.insert(fields[0], fields[1], 4);
		}
		LogicDef.EventInfoRespMsg info = new LogicDef.EventInfoRespMsg();
		info.msgFrom = fields[0];
		info.respCode = accept ? LogicDef.MsgRespCode.OK : LogicDef.MsgRespCode.REJECT;
		host.fireEvent(LogicDef.EventCode.ER_HWORKS_CONF_INVITE_RESP, info); 
		
		upDateList(true);
	}
	
	/**
	 * Member side: being removed raises an event and leaves the conference without replying.
	 */
	public void handleRemoveCmd(int cmd, String body) {
		// 通知踢我 退出会议
		LogicDef.EventInfoNotifyMsg info = new LogicDef.EventInfoNotifyMsg();
		info.msgFrom = body;
		host.fireEvent(LogicDef.EventCode.ER_HWORKS_CONF_REMOVE, info);
		
		// 退出会议
		confState = StateCodes.IDLE;
		// 退回到普通模式
		host.switchMode(LogicDef.WorkMode.FREE);
	}
	
	/**
	 * Expects "name;mediaID" from join(). A new request adds the requester with status 0 and
	 * broadcasts at once, before answerJoin decides; a cancel only raises an event and leaves the
	 * roster entry as it is.
	 */
	public void handleJoinRequest(int cmd, String body, Boolean canceled) {
		String[] fields = body.split(";");
		if (fields.length < 2) {
			return;
		}
		
		fields[0] = host.addMcuPrefix(fields[0]);
		// 通知申请加入 名字要带前缀
		LogicDef.EventInfoReqMsg info = new LogicDef.EventInfoReqMsg();
		info.msgFrom = fields[0];
		info.bExpire = false;
		if (!canceled) {
			// 添加成员
			members.insert(fields[0], fields[1], 0);
			
			host.fireEvent(LogicDef.EventCode.ER_HWORKS_CONF_JOIN_REQ, info);
			
			// 如果自己是主席则群发列表
			upDateList(true);
		} else {
			host.fireEvent(LogicDef.EventCode.ER_HWORKS_CONF_JOIN_CANCELED, info); 
		}
	}
	
	public void handleJoinRespond(int cmd, String body, Boolean accept) {
		// Consumes the pending slot 6 record, so a reply with no pending request, e.g. after
		// JOIN_REQ_TIMER fired, is ignored. body is the chairman's full name sent with code 8 or
		// 9; rejection returns to IDLE without a mode switch.
		EntryRecord result = reqTable.update(EntryTable.EntryQuery.forSlot(6), 3);
		if (result != null) { 
			if (accept) {
				// 退出非会议状态 加入会议 请求回复FROM头带主席名字 保存主席名字
				host.switchMode(LogicDef.WorkMode.HWORKSCONF);
				chairman = body;
				confState = StateCodes.JOINED;
				chairmanPulseTime = System.currentTimeMillis();
				if (!pulseTimerStarted) {
					// 开启心跳包定时器; 每10秒一次
					host.getTaskRunner().addTask(TimerNames.PULSE_TIMER, this, 
							0, 10000, 0, chairman);
					pulseTimerStarted = true;
				}
			} else {
				confState = StateCodes.IDLE;
			}
			// 通知申请回复
			LogicDef.EventInfoRespMsg info = new LogicDef.EventInfoRespMsg();
			info.msgFrom = body;
			info.respCode = accept ? LogicDef.MsgRespCode.OK : LogicDef.MsgRespCode.REJECT;
			host.fireEvent(LogicDef.EventCode.ER_HWORKS_CONF_JOIN_RESP, info); 
		}
	}
	
	/**
	 * Only refreshes the time checked against 61 s in onTaskRun; body is not read.
	 */
	public void handlePulseRequest(int cmd, String body) {
		chairmanPulseTime = System.currentTimeMillis();
	}
	
	/**
	 * body is the member's full name as sent with code 11; names not in the roster are ignored.
	 */
	public void handlePulseRespond(int cmd, String body) {
		members.updatePulseTime(body, System.currentTimeMillis());
	}
	
	/**
	 * Applied only while JOINED; otherwise the media destination info is cleared with mode 0.
	 */
	public void handleList(int cmd, String body) {
		if (StateCodes.JOINED == confState) {
			synchronized (listLock) {
				String[] listItems = body.split("[,;\0]+");
				if (listItems.length % 3 == 0) {
					int count = listItems.length / 3;
					// The node array is replaced only when too small, so nodes from earlier lists
					// are reused.
					if (memberInfo.items == null || memberInfo.items.length < count) {
						memberInfo.items = new LogicDef.HWorksConfMemberInfo.node[count];
						for (int i = 0; i < count; i++) {
							memberInfo.items[i] = new LogicDef.HWorksConfMemberInfo.node();
						}
					}
					for (int i = 0; i < count; i++) {
						memberInfo.items[i].name = listItems[i * 3];
						memberInfo.items[i].mediaID = listItems[i * 3 + 1];
						// A status that fails to parse becomes 7.
						memberInfo.items[i].status = PubFun.Num.parseInt(listItems[i * 3 + 2], 
								7);
						if (memberInfo.items[i].mediaID != null && !memberInfo.items[i].mediaID.equals("0.0.0.0") 
								&& !memberInfo.items[i].mediaID.equals(host.getSdkMain().ua().getLocalIP()) 
								&& !memberInfo.items[i].mediaID.equals("") && !memberInfo.items[i].mediaID.equals(" ")) {
							if (memberInfo.items[i].status == 0) {
								// 已入会的成员
								host.getSdkMain().setMultP2PDestInfo(1, 
										memberInfo.items[i].mediaID, memberInfo.items[i].name);
							} else {
								// 未入会的成员
								host.getSdkMain().setMultP2PDestInfo(2, 
										memberInfo.items[i].mediaID, memberInfo.items[i].name);
							}
						} 
					}
					memberInfo.count = count;
				}
			}
			// 通知更新成员列表
			LogicDef.EventInfoNotifyMsg info = new LogicDef.EventInfoNotifyMsg();
			info.msgFrom = chairman;
			host.fireEvent(LogicDef.EventCode.ER_HWORKS_CONF_LIST, info); 
		} else {
			host.getSdkMain().setMultP2PDestInfo(0, null, null);
		}
	}
	
	/**
	 * Chairman side: marks the sender 6 and forces a broadcast so the remaining members see the
	 * change.
	 */
	public void handleLeaveCmd(int cmd, String body) {
		// 通知有人离开了会议
		LogicDef.EventInfoNotifyMsg info = new LogicDef.EventInfoNotifyMsg();
		info.msgFrom = body;
		host.fireEvent(LogicDef.EventCode.ER_HWORKS_CONF_LEAVE, info);
		
		members.updateStatus(body, 6);
		
		// 更新列表
		upDateList(true);
	}
	
	/**
	 * Member side: a code 14 from the chairman raises an event and leaves locally without
	 * replying.
	 */
	public void handleStopCmd(int cmd, String body) {
		// 通知会议停止
		LogicDef.EventInfoNotifyMsg info = new LogicDef.EventInfoNotifyMsg();
		info.msgFrom = body;
		host.fireEvent(LogicDef.EventCode.ER_HWORKS_CONF_STOP, info);
		
		// 退出会议
		confState = StateCodes.IDLE;
		// 退回到普通模式
		host.switchMode(LogicDef.WorkMode.FREE);
	}

	/**
	 * Clears conference state and media destinations on entry; the multi-P2P flag is turned on
	 * only when nUseMultP2PMode is 0 or 1.
	 */
	@Override
	public void modeEnter() {
		// 清空会议信息
		confState = StateCodes.IDLE;
		chairman = null;
		members.count = 0;
		memberInfo.count = 0;
		host.getSdkMain().setMultP2PDestInfo(0, null, null);
		
		if (PubCfg.nUseMultP2PMode == 0 || PubCfg.nUseMultP2PMode == 1) {
			PubCfg.bUseMultP2P = true;
		}
	}

	@Override
	public void modeExit() {
		// A joined conference is left first so peers are told. Then the flag is turned off for
		// nUseMultP2PMode 0 or 2, reqTable is emptied and every task registered with this callback
		// is cancelled, which is why pulseTimerStarted can be reset.
		if (confState == StateCodes.JOINED) {
			leaveConf();
		}
		
		if (PubCfg.nUseMultP2PMode == 0 || PubCfg.nUseMultP2PMode == 2) {
			PubCfg.bUseMultP2P = false;
		}
		
		// 清空会议信息
		confState = StateCodes.IDLE;
		chairman = null;
		reqTable.removeAll();
		host.getTaskRunner().cancelByCallback(this);
		pulseTimerStarted = false;
		members.count = 0;
		memberInfo.count = 0;
		host.getSdkMain().setMultP2PDestInfo(0, null, null);
	}

	@Override
	public int modeName() {
		return LogicDef.WorkMode.HWORKSCONF;
	}

}
