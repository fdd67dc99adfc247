/*
 * Runs the free-mode talk and report exchanges with other terminals and sends alarm datagrams.
 * Outgoing requests go into the outbox table and incoming ones into the inbox. Each entry is keyed
 * by a short peer name and a slot code and paired with a 60 000 ms timeout task. User calls
 * (startTalk, answerTalk, report and others) and peer-message handlers (handleTalkInvite,
 * handleTalkAnswer, onTalkEnd and others) update those entries and send opcodes through the SDK
 * sender, while onTaskRun handles the timeouts. The single active talk lives in talkState, whose
 * pulse task sends and checks keep-alives; attach must run before anything else because it builds
 * both tables.
 */
package sw.vc3term.logic;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import sw.pub.LogFile;
import sw.vc3term.logic.EntryTable.EntryQuery;
import sw.pub.PubCfg;
import sw.pub.PubFun;
import sw.vc3term.sdk.UADef;

/**
 * 自由模式主要状态管理类
 */
class FreeModeLogic implements LogicDef.IModeFree, LogicMainImpl.LogicMode, TaskScheduler.TaskCallback {
    /**
     * 日志标记
     */
    private static final String TAG = "ModeFree";
    /**
     * 逻辑中心对象
     */
    private LogicMainImpl logic = null;
    /**
     * 临时会话的来信管理表
     */
    private EntryTable inbox = null;
    /**
     * 临时会话的去信管理表
     */
    private EntryTable outbox = null;
    /**
     * 当前对讲状态
     */
    private TalkState talkState = new TalkState();
    /**
     * 发送报警的socket
     */
    private DatagramSocket socket = null;

    /**
     * 模式定时器名称
     */
    class TimerNames {
        /**
         * Each constant names one task kind; the string given to addTask comes back as evt.name in
         * onTaskRun.
         */
        static final String talkReqTimer = "TalkReqTimer";
        static final String talkRspTimer = "TalkRspTimer";
        static final String talkPulseTimer = "TalkPulse";
        static final String rptReqTimer = "RptReqTimer";
        static final String rptRspTimer = "RptRspTimer";
        static final String sendAlarmTimer = "SendAlarm";
        static final String mediaTypeTimer = "TalkMediaTypeTimer";
    }

    /**
     * 绑定逻辑对象实例
     *
     * @param logic 逻辑对象
     */
    public void attach(LogicMainImpl logic) {
        this.logic = logic;
        // Inbox and outbox share one task runner; whether an entry is incoming or outgoing is
        // decided only by which table holds it.
        this.inbox = new EntryTable();
        inbox.init(logic.getTaskRunner());

        this.outbox = new EntryTable();
        outbox.init(logic.getTaskRunner());
    }

    /**
     * 释放资源
     */
    public void release() {
        // Each resource is nulled after it is released, so a second call to release skips all
        // three blocks.
        if (inbox != null) {
            inbox.release();
            inbox = null;
        }

        if (outbox != null) {
            outbox.release();
            outbox = null;
        }

        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * 进入模式处理
     */
    @Override
    public void modeEnter() {
        // Only the talk state is reset on entry; table entries are cleared in modeExit, not here.
        talkState.reset();
    }

    /**
     * 退出模式处理
     */
    @Override
    public void modeExit() {
        // endAll runs first so peers of pending and active talks get their end opcodes while the
        // entries still exist; removeAll then drops every remaining entry, report ones included,
        // and tasks registered with this object as callback are cancelled last.
        endAll();
        inbox.removeAll();
        outbox.removeAll();
        logic.getTaskRunner().cancelByCallback(this);
    }

    /**
     * 模式名称
     */
    @Override
    public int modeName() {
        return LogicDef.WorkMode.FREE;
    }

    /**
     * 开始对讲
     *
     * @param peerName 对方名称
     * @return 任务号
     */
    @Override
    public int startTalk(String peerName) {
        // The codec name is cleared by startTalk, startTalkEx, stopTalk and endAll; only
        // handleTalkAnswer sets it, for an accepted peer of type 3.
        PubCfg.sTalkCodecName = "";

        // Tables and talkState use the name returned by stripMcuPrefix, while messages are sent to
        // peerName as given.
        String shortName = logic.stripMcuPrefix(peerName);
        int modeName = logic.getModeName();
        int taskNum = 0;

        // A request goes out only when getModeName returns 1, no talk peer is set and the target
        // is not this terminal; otherwise 0 is returned and nothing is sent.
        if (modeName == 1) {
            if (talkState.peer != null) {
                LogFile.i(TAG, "正在与其它终端对讲, " + "开始对讲失败");
            } else if (this.logic.getMemberList().isMe(shortName)) {
                LogFile.i(TAG, "不能与自己对讲");
            } else {
                // If nothing closes the outbox entry first, the 60 000 ms task fires talkReqTimer
                // with the short name as payload; its number is stored in the entry and comes back
                // as transNum in the start-talk response event.
                taskNum = logic.getTaskRunner().addTask(TimerNames.talkReqTimer, this, 60 * 1000, 0, 0, shortName);
                outbox.add(0, shortName, 0, 121, taskNum, null);
                // The request is sent only after the entry and its timeout exist, so
                // handleTalkAnswer can match the reply.
                logic.getSdkMain().msgSender().sendMsg(peerName, 121, 0, logic.getUserName());
            }
        } else {
            LogFile.i(TAG, "非自由态下不能发起对讲");
        }

        return taskNum;
    }

    /**
     * 开始对讲(指定媒体类型)
     *
     * @param peerName  对方名称
     * @param mediaType 媒体类型
     * @return 任务号
     */
    @Override
    public int startTalkEx(String peerName, int mediaType) {
        PubCfg.sTalkCodecName = "";

        String shortName = logic.stripMcuPrefix(peerName);
        int modeName = logic.getModeName();
        int taskNum = 0;

        if (modeName == 1) {
            if (talkState.peer != null) {
                LogFile.i(TAG, "正在与其它终端对讲, " + "开始对讲失败");
            } else if (this.logic.getMemberList().isMe(shortName)) {
                LogFile.i(TAG, "不能与自己对讲");
            } else {
                taskNum = logic.getTaskRunner().addTask(TimerNames.talkReqTimer, this, 60 * 1000, 0, 0, shortName);
                // Unlike startTalk, mediaType is kept as the entry's data, and for mediaType 1 a
                // 132 message with parameter 2 is sent ahead of the 121 request.
                outbox.add(0, shortName, 0, 121, taskNum, mediaType);
                if (mediaType == 1) {
                    logic.getSdkMain().msgSender().sendMsg(peerName, 132, 2, logic.getUserName());
                }
                logic.getSdkMain().msgSender().sendMsg(peerName, 121, 0, logic.getUserName());
            }
        } else {
            LogFile.i(TAG, "非自由态下不能发起对讲");
        }

        return taskNum;
    }

    /**
     * 停止对讲
     *
     * @param peerName 对方名称
     * @return 对讲时长(秒)
     */
    @Override
    public int stopTalk(String peerName) {
        PubCfg.sTalkCodecName = "";

        String shortName = logic.stripMcuPrefix(peerName);
        // start is read before any reset so a duration can still be returned once talkState is
        // cleared; 0 means no talk start was recorded and yields 0.
        long start = talkState.startTime;
        int modeName = logic.getModeName();

        if (modeName == 1) {
            // The media talk peer is cleared whenever the mode is 1, even if this peer matches
            // nothing.
            logic.getSdkMain().mediaGraph().setTalkPeer(null);
            // Both tables are updated, so a pending request with this peer is closed whichever
            // side started it.
            EntryRecord outItem = outbox.update(EntryQuery.forNameAndSlot(shortName, 121), 3);
            EntryRecord inItem = inbox.update(EntryQuery.forNameAndSlot(shortName, 121), 3);
            boolean bTalking = talkState.peer != null && talkState.peer.compareTo(shortName) == 0;
            boolean bTalkAccepted = bTalking && talkState.accepted;
            // bTalkOk picks the end opcode: 124 when an outgoing request is pending or the peer
            // accepted our call, 125 otherwise. Example: after answering an incoming talk, outItem
            // is null and accepted is false, so 125 is sent.
            boolean bTalkOk = outItem != null || bTalkAccepted;

            // Nothing is sent unless an entry or the current talk matches this peer.
            if (outItem != null || inItem != null || bTalking) {
                if (bTalking) {
                    logic.getTaskRunner().cancelById(talkState.timerId);
                    UADef.HostInfo peer = logic.getMemberList().getTermByName(talkState.peer);
                    // Recording is stopped only for peers of type 3 or 7, the same types for which
                    // handleTalkAnswer starts it.
                    if (peer != null && (peer.type == 3 || peer.type == 7)) {
                        this.logic.getRecordMode().stopRecord(talkState.peer, 1);
                    }
                    talkState.reset();
                }

                int opcode = bTalkOk ? 124 : 125;
                logic.getSdkMain().msgSender().sendMsg(peerName, opcode, 0, logic.getUserName());
            }
        } else {
            LogFile.i(TAG, "非自由态下不能停止对讲");
        }

        if (start != 0) {
            // Whole seconds, truncated: a talk that started 2 999 ms ago returns 2.
            int elapsed = (int) ((System.currentTimeMillis() - start) / 1000);
            return elapsed;
        }

        return 0;
    }

    /**
     * 请求上报
     *
     * @param peerName 对方名称
     * @return 任务号
     */
    @Override
    public int report(String peerName) {
        String shortName = logic.stripMcuPrefix(peerName);
        int modeName = logic.getModeName();
        int taskNum = 0;

        if (modeName == 1) {
            // 仅允许有一个上报进行
            EntryRecord item = outbox.find(EntryQuery.forSlot(128));
            // The lookup matches the slot only, so report returns 0 while an outgoing 128 entry to
            // any peer exists.
            if (item == null) {
                // The report timeout task carries no payload; onTaskRun finds the entry by slot
                // alone.
                taskNum = logic.getTaskRunner().addTask(TimerNames.rptReqTimer, this, 60 * 1000, 0, 0, null);
                outbox.add(0, shortName, 0, 128, taskNum, null);
                logic.getSdkMain().msgSender().sendMsg(peerName, 128, 0, logic.getUserName());
            }
        } else {
            LogFile.i(TAG, "非自由态下不能上报");
        }

        return taskNum;
    }

    /**
     * 请求取消上报
     *
     * @param peerName 对方名称
     */
    @Override
    public void cancelReport(String peerName) {
        int modeName = logic.getModeName();
        if (modeName == 1) {
            // The outgoing 128 entry is looked up by slot only, and 130 is sent whether or not one
            // was found.
            outbox.update(EntryQuery.forSlot(128), 3);
            logic.getSdkMain().msgSender().sendMsg(peerName, 130, 0, logic.getUserName());
        } else {
            LogFile.e(TAG, "无效的取消上报");
        }
    }

    /**
     * 发送报警操作(这个操作在非自由态也要执行)
     *
     * @param alarmCode 报警类型
     * @param peerName  对方名称
     */
    @Override
    public void sendAlarm(int alarmCode, String peerName) {
        AlarmInfo info = new AlarmInfo();
        info.code = alarmCode;
        info.peer = peerName;

        // Nothing is built here: a task with zero delay is queued, and onTaskRun passes this
        // AlarmInfo to sendAlarmPacket, so building and sending run from the task runner rather
        // than in the caller.
        logic.getTaskRunner().addTask(TimerNames.sendAlarmTimer, this, 0, 0, 0, info);
    }

    /**
     * 用户接听来自对方的对讲请求
     *
     * @param peerName 对方名称
     * @param accept   是否接听
     */
    @Override
    public void answerTalk(String peerName, boolean accept) {
        String shortName = logic.stripMcuPrefix(peerName);
        int modeName = logic.getModeName();
        if (modeName == 1) {
            // Only an incoming 121 entry from this peer lets an answer go out; without one the
            // call does nothing.
            EntryRecord inItem = inbox.update(EntryQuery.forNameAndSlot(shortName, 121), 3);
            if (inItem != null) {
                int opcode = 123;
                if (accept) {
                    opcode = 122;
                    // Accepting while another talk is active ends that talk first through
                    // stopTalk, which sends its end opcode.
                    if (talkState.peer != null) {
                        stopTalk(talkState.peer);
                    }
                    logic.getSdkMain().mediaGraph().setTalkPeer(shortName);
                    // accepted stays false for a talk we answered, so the pulse task sends no 126
                    // keep-alives; this side only replies to the peer's through onTalkKeepAlive.
                    talkState.accepted = false;
                    talkState.peer = shortName;
                    talkState.startTime = System.currentTimeMillis();
                    // 启动对讲心跳定时器
                    logic.getTaskRunner().cancelById(talkState.timerId);
                    // Created with the 5000 arguments, the pulse task runs again and again; each
                    // run is handled in the talkPulseTimer branch of onTaskRun.
                    talkState.timerId = logic.getTaskRunner().addTask(TimerNames.talkPulseTimer, this,
                            5000, 5000, 0, shortName);
                }
                logic.getSdkMain().msgSender().sendMsg(peerName, opcode, 0, logic.getUserName());
            }
        } else {
            LogFile.i(TAG, "非自由态下不能接听对讲");
        }
    }

    /**
     * 用户应答来自对方的上报请求
     *
     * @param peerName 对方名称
     * @param accept   是否接受
     */
    @Override
    public void answerReport(String peerName, boolean accept) {
        // Matched by slot only and not gated on the mode; accepting sends nothing here, and only a
        // refusal sends 129.
        EntryRecord inItem = inbox.update(EntryQuery.forSlot(128), 3);
        if (inItem != null) {
            if (!accept) {
                logic.getSdkMain().msgSender().sendMsg(peerName, 129, 0, logic.getUserName());
            }
        } else {
            LogFile.i(TAG, "无效的上报应答(无匹配的上报)");
        }
    }

    /**
     * 用户取消对方的上报
     *
     * @param peerName 对方名称
     */
    public void removeReport(String peerName) {
        // Only the outgoing 128 entry for this peer is closed; no message is sent.
        peerName = logic.stripMcuPrefix(peerName);
        outbox.update(EntryQuery.forNameAndSlot(peerName, 128), 3);
    }

    /**
     * 类型媒体对讲
     *
     * @param cmd    媒体类型
     * @param sParam 对讲媒体类型内容 [终端编号, 以\t或\0分隔]
     */
    public void onMediaType(int cmd, String sParam) {
        if (sParam == null) {
            return;
        }

        // Splits on runs of tab or NUL. Example: "8001\t2" gives ["8001", "2"]; a string made only
        // of separators gives an empty array, which the next check rejects.
        String[] lReqParams = sParam.split("[\t\0]+");
        int reqParamsCount = lReqParams.length;
        if (reqParamsCount < 1) {
            return;
        }

        String peerName = logic.stripMcuPrefix(lReqParams[0]);

        int mcuModeName = logic.getModeName();
        if (mcuModeName == 1) { // 仅在自由模式下受理来信
            inbox.update(EntryQuery.forNameAndSlot(peerName, 132), 3); // 解除来信旧状态

            EntryRecord okItem = outbox.find(EntryQuery.forNameAndSlot(peerName, 132)); // 查询去信是否重复
            boolean bOk = okItem != null;
            boolean bTalking = talkState.peer != null && talkState.peer.compareTo(peerName) == 0; // 是否正在对讲(呼)中

            // A new incoming 132 entry holding cmd as its data is stored only if there is no
            // outgoing 132 entry for this peer and it is not the current talk peer;
            // handleTalkInvite later reads that data to choose the prompt.
            if (!bOk && !bTalking) {
                int taskNum = logic.getTaskRunner().addTask(TimerNames.mediaTypeTimer, this, 60 * 1000, 0, cmd, peerName);
                inbox.add(1, peerName, 0, 132, taskNum, cmd);
            } else {
                LogFile.i(TAG, "CMD_INTERTALK_AVTYPE 132 fail!, mediatype = " + cmd + ", sParam = " + sParam);
            }
        }
    }

    /**
     * 终端发来了对讲请求
     *
     * @param sParam 终端号
     */
    public void handleTalkInvite(String sParam) {
        String peerName = logic.stripMcuPrefix(sParam);
        // Before the checks, any outgoing 128 entry for this peer is closed.
        outbox.update(EntryQuery.forNameAndSlot(peerName, 128), 3); // 解除来信旧状态

        // The 132 entry from onMediaType is read here and closed in both branches below, so it
        // affects only this one invite.
        EntryRecord avTypeIn = inbox.find(EntryQuery.forNameAndSlot(peerName, 132));
        EntryRecord ok = outbox.find(EntryQuery.forNameAndSlot(peerName, 121)); // 查询去信是否重复
        boolean bOk = ok != null;
        boolean bTalking = talkState.peer != null && talkState.peer.compareTo(peerName) == 0; // 是否正在对讲中

        int mcuModeName = logic.getModeName();

        // The invite is taken only in mode 1 when there is no outgoing 121 request to the same
        // peer and the peer is not the current talk peer; otherwise it is refused with 123, sent
        // to the unstripped name.
        if ((mcuModeName == 1) && !bOk && !bTalking) { // 仅在自由模式下受理来信
            int taskNum = logic.getTaskRunner().addTask(TimerNames.talkRspTimer, this, 60 * 1000, 0, 0, peerName);
            inbox.add(2, peerName, 0, 121, taskNum, null);

            // Prompt mapping: stored type 1 keeps 2, type 2 gives 1, and any other parsed value,
            // or a missing 132 entry, gives 3. Example: data "2" parses to 2, so iMsg is 1.
            int promptType = 2;
            if (avTypeIn != null) {
                int type = PubFun.Num.parseInt(avTypeIn.data.toString(), 0);
                switch (type) {
                    case 1:
                        break;
                    case 2:
                        promptType = 1;
                        break;
                    default:
                        promptType = 3;
                }
            } else {
                promptType = 3;
            }

            LogicDef.EventInfoReqMsg msg = new LogicDef.EventInfoReqMsg();
            msg.msgFrom = peerName;
            msg.bExpire = false;
            msg.iMsg = promptType;
            logic.fireEvent(LogicDef.EventCode.ER_START_TALK_REQ, msg);

            inbox.update(EntryQuery.forNameAndSlot(peerName, 132), 3); // 解除来信旧状态
        } else {
            inbox.update(EntryQuery.forNameAndSlot(peerName, 132), 3); // 解除来信旧状态
            logic.getSdkMain().msgSender().sendMsg(sParam, 123, 0, logic.getUserName());
        }
    }

    /**
     * 终端发来了对讲应答
     *
     * @param peerName 终端号
     * @param bOk      是否同意
     */
    public void handleTalkAnswer(String peerName, boolean bOk) {
        // Null or empty names are dropped before stripMcuPrefix is called.
        if (peerName == null || peerName.length() == 0) {
            return;
        }

        String shortName = logic.stripMcuPrefix(peerName);
        // An answer is treated as a reply to our request only while no talk is active; during a
        // talk, a positive answer is ended at once with 124.
        if (talkState.peer == null) {
            // A null result means no request to this peer is pending, and only a log line follows.
            EntryRecord item = outbox.update(EntryQuery.forNameAndSlot(shortName, 121), 3);
            if (item != null) {
                if (bOk) {
                    logic.getSdkMain().mediaGraph().setTalkPeer(shortName);
                    talkState.peer = shortName;
                    // accepted marks this side as the caller: the pulse task then sends 126
                    // keep-alives, and stopTalk and endAll choose opcode 124.
                    talkState.accepted = true;
                    talkState.startTime = System.currentTimeMillis();

                    UADef.HostInfo term = logic.getMemberList().getTermByName(shortName);
                    // Recording starts for peer types 3 and 7; for type 3 the prefixed peer name
                    // is also stored as the talk codec name.
                    if (term != null && (term.type == 3 || term.type == 7)) {
                        logic.getRecordMode().startRecord(shortName, 1, null);
                        if (term.type == 3) {
                            PubCfg.sTalkCodecName = this.logic.addMcuPrefix(shortName);
                        }
                    }

                    // 启动对讲心跳定时器
                    logic.getTaskRunner().cancelById(talkState.timerId);
                    talkState.timerId = logic.getTaskRunner().addTask(TimerNames.talkPulseTimer, this,
                            5000, 5000, 0, shortName);
                }

                // The response event is raised for both acceptance and refusal and carries the
                // stored task number, matching the number startTalk returned.
                LogicDef.EventInfoRespMsg msg = new LogicDef.EventInfoRespMsg();
                msg.transNum = item.taskId;
                msg.msgFrom = shortName;
                msg.respCode = bOk ? LogicDef.MsgRespCode.OK : LogicDef.MsgRespCode.REJECT;
                logic.fireEvent(LogicDef.EventCode.ER_START_TALK_RESP, msg);

                // Once a talk is accepted and a speak session exists, pending invites from other
                // peers of slots 103 and 203 are refused. The talk peer's own invite stays, and
                // each search stops at it, since find would return it again.
                if (bOk && logic.getSpeakMode().getInviteList() != null) {
                    // 拒绝其它终端的邀请
                    EntryQuery qry = new EntryQuery(EntryQuery.MATCH_SLOT, null, 0, 103, 0, 0);
                    for (EntryRecord invite = logic.getSpeakMode().inviteList.find(qry); invite != null;
                         invite = logic.getSpeakMode().inviteList.find(qry)) {
                        if (shortName.compareTo(invite.name) != 0) {
                            logic.getSpeakMode().answerInvite(invite.name, false);
                        } else {
                            break;
                        }
                    }
                    qry.entry.slot = 203;
                    for (EntryRecord invite = logic.getSpeakMode().inviteList.find(qry); invite != null;
                         invite = logic.getSpeakMode().inviteList.find(qry)) {
                        if (shortName.compareTo(invite.name) != 0) {
                            logic.getSpeakMode().answerInvite(invite.name, false);
                        } else {
                            break;
                        }
                    }
                    return;
                }
            } else {
                LogFile.i(TAG, "无效的对讲应答(没有对应有请求), 对方名称[" + shortName + "]");
            }
        } else {
            // 已经在对讲中，对方同意则直接结束
            if (bOk) {
                logic.getSdkMain().msgSender().sendMsg(peerName, 124, 0, logic.getUserName());
            }
        }
    }

    /**
     * 终端的对讲保活
     *
     * @param peerName 终端号
     */
    public void onTalkKeepAlive(String peerName) {
        String shortName = logic.stripMcuPrefix(peerName);
        // Keep-alives from anyone but the current talk peer are ignored; a match refreshes
        // pulseTime and replies with 127.
        if (talkState.peer == null || peerName == null || talkState.peer.compareTo(shortName) != 0) {
            return;
        }

        talkState.pulseTime = System.currentTimeMillis();
        logic.getSdkMain().msgSender().sendMsg(peerName, 127, 0, logic.getUserName());
    }

    /**
     * 终端对讲中请求回复更新心跳
     *
     * @param peerName 终端号
     */
    public void refreshPulse(String peerName) {
        String shortName = logic.stripMcuPrefix(peerName);
        // Unlike onTalkKeepAlive, this refreshes pulseTime without replying.
        if ((talkState.peer == null) || (peerName == null) || (talkState.peer.compareTo(shortName) != 0)) {
            return;
        }
        talkState.pulseTime = System.currentTimeMillis();
    }

    /**
     * 终端停止对讲
     *
     * @param sParam 终端号
     */
    public void onTalkEnd(String sParam) {
        if (sParam == null) {
            return;
        }
        String peerName = logic.stripMcuPrefix(sParam);

        // The media talk peer is cleared before checking whether this peer matches anything.
        logic.getSdkMain().mediaGraph().setTalkPeer(null);

        EntryRecord outItem = outbox.update(EntryQuery.forNameAndSlot(peerName, 121), 3);
        EntryRecord inItem = inbox.update(EntryQuery.forNameAndSlot(peerName, 121), 3);
        boolean bTalking = talkState.peer != null && talkState.peer.compareTo(peerName) == 0;

        // An end from a peer with no pending request and no active talk raises no event.
        if (outItem == null && inItem == null && !bTalking) {
            return;
        }

        // startTime is saved before reset so the duration can still be computed; a request that
        // was never answered has startTime 0 and reports 0 seconds.
        long start = talkState.startTime;
        if (bTalking) {
            talkState.reset();
            UADef.HostInfo peer = logic.getMemberList().getTermByName(peerName);
            if (peer != null && (peer.type == 3 || peer.type == 7)) {
                this.logic.getRecordMode().stopRecord(peerName, 1);
            }
        }

        int duration = (start != 0) ? (int) ((System.currentTimeMillis() - start) / 1000) : 0;

        LogicDef.EventInfoReqMsg msg = new LogicDef.EventInfoReqMsg();
        msg.msgFrom = peerName;
        msg.bExpire = false;
        msg.iMsg = duration;
        // Unlike stopTalk, nothing is sent back to the peer; only the stop event is raised, with
        // the duration in iMsg.
        logic.fireEvent(LogicDef.EventCode.ER_STOP_TALK_REQ, msg);
    }

    /**
     * 暂不处理
     *
     * @param sParam 终端号
     */
    public void onUnused(String sParam) {

    }

    /**
     * 终端请求远程上报
     *
     * @param peerName 终端号
     */
    public void onReportReq(String peerName) {
        String shortName = logic.stripMcuPrefix(peerName);

        int modeName = logic.getModeName();
        // Outside mode 1 the request is refused at once with 129, the same code answerReport sends
        // on refusal.
        if (modeName != 1) {
            LogFile.i(TAG, "非自由态下不能接受上报");
            logic.getSdkMain().msgSender().sendMsg(peerName, 129, 0, logic.getUserName());
            return;
        }

        // Each request adds its own incoming 128 entry and its own rptRspTimer task.
        int taskNum = logic.getTaskRunner().addTask(TimerNames.rptRspTimer, this, 60 * 1000, 0, 0, null);
        inbox.add(0, shortName, 0, 128, taskNum, null);

        LogicDef.EventInfoReqMsg msg = new LogicDef.EventInfoReqMsg();
        msg.msgFrom = shortName;
        msg.bExpire = false;
        logic.fireEvent(LogicDef.EventCode.ER_REPORT_REQ, msg);
    }

    /**
     * 远程上报请求的应答(仅仅是上报请求的应答，不是最终对讲结果)
     *
     * @param peerName 对方名称
     * @param bOk      是否同意
     */
    public void handleReportAnswer(String peerName, boolean bOk) {
        peerName = logic.stripMcuPrefix(peerName);
        // The outgoing 128 entry is matched by slot only, and the event names the answering peer
        // rather than item.name.
        EntryRecord item = outbox.update(EntryQuery.forSlot(128), 3);
        if (item != null) {
            LogicDef.EventInfoRespMsg msg = new LogicDef.EventInfoRespMsg();
            msg.transNum = item.taskId;
            msg.msgFrom = peerName;
            msg.respCode = bOk ? LogicDef.MsgRespCode.OK : LogicDef.MsgRespCode.REJECT;
            logic.fireEvent(LogicDef.EventCode.ER_REPORT_RESP, msg);
        }
    }

    /**
     * 发送报警信息
     *
     * @param alarmCode 报警类型
     * @param peerName  对方名称
     */
    private void sendAlarmPacket(int alarmCode, String peerName) {
        String ip = logic.getLogicListener().alarmServerInfo;
        if (ip == null || ip.length() == 0 || ip.compareTo("0.0.0.0") == 0) {
            LogFile.i(TAG, "没有设置报警服务器, 报警被忽略");
            return;
        }

        // The socket is created once, bound to port 0 on all interfaces so the system picks a free
        // port, and reused for later alarms until release closes it.
        if (socket == null) {
            try {
                InetAddress bindaddr = InetAddress.getByName("0.0.0.0");
                socket = new DatagramSocket(0, bindaddr);
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        // Header bytes, cmd and flags are fixed values written as they are; seq carries the alarm
        // code, and subCmd is never set here, so it is written as 0.
        MsgPacket packet = new MsgPacket();
        packet.head[0] = 'S';
        packet.head[1] = 5;
        packet.head[2] = 11;
        packet.head[3] = 0;
        packet.cmd = 0x178;
        byte[] sb = logic.getMisc().String2BytesGBK(logic.getUserName());
        // The GBK user name is copied into the 32-byte term field; a longer name is cut to 32 bytes.
        System.arraycopy(sb, 0, packet.term, 0, Math.min(sb.length, packet.term.length));

        String localIP = logic.getSdkMain().ua().getLocalIP();
        // The local IP text goes into the 16-byte addr field; a dotted IPv4 address is at most 15
        // characters.
        byte[] addr = localIP.getBytes();
        System.arraycopy(addr, 0, packet.addr, 0, localIP.length());

        packet.seq = alarmCode;
        packet.flags = 0x00000001;

        // desc is a fixed GBK text; at two bytes per character its five characters take 10 of the
        // 32 bytes.
        String desc = "一般开关量";
        byte[] descBytes = logic.getMisc().String2BytesGBK(desc);
        System.arraycopy(descBytes, 0, packet.desc, 0, descBytes.length);

        // ext holds only a '-' marker; the peer name, or "-" when it is null or empty, goes into
        // the 256-byte body.
        packet.ext[0] = '-';
        if (peerName == null || peerName.length() == 0) {
            peerName = "-";
        }
        byte[] sExt = logic.getMisc().String2BytesGBK(peerName);
        System.arraycopy(sExt, 0, packet.body, 0, sExt.length);

        try {
            byte[] sendBytes = packet.toBytes();
            if (sendBytes != null) {
                // The datagram goes to UDP port 7105 on the configured server, and the address
                // string is resolved on each send.
                DatagramPacket dp = new DatagramPacket(sendBytes, sendBytes.length, InetAddress.getByName(ip), 7105);
                socket.send(dp);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理定时器超时消息
     *
     * @param evt 信息对象
     */
    @Override
    public void onTaskRun(TaskScheduler.TaskInfo evt) {
        // Branches compare evt.name by reference with the TimerNames constants, so only tasks
        // added with those same constants match.
        if (evt.name == TimerNames.talkReqTimer) {
            String peerName = (String) evt.payload;
            LogFile.i(TAG, "对讲对方响应超时, peerName[" + peerName + "]");
            EntryRecord item = outbox.update(EntryQuery.forNameAndSlot(peerName, 121), 3);
            if (item != null) {
                LogicDef.EventInfoRespMsg msg = new LogicDef.EventInfoRespMsg();
                msg.transNum = item.taskId;
                msg.msgFrom = item.name;
                msg.respCode = LogicDef.MsgRespCode.TIMEOUT;
                logic.fireEvent(LogicDef.EventCode.ER_START_TALK_RESP, msg);
            }
        } else if (evt.name == TimerNames.talkRspTimer) {
            String peerName = (String) evt.payload;
            LogFile.i(TAG, "接听对讲UI响应超时, peerName[" + peerName + "]");
            // The user did not answer the invite in time: an expired start-talk request event is
            // raised and the invite is refused with 123.
            EntryRecord item = inbox.update(EntryQuery.forNameAndSlot(peerName, 121), 3);
            if (item != null) {
                LogicDef.EventInfoReqMsg msg = new LogicDef.EventInfoReqMsg();
                msg.msgFrom = item.name;
                msg.bExpire = true;
                logic.fireEvent(LogicDef.EventCode.ER_START_TALK_REQ, msg);

                logic.getSdkMain().msgSender().sendMsg(peerName, 123, 0, logic.getUserName());
            }
        } else if (evt.name == TimerNames.talkPulseTimer) {
            // A pulse run after the talk has ended does nothing.
            if (talkState.peer == null) {
                return;
            }
            // The first run seeds pulseTime, so if no keep-alive ever arrives the 61 000 ms limit
            // counts from that run.
            if (talkState.pulseTime == 0) {
                talkState.pulseTime = System.currentTimeMillis();
            }
            // 对方接受本端的请求后才发送保活
            if (talkState.accepted) {
                logic.getSdkMain().msgSender().sendMsg(talkState.peer, 126, 0, logic.getUserName());
            }
            // Example, if the task runs every 5000 ms and no keep-alives arrive: the run at 5 s
            // seeds pulseTime, at 65 s the interval is 60 000 and passes, and at 70 s it is 65
            // 000, which is over 61 000, so the talk is ended.
            long interval = System.currentTimeMillis() - talkState.pulseTime;
            if (interval > 61000) {
                LogFile.i(TAG, "对讲心跳超时, peerName[" + talkState.peer + "]");
                LogicDef.EventInfoReqMsg msg = new LogicDef.EventInfoReqMsg();
                msg.msgFrom = talkState.peer;
                msg.bExpire = false;
                logic.fireEvent(LogicDef.EventCode.ER_STOP_TALK_REQ, msg);
                // The stop event is raised before stopTalk, whose reset cancels this pulse task;
                // stopTalk gets the short name and sends the end opcode to it.
                stopTalk(talkState.peer);
            }

        } else if (evt.name == TimerNames.rptReqTimer) {
            LogFile.i(TAG, "上报对方应答超时");

            // Our report request timed out: the outgoing 128 entry is closed, 130 is sent as
            // cancelReport would send it, and a TIMEOUT response event is raised.
            EntryRecord item = outbox.update(EntryQuery.forSlot(128), 3);
            if (item != null) {
                logic.getSdkMain().msgSender().sendMsg(item.name, 130, 0, logic.getUserName());
                LogicDef.EventInfoRespMsg msg = new LogicDef.EventInfoRespMsg();
                msg.transNum = item.taskId;
                msg.msgFrom = item.name;
                msg.respCode = LogicDef.MsgRespCode.TIMEOUT;
                logic.fireEvent(LogicDef.EventCode.ER_REPORT_RESP, msg);
            }
        } else if (evt.name == TimerNames.rptRspTimer) {
            LogFile.i(TAG, "接听上报UI响应超时");
            // The user did not answer the peer's report request in time; an expired event is
            // raised and nothing is sent to the peer.
            EntryRecord item = inbox.update(EntryQuery.forSlot(128), 3);
            if (item != null) {
                LogicDef.EventInfoReqMsg msg = new LogicDef.EventInfoReqMsg();
                msg.msgFrom = item.name;
                msg.bExpire = true;
                logic.fireEvent(LogicDef.EventCode.ER_REPORT_REQ, msg);
            }
        } else if (evt.name == TimerNames.sendAlarmTimer) {
            AlarmInfo info = (AlarmInfo) evt.payload;
            sendAlarmPacket(info.code, info.peer);
        }
    }

    /**
     * 结束所有对讲
     */
    public void endAll() {
        PubCfg.sTalkCodecName = "";

        // The codec name is cleared even outside mode 1, where the method then returns without
        // touching the tables or talkState.
        int modeName = logic.getModeName();
        if (modeName != 1) {
            return;
        }

        logic.getSdkMain().mediaGraph().setTalkPeer(null);

        int opCode = 124;
        while (true) {
            // Each update closes one outgoing 121 entry and its peer gets 124; the loop ends only
            // once update returns null.
            EntryRecord item = outbox.update(EntryQuery.forSlot(121), 3);
            if (item == null) {
                break;
            }
            logic.getSdkMain().msgSender().sendMsg(item.name, opCode, 0, logic.getUserName());
        }

        while (true) {
            EntryRecord item = inbox.update(EntryQuery.forSlot(121), 3);
            if (item == null) {
                break;
            }

            // Pending incoming requests get 125 instead.
            opCode = 125;
            logic.getSdkMain().msgSender().sendMsg(item.name, opCode, 0, logic.getUserName());
        }

        // The active talk is ended last: accepted picks 124 or 125 as in stopTalk, and reset
        // clears the state.
        if (talkState.peer != null) {
            logic.getTaskRunner().cancelById(talkState.timerId);

            UADef.HostInfo peer = logic.getMemberList().getTermByName(talkState.peer);
            if (peer != null && (peer.type == 3 || peer.type == 7)) {
                this.logic.getRecordMode().stopRecord(talkState.peer, 1);
            }

            opCode = talkState.accepted ? 124 : 125;
            logic.getSdkMain().msgSender().sendMsg(talkState.peer, opCode, 0, logic.getUserName());
            talkState.reset();
        }
    }

    /**
     * 对讲状态
     */
    class TalkState {
        /**
         * 对讲对方地址
         */
        String peer = null;
        /**
         * 对方是否接受了本端发起的对讲
         */
        boolean accepted = false;
        /**
         * 对讲定时器号
         */
        int timerId = 0;
        /**
         * 对讲保活心跳时间戳
         */
        long pulseTime = 0;
        /**
         * 起始时间戳
         */
        long startTime = 0;

        /**
         * 重设对讲状态
         */
        void reset() {
            // A null peer is what every handler checks to tell that no talk is active.
            peer = null;
            accepted = false;
            pulseTime = 0;
            startTime = 0;
            // timerId 0 means no pulse task; a nonzero id is cancelled and then zeroed.
            if (timerId != 0) {
                logic.getTaskRunner().cancelById(timerId);
                timerId = 0;
            }
        }
    }

    /**
     * 报警信息
     */
    class AlarmInfo {
        /**
         * 报警类型
         */
        int code = 0;
        /**
         * 对方地址
         */
        String peer = null;
    }

    /**
     * Fixed-layout alarm datagram: toBytes writes each field in declaration order, little-endian,
     * into a 384-byte array. head, cmd, subCmd, term, addr, seq, flags, desc and ext form a
     * 128-byte header (4+2+2+32+16+4+4+32+32), and body adds 256.
     */
    class MsgPacket {
        /**
         * 包头标记
         */
        byte[] head = new byte[4];
        /**
         * 指令码
         */
        short cmd;
        /**
         * 子指令码
         */
        short subCmd;
        /**
         * 源终端号
         */
        byte[] term = new byte[32];
        /**
         * 源IP
         */
        byte[] addr = new byte[16];
        /**
         * 报警类型
         */
        int seq;
        /**
         * flags
         */
        int flags;
        /**
         * 描述
         */
        byte[] desc = new byte[32];
        /**
         * 扩展
         */
        byte[] ext = new byte[32];
        /**
         * 缓冲区
         */
        byte[] body = new byte[256];

        /**
         * Must equal the field sizes, 128 for the header plus 256 for body; a larger total would
         * make a put in toBytes throw BufferOverflowException.
         */
        static final int PACKET_SIZE = 128 + 256; // 写死的

        byte[] toBytes() {
            byte[] sendBytes = new byte[PACKET_SIZE];
            ByteBuffer buf = ByteBuffer.wrap(sendBytes);
            // ByteBuffer defaults to big-endian, so the order is set before any multi-byte field
            // is written.
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put(head);
            buf.putShort(cmd);
            buf.putShort(subCmd);
            buf.put(term);
            buf.put(addr);
            buf.putInt(seq);
            buf.putInt(flags);
            buf.put(desc);
            buf.put(ext);
            // wrap shares sendBytes, so the returned array already holds everything put; body
            // fills the last 256 bytes exactly.
            buf.put(body);

            return sendBytes;
        }
    }
}
