/*
 * Hosts the work tab: a two-level menu of app features above a WebView that loads a bundled HTML
 * home page and talks to it through a JavaScript bridge registered as "android". onCreateView
 * binds the views, registers for EventBus events and starts a location client; onViewCreated then
 * fills the menu, configures the WebView and loads the page. Menu clicks and the page's
 * openAppWindow calls both open native screens. The image picker and the barcode scanner report
 * back through onActivityResult, which hands their results to the page. The location listener, the
 * WebViewClient and the pending file-upload callbacks fill shared fields that bridge methods read
 * later.
 */
package com.dalvonix.commandlink.main.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalvonix.EmpApplication;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.board.view.NoticeBoardActivity;
import com.dalvonix.commandlink.mail.view.InMailActivity;
import com.dalvonix.commandlink.mail.view.MailFolderActivity;
import com.dalvonix.commandlink.mail.view.OutMailActivity;
import com.dalvonix.commandlink.mail.view.WriteMailActivity;
import com.dalvonix.commandlink.meeting.VMeetingListActivity;
import com.dalvonix.commandlink.message.GroupMessageActivity;
import com.dalvonix.commandlink.message.event.EventHideWaite;
import com.dalvonix.commandlink.message.groupcall.GroupCallListActivity;
import com.dalvonix.commandlink.model.CommonListItem;
import com.dalvonix.commandlink.remind.RemindListActivity;
import com.dalvonix.commandlink.ui.components.multilevellistview.ItemInfo;
import com.dalvonix.commandlink.ui.components.multilevellistview.MultiLevelListAdapter;
import com.dalvonix.commandlink.ui.components.multilevellistview.MultiLevelListView;
import com.dalvonix.commandlink.ui.components.multilevellistview.OnItemClickListener;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.Printer;
import com.dalvonix.commandlink.utils.ProgressUtils;
import com.dalvonix.commandlink.utils.U;
import com.dalvonix.commandlink.vmsvideo.ResourceListActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WorkMainFragment extends Fragment {
    /**
     * Request code shared by scanbarcode, which starts the capture screen with it, and
     * onActivityResult, which matches it to read the scan result. It must differ from
     * CHOOSE_REQUEST (666) so the two results can be told apart.
     */
    static final int SCANNIN_GREQUEST_CODE = 1001;
    @BindView(R.id.listView)
    MultiLevelListView listView;
    @BindView(R.id.webView)
    WebView webView;
    ListAdapter listAdapter;
    Activity context;
    public Unbinder unbinder;
    LayoutInflater inflater;
    /**
     * Created lazily by showWait and reused after that. hideWait dismisses it when an
     * EventHideWaite arrives, and does nothing while it is still null.
     */
    KProgressHUD kProgressHUD;
    //声明LocationClient类对象
    public LocationClient mLocationClient = null;
    //声明定位回调监听器
    private MyLocationListener myListener = new MyLocationListener();
    /**
     * Routes taps on leaf items by item type. Type 0 opens the notice board, 3 group calls, 4
     * reminders, 9 video meetings and 10 the web business screen. Types 5 to 8, the mail sub-items
     * from getSubItems, are told apart by their title. Types 1 and 2 are the expandable groups, so
     * no branch here handles them, and an unknown type does nothing.
     */
    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo) {
            CommonListItem commonListItem = (CommonListItem) item;
            if (commonListItem.getItemtype() == 0) {
                Intent view_notice = new Intent(context, NoticeBoardActivity.class);
                startActivity(view_notice);
            } else if (commonListItem.getItemtype() >= 5 && commonListItem.getItemtype() <= 8) {
                if (commonListItem.getTitle().equalsIgnoreCase("收件箱")) {
                    Intent view_inmail = new Intent(context, InMailActivity.class);
                    startActivity(view_inmail);
                } else if (commonListItem.getTitle().equalsIgnoreCase("发件箱")) {
                    Intent view_outmail = new Intent(context, OutMailActivity.class);
                    startActivity(view_outmail);
                } else if (commonListItem.getTitle().equalsIgnoreCase("写邮件")) {
                    Intent view_writemail = new Intent(context, WriteMailActivity.class);
                    startActivity(view_writemail);
                } else if (commonListItem.getTitle().equalsIgnoreCase("文件夹")) {
                    Intent view_mailfolder = new Intent(context, MailFolderActivity.class);
                    startActivity(view_mailfolder);
                }
            } else if (commonListItem.getItemtype() == 3) {
                Intent view_grouplist = new Intent(context, GroupCallListActivity.class);
                startActivity(view_grouplist);
            } else if (commonListItem.getItemtype() == 4) {
                Intent view_remind = new Intent(context, RemindListActivity.class);
                startActivity(view_remind);
            } else if (commonListItem.getItemtype() == 9) {
                Intent intent = new Intent(context, VMeetingListActivity.class);
                startActivity(intent);
            } else if (commonListItem.getItemtype() == 10) {

                // If the target activity cannot be resolved, the exception is printed and the tap
                // is ignored instead of crashing the fragment.
                try {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }

        private void showItemDescription(Object item, ItemInfo itemInfo) {

        }

        @Override
        public void onGroupItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo) {

        }
    };
    /**
     * Last fix from MyLocationListener, in the GCJ02 coordinates chosen in initLocation. They are
     * volatile because the listener writes them while the bridge's location() reads them on the
     * WebView's JavaScript thread. Both stay 0 until the first fix arrives.
     */
    volatile double latitude = 0;
    volatile double longitude = 0;

    /**
     * Keeps the host activity in context for intents and the adapter, and saves the inflater
     * because ListAdapter inflates its rows with it. The EventBus registration here is matched by
     * the unregister in onDestroyView, so each view lifetime registers once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_work_main, container, false);
        unbinder = ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        initLocation();
        return view;
    }

    /**
     * Builds a LocationClient on the application context, attaches myListener and starts
     * continuous updates; onDestroyView removes the listener and stops the client. Results only
     * land in latitude and longitude, which location() serves to the page.
     */
    public void initLocation() {
        //声明LocationClient类
        mLocationClient = new LocationClient(EmpApplication.getInstance().getApplicationContext());
        //注册监听函数
        mLocationClient.registerLocationListener(myListener);
        //声明LocationClientOption对象
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度

        option.setCoorType("GCJ02");//设置返回经纬度坐标类型

        // With a 1000 ms span the client asks for a fix about once a second, so the stored
        // coordinates are refreshed at that rate while the client runs.
        option.setScanSpan(1000);//设置发起定位请求的间隔，单位ms

        option.setOpenGps(true);//使用gps

        option.setLocationNotify(true);//GPS有效时按照1S/1次频率输出GPS结果

        option.setIgnoreKillProcess(false);//stop的时候杀死定位进程

        option.SetIgnoreCacheException(false);//收集Crash信息

        // 5*60*1000 = 300000 ms, so cached Wi-Fi scan results count as valid for five minutes.
        option.setWifiCacheTimeOut(5*60*1000);//WiFi扫描结果的有效期

        option.setEnableSimulateGps(false);//过滤GPS仿真结果

        mLocationClient.setLocOption(option);

        mLocationClient.start();
    }

    /**
     * Runs after onCreateView, so the bound listView and webView exist here. The order matters:
     * the adapter is set before data is pushed, and initWebView installs the clients and the
     * bridge before the first loadUrl, so the home page already sees the "android" object.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces the calling thread's StrictMode policy with one that permits everything, so
        // disk or network work done on the main thread is not flagged from here on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(mOnItemClickListener);
        listAdapter.setDataItems(getRootItems());
        notifyAdapter();
        initWebView();
        // The home page is loaded only on a fresh creation. When the fragment is recreated with
        // saved state, no URL is loaded here.
        if (savedInstanceState == null) {
            String file = "file:///android_asset/buss_all/home.html";
            webView.loadUrl(file);
        }
        // Keeps the WebView's own LayoutParams object so that possiblyResizeChildOfContent can
        // change its height in place. This must run after binding, once webView is set.
        frameLayoutParams = webView.getLayoutParams();
    }

    /**
     * Looks up the platform dimension by name; the result is in pixels for the current density. If
     * no such resource existed, the identifier would be 0 and getDimensionPixelSize would throw
     * Resources.NotFoundException.
     */
    private int getStatusBarHeight() {
        Resources resources = getActivity().getResources();
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        int reid = 0;
        reid = resources.getDimensionPixelSize(resourceId);
        Log.v("dbw", "Status height:" + reid);
        return reid;
    }

    /**
     * Compares the visible window frame with the root view height minus the status bar. Example: a
     * 2000 px root and a 60 px status bar give 1940. A visible frame of 1840 px differs, so a
     * navigation bar is reported; a frame of 1940 px reports none. A ClassCastException from the
     * window lookup returns false.
     */
    public boolean isShowNavBar() {
        Rect r = new Rect();
        //判断是否存在NavBar
        try {
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        } catch (ClassCastException classCastException) {
            classCastException.printStackTrace();
            return false;
        }
        int screenHeight = r.height();
        int statusHeight = getStatusBarHeight();
        return screenHeight != webView.getRootView().getHeight() - statusHeight;
    }

    /**
     * Same lookup as getStatusBarHeight, but for the navigation bar dimension.
     * possiblyResizeChildOfContent subtracts it only when isShowNavBar is true.
     */
    private int getNavigationBarHeight() {
        Resources resources = getActivity().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        int reid = 0;
        reid = resources.getDimensionPixelSize(resourceId);
        Log.v("dbw", "Navi height:" + reid);
        return reid;
    }

    private int usableHeightPrevious;
    /**
     * This is the same object the WebView holds, captured in onViewCreated. Writing its height
     * changes the WebView once a layout pass runs.
     */
    private ViewGroup.LayoutParams frameLayoutParams;

    //根据软键盘是否弹出调整WebView高度
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // The target height is the root view height minus a fixed 125 px, and also minus the
        // navigation bar when one is shown.
        int ff = webView.getRootView().getHeight() - 125 - getNavigationBarHeight();
        if (!isShowNavBar()) {
            ff = webView.getRootView().getHeight() - 125;
        }
        int usableHeightSansKeyboard = ff;
        // Example: a 2000 px root, a 60 px status bar and a 100 px navigation bar give ff = 1775
        // and usableHeightNow = 1940, a difference of -165. That is not above 1775/4 = 443, so the
        // height is set to ff. Only a difference above a quarter of ff takes the first branch,
        // whose value usableHeightSansKeyboard - heightDifference equals usableHeightNow.
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        if (heightDifference > (usableHeightSansKeyboard / 4)) {
            // keyboard probably just became visible
            frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
        } else {
            // keyboard probably just became hidden
            frameLayoutParams.height = ff;
        }
        // The LayoutParams were changed in place, so requestLayout is what makes the WebView pick
        // up the new height.
        webView.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }

    //计算content区域高度
    private int computeUsableHeight() {
        Rect r = new Rect();
        try {
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        } catch (ClassCastException classCastException) {
            classCastException.printStackTrace();
        }
        int screenHeight = r.height();
        int statusHeight = getStatusBarHeight();
        // The result is the root view height minus the status bar, e.g. 2000 - 60 = 1940 px.
        return (webView.getRootView().getHeight() - statusHeight);
    }

    /**
     * Can be called from any thread because it posts the refresh to the UI thread. It does nothing
     * when the fragment is detached or its activity is finishing or destroyed, so late calls are
     * dropped.
     */
    public void notifyAdapter() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the seven top-level entries afresh on each call. The click listener, getSubItems and
     * the row styling all switch on these type numbers, so a new entry needs a type that all three
     * agree on. isleaf false marks the type 1 and type 2 entries as expandable.
     */
    public List<CommonListItem> getRootItems() {
        List<CommonListItem> rootItems = new ArrayList<CommonListItem>();
        CommonListItem commonListItem = new CommonListItem();
        commonListItem.setTitle("公告");
        commonListItem.setIsleaf(true);
        commonListItem.setItemtype(0);//root item type
        rootItems.add(commonListItem);

        CommonListItem mailmanage = new CommonListItem();
        mailmanage.setTitle("邮箱");
        mailmanage.setItemtype(1);//root item type
        mailmanage.setIsleaf(false);
        rootItems.add(mailmanage);

        CommonListItem workgroup = new CommonListItem();
        workgroup.setTitle("工作专项组");
        workgroup.setItemtype(2);//root item type
        workgroup.setIsleaf(false);
        rootItems.add(workgroup);

        CommonListItem rollcall = new CommonListItem();
        rollcall.setTitle("集群呼叫");
        rollcall.setItemtype(3);//root item type
        rollcall.setIsleaf(true);
        rootItems.add(rollcall);

        CommonListItem notify = new CommonListItem();
        notify.setTitle("日程提醒");
        notify.setItemtype(4);//root item type
        notify.setIsleaf(true);
        rootItems.add(notify);

        CommonListItem vmeeting = new CommonListItem();
        vmeeting.setTitle("视频会议");
        vmeeting.setItemtype(9);//root item type
        vmeeting.setIsleaf(true);
        rootItems.add(vmeeting);

        CommonListItem webview = new CommonListItem();
        webview.setTitle("业务管理");
        webview.setItemtype(10);//root item type
        webview.setIsleaf(true);
        rootItems.add(webview);

        return rootItems;
    }

    /**
     * Returns the children of an item. Type 1 yields four mail leaves typed 5 to 8; type 0, type 2
     * and any other type yield an empty list, so expanding type 2 shows nothing.
     */
    public List<CommonListItem> getSubItems(CommonListItem rootItem) {
        List<CommonListItem> subItems = new ArrayList<CommonListItem>();
        if (rootItem.getItemtype() == 0) {//root item type
        } else if (rootItem.getItemtype() == 1) {//root item type
            CommonListItem inmail = new CommonListItem();
            inmail.setTitle("收件箱");
            inmail.setIsleaf(true);
            inmail.setItemtype(5);
            subItems.add(inmail);

            CommonListItem outmail = new CommonListItem();
            outmail.setTitle("发件箱");
            outmail.setItemtype(6);
            outmail.setIsleaf(true);
            subItems.add(outmail);

            CommonListItem writemail = new CommonListItem();
            writemail.setTitle("写邮件");
            writemail.setItemtype(7);
            writemail.setIsleaf(true);
            subItems.add(writemail);

            CommonListItem mailfolder = new CommonListItem();
            mailfolder.setTitle("文件夹");
            mailfolder.setItemtype(8);
            mailfolder.setIsleaf(true);
            subItems.add(mailfolder);
        } else if (rootItem.getItemtype() == 2) {//root item type
        }
        return subItems;
    }

    /**
     * Undoes what onCreateView set up: the EventBus registration, the location listener and
     * client, and the ButterKnife bindings.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        unbinder.unbind();
    }

    /**
     * Creates the HUD on first use and re-shows the same instance after that. Bridge methods call
     * it through runOnUiThread because it touches views.
     */
    private void showWait() {
        if (kProgressHUD == null) {
            kProgressHUD = ProgressUtils.showWait(getActivity());
        } else {
            kProgressHUD.show();
        }
    }

    /**
     * EventBus delivers EventHideWaite here while the fragment is registered, between onCreateView
     * and onDestroyView. The handler only dismisses the progress HUD.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void doHideWait(EventHideWaite hideWaite) {
        hideWait();
    }

    private void hideWait() {
        if (kProgressHUD != null) {
            kProgressHUD.dismiss();
        }
    }

    /**
     * Adapts CommonListItem trees to MultiLevelListView: children come from getSubItems,
     * expandability from isleaf, and rows from inflated common_item layouts.
     */
    private class ListAdapter extends MultiLevelListAdapter {
        @Override
        public List<?> getSubObjects(Object object) {
            return getSubItems((CommonListItem) object);
        }

        @Override
        public boolean isExpandable(Object object) {
            return !((CommonListItem) object).isleaf();
        }

        @Override
        public View getViewForObject(Object object, View convertView, ItemInfo itemInfo) {
            // Rows are recycled. A new view is inflated and its child views cached in a ViewHolder
            // tag only when convertView is null. A reused row keeps its old state, so the code
            // below must set the text, arrow, icon and background again.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.common_item, null);

                viewHolder.nameView = (TextView) convertView.findViewById(R.id.dataItemName);
                viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.dataItemArrow);
                viewHolder.levelBeamView = (ImageView) convertView.findViewById(R.id.dataItemLevelBeam);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (object instanceof CommonListItem) {
                CommonListItem dataItem = ((CommonListItem) object);
                viewHolder.nameView.setText(dataItem.getTitle());
                // The arrow follows the list's ItemInfo rather than the item. It is hidden for
                // leaves, points up when a group is open and points down when it is closed.
                if (itemInfo.isExpandable()) {
                    viewHolder.arrowView.setVisibility(View.VISIBLE);
                    viewHolder.arrowView.setImageResource(itemInfo.isExpanded() ?
                            R.mipmap.icon_item_list_up_arraw_black
                            : R.mipmap.icon_item_list_down_arraw_black);
                } else {
                    viewHolder.arrowView.setVisibility(View.GONE);
                }
                // Made visible first because a recycled row may still carry INVISIBLE from the
                // last branch below.
                viewHolder.levelBeamView.setVisibility(View.VISIBLE);
                //level root
                if (dataItem.getItemtype() == 0) {
                    viewHolder.nameView.setTextColor(getResources().getColor(R.color.black));
                    viewHolder.levelBeamView.setImageDrawable(getResources().getDrawable(R.mipmap.voice));
                    convertView.setBackgroundColor(getResources().getColor(R.color.white));
                } else if (dataItem.getItemtype() == 1) {
                    viewHolder.nameView.setTextColor(getResources().getColor(R.color.black));
                    viewHolder.levelBeamView.setImageDrawable(getResources().getDrawable(R.mipmap.newmail));
                    convertView.setBackgroundColor(getResources().getColor(R.color.white));
                } else if (dataItem.getItemtype() == 2) {
                    viewHolder.nameView.setTextColor(getResources().getColor(R.color.black));
                    viewHolder.levelBeamView.setImageDrawable(getResources().getDrawable(R.mipmap.workgroup));
                    convertView.setBackgroundColor(getResources().getColor(R.color.white));
                } else if (dataItem.getItemtype() == 3) {
                    viewHolder.nameView.setTextColor(getResources().getColor(R.color.black));
                    viewHolder.levelBeamView.setImageDrawable(getResources().getDrawable(R.mipmap.home_dept));
                    convertView.setBackgroundColor(getResources().getColor(R.color.white));
                } else if (dataItem.getItemtype() == 4) {
                    viewHolder.nameView.setTextColor(getResources().getColor(R.color.black));
                    viewHolder.levelBeamView.setImageResource(R.drawable.msg_list_alarm);
                    convertView.setBackgroundColor(getResources().getColor(R.color.white));
                } else if (dataItem.getItemtype() == 9) {
                    viewHolder.nameView.setTextColor(getResources().getColor(R.color.black));
                    viewHolder.levelBeamView.setImageResource(R.drawable.vmeeting);
                    convertView.setBackgroundColor(getResources().getColor(R.color.white));
                } else if (dataItem.getItemtype() == 10) {
                    viewHolder.nameView.setTextColor(getResources().getColor(R.color.black));
                    viewHolder.levelBeamView.setImageResource(R.drawable.yewu);
                    convertView.setBackgroundColor(getResources().getColor(R.color.white));
                } else  {
                    viewHolder.nameView.setTextColor(getResources().getColor(R.color.black));
                    viewHolder.levelBeamView.setVisibility(View.INVISIBLE);
                    convertView.setBackgroundColor(getResources().getColor(R.color.White));
                }
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView arrowView;
            TextView nameView;
            ImageView levelBeamView;
        }
    }

    /**
     * Configures the WebView before any page loads: JavaScript and DOM storage on, file and
     * content access on, zoom off, and a desktop user agent. Cache and history are cleared on
     * every call. The bridge object is registered as "android", so page scripts call its annotated
     * methods as window.android.name(...).
     */
    public void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBlockNetworkImage(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);//flash
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hardware layers are used from KitKat on, software layers on older releases.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setGeolocationEnabled(true);
        // Geolocation permission data goes in the app-private "database" directory, which getDir
        // creates if it is absent.
        String dir = getActivity().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        // setAppCachePath/setAppCacheEnabled: the HTML5 app cache is gone since API 33 (SDK 35 has no such calls)

        webView.addJavascriptInterface(new JavascriptInterface(getActivity()), "android");
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        // A fixed desktop browser user agent replaces the default, so servers see this WebView as
        // that desktop browser.
        webSettings.setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3253.3 Safari/537.36");
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Clearing the cache and back history here means goback has nothing to go back to right
        // after each setup.
        webView.clearCache(true);
        webView.clearHistory();
        //获取焦点
        webView.requestFocus();
        webView.setFocusable(true);
        webView.requestFocus();
        webSettings.setDomStorageEnabled(true); // 设置适应Html5的一些方法
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true); // 设置允许访问文件数据

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//加上后才能在webview中打开新窗口
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        webSettings.setDisplayZoomControls(false);
        //支持缩放相关的函数
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
    }

    /**
     * Callback from the older openFileChooser overloads. It holds at most one pending single-file
     * request and is cleared after delivery.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Callback from onShowFileChooser. It stays set until setImageToWebView or a cancelled pick
     * hands it a value, then it is reset to null.
     */
    public ValueCallback<Uri[]> mUploadCallbackAboveL;
    private static final int FILECHOOSER_RESULTCODE = 2;  //表单的结果回调<input type="file" />
    /**
     * Request code for the picture selector; onActivityResult matches it to answer the pending
     * upload callback.
     */
    private static final int CHOOSE_REQUEST = 666;

    /**
     * Turns page file inputs into a one-image gallery pick. Each entry point stores its callback
     * in a field and calls pickImage, and onActivityResult completes it later.
     */
    private class MyWebChromeClient extends WebChromeClient {
        // 处理alert弹出框
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        /**
         * These openFileChooser overloads override nothing. Older WebView versions find them by
         * signature, so their parameter lists must stay as they are.
         */
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            pickImage();
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            pickImage();
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            pickImage();
        }

        /**
         * Returning true tells WebView that the app will answer filePathCallback itself.
         * onActivityResult or startpick must then call it, with null on cancel.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mUploadCallbackAboveL = filePathCallback;
            pickImage();
            return true;
        }


    }

    public static final int REQUEST_SELECT_FILE = 100;
    private static final String ASSET_URL_PREFIX = "file:///android_asset/";
    /**
     * Written in onPageStarted on the UI thread and read by getPasswd on the bridge thread, hence
     * volatile. It is null until the first page starts.
     */
    private volatile String currentPageUrl;

    private boolean isAssetPage() {
        String url = currentPageUrl;
        return url != null && url.startsWith(ASSET_URL_PREFIX) && !url.contains("..");
    }

    public class JavascriptInterface {
        private Context context;
        public JavascriptInterface(Context c) {
            this.context = c;
        }
        /**
         * Finishes the whole host activity, not just this fragment.
         */
        @android.webkit.JavascriptInterface
        public void closeWeb(){
            getActivity().finish();
        }
        /**
         * Hands Uri.EMPTY to whichever upload callback is pending and clears it. With nothing
         * pending, it does nothing.
         */
        @android.webkit.JavascriptInterface
        public void startpick(){
            setImageToWebView(Uri.EMPTY);
        }
        /**
         * Returns the stored login name without any page check, unlike getPasswd.
         */
        @android.webkit.JavascriptInterface
        public String getUserId(){
            return ConfigUtils.getLoginname(context);
        }
        /**
         * Returns the stored password only while isAssetPage accepts the current page; any other
         * page gets null.
         */
        @android.webkit.JavascriptInterface
        public String getPasswd(){
            if (!isAssetPage()) {
                return null;
            }
            return ConfigUtils.getPasswd(context);
        }
        /**
         * Hides the soft keyboard from the WebView's window, but only when the input method
         * manager reports itself active.
         */
        @android.webkit.JavascriptInterface
        public void closeInput() {
            InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
            }
        }
        /**
         * When the print helper is missing, only a message is shown. Otherwise the wait HUD is
         * posted to the UI thread and printing runs right here on the bridge thread, so the page's
         * call returns only after Printer.printXunjian returns.
         */
        @android.webkit.JavascriptInterface
        public void printXunjian(String json) {
            if (!Printer.isInstalled(context)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        U.toast("请安装打印驱动程序");
                    }
                });
            }else{
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWait();
                    }
                });
                Log.i("WebViewActivity", json);
                Printer.printXunjian(context, json);
            }
        }
        /**
         * Same checks as printXunjian, but the print job runs on a new thread, so the bridge call
         * returns to the page at once. json is final so that the thread can capture it.
         */
        @android.webkit.JavascriptInterface
        public void printKoufendan(final String json) {
            if (!Printer.isInstalled(context)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        U.toast("请安装打印驱动程序");
                    }
                });
            }else{
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWait();
                    }
                });
                Log.i("WebViewActivity", json);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Printer.printKoufendan(context, json);
                    }
                }).start();
            }
        }
        @android.webkit.JavascriptInterface
        public void print(String error) {
            Log.d("WebViewActivity  print", error);
        }
        /**
         * Returns the latest stored coordinates at once, as a JSON object with lat and lng keys;
         * both are zero before any fix. If GPS is off, it also posts a dialog offering the
         * location settings, and the returned values do not wait for the user's choice.
         */
        @android.webkit.JavascriptInterface
        public String location() {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提醒").setMessage("未开启GPS定位服务，是否打开定位设置")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                });
                // The page calls this on the bridge's thread, so the dialog is made on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.create().show();
                    }
                });
            }
            JSONObject loc = new JSONObject();
            loc.put("lat", latitude);
            loc.put("lng", longitude);
            return loc.toJSONString();
        }

        /**
         * The page cannot call this because it lacks the annotation. It turns a null MAC address
         * into an empty string.
         */
        protected String getMacAddr() {
            WifiManager wifi = (WifiManager) getActivity().getApplication()
                    .getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String macAddress = info.getMacAddress();
            if (macAddress == null) {
                macAddress = "";
            }
            return macAddress;
        }
        /**
         * Maps page codes 0 to 8 onto native screens: 0 notices, 1 to 4 mail screens, 5 group
         * messages, 6 reminders, 7 video meetings and 8 the resource list. Any other value matches
         * no case and does nothing.
         */
        @android.webkit.JavascriptInterface
        public void openAppWindow(int type){
            switch (type){
                case 0:
                    Intent view_notice = new Intent(context, NoticeBoardActivity.class);
                    startActivity(view_notice);
                    break;
                case 1:
                    Intent view_inmail = new Intent(context, InMailActivity.class);
                    startActivity(view_inmail);
                    break;
                case 2:
                    Intent view_outmail = new Intent(context, OutMailActivity.class);
                    startActivity(view_outmail);
                    break;
                case 3:
                    Intent view_writemail = new Intent(context, WriteMailActivity.class);
                    startActivity(view_writemail);
                    break;
                case 4:
                    Intent mailfolder = new Intent(context, MailFolderActivity.class);
                    startActivity(mailfolder);
                    break;
                case 5:
                    Intent group = new Intent(context, GroupMessageActivity.class);
                    group.putExtra("grouptype", 8);
                    startActivity(group);
                    break;
                case 6:
                    Intent view_remind = new Intent(context, RemindListActivity.class);
                    startActivity(view_remind);
                    break;
                case 7:
                    Intent intent = new Intent(context, VMeetingListActivity.class);
                    startActivity(intent);
                    break;
                case 8:
                    Intent resource = new Intent(context, ResourceListActivity.class);
                    startActivity(resource);
                    break;
            }
        }
        @android.webkit.JavascriptInterface
        public void openOa(){
            Intent oa = new Intent(context, OaWebViewActivity.class);
            startActivity(oa);
        }
        /**
         * Uses the fragment's startActivityForResult, so the scan result returns to this
         * fragment's onActivityResult under SCANNIN_GREQUEST_CODE.
         */
        @android.webkit.JavascriptInterface
        public void scanbarcode(){
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
        }
    }

    /**
     * Opens the gallery for exactly one image (min and max are both 1), with a camera option and
     * compression. The chosen image comes back in onActivityResult under CHOOSE_REQUEST.
     */
    private void pickImage() {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .isCamera(true)// 是否显示拍照按钮
                .isGif(false)// 是否显示gif图片
                .compress(true)// 是否压缩
                .forResult(CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * Removes the picture selector's cached files when the fragment is destroyed, using the
     * context saved in onCreateView.
     */
    @Override
    public void onDestroy() {
        //清空选择的图片
        PictureFileUtils.deleteCacheDirFile(context);
        super.onDestroy();
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Loads every navigation in this same WebView and returns true, so links stay in the app
         * instead of opening an external browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 不通过其他浏览器直接访问网页
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Records each URL as its load starts, so getPasswd checks against the page that is now
         * loading.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            currentPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Delivers one URI to whichever callback is pending, wrapped in a one-element array for the
     * newer API. Each callback is set to null after use, so it is answered only once.
     */
    private void setImageToWebView(Uri uri){
        Uri[] results = new Uri[]{uri};
        if (null != mUploadCallbackAboveL) {
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        }
        if (null != mUploadMessage) {
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        }
    }
    /**
     * Handles two request codes: SCANNIN_GREQUEST_CODE passes a scan result to the page, and
     * CHOOSE_REQUEST completes a pending file upload. The switch and the if below run
     * independently, and codes that match neither are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            switch (requestCode) {
                case SCANNIN_GREQUEST_CODE:
                    if (resultCode == Activity.RESULT_OK && intent != null){
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            // result_type 1 carries the decoded text in result_string and 2 means
                            // decoding failed. A missing extra reads as 0 and does nothing.
                            if (bundle.getInt("result_type") == 1) {
                                String result = bundle.getString("result_string");
                                // Example: a scan of a"b is passed as receiveScanCode("a\"b"), so
                                // quotes in the text stay inside the string.
                                if (result != null && result.length() > 0) {
                                    // 扫码结果作为转义后的JS字符串传入页面
                                    webView.loadUrl("javascript:receiveScanCode(" + JSON.toJSONString(result) + ")");
                                }
                            } else if (bundle.getInt("result_type") == 2) {
                                Toast.makeText(getActivity(), "解析二维码失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
            }
        if (resultCode == Activity.RESULT_OK && requestCode == CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(intent);
            // On success, takes the first selected item, which is the only one given maxSelectNum
            // 1.
            LocalMedia media = selectList.get(0);
            String picturePath = media.isCompressed()?media.getCompressPath() : media.getPath();
            Uri fileUri = Uri.fromFile(new File(picturePath));

            setImageToWebView(fileUri);
        } else if (requestCode == CHOOSE_REQUEST) {
            if (null != mUploadCallbackAboveL) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
            if (null != mUploadMessage) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }

    }

    /**
     * Renders the whole WebView content into a bitmap and writes it as a JPEG at quality 90 to
     * test.jpg in external storage, replacing any older file. It then sends the file to a fixed
     * external print-preview activity. Any exception on the way, including a missing target app,
     * shows the failure toast.
     */
    public void saveImage() {
        Picture picture = webView.capturePicture();
        // ARGB_8888 uses 4 bytes per pixel, so a 1080 x 5000 px page needs about 21.6 MB.
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        picture.draw(canvas);
        File file = new File(Environment.getExternalStorageDirectory(), "test.jpg");
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file.getAbsoluteFile());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage("epson.print");
            intent.setClassName("epson.print", "epson.print.ActivityDocsPrintPreview");
            intent.setComponent(new ComponentName("epson.print", "epson.print.ActivityDocsPrintPreview"));
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.setType("image/jpeg");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            getActivity().startActivity(intent);
            // The success toast comes after startActivity, so it appears only when the launch did
            // not throw.
            Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when the WebView had history and stepped back. It returns false otherwise, so
     * the caller can fall back to its own back handling.
     */
    public boolean goback(){
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * 实现定位回调监听器
     */
    class MyLocationListener extends BDAbstractLocationListener {
        /**
         * Each fix overwrites both coordinate fields, about once a second given the 1000 ms scan
         * span, in the GCJ02 coordinates set in initLocation.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            //获取纬度信息
            latitude = bdLocation.getLatitude();
            //获取经度信息
            longitude = bdLocation.getLongitude();
            //获取定位精度
            float radius = bdLocation.getRadius();
            //获取经纬度坐标类型
            String coorType = bdLocation.getCoorType();
            //获取定位类型、定位错误返回码
            int errorCode = bdLocation.getLocType();
        }
    }
}
