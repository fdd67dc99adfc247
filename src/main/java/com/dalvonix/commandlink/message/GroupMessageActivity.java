/*
 * Shows the signed-in user's conversation list for one kind of chat: group chat (type 1) or work
 * group (type 2), picked from the "grouptype" extra. The list is requested by posting an
 * IMQuerySessionEvent on EventBus, and the reply comes back as an IMSessionResultEvent.
 * processIMSessions merges that reply into lstData, sorts it and refreshes the RecyclerView. Other
 * subscribed events (leaving a group, pin, desktop, mute) change the same list in place. Row taps
 * open the chat through doOpenSession. A long press records the row's session in
 * contextMenuSession, which deleteSession then reads. Every access to lstData, including the
 * adapter's reads, takes the lstData lock.
 */
package com.dalvonix.commandlink.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.message.common.IMSessionComparator;
import com.dalvonix.commandlink.message.event.IMDeleteSessionEvent;
import com.dalvonix.commandlink.message.event.IMMessageExitChatGroupResultEvent;
import com.dalvonix.commandlink.message.event.IMQuerySessionEvent;
import com.dalvonix.commandlink.message.event.IMSessionMuteNotifyEvent;
import com.dalvonix.commandlink.message.event.IMSessionOnDesktopEvent;
import com.dalvonix.commandlink.message.event.IMSessionOnTopEvent;
import com.dalvonix.commandlink.message.event.IMSessionResultEvent;
import com.dalvonix.commandlink.message.model.IMSession;
import com.dalvonix.commandlink.message.model.SessionOtherType;
import com.dalvonix.commandlink.ui.components.VerticalSwipeRefreshLayout;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;
import com.dalvonix.commandlink.utils.AvatarCacheUtils;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.DateUtils;
import com.dalvonix.commandlink.utils.SmileUtils;
import com.readystatesoftware.viewbadger.BadgeView;
import com.tencent.bugly.crashreport.CrashReport;

import io.netty.util.internal.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupMessageActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lvData)
    RecyclerView lvData;
    @BindView(R.id.pnlListView)
    VerticalSwipeRefreshLayout pnlListView;
    @BindView(R.id.content_group_message)
    LinearLayout contentGroupMessage;

    /**
     * Renders lstData directly, so every change to that list must be followed by a notify call on
     * this adapter.
     */
    SessionAdapter adapter;

    /**
     * The single list behind the RecyclerView and the lock object for all reads and writes of it.
     * Because it is final, the lock identity never changes. After each merge it is kept in
     * IMSessionComparator order.
     */
    final List<IMSession> lstData = new ArrayList<>();

    /**
     * 消息类型，群聊(1)或工作组(2)
     */
    int showTranType = 1;
    /**
     * Set in the row's context-menu listener and read by deleteSession. If it is still null when
     * deleteSession runs, the resulting exception is caught and reported there.
     */
    private IMSession contextMenuSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message);
        unbinder = ButterKnife.bind(this);
        // The guard avoids a second registration, which EventBus rejects with an exception, for
        // example if onCreate runs again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A missing extra defaults to 7, which means group chat. Any other value selects work
        // group: for example, grouptype 5 gives the title "工作组" and showTranType 2.
        int mGroupType = getIntent().getIntExtra("grouptype", SessionOtherType.GROUPONHOME);
        if (mGroupType == SessionOtherType.GROUPONHOME) {
            initToolbar(toolbar, tvTitle, "群聊");
            showTranType = 1;
        } else {
            initToolbar(toolbar, tvTitle, "工作组");
            showTranType = 2;
        }
        // The adapter is attached before the first getData so that a reply delivered right away
        // already has a list to show in.
        adapter = new SessionAdapter(this);
        lvData.setAdapter(adapter);
        lvData.setLayoutManager(new LinearLayoutManager(this));

        getData();
        pnlListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        // The spinner stays on until processIMSessions clears it in its finally block, or until
        // doGetIMSessions fails.
        pnlListView.setRefreshing(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }


    /**
     * Empties the list and then asks for a fresh copy, so rows reappear only when the result event
     * arrives. Pull-to-refresh calls this too.
     */
    public synchronized void getData() {
        synchronized (lstData) {
            lstData.clear();
            adapter.notifyDataSetChanged();
        }
        doGetIMSessions();
    }

    /**
     * Posts the query with the current user's name, id and this screen's transType. If building or
     * posting fails, no result event will follow, so the spinner is stopped here instead.
     */
    public void doGetIMSessions() {
        try {
            IMQuerySessionEvent e = new IMQuerySessionEvent();
            e.setSendUserName(ConfigUtils.getUsername(this));
            e.setSendUserid(ConfigUtils.getUUID(this));
            e.setTransType(showTranType);
            EventBus.getDefault().post(e);
        } catch (Exception ex) {
            pnlListView.setRefreshing(false);
            CrashReport.postCatchedException(ex);
        }
    }

    /**
     * The lstData monitor is reentrant, so callers that already hold it, such as
     * processIMSessions, can call this without blocking.
     */
    public void sortSessions() {
        synchronized (lstData) {
            Collections.sort(lstData, new IMSessionComparator());
        }
    }

    //通过id 获取session在列表中的位置
    public int getSessionIndex(IMSession session) {
        synchronized (lstData) {
            for (int i = 0; i < lstData.size(); i++) {
                if (lstData.get(i).getId() == session.getId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Handles a session-list reply on the main thread. Replies for the other transType are
     * ignored. The early return still runs the finally block, so the spinner and progress HUD are
     * cleared even then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void processIMSessions(IMSessionResultEvent e) {
        try {
            if (e.getTransype() != showTranType) {
                return;
            }
            boolean hasNewMsg = false;
            List<IMSession> sessions = e.getSessions();
            synchronized (lstData) {
                // A null or empty session list merges nothing.
                if (sessions != null && sessions.size() > 0) {
                    for (IMSession r : sessions) {
                        // Sessions whose other type is 0 are never added to this screen's list.
                        if (r.getOther_type() == SessionOtherType.SINGLE) {
                            continue;
                        }
                        // Looking the session up by id first keeps each id in the list once: a
                        // repeated session replaces its older copy instead of being added twice.
                        int index = getSessionIndex(r);

                        if (index == -1) {
                            //不存在就添加到集合头部
                            lstData.add(0, r);
                        } else {
                            //存在，删除添加到头部
                            lstData.remove(index);
                            lstData.add(0, r);
                        }

                        // One unmuted session with unread messages is enough to trigger the alert.
                        // For example, newmsgcount 3 with ismutenotify 0 beeps, while the same
                        // count with ismutenotify 1 stays silent.
                        if (r.getNewmsgcount() > 0 && r.getIsmutenotify() == 0) {
                            hasNewMsg = true;
                        }
                    }

                    // Sorting runs once after all the merges, so the front-insert above only
                    // ensures membership, not the final position.
                    sortSessions();
                    adapter.notifyDataSetChanged();

                    if (hasNewMsg) {
                        playBeepSoundAndVibrate();
                    }
                }
            }
        } catch (Exception ex) {
            CrashReport.postCatchedException(ex);
        } finally {
            if (kProgressHUD != null) {
                kProgressHUD.dismiss();
            }
            pnlListView.setRefreshing(false);
        }
    }

    /**
     * Opens ChatingMessageActivity only for other types 0, 1 and 5; other types and a null session
     * do nothing. The transType extra is 0 for type 0 and 1 for both 1 and 5. The users extra has
     * the form "id:name;".
     */
    public void doOpenSession(final IMSession s) {
        if (s == null)
            return;
        try {
            if (s.getOther_type() == SessionOtherType.SINGLE ||
                    s.getOther_type() == SessionOtherType.GROUP ||
                    s.getOther_type() == SessionOtherType.WORKGROUP) {

                Intent intent = new Intent(GroupMessageActivity.this, ChatingMessageActivity.class);
                intent.putExtra("session", toJson(s));
                // The session id is narrowed to int for the extra.
                intent.putExtra("sessionid", (int) s.getId());
                if (s.getOther_type() == SessionOtherType.SINGLE)
                    intent.putExtra("transType", s.getOther_type());
                else
                    intent.putExtra("transType", 1);
                intent.putExtra("users", s.getOther_userid() + ":" + s.getOther_username() + ";");
                intent.putExtra("title", s.getOther_username());
                intent.putExtra("isontop", s.getIsOnTop());
                intent.putExtra("isondesktop", s.getIsOndesktop());
                intent.putExtra("ismutenotify", s.getIsmutenotify());
                intent.putExtra("session_newmsgcount", s.getNewmsgcount());
                // The extras are filled before the reset below, so the chat screen receives the
                // unread count as it was before opening.
                startActivity(intent);

                //重置新消息
                s.setNewmsgcount(0);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            CrashReport.postCatchedException(ex);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processReceiveMsg(IMMessageExitChatGroupResultEvent e) {
        int sessionId = e.getSessionId();
        synchronized (lstData) {
            for (int i = 0; i < lstData.size(); i++) {
                IMSession r = lstData.get(i);
                if (r.getId() == sessionId) {
                    lstData.remove(i);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processIMSessionOnTopEvent(IMSessionOnTopEvent e) {
        long sessionId = e.getSessionId();
        try {
            synchronized (lstData) {
                for (IMSession item : lstData) {
                    if (item.getId() == sessionId) {
                        item.setIsontop(e.getIsontop());
                        sortSessions();
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            CrashReport.postCatchedException(ex);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processIMSessionOnDesktopEvent(IMSessionOnDesktopEvent e) {
        int isOndesktop = e.getIsOndesktop();
        try {
            synchronized (lstData) {
                if (isOndesktop == 0) {
                    IMSession session = e.getImSession();
                    int index = getSessionIndex(session);

                    if (index == -1) {
                        //不存在就添加到集合头部
                        lstData.add(0, session);
                    } else {
                        //存在，删除添加到头部
                        lstData.remove(index);
                        lstData.add(0, session);
                    }
                    sortSessions();
                    adapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < lstData.size(); i++) {
                        IMSession item = lstData.get(i);
                        if (item.getId() == e.getSessionId()) {
                            lstData.remove(i);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            CrashReport.postCatchedException(ex);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item id 0 is the "删除会话" entry that the row context menu adds.
        if (item.getItemId() == 0) {
            deleteSession();
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Posts the delete request with the current user id and the int-narrowed session id, then
     * removes the row locally right away without waiting for a reply event.
     */
    public void deleteSession() {
        try {
            IMDeleteSessionEvent e = new IMDeleteSessionEvent();
            e.setSendUserid(getCurrUserId());
            e.setSessionId((int) contextMenuSession.getId());
            EventBus.getDefault().post(e);
            synchronized (lstData) {

                for (int i = 0; i < lstData.size(); i++) {
                    IMSession item = lstData.get(i);
                    if (item.getId() == contextMenuSession.getId()) {
                        lstData.remove(i);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }


            }
        } catch (Exception ex) {
            CrashReport.postCatchedException(ex);
        }
    }

    /**
     * With no thread mode, EventBus delivers this on the posting thread. Only the mute flag of the
     * first id match changes, and the list is not re-sorted.
     */
    @Subscribe
    public void processIMSessionMuteNotifyEvent(IMSessionMuteNotifyEvent e) {
        long sessionId = e.getSessionId();
        try {
            synchronized (lstData) {
                for (IMSession item : lstData) {
                    if (item.getId() == sessionId) {
                        item.setIsmutenotify(e.getIsmutenotify());
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            CrashReport.postCatchedException(ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_groupcall_add, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In the group-chat screen, the user picker opens with othertype 1. In the work-group
        // screen it opens with othertype 5 and the string extra transtype "5". Both ask for
        // multi-select through isMutil "1".
        if (item.getItemId() == R.id.menu_group_add) {
            if (showTranType == 1) {
                Intent intent = new Intent(this, DeptUsersMainActivity.class);
                intent.putExtra("isMutil", "1");
                intent.putExtra("othertype", 1);
                intent.putExtra("isShowChatting", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, DeptUsersMainActivity.class);
                intent.putExtra("isMutil", "1");
                intent.putExtra("transtype", "5");
                intent.putExtra("othertype", 5);
                intent.putExtra("isShowChatting", true);
                startActivity(intent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Adapter over the outer lstData. The item count and each bind take the list lock, so they see
     * a consistent list while an event handler is changing it.
     */
    class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.SessionViewHolder> {

        LayoutInflater inflater;
        Context context;

        SessionAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_list_smssession, parent, false);
            return new SessionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SessionViewHolder holder, int position) {
            synchronized (lstData) {
                holder.bindData(lstData.get(position));
            }
        }

        @Override
        public int getItemCount() {
            synchronized (lstData) {
                return lstData.size();
            }
        }

        class SessionViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.delete)
            RelativeLayout delete;
            @BindView(R.id.rowBG)
            LinearLayout rowBG;
            @BindView(R.id.imgMuteNotify)
            ImageView imgMuteNotify;
            @BindView(R.id.imageLevel)
            ImageView imageLevel;
            @BindView(R.id.pnlStatus)
            RelativeLayout pnlStatus;
            @BindView(R.id.tvName)
            TextView tvName;
            @BindView(R.id.tvDate)
            TextView tvDate;
            @BindView(R.id.tvNewCount)
            TextView tvNewCount;
            @BindView(R.id.tvContent)
            TextView tvContent;
            @BindView(R.id.rowButton)
            ImageView rowButton;
            @BindView(R.id.rowFG)
            LinearLayout rowFG;
            @BindView(R.id.pnlTextContent)
            RelativeLayout pnlTextContent;

            /**
             * Badge anchored to the avatar image. It starts hidden and is shown only by bindData.
             */
            BadgeView badgeNewMsgCount;

            SessionViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);

                badgeNewMsgCount = new BadgeView(context, imageLevel);
                badgeNewMsgCount.setBadgeMargin(1);
                badgeNewMsgCount.setBadgePosition(2);
                badgeNewMsgCount.hide();
            }

            /**
             * Fills one row from a session. The icon is chosen by a series of independent ifs, so
             * a later match overrides an earlier one. For example, in the work-group screen, oType
             * 1 ends with team_session rather than group_session. oType 5 ends with msg_list_work
             * because that check comes after the showTranType check.
             */
            public void bindData(IMSession r) {
                int oType = r.getOther_type();
                if (oType == SessionOtherType.SINGLE) {
                    // For a one-to-one session, a cached avatar URL is loaded through the hosting
                    // activity. Without a URL, the default user icon is used.
                    final String url = AvatarCacheUtils.get(r.getOther_userid());
                    if (!StringUtil.isNullOrEmpty(url)) {
                        BaseActivity activity = (BaseActivity) context;
                        if (activity != null) {
                            activity.LoadPictureToImageViewByUrl(url, imageLevel);
                        }
                    } else {
                        imageLevel.setImageResource(R.drawable.icon_from_user);
                    }
                }
                if (oType == SessionOtherType.GROUP) {
                    imageLevel.setImageResource(R.drawable.group_session);
                }
                if (showTranType == 2) {
                    imageLevel.setImageResource(R.drawable.team_session);
                }
                if (oType == SessionOtherType.GROUPONHOME) {
                    imageLevel.setImageResource(R.drawable.msg_list_group);
                }
                if (oType == SessionOtherType.BOARD) {
                    imageLevel.setImageResource(R.drawable.msg_list_notice);
                }
                if (oType == 3) {
                    imageLevel.setImageResource(R.drawable.msg_list_mail);
                }
                if (oType == 4) {
                    imageLevel.setImageResource(R.drawable.msg_list_alarm);
                }
                if (oType == SessionOtherType.WORKGROUP) {
                    imageLevel.setImageResource(R.drawable.msg_list_work);
                }
                if (oType == SessionOtherType.SECRET) {
                    imageLevel.setImageResource(R.mipmap.secret_msg);
                }
                String msgcontent = r.getLastmsg();
                // The content line is hidden when the text returned by getStringBeginByLength with
                // length 10 is null or empty.
                msgcontent = getStringBeginByLength(msgcontent, 10);
                if (StringUtil.isNullOrEmpty(msgcontent)) {
                    tvContent.setVisibility(View.GONE);
                } else {
                    tvContent.setVisibility(View.VISIBLE);
                }
                tvName.setText(getStringBeginByLength(r.getOther_username(), 10));
                // Type 6 rows show a fixed label instead of the last message text.
                if (r.getOther_type() == SessionOtherType.SECRET) {
                    tvContent.setText("密聊消息");
                } else {
                    Spannable span = SmileUtils.getSmiledText(context, msgcontent);
                    // 设置内容
                    tvContent.setText(span, TextView.BufferType.SPANNABLE);
                }
                tvName.setText(getStringBeginByLength(r.getOther_username(), 10));
                tvDate.setText(DateUtils.convertTimeText(r.getLastdate()));

                // A row is hidden when its other user id equals ConfigUtils.getPCUUID().
                if (ConfigUtils.getPCUUID().equals(r.getOther_userid())) {
                    rowBG.setVisibility(View.GONE);
                } else {
                    rowBG.setVisibility(View.VISIBLE);
                }

                // The mute icon is shown only for types 0, 1 and 6, and only when ismutenotify is
                // 1.
                if ((oType == SessionOtherType.SINGLE ||
                        oType == SessionOtherType.GROUP ||
                        oType == SessionOtherType.SECRET) && r.getIsmutenotify() == 1) {
                    imgMuteNotify.setVisibility(View.VISIBLE);
                } else {
                    imgMuteNotify.setVisibility(View.GONE);
                }

                if (r.getNewmsgcount() > 0) {
                    tvNewCount.setText(String.valueOf(r.getNewmsgcount()));
                    tvNewCount.setVisibility(View.VISIBLE);
                } else {
                    tvNewCount.setVisibility(View.GONE);
                }
                // Type 0 rows get a white background and an INVISIBLE arrow, which keeps its
                // layout space. All other types get the tinted background and a visible arrow.
                if (r.getOther_type() != SessionOtherType.SINGLE) {
                    rowFG.setBackgroundColor(getResources().getColor(R.color.white_blue2));
                    rowButton.setImageResource(R.drawable.arrow);
                    rowButton.setVisibility(View.VISIBLE);
                } else {
                    rowFG.setBackgroundColor(getResources().getColor(R.color.white));
                    rowButton.setVisibility(View.INVISIBLE);
                }

                //可操作部分
                rowFG.setTag(r);
                // The listeners below read the session from the clicked view's tag, so a recycled
                // holder always acts on the session it was last bound to.
                rowButton.setTag(r);
                pnlStatus.setTag(r);
                pnlTextContent.setTag(r);

                // Each bind installs a new listener, replacing the previous one on this view.
                rowFG.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final IMSession s = (IMSession) v.getTag();
                        doOpenSession(s);
                    }
                });

                // Building the menu records the long-pressed session in the activity's
                // contextMenuSession, which onContextItemSelected → deleteSession consumes.
                rowFG.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        final IMSession s = (IMSession) v.getTag();
                        menu.add(0, 0, 0, "删除会话");
                        contextMenuSession = s;
                    }
                });

                // The badge is updated only for the listed types. For other types this method
                // leaves it as it is.
                if (oType == SessionOtherType.SINGLE ||
                        oType == SessionOtherType.GROUP ||
                        oType == SessionOtherType.WORKGROUP ||
                        oType == SessionOtherType.SECRET ||
                        oType == SessionOtherType.GROUPONHOME ||
                        oType == 8) {
                    int newmsgcount = r.getNewmsgcount();
                    if (newmsgcount > 0) {
                        badgeNewMsgCount.setText(String.valueOf(newmsgcount));
                        badgeNewMsgCount.show();
                    } else {
                        badgeNewMsgCount.hide();
                    }
                }
            }
        }
    }
}
