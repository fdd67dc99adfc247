/*
 * Splash screen that shows the app version, then after a 300 ms delay picks the next screen and
 * finishes itself. The first launch ever always goes to LoginActivity and records that the launch
 * happened. Later launches go to MainTabActivity only when a username and password are stored and
 * the UUID is not "neverlogin". Otherwise they go to LoginActivity.
 */
package com.dalvonix.commandlink.main.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.net.UpgradeUtils;
import com.dalvonix.commandlink.utils.ConfigUtils;

public class StartActivity extends AppCompatActivity {

    @BindView(R.id.tvVersion)
    TextView tvVersion;
    public Unbinder unbinder;//ButterKnife

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        unbinder = ButterKnife.bind(this);

        tvVersion.setText("版本：" + UpgradeUtils.getVerName(this));

        // The Handler is created on the main thread in onCreate, so startAppMain runs on the main
        // thread once the delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAppMain();
            }
        }, 300);
    }

    public void startAppMain() {
        String username = ConfigUtils.getUsername(this);
        String uuid = ConfigUtils.getUUID(this);
        String passwd = ConfigUtils.getPasswd(this);

        SharedPreferences preferences = getSharedPreferences("is", MODE_PRIVATE);
        // The flag defaults to true, so a missing key counts as a first launch. commit writes it
        // at once, so the next launch takes the else branch.
        if (Boolean.valueOf(preferences.getBoolean("FIRST", true))) {
            //第一次启动
            preferences.edit().putBoolean("FIRST", false).commit();
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // Any one of the three checks sends the user to login. SettingActivity's logout meets
            // the first of them by setting the UUID to "neverlogin".
            if ("neverlogin".equals(uuid) || TextUtils.isEmpty(username) || TextUtils.isEmpty(passwd)) {
                //不是第一次启动,没有自动登录
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                //不是第一次启动,有自动登录
                startActivity(new Intent(this, MainTabActivity.class));
            }
        }
        // Removes the splash from the back stack, so Back from the next screen does not return
        // here.
        finish();
    }
}
