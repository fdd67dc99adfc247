/*
 * Runs the app's home screen: it binds its views, sets up networking, listens on the default
 * EventBus for upgrade events and checks the app version each time it resumes. When an
 * UpgradeEvent arrives it shows an update prompt; accepting it downloads the APK on a worker
 * thread behind a progress dialog and then hands the file to the package installer. Each start
 * resizes six menu buttons to share the screen height left under the header. The search field,
 * search button and several menu buttons open other activities, passing string extras.
 */
package com.dalvonix.commandlink.main.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.message.MessageMainFragment;
import com.dalvonix.commandlink.model.FileVersion;
import com.dalvonix.commandlink.model.UpgradeEvent;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.UpgradeUtils;
import com.dalvonix.commandlink.pladocument.PlaDocMainActivity;
import com.dalvonix.commandlink.search.SearchActivity;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {
    /**
     * Progress dialog created when the user accepts an update; the download call and the worker
     * thread both use it, and the thread dismisses it.
     */
    ProgressDialog pBar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.layHeader)
    LinearLayout layHeader;
    @BindView(R.id.edtSearch)
    EditText edtSearch;
    @BindView(R.id.btnSearch)
    Button btnSearch;
    @BindView(R.id.btnMenu01)
    AppCompatButton btnMenu01;
    @BindView(R.id.btnMenu02)
    AppCompatButton btnMenu02;
    @BindView(R.id.btnMenu03)
    AppCompatButton btnMenu03;
    @BindView(R.id.btnMenu04)
    AppCompatButton btnMenu04;
    @BindView(R.id.btnMenu05)
    AppCompatButton btnMenu05;
    @BindView(R.id.btnMenu06)
    AppCompatButton btnMenu06;
    @BindView(R.id.main_content)
    LinearLayout mainContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must come after setContentView, since the views are looked up in the inflated
        // layout; the handle is kept in the inherited unbinder field.
        this.unbinder = ButterKnife.bind(this);
        NetUtils.initNet(false);
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // onCreate from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Tapping the text field opens the search screen with its current text.
        edtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearch();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Button heights are recomputed on every start.
        this.initButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception from the version check is only logged, so resuming goes on;
            // String.valueOf turns a null message into the text "null" for Log.d.
            UpgradeUtils.checkVersion(this);
        } catch (Exception ex) {
            Log.d(TAG, String.valueOf(ex.getMessage()));
        }
    }

    @Subscribe
    public void onUpgradeEvent(UpgradeEvent msg) {
        FileVersion fv = msg.getFileVersion();
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("软件更新")
                .setMessage("有新的版本可以更新了")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pBar = new ProgressDialog(MainActivity.this);    //进度条
                        pBar.setTitle("正在下载");
                        pBar.setMessage("请稍候...");
                        pBar.show();
                        // The download runs off the UI thread and is saved as empapp.apk. After
                        // it, the thread waits 3000 ms before starting the installer.
                        new Thread() {
                            public void run() {
                                try {
                                    File file = UpgradeUtils.getFileFromServer(fv.getUrl(), "empapp.apk", pBar);
                                    sleep(3000);
                                    installApk(file);
                                    pBar.dismiss(); //结束掉进度条对话框
                                } catch (Exception ex) {
                                    // Failures go to Bugly as a caught exception, and the progress
                                    // dialog is closed on both the success and failure paths.
                                    CrashReport.postCatchedException(ex);
                                    pBar.dismiss(); //结束掉进度条对话框
                                }
                            }
                        }.start();
                    }
                })
                .setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    //安装apk
    protected void installApk(File file) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    public void initButtons() {
        // An UNSPECIFIED spec of size 0 lets the header report the height it wants, since onStart
        // runs before the first layout pass.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        //计算组件的高度和宽度
        layHeader.measure(w, h);
        int height = layHeader.getMeasuredHeight();
        // The remaining space is split into three rows; for example, screen_height 1920 and a 200
        // px header give 1920 - 200 - 530 = 1190, so each button gets 396 px.
        int headerHeight = screen_height - height - 530;
        int buttonHeight = headerHeight / 3;
        setButtonHeight(btnMenu01, buttonHeight);
        setButtonHeight(btnMenu02, buttonHeight);
        setButtonHeight(btnMenu03, buttonHeight);
        setButtonHeight(btnMenu04, buttonHeight);
        setButtonHeight(btnMenu05, buttonHeight);
        setButtonHeight(btnMenu06, buttonHeight);
    }

    public void setButtonHeight(AppCompatButton b, int height) {
        // The cast requires each button to be a direct child of a TableRow, otherwise it throws
        // ClassCastException; setting the params back triggers a new layout.
        TableRow.LayoutParams lp = (TableRow.LayoutParams) b.getLayoutParams();
        lp.height = height;
        b.setLayoutParams(lp);
    }

    @OnClick(R.id.btnMenu01)
    public void openPlaActivity() {
        Intent intent = new Intent(this, PlaDocMainActivity.class);
        // Both document buttons open the same activity; doctype "0" here and "1" for btnMenu04
        // pick the kind of document, as strings.
        intent.putExtra("doctype", "0");
        startActivity(intent);
    }

    @OnClick(R.id.btnMenu02)
    public void openPlaDocument() {
        Intent intent = new Intent(this, DeptUsersMainActivity.class);
        // The flag is passed as the string "0", not as a boolean.
        intent.putExtra("isMutil", "0");
        startActivity(intent);
    }

    @OnClick(R.id.btnMenu03)
    public void openGuardMain() {
    }

    @OnClick(R.id.btnMenu04)
    public void openOperDocument() {
        Intent intent = new Intent(this, PlaDocMainActivity.class);
        intent.putExtra("doctype", "1");
        startActivity(intent);
    }

    @OnClick(R.id.btnMenu05)
    public void openMessage() {
        // Opens the tabbed message screen with no extras.
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnSearch)
    public void openSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        // The query may be empty; it is sent as typed.
        intent.putExtra("query", edtSearch.getText().toString());
        startActivity(intent);
    }
}
