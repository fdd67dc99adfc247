package com.dalvonix.commandlink.board.view;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;

/**
 * Shows one picture (a notice attachment, a remind or circle picture) from the "picturePath" URL,
 * titled with "pictureName".
 */
public class NoticeShowPicActivity extends BaseActivity {
    TextView tvTitle;
    Toolbar toolbar;
    ImageView imgPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_show_pic);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        imgPicture = (ImageView) findViewById(R.id.imgPicture);
        String name = getIntent().getStringExtra("pictureName");
        initToolbar(toolbar, tvTitle, name == null ? "" : name);
        LoadPictureToImageViewByUrl(getIntent().getStringExtra("picturePath"), imgPicture);
    }
}
