package com.dalvonix.commandlink.mail.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.mail.model.MailConf;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.MailService;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.utils.ConfigUtils;

import io.netty.util.internal.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits one mail configuration: it is filled from the "mailconf" extra when present, otherwise it
 * starts blank and saving creates a new one.
 */
public class SetMailDetailActivity extends BaseActivity
{
    /**
     * Set in a field initializer, so it is ready before onCreate runs.
     */
    MailService mailService = (MailService) NetUtils.getNetService("MailService");
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edtMailAddress)
    EditText edtMailAddress;
    @BindView(R.id.edtUsername)
    EditText edtUsername;
    @BindView(R.id.edtPassword)
    EditText edtPassword;
    @BindView(R.id.edtServer)
    EditText edtServer;
    @BindView(R.id.edtPort)
    EditText edtPort;
    @BindView(R.id.edtSmtpServer)
    EditText edtSmtpServer;
    @BindView(R.id.edtSmtpPort)
    EditText edtSmtpPort;
    @BindView(R.id.swSSL)
    Switch swSSL;
    @BindView(R.id.swType)
    Switch swType;
    @BindView(R.id.btnSave)
    Button btnSave;
    @BindView(R.id.btnDelete)
    Button btnDelete;
    @BindView(R.id.content_set_mail_detail)
    LinearLayout contentSetMailDetail;

    MailConf mailConf;

    /**
     * Becomes true only after the server returns code "0" for the check; it is never reset when
     * fields change later.
     */
    boolean isCheckSuccess = false;//是否邮箱配置已检查

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_set_detail);
        unbinder = ButterKnife.bind(this);

        initToolbar(toolbar, tvTitle, "邮箱设置");

        swType.setTextOn("工作");
        swType.setTextOff("个人");

        //新建邮箱配置时，删除按钮不可用
        mailConf = (MailConf) getIntent().getSerializableExtra("mailconf");
        // Without an extra there is nothing on the server to delete, so delete is disabled.
        if (mailConf == null)
        {
            btnDelete.setEnabled(false);
        }
        initMaiConfigInfo(mailConf);

        initDialog();
    }

    /**
     * One builder shared by the delete and save dialogs; each caller sets its own message and
     * positive button before show.
     */
    AlertDialog.Builder builder;

    private void initDialog()
    {
        builder = new AlertDialog.Builder(this);
        builder.setTitle("警告");
        builder.setNegativeButton("取消", null);
    }

    /**
     * Swaps the standard ports when SSL is toggled: SSL on turns POP 110 to 995 and SMTP 25 to
     * 465, SSL off does the reverse. Blank fields get the default, and other custom ports are
     * kept.
     */
    @OnClick(R.id.swSSL)
    protected void onSSLClick()
    {
        String port = edtPort.getText().toString();
        String smtpPort = edtSmtpPort.getText().toString();
        if (swSSL.isChecked())
        {
            if (StringUtil.isNullOrEmpty(port) || port.equals("110"))
            {
                edtPort.setText("995");
            }
            if (StringUtil.isNullOrEmpty(smtpPort) || smtpPort.equals("25"))
            {
                edtSmtpPort.setText("465");
            }
        } else
        {
            if (StringUtil.isNullOrEmpty(port) || port.equals("995"))
            {
                edtPort.setText("110");
            }
            if (StringUtil.isNullOrEmpty(smtpPort) || smtpPort.equals("465"))
            {
                edtSmtpPort.setText("25");
            }
        }
    }

    private void initMaiConfigInfo(MailConf mailConf)
    {
        if (mailConf == null)
        {
            return;
        }
        edtMailAddress.setText(mailConf.getMail_address());
        edtServer.setText(mailConf.getServer());
        edtPort.setText(mailConf.getPort());
        edtSmtpServer.setText(mailConf.getSmtpserver());
        edtSmtpPort.setText(mailConf.getSmtpport());
        edtUsername.setText(mailConf.getUsername());
        edtPassword.setText(mailConf.getPassword());
        // The server's "1" means enabled; any other value, null included, leaves the switch off.
        swSSL.setChecked("1".equals(mailConf.getUsessl()));
        swType.setChecked("1".equals(mailConf.getMailtype()));
    }

    @OnClick(R.id.btnCheckMail)
    protected void checkMailConf()
    {
        // Sends the current form to the server for testing; the wait dialog is closed in both
        // callbacks.
        showWait();
        String usessl = swSSL.isChecked() ? "1" : "0";
        mailService.checkMailConf(edtMailAddress.getText().toString(), usessl,
                edtServer.getText().toString(),
                edtPort.getText().toString(),
                edtSmtpServer.getText().toString(),
                edtSmtpPort.getText().toString(),
                edtUsername.getText().toString(),
                edtPassword.getText().toString()).enqueue(new Callback<ComResult>()
        {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response)
            {
                hideWait();
                if (response != null && response.body() != null)
                {
                    // getCode() is assumed non-null when a body exists.
                    if (response.body().getCode().equals("0"))
                    {
                        isCheckSuccess = true;
                    }
                    showToast(response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t)
            {
                hideWait();
                showToast("检查邮件配置失败：" + t.getMessage());
            }
        });
    }

    @OnClick(R.id.btnDelete)
    protected void deleteMailConf()
    {
        if (mailConf == null)
        {
            return;
        }
        builder.setMessage("确定删除吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                DoDeleteMailConf();
            }
        });

        builder.show();
    }

    private void DoDeleteMailConf()
    {
        // Only reached with a non-null mailConf, since deleteMailConf returns early otherwise;
        // getId() must also be non-null.
        mailService.deleteMailConf(getCurrUserId(), mailConf.getId().toString()).enqueue(new Callback<ComResult>()
        {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response)
            {
                if (response != null && response.body() != null)
                {
                    showToast(response.body().getMessage());
                    // The activity closes only on code "0"; otherwise the server message stays on
                    // screen.
                    if (response.body().getCode().equals("0"))
                    {
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t)
            {
                showToast("删除邮件操作失败：" + t.getMessage());
            }
        });
    }

    @OnFocusChange(R.id.edtMailAddress)
    public void onFocusChanged(boolean hasFocus)
    {
        if (hasFocus == false)
        {
            //根据邮箱地址填充用户名和服务器地址
            String mailAddress = edtMailAddress.getText().toString();
            if (TextUtils.isEmpty(mailAddress))
            {
                showToast("请录入邮箱账户");
            } else if (mailAddress.contains("@"))
            {
                String[] str = mailAddress.split("@");
                if (str.length == 2)
                {
                    edtUsername.setText(str[0]);
                    edtServer.setText("pop." + str[1]);
                    edtSmtpServer.setText("smtp." + str[1]);
                }
            }
        }
    }

    @OnClick(R.id.btnSave)
    public void savemailconf()
    {
        // An unchecked or failed check still allows saving after the user confirms the warning.
        if (isCheckSuccess)
        {
            DoSaveMailConfig();
        } else
        {
            builder.setMessage("邮件配置尚未检查通过，保存后邮箱可能无法正常使用，确定保存？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    DoSaveMailConfig();
                }
            });

            builder.show();
        }
    }

    /**
     * Sends the form to saveMailConf keyed by the device UUID; no configuration id is sent. The
     * screen closes only when the code is "0" (any case).
     */
    private void DoSaveMailConfig()
    {
        showWait();

        String mailtype = swType.isChecked() ? "1" : "0";
        String usessl = swSSL.isChecked() ? "1" : "0";

        mailService.saveMailConf(ConfigUtils.getUUID(this),
                edtServer.getText().toString(),
                edtPort.getText().toString(),
                edtSmtpServer.getText().toString(),
                edtSmtpPort.getText().toString(),
                edtMailAddress.getText().toString(),
                edtUsername.getText().toString(),
                edtPassword.getText().toString(),
                mailtype, usessl).enqueue(new Callback<ComResult>()
        {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response)
            {
                hideWait();
                ComResult result = response.body();
                if (result != null && result.getCode().equalsIgnoreCase("0"))
                {
                    showToast("保存成功");
                    finish();
                } else
                {
                    showToast("保存失败");
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t)
            {
                hideWait();
                showToast("保存邮件配置失败：" + t.getMessage());
            }
        });
    }

}
