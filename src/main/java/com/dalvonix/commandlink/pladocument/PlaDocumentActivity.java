/*
 * Shows one document's sections behind five fixed buttons and loads the section list from the
 * server. onCreate reads docId from the intent and starts a title request and a detail request. It
 * then fills the buttons array and tags each button with its index. The detail reply is
 * Base64-encoded JSON that becomes the static lstLevel1, after which the first button is pressed
 * in code. Each press highlights its button and swaps fragSubFrame to a PlaTabFragment built from
 * that section's subitems. lstLevel1 is the state shared by the reply handler, showTab, setupView
 * and the pager adapter.
 */
package com.dalvonix.commandlink.pladocument;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.PlaEventService;
import com.dalvonix.commandlink.pladocument.model.EmpDocument;
import com.dalvonix.commandlink.pladocument.model.EmpDocumentDetail;
import com.dalvonix.commandlink.pladocument.model.EmpDocumentDetailWapper;
import com.dalvonix.commandlink.utils.ProgressUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaDocumentActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.btn_event_1)
    Button btnEvent1;
    @BindView(R.id.btn_event_2)
    Button btnEvent2;
    @BindView(R.id.btn_event_3)
    Button btnEvent3;
    @BindView(R.id.btn_event_4)
    Button btnEvent4;
    @BindView(R.id.btn_event_5)
    Button btnEvent5;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.fragSubFrame)
    FrameLayout fragSubFrame;
    @BindView(R.id.main_content)
    LinearLayout mainContent;

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    PlaEventService service = (PlaEventService) NetUtils
            .getNetService("PlaEventService");

    /**
     * Static, so it is shared across instances of the class. Each onCreate replaces it with a
     * fresh empty list, and the detail reply and SectionsPagerAdapter read whichever list was set
     * last. Index i holds the section opened by the button tagged i.
     */
    public static List<EmpDocumentDetail> lstLevel1;

    HashMap<String, List<EmpDocumentDetail>> lstLevel2;

    String docId, docTitle;

    KProgressHUD kProgressHUD;

    /**
     * Filled in onCreate in the same order as the tags "0" to "4". setButtonColor walks every
     * slot, so all five must be set before it runs.
     */
    Button[] buttons = new Button[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pla_document);
        unbinder = ButterKnife.bind(this);


        Intent intent = getIntent();
        // getIntExtra falls back to 0, so a missing extra requests document "0". The id is kept as
        // a string because the service calls below take it that way.
        docId = String.valueOf(intent.getIntExtra("docId", 0));
        // Runs asynchronously, and its reply overwrites whatever title setTitle below gives the
        // toolbar.
        getEmpDocument(docId);

        setSupportActionBar(toolbar);
        toolbar.setTitle(docTitle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaDocumentActivity.this.finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);

        // Both collections exist before the detail request starts, because its reply adds to
        // lstLevel1. A fresh list also drops sections left in the static field by an earlier
        // screen.
        lstLevel1 = new ArrayList<>();
        lstLevel2 = new LinkedHashMap<>();
        // Shows the wait indicator and fetches the section list. The showTab call in its reply
        // reaches setButtonColor, which uses the buttons array filled below.
        getEmpDocumentDetail();


        buttons[0] = btnEvent1;
        buttons[1] = btnEvent2;
        buttons[2] = btnEvent3;
        buttons[3] = btnEvent4;
        buttons[4] = btnEvent5;

        // Each tag is the index into lstLevel1 that showTab parses. For example, btnEvent3 carries
        // "2" and opens the third section only if at least three were loaded.
        btnEvent1.setTag("0");
        btnEvent2.setTag("1");
        btnEvent3.setTag("2");
        btnEvent4.setTag("3");
        btnEvent5.setTag("4");
    }

    @OnClick({R.id.btn_event_1, R.id.btn_event_2,R.id.btn_event_3,R.id.btn_event_4,R.id.btn_event_5
    })
    public void showTab(Button button) {
        // The layout has five buttons but lstLevel1 can hold fewer sections, or none when the
        // document came back empty. A tag at or past its size has no section to show.
        String tag = (String) button.getTag();
        if (Integer.parseInt(tag) >= lstLevel1.size()) {
            return;
        }
        // Highlighting happens only after the size check passes, so a button with no section
        // behind it never turns green.
        setButtonColor(button,true);
        setupView(Integer.parseInt(tag));
    }

    /**
     * Resets all five buttons to black text on white, then paints thisButton white on elf_green
     * when toChange is true. Passing false just clears every highlight.
     */
    public void setButtonColor(Button thisButton,boolean toChange){

        for(int i=0;i<buttons.length;i++){
            Button btn=buttons[i];
            btn.setTextColor(getResources().getColor(android.R.color.black));
            btn.setBackground(getResources().getDrawable(R.color.White));
        }
        if(toChange){
            thisButton.setTextColor(getResources().getColor(R.color.White));
            thisButton.setBackground(getResources().getDrawable(R.color.elf_green));
        }
    }

    /**
     * Fetches the document record and puts its title on the toolbar. The new thread only builds
     * and enqueues the call, and the reply arrives through the Callback. A null body leaves the
     * title as it was.
     */
    public void getEmpDocument(String docId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PlaEventService uservice = NetUtils.retrofit.create(PlaEventService.class);
                Call<EmpDocument> call = uservice.getEmpDocument(docId);
                call.enqueue(new Callback<EmpDocument>() {
                    @Override
                    public void onResponse(Call<EmpDocument> call, Response<EmpDocument> response) {
                        EmpDocument document = response.body();
                        if (document != null) {
                            toolbar.setTitle(document.getTitle());
                        }
                    }

                    @Override
                    public void onFailure(Call<EmpDocument> call, Throwable t) {
                        // A failure is only reported to Bugly, and the toolbar keeps its earlier
                        // title.
                        CrashReport.postCatchedException(t);
                    }
                });
            }
        }).start();
    }

    /**
     * Replaces whatever fragment fragSubFrame holds with a new PlaTabFragment for section i. i
     * must be a valid index into lstLevel1, which showTab checks before calling.
     */
    public void setupView(int i) {
        List<EmpDocumentDetail> arrayList = lstLevel1.get(i).getSubitems();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        PlaTabFragment tabFragment = PlaTabFragment.newInstance(docId, arrayList);
        fragmentTransaction.replace(R.id.fragSubFrame, tabFragment);
        // The detail reply can arrive after the activity has saved its state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Requests the section list for docId and shows the first section. The wait indicator shown
     * here is dismissed on both the response and the failure paths.
     */
    public void getEmpDocumentDetail() {
        kProgressHUD = ProgressUtils.showWait(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PlaEventService uservice = NetUtils.retrofit.create(PlaEventService.class);
                Call<EmpDocumentDetailWapper> call = uservice.getEmpDocumentDetailEncry(docId, "0", "0");
                call.enqueue(new Callback<EmpDocumentDetailWapper>() {
                    @Override
                    public void onResponse(Call<EmpDocumentDetailWapper> call, Response<EmpDocumentDetailWapper> response) {

                        EmpDocumentDetailWapper wapper = response.body();
                        if (wapper != null) {
                            // the content arrives as Base64-encoded JSON
                            byte[] bytes = Base64.decode(wapper.getContent(), Base64.NO_WRAP);
                            // new String uses the platform default charset, which on Android is
                            // UTF-8.
                            String result = new String(bytes);
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic type
                            // List<EmpDocumentDetail>, so Gson builds EmpDocumentDetail elements
                            // rather than maps.
                            Type typeOfT = new TypeToken<List<EmpDocumentDetail>>() {
                            }.getType();
                            List<EmpDocumentDetail> content = gson.fromJson(result, typeOfT);
                            // Null or empty content leaves lstLevel1 empty, and showTab below
                            // then shows nothing.
                            if (content != null && content.size() > 0) {
                                // addAll appends, so the sections stay unique only because
                                // onCreate gave lstLevel1 a fresh empty list before this request.
                                lstLevel1.addAll(content);
                            }
                            // Takes the same path as a tap on the first button, so section 0 is
                            // highlighted and shown together.
                            showTab(btnEvent1);
                        }

                        // Also reached when the body is null, as on a non-2xx reply, where
                        // Retrofit calls onResponse with no body.
                        kProgressHUD.dismiss();
                    }

                    @Override
                    public void onFailure(Call<EmpDocumentDetailWapper> call, Throwable t) {

                        kProgressHUD.dismiss();
                        // Tells the user the server could not be reached. No button is highlighted
                        // and the frame stays empty.
                        showToast("服务器无法连接,请检查网络");
                        CrashReport.postCatchedException(t);
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource, so this method adds no items to the
        // options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // This id is consumed with no action, and every other id falls through to the superclass.
        if (id == R.id.fenjibiaozhun) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Reads the static lstLevel1 directly, so the page count and titles follow whatever that
         * list holds when the pager asks.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.

            List<EmpDocumentDetail> empDocumentDetails = lstLevel1.get(position).getSubitems();
            // A null subitems list yields a null fragment. A non-null one, even an empty one,
            // makes a PlaTab1Fragment carrying the position as its index.
            if (empDocumentDetails == null) {
                return null;
            }

            return PlaTab1Fragment.newInstance(docId, empDocumentDetails, position);
        }

        @Override
        public int getCount() {
            return lstLevel1.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position at or past the end gets a null title instead of an
            // IndexOutOfBoundsException.
            if (position < lstLevel1.size()) {
                return lstLevel1.get(position).getLevelName();
            }
            return null;
        }
    }

}
