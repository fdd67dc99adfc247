/*
 * Handles the client side of a Netty connection to a message server. On connect it sends a login
 * message, and on writer idle it sends a ping. Each decoded MessageProto.Message is mapped by its
 * numeric type to an SmsContent, session list or event object, which is then posted on the default
 * greenrobot EventBus. Connection state leaves as ServerStatusEvent: 1 on channelActive, 0 on
 * channelInactive or a failed login. Reads expect an earlier pipeline stage to deliver decoded
 * MessageProto.Message objects, and pings expect an IdleStateHandler to fire IdleStateEvent.
 * Exceptions in connect and read handling are reported through Bugly's CrashReport instead of
 * being propagated.
 */
package com.lanralix.msg.client;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvonix.EmpApplication;
import com.dalvonix.commandlink.message.event.IMBaseEvent;
import com.dalvonix.commandlink.message.event.IMContentResultEvent;
import com.dalvonix.commandlink.message.event.IMGroupVoiceTalkDeleteResultEvent;
import com.dalvonix.commandlink.message.event.IMGroupVoiceTalkStartEvent;
import com.dalvonix.commandlink.message.event.IMMessageDeleteResultEvent;
import com.dalvonix.commandlink.message.event.IMMessageSendResultEvent;
import com.dalvonix.commandlink.message.event.IMMessageTakebackResultEvent;
import com.dalvonix.commandlink.message.event.IMNotificationEvent;
import com.dalvonix.commandlink.message.event.IMSearchMessageResultEvent;
import com.dalvonix.commandlink.message.event.IMSessionContentResultEvent;
import com.dalvonix.commandlink.message.event.IMSessionResultEvent;
import com.dalvonix.commandlink.message.event.IMUpdateOtherContentReadInfoEvent;
import com.dalvonix.commandlink.message.event.IMVoiceTalkOnlineEvent;
import com.dalvonix.commandlink.message.event.IMVoiceTalkResponseAcceptEvent;
import com.dalvonix.commandlink.message.event.IMVoiceTalkResponseRefuseEvent;
import com.dalvonix.commandlink.message.event.NetworkStatusEvent;
import com.dalvonix.commandlink.message.event.ServerStatusEvent;
import com.dalvonix.commandlink.message.model.IMSession;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.lanralix.msg.share.protobuf.MessageProto;
import com.lanralix.msg.share.protobuf.MsgType;
import com.tencent.bugly.crashreport.CrashReport;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Results leave this handler only through EventBus.post. The only writes back to the server are
 * the login and ping frames, so subscribers decide what happens next.
 */
public class MessageClientHander extends ChannelInboundHandlerAdapter {

    /**
     * Log tag for the ping logs. channelInactive logs under the literal "msgclient" instead.
     */
    public static String TAG = "MessageClientHander";

    private ITCPStateListerner mStateListener;

    public MessageClientHander() {


    }

    /**
     * Builds the LOGIN frame with transType 0, session id 0, and the device UUID from ConfigUtils
     * as user id. The ping in userEventTriggered sets the same identity fields. channelActive
     * calls it, so EmpApplication's instance must exist before the channel connects.
     */
    public MessageProto.Message buildLoginMsg() {
        MessageProto.Message.Builder bs = MessageProto.Message.newBuilder();

        bs.setMsgType(MsgType.LOGIN);
        bs.setTransType(0);
        bs.setUserId(ConfigUtils.getUUID(EmpApplication.getInstance().getApplicationContext()));
        bs.setSessionId(0);

        return bs.build();
    }


    /**
     * Acts only on IdleStateEvent. Any other user event ends here and is not forwarded with
     * super.userEventTriggered, so later handlers never see it.
     */
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // Netty's IdleStateHandler fires these events. Without one earlier in the pipeline this
        // branch never runs and no ping is sent.
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent) evt;
            switch (event.state()) {
                // Reader idle is ignored, so a silent server does not cause this handler to close
                // or reset the channel.
                case READER_IDLE:
                    break;
                case WRITER_IDLE:

                    // On writer idle, sends a PING with the same fields as the login frame so that
                    // traffic keeps flowing while the client has nothing else to write. A PING
                    // received from the server is handled in channelRead, which posts
                    // NetworkStatusEvent 1.
                    MessageProto.Message.Builder bs = MessageProto.Message.newBuilder();

                    bs.setMsgType(MsgType.PING);
                    bs.setTransType(0);
                    bs.setUserId(ConfigUtils.getUUID(EmpApplication.getInstance().getApplicationContext()));
                    bs.setSessionId(0);
                    ctx.writeAndFlush(bs.build());

                    Log.d(TAG, "send ping to server----------");
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Runs once the TCP connection is up. The steps are: forward the event, stop any scheduled
     * work on the static NettyClientBootstrap.client, write the login, and post status 1. An
     * exception at any step skips the rest. For example, a throw from stopScheduled means no login
     * is written and no status is posted; the exception only reaches Bugly.
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        try {

            // Forwarding comes first, so later handlers see the active event even if the login
            // write below fails.
            super.channelActive(ctx);
            // The static field may be null; the stopScheduled call is skipped in that case.
            if (NettyClientBootstrap.client != null) {
                NettyClientBootstrap.client.stopScheduled();
            }
            // writeAndFlush is asynchronous. Status 1 is posted without waiting for the write to
            // finish, so it means connected, not logged in. The server's verdict comes later as
            // LOGIN_RESULT.
            ctx.writeAndFlush(buildLoginMsg());
            final ServerStatusEvent event = new ServerStatusEvent();
            event.setStatus(1);
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }


    /**
     * Forwards the inactive event, posts status 0, then closes the context. Unlike channelActive
     * there is no try/catch here, so an exception thrown in this method is not reported to Bugly.
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {

        Log.d("msgclient", "与服务器断开连接服务器");
        super.channelInactive(ctx);


        final ServerStatusEvent event = new ServerStatusEvent();
        event.setStatus(0);
        EventBus.getDefault().post(event);

        // Called after the status post, so subscribers hear about the disconnect before the close
        // is requested.
        ctx.close();

    }


    /**
     * Dispatches on the numeric msgType. A type with no matching case falls through the switch and
     * is dropped silently. msg is cast without a check: a non-Message object throws
     * ClassCastException, which the outer catch reports. Reads are not forwarded with
     * super.channelRead, so no later inbound handler sees these frames.
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        try {
            MessageProto.Message msgInfo = (MessageProto.Message) msg;
            // msgType is read once. The switch and the result events that copy msgtype use this
            // same int.
            int msgtype = msgInfo.getMsgType();

            switch (msgtype) {
                case MsgType.LOGIN_RESULT://登入结果
                {

                    final String code = msgInfo.getCode();
                    // Code "1" is the only success value, and it is compared as a string. A code
                    // such as "01" or " 1" takes the else branch and posts status 0. The success
                    // branch posts no status event, so the 1 posted in channelActive stands.
                    if (code.equalsIgnoreCase("1")) {
                        try {
                            // The key comes from the message field, not from content. An empty key
                            // skips the store and leaves the saved key unchanged.
                            String encry_key = msgInfo.getMessage();
                            if (!TextUtils.isEmpty(encry_key)) {
                                // throws on malformed Base64, so an invalid key is never stored
                                Base64.decode(encry_key, 0);
                                ConfigUtils.setEncryKey(EmpApplication.getInstance().getApplicationContext(), encry_key);
                            }
                        } catch (Exception e) {
                            // A key that fails the Base64 check is only printed. setEncryKey is
                            // never reached, so the saved key stays as it was.
                            e.printStackTrace();
                        }
                    } else {
                        // Any code other than "1" reports the server as down, even though the
                        // channel itself stays open.
                        final ServerStatusEvent event = new ServerStatusEvent();
                        event.setStatus(0);
                        EventBus.getDefault().post(event);
                    }
                }
                break;
                case MsgType.PING: {

                    // Any PING from the server marks the network as up. Nothing in this handler
                    // ever posts NetworkStatusEvent with a value other than 1.
                    NetworkStatusEvent event = new NetworkStatusEvent();
                    event.setNetworkStatus(1);
                    EventBus.getDefault().post(event);
                    Log.d(TAG, "收到心跳包");
                }
                    break;
                //系统消息
                case 21: {
                    // Type 21 is posted only inside an IMNotificationEvent. It does not get the
                    // bare SmsContent post that the chat cases make. It carries the group id but
                    // no send date, message state or event type.
                    SmsContent smsContent = new SmsContent();
                    smsContent.setSmsType(String.valueOf(21));
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setGroupId(msgInfo.getGroupId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setTranstype(msgInfo.getTransType());
                    // Content passes through IMBaseEvent.decryMessage before it is stored. Most
                    // later cases do the same with the protobuf content field.
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    smsContent.setSendName(msgInfo.getUserName());

                    IMNotificationEvent notificationEvent = new IMNotificationEvent();
                    notificationEvent.setContentId(smsContent.getId());
                    notificationEvent.setContent(smsContent);

                    EventBus.getDefault().post(notificationEvent);
                }
                break;
                case MsgType.REMIND_MSG:
                {
                    // smsType is fixed at "90" instead of the wire type. Content comes from the
                    // message field as-is, with no decryMessage call.
                    SmsContent smsContent = new SmsContent();
                    smsContent.setSmsType(String.valueOf(90));
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setTranstype(msgInfo.getTransType());
                    smsContent.setSendContent(msgInfo.getMessage());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setSendDate(msgInfo.getMsgDate());

                    IMNotificationEvent notificationEvent = new IMNotificationEvent();
                    // Unlike the other notifications, this one is keyed by session id, not content
                    // id, so subscribers keying on content id receive the session id here.
                    notificationEvent.setContentId(smsContent.getSmsSessionId());
                    notificationEvent.setContent(smsContent);

                    EventBus.getDefault().post(notificationEvent);
                }
                break;
                case MsgType.SECRET_TEXT_RESULT:
                // Acknowledgement for a secret message. The raw code is passed through, and
                // msgType keeps the wire value so that one IMMessageSendResultEvent subscriber can
                // tell the two result types apart.
                case MsgType.SECRET_IMAGE_CHAT_RESULT: {
                    String code = msgInfo.getCode();
                    IMMessageSendResultEvent result = new IMMessageSendResultEvent();
                    result.setContentId(msgInfo.getContentId());
                    result.setCode(code);
                    result.setSendUserid(msgInfo.getUserId());
                    result.setSessionId(msgInfo.getSessionId());
                    result.setMessage(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    result.setMsgType(msgtype);
                    result.setEventtype(msgInfo.getEventtype());
                    result.setGroupId(msgInfo.getGroupId());
                    EventBus.getDefault().post(result);

                }
                break;
                case MsgType.SECRET_TEXT_CHAT:
                case MsgType.SCREEN_CAPTUER:
                // These three types share one block and keep the wire type as smsType, stored as
                // decimal text. Later single-type cases set a fixed number instead.
                case MsgType.SECRET_IMAGE_CHAT: {
                    SmsContent smsContent = new SmsContent();
                    smsContent.setSmsType(String.valueOf(msgtype));
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    // msgstatus is converted from its protobuf value to text, the form that
                    // history rows also end up in.
                    smsContent.setSmsState(String.valueOf(msgInfo.getMsgstatus()));
                    smsContent.setEventtype(msgInfo.getEventtype());
                    smsContent.setSmsid(msgInfo.getSmsid());
                    smsContent.setSendDate(msgInfo.getMsgDate());
                    smsContent.setTranstype(msgInfo.getTransType());
                    smsContent.setGroupName(msgInfo.getGroupName());
                    // Dataorder is the content id, negated when the sender equals the PC UUID from
                    // ConfigUtils. Example: content id 120 from that sender gives -120, and from
                    // anyone else gives 120. Every live chat case below and the session-contents
                    // query use the same rule.
                    if (smsContent.getSenderId().equalsIgnoreCase(ConfigUtils.getPCUUID())) {
                        smsContent.setDataorder(msgInfo.getContentId() * -1);
                    } else {
                        smsContent.setDataorder(msgInfo.getContentId());
                    }

                    // The SmsContent is posted first on its own, then again wrapped in
                    // IMNotificationEvent keyed by content id. Subscribers to either type receive
                    // the same object.
                    EventBus.getDefault().post(smsContent);

                    IMNotificationEvent notificationEvent = new IMNotificationEvent();
                    notificationEvent.setContentId(smsContent.getId());
                    notificationEvent.setContent(smsContent);

                    EventBus.getDefault().post(notificationEvent);
                }
                break;
                case 6://上传文件
                {
                    // Uses the same fields, dataorder rule and two posts as the chat block above,
                    // with smsType fixed at "6".
                    SmsContent smsContent = new SmsContent();
                    smsContent.setSmsType(String.valueOf(6));
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    smsContent.setSmsState(String.valueOf(msgInfo.getMsgstatus()));
                    smsContent.setEventtype(msgInfo.getEventtype());
                    smsContent.setSmsid(msgInfo.getSmsid());
                    smsContent.setSendDate(msgInfo.getMsgDate());
                    smsContent.setTranstype(msgInfo.getTransType());
                    smsContent.setGroupName(msgInfo.getGroupName());
                    if (smsContent.getSenderId().equalsIgnoreCase(ConfigUtils.getPCUUID())) {
                        smsContent.setDataorder(msgInfo.getContentId() * -1);
                    } else {
                        smsContent.setDataorder(msgInfo.getContentId());
                    }

                    EventBus.getDefault().post(smsContent);

                    IMNotificationEvent notificationEvent = new IMNotificationEvent();
                    notificationEvent.setContentId(smsContent.getId());
                    notificationEvent.setContent(smsContent);

                    EventBus.getDefault().post(notificationEvent);
                }
                break;
                case MsgType.IMAGE_CHAT://聊天图片
                {
                    SmsContent smsContent = new SmsContent();
                    // smsType is fixed at "7" rather than taken from the wire value. Otherwise the
                    // fields and the two posts match the chat block.
                    smsContent.setSmsType(String.valueOf(7));
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    smsContent.setSmsState(String.valueOf(msgInfo.getMsgstatus()));
                    smsContent.setEventtype(msgInfo.getEventtype());
                    smsContent.setSmsid(msgInfo.getSmsid());
                    smsContent.setSendDate(msgInfo.getMsgDate());
                    smsContent.setGroupName(msgInfo.getGroupName());
                    smsContent.setTranstype(msgInfo.getTransType());
                    if (smsContent.getSenderId().equalsIgnoreCase(ConfigUtils.getPCUUID())) {
                        smsContent.setDataorder(msgInfo.getContentId() * -1);
                    } else {
                        smsContent.setDataorder(msgInfo.getContentId());
                    }

                    EventBus.getDefault().post(smsContent);

                    IMNotificationEvent notificationEvent = new IMNotificationEvent();
                    notificationEvent.setContentId(smsContent.getId());
                    notificationEvent.setContent(smsContent);

                    EventBus.getDefault().post(notificationEvent);

                }
                break;
                case MsgType.VOICE_TALK_REPONSE_REFUSE://拒绝实时语音
                {
                    // Builds a full SmsContent with smsType "24" but posts it only inside
                    // IMVoiceTalkResponseRefuseEvent. There is no dataorder, no bare post and no
                    // notification.
                    SmsContent smsContent = new SmsContent();
                    smsContent.setSmsType(String.valueOf(24));
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    smsContent.setSmsState(String.valueOf(msgInfo.getMsgstatus()));
                    smsContent.setEventtype(msgInfo.getEventtype());
                    smsContent.setSmsid(msgInfo.getSmsid());
                    smsContent.setSendDate(msgInfo.getMsgDate());
                    smsContent.setTranstype(msgInfo.getTransType());
                    smsContent.setGroupName(msgInfo.getGroupName());

                    IMVoiceTalkResponseRefuseEvent responseRefuseEvent = new IMVoiceTalkResponseRefuseEvent();
                    responseRefuseEvent.setContent(smsContent);

                    EventBus.getDefault().post(responseRefuseEvent);
                }
                break;
                case MsgType.VOICE_TALK_REPONSE_ACCEPT://接受实时语音
                {
                    // Same shape as the refuse case, with smsType "23", posted only as
                    // IMVoiceTalkResponseAcceptEvent.
                    SmsContent smsContent = new SmsContent();
                    smsContent.setSmsType(String.valueOf(23));
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    smsContent.setSmsState(String.valueOf(msgInfo.getMsgstatus()));
                    smsContent.setEventtype(msgInfo.getEventtype());
                    smsContent.setSmsid(msgInfo.getSmsid());
                    smsContent.setSendDate(msgInfo.getMsgDate());
                    smsContent.setTranstype(msgInfo.getTransType());
                    smsContent.setGroupName(msgInfo.getGroupName());


                    IMVoiceTalkResponseAcceptEvent responseAcceptEvent = new IMVoiceTalkResponseAcceptEvent();
                    responseAcceptEvent.setContent(smsContent);

                    EventBus.getDefault().post(responseAcceptEvent);
                }
                break;
                case MsgType.VOICE_CHAT://语音
                {
                    SmsContent smsContent = new SmsContent();
                    // smsType "8". This is the only live chat case that copies msglength, set
                    // after the dataorder step and before the two posts.
                    smsContent.setSmsType(String.valueOf(8));
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    smsContent.setSmsState(String.valueOf(msgInfo.getMsgstatus()));
                    smsContent.setEventtype(msgInfo.getEventtype());
                    smsContent.setSmsid(msgInfo.getSmsid());
                    smsContent.setSendDate(msgInfo.getMsgDate());
                    smsContent.setGroupName(msgInfo.getGroupName());
                    smsContent.setTranstype(msgInfo.getTransType());
                    if (smsContent.getSenderId().equalsIgnoreCase(ConfigUtils.getPCUUID())) {
                        smsContent.setDataorder(msgInfo.getContentId() * -1);
                    } else {
                        smsContent.setDataorder(msgInfo.getContentId());
                    }
                    smsContent.setMsgLength(msgInfo.getMsglength());
                    EventBus.getDefault().post(smsContent);

                    IMNotificationEvent notificationEvent = new IMNotificationEvent();
                    notificationEvent.setContentId(smsContent.getId());
                    notificationEvent.setContent(smsContent);

                    EventBus.getDefault().post(notificationEvent);
                }
                break;
                case MsgType.FILE_CHAT://聊天文件
                {
                    SmsContent smsContent = new SmsContent();
                    // smsType "9". This is the only case that copies filename from the frame.
                    smsContent.setSmsType(String.valueOf(9));
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setFilename(msgInfo.getFilename());
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    smsContent.setSmsState(String.valueOf(msgInfo.getMsgstatus()));
                    smsContent.setEventtype(msgInfo.getEventtype());
                    smsContent.setSmsid(msgInfo.getSmsid());
                    smsContent.setSendDate(msgInfo.getMsgDate());
                    smsContent.setGroupName(msgInfo.getGroupName());
                    smsContent.setTranstype(msgInfo.getTransType());
                    if (smsContent.getSenderId().equalsIgnoreCase(ConfigUtils.getPCUUID())) {
                        smsContent.setDataorder(msgInfo.getContentId() * -1);
                    } else {
                        smsContent.setDataorder(msgInfo.getContentId());
                    }

                    EventBus.getDefault().post(smsContent);

                    IMNotificationEvent notificationEvent = new IMNotificationEvent();
                    notificationEvent.setContentId(smsContent.getId());
                    notificationEvent.setContent(smsContent);

                    EventBus.getDefault().post(notificationEvent);
                }
                break;
                case MsgType.VOICE_TALK_ONLINE://pc在线反馈
                {

                    // smsType "28", the same value TAKEBACK_CONTENT and DELETE_CONTENT use.
                    // Subscribers tell these three apart by event class, and this one is posted
                    // only as IMVoiceTalkOnlineEvent.
                    SmsContent smsContent = new SmsContent();
                    smsContent.setSmsType(String.valueOf(28));
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    smsContent.setSmsState(String.valueOf(msgInfo.getMsgstatus()));
                    smsContent.setEventtype(msgInfo.getEventtype());
                    smsContent.setSmsid(msgInfo.getSmsid());
                    smsContent.setSendDate(msgInfo.getMsgDate());
                    smsContent.setTranstype(msgInfo.getTransType());
                    smsContent.setGroupName(msgInfo.getGroupName());

                    IMVoiceTalkOnlineEvent voiceTalkOnlineEvent = new IMVoiceTalkOnlineEvent();
                    voiceTalkOnlineEvent.setContent(smsContent);

                    EventBus.getDefault().post(voiceTalkOnlineEvent);
                }
                break;
                case MsgType.QUERY_CHAT_SESSIONS://会话列表
                {
                    // There are three outcomes. Code "0" posts an empty list at once, without
                    // transtype. An empty content string returns with no event at all. Otherwise
                    // the decrypted JSON array becomes sessions, which are sorted and posted with
                    // the wire transtype.
                    final String code = msgInfo.getCode();
                    // The list is created before the checks, so the code "0" path and a null parse
                    // result both post this same empty list.
                    final List<IMSession> sessions = new ArrayList<IMSession>();

                    final String content = msgInfo.getContent();

                    if (code.equalsIgnoreCase("0")) {

                        IMSessionResultEvent result = new IMSessionResultEvent();
                        result.setSessions(sessions);
                        EventBus.getDefault().post(result);
                        // This break leaves the whole switch, not just the block, so the event
                        // below is not posted a second time.
                        break;
                    }

                    if (TextUtils.isEmpty(content)) {
                        // return exits channelRead outright. A subscriber waiting for the session
                        // list gets no event for this reply.
                        return;
                    }


                    // A null parse result skips the loop, and an empty list is still posted below
                    // with transtype set.
                    final JSONArray array = JSON.parseArray(IMBaseEvent.decryMessage(content));

                    if (array != null) {
                        JSONObject obj = null;


                        for (int i = 0; i < array.size(); i++) {
                            obj = array.getJSONObject(i);
                            IMSession session = new IMSession();

                            session.setId(obj.getLong("id"));
                            session.setUserid(obj.getString("userid"));
                            session.setOther_userid(obj.getString("other_userid"));
                            session.setOther_username(obj.getString("other_username"));
                            // fastjson's getIntValue returns 0 for a missing or null key, so
                            // absent counters and flags read as 0. getString returns null instead.
                            session.setOther_type(obj.getIntValue("other_type"));
                            session.setLastmsg(obj.getString("lastmsg"));
                            session.setLastdate(obj.getString("lastdate"));
                            session.setNewmsgcount(obj.getIntValue("newmsgcount"));
                            session.setIsontop(obj.getIntValue("isontop"));
                            session.setIsOndesktop(obj.getIntValue("isondesktop"));
                            session.setIsmutenotify(obj.getIntValue("ismutenotify"));
                            // Dataorder ranks sessions: -1 for the PC UUID's session, 0 when
                            // newmsgcount is above 0, and 1 otherwise. Example: newmsgcount 3
                            // gives 0 and newmsgcount 0 gives 1, while the PC session gets -1
                            // whatever its count.
                            if (session.getOther_userid().equalsIgnoreCase(ConfigUtils.getPCUUID())) {
                                session.setDataorder(-1);
                            } else {
                                if (session.getNewmsgcount() > 0) {
                                    session.setDataorder(0);
                                } else {
                                    session.setDataorder(1);
                                }
                            }

                            sessions.add(session);

                        }

                        // The list is sorted in place before posting. The ordering rule lives in
                        // SessionComparator.
                        Collections.sort(sessions, new SessionComparator());

                    }

                    final IMSessionResultEvent result = new IMSessionResultEvent();
                    result.setSessions(sessions);
                    // Only this path sets transtype. The code "0" event leaves it at its default.
                    result.setTranstype(msgInfo.getTransType());
                    EventBus.getDefault().post(result);

                }
                break;
                case MsgType.CHAT_RESULT:
                case MsgType.CHAT_VOICE_RESULT:
                case MsgType.CHAT_IMAGE_RESULT:
                case MsgType.CHAT_VIDEO_RESULT:
                {
                    // Four result types share one IMMessageSendResultEvent. msgType keeps the wire
                    // value, and only CHAT_VOICE_RESULT also gets msgLength, so that field stays
                    // unset for the other three.
                    final String code = msgInfo.getCode();
                    final IMMessageSendResultEvent result = new IMMessageSendResultEvent();
                    result.setContentId(msgInfo.getContentId());
                    result.setCode(code);
                    result.setSendUserid(msgInfo.getUserId());
                    result.setSessionId(msgInfo.getSessionId());
                    result.setMessage(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    result.setMsgType(msgtype);
                    result.setEventtype(msgInfo.getEventtype());
                    result.setGroupId(msgInfo.getGroupId());
                    if (msgtype == MsgType.CHAT_VOICE_RESULT) {
                        result.setMsgLength(msgInfo.getMsglength());
                    }
                    EventBus.getDefault().post(result);

                }
                break;
                case MsgType.QUERY_CHAT_SESSIONS_CONTENTS://会话内容
                {
                    final String code = msgInfo.getCode();
                    final List<SmsContent> contents = new ArrayList<SmsContent>();

                    // Code "0" breaks out with no event. QUERY_CHAT_SESSIONS instead posts an
                    // empty list for the same code.
                    if (code.equalsIgnoreCase("0")) {
                        break;
                    }
                    final String content = msgInfo.getContent();
                    // An empty content string skips parsing, and an empty contents list is still
                    // posted.
                    if (!TextUtils.isEmpty(content)) {
                        // decryMessage output goes straight to parseArray. A null result posts
                        // an empty list.
                        final JSONArray array = JSON.parseArray(IMBaseEvent.decryMessage(content));
                        JSONObject obj1 = null;
                        for (int i = 0; array != null && i < array.size(); i++) {
                            obj1 = array.getJSONObject(i);
                            SmsContent sms = new SmsContent();
                            // Values come from the decrypted JSON keys, not from protobuf fields.
                            // The per-row content is taken as-is, with no further decryMessage
                            // call.
                            sms.setId(obj1.getIntValue("id"));
                            sms.setSmsSessionId(obj1.getIntValue("sessionid"));
                            sms.setSenderId(obj1.getString("send_userid"));
                            sms.setSendName(obj1.getString("send_username"));
                            sms.setSendContent(obj1.getString("content"));
                            sms.setSmsType(obj1.getString("msgtype"));
                            sms.setSendDate(obj1.getString("send_date"));
                            sms.setEventtype(obj1.getIntValue("eventtype"));
                            // msgstatus is read as an int, so a missing key becomes "0" once
                            // converted to text.
                            sms.setSmsState(String.valueOf(obj1.getIntValue("msgstatus")));
                            sms.setSmsid(obj1.getIntValue("smsid"));
                            // getInteger returns null for an absent transtype or msglength, unlike
                            // getIntValue, which returns 0.
                            sms.setTranstype(obj1.getInteger("transtype"));
                            sms.setGroupName(obj1.getString("groupname"));

                            // Same dataorder rule as live messages, here using the JSON id.
                            // Example: id 45 from the PC UUID gives -45.
                            if (sms.getSenderId().equalsIgnoreCase(ConfigUtils.getPCUUID())) {
                                sms.setDataorder(obj1.getIntValue("id") * -1);
                            } else {
                                sms.setDataorder(obj1.getIntValue("id"));
                            }
                            // getLong returns null when othernoreadcount is absent.
                            sms.setOtherNoReadCount(obj1.getLong("othernoreadcount"));
                            sms.setMsgLength(obj1.getInteger("msglength"));
                            contents.add(sms);
                        }
                    }
                    final IMSessionContentResultEvent result = new IMSessionContentResultEvent();
                    result.setContents(contents);
                    EventBus.getDefault().post(result);
                }
                break;
                case MsgType.QUERY_CHAT_CONTENTS://某个会话最新的消息内容
                {
                    final String code = msgInfo.getCode();
                    // Code "0" posts nothing here either.
                    if (code.equalsIgnoreCase("0")) {
                        break;
                    }

                    // Decryption runs before the emptiness check, so an empty string from
                    // decryMessage also results in no event.
                    final String content = IMBaseEvent.decryMessage(msgInfo.getContent());

                    if (!TextUtils.isEmpty(content)) {
                        final JSONArray array = JSON.parseArray(content);
                        JSONObject obj2 = null;
                        final List<SmsContent> contents = new ArrayList<SmsContent>();
                        // The size check only guards the loop. An empty array still reaches the
                        // post below with an empty list.
                        if (array.size() > 0) {
                            for (int i = 0; i < array.size(); i++) {
                                obj2 = array.getJSONObject(i);
                                final SmsContent sms = new SmsContent();
                                // getLong("id").intValue() keeps the low 32 bits, so an id above
                                // 2147483647 wraps to a negative int. A missing id makes getLong
                                // return null, so the unboxing throws. The outer catch reports it
                                // and no event is posted.
                                sms.setId(obj2.getLong("id").intValue());
                                sms.setSenderId(obj2.getString("send_userid"));
                                sms.setSendName(obj2.getString("send_username"));
                                sms.setSendContent(obj2.getString("content"));
                                sms.setSmsType(obj2.getString("msgtype"));
                                sms.setSendDate(obj2.getString("send_date"));
                                // msgstatus is read as a string here, while the session-contents
                                // case reads an int and converts it.
                                sms.setSmsState(obj2.getString("msgstatus"));
                                sms.setSmsSessionId(obj2.getLong("sessionid").intValue());
                                sms.setEventtype(obj2.getIntValue("eventtype"));
                                sms.setSmsid(obj2.getIntValue("smsid"));
                                sms.setTranstype(obj2.getInteger("transtype"));
                                sms.setGroupName(obj2.getString("groupname"));
                                // Dataorder uses getIntValue("id"), a separate read from the
                                // narrowed id above. For ids within int range the two agree.
                                if (sms.getSenderId().equalsIgnoreCase(ConfigUtils.getPCUUID())) {
                                    sms.setDataorder(obj2.getIntValue("id") * -1);
                                } else {
                                    sms.setDataorder(obj2.getIntValue("id"));
                                }
                                contents.add(sms);
                            }
                        }
                        // Posted whenever the decrypted content was non-empty, even if the array
                        // held no rows.
                        final IMContentResultEvent resultEvent = new IMContentResultEvent();
                        resultEvent.setContents(contents);
                        EventBus.getDefault().post(resultEvent);
                    }
                }
                break;
                case MsgType.VIDEO_CHAT:
                {
                    SmsContent smsContent = new SmsContent();
                    // smsType "26". Fields, dataorder and the two posts follow the chat block.
                    smsContent.setSmsType(String.valueOf(26));
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    smsContent.setSmsState(String.valueOf(msgInfo.getMsgstatus()));
                    smsContent.setEventtype(msgInfo.getEventtype());
                    smsContent.setSmsid(msgInfo.getSmsid());
                    smsContent.setSendDate(msgInfo.getMsgDate());
                    smsContent.setGroupName(msgInfo.getGroupName());
                    smsContent.setTranstype(msgInfo.getTransType());
                    if (smsContent.getSenderId().equalsIgnoreCase(ConfigUtils.getPCUUID())) {
                        smsContent.setDataorder(msgInfo.getContentId() * -1);
                    } else {
                        smsContent.setDataorder(msgInfo.getContentId());
                    }

                    EventBus.getDefault().post(smsContent);

                    IMNotificationEvent notificationEvent = new IMNotificationEvent();
                    notificationEvent.setContentId(smsContent.getId());
                    notificationEvent.setContent(smsContent);

                    EventBus.getDefault().post(notificationEvent);
                }
                break;
                case MsgType.GROUPVOICE_TALK_REQUEST:

                {
                    SmsContent smsContent = new SmsContent();
                    // smsType "29". The frame's message field is stored as userdegree, and only a
                    // notification is posted, with no bare SmsContent.
                    smsContent.setSmsType(String.valueOf(29));
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setGroupId(msgInfo.getGroupId());
                    smsContent.setGroupName(msgInfo.getGroupName());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setTranstype(msgInfo.getTransType());
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setUserdegree(msgInfo.getMessage());
                    IMNotificationEvent notificationEvent = new IMNotificationEvent();
                    notificationEvent.setContentId(smsContent.getId());
                    notificationEvent.setContent(smsContent);

                    EventBus.getDefault().post(notificationEvent);

                }
                break;
                case 30:
                    //群组语音
                {
                    SmsContent smsContent = new SmsContent();
                    smsContent.setSmsType(String.valueOf(30));
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setGroupId(msgInfo.getGroupId());
                    smsContent.setGroupName(msgInfo.getGroupName());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setTranstype(msgInfo.getTransType());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));


                    // userdegree comes from the message field, not from content, as in every case
                    // from 29 to 38.
                    smsContent.setUserdegree(msgInfo.getMessage());

                    IMGroupVoiceTalkStartEvent groupVoiceTalkStartEvent = new IMGroupVoiceTalkStartEvent();
                    groupVoiceTalkStartEvent.setContent(smsContent);

                    EventBus.getDefault().post(groupVoiceTalkStartEvent);

                }


                break;
                case 31:
                    //群组语音请求
                {
                    SmsContent smsContent = new SmsContent();
                    // Copies the full field set plus group id and userdegree, like cases 32 to 38
                    // below.
                    smsContent.setSmsType(String.valueOf(31));
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    smsContent.setSmsState(String.valueOf(msgInfo.getMsgstatus()));
                    smsContent.setEventtype(msgInfo.getEventtype());
                    smsContent.setSmsid(msgInfo.getSmsid());
                    smsContent.setSendDate(msgInfo.getMsgDate());
                    smsContent.setTranstype(msgInfo.getTransType());
                    smsContent.setGroupName(msgInfo.getGroupName());
                    smsContent.setUserdegree(msgInfo.getMessage());
                    smsContent.setGroupId(msgInfo.getGroupId());
                    smsContent.setUserdegree(msgInfo.getMessage());

                    IMGroupVoiceTalkStartEvent groupVoiceTalkStartEvent = new IMGroupVoiceTalkStartEvent();
                    groupVoiceTalkStartEvent.setContent(smsContent);

                    EventBus.getDefault().post(groupVoiceTalkStartEvent);

                }

                break;
                case 32://群组语音请求 同意
                {
                    SmsContent smsContent = new SmsContent();
                    // Same fields as case 31. Only smsType "32" separates it for the subscriber.
                    smsContent.setSmsType(String.valueOf(32));
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    smsContent.setSmsState(String.valueOf(msgInfo.getMsgstatus()));
                    smsContent.setEventtype(msgInfo.getEventtype());
                    smsContent.setSmsid(msgInfo.getSmsid());
                    smsContent.setSendDate(msgInfo.getMsgDate());
                    smsContent.setTranstype(msgInfo.getTransType());
                    smsContent.setGroupId(msgInfo.getGroupId());
                    smsContent.setGroupName(msgInfo.getGroupName());
                    smsContent.setUserdegree(msgInfo.getMessage());

                    IMGroupVoiceTalkStartEvent groupVoiceTalkStartEvent = new IMGroupVoiceTalkStartEvent();
                    groupVoiceTalkStartEvent.setContent(smsContent);

                    EventBus.getDefault().post(groupVoiceTalkStartEvent);
                }


                break;

                case 33://群组语音请求拒绝
                {
                    SmsContent smsContent = new SmsContent();
                    // Same fields as case 31, with smsType "33".
                    smsContent.setSmsType(String.valueOf(33));
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    smsContent.setSmsState(String.valueOf(msgInfo.getMsgstatus()));
                    smsContent.setEventtype(msgInfo.getEventtype());
                    smsContent.setSmsid(msgInfo.getSmsid());
                    smsContent.setSendDate(msgInfo.getMsgDate());
                    smsContent.setTranstype(msgInfo.getTransType());
                    smsContent.setGroupId(msgInfo.getGroupId());
                    smsContent.setGroupName(msgInfo.getGroupName());
                    smsContent.setUserdegree(msgInfo.getMessage());

                    IMGroupVoiceTalkStartEvent groupVoiceTalkStartEvent = new IMGroupVoiceTalkStartEvent();
                    groupVoiceTalkStartEvent.setContent(smsContent);

                    EventBus.getDefault().post(groupVoiceTalkStartEvent);
                }

                break;
                case 34:
                    //群组语音结束
                {
                    SmsContent smsContent = new SmsContent();
                    // Same fields as case 31, with smsType "34".
                    smsContent.setSmsType(String.valueOf(34));
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    smsContent.setSmsState(String.valueOf(msgInfo.getMsgstatus()));
                    smsContent.setEventtype(msgInfo.getEventtype());
                    smsContent.setSmsid(msgInfo.getSmsid());
                    smsContent.setSendDate(msgInfo.getMsgDate());
                    smsContent.setTranstype(msgInfo.getTransType());
                    smsContent.setGroupId(msgInfo.getGroupId());
                    smsContent.setGroupName(msgInfo.getGroupName());
                    smsContent.setUserdegree(msgInfo.getMessage());

                    IMGroupVoiceTalkStartEvent groupVoiceTalkStartEvent = new IMGroupVoiceTalkStartEvent();
                    groupVoiceTalkStartEvent.setContent(smsContent);

                    EventBus.getDefault().post(groupVoiceTalkStartEvent);
                }
                break;

                case 37:
                    //群组语音同意接听
                {
                    SmsContent smsContent = new SmsContent();
                    // Same fields as case 31, with smsType "37".
                    smsContent.setSmsType(String.valueOf(37));
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    smsContent.setSmsState(String.valueOf(msgInfo.getMsgstatus()));
                    smsContent.setEventtype(msgInfo.getEventtype());
                    smsContent.setSmsid(msgInfo.getSmsid());
                    smsContent.setSendDate(msgInfo.getMsgDate());
                    smsContent.setTranstype(msgInfo.getTransType());
                    smsContent.setGroupId(msgInfo.getGroupId());
                    smsContent.setGroupName(msgInfo.getGroupName());
                    smsContent.setUserdegree(msgInfo.getMessage());

                    IMGroupVoiceTalkStartEvent groupVoiceTalkStartEvent = new IMGroupVoiceTalkStartEvent();
                    groupVoiceTalkStartEvent.setContent(smsContent);

                    EventBus.getDefault().post(groupVoiceTalkStartEvent);

                }
                break;
                case 38:
                    //群组语音拒绝接听
                {
                    SmsContent smsContent = new SmsContent();
                    // Same fields as case 31, with smsType "38".
                    smsContent.setSmsType(String.valueOf(38));
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    smsContent.setSmsState(String.valueOf(msgInfo.getMsgstatus()));
                    smsContent.setEventtype(msgInfo.getEventtype());
                    smsContent.setSmsid(msgInfo.getSmsid());
                    smsContent.setSendDate(msgInfo.getMsgDate());
                    smsContent.setTranstype(msgInfo.getTransType());
                    smsContent.setGroupId(msgInfo.getGroupId());
                    smsContent.setGroupName(msgInfo.getGroupName());
                    smsContent.setUserdegree(msgInfo.getMessage());

                    IMGroupVoiceTalkStartEvent groupVoiceTalkStartEvent = new IMGroupVoiceTalkStartEvent();
                    groupVoiceTalkStartEvent.setContent(smsContent);

                    EventBus.getDefault().post(groupVoiceTalkStartEvent);
                }
                break;
                case MsgType.GROUPVOICE_TALK_DELETEGROUP:
                {
                    SmsContent smsContent = new SmsContent();
                    // smsType "39" with no userdegree. It is posted as IMGroupVoiceTalkStartEvent,
                    // not as the delete-result event.
                    smsContent.setSmsType(String.valueOf(39));
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    smsContent.setSmsState(String.valueOf(msgInfo.getMsgstatus()));
                    smsContent.setEventtype(msgInfo.getEventtype());
                    smsContent.setSmsid(msgInfo.getSmsid());
                    smsContent.setSendDate(msgInfo.getMsgDate());
                    smsContent.setTranstype(msgInfo.getTransType());
                    smsContent.setGroupId(msgInfo.getGroupId());
                    smsContent.setGroupName(msgInfo.getGroupName());

                    IMGroupVoiceTalkStartEvent groupVoiceTalkStartEvent = new IMGroupVoiceTalkStartEvent();
                    groupVoiceTalkStartEvent.setContent(smsContent);

                    EventBus.getDefault().post(groupVoiceTalkStartEvent);
                }
                break;
                case MsgType.GROUPVOICE_TALK_DELETEGROUP_RESULT:
                {
                    SmsContent smsContent = new SmsContent();
                    // Uses the same smsType "39" and fields as the case above but is posted as
                    // IMGroupVoiceTalkDeleteResultEvent, so the event class is what separates the
                    // two.
                    smsContent.setSmsType(String.valueOf(39));
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setSendContent(IMBaseEvent.decryMessage(msgInfo.getContent()));
                    smsContent.setSmsState(String.valueOf(msgInfo.getMsgstatus()));
                    smsContent.setEventtype(msgInfo.getEventtype());
                    smsContent.setSmsid(msgInfo.getSmsid());
                    smsContent.setSendDate(msgInfo.getMsgDate());
                    smsContent.setTranstype(msgInfo.getTransType());
                    smsContent.setGroupId(msgInfo.getGroupId());
                    smsContent.setGroupName(msgInfo.getGroupName());

                    IMGroupVoiceTalkDeleteResultEvent deleteResultEvent = new IMGroupVoiceTalkDeleteResultEvent();
                    deleteResultEvent.setContent(smsContent);

                    EventBus.getDefault().post(deleteResultEvent);
                }
                break;

                case MsgType.TAKEBACK_CONTENT: {
                    // Carries only identity fields and no content. smsType "28" matches
                    // VOICE_TALK_ONLINE, so subscribers rely on the event class.
                    SmsContent smsContent = new SmsContent();
                    smsContent.setSmsType(String.valueOf(28));
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setTranstype(msgInfo.getTransType());
                    smsContent.setGroupName(msgInfo.getGroupName());


                    IMMessageTakebackResultEvent event = new IMMessageTakebackResultEvent();
                    event.setSmsContent(smsContent);

                    EventBus.getDefault().post(event);
                }
                break;

                case MsgType.DELETE_CONTENT: {
                    // Same identity-only SmsContent as TAKEBACK_CONTENT, posted as
                    // IMMessageDeleteResultEvent.
                    SmsContent smsContent = new SmsContent();
                    smsContent.setSmsType(String.valueOf(28));
                    smsContent.setSenderId(msgInfo.getUserId());
                    smsContent.setSmsSessionId(msgInfo.getSessionId());
                    smsContent.setId(msgInfo.getContentId());
                    smsContent.setSendName(msgInfo.getUserName());
                    smsContent.setTranstype(msgInfo.getTransType());
                    smsContent.setGroupName(msgInfo.getGroupName());


                    IMMessageDeleteResultEvent event = new IMMessageDeleteResultEvent();
                    event.setContent(smsContent);

                    EventBus.getDefault().post(event);
                }
                break;

                case MsgType.SEARCH_CONTENT: {
                    final String code = msgInfo.getCode();

                    // Code "0" returns with no event, the same as an empty session list fetch.
                    if (code.equalsIgnoreCase("0")) {
                        return;
                    }
                    // The decrypted body goes straight to parseArray with no emptiness check,
                    // unlike QUERY_CHAT_CONTENTS.
                    final String ibody = IMBaseEvent.decryMessage(msgInfo.getContent());
                    final JSONArray jsonArray = JSON.parseArray(ibody);
                    JSONObject obj;
                    final List<SmsContent> contents = new ArrayList<SmsContent>();
                    // A null parse result posts an empty list. A missing "id" or "sessionid"
                    // throws here. The outer catch reports it and no partial result is posted.
                    for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
                        obj = jsonArray.getJSONObject(i);
                        final SmsContent sms = new SmsContent();
                        // Reads fewer keys than the history cases: no smsid, groupname or
                        // dataorder is set on search results.
                        sms.setId(obj.getLong("id").intValue());
                        sms.setSenderId(obj.getString("send_userid"));
                        sms.setSendName(obj.getString("send_username"));
                        sms.setSendContent(obj.getString("content"));
                        sms.setSmsType(obj.getString("msgtype"));
                        sms.setSendDate(obj.getString("send_date"));
                        sms.setSmsState(obj.getString("msgstatus"));
                        sms.setSmsSessionId(obj.getLong("sessionid").intValue());
                        sms.setEventtype(obj.getIntValue("eventtype"));
                        sms.setTranstype(obj.getInteger("transtype"));
                        contents.add(sms);

                    }

                    // Sorted in place with SmsContentComparator constructed with 1. The ordering
                    // rule lives in that class.
                    Collections.sort(contents, new SmsContentComparator(1));

                    IMSearchMessageResultEvent resultEvent = new IMSearchMessageResultEvent();
                    resultEvent.setContents(contents);

                    EventBus.getDefault().post(resultEvent);
                }
                break;


                case MsgType.UPDATE_CHAT_OTHER_CONENT_READINFO://接收信息，修改为已读后
                {
                    // Carries only the session id and content id from the frame.
                    IMUpdateOtherContentReadInfoEvent contentReadInfoEvent = new IMUpdateOtherContentReadInfoEvent();

                    contentReadInfoEvent.setSessionId(msgInfo.getSessionId());
                    contentReadInfoEvent.setContentId(msgInfo.getContentId());
                    // The message is a fixed literal set here, not text taken from the frame.
                    contentReadInfoEvent.setMessage("服务器端返回的");

                    EventBus.getDefault().post(contentReadInfoEvent);
                }
                break;


            }

        } catch (Exception e) {
            // Catches anything thrown by any case, reports it to Bugly and keeps the channel open.
            // The frame is lost. Posts made before the throw stand, but later posts for that frame
            // do not happen.
            CrashReport.postCatchedException(e);
        }
    }
}
