/*
 * Supplies EventBus with a precomputed table of the subscriber methods of each registering class,
 * so that registration does not need to scan those classes by reflection. A static initializer
 * fills one map when the class is first loaded, with one entry per subscriber class. Each entry
 * lists, by handler method name and event parameter type, the methods to call and the thread each
 * runs on. EventBus calls getSubscriberInfo when an object registers, and the map is only read
 * after initialization.
 */
package com.dalvonix.commandlink;

import com.dalvonix.commandlink.board.event.NoticeSelectRecvUsers;
import com.dalvonix.commandlink.meeting.model.MeetingEvent;
import com.dalvonix.commandlink.message.event.EventChangeTitle;
import com.dalvonix.commandlink.message.event.EventHideWaite;
import com.dalvonix.commandlink.message.event.EventShowVoiceTalking;
import com.dalvonix.commandlink.message.event.IMBaseEvent;
import com.dalvonix.commandlink.message.event.IMContentResultEvent;
import com.dalvonix.commandlink.message.event.IMEncryEvent;
import com.dalvonix.commandlink.message.event.IMGroupVoiceTalkDeleteResultEvent;
import com.dalvonix.commandlink.message.event.IMGroupVoiceTalkOpenWinEvent;
import com.dalvonix.commandlink.message.event.IMGroupVoiceTalkStartEvent;
import com.dalvonix.commandlink.message.event.IMMessageClearResultEvent;
import com.dalvonix.commandlink.message.event.IMMessageDeleteResultEvent;
import com.dalvonix.commandlink.message.event.IMMessageExitChatGroupResultEvent;
import com.dalvonix.commandlink.message.event.IMMessageSendResultEvent;
import com.dalvonix.commandlink.message.event.IMMessageTakebackResultEvent;
import com.dalvonix.commandlink.message.event.IMNotificationEvent;
import com.dalvonix.commandlink.message.event.IMResendSelectUser;
import com.dalvonix.commandlink.message.event.IMSearchMessageResultEvent;
import com.dalvonix.commandlink.message.event.IMSelectRecvUsers;
import com.dalvonix.commandlink.message.event.IMSendImageFileEvent;
import com.dalvonix.commandlink.message.event.IMSessionContentResultEvent;
import com.dalvonix.commandlink.message.event.IMSessionMuteNotifyEvent;
import com.dalvonix.commandlink.message.event.IMSessionOnDesktopEvent;
import com.dalvonix.commandlink.message.event.IMSessionOnTopEvent;
import com.dalvonix.commandlink.message.event.IMSessionResultEvent;
import com.dalvonix.commandlink.message.event.IMUpdateGroupName;
import com.dalvonix.commandlink.message.event.IMUpdateOtherContentReadInfoEvent;
import com.dalvonix.commandlink.message.event.IMVoiceTalkOnlineEvent;
import com.dalvonix.commandlink.message.event.IMVoiceTalkRequestEvent;
import com.dalvonix.commandlink.message.event.IMVoiceTalkResponseAcceptEvent;
import com.dalvonix.commandlink.message.event.IMVoiceTalkResponseRefuseEvent;
import com.dalvonix.commandlink.message.event.NetworkStatusEvent;
import com.dalvonix.commandlink.message.event.RemindEvent;
import com.dalvonix.commandlink.message.event.ServerStatusEvent;
import com.dalvonix.commandlink.message.event.VpnConnectEvent;
import com.dalvonix.commandlink.message.event.VpnDoConnectEvent;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.model.CheckServerStatusEvent;
import com.dalvonix.commandlink.model.LogOutEvent;
import com.dalvonix.commandlink.model.UpgradeEvent;
import com.dalvonix.commandlink.ui.components.ninegrid.NineGridDeleteImageEvent;
import com.lanralix.msg.share.protobuf.CommonRespProto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/** Subscriber index mapping each subscriber class to its event handler methods. */
public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class. Each value holds that class's handler list. It is
     * filled only inside the static block below through putIndex and only read afterwards, so
     * lookups see the complete table once class initialization has finished.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // A plain HashMap is enough because the JVM completes this static initialization before
        // any thread can call getSubscriberInfo. The 22 entries below all use distinct classes, so
        // none overwrites another.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The second argument (true) tells EventBus also to look up the superclass of each
        // subscriber, so handlers declared in a parent class are found as well.
        // processVoiceTalkRequest appears twice with different event types, and EventBus resolves
        // each entry separately by method name plus parameter type. Entries without a ThreadMode
        // use EventBus's default POSTING mode, where the handler runs on whatever thread posted
        // the event.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.main.view.MainTabActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("processGroupVoiceTalkRequest", IMGroupVoiceTalkOpenWinEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processVoiceTalkRequest", IMVoiceTalkRequestEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processVoiceTalkRequest", RemindEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processReceiveMsg", SmsContent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("vpnConnected", VpnConnectEvent.class),
            new SubscriberMethodInfo("processServerStatusEvent", ServerStatusEvent.class),
            new SubscriberMethodInfo("onLogout", LogOutEvent.class),
            new SubscriberMethodInfo("onUpgradeEvent", UpgradeEvent.class),
        }));

        // A single handler with no ThreadMode, so doHideWait runs on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.main.view.WorkMainFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("doHideWait", EventHideWaite.class),
        }));

        // MeetingEvent, send results, session content, incoming SmsContent and image-file events
        // are delivered on the main thread. The resend-selection and group-name handlers run on
        // the posting thread.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.meeting.VMeetingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onOpenPreview", MeetingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processSendResult", IMMessageSendResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processGetSessionMsgs", IMSessionContentResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processReceiveMsg", SmsContent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processSendImageFile", IMSendImageFileEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("setSelectRecv", IMResendSelectUser.class),
            new SubscriberMethodInfo("onChangeGroupName", IMUpdateGroupName.class),
        }));

        // ServerStatusEvent is also subscribed by MainTabActivity, MainActivityQd and IMService.
        // One post of it reaches every registered instance of these classes.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.message.MessageMainFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("processServerStatusEvent", ServerStatusEvent.class),
            new SubscriberMethodInfo("processIMSessions", IMSessionResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processReceiveMsg", SmsContent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("setSelectRecv", IMSelectRecvUsers.class),
            new SubscriberMethodInfo("processIMSessionOnTopEvent", IMSessionOnTopEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processIMSessionOnDesktopEvent", IMSessionOnDesktopEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processIMSessionMuteNotifyEvent", IMSessionMuteNotifyEvent.class),
            new SubscriberMethodInfo("processExitChatGroupResultEvent", IMMessageExitChatGroupResultEvent.class, ThreadMode.MAIN),
        }));

        // Subscribing to the interface List means any posted List reaches setSelectRecv. Under
        // EventBus's default event inheritance, instances of implementing classes such as
        // ArrayList match too. The two setSelectRecv overloads are told apart only by parameter
        // type.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.message.NewMessageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("setSelectRecv", List.class),
            new SubscriberMethodInfo("setSelectRecv", IMSelectRecvUsers.class),
        }));

        // The same event, IMSelectRecvUsers, is handled on the main thread here, while
        // MessageMainFragment, NewMessageActivity and the group call screens take it on the
        // posting thread.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.message.ChatGroupSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("setSelectRecv", IMSelectRecvUsers.class, ThreadMode.MAIN),
        }));

        // A UI component rather than an activity. It is indexed like any other class and receives
        // events only while it is registered.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.ui.components.ninegrid.CustomNineGrid.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("getSelectRecv", NineGridDeleteImageEvent.class, ThreadMode.MAIN),
        }));

        // processReceiveMsg is overloaded for five event types: delete, takeback, SmsContent,
        // clear and exit-group. All five run on the main thread, and each must match a declared
        // method with exactly that parameter type. In this entry the desktop and mute session
        // events run on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.message.ChatingMessageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("showTalkingButton", EventShowVoiceTalking.class),
            new SubscriberMethodInfo("setSecretTitle", EventChangeTitle.class),
            new SubscriberMethodInfo("processSendResult", IMMessageSendResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processGetSessionMsgs", IMSessionContentResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processUpdateOtherContentReadInfo", IMUpdateOtherContentReadInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processReceiveMsg", IMMessageDeleteResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processReceiveMsg", IMMessageTakebackResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processReceiveMsg", SmsContent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processSendImageFile", IMSendImageFileEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onChangeGroupName", IMUpdateGroupName.class),
            new SubscriberMethodInfo("processReceiveMsg", IMMessageClearResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processReceiveMsg", IMMessageExitChatGroupResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processIMSessionOnTopEvent", IMSessionOnTopEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processIMSessionOnDesktopEvent", IMSessionOnDesktopEvent.class),
            new SubscriberMethodInfo("processIMSessionMuteNotifyEvent", IMSessionMuteNotifyEvent.class),
        }));

        // Subscribing to String means processNewSmsMsg receives every String object posted on the
        // bus.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.main.view.MainActivityQd.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("vpnConnected", VpnConnectEvent.class),
            new SubscriberMethodInfo("processServerStatusEvent", ServerStatusEvent.class),
            new SubscriberMethodInfo("processVoiceTalkRequest", IMVoiceTalkRequestEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processNewSmsMsg", String.class),
            new SubscriberMethodInfo("processQueryContentResult", IMContentResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processReceiveMsg", SmsContent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogOutEvent.class),
            new SubscriberMethodInfo("onUpgradeEvent", UpgradeEvent.class),
        }));

        // SearchActivity carries an identical entry. Both screens receive the same
        // IMSearchMessageResultEvent when both are registered.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.message.SearchMessageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("processSearchResult", IMSearchMessageResultEvent.class, ThreadMode.MAIN),
        }));

        // The service entry mixes main-thread handlers with posting-thread handlers (VPN, server,
        // network status, sendIMMessage, recvPublicKey). sendIMMessage subscribes to IMBaseEvent,
        // so with event inheritance it also receives posts of any subtype of that class.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.service.IMService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("checkServerStatusAtFixRate", CheckServerStatusEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processGroupVoiceTalkRequest", IMGroupVoiceTalkStartEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processVpnStatusEvent", VpnConnectEvent.class),
            new SubscriberMethodInfo("processServerStatusEvent", ServerStatusEvent.class),
            new SubscriberMethodInfo("processNetworkStatusEvent", NetworkStatusEvent.class),
            new SubscriberMethodInfo("showNotification", IMNotificationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("sendIMMessage", IMBaseEvent.class),
            new SubscriberMethodInfo("recvPublicKey", IMEncryEvent.class),
            new SubscriberMethodInfo("checkServerStatusAndConnect", VpnDoConnectEvent.class, ThreadMode.MAIN),
        }));

        // All three voice-talk callbacks are marked MAIN, so EventBus hands them to the main
        // thread even when the events are posted from a background thread.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.message.voice.VoiceTalkActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("voiceTalkOnline", IMVoiceTalkOnlineEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("voiceTalkResponseAccept", IMVoiceTalkResponseAcceptEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("voiceTalkResponseRefuse", IMVoiceTalkResponseRefuseEvent.class, ThreadMode.MAIN),
        }));

        // Mirrors the SearchMessageActivity entry with the same handler name, event type and
        // thread mode.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.search.SearchActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("processSearchResult", IMSearchMessageResultEvent.class, ThreadMode.MAIN),
        }));

        // VpnConnectEvent is also handled by MainTabActivity, MainActivityQd, IMService and
        // LoginActivity. The handler name only has to exist in this class.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.main.view.RegActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("vpnConnected", VpnConnectEvent.class),
        }));

        // Here voiceTalkOnline takes IMGroupVoiceTalkDeleteResultEvent, while GroupCallActivity's
        // method of the same name takes IMGroupVoiceTalkStartEvent. Lookup always pairs the name
        // with this entry's type.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.message.groupcall.GroupCallListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("voiceTalkOnline", IMGroupVoiceTalkDeleteResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("setSelectRecv", IMSelectRecvUsers.class),
        }));

        // Handles session list results and the per-session top, desktop and mute events. The mute
        // event is the only one here with no ThreadMode, so it runs on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.message.GroupMessageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("processIMSessions", IMSessionResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processReceiveMsg", IMMessageExitChatGroupResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processIMSessionOnTopEvent", IMSessionOnTopEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processIMSessionOnDesktopEvent", IMSessionOnDesktopEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processIMSessionMuteNotifyEvent", IMSessionMuteNotifyEvent.class),
        }));

        // The application object is indexed the same way, and NetworkStatusEvent reaches it
        // alongside IMService when both are registered.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.EmpApplication.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("processNetworkStatus", NetworkStatusEvent.class),
        }));

        // Only onUpgradeEvent is indexed for this class. MainTabActivity and MainActivityQd
        // declare handlers of the same name.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.main.view.MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUpgradeEvent", UpgradeEvent.class),
        }));

        // getSelectRecv takes NoticeSelectRecvUsers here, a different type from CustomNineGrid's
        // method of the same name.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.board.view.SendNoticeActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("getSelectRecv", NoticeSelectRecvUsers.class),
        }));

        // Receives IMGroupVoiceTalkStartEvent on the main thread, the same event IMService handles
        // with processGroupVoiceTalkRequest.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.message.groupcall.GroupCallActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("voiceTalkOnline", IMGroupVoiceTalkStartEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("setSelectRecv", IMSelectRecvUsers.class),
        }));

        // A single main-thread handler for session list results, shared in type with
        // MessageMainFragment and GroupMessageActivity.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.users.FavoriteGroupChatActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("processIMSessions", IMSessionResultEvent.class, ThreadMode.MAIN),
        }));

        // onLogined subscribes directly to the protobuf message type CommonRespProto.CommonResp,
        // so any posted object of that type is delivered here.
        putIndex(new SimpleSubscriberInfo(com.dalvonix.commandlink.main.view.LoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogined", CommonRespProto.CommonResp.class),
            new SubscriberMethodInfo("vpnConnected", VpnConnectEvent.class),
        }));

    }

    /**
     * Keys each entry by the class the info reports, so one call per subscriber is enough. A
     * second call for the same class would replace the first entry.
     */
    private static void putIndex(SubscriberInfo info) {
        // Uses getSubscriberClass from the info itself, so the key always matches the class given
        // to SimpleSubscriberInfo.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus calls this at registration for the subscriber class and again for each superclass
     * it walks. Matching is by exact class, so a subclass of an indexed class gets no entry of its
     * own.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A HashMap lookup that yields null for any class never passed to putIndex.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // Both branches return exactly what the map lookup returned, so the result equals
        // SUBSCRIBER_INDEX.get(subscriberClass).
        if (info != null) {
            return info;
        } else {
            // Null tells EventBus this index has no information for the class. With the library's
            // default settings it then finds the handlers of that class by reflection.
            return null;
        }
    }
}
