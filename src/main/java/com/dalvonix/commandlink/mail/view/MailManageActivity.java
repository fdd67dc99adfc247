/*
 * Screen that inflates the mail management layout and binds its title, label, toolbar, list,
 * swipe-refresh container and root layout. No data, adapter or listeners are attached here.
 */
package com.dalvonix.commandlink.mail.view;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;

/**
 * 邮箱管理界面
 */
public class MailManageActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.allmail1)
    TextView allmail1;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.in_mail_list)
    ListView inMailList;
    @BindView(R.id.swipe)
    SwipeRefreshLayout swipe;
    @BindView(R.id.main_content)
    LinearLayout mainContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mail_manage);

        // The returned Unbinder is kept in the inherited unbinder field. Binding must follow
        // setContentView because the lookups search the window's views.
        unbinder = ButterKnife.bind(this);
    }

}
