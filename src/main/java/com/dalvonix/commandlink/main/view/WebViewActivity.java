package com.dalvonix.commandlink.main.view;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 业务管理: the bundled business pages (buss_all/home.html) in a screen of their own, as the Work
 * tab shows them.
 */
public class WebViewActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    /** The Work tab's page with the Work tab's bridge (WorkMainFragment.JavascriptInterface); its menu tree stays on the Work tab. */
    WorkMainFragment work = new WorkMainFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        unbinder = ButterKnife.bind(this);
        initToolbar(toolbar, tvTitle, "业务管理");
        getSupportFragmentManager().beginTransaction().replace(R.id.fragSubFrame, work).commitNow();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        work.listView.setVisibility(View.GONE); // the fragment's views exist once the activity has started
    }

    @Override
    public void onBackPressed() {
        if (!work.goback()) super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) unbinder.unbind();
        EventBus.getDefault().unregister(work); // the fragment registers itself and, on the Work tab, lives as long as the app
        super.onDestroy();
    }
}
