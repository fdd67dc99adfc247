/*
 * Shows a form for the account, current password and new password, and sends them to the server to
 * change the password. onCreate inflates the layout and binds the views. The submit button runs
 * changePwd, which queues an asynchronous Retrofit call and handles the result in a callback. A
 * success code closes the screen; any other outcome shows a failure toast.
 */
package com.dalvonix.commandlink.main.view;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.LoginService;
import com.dalvonix.commandlink.net.NetUtils;
import com.tencent.bugly.crashreport.CrashReport;

import retrofit2.Call;
import retrofit2.Response;

public class ChangePasswdActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.email)
    AutoCompleteTextView email;
    @BindView(R.id.password)
    EditText password;
    @BindView(R.id.newpassword)
    EditText newpassword;
    @BindView(R.id.email_sign_in_button)
    Button emailSignInButton;
    @BindView(R.id.email_login_form)
    LinearLayout emailLoginForm;
    @BindView(R.id.login_form)
    ScrollView loginForm;
    @BindView(R.id.main_content)
    CoordinatorLayout mainContent;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    public Unbinder unbinder;
    /**
     * Looked up when the activity object is constructed, before onCreate runs.
     */
    LoginService loginService = (LoginService) NetUtils.getNetService("LoginService");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_passwd);
        // Binding must follow setContentView, because the bound views are found in the inflated
        // layout.
        unbinder = ButterKnife.bind(this);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    @OnClick(R.id.email_sign_in_button)
    public void changePwd() {
        // Reads the three inputs as entered, with no empty checks, and passes them in the order
        // email, current password, new password.
        Call<ComResult> call = loginService.changePwd(email.getText().toString(),password.getText().toString(),newpassword.getText().toString());
        call.enqueue(new retrofit2.Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                ComResult obj = response.body();
                // Success needs a non-null body whose code is "0" in any letter case. A null body,
                // which Retrofit gives for non-2xx replies, falls through to the failure toast.
                if (obj != null && obj.getCode().equalsIgnoreCase("0")) {
                    Toast.makeText(ChangePasswdActivity.this, "修改密码成功，请重新登录", Toast.LENGTH_SHORT).show();
                    ChangePasswdActivity.this.finish();
                } else {
                    Toast.makeText(ChangePasswdActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                // Transport or conversion errors go to Bugly as caught exceptions, and the user
                // sees the same failure toast.
                CrashReport.postCatchedException(t);
                Toast.makeText(ChangePasswdActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
