/*
 * Shows one scrolling list that mixes chat sessions with summary rows for group chat, workgroup,
 * notices, mail and reminders, all held in the shared lstData list and drawn by the inner
 * SessionAdapter. Chat sessions are requested by posting IMQuerySessionEvent on EventBus, and the
 * IMSessionResultEvent replies are merged in processIMSessions. Notices, mail and reminders come
 * from three Retrofit calls that each build one row with a fixed session id. addSessionToList
 * inserts or updates a row by session id and re-sorts, and notifyAdapter recomputes the unread
 * flag and redraws on the UI thread. The lifecycle sets the order: onCreate registers on EventBus,
 * onViewCreated builds the adapter before the first fetch and starts a 30-second timer,
 * onDestroyView stops the timer, and onDestroy clears the list and unregisters.
 */
package com.dalvonix.commandlink.message;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.finalteam.toolsfinal.StringUtils;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.base.BaseFragment;
import com.dalvonix.commandlink.board.model.Notice;
import com.dalvonix.commandlink.board.view.NoticeBoardActivity;
import com.dalvonix.commandlink.mail.model.MailInfo;
import com.dalvonix.commandlink.mail.view.InMailActivity;
import com.dalvonix.commandlink.message.common.IMSessionComparator;
import com.dalvonix.commandlink.message.event.IMDeleteSessionEvent;
import com.dalvonix.commandlink.message.event.IMMessageExitChatGroupResultEvent;
import com.dalvonix.commandlink.message.event.IMQuerySessionEvent;
import com.dalvonix.commandlink.message.event.IMSelectRecvUsers;
import com.dalvonix.commandlink.message.event.IMSessionMuteNotifyEvent;
import com.dalvonix.commandlink.message.event.IMSessionOnDesktopEvent;
import com.dalvonix.commandlink.message.event.IMSessionOnTopEvent;
import com.dalvonix.commandlink.message.event.IMSessionResultEvent;
import com.dalvonix.commandlink.message.event.ServerStatusEvent;
import com.dalvonix.commandlink.message.model.IMSession;
import com.dalvonix.commandlink.message.model.SessionOtherType;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.MailService;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.NoticeService;
import com.dalvonix.commandlink.net.RemindService;
import com.dalvonix.commandlink.remind.RemindListActivity;
import com.dalvonix.commandlink.remind.model.Remind;
import com.dalvonix.commandlink.ui.components.MyRecyclerTouchListener;
import com.dalvonix.commandlink.ui.components.VerticalSwipeRefreshLayout;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.dalvonix.commandlink.utils.AvatarCacheUtils;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.DateUtils;
import com.dalvonix.commandlink.utils.SmileUtils;
import com.nikhilpanju.recyclerviewenhanced.OnActivityTouchListener;
import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.tencent.bugly.crashreport.CrashReport;

import io.netty.util.internal.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 消息主页面，包括会话、群组、公告、邮件、工作组通话、快速通话、提醒等列表信息展示
 */

public class MessageMainFragment extends BaseFragment implements RecyclerTouchListener.RecyclerTouchListenerHelper {
    @BindView(R.id.lvData)
    ListView lvData;
    /**
     * Pull-to-refresh container; whichever reply arrives first after a refresh clears its spinner,
     * and the failure paths clear it as well.
     */
    @BindView(R.id.pnlListView)
    VerticalSwipeRefreshLayout swipe;

    /**
     * Retrofit service proxies are looked up by name when the fragment is constructed; they back
     * the fetch and delete calls for notices, mail and reminders.
     */
    NoticeService noticeService = (NoticeService) NetUtils.getNetService("NoticeService");
    MailService mailService = (MailService) NetUtils.getNetService("MailService");
    RemindService remindService = (RemindService) NetUtils.getNetService("RemindService");

    KProgressHUD kProgressHUD;
    SessionAdapter adapter;
    Context context;
    LayoutInflater inflater;
    /**
     * Summary row for group sessions that are not pinned to the desktop; the same object also sits
     * in lstData, so changes made through this field show up in the list. It is set to null when
     * the row is deleted and rebuilt on demand by initIMSessions.
     */
    private IMSession _qunliao = null;
    /**
     * Summary row for workgroup sessions, created by addSessionToWorkgroupMessage the first time a
     * workgroup session arrives and set to null when the row is deleted.
     */
    private IMSession _workGroup = null;
    /**
     * Read by the UI thread, the timer thread and EventBus handlers, so code that walks or changes
     * it synchronizes on this list object.
     */
    private final List<IMSession> lstData = new ArrayList<>();
    public Unbinder unbinder;
    private OnActivityTouchListener touchListener;
    /**
     * Single-thread scheduler created in onViewCreated and shut down in onDestroyView.
     */
    ScheduledExecutorService pool;
    ScheduledExecutorService shortPool;
    /**
     * Three states: null until the first ServerStatusEvent, then true or false. The timer fetches
     * only on TRUE, and a reconnect refetch needs a known earlier state.
     */
    public Boolean isServerConnected = null;
    float x1 = 0.0F;
    float x2 = 0.0F;
    float y1 = 0.0F;
    float y2 = 0.0F;
     private MyRecyclerTouchListener onTouchListener;
     /**
      * Told by handleMessageHasNew, on each notifyAdapter call, whether any chat-type row has
      * unread messages.
      */
     public interface OnMessageChangedListener {
         void onMessageHaveNew(boolean isNew);
     }

     private OnMessageChangedListener onMessageChangedListener;

    public void setOnMessageChangedListener(OnMessageChangedListener listener) {
        onMessageChangedListener = listener;
    }

    /**
     * Status 1 means connected, and any other value means disconnected. A refetch happens only on
     * a false-to-true change: null then true only records the state, false then true calls
     * getData, and true then false does nothing. It runs on the posting thread because no thread
     * mode is given.
     */
    @Subscribe
    public void processServerStatusEvent(ServerStatusEvent e) {
        Boolean oldisServerConnected = isServerConnected;
        isServerConnected = e.getStatus() == 1 ? true:false;
        if (oldisServerConnected != null) {
            if (!oldisServerConnected && isServerConnected) {
                getData();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Registering here, before any view exists, lets query replies arrive as soon as the first
        // request goes out; onDestroy is the matching unregister.
        EventBus.getDefault().register(this);
    }

    /**
     * Inflates and binds the layout, then registers the list for a long-press context menu. A tap
     * reads the row at that position through the adapter, which takes the list lock, and hands it
     * to doOpenSession.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View v = inflater.inflate(R.layout.content_message_main, container, false);
        unbinder = ButterKnife.bind(this, v);
        registerForContextMenu(lvData);        //ContextMenu

        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter is only created in onViewCreated, so a tap before that is ignored.
                if (adapter == null) return;

                IMSession item = (IMSession) adapter.getItem(i);
                 doOpenSession(item);
            }
        });
        return v;
    }

    /**
     * Adds a single menu entry with id 0, which means delete the session.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        //Create context menu
        menu.add(0, 0, 0, "删除会话");
    }

    private int openOptionsPosition;
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the row's index in lstData as it was when the menu opened;
        // deleteSession(int) checks it again because the list may have changed since.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 0) {
            deleteSession(info.position);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: the adapter must exist before initIMSessions, because its notifyAdapter
        // call runs notifyDataSetChanged at once when already on the UI thread.
        super.onViewCreated(view, savedInstanceState);
        //绑定数据源
        adapter = new SessionAdapter(context);
        lvData.setAdapter(adapter);

        //初始化群聊会话对象
        initIMSessions();

        //访问数据
        getData();

        //刷新
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        //定义定时器，定时检查是否有新的消息到来
        pool = Executors.newScheduledThreadPool(1);
        // The first run is 2 seconds after setup, then one every 30 seconds on the scheduler's
        // background thread. getData only posts events and queues calls, and notifyAdapter moves
        // redraws back to the UI thread.
        pool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Boolean.TRUE.equals treats the null not-yet-known state as disconnected without
                // unboxing a null.
                if (NetUtils.checkNetStatus() && Boolean.TRUE.equals(isServerConnected)) {
                    getData();
                }
            }
        }, 2, 30, TimeUnit.SECONDS);
    }

    /**
     * Routes a tapped row by its other_type to the matching screen. Types that match no branch do
     * nothing, and any exception is reported to CrashReport and swallowed, so a bad row cannot
     * crash the list.
     */
    public void doOpenSession(IMSession item) {
        if (item == null) return;
        try {
            Intent intent;
            int t = item.getOther_type();
            // Single, group and workgroup sessions open the chat screen with the session as JSON
            // plus its flags and unread count.
            if (t == SessionOtherType.SINGLE || t == SessionOtherType.GROUP || t == SessionOtherType.WORKGROUP) {
                intent = new Intent(getActivity(), ChatingMessageActivity.class);
                intent.putExtra("session", toJson(item));
                intent.putExtra("sessionid", (int) item.getId());
                intent.putExtra("transType", item.getOther_type());
                // Builds the users extra in the same "uuid:name;" form that setSelectRecv builds
                // for new chats.
                intent.putExtra("users", item.getOther_userid() + ":" + item.getOther_username() + ";");
                intent.putExtra("title", item.getOther_username());
                intent.putExtra("isontop", item.getIsOnTop());
                intent.putExtra("isondesktop", item.getIsOndesktop());
                intent.putExtra("ismutenotify", item.getIsmutenotify());
                intent.putExtra("session_newmsgcount", item.getNewmsgcount());
                startActivity(intent);

                // The local unread count is zeroed right away, so the badge and the has-new flag
                // clear without waiting for the next server reply.
                item.setNewmsgcount(0);
                notifyAdapter();
            } else if (t == SessionOtherType.BOARD) {
                //公告
                startActivity(new Intent(getActivity(), NoticeBoardActivity.class));
            } else if (t == 3) {
                //邮件
                startActivity(new Intent(getActivity(), InMailActivity.class));
            } else if (t == 4) {
                // Type 4 is the reminder row that doGetLastRemind builds.
                startActivity(new Intent(getActivity(), RemindListActivity.class));
            } else if (t == SessionOtherType.SECRET) {

                // Secret sessions reuse the chat screen but always pass transType 0 and issecret
                // true, and they leave out the desktop flag and the unread count.
                intent = new Intent(getActivity(), ChatingMessageActivity.class);
                intent.putExtra("session", toJson(item));
                intent.putExtra("sessionid", (int) item.getId());
                intent.putExtra("transType", 0);
                intent.putExtra("users", item.getOther_userid() + ":" + item.getOther_username() + ";");
                intent.putExtra("title", item.getOther_username());
                intent.putExtra("issecret", true);
                intent.putExtra("isontop", item.getIsOnTop());
                intent.putExtra("ismutenotify", item.getIsmutenotify());
                startActivity(intent);
                item.setNewmsgcount(0);
                notifyAdapter();
            } else if(t == SessionOtherType.GROUPONHOME|| t == 8) {
                // The group chat and workgroup summary rows (type 8 is the workgroup row) open the
                // list of their member sessions; grouptype tells that screen which summary was
                // tapped.
                intent = new Intent(getActivity(), GroupMessageActivity.class);
                intent.putExtra("grouptype", item.getOther_type());
                startActivity(intent);
            }
        }catch(Exception ex){
            CrashReport.postCatchedException(ex);
        }
    }

    /**
     * Looks up the row under the lock and returns quietly if the index is out of range. Notice,
     * reminder, group chat and workgroup rows ask for confirmation first; every other row is
     * removed at once.
     */
    private void deleteSession(int position) {
        IMSession item = null;
        try {
            synchronized (this.lstData) {
                if (position >= 0 && position < this.lstData.size()) {
                    item = this.lstData.get(position);
                }
            }
            if (item == null) return;
            // Holds the row object rather than its index, so a re-sort while the dialog is open
            // still deletes the same session.
            final IMSession target = item;
            //根据消息类型进行删除操作
            switch (item.getOther_type()){
                case SessionOtherType.BOARD:
                    // Confirming deletes all received notices on the server through deleteNotice;
                    // the row is removed only after the server reports success.
                    new AlertDialog.Builder(getActivity()).setMessage("将会删除所有自己收到的公告，一旦删除无法恢复，确定删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            synchronized (lstData) {
                                // The dialog callback acts on the row chosen when the menu was opened.
                                deleteNotice(target);
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
                    break;
                // Type 4 is the reminder row; confirming goes through deleteRemind, which mirrors
                // the notice path.
                case 4:
                    new AlertDialog.Builder(getActivity()).setMessage("将会删除所有自己收到的提醒，一旦删除无法恢复，确定删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            synchronized (lstData) {
                                deleteRemind(target);
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
                    break;
                // Summary rows for group chat and workgroup make no REST call; confirming posts
                // the delete event and removes the row locally.
                case SessionOtherType.GROUPONHOME:
                case 8:
                    new AlertDialog.Builder(getActivity()).setMessage("此会话下的所有列表将全部删除，一旦删除无法恢复").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            synchronized (lstData) {
                                deleteSession(target);
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
                    break;
                default:
                    // Chat rows skip the dialog and go straight to the event-and-remove path.
                    deleteSession(item);
                    break;
            }
        }catch(Exception ex){
            CrashReport.postCatchedException(ex);
        }
    }

    /**
     * The row is removed only when the body's code is "0". A non-null body with another code shows
     * the failure toast, onFailure shows it too, and a null body shows nothing. The lock taken by
     * the dialog covers only queuing the call, not this later callback.
     */
    private void deleteNotice(IMSession session) {
        Call<ComResult> c = noticeService.deleteAllReceiveNotice(getCurrUserId());
        c.enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                ComResult result  = response.body();
                if (result != null) {
                    if (result.getCode().equals("0")) {
                        showToast("删除所有公告成功");
                        deleteSession(session);
                        notifyAdapter();
                    } else {
                        showToast("删除所有公告失败");
                    }
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                showToast("删除所有公告失败");
            }
        });
    }

    /**
     * Same flow as deleteNotice, but for received reminders; success removes the reminder row.
     */
    private void deleteRemind(IMSession session) {
        Call<ComResult> c = remindService.deleteAllReceiveRemind(getCurrUserId());
        c.enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                ComResult result  = response.body();
                if (result != null) {
                    if (result.getCode().equals("0")) {
                        showToast("删除所有提醒成功");
                        deleteSession(session);
                        notifyAdapter();
                    } else {
                        showToast("删除所有提醒失败");
                    }
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                showToast("删除所有提醒失败");
            }
        });
    }
    /**
     * Posts an IMDeleteSessionEvent for the current user and session, then removes the row
     * locally. The message type is picked by row type: notice 107, reminder 106, group chat 104,
     * workgroup 105. Other types leave it at whatever IMDeleteSessionEvent holds by default.
     */
    private void deleteSession(IMSession session) {
        IMDeleteSessionEvent e = new IMDeleteSessionEvent();
        e.setSendUserid(this.getCurrUserId());
        e.setSessionId((int) session.getId());
        //按会话类型设置删除消息的类型
        int t = session.getOther_type();
        if (t == SessionOtherType.BOARD) {
            e.setMsgType(107);
        } else if (t == 4) {
            e.setMsgType(106);
        }  else if (t == SessionOtherType.GROUPONHOME) {
            e.setMsgType(104);
        }  else if (t== 8) {
            e.setMsgType(105);
        }

        EventBus.getDefault().post(e);
        synchronized (lstData) {
            // List.remove(Object) drops the first element equal to the row, so only one entry goes
            // even if the match were duplicated.
            this.lstData.remove(session);
        }
        //如果是要删除群聊，则需要将群聊的IMSession臵空
        if (t== SessionOtherType.GROUPONHOME) {
            // Clearing the reference makes addSessionToGroupMessage and processReceiveMsg call
            // initIMSessions to build a fresh row next time, so a deleted summary reappears.
            _qunliao = null;
        } else if (t==8) {
            _workGroup = null;
        }
        notifyAdapter();
    }

    /**
     * 初始化任务主界面会话
     */
    public void initIMSessions() {
        // Builds the group chat row with the fixed id "qunliao-1", which addSessionToList uses as
        // its merge key. other_userid is the PC UUID, which bindData and hasPcSendSession treat as
        // a locally built row.
        _qunliao = new IMSession();
        _qunliao.setOther_userid(ConfigUtils.getPCUUID());
        _qunliao.setOther_type(SessionOtherType.GROUPONHOME);
        _qunliao.setOther_username("群聊");
        // An empty date means any non-empty incoming date compares greater in
        // addSessionToGroupMessage, so the first real message always fills in the row.
        _qunliao.setLastdate("");
        _qunliao.setSessionId("qunliao-1");
        addSessionToList(_qunliao);
        notifyAdapter();
    }


    /**
     * Inserts a new row or updates an existing one, matched by session id. On a match the stored
     * object is updated in place, so references such as _qunliao and rows already on screen stay
     * valid. For example, the mail reply every 30 seconds keeps rewriting the single "mail-1" row
     * instead of adding another.
     */
    private void addSessionToList(IMSession session) {
        //这里应该加一个锁，因为该方法在多个地方调用
        synchronized (this.lstData) {
            IMSession e = null;
            for (int i = this.lstData.size() - 1; i >= 0; --i) {
                IMSession lastSession = this.lstData.get(i);
                String ssId = lastSession.getSessionId();
                // Rows without a session id can never match and are skipped.
                if (StringUtils.isEmpty(ssId)) continue;
                if (ssId.equals(session.getSessionId())) {
                    e = lastSession;
                    break;
                }
            }

            if (e == null) {
                this.lstData.add(session);
            } else {
                // Every value is copied from the incoming object, so a null message or zero count
                // in it overwrites what the stored row had. The session id is not copied because
                // it already matches.
                e.setDataorder(session.getDataorder());
                e.setId(session.getId());
                e.setLastdate(session.getLastdate());
                e.setLastmsg(session.getLastmsg());
                e.setNewmsgcount(session.getNewmsgcount());
                e.setOther_type(session.getOther_type());
                e.setOther_userid(session.getOther_userid());
                e.setOther_username(session.getOther_username());
                e.setUserid(session.getUserid());
                e.setIsontop(session.getIsOnTop());
                e.setIsOndesktop(session.getIsOndesktop());
                e.setIsmutenotify(session.getIsmutenotify());

            }

            //重排
            sortSessions();
        }


    }
    /**
     * Fires four independent requests whose replies can arrive in any order; each one merges into
     * lstData on its own. Called from the first view setup, pull-to-refresh, the timer and a
     * server reconnect.
     */
    public void getData() {
        doGetIMSessions();
        doGetLastNotice();
        doGetLastEmail();
        doGetLastRemind();
    }

    /**
     * Refreshes only the chat sessions, through EventBus; the notice, mail and reminder rows keep
     * their last fetched values.
     */
    public void refreshData() {
        doGetIMSessions();
    }

    /**
     * Can be called from any thread. The has-new flag is computed on the caller's thread, while
     * the redraw is posted to the UI thread, and only while the activity is alive. If the activity
     * is finishing, the data still changes but the list is not redrawn.
     */
    public void notifyAdapter() {
        handleMessageHasNew();
        Activity a = getActivity();
        if (a != null && !a.isFinishing() && !a.isDestroyed()) {
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void setOnActivityTouchListener(OnActivityTouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * Posts the transType 1 request (groups and workgroups) first, then the transType 0 request
     * for the session list; both answers come back as IMSessionResultEvent.
     */
    public void doGetIMSessions() {
        try {
            //获得群聊和工作组的汇总记录
            getIMSesionGroup();

            //查询会话列表
            IMQuerySessionEvent e = new IMQuerySessionEvent();
            e.setSendUserName(ConfigUtils.getUsername(getActivity()));
            e.setSendUserid(ConfigUtils.getUUID(getActivity()));
            e.setTransType(0);
            EventBus.getDefault().post(e);

        } catch(Exception ex){
            // If posting throws, no reply will stop the spinner, so it is stopped here.
            if (swipe != null && swipe.isRefreshing()) {
                swipe.setRefreshing(false);
            }
            CrashReport.postCatchedException(ex);
        }
    }

    /**
     * Also used on its own after leaving a chat group, to refresh the group and workgroup totals.
     */
    private void getIMSesionGroup() {
        IMQuerySessionEvent e = new IMQuerySessionEvent();
        e.setSendUserName(ConfigUtils.getUsername(getActivity()));
        e.setSendUserid(ConfigUtils.getUUID(getActivity()));
        e.setTransType(1);
        EventBus.getDefault().post(e);
    }
    /**
     * An id of -1 in the reply adds no row. Otherwise the "gonggao-1" row shows the title, plus
     * "：" and the content when there is content, cut to 30 characters when the context is a
     * BaseActivity. For example, title "A" and content "B" give "A：B". The list is redrawn and the
     * spinner stopped whether or not a row was added.
     */
    public void doGetLastNotice() {
        //访问公告
        Call<Notice> nc = noticeService.getlastnotice(getCurrUserId());
        nc.enqueue(new Callback<Notice>() {
            @Override
            public void onResponse(Call<Notice> call, Response<Notice> response) {
                Notice result = response.body();
                if (result != null && result.getId() != -1) {
                    IMSession session = new IMSession();
                    session.setSessionId("gonggao-1");
                    session.setOther_userid(ConfigUtils.getPCUUID());
                    session.setOther_type(SessionOtherType.BOARD);
                    session.setOther_username("公告");
                    String noticeContent = result.getTitle();
                    if (result.getContent() != null) {
                        if (!StringUtil.isNullOrEmpty(result.getContent())) {
                            noticeContent += "：" + result.getContent();
                        }
                    }
                    if (context != null && (context instanceof  BaseActivity)) {
                        noticeContent = ((BaseActivity) context).getStringBeginByLength(noticeContent, 30);
                    }
                    session.setLastmsg(noticeContent);
                    // The value from ifGet becomes the row's unread count, which drives the number
                    // and the badge in bindData.
                    session.setNewmsgcount(result.ifGet());
                    session.setLastdate(result.getMktime());
                    addSessionToList(session);
                }

                //通知消息列表显示
                notifyAdapter();
                if (swipe != null && swipe.isRefreshing()) {
                    swipe.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Notice> call, Throwable t) {
                if (swipe != null && swipe.isRefreshing()) {
                    swipe.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Keyed by the user's UUID rather than getCurrUserId. A row is built only when the reply has a
     * non-empty mail id; it sets no unread count, and the redraw and spinner stop happen only in
     * that branch.
     */
    public void doGetLastEmail() {
        //访问邮件
        Call<MailInfo> mailCall = mailService.getLastEmail(ConfigUtils.getUUID(getActivity()));
        mailCall.enqueue(new Callback<MailInfo>() {
            @Override
            public void onResponse(Call<MailInfo> call, Response<MailInfo> response) {
                MailInfo result = response.body();
                if(result != null && !StringUtil.isNullOrEmpty(result.getMailid())){
                    IMSession session = new IMSession();
                    session.setSessionId("mail-1");
                    session.setOther_userid(ConfigUtils.getPCUUID());
                    session.setOther_type(3);
                    session.setOther_username("邮件");
                    session.setLastdate(result.getSendTime());
                    session.setLastmsg(result.getSubject());
                    addSessionToList(session);

                    notifyAdapter();
                    if (swipe != null && swipe.isRefreshing()) {
                        swipe.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<MailInfo> call, Throwable t) {
                if (swipe != null && swipe.isRefreshing()) {
                    swipe.setRefreshing(false);
                }
            }
        });
    }



    /**
     * Mirrors doGetLastNotice for reminders: the "remind-1" row, type 4, text cut to 30
     * characters, and the unread count taken from getIfget.
     */
    public void doGetLastRemind() {
        Call<Remind> rc = remindService.getlastremind(getCurrUserId());
        rc.enqueue(new Callback<Remind>() {
            @Override
            public void onResponse(Call<Remind> call, Response<Remind> response) {
                Remind result = response.body();
                if (result != null && result.getId() != -1) {
                    IMSession session = new IMSession();
                    session.setSessionId("remind-1");
                    session.setOther_userid(ConfigUtils.getPCUUID());
                    session.setOther_type(4);
                    session.setOther_username("提醒");
                    String remindContent = result.getTitle();
                    if (result.getContent() != null) {
                        if (!StringUtil.isNullOrEmpty(result.getContent())) {
                            remindContent += "：" + result.getContent();
                        }
                    }
                    if (context != null && (context instanceof  BaseActivity)) {
                        remindContent = ((BaseActivity) context).getStringBeginByLength(remindContent, 30);
                    }
                    session.setLastmsg(remindContent);
                    session.setNewmsgcount(result.getIfget());
                    session.setLastdate(result.getMktime());
                    addSessionToList(session);
                }

                //通知显示
                notifyAdapter();
                if (swipe != null && swipe.isRefreshing()) {
                    swipe.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Remind> call, Throwable t) {
                if (swipe != null && swipe.isRefreshing()) {
                    swipe.setRefreshing(false);
                }
            }
        });
    }

    /**
     * 获得会话的索引，不存在时返回-1
     */
    public int getSessionIndex(IMSession session) {
        // Linear scan under the lock; the first row whose numeric id equals the argument's wins,
        // and session ids are not compared.
        synchronized (this.lstData) {
            for (int i = 0; i < lstData.size(); ++i) {
                if (lstData.get(i).getId() == session.getId()) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * 是否存在Pc机助手发送的会话
     */
    public boolean hasPcSendSession() {
        // Compares other_userid with the PC UUID, ignoring case. Every locally built summary row
        // uses that id, so this is true whenever such a row is in the list.
        synchronized (this.lstData) {
            for (int i =0; i < this.lstData.size(); ++i) {
                if (lstData.get(i).getOther_userid().equalsIgnoreCase(ConfigUtils.getPCUUID())){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 重新排序
     */
    public void sortSessions() {
        synchronized (this.lstData) {
            // The order comes entirely from IMSessionComparator; every addSessionToList call ends
            // here, so inserts and updates both re-sort.
            Collections.sort(this.lstData, new IMSessionComparator());
        }
    }


    /**
     * Reads lstData directly under the fragment's lock instead of keeping its own copy, so
     * notifyDataSetChanged is enough to show a change.
     */
    class SessionAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;

        SessionAdapter(Context c) {
            context = c;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            synchronized (MessageMainFragment.this.lstData) {
                return MessageMainFragment.this.lstData.size();
            }

        }

        @Override
        public Object getItem(int i) {
            synchronized (MessageMainFragment.this.lstData) {
                return MessageMainFragment.this.lstData.get(i);
            }
        }

        @Override
        public long getItemId(int i) {
            // Always 0; tap handling uses the position instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            IMSession item = null;
            synchronized (MessageMainFragment.this.lstData) {
                // Only the lookup is locked; binding runs after the lock is released.
                item = MessageMainFragment.this.lstData.get(i);
            }
            if (view == null) {
                // A holder is created only for newly inflated views; recycled views reuse the
                // holder kept in their tag.
                view = inflater.inflate(R.layout.item_list_smssession, viewGroup, false);
                SessionViewHolder holder = new SessionViewHolder(view);
                view.setTag(holder);
            }

            //bind the data
            SessionViewHolder holder = (SessionViewHolder) view.getTag();
            holder.bindData(item);

            return view;
        }

        class SessionViewHolder {
            Badge badgeNewMsgCount;

            @BindView(R.id.imageLevel)
            ImageView imageLevel;
            @BindView(R.id.tvName)
            TextView tvName;
            @BindView(R.id.tvContent)
            TextView tvContent;
            @BindView(R.id.tvDate)
            TextView tvDate;
            @BindView(R.id.imgMuteNotify)
            ImageView imgMuteNotify;
            @BindView(R.id.tvNewCount)
            TextView tvNewCount;
            @BindView(R.id.pnlStatus)
            RelativeLayout pnlStatus;
            @BindView(R.id.pnlTextContent)
            RelativeLayout pnlTextContent;
            @BindView(R.id.rowFG)
            LinearLayout rowFG;
            @BindView(R.id.rowBG)
            LinearLayout rowBG;
            @BindView(R.id.rowButton)
            ImageView rowButton;

            /**
             * Binding here is separate from the fragment's unbinder. The badge is attached to the
             * avatar image and starts at 0, the state bindData uses for no unread messages.
             */
            SessionViewHolder(View view) {
                // The holder's binding is kept separate from the fragment's unbinder.
                ButterKnife.bind(this, view);
                badgeNewMsgCount = new QBadgeView(context).bindTarget(imageLevel);
                badgeNewMsgCount.setBadgeNumber(0);
            }

            /**
             * Each view's visibility is set both ways on every call, because recycled views would
             * otherwise keep the previous row's state.
             */
            public void bindData(IMSession session) {
                if (session == null) return;
                int t = session.getOther_type();

                //点对点会话检测用户头像是否存在，如果存在则立刻加载，如果不存在则加载默认图像
                if (t == SessionOtherType.SINGLE) {
                    // A cached avatar URL for the other user is loaded through the host
                    // BaseActivity; without one the default user icon is shown.
                    String url = AvatarCacheUtils.get(session.getOther_userid());
                    if (StringUtil.isNullOrEmpty(url)) {
                        imageLevel.setImageResource(R.drawable.icon_from_user);
                    } else {
                        BaseActivity activity = ((BaseActivity) MessageMainFragment.this.getContext());
                        if (activity != null) {
                            activity.LoadPictureToImageViewByUrl(url, imageLevel);
                        }
                    }
                }
                if (t == SessionOtherType.GROUP) {
                    imageLevel.setImageResource(R.drawable.group_session);
                }
                if (t == SessionOtherType.GROUPONHOME) {
                    imageLevel.setImageResource(R.drawable.msg_list_group);
                }
                if (t == SessionOtherType.BOARD) {
                    imageLevel.setImageResource(R.drawable.msg_list_notice);
                }
                if (t == 3) {
                    imageLevel.setImageResource(R.drawable.msg_list_mail);
                }
                if (t == 4) {
                    imageLevel.setImageResource(R.drawable.msg_list_alarm);
                }
                if (t == 8) {
                    imageLevel.setImageResource(R.drawable.msg_list_work);
                }
                if (t == SessionOtherType.WORKGROUP) {
                    imageLevel.setImageResource(R.drawable.team_session);
                }
                if (t == SessionOtherType.SECRET) {
                    imageLevel.setImageResource(R.mipmap.secret_msg);
                }
                //最新消息，由于消息过长带来的非美观性，将最新消息的内容进行剪切
                String lastmsg;

                lastmsg = session.getLastmsg();

                // Cut to 10 characters plus "...", so "Hello world again" becomes "Hello worl...";
                // a null or empty message becomes "" and hides the content line.
                lastmsg = MessageMainFragment.this.getStringBeginByLength(lastmsg, 10);
                if (StringUtil.isNullOrEmpty(lastmsg)) {
                    tvContent.setVisibility(View.GONE);
                } else {
                    tvContent.setVisibility(View.VISIBLE);
                }
                tvName.setText(MessageMainFragment.this.getStringBeginByLength(session.getOther_username(), 10));
                if (session.getOther_type() == SessionOtherType.SECRET) {
                    // Secret rows never show their content, only this fixed placeholder.
                    tvContent.setText("密聊消息");
                } else {
                    // 添加表情
                    Spannable span = SmileUtils.getSmiledText(context, lastmsg);
                    tvContent.setText(span, TextView.BufferType.SPANNABLE);
                }
                tvName.setText(session.getOther_username());
                // The date is shown as month and day in the "MM月dd日" pattern.
                tvDate.setText(DateUtils.convertTimeText(session.getLastdate(), "MM月dd日"));

                // Locally built summary rows carry the PC UUID, so their rowBG stays hidden.
                if (ConfigUtils.getPCUUID().equals(session.getOther_userid())) {
                    rowBG.setVisibility(View.GONE);
                } else {
                    rowBG.setVisibility(View.VISIBLE);
                }

                if (session.getNewmsgcount() > 0) {
                    tvNewCount.setVisibility(View.VISIBLE);
                    tvNewCount.setText(String.valueOf(session.getNewmsgcount()));
                } else {
                    tvNewCount.setVisibility(View.GONE);
                }

                // Chat rows get a white background and no arrow; summary and secret rows get a
                // tinted background and a visible arrow.
                if (session.getOther_type()==SessionOtherType.SINGLE || session.getOther_type() == SessionOtherType.GROUP || session.getOther_type() == SessionOtherType.WORKGROUP) {
                    rowFG.setBackgroundColor(getResources().getColor(R.color.white));
                    rowButton.setVisibility(View.INVISIBLE);
                } else {
                    rowFG.setBackgroundColor(getResources().getColor(R.color.white_blue2));
                    rowButton.setImageResource(R.drawable.arrow);
                    rowButton.setVisibility(View.VISIBLE);
                }

                // The session is stored in each of these tags on every bind, because recycled
                // views move between rows.
                rowFG.setTag(session);
                rowButton.setTag(session);
                pnlStatus.setTag(session);
                pnlTextContent.setTag(session);

                //处理免打扰的显示
                if ((t == SessionOtherType.SINGLE || t == SessionOtherType.GROUP || t == SessionOtherType.SECRET) && session.getIsmutenotify() == 1) {
                    imgMuteNotify.setVisibility(View.VISIBLE);
                } else {
                    imgMuteNotify.setVisibility(View.GONE);
                }
                //处理消息显示与否
                if (session.getNewmsgcount() != 0) {
                    // Any nonzero count, including the -1 that processIMSessions can give the
                    // workgroup row, sets the badge to -1; since tvNewCount shows only counts
                    // above 0, that row then gets a badge but no number.
                    badgeNewMsgCount.setBadgeNumber(-1);
                } else {
                    badgeNewMsgCount.setBadgeNumber(0);
                }
            }
        }
    }

    /**
     * Rebuilds the group chat row if it was deleted. The date strings are compared as text, so the
     * stored message is replaced only when the incoming date sorts after the stored one. The
     * unread total is set later by processIMSessions.
     */
    private void addSessionToGroupMessage(IMSession session) {
        if (this._qunliao == null) initIMSessions();
        String ld = _qunliao.getLastdate();
        if (session.getLastdate().compareToIgnoreCase(ld) > 0) {
            //如果消息大于前面的消息，则进行显示
            _qunliao.setLastmsg(session.getLastmsg());
            _qunliao.setLastdate(session.getLastdate());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Works like addSessionToGroupMessage, except that unread counts add up across calls;
     * processIMSessions resets the total only when a workgroup session comes first in a reply.
     */
    private void addSessionToWorkgroupMessage(IMSession session) {
        // Creates the workgroup summary row when it does not exist yet.
        if (this._workGroup == null) {
            _workGroup = new IMSession();
            _workGroup.setOther_userid(ConfigUtils.getPCUUID());
            _workGroup.setOther_type(8);
            _workGroup.setOther_username("工作组");
            _workGroup.setLastdate("");
            _workGroup.setSessionId("gongzuozu-1");
            addSessionToList(_workGroup);
        }
        String ld = _workGroup.getLastdate();
        if (session.getLastdate().compareToIgnoreCase(ld) > 0) {
            //如果消息大于前面的消息，则进行显示
            _workGroup.setLastmsg(session.getLastmsg());
            _workGroup.setLastdate(session.getLastdate());
        }
        _workGroup.setNewmsgcount(_workGroup.getNewmsgcount()+session.getNewmsgcount());
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main thread. Group sessions not pinned to the desktop fold into the group chat
     * row, workgroup sessions fold into the workgroup row, and everything else, including pinned
     * groups, gets its own row. A beep plays if any session has unread messages and is not muted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processIMSessions(IMSessionResultEvent e) {
        try {
            List<IMSession> sessions = e.getSessions();
            int newMsgCount = 0;
            boolean hasNew = false;
            if (sessions != null && sessions.size() > 0) {
                for (IMSession ses : sessions) {
                    // Builds a stable merge key from id and user id; id 12 and user "u" give
                    // "imsession12u", so each refresh updates the same row.
                    ses.setSessionId("imsession" + ses.getId() + ses.getUserid());
                    int t = ses.getOther_type();
                    //判断是否是群聊、工作组
                    if (t == SessionOtherType.GROUP && ses.getIsOndesktop() == 0) {
                        //未放到桌面的群聊汇总到群聊会话上
                        newMsgCount += ses.getNewmsgcount();
                        addSessionToGroupMessage(ses);
                    } else if (t == SessionOtherType.WORKGROUP) {
                        //处理工作组，列表中第一个会话时将新消息数设为-1
                        int index = sessions.indexOf(ses);
                        // indexOf finds the position of the current session, and 0 means it is the
                        // first in this reply.
                        if (index == 0 && this._workGroup != null) {
                            _workGroup.setNewmsgcount(-1);
                        }
                        addSessionToWorkgroupMessage(ses);
                    } else {
                        //其余类型信息处理，包括点对点聊天
                        addSessionToList(ses);
                    }

                    //如果该会话开启了免打扰，则不再作为新消息提示
                    if (ses.getNewmsgcount() > 0 && ses.getIsmutenotify() == 0)
                        hasNew = true;
                }
                //将群聊的新消息作个汇总，然后显示到群聊上
                if (this._qunliao != null) {
                    // Each non-empty reply overwrites the group chat row's count with this reply's
                    // sum, which is 0 when the reply had no folded group sessions.
                    this._qunliao.setNewmsgcount(newMsgCount);
                }
                notifyAdapter();

                //播放提示音
                if (hasNew) {
                    playBeepSoundAndVibrate();
                }
            }
        } catch (Exception ex) {
            CrashReport.postCatchedException(ex);
        } finally {
            // Runs even for an empty or failed reply, so the spinner and progress display never
            // stay up.
            if (swipe != null) swipe.setRefreshing(false);
            if (kProgressHUD != null) kProgressHUD.dismiss();
        }
    }

    /**
     * Handles a pushed message: the first row with a matching numeric id gets its count raised by
     * 1 and its date and text replaced, without re-sorting. An unmatched group message (transtype
     * 1) updates the group chat row and sets its count to 1; other unmatched messages wait for the
     * next fetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processReceiveMsg(SmsContent e) {
        //根据返回的数据，立即将消息显示出来
        int sessionId = e.getSmsSessionId();
        int tType = e.getTranstype();
        boolean exists = false;
        IMSession session = null;
        for (int i = 0; i < lstData.size(); ++i) {
            session = lstData.get(i);
            if (session.getId() == sessionId) {
                session.setNewmsgcount(session.getNewmsgcount() + 1);
                session.setLastdate(e.getSendDate());
                session.setLastmsg(e.getSendContent());
                exists = true;
                break;
            }
        }
        if (exists) {
            notifyAdapter();
        } else {
            //群聊没有被包括
            if (tType == 1) {
                if (this._qunliao == null) initIMSessions();
                this._qunliao.setLastmsg(e.getSendContent());
                this._qunliao.setLastdate(e.getSendDate());
                this._qunliao.setNewmsgcount(1);
                notifyAdapter();
            }
        }

    }


    /**
     * 响应选人控件的结果,结果可能是多个，因此需要进行处理
     * 根据参数生效：确定，立即开始会话，并且跳转到会话界面
     */
    @Subscribe
    public void setSelectRecv(IMSelectRecvUsers e) {
        //群呼的选人结果不在此处理
        if (e.getEventtype() != null && e.getEventtype().equalsIgnoreCase("com.dalvonix.commandlink.message.groupcall.GroupCallListActivity")) {
            // Selections made for the group-call screens are handled elsewhere.
            return;
        }

        if (e.getEventtype()!=null && e.getEventtype().equalsIgnoreCase("com.dalvonix.commandlink.message.groupcall.GroupCallActivity")) {
            return;
        }
        // Selections from chat group settings and the new message screen are also ignored; an
        // event with no type goes on.
        if (e.getEventtype() != null && (e.getEventtype().equals(ChatGroupSettingActivity.class.getName())
                || e.getEventtype().equals(NewMessageActivity.class.getName()))) return;
        String uuid = ConfigUtils.getUUID(getActivity());
        String username = ConfigUtils.getUsername(getActivity());
        String mobile = ConfigUtils.getMobile(getActivity());
        boolean issecret = e.issecret();
        List<OrgManager> users = e.getLstSelUsers();
        // A null or empty selection opens nothing.
        if(users==null || users.size()<=0) return;
        // For users A (uuid a1, mobile m1) and B (uuid b2, mobile m2) this builds the title
        // "A;B;", users "a1:A;b2:B;", uuids "a1;b2;" and mobiles "m1;m2;", and transType 1 because
        // there are two users.
        StringBuilder sbUsernames = new StringBuilder();
        StringBuilder sbUserids = new StringBuilder();
        StringBuilder sbuuids = new StringBuilder();
        StringBuilder sbmobiles = new StringBuilder();
        for (int i = 0; i < users.size(); ++i) {
            OrgManager ch = users.get(i);
            sbUsernames.append(ch.getName());
            sbUsernames.append(";");
            //格式：uuid:name
            sbUserids.append(ch.getUuid());
            sbUserids.append(":");
            sbUserids.append(ch.getName());
            sbUserids.append(";");

            //for chat message
            sbuuids.append(ch.getUuid());
            sbuuids.append(";");
            sbmobiles.append(ch.getMobile());
            sbmobiles.append(";");
        }

        //跳转到会话内容页面
        Intent intent = new Intent(getActivity(), ChatingMessageActivity.class);
        intent.putExtra("sessionid", -1);
        if (users.size() > 1) {
            //群聊
            intent.putExtra("transType", 1);
        } else {
            //点对点
            intent.putExtra("transType", 0);
        }
        intent.putExtra("title", sbUsernames.toString());
        intent.putExtra("users", sbUserids.toString());
        intent.putExtra("uuids", sbuuids.toString());
        intent.putExtra("mobiles", sbmobiles.toString());
        intent.putExtra("issecret", issecret);
        intent.putExtra("othertype",e.getOthertype());
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // ButterKnife's unbind clears the bound fields, so swipe can be null in EventBus handlers
        // that still run until onDestroy, hence the null checks elsewhere. shutdownNow stops the
        // timer.
        super.onDestroyView();

        //反注册ContextMenu
        unregisterForContextMenu(lvData);

        //ButterKnife unbind
        unbinder.unbind();

        // pool stays null if the view was never created.
        if (pool != null) pool.shutdownNow();
    }

    //缩短字符串显示
    private String getStringBeginByLength(String sourceText, int maxLength) {
        // A null or empty input gives ""; a longer input keeps maxLength characters plus "...", so
        // "abcdefghijkl" with 10 becomes "abcdefghij...", up to maxLength + 3 characters in all.
        if (StringUtil.isNullOrEmpty(sourceText)) return "";
        if (sourceText.length() > maxLength) {
            sourceText = sourceText.substring(0, maxLength) + "...";
        }
        return sourceText;
    }

    @Override
    public void onResume() {
        // Every time the fragment is shown again, the chat sessions are fetched; the other rows
        // wait for getData.
        super.onResume();

        //每次显示时刷新一次列表
        refreshData();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The list is cleared under the lock before unregistering, so a handler still running
        // finishes on a consistent, empty list.
        synchronized (lstData) {
            //清空列表
            this.lstData.clear();
        }

        //反注册
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Only single, group, group chat summary and secret rows count; the workgroup, notice, mail
     * and reminder rows do not. Mute is ignored, and only counts above 0 set the flag. The
     * listener is called with true or false on every call, on the caller's thread.
     */
    private void handleMessageHasNew() {
        boolean hasNew = false;
        synchronized (lstData) {
            for (IMSession session : lstData) {
                int t = session.getOther_type();
                if (t == SessionOtherType.SINGLE || t == SessionOtherType.GROUP || t == SessionOtherType.GROUPONHOME || t == SessionOtherType.SECRET) {
                    if (session.getNewmsgcount() > 0) {
                        hasNew = true;
                        break;
                    }
                }
            }
        }
        if (onMessageChangedListener != null) {
            onMessageChangedListener.onMessageHaveNew(hasNew);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processIMSessionOnTopEvent(IMSessionOnTopEvent e) {
        long sessionid = e.getSessionId();
        boolean found = false;
        try {
            synchronized (this.lstData) {
                for (IMSession ses : this.lstData) {
                    // Rows are matched by numeric id; the flag is stored but the list is not
                    // re-sorted here.
                    if (ses.getId() == sessionid) {
                        ses.setIsontop(e.getIsontop());
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                notifyAdapter();
            }
        } catch (Exception ex) {
            CrashReport.postCatchedException(ex);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processIMSessionOnDesktopEvent(IMSessionOnDesktopEvent e) {
        int isOnDesktop = e.getIsOndesktop();
        try {
            synchronized (this.lstData) {
                // A value of 1 adds or updates the event's session through addSessionToList,
                // merged by that object's session id; any other value removes the first row with a
                // matching numeric id. The nested locks from addSessionToList and notifyAdapter
                // take the same reentrant monitor.
                if (isOnDesktop == 1) {
                    //说明是点击了加入到桌面，将该会话添加到列表中
                    addSessionToList(e.getImSession());
                    notifyAdapter();
                    if (swipe.isRefreshing()) {
                        swipe.setRefreshing(false);
                    }
                } else {
                    //说明是从桌面移除
                    int index = -1;
                    for (int i = 0; i < this.lstData.size(); ++i) {
                        if (this.lstData.get(i).getId() == e.getSessionId()) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        lstData.remove(index);
                        notifyAdapter();
                    }
                }
            }
        } catch (Exception ex) {
            CrashReport.postCatchedException(ex);
        }
    }

    /**
     * No thread mode is given, so this runs on the posting thread; it calls notifyDataSetChanged
     * directly, so the has-new listener is not re-evaluated.
     */
    @Subscribe
    public void processIMSessionMuteNotifyEvent(IMSessionMuteNotifyEvent e) {
        long sessionid = e.getSessionId();
        boolean found = false;
        try {
            synchronized (this.lstData) {
                for (IMSession ses : this.lstData) {
                    if (ses.getId() == sessionid) {
                        ses.setIsmutenotify(e.getIsmutenotify());
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            CrashReport.postCatchedException(ex);
        }
    }

    /**
     * Removes the left group's row by numeric id and then asks for fresh group and workgroup
     * totals.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processExitChatGroupResultEvent(IMMessageExitChatGroupResultEvent e) {
        int sessionid = e.getSessionId();
        synchronized (this.lstData) {
            for (int i = 0; i < this.lstData.size(); ++i) {
                IMSession session = this.lstData.get(i);
                if (session.getId() == sessionid) {
                    // The loop breaks right after removing, so the shifted indexes are never used.
                    this.lstData.remove(i);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        //如果存在群聊，则其中的成员数可能发生变化，因此需要及时更新
        getIMSesionGroup();
    }


}
