/*
 * Holds the views of one attachment row, bound from that row's root view, so AttachmentAdapter can
 * set the file name without searching the row again.
 */
package com.dalvonix.commandlink.board.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;

/**
 * 文件适配器帧
 */
public class NoticeDetailAttachmentFrame {
    public Unbinder unbinder;

    @BindView(R.id.tvFilename)
    TextView filename;

    @BindView(R.id.file_img)
    ImageView fileImage;

    NoticeDetailAttachmentFrame(View rootview) {
        unbinder = ButterKnife.bind(this,rootview);
    }
}
