/*
 * Shows a document's sections as swipeable tabs: a TabLayout tied to a ViewPager whose pages are
 * PlaTab1Fragment instances. onCreate takes either a document name or a numeric id from the
 * intent. With a name, it first looks the document up to learn its id. Otherwise it fetches the
 * title and the sections by id at once. The section reply is Base64-encoded JSON that refills the
 * static lstLevel1, after which setupView builds a fresh adapter from a copy of that list.
 * getEmpDocumentLevel2 separately caches second-level items per parent id in lstLevel2.
 */
package com.dalvonix.commandlink.pladocument;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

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

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaDocumentActivityHd extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.container)
    ViewPager container;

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
     * Static and replaced in each onCreate. Every section reply clears and refills it, while each
     * adapter works from its own copy.
     */
    public static List<EmpDocumentDetail> lstLevel1;
    /**
     * The cache behind getEmpDocumentLevel2, keyed by parent id. It is a LinkedHashMap, so
     * insertion order is kept.
     */
    HashMap<String, List<EmpDocumentDetail>> lstLevel2;

    String docId,docName;

    String docTitle;
    KProgressHUD kProgressHUD;
    int doctype = 0;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pla_document_activity_hd);
        unbinder = ButterKnife.bind(this);


        Intent intent = getIntent();
        // A missing extra gives "0". In the name branch this value is replaced by the id the
        // lookup returns.
        docId = String.valueOf(intent.getIntExtra("docId", 0));
        docName=intent.getStringExtra("docName");

        initToolbar(toolbar,tvTitle,"分级标准");


        // Both collections are created before the requests below start, because their replies fill
        // lstLevel1.
        lstLevel1 = new ArrayList<>();
        lstLevel2 = new LinkedHashMap<>();



        // isEmpty treats both a missing extra (null) and "" as no name, so both open by id.
        if(TextUtils.isEmpty(docName)){
            getEmpDocument(docId);

            // Starts alongside the title request, so the two replies can arrive in either order.
            getEmpDocumentLevel1();
        }else{
            getEmpDocumentByName(docName);
            // The name is shown as the title right away, and this branch never calls
            // getEmpDocument.
            tvTitle.setText(docName);
        }
    }


    /**
     * Puts the document's title in tvTitle. A null body or a failure leaves the title as onCreate
     * set it.
     */
    public void getEmpDocument(String docId) {
        final PlaEventService uservice = NetUtils.retrofit.create(PlaEventService.class);
        Call<EmpDocument> call = uservice.getEmpDocument(docId);
        call.enqueue(new Callback<EmpDocument>() {
            @Override
            public void onResponse(Call<EmpDocument> call, Response<EmpDocument> response) {
                EmpDocument document = response.body();
                if (document != null) {
                    tvTitle.setText(document.getTitle());
                }
            }

            @Override
            public void onFailure(Call<EmpDocument> call, Throwable t) {
                CrashReport.postCatchedException(t);
            }
        });
    }

    /**
     * Looks the document up by name and, on a non-null body, replaces docId with its id before
     * loading the sections. A null body or a failure stops the chain here: no wait indicator was
     * shown and the pager gets no adapter.
     */
    public void getEmpDocumentByName(String docName) {
        final PlaEventService uservice = NetUtils.retrofit.create(PlaEventService.class);
        Call<EmpDocument> call = uservice.getEmpDocumentByName(docName);
        call.enqueue(new Callback<EmpDocument>() {
            @Override
            public void onResponse(Call<EmpDocument> call, Response<EmpDocument> response) {
                EmpDocument document = response.body();
                if (document != null) {
                    // docId must change before getEmpDocumentLevel1 runs, since that request and
                    // every page fragment created later read this field.
                    docId=String.valueOf(document.getId());
                    getEmpDocumentLevel1();
                }
            }

            @Override
            public void onFailure(Call<EmpDocument> call, Throwable t) {
                CrashReport.postCatchedException(t);
            }
        });
    }

    /**
     * Builds a new adapter, which copies lstLevel1 as it is now, and attaches it to the pager.
     * setupWithViewPager then makes one tab per page, titled by getPageTitle.
     */
    public void setupView() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Requests the section list for the current docId and shows it in the pager. The wait
     * indicator is dismissed on both paths, but only a response, even one with no body, reaches
     * setupView.
     */
    public void getEmpDocumentLevel1() {
        kProgressHUD = ProgressUtils.showWait(this);

        final PlaEventService uservice = NetUtils.retrofit.create(PlaEventService.class);
        Call<EmpDocumentDetailWapper> call = uservice.getEmpDocumentDetailEncry(docId, "0", "0");
        call.enqueue(new Callback<EmpDocumentDetailWapper>() {
            @Override
            public void onResponse(Call<EmpDocumentDetailWapper> call, Response<EmpDocumentDetailWapper> response) {
                // Clearing first means a repeat call replaces the sections instead of appending to
                // them. A null or empty reply leaves zero tabs.
                lstLevel1.clear();
                EmpDocumentDetailWapper wapper = response.body();
                if (wapper != null) {
                    // the content arrives as Base64-encoded JSON
                    byte[] bytes = Base64.decode(wapper.getContent(), Base64.NO_WRAP);
                    // The default charset, which on Android is UTF-8.
                    String result = new String(bytes);
                    Gson gson = new Gson();
                    // The TypeToken keeps the element type, so Gson builds EmpDocumentDetail
                    // objects.
                    Type typeOfT = new TypeToken<List<EmpDocumentDetail>>() {
                    }.getType();
                    List<EmpDocumentDetail> content = gson.fromJson(result, typeOfT);
                    if (content != null && content.size() > 0) {
                        lstLevel1.addAll(content);
                    }
                }
                // Runs even when the body was null, so the pager is rebuilt with no pages rather
                // than left without an adapter.
                setupView();
                kProgressHUD.dismiss();
            }

            @Override
            public void onFailure(Call<EmpDocumentDetailWapper> call, Throwable t) {

                // On failure the pager keeps whatever adapter it had, or none on the first load.
                kProgressHUD.dismiss();
                CrashReport.postCatchedException(t);
            }
        });
    }

    /**
     * Returns the second-level items under parentId, fetching them once and then serving them from
     * lstLevel2. execute() blocks, so this must run off the main thread, where Android rejects
     * network calls. For example, the first call for "12" fetches and caches that list, and a
     * second call for "12" returns the cached list with no request.
     */
    public List<EmpDocumentDetail> getEmpDocumentLevel2(String parentId) {

        List<EmpDocumentDetail> arrayList = lstLevel2.get(parentId);

        if (arrayList == null) {
            Call<List<EmpDocumentDetail>> detailCall = service.getEmpDocumentDetail(docId, "1", parentId);
            try {
                Response<List<EmpDocumentDetail>> response = detailCall.execute();
                // A null or empty body, including a non-2xx reply, is cached as an empty list, so
                // that parent is not asked for again.
                arrayList = new ArrayList<>();
                List<EmpDocumentDetail> list = response.body();
                if (list != null && list.size() > 0) {
                    arrayList.addAll(list);
                }

                lstLevel2.put(parentId, arrayList);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return arrayList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource, so this method adds no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // This id is consumed with no action, and any other id goes to the superclass.
        if (id == R.id.action_settings) {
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
         * A copy taken at construction, so getCount stays fixed when a later reply clears and
         * refills lstLevel1. ViewPager rejects an adapter whose count changes without
         * notifyDataSetChanged.
         */
        private final List<EmpDocumentDetail> items;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            items = new ArrayList<>(lstLevel1);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            EmpDocumentDetail empDocumentDetail = items.get(position);
            // Only a null element gets past this check. An empty or missing subitems list still
            // makes a fragment with no tabs.
            if (empDocumentDetail != null) {
                List<EmpDocumentDetail> empDocumentDetails = empDocumentDetail.getSubitems();
                if (empDocumentDetails == null) {
                    // A null subitems list becomes empty, because PlaTab1Fragment.newInstance
                    // calls size() on it.
                    empDocumentDetails = new ArrayList<>();
                }
                // The page position becomes the fragment's index.
                return PlaTab1Fragment.newInstance(docId, empDocumentDetails, position);
            }

            return null;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position past the end gets a null title instead of an exception.
            if (position < items.size()) {
                return items.get(position).getLevelName();
            }
            return null;
        }
    }
}
