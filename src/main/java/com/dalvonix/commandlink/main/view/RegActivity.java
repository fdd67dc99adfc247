/*
 * Registration screen where the user enters a mobile number and password and registers through the
 * LoginService Retrofit API. The register button checks both fields, shows a wait indicator and
 * stores the credentials in ConfigUtils. It then sends the request and routes on the returned
 * code: it stays on the screen, or it moves to LoginActivity. A VpnConnectEvent handler on
 * EventBus records the VPN state on the application object and starts registration when the
 * application's current-activity tag is "reguser". EventBus registration in onCreate is paired
 * with unregistration in onDestroy, and phone, contacts and SMS permissions are requested at
 * creation.
 */
package com.dalvonix.commandlink.main.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.dalvonix.EmpApplication;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.message.event.VpnConnectEvent;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.LoginService;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegActivity extends BaseActivity {
    @BindView(R.id.imgTopBanner)
    ImageView imgTopBanner;
    @BindView(R.id.edtMobile)
    EditText edtMobile;
    @BindView(R.id.edtPassword)
    EditText edtPassword;
    @BindView(R.id.pnlReginfo)
    LinearLayout pnlReginfo;
    @BindView(R.id.lvDeptInfo)
    ListView lvDeptInfo;
    @BindView(R.id.btnReg)
    Button btnReg;
    @BindView(R.id.tvSetting)
    TextView tvSetting;
    @BindView(R.id.edtUsername)
    EditText edtUsername;
    @BindView(R.id.btnCheckCode)
    Button btnCheckCode;
    @BindView(R.id.edtCheckCode)
    EditText edtCheckCode;

    /**
     * Reassigned from NetUtils before each request, so it always reflects the service available
     * after the latest initNet(false) call.
     */
    LoginService loginService;

    /**
     * Reset to false each time sendCode runs.
     */
    boolean IsCheckCodeGenSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        unbinder = ButterKnife.bind(this);
        // The isRegistered check keeps a second register call from reaching EventBus, which would
        // otherwise reject a duplicate subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);//注册事件
        }
        // Request code 100 links this request to the @PermissionSuccess and @PermissionFail
        // handlers below, which PermissionGen picks by matching that code.
        PermissionGen.with(RegActivity.this)
                .addRequestCode(100)
                .permissions(
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                        Manifest.permission.RECEIVE_SMS, Manifest.permission.WRITE_CONTACTS)
                .request();
    }

    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
    }

    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system result to PermissionGen so it can call the handler annotated for
        // this request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @OnClick(R.id.btnCheckCode)
    public void genCheckCode() {
        // An empty mobile field stops here with a toast, before the keyboard is closed or any code
        // is sent.
        if (TextUtils.isEmpty(edtMobile.getText().toString())) {
            showToast("请录入手机号");
            return;
        }
        closeInputMethod();
        // The country code is fixed at "86"; only the phone number comes from the form.
        this.sendCode("86", edtMobile.getText().toString());
    }

    public void sendCode(String country, String phone) {
        this.IsCheckCodeGenSuccess = false;
    }

    public void submitCode(String country, String phone, String code) {
    }

    /**
     * Looks up the record for the mobile number typed in the form. On result code "0" the message
     * field is parsed as a JSON object, and its name, depart and position values become one row in
     * lvDeptInfo through preview_info. A missing key gives a null value in the map, so that cell
     * shows empty text. Other codes and a null body change nothing on screen. Network failures are
     * only reported to Bugly.
     */
    private void getInfo() {
        NetUtils.initNet(false);
        loginService = (LoginService) NetUtils.getNetService("LoginService");
        String username = edtMobile.getText().toString();
        loginService.getInfo(username
        ).enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                ComResult comResult = response.body();
                if (comResult != null && comResult.getCode().equalsIgnoreCase("0")) {
                    String info = comResult.getMessage();
                    EmpApplication application = (EmpApplication) RegActivity.this.getApplication();
                    JSONObject infoJson = JSONObject.parseObject(info);
                    String name =infoJson.getString("name");
                    String depart = infoJson.getString("depart");
                    String position = infoJson.getString("position");
                    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("name", name);
                    map.put("depart", depart);
                    map.put("position", position);
                    list.add(map);
                    // The "from" keys and the "to" view ids pair up by position: name goes to
                    // R.id.name, depart to R.id.depart and position to R.id.position.
                    SimpleAdapter adapter = new SimpleAdapter(RegActivity.this, list, R.layout.preview_info,
                            new String[] {"name", "depart", "position"}, new int[] {R.id.name, R.id.depart, R.id.position});
                    lvDeptInfo.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                CrashReport.postCatchedException(t);
            }
        });
    }

    @Subscribe
    public void vpnConnected(VpnConnectEvent vpnConnectEvent) {
        EmpApplication application = (EmpApplication) this.getApplication();
        // The application-wide flag is updated for every event, whatever screen is current. Only
        // code "1" counts as connected.
        application.isVpnConnected = vpnConnectEvent.getCode().equalsIgnoreCase("1");
        // Registration continues only when the application marks this flow as current, so VPN
        // events raised for other screens do not trigger a registration.
        if (application.currActivity.equalsIgnoreCase("reguser")) {
            if (vpnConnectEvent.getCode().equalsIgnoreCase("1")) {
                application.isVpnConnected = true;
                this.reguserAfterNetConnected();
            } else {
                this.showToast("连接VPN失败");
            }
        }
        // Runs for every event, so any wait indicator is dismissed even when the tag does not
        // match.
        this.hideWait();
    }

    @OnClick(R.id.tvSetting)
    public void openSetting() {
        Intent intent = new Intent(RegActivity.this, SettingActivity.class);
        this.startActivity(intent);
    }

    /**
     * Sends the registration request. The mobile number fills the first, third and fourth
     * arguments and the password fills the second. Code "1" clears the stored password and keeps
     * the user on this screen with the server message. Code "2" and any other code show the
     * message, then open LoginActivity and close this screen. A null body or a network failure
     * shows a generic failure toast and leaves the form as it was.
     */
    public void reguserAfterNetConnected() {
        NetUtils.initNet(false);
        loginService = (LoginService) NetUtils.getNetService("LoginService");
        String mobile = edtMobile.getText().toString();
        loginService.reguser(edtMobile.getText().toString(), edtPassword.getText().toString(),
                edtMobile.getText().toString(), mobile
        ).enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                // Dismisses the wait shown by regUser before any branch runs, so every response
                // path clears it.
                RegActivity.this.hideWait();
                ComResult comResult = response.body();
                if (comResult != null) {
                    if (comResult.getCode().equalsIgnoreCase("1")) {
                        // Clearing the stored password here undoes the one saved by doRegUser
                        // before the request.
                        ConfigUtils.setPasswd(RegActivity.this, "");
                        RegActivity.this.showToast(comResult.getMessage());
                    } else if (comResult.getCode().equalsIgnoreCase("2")) {
                        RegActivity.this.showToast(comResult.getMessage());
                        Intent intent = new Intent(RegActivity.this, LoginActivity.class);
                        RegActivity.this.startActivity(intent);
                        RegActivity.this.finish();
                    } else {
                        RegActivity.this.showToast(comResult.getMessage());
                        Intent intent = new Intent(RegActivity.this, LoginActivity.class);
                        RegActivity.this.startActivity(intent);
                        RegActivity.this.finish();
                    }
                } else {
                    RegActivity.this.showToast("注册失败");
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                // The failure path closes the progress HUD directly rather than through hideWait.
                RegActivity.this.kProgressHUD.dismiss();
                RegActivity.this.showToast("注册失败");
            }
        });
    }

    @OnClick(R.id.btnReg)
    public void regUser() {
        // The mobile field doubles as the username, so the toast for an empty value asks for a
        // username.
        if (TextUtils.isEmpty(edtMobile.getText().toString())) {
            showToast("必须输入用户名");
            return;
        }
        if (TextUtils.isEmpty(edtPassword.getText().toString())) {
            showToast("必须输入密码");
            return;
        }
        // The wait shown here is cleared in the registration callback, not in this method.
        showWait();
        this.doRegUser(-1);
    }

    /**
     * The times argument is not read. The body runs on the UI thread, so the form can be read and
     * ConfigUtils written even if this is called from a background thread. It saves the mobile as
     * login name and the password before the request goes out, then starts registration straight
     * away.
     */
    public void doRegUser(int times) {
        RegActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConfigUtils.setLoginname(RegActivity.this, edtMobile.getText().toString());
                ConfigUtils.setPasswd(RegActivity.this, edtPassword.getText().toString());
                EmpApplication application = (EmpApplication)RegActivity.this.getApplication();
                RegActivity.this.reguserAfterNetConnected();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so the finished activity stops receiving
        // VpnConnectEvent posts.
        EventBus.getDefault().unregister(this);//解除注册事件
    }
}
