package com.dalvonix.commandlink.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.ui.components.PinchImageView;

/**
 * 密聊图片查看：shows one secret picture (extra "imgUrl") on a screen that may not be captured, and
 * closes with btnClose.
 */
public class SecretImageActivity extends BaseActivity {
    @BindView(R.id.imageView)
    PinchImageView imageView;
    @BindView(R.id.btnClose)
    ImageView btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_secret_image);
        unbinder = ButterKnife.bind(this);
        String imgUrl = getIntent().getStringExtra("imgUrl");
        if (!TextUtils.isEmpty(imgUrl)) {
            LoadPictureToImageViewByUrl(imgUrl, imageView);
        }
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
