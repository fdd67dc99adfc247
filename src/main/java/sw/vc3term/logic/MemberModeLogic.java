/*
 * Runs the member (participant) side of a terminal conference: joining or being invited,
 * hand-raising, leaving, watching the chairman's heartbeat, and applying remote settings. Public
 * calls and incoming-message handlers (`join`, `inviteMember`, `onJoinResponse` and similar) send
 * protocol commands built by `TermProtoDef.conf` and record pending requests in two `EntryTable`s.
 * Those requests are keyed by command slot and carry a scheduler task id that later comes back as
 * the event's `transNum`. `onTaskRun` receives every timer and deferred command and tells them
 * apart by name. The `state`, `confId` and `chairman` fields gate nearly every handler, and
 * `attach` must run before anything that touches the tables or `confSiblings`.
 */
package sw.vc3term.logic;

import sw.pub.LogFile;
import sw.pub.PubFun;
import sw.pub.TermProtoDef;
import sw.vc3term.sdk.SdkDef;

class MemberModeLogic implements LogicDef.IModeMember, LogicMainImpl.LogicMode, TaskScheduler.TaskCallback {
    private static final String LOG_TAG = "ModeMember";

    /**
     * Task names passed to `addTask`. `onTaskRun` compares names with `==`, so a task is
     * recognized only when it was added with these same constants.
     */
    class TimerNames {
        public static final String joinReqTimer = "JoinReqTimer";
        public static final String inviteRspTimer = "InviteRspTimer";
        public static final String memberHandTimer = "MemberHandTimer";
        public static final String memberPulseTimer = "MemberPulseTimer";
        public static final String setVideoBandMax = "SetVideoBandMax";
        public static final String setVideoCodecMode = "SetVideoCodecMode";
        public static final String termNotifyConfig = "TermNotifyConfig";
    }

    /**
     * Values held in `state`: IDLE means no meeting, WAITING means a join request is pending with
     * the chairman, and ACTIVE means in the meeting with the heartbeat timer running.
     */
    class InviteState
    {
        public static final int IDLE = 0;
        public static final int WAITING = 1;
        public static final int ACTIVE = 2;
    }

    // 本端业务状态(IDLE/WAITING/ACTIVE)
    private int state;
    // 当前正在进行的会议id
    private int confId;
    // 当前正在进行的会议的主席号码
    private String chairman;
    // 当前正在进行的会议的被邀会场列表
    private LogicDef.ConfSiblings confSiblings;
    // 上次收到主席心跳时间
    private long lastPulseMillis;
    // 最大视频带宽
    private int videoBandMax;

    // 入会邀请列表
    public EntryTable inviteList;
    // 申请发言和举手情况
    private EntryTable handList;

    // 状态机上下文
    private LogicMainImpl context;

    /**
     * Leaves the tables, `confSiblings` and `context` null until `attach`, so no other method may
     * run before it. The bandwidth starts at 512 and is restored to the encoder on `modeExit`.
     */
    public MemberModeLogic()
    {
        context = null;
        inviteList = null;
        handList = null;
        state = InviteState.IDLE;
        confId = 0;
        chairman = null;
        confSiblings = null;
        lastPulseMillis = 0;
        videoBandMax = 512;
    }

    /**
     * Creates both tables on the context's task runner and the sibling holder. `modeEnter` writes
     * `confSiblings.count`, so this must come first.
     */
    public void attach(LogicMainImpl logicMain) {
        context = logicMain;
        inviteList = new EntryTable();
        inviteList.init(context.getTaskRunner());
        handList = new EntryTable();
        handList.init(context.getTaskRunner());
        confSiblings = new LogicDef.ConfSiblings();
    }

    /**
     * Releases and nulls the two tables. `confSiblings` and `context` stay as they are.
     */
    public void release() {
        if (inviteList != null) {
            inviteList.release();
            inviteList = null;
        }

        if (handList != null) {
            handList.release();
            handList = null;
        }
    }

    /**
     * Resets the meeting identity and empties the sibling list without freeing its array, which
     * `updateSiblings` reuses.
     */
    @Override
    public void modeEnter() {
        state = InviteState.IDLE;
        confId = 0;
        chairman = null;
        confSiblings.count = 0;
    }

    /**
     * When leaving during a meeting, tells the chairman and puts the last chairman-set bandwidth
     * back into the encoder config with codec mode -1. The state reset, table clearing and
     * `cancelByCallback` then stop every pending timer of this object, including the 5 s heartbeat
     * check. After that, no stale timer can fire into the IDLE state.
     */
    @Override
    public void modeExit() {
        // 如果在会议中，离开会议
        if (state == InviteState.ACTIVE) {
            int cmd = TermProtoDef.conf(110, confId);
            context.getSdkMain().msgSender().sendMsg(chairman, cmd, 0, context.getUserName());
            SdkDef.VideoCfg videoCfg = context.getSdkMain().config().getVideoCfg(false);
            videoCfg.encBitrate = videoBandMax;
            videoCfg.modeMemberCodecMode = -1;
            context.getSdkMain().config().setVideoCfg(videoCfg, true);
        }
        state = InviteState.IDLE;
        confId = 0;
        chairman = null;
        inviteList.removeAll();
        handList.removeAll();
        context.getTaskRunner().cancelByCallback(this);
        context.getSdkMain().msgSender().sendMcuCmd(1002, 2, "");
    }

    @Override
    public int modeName() {
        return LogicDef.WorkMode.MEMBER;
    }

    /**
     * Asks chairman `number` to admit this terminal to conference `confIdEx`, and only proceeds
     * when the current mode reports 1 and the number is non-empty. It returns the 60 s join
     * timer's id as a transaction id, or 0 on rejection. The id is also stored in the `handList`
     * entry, so `onJoinResponse` or the timeout can echo it as `transNum`.
     */
    @Override
    public int join(String number, int confIdEx)   {
        int timerId = 0;
        if (context.getModeName() != 1 || number == null || number.length() <= 0) {
            LogFile.e(LOG_TAG, "无效的申请入会");
            return timerId;
        }

        // Switches mode before setting the fields, because `modeEnter` clears `state`, `confId`
        // and `chairman`.
        context.switchMode(LogicDef.WorkMode.MEMBER);

        state = InviteState.WAITING;
        confId = confIdEx;
        chairman = number;

        timerId = context.getTaskRunner().addTask(TimerNames.joinReqTimer, this, 60000, 0, 0, null);
        int cmd = TermProtoDef.conf(116, confIdEx);
        handList.add(0, number, 0, cmd, timerId, null);
        context.getSdkMain().msgSender().sendMsg(number, cmd, 0, context.getUserName());

        return timerId;
    }

    /**
     * Withdraws a pending join by updating its `handList` entry and sending a conf(118) command to
     * the chairman. The code checks for a pending invite under conf(103,1) or conf(103,2). If one
     * exists, it stays in member mode so the invite can still be answered. Otherwise it drops to
     * FREE.
     */
    @Override
    public void cancelJoin() {
        if (state != InviteState.WAITING) {
            LogFile.e(LOG_TAG, "无效的取消入会");
            return;
        }

        int cmd = TermProtoDef.conf(116, confId);
        handList.update(EntryTable.EntryQuery.forSlot(cmd), 3);
        cmd = TermProtoDef.conf(118, confId);
        context.getSdkMain().msgSender().sendMsg(chairman, cmd, 0, context.getUserName());

        cmd = TermProtoDef.conf(103, 1);
        EntryRecord entry = inviteList.find(EntryTable.EntryQuery.forSlot(cmd));
        if (entry == null) {
            cmd = TermProtoDef.conf(103, 2);
            entry = inviteList.find(EntryTable.EntryQuery.forSlot(cmd));
        }
        if (entry == null) {
            context.switchMode(LogicDef.WorkMode.FREE);
        }
    }

    // 退出会议模式
    @Override
    public void leave() {
        // 如果在会议中，离开会议
        if (state == InviteState.ACTIVE) {
            int cmd = TermProtoDef.conf(110, confId);
            context.getSdkMain().msgSender().sendMsg(chairman, cmd, 0, context.getUserName());
        } else {
            LogFile.e(LOG_TAG, "无效的离开会议");
        }
        context.switchMode(LogicDef.WorkMode.FREE);
    }

    // 离开会议，但保持在与会者模式
    @Override
    public void leaveButStillInMemberMode() {
        // 如果在会议中，离开会议
        if (state == InviteState.ACTIVE) {
            int cmd = TermProtoDef.conf(110, confId);
            context.getSdkMain().msgSender().sendMsg(chairman, cmd, 0, context.getUserName());
            state = InviteState.IDLE;
            // 离开会议时，会议id清零
            confId = 0;
            chairman = null;
        } else {
            LogFile.e(LOG_TAG, "无效的离开会议");
        }
    }

    // 在会议中申请发言
    @Override
    public int hand() {
        int timerId = 0;
        if (state != InviteState.ACTIVE) {
            LogFile.e(LOG_TAG, "无效的申请发言(不在会议中)");
            return timerId;
        }
        int cmd = TermProtoDef.conf(112, confId);
        if (handList.find(EntryTable.EntryQuery.forSlot(cmd)) == null) {
            timerId = context.getTaskRunner().addTask(TimerNames.memberHandTimer, this, 60000, 0, 0, null);
            handList.add(0, chairman, 0, cmd, timerId, null);
            context.getSdkMain().msgSender().sendMsg(chairman, cmd, 0, context.getUserName());
        } else {
            LogFile.e(LOG_TAG, "无效的申请发言(正在申请中)");
        }
        return timerId;
    }

    // 在会议中取消申请发言
    @Override
    public void cancelHand() {
        if (state == InviteState.ACTIVE) {
            int cmd = TermProtoDef.conf(112, confId);
            handList.update(EntryTable.EntryQuery.forSlot(cmd), 3);
        }
    }

    @Override
    public String getChairman() {
        return chairman;
    }

    @Override
    public LogicDef.ConfSiblings getSiblings() {
        return confSiblings;
    }

    /**
     * Finds the pending invite from `number`, trying the conf(103,1) slot first and then
     * conf(103,2), and updates it. `entry.data` holds the invite's conference id as an `Integer`,
     * stored by `inviteMember`. Accepting answers with conf(104), and refusing answers with
     * conf(105) carrying the invite's own conference id.
     */
    @Override
    public void answerInvite(String number, boolean accept)
    {
        int cmd = TermProtoDef.conf(103, 1);
        EntryRecord entry = inviteList.update(EntryTable.EntryQuery.forNameAndSlot(number, cmd), 3);
        if (entry == null) {
            cmd = TermProtoDef.conf(103, 2);
            entry = inviteList.update(EntryTable.EntryQuery.forNameAndSlot(number, cmd), 3);
        }
        if (entry == null || entry.name == null || entry.data == null) {
            LogFile.i(LOG_TAG, "对入会邀请回复无效(没有匹配的邀请)");
            return;
        }
        if (accept) {
            // Cycles the mode through FREE before MEMBER. `confId` and `chairman` are assigned
            // only after both switches, because `modeEnter` and `modeExit` reset them.
            context.switchMode(LogicDef.WorkMode.FREE);
            context.switchMode(LogicDef.WorkMode.MEMBER);
            context.getSdkMain().mediaGraph().setTalkPeer(number);
            // 同意邀请后保存会议 id 和主席
            confId = (Integer)entry.data;
            chairman = entry.name;
            // The capability message 304 is sent only when bit 0x100 of the terminal capability is
            // set, and it carries the whole capability word.
            if ((context.getLogicListener().getTermCapability() & 0x100) != 0)
                context.getSdkMain().msgSender().sendMsg(number, 304,
                    context.getLogicListener().getTermCapability(), context.getUserName());
            cmd = TermProtoDef.conf(104, confId);
            context.getSdkMain().msgSender().sendMsg(number, cmd, 0, context.getUserName());
            enterMeetingMode();
        } else {
            cmd = TermProtoDef.conf(105, (Integer)entry.data);
            context.getSdkMain().msgSender().sendMsg(number, cmd, 0, context.getUserName());
        }
    }

    /**
     * Handles every task this object schedules. The timeout branches check `state` as well as the
     * name, so a timer firing after its phase has ended is ignored. The remote-setting tasks from
     * `onCommand` land here, where they change the encoder config or run `applyRemoteConfig`.
     */
    @Override
    public void onTaskRun(TaskScheduler.TaskInfo timerEvent) {
        if (timerEvent.name == TimerNames.joinReqTimer && state == InviteState.WAITING) {
            LogFile.i(LOG_TAG, "参会对方响应超时");
            int cmd = TermProtoDef.conf(116, confId);
            EntryRecord entry = handList.update(EntryTable.EntryQuery.forSlot(cmd), 3);
            if (entry != null) {
                LogicDef.EventInfoRespMsg info = new LogicDef.EventInfoRespMsg();
                info.transNum = entry.taskId;
                info.msgFrom = entry.name;
                info.respCode = LogicDef.MsgRespCode.TIMEOUT;
                context.fireEvent(LogicDef.EventCode.ER_CONF_JOIN_RESP, info);
                context.switchMode(LogicDef.WorkMode.FREE);
            }
        } else if (timerEvent.name == TimerNames.inviteRspTimer && timerEvent.payload != null) {
            LogFile.i(LOG_TAG, "接受入会邀请UI响应超时");
            String number = (String)timerEvent.payload;
            int cmd = TermProtoDef.conf(103, timerEvent.arg);
            EntryRecord entry = inviteList.update(EntryTable.EntryQuery.forNameAndSlot(number, cmd), 3);
            if (entry != null) {
                LogicDef.EventInfoReqMsg info = new LogicDef.EventInfoReqMsg();
                info.msgFrom = entry.name;
                info.bExpire = true;
                context.fireEvent(LogicDef.EventCode.ER_CONF_INVITE_REQ, info);
                cmd = TermProtoDef.conf(105, timerEvent.arg);
                context.getSdkMain().msgSender().sendMsg(number, cmd, 0, context.getUserName());
            }
        } else if (timerEvent.name == TimerNames.memberHandTimer && state == InviteState.ACTIVE) {
            LogFile.i(LOG_TAG, "举手发言对方响应超时");
            int cmd = TermProtoDef.conf(112, confId);
            EntryRecord entry = handList.update(EntryTable.EntryQuery.forSlot(cmd), 3);
            if (entry != null) {
                LogicDef.EventInfoRespMsg info = new LogicDef.EventInfoRespMsg();
                info.transNum = entry.taskId;
                info.msgFrom = entry.name;
                info.respCode = LogicDef.MsgRespCode.TIMEOUT;
                context.fireEvent(LogicDef.EventCode.ER_CONF_HAND_RESP, info);
            }
        } else if (timerEvent.name == TimerNames.memberPulseTimer && state == InviteState.ACTIVE) {
            // The heartbeat task runs every 5000 ms. It fires the disconnect only after more than
            // 61000 ms without a pulse, for example a last pulse at t=0 seen as stale at the check
            // near t=65000.
            if (System.currentTimeMillis() - lastPulseMillis > 60000 + 1000) {
                LogFile.i(LOG_TAG, "与主席失去联系");
                LogicDef.EventInfoNotifyMsg info = new LogicDef.EventInfoNotifyMsg();
                info.msgFrom = chairman;
                context.fireEvent(LogicDef.EventCode.ER_CONF_CHAIRMAN_DISCONNECT, info);
                context.switchMode(LogicDef.WorkMode.FREE);
            }
        } else if (timerEvent.name == TimerNames.setVideoBandMax) {
            if (state == InviteState.ACTIVE) {
                SdkDef.VideoCfg videoCfg = context.getSdkMain().config().getVideoCfg(false);
                videoBandMax = timerEvent.arg;
                LogicDef.EventInfoNotifyMsg info = new LogicDef.EventInfoNotifyMsg();
                info.msgFrom = chairman;
                info.iMsg = videoBandMax;
                context.fireEvent(LogicDef.EventCode.ER_CONF_SET_VIDEOBANDMAX, info);
                videoCfg.encBitrate = timerEvent.arg;
                context.getSdkMain().config().setVideoCfg(videoCfg, true);
            }
        } else if (timerEvent.name == TimerNames.setVideoCodecMode) {
            if (state == InviteState.ACTIVE) {
                LogFile.i(LOG_TAG, "SET_VIDEOCODECMODE 设置码流发送模式 " + timerEvent.arg + ", SET_VIDEOBANDMAX 设置发送带宽 " + videoBandMax);
            }
        } else if (timerEvent.name == TimerNames.termNotifyConfig) {
            applyRemoteConfig(timerEvent.payload.toString());
        }
    }

    /**
     * Parses a settings message of the form "sender,xMASK[,v1/v2/...]", splitting on commas and
     * NUL runs. Without an "x" or "X" prefix the mask stays 0, nothing is processed and no reply
     * is sent. Mask bits 0 to 6 select settings in bit order. When values are present, each set
     * bit fires an `ER_REMOTE_SETTING` event. Without values, the current settings are read into
     * `reportCfg`. A reply of type 307/13 goes back to the sender either way.
     */
    public void applyRemoteConfig(String msg){
        String[] items = msg.split("[,\0]+");
        if (items.length < 2) {
            return;
        }
        int bmask = 0;
        if (items[1] != null && items[1].length() > 0) {
            char fc = items[1].charAt(0);
            if (fc == 'x' || fc == 'X') {
                // The text after the "x" is parsed with radix 16 and fallback 0. For example, "x5"
                // gives mask 5, which selects bit 0 (bandwidth) and bit 2 (capture size).
                bmask = PubFun.Num.parseIntEx(items[1].substring(1), 16, 0);
            }
        }

        String[] values = null;
        if (items.length >= 3) {
            values = items[2].split("[/\0]+");
        }

        int count = 0;
        String[] reportCfg = new String[7];

        SdkDef.VideoCfg videoCfg = context.getSdkMain().config().getVideoCfg(false);
        LogicDef.EventInfoRemoteConfig configInfo;

        // 按掩码位依次处理各项配置：有值则设置，无值则读取当前值
        int bitmask = bmask;
        // `count` advances once per set bit, including bits whose value is missing, so the values
        // are matched to set bits by position. For "8001,x5,1024/640x360", bit 0 takes "1024" and
        // bit 2 takes "640x360". Shifting the mask ends the loop early once no higher bits remain.
        for (int i = 0; (bitmask != 0) && i < 7; i++, bitmask >>= 1) {
            if ((bitmask & 1) == 0) {
                continue;
            }

            switch (i) {
                case 0: {
                    if (values == null || values.length <= 0) {
                        reportCfg[count] = "" + videoCfg.encBitrate;
                        break;
                    }
                    if (count >= values.length) {
                        break;
                    }
                    configInfo = new LogicDef.EventInfoRemoteConfig();
                    configInfo.Attribute = 70;
                    // Bandwidth falls back to 256 when the value does not parse, and the raw text
                    // is kept as the description.
                    configInfo.Value = PubFun.Num.parseInt(values[count], 256);
                    configInfo.description = values[count];
                    context.fireEvent(LogicDef.EventCode.ER_REMOTE_SETTING, configInfo);
                }
                break;
                case 1: {
                    if (values == null || values.length <= 0) {
                        reportCfg[count] = "" + videoCfg.capFps;
                        break;
                    }
                    if (count >= values.length) {
                        break;
                    }
                    configInfo = new LogicDef.EventInfoRemoteConfig();
                    configInfo.Attribute = 71;
                    configInfo.Value = PubFun.Num.parseInt(values[count], 30);
                    configInfo.description = values[count];
                    context.fireEvent(LogicDef.EventCode.ER_REMOTE_SETTING, configInfo);
                }
                break;
                case 2:
                // Bits 2 and 3 share one setting: a "WxH" capture size with fallbacks 640 and 480.
                // A query reports the capture config, read with `true` rather than `false`, as
                // "WxH". If both bits are set, each consumes its own value slot.
                case 3: {
                    if (values == null || values.length <= 0) {
                        SdkDef.VideoCfg capCfg = context.getSdkMain().config().getVideoCfg(true);
                        reportCfg[count] = capCfg.capWidth + "x" + capCfg.capHeight;
                        break;
                    }
                    if (count < values.length && values[count] != null) {
                        String[] sizeValues = values[count].split("[x\0]+");
                        configInfo = new LogicDef.EventInfoRemoteConfig();
                        configInfo.Attribute = 72;
                        configInfo.Value = sizeValues.length > 0 ? PubFun.Num.parseInt(sizeValues[0], 640) : 640;
                        configInfo.ValueEx = sizeValues.length > 1 ? PubFun.Num.parseInt(sizeValues[1], 480) : 480;
                        configInfo.description = String.format("%d*%d", configInfo.Value, configInfo.ValueEx);
                        context.fireEvent(LogicDef.EventCode.ER_REMOTE_SETTING, configInfo);
                    }
                }
                break;
                case 4: {
                    if (values == null || values.length <= 0) {
                        // Volumes are exchanged in tenths. A current input volume of 80 is
                        // reported as "8", and a set value of "8" becomes 80. An unparsable value
                        // falls back to 50, giving 500.
                        reportCfg[count] = "" + context.getLogicListener().getAudioInVolume(0) / 10;
                        break;
                    }
                    if (count >= values.length) {
                        break;
                    }
                    configInfo = new LogicDef.EventInfoRemoteConfig();
                    configInfo.Attribute = 81;
                    configInfo.Value = PubFun.Num.parseInt(values[count], 50) * 10;
                    configInfo.description = String.valueOf(configInfo.Value);
                    context.fireEvent(LogicDef.EventCode.ER_REMOTE_SETTING, configInfo);
                }
                break;
                case 5: {
                    if (values == null || values.length <= 0) {
                        reportCfg[count] = "" + context.getLogicListener().getAudioOutVolume(0) / 10;
                        break;
                    }
                    if (count >= values.length) {
                        break;
                    }
                    configInfo = new LogicDef.EventInfoRemoteConfig();
                    configInfo.Attribute = 82;
                    configInfo.Value = PubFun.Num.parseInt(values[count], 50) * 10;
                    configInfo.description = String.valueOf(configInfo.Value);
                    context.fireEvent(LogicDef.EventCode.ER_REMOTE_SETTING, configInfo);
                }
                break;
                case 6: {
                    if (values == null || values.length <= 0) {
                        reportCfg[count] = "" + videoCfg.fecLostPercent;
                        break;
                    }
                    if (count >= values.length) {
                        break;
                    }
                    configInfo = new LogicDef.EventInfoRemoteConfig();
                    configInfo.Attribute = 73;
                    configInfo.Value = PubFun.Num.parseInt(values[count], 5);
                    configInfo.description = values[count];
                    context.fireEvent(LogicDef.EventCode.ER_REMOTE_SETTING, configInfo);
                }
                break;
                default:
                    continue;
            }
            ++count;
        }

        // In the set case the reply only echoes the sender's full name and the mask, for example
        // "name,x5,".
        if (bmask != 0 && values != null && values.length > 0) {
            // 设置远程参数并回复成功
            String replyCfg = String.format("%s,x%x,", context.getFullName(), bmask);
            context.getSdkMain().msgSender().sendMsg(items[0], 307, 13, replyCfg);
        } else if (bmask != 0) {
            // 获取远程参数并回复
            String replyCfg = String.format("%s,x%x,", context.getFullName(), bmask);
            // In the query case each reported value is followed by "/". With mask x3, encBitrate
            // 512 and capFps 25, the reply is "name,x3,512/25/".
            for (int i = 0; i < count; ++i) {
                replyCfg += reportCfg[i];
                replyCfg += "/";
            }
            context.getSdkMain().msgSender().sendMsg(items[0], 307, 13, replyCfg);
        }

    }

    // 事件接口

    public void inviteMember(String number, int confIdEx)
    {
        if (number == null || number.length() <= 0) {
            return;
        }

        int timerId = context.getTaskRunner().addTask(TimerNames.inviteRspTimer, this, 60000, 0, confIdEx, number);
        int cmd = TermProtoDef.conf(103, confIdEx);
        inviteList.add(2, number, 0, cmd, timerId, confIdEx);

        if (chairman != null && chairman.length() > 0 && number.compareTo(chairman) != 0 && state == InviteState.ACTIVE) {
            cmd = TermProtoDef.conf(106, confId);
            String msgInfo = context.getUserName() + " " + number;
            context.getSdkMain().msgSender().sendMsg(chairman, cmd, 0, msgInfo);
        }

        LogicDef.EventInfoReqMsg info = new LogicDef.EventInfoReqMsg();
        info.msgFrom = number;
        info.bExpire = false;
        info.iMsg = confIdEx;
        context.fireEvent(LogicDef.EventCode.ER_CONF_INVITE_REQ, info);
    }

    /**
     * Passes the number and conference id to the UI as `ER_CONF_INVITE_CANCELED`. The state check
     * at the end has no effect on any field or message.
     */
    public void onMemberAdded(String number, int confIdEx)
    {
        if (number == null || number.length() <= 0) {
            return;
        }

        int cmd = TermProtoDef.conf(103, confIdEx);
        LogicDef.EventInfoNotifyMsg info = new LogicDef.EventInfoNotifyMsg();
        info.msgFrom = number;
        info.iMsg = confIdEx;
        context.fireEvent(LogicDef.EventCode.ER_CONF_INVITE_CANCELED, info);
        if (state == InviteState.ACTIVE && chairman != null)
        {
            chairman.compareTo(number);
        }
    }

    /**
     * A kick-out is accepted only from the current chairman during a meeting. It fires
     * `ER_CONF_KICKOUT` and falls back to FREE mode, whose exit path sends the leave command.
     */
    public void onKicked(String number)
    {
        if (state == InviteState.ACTIVE && number != null && number.compareTo(chairman) == 0) {
            LogicDef.EventInfoReqMsg info = new LogicDef.EventInfoReqMsg();
            info.msgFrom = number;
            info.bExpire = false;
            context.fireEvent(LogicDef.EventCode.ER_CONF_KICKOUT, info);
            context.switchMode(LogicDef.WorkMode.FREE);
        } else {
            LogFile.i(LOG_TAG, "收到无效的被请出会消息");
        }
    }

    /**
     * Accepts the chairman's answer only while WAITING, and returns true only when the pending
     * conf(116) join entry was found. On success it confirms with conf(104) and enters the meeting
     * before firing the response event, so listeners already see an ACTIVE state.
     */
    public boolean onJoinResponse(String number, boolean bSuccess)
    {
        if (state != InviteState.WAITING || number == null || number.compareTo(chairman) != 0) {
            LogFile.i(LOG_TAG, "收到无效的参会应答");
            return false;
        }

        int cmd = TermProtoDef.conf(116, confId);
        EntryRecord entry = handList.update(EntryTable.EntryQuery.forSlot(cmd), 3);
        if (entry != null) {
            if (bSuccess) {
                context.getSdkMain().mediaGraph().setTalkPeer(number);
                cmd = TermProtoDef.conf(104, confId);
                context.getSdkMain().msgSender().sendMsg(number, cmd, 0, context.getUserName());
                enterMeetingMode();
            }
            LogicDef.EventInfoRespMsg info = new LogicDef.EventInfoRespMsg();
            info.transNum = entry.taskId;
            info.msgFrom = number;
            info.respCode = bSuccess ? LogicDef.MsgRespCode.OK : LogicDef.MsgRespCode.REJECT;
            context.fireEvent(LogicDef.EventCode.ER_CONF_JOIN_RESP, info);
            return true;
        }
        return false;
    }

    /**
     * Accepts a disband only from the current chairman during a meeting. It notifies the UI and
     * falls back to FREE mode.
     */
    public void onDisbanded(String number)
    {
        if (state != InviteState.ACTIVE || number == null || number.compareTo(chairman) != 0) {
            LogFile.i(LOG_TAG, "收到无效的散会消息");
            return;
        }
        LogicDef.EventInfoReqMsg info = new LogicDef.EventInfoReqMsg();
        info.msgFrom = number;
        info.bExpire = false;
        context.fireEvent(LogicDef.EventCode.ER_CONF_END_REQ, info);
        context.switchMode(LogicDef.WorkMode.FREE);
    }

    /**
     * `member` holds "name type" pairs separated by spaces, commas or NULs. An odd trailing token
     * is dropped, because `count` is the token count divided by 2. The item array only grows and
     * extra old slots are left untouched, so readers must stop at `count`. For example, "a 30 b 50
     * c 7" gives 3 siblings with local types 2, 30 and 3.
     */
    public void updateSiblings(String confName, String member)
    {
        if (state != InviteState.ACTIVE || member == null) {
            return;
        }

        String[] siblings = member.split("[ ,\0]+");
        confSiblings.count = siblings.length / 2;

        // 按照数量重新分配会议成员数组
        if (confSiblings.items == null || confSiblings.items.length < confSiblings.count) {
            confSiblings.items = new LogicDef.ConfSiblings.node[confSiblings.count];
            for (int i = 0; i < confSiblings.count; ++i)
                confSiblings.items[i] = new LogicDef.ConfSiblings.node();
        }

        for (int i = 0; i < confSiblings.count; ++i) {
            confSiblings.items[i].name = siblings[i*2];
            // Names are stored after `addMcuPrefix`, not as they were received.
            confSiblings.items[i].name = context.addMcuPrefix(confSiblings.items[i].name);

            // 将上报的终端类型转换为本地类型
            int termType = PubFun.Num.parseInt(siblings[i*2 + 1], 0);
            if (termType == 30) {
                confSiblings.items[i].termType = 2;
            } else if (termType == 50) {
				confSiblings.items[i].termType = 30;
			} else {
                confSiblings.items[i].termType = 3;
			}
        }
    }

    /**
     * Refreshes the liveness timestamp checked by the heartbeat task, then answers the chairman
     * with conf(115). Pulses from any other number are ignored.
     */
    public void onChairmanPulse(String number)
    {
        if (state != InviteState.ACTIVE || number == null || number.compareTo(chairman) != 0) {
            return;
        }
        lastPulseMillis = System.currentTimeMillis();
        int cmd = TermProtoDef.conf(115, confId);
        context.getSdkMain().msgSender().sendMsg(chairman, cmd, 0, context.getUserName());
    }

    /**
     * Matches the chairman's reply to the single pending hand-raise entry. If that entry has
     * already timed out or been cancelled and is no longer found, nothing is fired.
     */
    public void onHandResponse(String number, boolean bSuccess)
    {
        if (state != InviteState.ACTIVE || number == null || number.compareTo(chairman) != 0) {
            LogFile.i(LOG_TAG, "收到无效的举手应答");
            return;
        }

        int cmd = TermProtoDef.conf(112, confId);
        EntryRecord entry = handList.update(EntryTable.EntryQuery.forSlot(cmd), 3);
        if (entry != null) {
            LogicDef.EventInfoRespMsg info = new LogicDef.EventInfoRespMsg();
            info.transNum = entry.taskId;
            info.msgFrom = number;
            info.respCode = bSuccess ? LogicDef.MsgRespCode.OK : LogicDef.MsgRespCode.REJECT;
            context.fireEvent(LogicDef.EventCode.ER_CONF_HAND_RESP, info);
        }
    }

    /**
     * Forwards the chairman's consent about leaving for a new meeting. `iMsg` packs the flag above
     * bit 16 and the new conference id below it, so a consented id of 5 gives 0x10005, which is
     * 65541.
     */
    public void onConsentLeave(String number, int confIdEx, boolean bSuccess)
    {
        if (state != InviteState.ACTIVE || chairman == null || chairman.length() <= 0) {
            LogFile.i(LOG_TAG, "收到无效的是否同意离开当前指挥/会议并加入一个新会应答");
            return;
        }

        LogicDef.EventInfoNotifyMsg info = new LogicDef.EventInfoNotifyMsg();
        info.msgFrom = chairman;
        info.iMsg = (bSuccess ? 1 : 0) << 16 | confIdEx;
        info.sMsg = number;
        context.fireEvent(LogicDef.EventCode.ER_CONF_CAN_JOIN_NEW, info);
        // Pending invites of slots 103 and 203 from others are refused. The consented number's own
        // invite stays, and each search stops at it, since find would return it again.
        if (bSuccess && inviteList != null) {
            EntryTable.EntryQuery eq = new EntryTable.EntryQuery(EntryTable.EntryQuery.MATCH_SLOT, null, 0, 103, 0, 0);
            EntryRecord entry = inviteList.find(eq);
            while (entry != null) {
                if (number.compareTo(entry.name) != 0) {
                    answerInvite(entry.name, false);
                } else {
                    break;
                }
                entry = inviteList.find(eq);
            }
            // Reuses the same query object and changes only the slot field for the second pass.
            eq.entry.slot = 203;
            entry = inviteList.find(eq);
            while (entry != null) {
                if (number.compareTo(entry.name) != 0) {
                    answerInvite(entry.name, false);
                } else {
                    break;
                }
                entry = inviteList.find(eq);
            }
        }
    }

    /**
     * Defers commands 12, 8 and 9 to the task runner with zero delay, so that their effects run in
     * `onTaskRun`. Payloads for 8 and 9 are parsed up front, with fallbacks 512 and -1. Command 18
     * is answered at once: the sender's number, the first comma field, gets a 307/19 reply
     * containing the full name and three position axes joined by "/".
     */
    public void onCommand(int cmd, String payload)
    {
        switch (cmd) {
            case 12:
                context.getTaskRunner().addTask(TimerNames.termNotifyConfig, this, 0, 0, 0, payload);
                break;
            case 8:
                context.getTaskRunner().addTask(TimerNames.setVideoBandMax, this, 0, 0, PubFun.Num.parseInt(payload, 512), null);
                break;
            case 9:
                context.getTaskRunner().addTask(TimerNames.setVideoCodecMode, this, 0, 0, PubFun.Num.parseInt(payload, -1), null);
                break;
            case 18: {
                String[] items = payload.split(",");
                if (items.length >= 1) {
                    String msgInfo = context.getFullName() + "," +
                            context.getLogicListener().getPositionAxis(0) + "/" +
                            context.getLogicListener().getPositionAxis(1) + "/" +
                            context.getLogicListener().getPositionAxis(2);
                    context.getSdkMain().msgSender().sendMsg(items[0], 307, 19, msgInfo);
                }
            }
            break;
            default:
                break;
        }
    }

    public EntryTable getInviteList() {
        return inviteList;
    }

    // 进入会议状态并开始主席心跳检测
    private void enterMeetingMode() {
        state = InviteState.ACTIVE;
        lastPulseMillis = System.currentTimeMillis();
        context.getTaskRunner().addTask(TimerNames.memberPulseTimer, this, 5000, 5000, 0, null);
        context.getSdkMain().msgSender().sendMcuCmd(1002, 0, chairman);
    }

}
