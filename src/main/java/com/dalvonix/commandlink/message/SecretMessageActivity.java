package com.dalvonix.commandlink.message;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;

/**
 * 密聊消息查看：shows one secret text (extra "content") on a screen that may not be captured, and
 * closes with btnClose.
 */
public class SecretMessageActivity extends BaseActivity {
    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.content_secret_message)
    LinearLayout contentSecretMessage;
    @BindView(R.id.btnClose)
    ImageView btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_secret_message);
        unbinder = ButterKnife.bind(this);
        String content = getIntent().getStringExtra("content");
        tvContent.setText(content == null ? "" : content);
    }

    public void close() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
