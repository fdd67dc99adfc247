/*
 * Shows one operation document in a four-tab pager after fetching it from the server. onCreate
 * reads the document id from the launching intent and starts an asynchronous fetch. Only a
 * non-null response stores the document in the static empOperDocument field, retitles the toolbar
 * and builds the pager. The tab fragments read that static field directly instead of receiving the
 * document, so no tab may be created before the fetch succeeds. A wait indicator covers the fetch
 * and is dismissed on both success and failure.
 */
package com.dalvonix.commandlink.operdocument;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.PlaEventService;
import com.dalvonix.commandlink.operdocument.model.EmpOperDocument;
import com.dalvonix.commandlink.utils.ProgressUtils;
import com.tencent.bugly.crashreport.CrashReport;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OperDocumentActivity extends BaseActivity {
    /**
     * Shared with the tab fragments, which read it in their onViewCreated; it is replaced by each
     * later fetch's response body.
     */
    public static EmpOperDocument empOperDocument;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.container)
    ViewPager container;
    @BindView(R.id.main_content)
    CoordinatorLayout mainContent;
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    String docId;
    String docTitle;
    PlaEventService service = (PlaEventService) NetUtils.getNetService("PlaEventService");
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without the document (as after process death) saved tab fragments are not restored;
        // the pager recreates them once the fetch succeeds.
        super.onCreate(empOperDocument == null ? null : savedInstanceState);
        setContentView(R.layout.activity_oper_document);
        unbinder = ButterKnife.bind(this);
        Intent intent = getIntent();
        // A missing extra gives 0, so docId becomes "0".
        docId = String.valueOf(intent.getIntExtra("docId", 0));
        docTitle = String.valueOf(intent.getIntExtra("docTitle", 0));
        setSupportActionBar(toolbar);
        // This title is only provisional; the fetched document's title replaces it once the
        // response arrives.
        toolbar.setTitle(docTitle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        // The pager is not built here; setupView runs from the fetch callback, after
        // empOperDocument has been set.
        getEmpOperDocument(docId);
    }

    //  设置视图
    public void setupView() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        // Setting the adapter creates the first fragments, which at once read empOperDocument, so
        // this must run only after a non-null body.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs take their labels from getPageTitle and follow the pager's swipes.
        tabLayout.setupWithViewPager(mViewPager);
    }

    //  获取文档
    public void getEmpOperDocument(String docId) {
        kProgressHUD = ProgressUtils.showWait(this);
        // On Android, Retrofit delivers these callbacks on the main thread, so they can touch
        // views directly.
        service.getEmpOperDocument(docId).enqueue(new Callback<EmpOperDocument>() {
            @Override
            public void onResponse(Call<EmpOperDocument> call, Response<EmpOperDocument> response) {
                // A non-success status gives a null body; in that case no pager is built and only
                // the wait indicator is dismissed.
                empOperDocument = response.body();
                if (empOperDocument != null) {
                    toolbar.setTitle(empOperDocument.getTitle());
                    setupView();
                }
                kProgressHUD.dismiss();
            }

            @Override
            public void onFailure(Call<EmpOperDocument> call, Throwable t) {
                // A failure is sent to Bugly crash reporting, and the user sees no message.
                CrashReport.postCatchedException(t);
                kProgressHUD.dismiss();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar has no menu items to show.
        return true;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when the fragment manager does not already hold a
         * page's fragment. The first two tabs get the document id and their position as arguments;
         * the last two are created without arguments.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return OperTabOrg1Fragment.newInstance(docId, position);
                case 1:
                    return OperTabOrg2Fragment.newInstance(docId, position);
                case 2:
                    return new OperTeamContentFragment();
                case 3:
                    return new OperGoodsContentFragment();
                // Cannot be reached while getCount returns 4.
                default:
                    return OperTabOrg1Fragment.newInstance(docId, position);
            }

        }

        @Override
        public int getCount() {
            // Must match the cases handled in getItem and getPageTitle.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "组织指挥";

                case 1:
                    return "现场指挥";
                case 2:
                    return "处置队伍";
                case 3:
                    return "应急物资";
            }
            // Positions outside 0 to 3 have no title.
            return null;
        }
    }
}
