/*
 * Runs the app's main screen: a four-page pager driven by a bottom tab indicator, a toolbar that
 * changes with the selected page, and EventBus subscribers that turn incoming message events into
 * the matching chat, voice-call, group-call or reminder screen. onCreate binds the views,
 * registers with EventBus, builds the tabs, the connection banner and the add menu, then starts
 * the IM service and loads the avatar cache. Server and VPN status events show or hide the banner.
 * Upgrade events download a package on a worker thread and install it only if its signer set
 * matches the installed app. setCurrPage keeps selTabNum current, and search, resume and back-key
 * handling all read it.
 */
package com.dalvonix.commandlink.main.view;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.androidadvance.topsnackbar.TSnackbar;
import com.dalvonix.EmpApplication;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.message.ChatingMessageActivity;
import com.dalvonix.commandlink.message.MessageMainFragment;
import com.dalvonix.commandlink.message.event.IMGroupVoiceTalkOpenWinEvent;
import com.dalvonix.commandlink.message.event.IMVoiceTalkRequestEvent;
import com.dalvonix.commandlink.message.event.RemindEvent;
import com.dalvonix.commandlink.message.event.ServerStatusEvent;
import com.dalvonix.commandlink.message.event.VpnConnectEvent;
import com.dalvonix.commandlink.message.groupcall.GroupCallActivity;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.message.voice.VoiceTalkActivity;
import com.dalvonix.commandlink.model.FileVersion;
import com.dalvonix.commandlink.model.LogOutEvent;
import com.dalvonix.commandlink.model.UpgradeEvent;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.OrgService;
import com.dalvonix.commandlink.net.UpgradeUtils;
import com.dalvonix.commandlink.remind.RemindUtils;
import com.dalvonix.commandlink.remind.model.Remind;
import com.dalvonix.commandlink.search.SearchActivity;
import com.dalvonix.commandlink.service.IMService;
import com.dalvonix.commandlink.ui.components.NoScrollViewPager;
import com.dalvonix.commandlink.ui.components.titlemenu.ActionItem;
import com.dalvonix.commandlink.ui.components.titlemenu.TitlePopup;
import com.dalvonix.commandlink.users.DeptUsersFragment;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.dalvonix.commandlink.utils.AvatarCacheUtils;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.lanralix.msg.share.protobuf.MsgType;
import com.tencent.bugly.crashreport.CrashReport;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.yinglan.alphatabs.AlphaTabView;
import com.yinglan.alphatabs.AlphaTabsIndicator;
import com.yinglan.alphatabs.OnTabChangedListner;
import com.zhy.m.permission.MPermissions;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainTabActivity extends BaseActivity {
    private final static int REQUEST_CODE_ACCESS_COARSE_LOCATION = 1;
    /**
     * Assigned in onCreate, after the service and network setup calls. startSubWindowByContent
     * reads it to get the activity service.
     */
    Context context;
    /**
     * The four page fragments are created lazily by TabPagerAdapter.getItem and then reused, so
     * each page has one instance per activity.
     */
    MessageMainFragment fragment_message;
    DeptUsersFragment fragment_contracts;
    /**
     * May still be null when the pager's fragments were restored by the FragmentManager rather
     * than built by getItem; dispatchKeyEvent searches for it in that case.
     */
    WorkMainFragment fragment_works;
    MeFragment fragment_me;

    @BindView(R.id.alphaIndicator)
    AlphaTabsIndicator alphaIndicator;

    @BindView(R.id.viewPager)
    NoScrollViewPager viewPager;

    @BindView(R.id.btnRight)
    ImageView btnRight;
    @BindView(R.id.btnLeft)
    ImageView btnLeft;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.tabMsg)
    AlphaTabView tabMsg;
    @BindView(R.id.tabContract)
    AlphaTabView tabContract;
    @BindView(R.id.tabWork)
    AlphaTabView tabWork;
    @BindView(R.id.tabMe)
    AlphaTabView tabMe;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Built in initTabView and serves the pager's fixed four pages.
     */
    TabPagerAdapter adapter;
    /**
     * Set only by processServerStatusEvent: true when the event status is 1, false for any other
     * value.
     */
    public boolean isServerConnected = false;
    private boolean startOpenChating = false;
    /**
     * Index of the selected page, written by setCurrPage. doSearch, onResume and dispatchKeyEvent
     * read it; 0 is the WorkMainFragment page.
     */
    int selTabNum = 0;
    PopupWindow popupWindow;

    @BindView(R.id.layHeader)
    LinearLayout layHeader;
    /**
     * Top margin, in pixels, given to the pager on pages 1 to 3 so their content starts below the
     * toolbar.
     */
    int toolbarheight = 0;
    boolean isfirstrun = false;
    int index = 0;
    /**
     * Last position passed to getItem. It tracks creation order, not the visible page.
     */
    int currentTabIndex = 0;

    private TitlePopup titlePopup;
    /**
     * Created once by initSnakebar and never shown until a server or VPN status event reports a
     * lost connection.
     */
    public TSnackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        // Binding must come before initTabView, initSnakebar and initPopWindow, because all three
        // use the bound views.
        unbinder = ButterKnife.bind(this);
        //初始化EventBus
        EventBus.getDefault().register(this);
        // initTabView runs before initSnakebar, which anchors the banner on the toolbar configured
        // here.
        initTabView();
        initSnakebar();
        initPopWindow();
        // Sets up networking before initUserAvatars, which gets its service from NetUtils.
        NetUtils.initNet(false);
        startIMService();
        initUserAvatars();
        setSwipeBackEnable(false);
        context = this;
        ZXingLibrary.initDisplayOpinion(this);
        //初始化动态权限申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, requests the whole list at once with request code 100. Older
            // versions grant declared permissions at install time, so no request is made there.
            MPermissions.requestPermissions(this, 100, "android.permission.READ_PHONE_STATE",
                    "android.permission.READ_CONTACTS", "android.permission.RECEIVE_SMS",
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                    "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.WRITE_SETTINGS",
                    "android.permission.READ_LOGS", "android.permission.WAKE_LOCK",
                    "android.permission.READ_SMS", "android.permission.SEND_SMS",
                    "android.permission.CAPTURE_VIDEO_OUTPUT", "android.permission.CAPTURE_SECURE_VIDEO_OUTPUT",
                    "android.permission.CAPTURE_AUDIO_OUTPUT",
                    "android.permission.VIBRATE", "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
                    "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE",
                    "android.permission.CHANGE_WIFI_STATE",
                    "android.permission.RECEIVE_BOOT_COMPLETED", "android.permission.MEDIA_CONTENT_CONTROL",
                    "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.CALL_PHONE", "android.permission.READ_CALL_LOG",
                    "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.PROCESS_OUTGOING_CALLS",
                    "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
                    "android.permission.GET_ACCOUNTS", "android.permission.DISABLE_KEYGUARD");
        }
    }

    /**
     * Fetches the avatar list asynchronously. On any response, even one with a null body (Retrofit
     * returns null for unsuccessful HTTP codes), the cache is cleared and then refilled with
     * uuid-to-URL pairs, so an empty or null list leaves it empty. On failure the cache is left as
     * it was and the error goes to CrashReport.
     */
    private void initUserAvatars() {
        OrgService orgService = (OrgService)NetUtils.getNetService("OrgService");
        Call<List<OrgManager>> call = orgService.getAvatar();
        call.enqueue(new Callback<List<OrgManager>>() {
            @Override
            public void onResponse(Call<List<OrgManager>> call, Response<List<OrgManager>> response) {
                List<OrgManager> orgManagers = response.body();
                AvatarCacheUtils.clear();
                if(orgManagers != null && orgManagers.size() > 0) {
                    for (OrgManager orgManager : orgManagers) {
                        // Keys are the UUID's string form, so lookups must use the same toString
                        // result.
                        AvatarCacheUtils.put(orgManager.getUuid().toString(),orgManager.getAvatarurl());
                    }
                }
            }

            @Override
            public void onFailure(Call<List<OrgManager>> call, Throwable t) {
                CrashReport.postCatchedException(t);
            }
        });
    }

    /**
     * From API 26, startService from the background can be refused, so startForegroundService is
     * used. The started service must then call startForeground within the platform's time limit.
     */
    public void startIMService() {
        Intent imService = new Intent(this, IMService.class);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(imService);
        } else {
            startService(imService);
        }
    }

    /**
     * All three MAIN-mode subscribers run on the UI thread and hand the event's SmsContent to
     * startSubWindowByContent. The RemindEvent overload shares a name with the voice handler;
     * EventBus picks a handler by parameter type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processGroupVoiceTalkRequest(IMGroupVoiceTalkOpenWinEvent event) {
        startSubWindowByContent(event.getContent());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processVoiceTalkRequest(IMVoiceTalkRequestEvent event) {
        startSubWindowByContent(event.getContent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processVoiceTalkRequest(RemindEvent event) {
        startSubWindowByContent(event.getContent());
    }

    /**
     * SmsContent objects posted straight to EventBus only mark the message tab with a dot. Any
     * exception is reported rather than thrown back to the poster.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processReceiveMsg(SmsContent content) {
        try {
            tabMsg.showPoint();

        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Chooses a screen by the numeric message type. Chat types open the chat, a one-to-one voice
     * request opens VoiceTalkActivity, group call types open GroupCallActivity, and a reminder
     * shows a toast plus a notification. Any other type does nothing. Each branch returns, so at
     * most one action runs.
     */
    public void startSubWindowByContent(SmsContent content) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
        ComponentName componentName = runningTaskInfo.topActivity;
        //当类型是文本消息或群组文本消息，要启动消息窗口。
        if (Integer.valueOf(content.getSmsType()) == MsgType.TEXT_CHAT
                || Integer.valueOf(content.getSmsType()) == MsgType.IMAGE_CHAT
                || Integer.valueOf(content.getSmsType()) == MsgType.VOICE_CHAT
                || Integer.valueOf(content.getSmsType()) == MsgType.VIDEO_CHAT) {

            openChattingMessage(content);

            return;
        }
        //当类型是语音请求消息
        if (Integer.valueOf(content.getSmsType()) == MsgType.VOICE_TALK_REQUEST) {
            Intent intent = new Intent(this, VoiceTalkActivity.class);
            intent.putExtra("sessionid", content.getSmsSessionId());
            intent.putExtra("transtype", content.getTranstype());
            intent.putExtra("destUUID", content.getGroupId());
            intent.putExtra("opentype", 1);
            intent.putExtra("firstUserName", content.getSendName());
            startActivity(intent);
            return;
        }
        //当类型是群组呼叫消息
        if (Integer.valueOf(content.getSmsType()) == MsgType.GROUPVOICE_TALK_REQUEST
                || Integer.valueOf(content.getSmsType()) == MsgType.GROUPVOICE_TALK_STARTTALK) {
            //自己发起的呼叫不再打开窗口
            if (content.getSenderId().equalsIgnoreCase(ConfigUtils.getUUID(this))) {
                return;
            }
            Log.d("groupcall", "start show active");
            Intent seeIntent = new Intent(this, GroupCallActivity.class);
            seeIntent.putExtra("sessionid", content.getSmsSessionId());
            seeIntent.putExtra("transtype", content.getTranstype());
            seeIntent.putExtra("groupid", content.getGroupId());
            seeIntent.putExtra("groupname", content.getGroupName());
            seeIntent.putExtra("createrid", content.getSenderId());
            // Only a start-talk message marks the sender as the current talker.
            if (Integer.valueOf(content.getSmsType()) == MsgType.GROUPVOICE_TALK_STARTTALK) {
                seeIntent.putExtra("currentTalkingID", content.getSenderId());
            }
            // The degree string is parsed as a double and truncated, e.g. "3.0" gives 3 and "2.9"
            // gives 2. A null or non-numeric value throws here, and nothing in this method catches
            // it.
            seeIntent.putExtra("createrdegree", (int) Double.parseDouble(content.getUserdegree()));
            // Unlike the one-to-one branch, opentype carries the message type itself, so
            // GroupCallActivity can tell a request from a start-talk.
            seeIntent.putExtra("opentype", Integer.valueOf(content.getSmsType()));
            seeIntent.putExtra("firstUserName", content.getSendName());
            startActivity(seeIntent);
            Log.d("groupcall", "end show active");

            return;
        }
        // Builds a Remind from the message: session id as id, message text as title, send date as
        // remind time.
        if (Integer.valueOf(content.getSmsType()) == MsgType.REMIND_MSG) {
            Remind remind = new Remind();
            remind.setId(content.getSmsSessionId());
            remind.setTitle(content.getSendContent());
            remind.setRemindtime(content.getSendDate());
            RemindUtils.showRemindMessageToast(this, remind);
            RemindUtils.showTaskBarRemindMessage(this, remind);
        }


    }

    /**
     * Opens the chat with the sender. The users extra takes the form "id:name;". The title is the
     * sender name when transtype is 0 and the group name otherwise. A null session id or transtype
     * throws on unboxing, and that is caught and reported.
     */
    public void openChattingMessage(SmsContent smsContent) {
        if (smsContent == null)
            return;
        try {
            Intent seeIntent = new Intent(this, ChatingMessageActivity.class);
            seeIntent.putExtra("users", smsContent.getSenderId() + ":" + smsContent.getSendName() + ";");
            seeIntent.putExtra("sessionid", smsContent.getSmsSessionId().intValue());
            seeIntent.putExtra("transType", smsContent.getTranstype());
            if (smsContent.getTranstype().intValue() == 0)
                seeIntent.putExtra("title", smsContent.getSendName());
            else
                seeIntent.putExtra("title", smsContent.getGroupName());
            startActivity(seeIntent);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * With no thread mode, EventBus calls this on the posting thread. Code "1" marks the VPN
     * connected and hides the banner; any other code marks it down and shows the banner.
     */
    @Subscribe
    public void vpnConnected(VpnConnectEvent event) {
        EmpApplication app = (EmpApplication) getApplication();
        if (event.getCode().equalsIgnoreCase("1")) {
            app.isVpnConnected = true;
            if (snackbar != null)
                snackbar.dismiss();
        } else {
            app.isVpnConnected = false;
            if (snackbar != null)
                snackbar.show();
        }
    }

    //创建提示条
    public void initSnakebar() {
        if (snackbar == null) {
            snackbar = TSnackbar.make(toolbar, "正在连接服务器...", TSnackbar.LENGTH_INDEFINITE);
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.setAction("", new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(getResources().getColor(R.color.red2));
            // The banner's text view is found by the library's snackbar_text id so its colour can
            // be set to white on the red background.
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        }
    }

    /**
     * Also runs on the posting thread. Status 1 hides the banner; any other value shows it.
     */
    @Subscribe
    public void processServerStatusEvent(ServerStatusEvent serverStatusEvent) {
        isServerConnected = serverStatusEvent.getStatus() == 1 ? true : false;

        if (isServerConnected) {
            if (snackbar != null) snackbar.dismiss();
        } else {
            if (snackbar != null) snackbar.show();
        }

    }

    /**
     * Wires the pager and tab indicator so that either a swipe or a tab tap goes through
     * setCurrPage, then starts on page 0 with the toolbar hidden, matching setCurrPage(0).
     */
    public void initTabView() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        // The minimum height is read because getHeight still returns 0 before the first layout
        // pass.
        toolbarheight = toolbar.getMinimumHeight();
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        // A limit of 4 is at least count minus one (3), so all four fragments are created up front
        // and kept while swiping.
        viewPager.setOffscreenPageLimit(4);
        //加载适配器
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCurrPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        alphaIndicator.setViewPager(viewPager);
        alphaIndicator.setOnTabChangedListner(new OnTabChangedListner() {
            @Override
            public void onTabSelected(int position) {
                setCurrPage(position);
            }
        });
        alphaIndicator.removeAllBadge();
        alphaIndicator.setTabCurrenItem(0);
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Page 0 hides the toolbar and both buttons and drops the pager's top margin so the work page
     * fills the screen. Pages 1 to 3 show the toolbar and push the pager down by toolbarheight.
     * Page 1 shows menu and search, page 2 only search, page 3 neither. INVISIBLE keeps a button's
     * space in the layout, while GONE removes it.
     */
    private void setCurrPage(int Position) {
        selTabNum = Position;
        switch (selTabNum) {
            case 0:

                btnLeft.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
                btnRight.setVisibility(View.GONE);
                btnLeft.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                tvTitle.setText("工作");
                // The cast requires the pager's parent to be a RelativeLayout; any other parent
                // throws ClassCastException.
                RelativeLayout.LayoutParams paramsw = ((RelativeLayout.LayoutParams) viewPager.getLayoutParams());
                paramsw.setMargins(0, 0, 0, 0);
                viewPager.setLayoutParams(paramsw);
                break;
            case 1:
                btnRight.setImageDrawable(getResources().getDrawable(R.mipmap.home_msg_menu));
                btnLeft.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
                btnRight.setVisibility(View.VISIBLE);
                btnLeft.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                toolbar.getHeight();
                tvTitle.setText("消息");
                RelativeLayout.LayoutParams paramsc = ((RelativeLayout.LayoutParams) viewPager.getLayoutParams());
                paramsc.setMargins(0, toolbarheight, 0, 0);
                viewPager.setLayoutParams(paramsc);
                break;
            case 2:
                btnLeft.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
                btnRight.setVisibility(View.INVISIBLE);
                btnLeft.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                toolbar.getHeight();
                tvTitle.setText("通讯录");
                RelativeLayout.LayoutParams paramsd = ((RelativeLayout.LayoutParams) viewPager.getLayoutParams());
                paramsd.setMargins(0, toolbarheight, 0, 0);
                viewPager.setLayoutParams(paramsd);
                break;
            case 3:
                btnLeft.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
                btnRight.setVisibility(View.INVISIBLE);
                btnLeft.setVisibility(View.INVISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                toolbar.getHeight();
                tvTitle.setText("我");
                RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) viewPager.getLayoutParams());
                params.setMargins(0, toolbarheight, 0, 0);
                viewPager.setLayoutParams(params);
                break;
        }
    }

    /**
     * An inner class, so getItem can reach the activity's fragments and views.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called when the pager instantiates a page, so this records creation order
            // rather than the page on screen.
            currentTabIndex = position;
            // Read at instantiation time. If this runs before layout, the margin below is 0.
            int toolbaHeight = toolbar.getHeight();
            switch (position) {
                case 0:
                    if (fragment_works == null) {
                        fragment_works = new WorkMainFragment();
                    }
                    return fragment_works;
                case 1:
                    if (fragment_message == null) {
                        fragment_message = new MessageMainFragment();
                    }
                    // Besides returning the message fragment, this sets the toolbar up for the
                    // message page and re-attaches the listener that toggles the tab dot.
                    btnRight.setImageDrawable(getResources().getDrawable(R.mipmap.home_msg_menu));
                    btnLeft.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
                    btnRight.setVisibility(View.VISIBLE);
                    btnLeft.setVisibility(View.VISIBLE);
                    tvTitle.setText("消息");
                    RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) viewPager.getLayoutParams());
                    params.setMargins(0, toolbaHeight, 0, 0);
                    viewPager.setLayoutParams(params);
                    fragment_message.setOnMessageChangedListener(new MessageMainFragment.OnMessageChangedListener() {
                        @Override
                        public void onMessageHaveNew(boolean isNew) {
                            if (isNew)
                                tabMsg.showPoint();
                            else
                                tabMsg.removeShow();

                        }
                    });
                    return fragment_message;
                case 2:
                    // The contacts fragment is configured once, at creation, as a plain
                    // single-select list that neither opens a chat after selection nor acts as a
                    // notice receiver or resend picker.
                    if (fragment_contracts == null) {
                        fragment_contracts = new DeptUsersFragment();
                        fragment_contracts.setIssecret(false);
                        fragment_contracts.setShowChattingMsgAfterSelect(false);
                        fragment_contracts.setGetNoticeReceiver(false);
                        fragment_contracts.setGetResendMessage(false);
                        fragment_contracts.setIsMutil("0");
                    }
                    return fragment_contracts;
                case 3:
                    if (fragment_me == null) {
                        fragment_me = new MeFragment();
                    }
                    return fragment_me;
                // Not reached, because getCount limits positions to 0 to 3.
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles stay empty; the AlphaTabsIndicator provides the tab labels.
            return "";
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    @OnClick(R.id.btnRight)
    public void showPopup() {
        titlePopup.show(btnRight);
    }

    @OnClick(R.id.btnLeft)
    public void doSearch() {
        Intent startintent = new Intent(this, SearchActivity.class);
        if (selTabNum == 1)
            startintent.putExtra("searchtype", 0);
        else
            startintent.putExtra("searchtype", 6);
        startActivity(startintent);
    }

    //初始化pop---仿微信加号式弹出
    private void initPopWindow() {
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        titlePopup = new TitlePopup(this, width, height);
        titlePopup.setItemOnClickListener(onitemClick);
        //给标题栏弹窗添加子类
        ActionItem addfreind = new ActionItem(this, R.string.menu_addfriend, R.mipmap.home_add_singlemsg);
        titlePopup.addAction(addfreind);
        ActionItem addgroup = new ActionItem(this, R.string.menu_groupchat, R.mipmap.home_add_groupmsg);
        titlePopup.addAction(addgroup);
    }

    /**
     * Each case opens the user picker with its own selection mode: isMutil "0" or "1" for single
     * or multiple selection, an othertype code, and isShowChatting true.
     */
    private TitlePopup.OnItemOnClickListener onitemClick = new TitlePopup.OnItemOnClickListener() {
        @Override
        public void onItemClick(ActionItem item, int position) {
            switch (position) {
                case 0:// 点击添加单聊
                    Intent intent = new Intent(MainTabActivity.this, DeptUsersMainActivity.class);
                    intent.putExtra("isMutil", "0");
                    intent.putExtra("othertype", 0);
                    intent.putExtra("isShowChatting", true);
                    startActivity(intent);
                    break;
                case 1:// 点击添加群聊
                    Intent intent1 = new Intent(MainTabActivity.this, DeptUsersMainActivity.class);
                    intent1.putExtra("isMutil", "1");
                    intent1.putExtra("othertype", 1);
                    intent1.putExtra("isShowChatting", true);
                    startActivity(intent1);
                    break;
                // Same picker with issecret set and othertype 6.
                case 2:// 点击添加私密单聊
                    Intent secrentIntent = new Intent(MainTabActivity.this, DeptUsersMainActivity.class);
                    secrentIntent.putExtra("isMutil", "0");
                    secrentIntent.putExtra("issecret", true);
                    secrentIntent.putExtra("othertype", 6);
                    secrentIntent.putExtra("isShowChatting", true);
                    startActivity(secrentIntent);
                    break;
                // Multi-select picker that also passes transtype "5" as a string, alongside
                // othertype 5 as an int.
                case 3:
                    Intent grouprecorderintent = new Intent(MainTabActivity.this, DeptUsersMainActivity.class);
                    grouprecorderintent.putExtra("isMutil", "1");
                    grouprecorderintent.putExtra("transtype", "5");
                    grouprecorderintent.putExtra("othertype", 5);
                    grouprecorderintent.putExtra("isShowChatting", true);
                    startActivity(grouprecorderintent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Closes the main screen when a logout is posted; it runs on the posting thread.
     */
    @Subscribe
    public void onLogout(LogOutEvent logOutEvent) {
        finish();
    }

    /**
     * Shows an update prompt. On confirm, a progress dialog is shown and the download runs on a
     * worker thread, saving as "empapp.apk" and reporting progress through pBar. After a 3 s
     * pause, the file is installed only if hasSameSigner passes. The dialog is dismissed on
     * success, on a signer mismatch and on any exception, and exceptions are reported.
     */
    @Subscribe
    public void onUpgradeEvent(UpgradeEvent upgradeEvent) {
        final FileVersion fileVersion = upgradeEvent.getFileVersion();
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("软件更新")
                .setMessage("有新的版本可以更新了")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pBar = new ProgressDialog(MainTabActivity.this);
                        pBar.setTitle("正在下载");
                        pBar.setMessage("请稍候...");
                        pBar.show();
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    File file = UpgradeUtils.getFileFromServer(fileVersion.getUrl(), "empapp.apk", pBar);
                                    sleep(3000);
                                    if (hasSameSigner(file)) {
                                        installApk(file);
                                    }
                                    pBar.dismiss(); //结束掉进度条对话框
                                } catch (Exception e) {
                                    pBar.dismiss();
                                    CrashReport.postCatchedException(e);
                                }
                            }
                        }.start();
                    }
                }).setNegativeButton("暂不更新",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create();
        alertDialog.show();
    }

    /**
     * Shared by both download flows and replaced with a new dialog each time a download starts.
     */
    ProgressDialog pBar;

    /**
     * Returns true only when the archive parses, belongs to this package name, and its signer set
     * equals the installed app's. Sets ignore order and duplicates, so [A,B] matches [B,A], while
     * [A] does not match [A,B]. A missing installed package also gives false.
     */
    private boolean hasSameSigner(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && new HashSet<Signature>(Arrays.asList(own.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Offers to download the package at ConfigUtils.getPTTUrl() with an empty file name. The same
     * progress, 3 s pause and error reporting as the upgrade flow apply, and the file goes
     * straight to installApk.
     */
    public void downloadPTT() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("安装提醒")
                .setMessage("没有安装集群呼叫系统,现在是否下载安装?")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pBar = new ProgressDialog(MainTabActivity.this);
                        pBar.setTitle("正在下载");
                        pBar.setMessage("请稍候...");
                        pBar.show();
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    File file = UpgradeUtils.getFileFromServer(ConfigUtils.getPTTUrl(), "", pBar);
                                    sleep(3000);
                                    installApk(file);
                                    pBar.dismiss(); //结束掉进度条对话框
                                } catch (Exception e) {
                                    pBar.dismiss();
                                    CrashReport.postCatchedException(e);
                                }
                            }
                        }.start();
                    }
                }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create();
        alertDialog.show();
    }

    //安装apk
    protected void installApk(File file) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        Uri uri = null;
        // NEW_TASK lets the installer start even when this is called from the download's worker
        // thread.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //大于等于7.0的使用fileprovider
            uri = FileProvider.getUriForFile(EmpApplication.getInstance().getApplicationContext(), EmpApplication.getInstance().getApplicationContext().getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else {
            //小于7.0直接使用文件uri
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
        // The main screen finishes as soon as the installer has been started.
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sends this broadcast on every pause. FLAG_INCLUDE_STOPPED_PACKAGES lets it reach
        // receivers in packages that are in the stopped state.
        Intent mintent = new Intent("com.dalvonix.commandlink.service.IMService.destroy");
        mintent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(mintent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that checkIntent in the following onResume sees the new
        // extras; without it, getIntent would keep returning the launch intent.
        setIntent(intent);

    }

    @Override
    public void onResume() {
        // Runs on every resume, so the version check and the intent check repeat each time the
        // screen returns.
        super.onResume();
        UpgradeUtils.checkVersion(this);
        checkIntent(getIntent());
        // Toolbar visibility is set again here to match the selected page, which setCurrPage alone
        // would not do after a resume.
        if(selTabNum == 0)
            toolbar.setVisibility(View.GONE);
        else
            toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Parses the "smscontent" JSON extra into an SmsContent with fastjson and opens the matching
     * screen. The extra is then removed so a later resume does not open the same screen again.
     */
    private void checkIntent(Intent intent) {
        String smsStr = intent.getStringExtra("smscontent");
        if (!TextUtils.isEmpty(smsStr)) {
            SmsContent content = JSON.parseObject(smsStr, SmsContent.class);
            startSubWindowByContent(content);
        }
        intent.removeExtra("smscontent");
    }

    /**
     * Request code for the QR-scan result. A successful result is forwarded to the work page
     * fragment.
     */
    static final int SCANNIN_GREQUEST_CODE = 1001;

    /**
     * 处理二维码扫描结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCANNIN_GREQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                fragment_works.onActivityResult(requestCode,  resultCode,  data);
            }
        }

    }

    /**
     * A back key press on page 0 first goes to the work fragment's goback. A true result consumes
     * the event; otherwise, or when no WorkMainFragment exists, default back handling runs. Other
     * pages and other keys always get the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && selTabNum == 0) {
            // After a restore, the FragmentManager holds the page fragments but the field may be
            // null, so the list is searched for a WorkMainFragment.
            if (fragment_works == null && getSupportFragmentManager().getFragments() != null) {
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f instanceof WorkMainFragment)
                        fragment_works = (WorkMainFragment) f;
                }
            }
            if(fragment_works == null || !fragment_works.goback())
                return super.dispatchKeyEvent(event);
            else
                return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }


}
