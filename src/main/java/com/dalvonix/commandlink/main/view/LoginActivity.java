/*
 * Runs the sign-in screen. It checks and stores the typed credentials, logs in through
 * LoginService, and on success saves the returned profile and opens MainTabActivity. It also
 * listens on the default EventBus, so a VpnConnectEvent can trigger the same login and start
 * IMService. Flags on EmpApplication (currActivity, isLogined, isVpnConnected) link the click path
 * and the event path. On Android M and later it requests runtime permissions under code 100.
 */
package com.dalvonix.commandlink.main.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalvonix.EmpApplication;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.message.event.VpnConnectEvent;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.LoginService;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.service.IMService;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.ProgressUtils;
import com.dalvonix.commandlink.utils.StrUtils;
import com.lanralix.msg.share.protobuf.CommonRespProto;
import com.tencent.bugly.crashreport.CrashReport;
import com.xw.repo.XEditText;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import io.netty.util.internal.StringUtil;

import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    LoginService loginService;
    @BindView(R.id.imgTopBanner)
    ImageView imgTopBanner;
    @BindView(R.id.pnlSetting)
    RelativeLayout pnlSetting;
    @BindView(R.id.lblPassword)
    TextView lblPassword;
    @BindView(R.id.password)
    XEditText password;
    @BindView(R.id.btnLogin)
    Button btnLogin;
    @BindView(R.id.btnReguser)
    TextView btnReguser;
    @BindView(R.id.btnSetting)
    TextView btnSetting;
    @BindView(R.id.username)
    EditText edtUsername;
    /**
     * Wait dialog created in dologin. Each branch of the login callback null-checks it before
     * dismissing.
     */
    KProgressHUD kProgressHUD;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        unbinder = ButterKnife.bind(this);

        // Guards against a second register, which EventBus rejects with an exception. onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Runtime permissions exist only from Android M. Code 100 must match the @PermissionGrant
        // and @PermissionDenied handlers below and the proxy that dispatches to them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MPermissions.requestPermissions(this, 100, "android.permission.READ_PHONE_STATE","android.permission.READ_CONTACTS"
                    ,"android.permission.RECEIVE_SMS"
                    ,"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"
                    ,"android.permission.CAMERA"
                    ,"android.permission.RECORD_AUDIO"
                    ,"android.permission.SYSTEM_ALERT_WINDOW"
                    ,"android.permission.WRITE_SETTINGS"
                    ,"android.permission.READ_LOGS"
                    ,"android.permission.WAKE_LOCK"
                    ,"android.permission.READ_SMS","android.permission.SEND_SMS"
                    ,"android.permission.CAPTURE_VIDEO_OUTPUT","android.permission.CAPTURE_SECURE_VIDEO_OUTPUT"
                    ,"android.permission.CAPTURE_AUDIO_OUTPUT"
                    ,"android.permission.VIBRATE"
                    ,"android.permission.MOUNT_UNMOUNT_FILESYSTEMS"
                    ,"android.permission.ACCESS_NETWORK_STATE","android.permission.ACCESS_WIFI_STATE","android.permission.CHANGE_WIFI_STATE"
                    ,"android.permission.RECEIVE_BOOT_COMPLETED","android.permission.MEDIA_CONTENT_CONTROL"
                    ,"android.permission.ACCESS_COARSE_LOCATION","android.permission.ACCESS_FINE_LOCATION"
                    ,"android.permission.CALL_PHONE","android.permission.READ_CALL_LOG","android.permission.MODIFY_AUDIO_SETTINGS"
                    ,"android.permission.PROCESS_OUTGOING_CALLS","android.permission.BLUETOOTH","android.permission.BLUETOOTH_ADMIN"
                    ,"android.permission.GET_ACCOUNTS"
                    ,"android.permission.DISABLE_KEYGUARD"
            );
        }
    }

    /**
     * Copies profile fields from the login reply JSON into ConfigUtils. The password is taken from
     * the input field rather than from the reply.
     */
    public void saveLoginData(JSONObject obj)
    {
        ConfigUtils.setUsername(this, obj.getString("name"));
        ConfigUtils.setLoginname(this, obj.getString("username"));
        ConfigUtils.setMobile(this, obj.getString("mobile"));
        ConfigUtils.setUUID(this,obj.getString("uuid"));
        ConfigUtils.setHeadship(this, obj.getString("headship"));
        ConfigUtils.setPasswd(this, password.getText().toString());
        ConfigUtils.setAvatarUrl(this, obj.getString("avatarurl"));
    }

    @OnClick(R.id.btnReguser)
    public void openReg()
    {
        Intent it = new Intent(LoginActivity.this, RegActivity.class);
        startActivity(it);
    }

    /**
     * Receives CommonResp messages from the EventBus. The code is read but discarded, and only the
     * message is logged, under the tag "code".
     */
    @Subscribe
    public void onLogined(CommonRespProto.CommonResp resp)
    {
        resp.getCode();
        String msg = resp.getMessage();
        Log.d("code", msg);
    }
    @OnClick(R.id.btnSetting)
    public void openSetting()
    {
        Intent it = new Intent(LoginActivity.this, SettingActivity.class);
        startActivity(it);
    }

    /**
     * Acts only while currActivity is "login", which dologin sets. If not yet logged in and the
     * event code is "1", it marks the VPN as up and runs the login. Either way it then starts
     * IMService, as a foreground service from Android O onward.
     */
    @Subscribe
    public void vpnConnected(VpnConnectEvent e)
    {
        EmpApplication app = (EmpApplication)getApplication();
        if (app.currActivity.equalsIgnoreCase("login"))
        {
            if (!app.isLogined)
            {
                if (e.getCode().equalsIgnoreCase("1"))
                {
                    app.isVpnConnected = true;
                    loginAfterNetConnected();
                }
            }
            Intent intent = new Intent(this, IMService.class);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    @OnClick(R.id.btnLogin)
    public void dologin()
    {
        // Each empty field stops the method with a toast before any wait dialog exists, so nothing
        // needs dismissing on these early returns.
        String username = edtUsername.getText().toString();
        if (StringUtil.isNullOrEmpty(username))
        {
            this.showToast("请输入用户名");
            return;
        }

        String pwd = password.getText().toString();
        if (StringUtil.isNullOrEmpty(pwd))
        {
            this.showToast("请输入密码");
            return;
        }
        kProgressHUD = ProgressUtils.showWait(this);
        // The credentials are stored before the request, so they persist even if login fails.
        ConfigUtils.setLoginname(this, username);
        ConfigUtils.setPasswd(this, pwd);
        EmpApplication app = (EmpApplication)getApplication();
        // Marks this screen as current so that later VpnConnectEvents are handled by vpnConnected.
        app.currActivity = "login";

        // Login is tried at once. A later VpnConnectEvent may run it again while isLogined is
        // still false.
        loginAfterNetConnected();
        Intent intent = new Intent(this, IMService.class);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void loginAfterNetConnected()
    {
        // The service is looked up after NetUtils.initNet(false) on every attempt, not once at
        // construction.
        NetUtils.initNet(false);
        loginService = (LoginService) NetUtils.getNetService("LoginService");
        // Sends the device id from StrUtils.getMobileId as both the first and third arguments and
        // the URL-encoded password as the second; for example, "a b&c" becomes "a+b%26c". The
        // typed username is not part of this call.
        String code = StrUtils.getMobileId(this);
        String pwd1 = URLEncoder.encode(password.getText().toString());
        Call<ComResult> call = loginService.dologin(code, pwd1, code);
        call.enqueue(new retrofit2.Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                ComResult obj = response.body();
                if (obj == null){
                    if (kProgressHUD != null) kProgressHUD.dismiss();
                    Toast.makeText(LoginActivity.this, "用户登录失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Code "0" in any letter case means success, and the message field carries the
                // user profile as a JSON string.
                if (obj.getCode().equalsIgnoreCase("0")) {
                    String msg = obj.getMessage();
                    EmpApplication app = (EmpApplication)getApplication();
                    //保存解析返回的用户信息
                    JSONObject user = JSONObject.parseObject(msg);
                    LoginActivity.this.saveLoginData(user);
                    // Setting isLogined stops vpnConnected from starting another login. The dialog
                    // is dismissed and this screen finished only after MainTabActivity is
                    // launched.
                    app.isLogined = true;
                    Intent it = new Intent(LoginActivity.this, MainTabActivity.class);
                    startActivity(it);
                    if (kProgressHUD != null) kProgressHUD.dismiss();
                    LoginActivity.this.finish();
                }else{
                    if (kProgressHUD != null) kProgressHUD.dismiss();
                    // Any other code shows the server's message text.
                    String msg = obj.getMessage();
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                // Transport failures only dismiss the wait dialog and report to Bugly; no toast is
                // shown.
                if (kProgressHUD != null) kProgressHUD.dismiss();
                CrashReport.postCatchedException(t);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                                      String[] permissions, int[] grantResults) {
        // Passes the result to MPermissions, which calls the grant or denied handler for the
        // request code through the permission proxy.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(100)
    public void doSomething() {
        showToast("授权成功");
    }

    @PermissionDenied(100)
    public void doFailSomething() {

    }
}
