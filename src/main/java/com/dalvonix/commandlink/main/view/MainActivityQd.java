package com.dalvonix.commandlink.main.view;

import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.androidadvance.topsnackbar.TSnackbar;
import com.google.gson.Gson;
import com.dalvonix.EmpApplication;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.flowdocument.FlowMainActivity;
import com.dalvonix.commandlink.meeting.MeetingActivity;
import com.dalvonix.commandlink.message.ChatingMessageActivity;
import com.dalvonix.commandlink.message.MessageMainFragment;
import com.dalvonix.commandlink.message.OperMessageDialog;
import com.dalvonix.commandlink.message.SMSService;
import com.dalvonix.commandlink.message.event.IMContentResultEvent;
import com.dalvonix.commandlink.message.event.IMQueryContentEvent;
import com.dalvonix.commandlink.message.event.IMUpdateContentStatusEvent;
import com.dalvonix.commandlink.message.event.IMVoiceTalkRequestEvent;
import com.dalvonix.commandlink.message.event.ServerStatusEvent;
import com.dalvonix.commandlink.message.event.VpnConnectEvent;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.message.voice.VoiceTalkActivity;
import com.dalvonix.commandlink.model.FileVersion;
import com.dalvonix.commandlink.model.LogOutEvent;
import com.dalvonix.commandlink.model.UpgradeEvent;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.SmsService;
import com.dalvonix.commandlink.net.UpgradeUtils;
import com.dalvonix.commandlink.pladocument.PlaDocMainActivity;
import com.dalvonix.commandlink.search.SearchActivity;
import com.dalvonix.commandlink.service.IMDaemonService;
import com.dalvonix.commandlink.service.IMService;
import com.dalvonix.commandlink.users.CalcUtils;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.lanralix.msg.share.protobuf.MsgType;
import com.readystatesoftware.viewbadger.BadgeView;
import com.tencent.bugly.crashreport.CrashReport;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivityQd extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    SmsAdapter adapter;

    @BindView(R.id.btnMenuTogger)
    ImageView btnMenuTogger;
    @BindView(R.id.edtSearch)
    ImageView edtSearch;
    @BindView(R.id.btnSearch)
    ImageView btnSearch;

    @BindView(R.id.iv_msg)
    ImageView ivMsg;
    @BindView(R.id.iv_plan)
    ImageView ivPlan;
    @BindView(R.id.iv_users)
    ImageView ivUsers;
    @BindView(R.id.iv_jiqun)
    ImageView ivJiqun;
    @BindView(R.id.iv_more)
    ImageView ivMore;
    @BindView(R.id.iv_flow)
    ImageView ivFlow;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tv_msg)
    TextView tvMsg;
    @BindView(R.id.tv_plan)
    TextView tvPlan;
    @BindView(R.id.tv_users)
    TextView tvUsers;
    @BindView(R.id.tv_jiqun)
    TextView tvJiqun;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.tv_flow)
    TextView tvFlow;
    @BindView(R.id.pnlMenus)
    GridLayout pnlMenus;

    @BindView(R.id.layHeader)
    LinearLayout layHeader;
    @BindView(R.id.pnlScrollView)
    ScrollView pnlScrollView;
    @BindView(R.id.lvData)
    ListView lvData;
    @BindView(R.id.imgNoData)
    ImageView imgNoData;
    @BindView(R.id.ll_msg)
    LinearLayout llMsg;
    @BindView(R.id.ll_plan)
    LinearLayout llPlan;
    @BindView(R.id.ll_users)
    LinearLayout llUsers;
    @BindView(R.id.ll_jiqun)
    LinearLayout llJiqun;
    @BindView(R.id.ll_more)
    LinearLayout llMore;
    @BindView(R.id.ll_flow)
    LinearLayout llFlow;
    @BindView(R.id.swipe)
    PtrClassicFrameLayout swipe;
    @BindView(R.id.pnlMenuTogger)
    LinearLayout pnlMenuTogger;
    PopupMenu popupMenu;

    public TSnackbar snackbar;
    List<SmsContent> lstData = new ArrayList<>();
    Map<String, Integer> mapMsgIndex = new HashMap<>();
    SmsService smsService = (SmsService) NetUtils.getNetService("SmsService");
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            imService = ((IMService.MyBinderB) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    public boolean isServerConnected = false;

    boolean startOpenChating = false;
    ProgressDialog pBar;
    boolean bShowMainMenu = true;
    GestureDetector gestureDetector;
    float x1 = 0, x2 = 0;
    float y1 = 0, y2 = 0;
    IMService imService;
    BadgeView badgeNewMsgCount;
    int currPage = 0;
    int pageCount = 20;
    /** Runs the timed refresh; shut down when the screen is destroyed. */
    ScheduledExecutorService executorService;


    @Override
    protected void onDestroy() {
        executorService.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Intent intent = new Intent("com.dalvonix.commandlink.service.IMService.destroy");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent);
    }

    public void startIMService() {

        startService(new Intent(this, IMService.class));

    }

    @Subscribe
    public void vpnConnected(VpnConnectEvent event) {
        EmpApplication application = ((EmpApplication) getApplication());
        if (event.getCode().equalsIgnoreCase("1")) {
            application.isVpnConnected = true;
            if (snackbar != null) snackbar.dismiss();
        } else {
            application.isVpnConnected = false;
            if (snackbar != null) snackbar.show();
        }
    }


    public void initSnakebar() {


        if (snackbar == null) {

            snackbar = TSnackbar.make(lvData, "服务器已断开,正在尝试重连...", TSnackbar.LENGTH_INDEFINITE);
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.setAction("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });
            //设置SnackBar背景色
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(getResources().getColor(R.color.red2));
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        }


    }

    @Subscribe
    public void processServerStatusEvent(ServerStatusEvent event) {
        isServerConnected = event.getStatus() == 1;
        if (isServerConnected) {
            if (snackbar != null) snackbar.dismiss();
            // Each load replaces the list, so a refresh asks for the newest page again.
            currPage = 0;
            getContent();
        } else {
            if (snackbar != null) snackbar.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_qd);
        unbinder = ButterKnife.bind(this);
        setSwipeBackEnable(false);
        startIMService();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        NetUtils.initNet(false);


        swipe.setLastUpdateTimeRelateObject(this);
        swipe.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                currPage = 0;
                lstData.clear();
                mapMsgIndex.clear();
                getContent();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                return !(lvData.getChildCount() > 0 && (lvData.getFirstVisiblePosition() > 0 || lvData.getChildAt(0).getTop() < lvData.getPaddingTop()));
            }
        });
        swipe.setResistance(1.7f);
        swipe.setRatioOfHeaderHeightToRefresh(1.2f);
        swipe.setDurationToClose(200);
        swipe.setDurationToCloseHeader(1000);
        swipe.setPullToRefresh(true);
        swipe.setKeepHeaderWhenRefresh(true);

        //默认启动自动刷新
        swipe.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipe.autoRefresh();
            }
        }, 100);


        adapter = new SmsAdapter(this);
        lvData.setAdapter(adapter);
        lvData.setEmptyView(imgNoData);
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (CalcUtils.isFastDoubleClick()) return;
                try {
                    Intent intent = new Intent(MainActivityQd.this, ChatingMessageActivity.class);
                    SmsContent content = lstData.get(i);
                    intent.putExtra("users", content.getSenderId() + ":" + content.getSendName() + ";");
                    intent.putExtra("sessionid", content.getSmsSessionId().intValue());
                    intent.putExtra("transType", content.getTranstype());
                    if (content.getTranstype() == 0)
                        intent.putExtra("title", content.getSendName());
                    else
                        intent.putExtra("title", content.getGroupName());
                    startActivity(intent);
                    sendContentReadStatus(content);

                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
            }
        });

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        startService(new Intent(this, SMSService.class));

        if (EmpApplication.app.iCustomerType == 0) {
            toolbar.setLogo(R.drawable.mainlogo);
            edtSearch.setImageDrawable(getResources().getDrawable(R.drawable.fontslogo));
            tvFlow.setText("处置流程");
            tvJiqun.setText("集群调度");
        } else if (EmpApplication.app.iCustomerType == 1) {
            edtSearch.setImageDrawable(getResources().getDrawable(R.drawable.fontslogo_hd));
            toolbar.setLogo(R.mipmap.ic_launcher_hd);
            tvFlow.setText("操作手册");
            tvJiqun.setText("值守系统");
        }
        initUserInfo();
        getContent();

        executorService = Executors.newScheduledThreadPool(1);
        executorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (NetUtils.checkNetStatus() && isServerConnected) {
                    Log.i("main", "定时刷新数据");
                    currPage = 0;
                    getContent();
                } else {
                    if (kProgressHUD != null) kProgressHUD.dismiss();
                }
            }
        }, 2, 30, TimeUnit.SECONDS);

        initPopupMenu();

        initButtons();

        initSnakebar();

        startDaemonService();


    }

    public void startVoiceTalk(SmsContent content) {

        if (Integer.valueOf(content.getSmsType()) == MsgType.VOICE_TALK_REQUEST) {
            Intent intent = new Intent(this, VoiceTalkActivity.class);
            intent.putExtra("sessionid", content.getSmsSessionId());
            intent.putExtra("transtype", content.getTranstype());
            intent.putExtra("destUUID", content.getGroupId());
            intent.putExtra("opentype", 1);
            intent.putExtra("firstUserName", content.getSendName());

            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processVoiceTalkRequest(IMVoiceTalkRequestEvent event) {
        SmsContent content = event.getContent();
        startVoiceTalk(content);
    }

    public void startDaemonService() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo.Builder builder = new JobInfo.Builder(1,
                    new ComponentName(getPackageName(), IMDaemonService.class.getName()));

            //设置间隔时间为3000ms
            builder.setPeriodic(3000);
            //重启时是否执行
            builder.setPersisted(true);
            //设置执行的网络条件
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);

            scheduler.getAllPendingJobs();
            scheduler.cancelAll();
            int result = scheduler.schedule(builder.build());
            if (result <= 0) {
                showToast("启动监控服务出错");
            }
        } else {
            showToast("不能启动监控服务");
        }
    }


    public void setEmptyView() {
        ImageView mEmptyView = new ImageView(this);
        mEmptyView.setImageDrawable(getResources().getDrawable(R.drawable.listnodata));
        mEmptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mEmptyView.setVisibility(View.GONE);
        ((ViewGroup) lvData.getParent()).addView(mEmptyView);
        lvData.setEmptyView(mEmptyView);
    }


    @OnTouch({R.id.ll_msg, R.id.ll_plan, R.id.ll_users, R.id.ll_flow, R.id.ll_jiqun, R.id.ll_more})
    public boolean onMenuToggerTouch(View v, MotionEvent event) {
        //设置监听动作，通过不同点击动作做不同处理
        switch (event.getAction()) {
            //x1,y1为 第一次点击的坐标，x2，y2位手指抬起时的坐标
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                y1 = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                y2 = event.getY();
                // 可以通过坐标变化判断用户是滑动还是点击
                if (y2 - y1 > 50 && bShowMainMenu) {
                    toggleMainMenu();
                }
                break;

            default:
                break;
        }
        return false;
    }

    @OnClick({R.id.btnMenuTogger, R.id.pnlMenuTogger})
    public void toggleMainMenu() {
        bShowMainMenu = !bShowMainMenu;
        if (bShowMainMenu) {
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    0,
                    0,
                    screen_height / 2,
                    screen_height - 50
            );
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    pnlMenus.setVisibility(View.VISIBLE);
                    btnMenuTogger.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
                    ViewGroup.LayoutParams lParams = pnlScrollView.getLayoutParams();
                    ((LinearLayout.LayoutParams) lParams).height = screen_height / 2;
                    pnlScrollView.setLayoutParams(lParams);

                    initButtons();

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            pnlScrollView.startAnimation(translateAnimation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    pnlMenus.setVisibility(View.GONE);
                    btnMenuTogger.setImageDrawable(getResources().getDrawable(R.drawable.down_up));
                    ViewGroup.LayoutParams lParams = pnlScrollView.getLayoutParams();
                    ((LinearLayout.LayoutParams) lParams).height = 50;
                    pnlScrollView.setLayoutParams(lParams);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            pnlScrollView.startAnimation(animation);
        }

    }


    public void initPopupMenu() {
        popupMenu = new PopupMenu(this, ivMore);
        Menu menu = popupMenu.getMenu();
        getMenuInflater().inflate(R.menu.menu_mainqd_more, menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.actSettings:

                        Intent intent = new Intent(MainActivityQd.this, SettingActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.actCatcher:
                        Toast.makeText(MainActivityQd.this, "功能正在开发中", Toast.LENGTH_SHORT).show();
                        break;

                    case R.id.actMetting:
                        intent = new Intent(MainActivityQd.this, MeetingActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.actDocs:
                        Toast.makeText(MainActivityQd.this, "功能正在开发中", Toast.LENGTH_SHORT).show();
                        break;

                    default:

                        break;
                }
                return false;
            }
        });
    }

    @OnClick({R.id.ll_plan, R.id.tv_plan, R.id.iv_plan})
    public void openPlaActivity() {
        Intent intent = null;
        intent = new Intent(this, PlaDocMainActivity.class);
        intent.putExtra("doctype", "0");
        startActivity(intent);
    }

    @OnClick({R.id.ll_msg, R.id.tv_msg, R.id.iv_msg})
    public void openMessage() {
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
    }

    @OnClick({R.id.ll_users, R.id.tv_users, R.id.iv_users})
    public void openUsers() {
        Intent intent = new Intent(this, DeptUsersMainActivity.class);
        intent.putExtra("isMutil", "0");
        startActivity(intent);
    }

    @OnClick(R.id.btnSearch)
    public void openSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.ll_flow)
    public void openFlow() {
        EmpApplication application = (EmpApplication) getApplication();
        if (application.iCustomerType == 0) {
            Intent intent = new Intent(this, FlowMainActivity.class);
            startActivity(intent);
        } else if (application.iCustomerType == 1) {
            Intent intent = new Intent(this, PlaDocMainActivity.class);
            intent.putExtra("doctype", "1");
            startActivity(intent);
        }


    }

    @OnClick(R.id.ll_jiqun)
    public void openJiQunClient() {
        EmpApplication application = (EmpApplication) getApplication();
        if (application.iCustomerType == 0) {
            try {
                showToast("功能开发中");

            } catch (Exception e) {
                downloadPTT();
            }

        } else if (application.iCustomerType == 1) {

        }

    }

    @OnClick({R.id.iv_more, R.id.tv_more, R.id.ll_more})
    public void showMorePopupMenu() {
        if (popupMenu != null) popupMenu.show();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_update) {

        } else if (id == R.id.nav_version) {

        } else if (id == R.id.nav_manage) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_exit) {
            finish();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    public void initButtons() {
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        layHeader.measure(width, height);

        int layHeaderHeight = layHeader.getMeasuredHeight();

        int btnWidth = screen_width / 2;
        int btnHeight = (screen_height / 2 - 50) / 3;

        ViewGroup.LayoutParams pnlScrollViewParam = pnlScrollView.getLayoutParams();
        ((LinearLayout.LayoutParams) pnlScrollViewParam).height = screen_height / 2;
        pnlScrollView.setLayoutParams(pnlScrollViewParam);

        setButtonHeight(llMsg, btnWidth, btnHeight);
        setButtonHeight(llPlan, btnWidth, btnHeight);
        setButtonHeight(llUsers, btnWidth, btnHeight);
        setButtonHeight(llJiqun, btnWidth, btnHeight);
        setButtonHeight(llMore, btnWidth, btnHeight);
        setButtonHeight(llFlow, btnWidth, btnHeight);

        badgeNewMsgCount = new BadgeView(this, ivMsg);

        badgeNewMsgCount.hide();

    }

    //返回键回到桌面而不退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void setButtonHeight(LinearLayout btn, int width, int height) {
        GridLayout.LayoutParams param = (GridLayout.LayoutParams) btn.getLayoutParams();
        param.width = width;
        param.height = height;
        btn.setLayoutParams(param);
    }

    @Subscribe
    public void processNewSmsMsg(String msg) {
        if (msg.equalsIgnoreCase("newmessage")) {

        }
    }

    public void getContent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    IMQueryContentEvent event = new IMQueryContentEvent();
                    event.setSendUserid(ConfigUtils.getUUID(MainActivityQd.this));
                    event.setStartPage(currPage);
                    event.setPageCount(pageCount);
                    EventBus.getDefault().post(event);
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }

            }
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processQueryContentResult(IMContentResultEvent event) {

        try {
            List<SmsContent> smsContents = event.getContents();
            if (smsContents != null && smsContents.size() > 0) {
                List<SmsContent> list = new ArrayList<>();
                list.addAll(smsContents);
                sortMsgs(list);

                lstData.clear();
                lstData.addAll(list);

                mapMsgIndex.clear();

                for (int i = 0; i <= lstData.size() - 1; i++) {

                    SmsContent content = lstData.get(i);
                    mapMsgIndex.put(content.getId().toString(), i);


                }
                currPage++;
                adapter.notifyDataSetChanged();
                playBeepSoundAndVibrate();
            } else {
                lstData.clear();
                mapMsgIndex.clear();
                iUnread = 0;
                showUnreadCountBadge();
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        } finally {
            swipe.refreshComplete();
            if (kProgressHUD != null) kProgressHUD.dismiss();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processReceiveMsg(SmsContent content) {
        try {
            if (!mapMsgIndex.containsKey(content.getId().toString())) {
                if (!TextUtils.isEmpty(content.getSendContent())) {
                    List<SmsContent> list = new ArrayList<>();
                    for (int i = 0; i < lstData.size(); i++) {
                        SmsContent item = lstData.get(i);
                        if (item.getSmsState().equalsIgnoreCase("0"))
                            list.add(item);
                    }
                    list.add(content);
                    sortMsgs(list);
                    lstData.clear();
                    lstData.addAll(list);
                    mapMsgIndex.clear();
                    for (int i = 0; i <= lstData.size() - 1; i++) {
                        SmsContent item = lstData.get(i);
                        mapMsgIndex.put(item.getId().toString(), i);
                    }
                    adapter.notifyDataSetChanged();

                    playBeepSoundAndVibrate();
                }
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        } finally {

            if (kProgressHUD != null) kProgressHUD.dismiss();
        }
    }

    int iUnread = 0;

    public void sortMsgs(List<SmsContent> data) {
        List<SmsContent> lst1 = new ArrayList<>();

        List<SmsContent> lst2 = new ArrayList<>();
        iUnread = 0;
        for (SmsContent content : data) {
            if (content.getSenderId().equalsIgnoreCase(ConfigUtils.getPCUUID()))
                lst1.add(content);
            else lst2.add(content);
            if (content.getSmsState().equalsIgnoreCase("0"))
                iUnread++;
        }
        Collections.sort(lst1, new Comparator<SmsContent>() {
            @Override
            public int compare(SmsContent smsContent, SmsContent t1) {
                return smsContent.getDataorder() - t1.getDataorder();
            }

        });
        Collections.sort(lst2, new Comparator<SmsContent>() {
            @Override
            public int compare(SmsContent o1, SmsContent o2) {
                return o2.getDataorder() - o1.getDataorder();
            }
        });
        data.clear();
        data.addAll(lst1);
        data.addAll(lst2);
        showUnreadCountBadge();

    }

    public void showUnreadCountBadge() {
        if (iUnread > 0) {
            badgeNewMsgCount.setText(String.valueOf(iUnread));
            badgeNewMsgCount.show();
        } else {
            badgeNewMsgCount.hide();
        }
    }

    public void sortMsgs() {
        Collections.sort(lstData, new Comparator<SmsContent>() {
            @Override
            public int compare(SmsContent o1, SmsContent o2) {
                return o2.getId().compareTo(o1.getId());
            }
        });


    }

    public void sendContentReadStatus(SmsContent content) {
        IMUpdateContentStatusEvent event = new IMUpdateContentStatusEvent();
        event.setSessionId(content.getSmsSessionId());
        event.setContentId(content.getId());
        event.setSmsid(content.getSmsid());
        event.setSendUserid(ConfigUtils.getUUID(this));
        EventBus.getDefault().post(event);
        content.setSmsState("1");
        iUnread -= 1;
        if (iUnread <= 0) iUnread = 0;
        showUnreadCountBadge();
        adapter.notifyDataSetChanged();

    }

    class SmsAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public SmsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getItem(int i) {
            return lstData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getCount() {
            return lstData.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.item_list_sms, null);
                view.setTag(new ViewHolder(view));
            }
            holder = (ViewHolder) view.getTag();

            if (lstData != null && lstData.size() > 0) {
                if (i < lstData.size()) {
                    SmsContent content = lstData.get(i);
                    if (content.getSmsState().equalsIgnoreCase("0")) {
                        holder.tvStatus.setText("新消息");
                        holder.tvStatus.setBackgroundColor(getResources().getColor(R.color.blue_france));
                        holder.btnRead.setBackground(getResources().getDrawable(R.drawable.background_yellow));
                    } else {
                        holder.tvStatus.setText("已阅读");
                        holder.tvStatus.setBackgroundColor(getResources().getColor(R.color.gray));
                        holder.btnRead.setBackground(getResources().getDrawable(R.drawable.background_gray));
                    }
                    holder.tvSendername.setText(content.getSendName());
                    holder.btnRead.setTag(content);
                    holder.btnOper.setTag(content);
                    if (content.getSenderId().equalsIgnoreCase(ConfigUtils.getPCUUID())) {
                        holder.btnRead.setVisibility(View.VISIBLE);
                        holder.btnOper.setVisibility(View.VISIBLE);
                        holder.btnOper.setText("批示(回复)");
                        holder.pnlSmsContent.setBackgroundColor(getResources().getColor(R.color.white_blue2));
                        holder.pnlMsgTop.setBackground(getResources().getDrawable(R.drawable.border_bottom_blue2));
                    } else {
                        holder.btnRead.setVisibility(View.GONE);
                        holder.btnOper.setVisibility(View.VISIBLE);
                        holder.btnOper.setText("回复");
                        holder.pnlSmsContent.setBackgroundColor(getResources().getColor(R.color.white));
                        holder.pnlMsgTop.setBackground(getResources().getDrawable(R.drawable.border_bottom_blue));

                    }
                    holder.btnOper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SmsContent content = (SmsContent) view.getTag();
                            if (content != null) {
                                OperMessageDialog dialog = new OperMessageDialog(MainActivityQd.this, content);
                                Window dialogWindow = dialog.getWindow();
                                Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
                                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                                p.height = (int) (d.getHeight() * 0.9); // 高度设置为屏幕的0.9
                                p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
                                dialogWindow.setAttributes(p);
                                dialog.show();
                                sendContentReadStatus(content);

                            }
                        }
                    });
                    holder.btnRead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SmsContent content = (SmsContent) view.getTag();
                            if (content != null) {

                                sendContentReadStatus(content);

                            }
                        }
                    });
                    if (content.getSmsType().equalsIgnoreCase(String.valueOf(MsgType.TEXT_CHAT))) {
                        holder.tvContent.setText(content.getSendContent().toString());
                    } else if (content.getSmsType().equalsIgnoreCase(String.valueOf(MsgType.IMAGE_CHAT))) {
                        holder.tvContent.setText("图片消息");
                    } else if (content.getSmsType().equalsIgnoreCase(String.valueOf(MsgType.VOICE_CHAT))) {
                        holder.tvContent.setText("声音消息");
                    } else if (content.getSmsType().equalsIgnoreCase(String.valueOf(MsgType.VIDEO_CHAT))) {
                        holder.tvContent.setText("视频消息");
                    }

                    if (content.getEventtype() == 0) holder.imgEventType.setImageResource(R.drawable.eventtype0);
                    else if (content.getEventtype() == 1)
                        holder.imgEventType.setImageResource(R.drawable.eventtype1);
                    else if (content.getEventtype() == 2)
                        holder.imgEventType.setImageResource(R.drawable.eventtype2);

                    holder.tvDate.setText(content.getSendDate());
                }
            }
            return view;
        }

        class ViewHolder {
            @BindView(R.id.btnRead)
            Button btnRead;
            @BindView(R.id.pnlSmsContent)
            LinearLayout pnlSmsContent;
            @BindView(R.id.tvStatus)
            TextView tvStatus;
            @BindView(R.id.pnlMsgTop)
            RelativeLayout pnlMsgTop;
            @BindView(R.id.btnOper)
            Button btnOper;
            @BindView(R.id.llOpers)
            LinearLayout llOpers;
            @BindView(R.id.tvDate)
            TextView tvDate;
            @BindView(R.id.tvSendername)
            TextView tvSendername;
            @BindView(R.id.imgEventType)
            ImageView imgEventType;
            @BindView(R.id.tvEventType)
            TextView tvEventType;
            @BindView(R.id.tvContent)
            TextView tvContent;
            @BindView(R.id.llContent)
            LinearLayout llContent;


            ViewHolder(View view) {
                unbinder = ButterKnife.bind(this, view);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
        UpgradeUtils.checkVersion(MainActivityQd.this);
        Intent intent = getIntent();
        String smsContent = intent.getStringExtra("smscontent");

        if (!TextUtils.isEmpty(smsContent)) {
            SmsContent content = new Gson().fromJson(smsContent, SmsContent.class);

            startVoiceTalk(content);

        }
        intent.removeExtra("smscontent");
    }


    @Subscribe
    public void onLogout(LogOutEvent event) {
        finish();
    }

    @Subscribe
    public void onUpgradeEvent(UpgradeEvent event) {
        final FileVersion fileVersion = event.getFileVersion();
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("软件更新")
                .setMessage("有新的版本可以更新了")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pBar = new ProgressDialog(MainActivityQd.this);
                        pBar.setTitle("正在下载");
                        pBar.setMessage("请稍候...");
                        pBar.show();


                        new Thread() {
                            public void run() {
                                try {
                                    File file = UpgradeUtils.getFileFromServer(fileVersion.getUrl(), "empapp.apk", pBar);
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
                }).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    public void downloadPTT() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("安装提醒")
                .setMessage("没有安装集群呼叫系统,现在是否下载安装?")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pBar = new ProgressDialog(MainActivityQd.this);
                        pBar.setTitle("正在下载");
                        pBar.setMessage("请稍候...");
                        pBar.show();
                        new Thread() {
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
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    protected void installApk(File file) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
        finish();
    }


    public void initUserInfo() {
    }

}
