package com.dalvonix.commandlink.board.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;

/**
 * 评论适配器帧
 */
public class NoticeDetailCommentFrame {
    public Unbinder unbinder;

    @BindView(R.id.author)
    TextView author;

    @BindView(R.id.content)
    TextView content;

    @BindView(R.id.time)
    TextView time;

    @BindView(R.id.head)
    ImageView head;

    /**
     * Binds the comment row's child views; kept as the row view's tag for recycled rows.
     */
    NoticeDetailCommentFrame(View rootview) {
        unbinder = ButterKnife.bind(this,rootview);
    }
}
