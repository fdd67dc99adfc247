package com.dalvonix.commandlink.message.video;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dl7.player.media.IjkPlayerView;

/**
 * 视频播放：a chat video (extras "title", "videoUrl") in the player view.
 */
public class VideoActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.player_view)
    IjkPlayerView mPlayerView;
    @BindView(R.id.content_video)
    RelativeLayout contentVideo;

    String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        unbinder = ButterKnife.bind(this);
        String title = getIntent().getStringExtra("title");
        videoUrl = getIntent().getStringExtra("videoUrl");
        initToolbar(toolbar, tvTitle, title == null ? "视频" : title);
        if (videoUrl != null) mPlayerView.setVideoPath(videoUrl).start();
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
