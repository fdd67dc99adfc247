/*
 * Shows one image full screen from a URL passed in the launching Intent, optionally with a send
 * action. onCreate binds the views, reads the imgUrl and send extras and has Picasso load the
 * image. The send flag decides whether the options menu is inflated. Choosing menu_ok posts an
 * IMSendImageFileEvent carrying the URL on the default EventBus and closes the screen; tapping the
 * image closes it without sending.
 */
package com.dalvonix.commandlink.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.message.event.IMSendImageFileEvent;
import com.dalvonix.commandlink.ui.components.PinchImageView;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

public class DisplayImageActivity extends BaseActivity {

    String imgUrl;
    /**
     * Stays false unless the caller passes send=true; it decides whether the menu, and so the send
     * action, appears.
     */
    boolean showSend = false;
    @BindView(R.id.imageView)
    PinchImageView imageView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_image);
        // bind fills the @BindView fields and links image taps to onImageClick; the returned
        // Unbinder is kept in the inherited unbinder field.
        unbinder = ButterKnife.bind(this);
        initToolbar(toolbar, tvTitle, "图片详情");
        Intent intent = getIntent();
        this.imgUrl = intent.getStringExtra("imgUrl");
        this.showSend = intent.getBooleanExtra("send", false);
        Picasso.with(this).load(imgUrl).into(imageView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (this.showSend) {
            getMenuInflater().inflate(R.menu.menu_chat_setting, menu);
        }
        // Returns true even when nothing was inflated, so the menu is still treated as created.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_ok) {
            //发送图片
            IMSendImageFileEvent event = new IMSendImageFileEvent();
            // The same URL string given to Picasso is passed as the file value, unchanged.
            event.setFile(imgUrl);
            EventBus.getDefault().post(event);
            finish();
            return true;
        }

        // Any other item is left to the parent class.
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.imageView)
    public void onImageClick() {
        finish();
    }
}
