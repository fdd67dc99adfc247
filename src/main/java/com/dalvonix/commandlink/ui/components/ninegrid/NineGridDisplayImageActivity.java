/*
 * Full-screen viewer for one grid image: it loads the URL from the imgUrl extra with Picasso into
 * a zoomable PinchImageView. The delete menu item posts a NineGridDeleteImageEvent carrying that
 * same URL and closes the screen, and a tap on the image just closes it.
 */
package com.dalvonix.commandlink.ui.components.ninegrid;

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
import com.dalvonix.commandlink.ui.components.PinchImageView;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

public class NineGridDisplayImageActivity extends BaseActivity {

    @BindView(R.id.imageView)
    PinchImageView imageView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ninegrid_display_image);
        // Must follow setContentView, because the bound views are looked up in that layout; the
        // result is kept in the inherited unbinder field.
        unbinder = ButterKnife.bind(this);
        initToolbar(toolbar, tvTitle, "图片详情");
        // Kept so that the delete action returns exactly the string this screen was opened with,
        // since subscribers match it by equality.
        imgUrl = getIntent().getStringExtra("imgUrl");
        Picasso.with(this).load(imgUrl).into(imageView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ninegrid_displayimage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete) {
            NineGridDeleteImageEvent deleteImageEvent = new NineGridDeleteImageEvent();
            deleteImageEvent.setDeleteImageUrl(imgUrl);
            // CustomNineGrid removes its files with this URL on the main thread, and the screen
            // closes without waiting for that.
            EventBus.getDefault().post(deleteImageEvent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.imageView)
    public void onImageClick() {
        finish();
    }
}
