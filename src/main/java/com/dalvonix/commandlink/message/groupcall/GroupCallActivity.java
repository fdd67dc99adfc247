/*
 * Runs a push-to-talk group voice call screen. It loads the group's members over the network,
 * hands them and the call roles to a GroupTalkClient, and keeps the member grid and the talk
 * animation in step with incoming group call messages. Outgoing control messages are built by
 * small Runnable workers on short-lived threads and posted on EventBus as
 * IMMessageGroupVoickTalkRequestEvent; incoming ones arrive as IMGroupVoiceTalkStartEvent and are
 * dispatched by their numeric SMS type in voiceTalkOnline. The state these share is lstUsers,
 * groupid and createrUUID, and a higher-degree invitation can replace the group fields while the
 * call is open. onCreate binds views and registers on EventBus before the member load starts;
 * onDestroy announces stop and offline, stops the schedulers and unregisters.
 */
package com.dalvonix.commandlink.message.groupcall;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.message.event.IMGroupVoiceTalkStartEvent;
import com.dalvonix.commandlink.message.event.IMMessageGroupVoickTalkRequestEvent;
import com.dalvonix.commandlink.message.event.IMSelectRecvUsers;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.model.GroupUsers;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.SmsService;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.SoundUtils;
import com.dalvonix.commandlink.utils.StrUtils;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Picasso;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Because groupid can change while the screen is open, every handler compares a message's group id
 * with the current field rather than with the intent extra.
 */
public class GroupCallActivity extends BaseActivity {
    private static long lastUpTime = 0;
    /**
     * Static, so the pressed or released state is shared by every instance of this screen. The
     * delayed start-talk runnable reads it 500 ms after a press to decide whether the finger is
     * still down.
     */
    private static boolean iskeyup = true;
    private static long lastClickTime = 0;
    @BindView(R.id.btnCloseTalk)
    ImageButton btnCloseTalk;
    @BindView(R.id.pnlCloseTalk)
    LinearLayout pnlCloseTalk;
    @BindView(R.id.imgUser)
    ImageView imgUser;
    @BindView(R.id.pnlFirstUserName)
    LinearLayout pnlFirstUserName;
    @BindView(R.id.groupMembers)
    GridView groupMembers;
    @BindView(R.id.view_talk)
    LinearLayout viewTalk;
    @BindView(R.id.mic_image)
    ImageView micImage;
    @BindView(R.id.mic_image_notalk)
    ImageView micImageNotalk;
    @BindView(R.id.recording_hint)
    TextView recordingHint;
    @BindView(R.id.content_group_call)
    LinearLayout contentGroupCall;
    @BindView(R.id.txtChangeGroupName)
    TextView txtChangeGroupName;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.txtSendUser)
    TextView txtSendUser;
    @BindView(R.id.pnlTalking)
    RippleBackground pnlTalking;
    @BindView(R.id.pnlNoTalking)
    LinearLayout pnlNoTalking;
    /**
     * Starts from the "groupid" extra and is replaced when a type 29 invitation from a
     * higher-degree sender arrives. Workers built with the one-argument constructor copy it when
     * they are constructed.
     */
    String groupid;
    String groupname;
    GroupTalkClient client;
    //是否对讲
    int opentype;
    Handler touchHandler = new Handler();
    /**
     * Speaker when the screen opens. When it equals this device's UUID, the member-load callback
     * asks the client to request the floor.
     */
    String currentTalkingID;
    String destUUID;
    ScheduledExecutorService pool;
    String[] users;
    /**
     * Copied into the generic, add-user and delete-user events. VoiceResponseMsgWorker ignores it
     * and sets transport type 1 directly.
     */
    int transType = 1;
    int grouporder = 0;
    /**
     * An invitation for another group only takes over when its sender's parsed degree is strictly
     * greater than this value.
     */
    int createrDegree = 0;
    String createrUUID;
    /**
     * Id of the highest-degree real member, recomputed after each sort. It is passed to the client
     * and also decides who sees the end-call panel.
     */
    String highDegreeUUID;
    /**
     * Degree string sent as the event code by VoiceResponseMsgWorker and SendMsgWorker. It stays
     * "0" until a member load finds this user in the server list.
     */
    String selfDegree = "0";
    /**
     * Backing list of the grid adapter. After a load, index 0 is normally the synthetic add entry
     * (degree 999999), followed by members in descending degree. It is mutated on the main thread
     * by the Retrofit callbacks and by setUserOnline.
     */
    List<GroupUsers> lstUsers = new ArrayList<>();
    GridViewAdapter adapter;
    private AnimationDrawable animationDrawable;
    /**
     * Retrofit service used for loading members, renaming the group, and adding or deleting
     * members.
     */
    SmsService smsService = (SmsService) NetUtils.getNetService("SmsService");
    /**
     * Online heartbeat scheduler started in onCreate and shut down in onDestroy.
     */
    ScheduledExecutorService poolStatus;
    /**
     * Created lazily by wakeUpAndUnlock and reused so that onDestroy can re-enable the same lock.
     */
    KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Kept so that onDestroy can stop call-state callbacks with LISTEN_NONE.
     */
    PhoneStateListener phoneListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("groupcall", "groupcall start");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_call);
        // Binding must happen before any @BindView field below is touched. Every view access in
        // this method depends on it.
        unbinder = ButterKnife.bind(this);
        // Registered before the member request so that voiceTalkOnline and setSelectRecv receive
        // events from the start of the call.
        EventBus.getDefault().register(this);
        // The end-call panel starts hidden. Only setEndVoiceTalkView, which runs on a type 38
        // message, can show it again.
        pnlCloseTalk.setVisibility(View.GONE);
        Intent intent = getIntent();

        createrUUID = intent.getStringExtra("createrid");
        createrDegree = intent.getIntExtra("createrdegree", 0);
        currentTalkingID = intent.getStringExtra("currentTalkingID");
        // With no explicit speaker, the creator is treated as talking. When this device created
        // the call, that makes it send the talk request after members load.
        if (currentTalkingID == null) {
            currentTalkingID = createrUUID;
        }
        opentype = intent.getIntExtra("opentype", 0);
        groupid = intent.getStringExtra("groupid");
        groupname = intent.getStringExtra("groupname");
        // A missing or empty group name falls back to a fixed default title.
        if (TextUtils.isEmpty(groupname)) {
            groupname = "集群呼叫";
        }
        Log.d("groupcall", "groupcall start2");
        initToolbar(toolbar, tvTitle, groupname);
        adapter = new GridViewAdapter(this);
        groupMembers.setAdapter(adapter);
        // The cast requires the mic image's background to be an AnimationDrawable. Turning off
        // one-shot makes it loop until setTalkingAnmi(false) stops it.
        animationDrawable = (AnimationDrawable) micImage.getBackground();
        animationDrawable.setOneShot(false);
        setTalkingAnmi(false);
        Log.d("groupcall", "groupcall 1");
        // The load is asynchronous and the client is only created in its callback. Until the
        // response arrives, client is null, and the handlers check for that.
        getGroupCallUsers();
        Log.d("groupcall", "groupcall 2");
        // The member grid stays hidden until the options menu item toggles it.
        groupMembers.setVisibility(View.GONE);
        // A ringing call triggers offTalk and finishes the screen.
        createPhoneListener();
        wakeUpAndUnlock();
        // The first heartbeat goes out one second after start.
        beginSyncSelfOnlineStatus();
        Log.d("groupcall", "groupcall 3");
        // Press and release on the talk area drive the start-talk and stop-talk messages.
        viewTalk.setOnTouchListener(new PressToSpeakListen());
    }

    public void createScreenListener() {
        // Single-thread scheduler that repeats wakeUpAndUnlock every 5 seconds after a 1 second
        // delay. onDestroy shuts it down if it was created.
        pool = Executors.newScheduledThreadPool(1);
        pool.scheduleAtFixedRate(new Runnable() {
            public void run() {
                wakeUpAndUnlock();
            }
        }, 1, 5, TimeUnit.SECONDS);
    }

    public void beginSyncSelfOnlineStatus() {
        poolStatus = Executors.newScheduledThreadPool(1);
        poolStatus.scheduleAtFixedRate(new Runnable() {
            public void run() {
                //发送用户在线消息
                GroupCallActivity.VoiceResponseMsgWorker worker = new GroupCallActivity.VoiceResponseMsgWorker(33);
                Thread thread = new Thread(worker);
                thread.start();

            }
        }, 1, 10, TimeUnit.SECONDS);
    }

    /**
     * The type 32 end message is handled by receivers in the same group by ending their client and
     * finishing. The thread is started before finish, so the message still goes out as this screen
     * closes.
     */
    @OnClick({R.id.btnCloseTalk})
    public void closeTalk() {
        GroupCallActivity.VoiceResponseMsgWorker worker = new GroupCallActivity.VoiceResponseMsgWorker(32);
        Thread thread = new Thread(worker);
        thread.start();
        finish();

    }

    /**
     * The creator leaving ends the call for everyone with type 32. Any other member only announces
     * type 34 (offline). Both cases then set the client to quiet. createrUUID must be set before
     * this is called.
     */
    public void offTalk() {
        if (createrUUID.equalsIgnoreCase(ConfigUtils.getUUID(this))) {
            GroupCallActivity.VoiceResponseMsgWorker worker = new GroupCallActivity.VoiceResponseMsgWorker(32);
            Thread thread = new Thread(worker);
            thread.start();
        } else {
            GroupCallActivity.VoiceResponseMsgWorker worker = new GroupCallActivity.VoiceResponseMsgWorker(34);
            Thread thread = new Thread(worker);
            thread.start();
        }
        if (client != null) {
            client.setQuiteTalking(true);
        }
    }

    public void getGroupCallUsers() {
        // The wait indicator is hidden on success, on failure and on a synchronous exception.
        showWait();
        try {
            Call<List<GroupUsers>> call = smsService.getTalkGroupUsers(groupid);
            call.enqueue(new Callback<List<GroupUsers>>() {
                @Override
                public void onResponse(Call<List<GroupUsers>> call, retrofit2.Response<List<GroupUsers>> response) {
                    // Retrofit gives a null body for non-2xx responses. In that case lstUsers
                    // keeps its previous contents, which are still sorted and pushed to the client
                    // below.
                    List<GroupUsers> lstTemp = response.body();
                    if (lstTemp != null) {
                        // Rebuilds the list from scratch. The add entry's id "adduser:0" is what
                        // the grid click handler matches with contains("adduser"), and its degree
                        // 999999 keeps it first after sorting.
                        lstUsers.clear();
                        GroupUsers addEntry = new GroupUsers();
                        addEntry.setGroupid(groupid);
                        addEntry.setUserid("adduser:" + 0);
                        addEntry.setUsername("增加");
                        addEntry.setUserdegree("999999");
                        lstUsers.add(addEntry);
                        for (int i = 0; i < lstTemp.size(); i++) {
                            GroupUsers groupUser = lstTemp.get(i);
                            lstUsers.add(groupUser);
                            // Picks up this user's own degree from the server list so that later
                            // outgoing events carry it.
                            if (groupUser.getUserid().equalsIgnoreCase(getCurrUserId())) {
                                selfDegree = groupUser.getUserdegree();
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Sorts by degree in descending order, parsing each degree string as an int.
                    // For example, degrees "3", "10" and "999999" end up ordered 999999, 10, 3. A
                    // degree that is not an integer makes parseInt throw inside the callback.
                    Collections.sort(lstUsers, new Comparator<GroupUsers>() {
                        @Override
                        public int compare(GroupUsers groupUsers, GroupUsers other) {
                            if (Integer.parseInt(groupUsers.getUserdegree()) > Integer.parseInt(other.getUserdegree()))
                                return -1;
                            else if (Integer.parseInt(groupUsers.getUserdegree()) < Integer.parseInt(other.getUserdegree()))
                                return 1;
                            else
                                return 0;
                        }
                    });
                    // The check is size > 1 because index 0 is normally the synthetic add entry.
                    // With degree 999999 it sorts first, so it is skipped and the next entry is
                    // taken as the highest real member.
                    if (lstUsers.size() > 1) {
                        highDegreeUUID = lstUsers.get(0).getUserid().startsWith("adduser") ? lstUsers.get(1).getUserid() : lstUsers.get(0).getUserid();
                    }

                    Log.d("groupcall", "groupcall users 1");
                    // The client comes from getInstance only on the first load. A reload after a
                    // group switch reuses it and reconfigures it with the setters below.
                    if (client == null) {
                        client = GroupTalkClient.getInstance(GroupCallActivity.this, groupid, lstUsers);
                    }
                    client.setGroupid(groupid);
                    client.setCreaterDegree(createrDegree);
                    client.setCreaterUUID(createrUUID);
                    client.setCurrTalkingUUID(currentTalkingID);
                    client.setHighDegreeUUID(highDegreeUUID);
                    client.setDestUUID(groupid);
                    // The client receives the raw server list, which has no synthetic add entry,
                    // while the activity keeps its own sorted copy.
                    client.setGroupUsers(lstTemp);
                    client.setOnline(true);
                    // Logging in comes before the talk request and the online message below, which
                    // both go through the client. The client is set quiet right after.
                    client.loginServer();
                    client.setQuiteTalking(true);
                    //发起群呼
                    if (currentTalkingID.equalsIgnoreCase(ConfigUtils.getUUID(GroupCallActivity.this))) {
                        // Sent only when this device is the current speaker. By default that is
                        // the case for the creator.
                        client.sendRequestTalkMsg();
                    }
                    //发送在线消息
                    client.sendOnlineMsg();

                    //进群状态下，直接是对讲状态
                    if (opentype == 30) {
                        // opentype 30 opens straight into the talking animation.
                        setTalkingAnmi(true);
                    }
                    // This user and the creator are marked online regardless of what the server
                    // list says.
                    setUserOnline(getCurrUserId(), true);
                    setUserOnline(createrUUID, true);
                    hideWait();
                }

                @Override
                public void onFailure(Call<List<GroupUsers>> call, Throwable t) {
                    hideWait();
                    CrashReport.postCatchedException(t);
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building or enqueuing the call, as opposed to
            // exceptions raised in the callbacks.
            hideWait();
            CrashReport.postCatchedException(e);
        }
    }


    /**
     * Runs on the main thread. It dispatches on the message's SMS type string compared with
     * decimal numbers, and messages for other groups are ignored by every branch except the type
     * 29 invitation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void voiceTalkOnline(IMGroupVoiceTalkStartEvent event) {
        try {
            //邀请进群
            if (event.getContent().getSmsType().equalsIgnoreCase(String.valueOf(29))) {
                // The screen is woken and unlocked for an invitation even when the invitation is
                // then ignored.
                wakeUpAndUnlock();
                SmsContent content = event.getContent();
                // Example: with createrDegree 5, an invitation for another group with userdegree
                // "7.0" parses to 7 and takes over. "5" or "4.9" is ignored, as is any invitation
                // for the current group. A fractional degree is truncated, so "7.9" counts as 7.
                if (!content.getGroupId().equalsIgnoreCase(groupid)) {
                    int recvDegree = (int) Double.parseDouble(content.getUserdegree());
                    if (recvDegree > createrDegree) {
                        // offTalk runs before the switch, so its 32 or 34 message goes to the old
                        // group id. The creator check uses the old creator.
                        offTalk();
                        // The group, creator and title switch before the reload, so
                        // getGroupCallUsers fetches and configures the new group.
                        groupid = content.getGroupId();
                        createrDegree = recvDegree;
                        createrUUID = content.getSenderId();
                        tvTitle.setText(content.getGroupName());
                        getGroupCallUsers();
                    }
                }
            } else if (event.getContent().getSmsType().equalsIgnoreCase(String.valueOf(30))) {
                // Unlike type 41, this start message plays a beep before its handling.
                SoundUtils.getInstance(getApplicationContext()).playGroupCallBeep();
                wakeUpAndUnlock();
                SmsContent content = event.getContent();
                Log.d("STARTTALK", content.getSendName().toString());
                if (content.getGroupId().equalsIgnoreCase(groupid)) {
                    // An empty sender id skips the talking view but still goes through
                    // setUserOnline.
                    if (client != null && !content.getSenderId().equalsIgnoreCase("")) {
                        setTalkingAnmi(true);
                        //对讲状态
                        txtSendUser.setText(content.getSendName());
                    }
                    setUserOnline(content.getSenderId(), true);
                }
            } else if (event.getContent().getSmsType().equalsIgnoreCase(String.valueOf(31))) {
                SoundUtils.getInstance(getApplicationContext()).playGroupCallBeep();
                wakeUpAndUnlock();
                SmsContent content = event.getContent();
                Log.d("STOPTALK", content.getSendName().toString());
                if (content.getGroupId().equalsIgnoreCase(groupid)) {
                    // Only a stop from the recorded speaker clears the talking state. A stop from
                    // anyone else just marks that sender online.
                    if (client != null && client.getCurrTalkingUUID().equalsIgnoreCase(content.getSenderId())) {
                        // An empty current speaker means the floor is free, which is the state
                        // PressToSpeakListen checks on release.
                        client.setCurrTalkingUUID("");
                        setTalkingAnmi(false);
                        txtSendUser.setText("可以发言");
                    }
                    setUserOnline(content.getSenderId(), true);
                }
            } else if (event.getContent().getSmsType().equalsIgnoreCase(String.valueOf(41))) {
                // Handled exactly like type 30, but with no beep.
                wakeUpAndUnlock();
                SmsContent content = event.getContent();
                Log.d("STARTTALK", content.getSendName().toString());
                if (content.getGroupId().equalsIgnoreCase(groupid)) {
                    if (client != null && !content.getSenderId().equalsIgnoreCase("")) {
                        setTalkingAnmi(true);
                        //对讲状态
                        txtSendUser.setText(content.getSendName());
                    }
                    setUserOnline(content.getSenderId(), true);
                }
            } else if (event.getContent().getSmsType().equalsIgnoreCase(String.valueOf(32))) {
                //对讲结束
                wakeUpAndUnlock();
                SmsContent content = event.getContent();
                Log.d("ENDTALK", content.getSendName().toString());
                if (content.getGroupId().equalsIgnoreCase(groupid)) {
                    // The talk area is disabled before the client ends the talk and the screen
                    // finishes, so no further press is processed.
                    viewTalk.setEnabled(false);
                    if (client != null) {
                        client.doEndTalk();
                    }
                    finish();
                }
            } else if (event.getContent().getSmsType().equalsIgnoreCase(String.valueOf(33))) {
                //在线信息
                SmsContent content = event.getContent();
                // The same branch shape serves types 33 and 34: the only difference is the online
                // flag passed to setUserOnline.
                if (content.getGroupId().equalsIgnoreCase(groupid)) {
                    String uuid = content.getSenderId();
                    setUserOnline(content.getSenderId(), true);
                }
            } else if (event.getContent().getSmsType().equalsIgnoreCase(String.valueOf(34))) {
                //离线信息
                SmsContent content = event.getContent();
                if (content.getGroupId().equalsIgnoreCase(groupid)) {
                    String uuid = content.getSenderId();
                    setUserOnline(content.getSenderId(), false);
                }
            } else if (event.getContent().getSmsType().equalsIgnoreCase(String.valueOf(37))) {
                //无法对讲
                SmsContent content = event.getContent();
                Log.d("CANNOTTALK", content.getSendName().toString());
                if (content.getGroupId().equalsIgnoreCase(groupid)) {
                    // The client goes quiet and records the sender as the current speaker. As a
                    // result, a local release does not reset the talking view while that sender
                    // holds the floor.
                    if (client != null) {
                        client.setQuiteTalking(true);
                        client.setCurrTalkingUUID(content.getSenderId());
                        txtSendUser.setText(content.getSendName());
                    }
                    showToast(content.getSendContent());
                }
            } else if (event.getContent().getSmsType().equalsIgnoreCase(String.valueOf(38))) {
                //更变创建人
                SmsContent content = event.getContent();
                // The creator changes locally and in the client. The end-call panel is then
                // recomputed for the new roles.
                if (content.getGroupId().equalsIgnoreCase(groupid)) {
                    createrUUID = content.getSenderId();
                    if (client != null) {
                        client.setCreaterUUID(content.getSenderId());
                    }
                    setEndVoiceTalkView();
                }
            } else if (event.getContent().getSmsType().equalsIgnoreCase(String.valueOf(39))) {
                //被删除
                wakeUpAndUnlock();
                SmsContent content = event.getContent();
                if (content.getGroupId().equalsIgnoreCase(groupid)) {
                    viewTalk.setEnabled(false);
                    if (client != null) {
                        client.setQuiteTalking(true);
                    }
                    finish();
                }
            }
        } catch (Exception e) {
            // Any exception from a handler, including one caused by a missing content field, is
            // reported and the event is dropped.
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Shows the end-call panel only to the creator or to the highest-degree member of the sorted
     * list. The synthetic add entry at index 0 is skipped.
     */
    public void setEndVoiceTalkView() {
        //设置创建人或者权限最高人员
        if (lstUsers.size() > 0) {
            // For example, [add(999999), A(10), B(3)] gives A. A list holding only the add entry
            // gives "adduser:0".
            highDegreeUUID = lstUsers.get(0).getUserid().startsWith("adduser") && lstUsers.size() > 1 ? lstUsers.get(1).getUserid() : lstUsers.get(0).getUserid();
        }
        //显示结束按钮
        if ((createrUUID != null && createrUUID.equalsIgnoreCase(getCurrUserId()))
                ||
                (!TextUtils.isEmpty(highDegreeUUID) && highDegreeUUID.equalsIgnoreCase(getCurrUserId()))) {
            pnlCloseTalk.setVisibility(View.VISIBLE);
        } else {
            pnlCloseTalk.setVisibility(View.GONE);
        }
    }

    /**
     * Posts to the UI thread, so it can be called from the touch handler, from callbacks or from
     * worker threads. Stopping is guarded by isRunning, so an idle screen only has its panels
     * swapped.
     */
    public void setTalkingAnmi(boolean istalking) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (istalking) {
                        pnlNoTalking.setVisibility(View.GONE);
                        pnlTalking.setVisibility(View.VISIBLE);
                        animationDrawable.start();
                        pnlTalking.startRippleAnimation();
                    } else {
                        pnlNoTalking.setVisibility(View.VISIBLE);
                        pnlTalking.setVisibility(View.GONE);
                        if (animationDrawable.isRunning()) {
                            animationDrawable.stop();
                            pnlTalking.stopRippleAnimation();
                        }
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
            }
        });
    }


    @OnClick({R.id.txtChangeGroupName})
    public void changeGroupName() {
        // Only the creator, compared with this device's UUID, gets the rename dialog. Everyone
        // else gets a toast.
        if (ConfigUtils.getUUID(this).equalsIgnoreCase(createrUUID)) {
            final EditText editText = new EditText(this);
            AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
            inputDialog.setTitle("输入新组名").setView(editText);
            inputDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //按下确定键后的事件
                            saveGroupName(editText.getText().toString());
                        }
                    }
            ).show();
        } else {
            showToast("您不是群呼创建人，不能修改名称");
        }
    }

    public void saveGroupName(String groupName) {
        // Empty names are rejected locally without a request.
        if (TextUtils.isEmpty(groupName)) {
            showToast("群组名称不能为空");
        } else {
            Call<ComResult> call = smsService.saveGroupTalkName(ConfigUtils.getUUID(this), groupid, groupName);
            call.enqueue(new Callback<ComResult>() {
                @Override
                public void onResponse(Call<ComResult> call, retrofit2.Response<ComResult> response) {
                    ComResult result = response.body();
                    if (result != null) {
                        // Rename success is code "0" here, whereas the add and delete calls below
                        // treat "1" as success. A null body counts as failure.
                        if (result.getCode().equalsIgnoreCase("0")) {
                            showToast("更新群组成功");
                            // Only the toolbar title changes; the groupname field keeps the old
                            // name.
                            tvTitle.setText(groupName);
                        } else {
                            showToast(result.getMessage());
                        }
                    } else {
                        showToast("更新群组失败");
                    }
                }

                @Override
                public void onFailure(Call<ComResult> call, Throwable t) {
                    showToast("更新群组失败");
                }
            });
        }
    }


    /**
     * A press starts the local animation at once and sends start-talk (30) only if the finger is
     * still down 500 ms later. Every release or cancel sends stop-talk (31).
     */
    class PressToSpeakListen implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                // The down time is shared by all events of the gesture, so on release the
                // difference between the two values is the length of the press.
                long actionDownTime = event.getDownTime();
                long actionUpTime = event.getEventTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The flag is cleared first so that the delayed runnable, checking it 500
                        // ms later, sees the press as still active.
                        iskeyup = false;
                        //播放自己的说话动画
                        setTalkingAnmi(true);
                        //500毫秒后开始发起对讲请求
                        touchHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("postdelay", "postdelay");
                                // The runnable runs on touchHandler's main-thread looper. A
                                // release between 100 and 500 ms leaves it queued, but it then
                                // sees iskeyup set and sends nothing.
                                if (!iskeyup) {
                                    //发送开始对讲消息
                                    GroupCallActivity.VoiceResponseMsgWorker worker = new GroupCallActivity.VoiceResponseMsgWorker(30);
                                    Thread thread = new Thread(worker);
                                    thread.start();
                                }
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        iskeyup = true;
                        recordingHint.setText("按下后开始对讲");
                        Log.d("ACTION_UP", "ACTION_UP_1");
                        //过快保护
                        long timetemp = actionUpTime - actionDownTime;
                        // Example: down at 1000 and up at 1080 gives 80 ms, so every pending
                        // runnable on touchHandler is removed. Up at 1300 gives 300 ms, which
                        // leaves the runnable to find iskeyup true.
                        if (timetemp < 100) {
                            Log.d("ACTION_UP", "up too fast");
                            try {
                                touchHandler.removeCallbacksAndMessages(null);
                            } catch (Exception e) {
                                CrashReport.postCatchedException(e);
                            }
                            Log.d("action_up2", "remove");
                        }

                        if (client != null) {
                            // The local state is reset only when the floor is free or held by this
                            // user. While someone else talks, their name and the animation stay.
                            if (client.getCurrTalkingUUID().equalsIgnoreCase("") || client.getCurrTalkingUUID().equalsIgnoreCase(getCurrUserId())) {
                                setTalkingAnmi(false);
                                txtSendUser.setText("可以发言");
                                //当前对讲状态
                                if (timetemp >= 500) {
                                    // For presses of at least 500 ms, long enough for the start
                                    // runnable to have fired, the calling thread waits 600 ms
                                    // before the client is told to stop.
                                    try {
                                        Thread.sleep(600);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                client.setQuiteTalking(true);
                                client.stopCurrTalking(ConfigUtils.getUUID(GroupCallActivity.this));
                            }
                        }
                        //发送结束对讲消息
                        GroupCallActivity.VoiceResponseMsgWorker worker = new GroupCallActivity.VoiceResponseMsgWorker(31);
                        // Sent on every release or cancel, including short presses that never sent
                        // the start message.
                        Thread thread = new Thread(worker);
                        thread.start();
                        break;
                }
                // Returning true on ACTION_DOWN is what makes Android deliver the later UP and
                // CANCEL events of the gesture to this listener.
                return true;
            } catch (Exception e) {
                CrashReport.postCatchedException(e);

            }
            return true;
        }
    }

    /**
     * Reads lstUsers directly. Any change to that list must be followed by notifyDataSetChanged on
     * the UI thread for the grid to reflect it.
     */
    class GridViewAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;

        public GridViewAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            // With an empty list, getItem returns null and getItemId returns 0 for every row.
            if (lstUsers != null) {
                return lstUsers.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (lstUsers != null && lstUsers.size() > 0) {
                return lstUsers.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                GroupCallActivity.GridViewAdapter.ViewHolder holder;
                // The row data is read before the view check, so an out-of-range position throws
                // and is reported. The cell is then returned as it was passed in.
                GroupUsers groupUser = lstUsers.get(position);
                // Views are recycled through the holder stored in the tag. Only new views are
                // inflated.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_groupuser, null);
                    holder = new GroupCallActivity.GridViewAdapter.ViewHolder(convertView);
                    convertView.setTag(holder);
                }
                holder = (GroupCallActivity.GridViewAdapter.ViewHolder) convertView.getTag();
                holder.tvUsername.setText(groupUser.getUsername());

                // The add entry is recognised by its display name. The current user's cell shows
                // the online icon regardless of its online flag.
                if (groupUser.getUsername().equalsIgnoreCase("增加")) {
                    Picasso.with(GroupCallActivity.this).load(R.mipmap.add).into(holder.imgUser);
                } else if (groupUser.getUserid().equalsIgnoreCase(getCurrUserId()) || groupUser.isOnline()) {
                    Picasso.with(GroupCallActivity.this).load(R.drawable.icon_chat_online).into(holder.imgUser);
                } else {
                    Picasso.with(GroupCallActivity.this).load(R.drawable.icon_chat_offline).into(holder.imgUser);
                }
                // The tag is "userid:position". For example, "u42:3" later yields userid "u42" and
                // position 3, and the add entry's tag is "adduser:0:0".
                holder.imgUser.setTag(groupUser.getUserid() + ":" + position);
                holder.imgUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View vv) {
                        // Opens the multi-select user picker with this class name as the event
                        // type. The chosen users come back through setSelectRecv.
                        if (((String) vv.getTag()).contains("adduser")) {
                            Intent intent = new Intent(GroupCallActivity.this, DeptUsersMainActivity.class);
                            intent.putExtra("isMutil", "1");
                            intent.putExtra("eventtype", GroupCallActivity.this.getClass().getName());
                            startActivity(intent);
                        } else {
                            // Any other cell asks for confirmation before deleting. The delete
                            // request carries this device's UUID as the requester.
                            AlertDialog.Builder builder = new AlertDialog.Builder(GroupCallActivity.this);
                            builder.setMessage("删除选中的人");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String tag = (String) vv.getTag();
                                    // The position comes from the tag written when the cell was
                                    // bound, and deleteTalkGroupUser removes exactly that index.
                                    String userid = tag.split(":")[0];
                                    String position = tag.split(":")[1];
                                    //删除当前人
                                    deleteTalkGroupUser(Integer.parseInt(position), userid);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.create().show();

                        }
                    }
                });

            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
            return convertView;
        }

        class ViewHolder {
            @BindView(R.id.tvUsername)
            TextView tvUsername;
            @BindView(R.id.imgUser)
            ImageView imgUser;

            ViewHolder(View view) {
                unbinder = ButterKnife.bind(this, view);
            }

        }
    }

    public void wakeUpAndUnlock() {
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The wake lock is taken only when the screen is off. It times out after 60000 ms, so
            // it releases itself.
            boolean screenOn = pm.isScreenOn();
            if (!screenOn) {
                @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
                // 点亮屏幕
                mWakelock.acquire(60000);
            }
//            解锁
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // A single keyguard lock is created per activity and reused by later calls and by
            // onDestroy.
            if (keyguardLock == null) {
                keyguardLock = km.newKeyguardLock("unLock");
            }
            //解锁
            keyguardLock.reenableKeyguard();
            // reenableKeyguard comes before disableKeyguard on every call, so each wake-up applies
            // the disable again on the same lock.
            keyguardLock.disableKeyguard();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removes a pending start-talk runnable so that it cannot post type 30 after the
            // screen is gone.
            touchHandler.removeCallbacksAndMessages(null);
            if (phoneListener != null) {
                ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            }
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
            }
            if (client != null) {
                // Stop (31) and offline (34) go to the client's destination, which the member load
                // set to the group id. This branch runs only when a member load has created the
                // client.
                GroupCallActivity.VoiceResponseMsgWorker worker = new GroupCallActivity.VoiceResponseMsgWorker(client.getDestUUID(), 31);
                Thread thread = new Thread(worker);
                thread.start();
                GroupCallActivity.VoiceResponseMsgWorker worker2 = new GroupCallActivity.VoiceResponseMsgWorker(client.getDestUUID(), 34);
                Thread thread2 = new Thread(worker2);
                thread2.start();
                client.setQuiteTalking(true);
            }
            // Both schedulers stop here, so heartbeats and wake-ups end with the screen.
            if (pool != null) {
                pool.shutdown();
                try {
                    pool.shutdownNow();
                } catch (Exception e) {
                    pool.shutdownNow();
                }
            }
            if (poolStatus != null) {
                poolStatus.shutdown();
                try {
                    poolStatus.shutdownNow();
                } catch (Exception e) {
                    poolStatus.shutdownNow();
                }
            }
            if (lstUsers != null) {
                lstUsers.clear();
            }
            // EventBus is unregistered last, after the final messages are handed to their threads.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }


    //发送消息内部线程
    class VoiceResponseMsgWorker implements Runnable {
        /**
         * Group the event is addressed to. It is fixed at construction, not at run time.
         */
        public String vgroupid;
        public int msgtype;

        public VoiceResponseMsgWorker(String vgroupid, int msgtype) {
            this.vgroupid = vgroupid;
            this.msgtype = msgtype;
        }

        /**
         * Copies the current groupid when it is constructed. A worker created before a group
         * switch therefore still targets the old group.
         */
        public VoiceResponseMsgWorker(int msgtype) {
            this.msgtype = msgtype;
            this.vgroupid = groupid;
        }

        @Override
        public void run() {
            try {
                Log.d("enterwork", String.valueOf(msgtype));
                IMMessageGroupVoickTalkRequestEvent event = new IMMessageGroupVoickTalkRequestEvent();
                // selfDegree is read when the worker runs, so it is the degree known at send time.
                // The recipient list is empty and the session id is -1 for these control messages.
                event.setCode(selfDegree);
                event.setMsgType(msgtype);
                event.setMessage("");
                event.setSendUserName(ConfigUtils.getUsername(GroupCallActivity.this));
                event.setSendUserid(getCurrUserId());
                event.setSessionId(-1);
                event.setGroupId(vgroupid);
                event.setTransType(1);
                event.setRecvUserid(new ArrayList<String>());
                // Posted from the worker's own thread. Subscribers using EventBus's default thread
                // mode therefore run on that thread, not on the UI thread.
                EventBus.getDefault().post(event);
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
        }
    }

    //发送消息内部线程
    class SendMsgWorker implements Runnable {

        /**
         * Same event as VoiceResponseMsgWorker, but with no message type set and with transType
         * taken from the field.
         */
        public SendMsgWorker() {
        }

        @Override
        public void run() {
            try {
                IMMessageGroupVoickTalkRequestEvent event = new IMMessageGroupVoickTalkRequestEvent();
                event.setCode(selfDegree);
                event.setMessage("");
                event.setSendUserName(ConfigUtils.getUsername(GroupCallActivity.this));
                event.setSendUserid(getCurrUserId());
                event.setSessionId(-1);
                event.setGroupId(groupid);
                event.setTransType(transType);
                event.setRecvUserid(new ArrayList<String>());
                EventBus.getDefault().post(event);
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
        }
    }

    /**
     * Runs on the UI thread and updates only the first case-insensitive id match. An unknown or
     * empty id leaves the grid unchanged.
     */
    public void setUserOnline(String userid, boolean online) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (lstUsers != null && lstUsers.size() > 0) {
                        for (GroupUsers usr : lstUsers) {
                            if (usr.getUserid().equalsIgnoreCase(userid)) {
                                usr.setOnline(online);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
            }
        });
    }

    /**
     * Linear case-insensitive search over lstUsers. It returns "" when no member matches.
     */
    public String getCurrentUserName(String userid) {
        for (GroupUsers user : lstUsers) {
            if (user.getUserid().equalsIgnoreCase(userid)) {
                return user.getUsername();
            }
        }
        return "";
    }

    /**
     * Sends the same type 32 end message as closeTalk, but keeps the screen open.
     */
    public void doEndVoiceTalk() {
        GroupCallActivity.VoiceResponseMsgWorker worker = new GroupCallActivity.VoiceResponseMsgWorker(32);
        Thread thread = new Thread(worker);
        thread.start();
        if (client != null) {
            client.setQuiteTalking(true);
        }
    }

    //注册电话监听
    public void createPhoneListener() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        OnePhoneStateListener opsl = new OnePhoneStateListener();
        // The listener is stored before registration so that onDestroy can remove it.
        phoneListener = opsl;
        // 设定TelephonyManager实例要监听的事件
        telephonyManager.listen(opsl, PhoneStateListener.LISTEN_CALL_STATE);
    }

    // 监听电话状态
    class OnePhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.i(TAG, "[Listener]电话号码:" + incomingNumber);
            switch (state) {
                // Only ringing ends the group call. Idle and off-hook states are just logged.
                case TelephonyManager.CALL_STATE_RINGING:
                    offTalk();
                    Log.i(TAG, "[Listener]等待接电话:" + incomingNumber);
                    finish();
                    break;
                case TelephonyManager.CALL_STATE_IDLE://挂断
                    Log.i(TAG, "[Listener]电话挂断:" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://通话中
                    Log.i(TAG, "[Listener]通话中:" + incomingNumber);
                    break;
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Receives the users chosen in DeptUsersMainActivity. Events from other screens are ignored
     * because of the eventtype check.
     */
    @Subscribe
    public void setSelectRecv(IMSelectRecvUsers event) {
        // Runs on the posting thread, since no thread mode is set. A null or empty selection does
        // nothing.
        if (!event.getEventtype().equalsIgnoreCase(getClass().getName())) {
            return;
        }
        String selfUUID = ConfigUtils.getUUID(this);
        String selfName = ConfigUtils.getUsername(this);
        String selfMobile = ConfigUtils.getMobile(this);
        List<OrgManager> list = event.getLstSelUsers();
        if (list != null && list.size() > 0) {
            StringBuilder sbRecverUuids = new StringBuilder();
            StringBuilder sbRecverNames = new StringBuilder();
            StringBuilder sbRecverPhones = new StringBuilder();
            StringBuilder sbRecverDepts = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                OrgManager manager = list.get(i);
                sbRecverUuids.append(manager.getUuid()).append(";");
                sbRecverNames.append(manager.getUuid()).append(":").append(manager.getName()).append(";");
                sbRecverDepts.append(manager.getUuid()).append(":").append(manager.getDataOrder().toString()).append(";");
                sbRecverPhones.append(manager.getMobile()).append(";");
            }
            // Only the semicolon-terminated uuid string is passed on. For example, users a and b
            // give "a;b;".
            addUserToTalkGroup(sbRecverUuids.toString(), list);
        }


    }

    /**
     * The server call must report code "1" before the new members are announced and shown. A null
     * body is dropped silently.
     */
    public void addUserToTalkGroup(String userids, final List<OrgManager> managerList) {
        Call<ComResult> call = smsService.addTalkGroupUser(groupid, userids);
        call.enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, retrofit2.Response<ComResult> response) {
                ComResult result = response.body();
                if (result != null) {
                    if (result.getCode().equalsIgnoreCase("1")) {
                        //发送修改消息
                        SendAddUserMsgWorker worker = new SendAddUserMsgWorker(userids);
                        // The add message goes only to the newly added users, who are the
                        // recipients set by SendAddUserMsgWorker.
                        Thread thread = new Thread(worker);
                        thread.start();
                        //增加人员更新界面所用人员
                        for (OrgManager manager : managerList) {
                            GroupUsers user = new GroupUsers();
                            user.setGroupid(groupid);
                            user.setUserid(manager.getUuid().toString());
                            user.setUsername(manager.getName());
                            lstUsers.add(user);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                showToast("删除失败，请稍后重试");
            }
        });
    }


    /**
     * Splits the semicolon list into recipient ids. Java's split drops trailing empty strings, so
     * "a;b;" gives a and b. A string with no ";" leaves the list empty.
     */
    class SendAddUserMsgWorker implements Runnable {
        public SendAddUserMsgWorker(String userds) {
            if (userds.contains(";")) {
                String[] userids = userds.split(";");
                for (String userid : userids) {
                    currUsers.add(userid);
                }
            }

        }

        /**
         * Field initializers run before the constructor body, so this list already exists when the
         * constructor adds to it.
         */
        List<String> currUsers = new ArrayList<>();

        @Override
        public void run() {
            try {
                IMMessageGroupVoickTalkRequestEvent event = new IMMessageGroupVoickTalkRequestEvent();
                event.setMessage("");
                event.setSendUserName(ConfigUtils.getUsername(GroupCallActivity.this));
                event.setSendUserid(getCurrUserId());
                event.setSessionId(-1);
                event.setGroupId(groupid);
                event.setTransType(transType);
                List<String> recvUsers = new ArrayList<>();
                // The event's recipients are exactly the added users. No message type is set on
                // it.
                if (currUsers != null && currUsers.size() > 0) {
                    recvUsers.addAll(currUsers);
                }
                event.setRecvUserid(recvUsers);
                EventBus.getDefault().post(event);
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
        }
    }

    /**
     * On server code "1", deletion announces the removed id with type 35 and removes the row at
     * the position captured when the cell was bound.
     */
    public void deleteTalkGroupUser(final int pos, final String person) {
        Call<ComResult> call = smsService.deleteTalkGroupUser(groupid, person, ConfigUtils.getUUID(this));
        call.enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, retrofit2.Response<ComResult> response) {
                ComResult result = response.body();
                if (result != null) {
                    if (result.getCode().equalsIgnoreCase("1")) {
                        //发送修改消息
                        SendDeleteUserWorker worker = new SendDeleteUserWorker(person);
                        Thread thread = new Thread(worker);
                        thread.start();
                        lstUsers.remove(pos);
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                showToast("删除失败，请稍后重试");
            }
        });
    }

    class SendDeleteUserWorker implements Runnable {
        public SendDeleteUserWorker(String deluserid) {
            this.deluserid = deluserid;
        }

        private String deluserid;

        @Override
        public void run() {
            try {
                IMMessageGroupVoickTalkRequestEvent event = new IMMessageGroupVoickTalkRequestEvent();
                // Type 35 carries the removed member's UUID as its message text. The recipient
                // list is empty.
                event.setMsgType(35);
                //被删人员uuid
                event.setMessage(deluserid);
                event.setSendUserName(ConfigUtils.getUsername(GroupCallActivity.this));
                event.setSendUserid(getCurrUserId());
                event.setSessionId(-1);
                event.setGroupId(groupid);
                event.setTransType(transType);
                event.setRecvUserid(new ArrayList<String>());
                EventBus.getDefault().post(event);
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_groupcall_setting, menu);
        MenuItem setting = menu.findItem(R.id.menu_setting);
        // The title is drawn in white on the toolbar and is swapped again by
        // onOptionsItemSelected.
        setting.setTitle(StrUtils.getColorText("人员", Color.WHITE));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_setting) {
            // Toggles between two layouts: the member grid plus the rename link, or the talk area.
            // The menu title changes to match the visible layout.
            if (groupMembers.getVisibility() == View.VISIBLE) {
                groupMembers.setVisibility(View.GONE);
                viewTalk.setVisibility(View.VISIBLE);
                txtChangeGroupName.setVisibility(View.GONE);
                item.setTitle(StrUtils.getColorText("人员", Color.WHITE));
            } else {
                groupMembers.setVisibility(View.VISIBLE);
                txtChangeGroupName.setVisibility(View.VISIBLE);
                viewTalk.setVisibility(View.GONE);
                item.setTitle(StrUtils.getColorText("关闭", Color.WHITE));
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 音量增加/减少
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed and routed through SoundUtils, so the system volume panel does
        // not handle them.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            SoundUtils.getInstance(this).lowerVolume();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            SoundUtils.getInstance(this).raiseVolume();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 音量键抬起时不交给系统处理
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events for the volume keys are consumed to match onKeyDown. Other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
