/*
 * Screen of extra business tools. After binding the layout it sets the toolbar title and calls
 * Location.getLocation with this activity. Each of its two buttons starts another screen: one
 * inside this app, and one in a separately installed app.
 */
package com.dalvonix.commandlink.main.view;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.utils.Location;

public class MoreWorksActivity extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.btnVideoCatch)
    ImageButton btnVideoCatch;
    @BindView(R.id.content_more_works)
    LinearLayout contentMoreWorks;
    @BindView(R.id.btnCheckProject)
    ImageButton btnCheckProject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_works);
        // Stores the binding in the inherited unbinder field.
        unbinder = ButterKnife.bind(this);
        // Sets the toolbar title to "业务管理" (business management).
        initToolbar(toolbar, tvTitle, "业务管理");
        Location.getLocation(this);
    }


    @OnClick(R.id.btnCheckProject)
    public void openCheckProejct() {
        // Starts the same web screen that MeFragment's workshare panel opens, with no extras.
        Intent i = new Intent(MoreWorksActivity.this, WebViewActivity.class);
        startActivity(i);

    }

    @OnClick(R.id.btnVideoCatch)
    public void openVideoCatch() {
        // Launches another installed app by explicit component; if that app is absent, a toast
        // says so.
        Intent ivms8700Intent = new Intent(Intent.ACTION_MAIN);
        ivms8700Intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cName = new ComponentName("com.hikvi.ivms8700", "com.hikvi.ivms8700.login.SplashActivity");

        ivms8700Intent.setComponent(cName);
        // The four string extras travel with the launch intent; what happens to them is up to the
        // receiving app.
        Bundle args = new Bundle();
        args.putString("username", "demo_user");
        args.putString("password", "YOUR_PASSWORD");
        args.putString("address", "203.0.113.10");
        args.putString("port", "443");

        ivms8700Intent.putExtras(args);
        try {
            startActivity(ivms8700Intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未安装视频应用", Toast.LENGTH_SHORT).show();
        }

    }


}
