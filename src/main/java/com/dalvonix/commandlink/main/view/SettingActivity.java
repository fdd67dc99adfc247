/*
 * Settings screen that loads the data server URL, TCP and UDP message servers, their ports and the
 * VPN switch from ConfigUtils into the form when it opens. It writes them back only when the
 * toolbar's save item is chosen. Saving then reinitialises networking and closes the screen, so
 * leaving any other way discards edits. Logout clears the stored credentials and key, marks the
 * application logged out and announces it over EventBus before returning to LoginActivity.
 */
package com.dalvonix.commandlink.main.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.EmpApplication;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.message.event.ServerStatusEvent;
import com.dalvonix.commandlink.model.LogOutEvent;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.UpgradeUtils;
import com.dalvonix.commandlink.utils.ConfigUtils;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edtDataComServer)
    EditText edtDataComServer;
    @BindView(R.id.edtMsgServer)
    EditText edtMsgServer;
    @BindView(R.id.edtMsgServerPort)
    EditText edtMsgServerPort;
    @BindView(R.id.edtUdpMsgServer)
    EditText edtUdpMsgServer;
    @BindView(R.id.edtUdpMsgServerPort)
    EditText edtUdpMsgServerPort;
    @BindView(R.id.swUseVPN)
    Switch swUseVPN;
    @BindView(R.id.tvVersion)
    TextView tvVersion;
    @BindView(R.id.btnLogout)
    Button btnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        unbinder = ButterKnife.bind(this);
        this.initToolbar(toolbar, tvTitle, "设置");
        this.readSetting();
        // Shows the app version name followed by the device's API level.
        tvVersion.setText("当前版本:" + UpgradeUtils.getVerName(this) + "系统SDK:" + Build.VERSION.SDK_INT);
    }

    public void readSetting() {
        edtDataComServer.setText(ConfigUtils.getDataServerUrl(this));
        edtMsgServer.setText(ConfigUtils.getIMServerUrl(this));
        // Ports are stored as numbers and turned into text here. writeSetting passes the edited
        // text back to ConfigUtils without parsing it.
        edtMsgServerPort.setText(String.valueOf(ConfigUtils.getIMServerPort(this)));
        edtUdpMsgServer.setText(ConfigUtils.getIMUdpServerUrl(this));
        edtUdpMsgServerPort.setText(String.valueOf(ConfigUtils.getIMUdpServerPort(this)));
        swUseVPN.setChecked(ConfigUtils.isUseVPN(this));
    }

    public void writeSetting() {
        ConfigUtils.setDataServerUrl(this, edtDataComServer.getText().toString());
        ConfigUtils.setIMServerUrl(this, edtMsgServer.getText().toString());
        ConfigUtils.setIMServerPort(this, edtMsgServerPort.getText().toString());
        ConfigUtils.setUseVPN(this, swUseVPN.isChecked());
        ConfigUtils.setIMUdpServerUrl(this, edtUdpMsgServer.getText().toString());
        ConfigUtils.setIMUdpServerPort(this, edtUdpMsgServerPort.getText().toString());
        // Runs only after every setting has been stored, then closes the screen.
        NetUtils.initNet(true);
        finish();
    }

    @OnClick(R.id.btnLogout)
    public void logout() {
        //登出
        ConfigUtils.setPasswd(this, "");
        ConfigUtils.setMobile(this, "");
        // "neverlogin" is the UUID that StartActivity checks to send the next launch to the login
        // screen instead of the main tabs.
        ConfigUtils.setUUID(this, "neverlogin");
        ConfigUtils.setEncryKey(this, "");
        EmpApplication app = (EmpApplication) getApplication();
        app.isLogined = false;
        LogOutEvent loutevent = new LogOutEvent();
        // Subscribers learn of the logout through LogOutEvent, followed by a ServerStatusEvent set
        // to status 0.
        EventBus.getDefault().post(loutevent);
        ServerStatusEvent ev = new ServerStatusEvent();
        ev.setStatus(0);
        EventBus.getDefault().post(ev);
        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
        // finish() after the start takes the settings screen off the back stack, so Back cannot
        // return to it after logout.
        this.startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating menu_setting puts menu_save in the toolbar. Returning true shows the menu.
        getMenuInflater().inflate(R.menu.menu_setting, menu); // without it menu_save was never shown
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only menu_save is handled here and consumed by returning true. Other items go to the
        // superclass.
        if (id == R.id.menu_save) {
            this.writeSetting();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
