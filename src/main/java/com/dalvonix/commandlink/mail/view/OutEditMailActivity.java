/*
 * Screen that inflates activity_mail_out_edit, binds its header, list and button views, and
 * answers taps on the finish and all buttons with a toast. The click wiring lives in the binding
 * class, which calls doFinish and doAllbutton through debounced listeners. ViewHolder describes
 * the views of one list row and binds them inside a given row view.
 */
package com.dalvonix.commandlink.mail.view;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;

public class OutEditMailActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.finish)
    TextView finish;
    @BindView(R.id.all_button)
    TextView allButton;
    @BindView(R.id.txTitle)
    TextView txTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;

    @BindView(R.id.out_mail_info)
    ListView outMailInfo;
    @BindView(R.id.a1)
    Button a1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_out_edit);

        unbinder = ButterKnife.bind(this);
    }

    /**
     * Invoked by the binding class's listener on R.id.finish. Renaming or removing this method
     * means changing that class too.
     */
    @OnClick(R.id.finish)
    public void doFinish() {
        showToast("点击成功");
    }

    /**
     * Reached the same way from R.id.all_button. It currently shows the same toast as doFinish.
     */
    @OnClick(R.id.all_button)
    public void doAllbutton() {
        showToast("点击成功");
    }


    /**
     * Row holder whose seven fields are filled by its own binding class when constructed with a
     * row view.
     */
    class ViewHolder {
        @BindView(R.id.mailStatusLayout)
        RelativeLayout imgTouxiang;
        @BindView(R.id.date_time)
        TextView dateTime;
        @BindView(R.id.return_button)
        ImageView returnButton;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.content_text)
        TextView contentText;
        @BindView(R.id.ivAttachment)
        ImageView touxiang;

        ViewHolder(View view) {
            unbinder = ButterKnife.bind(this, view);
        }
    }


}
