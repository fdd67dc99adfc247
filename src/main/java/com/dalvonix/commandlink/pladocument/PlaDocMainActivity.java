/*
 * Shows a list of documents of one of two kinds, picked by the "doctype" intent extra, filtered by
 * a three-part event-type code kept in currLevel1Code, currLevel2Code and currLevel3Code. The
 * toolbar buttons and the level-2 list change those codes, and each change calls getPlaDocs.
 * getPlaDocs builds a Retrofit call from the shared service on a new thread and enqueues it, and
 * its response replaces lstData and refreshes the list adapter. The service is assigned by a
 * background thread started in onCreate. Tapping a row opens a detail screen chosen by the row's
 * title, doctype and the application's customer type.
 */
package com.dalvonix.commandlink.pladocument;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.EmpApplication;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.PlaEventService;
import com.dalvonix.commandlink.operdocument.OperDocumentActivity;
import com.dalvonix.commandlink.pladocument.model.EmpDocument;
import com.dalvonix.commandlink.plaevent.adapter.EventTypeAdapter;
import com.dalvonix.commandlink.plaevent.adapter.EventTypeAdapter2;
import com.dalvonix.commandlink.plaevent.adapter.PlaDocumentAdapter;
import com.dalvonix.commandlink.plaevent.model.PlaEventType;
import com.dalvonix.commandlink.search.SearchActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the filter codes, data lists and adapters shared by the click handlers and the network
 * callbacks; the adapters wrap these same list objects, so the lists are cleared and refilled in
 * place rather than replaced.
 */
public class PlaDocMainActivity extends BaseActivity
{

    /**
     * Only read here, by the navigation click and hideEventTypeWindow, and both check it for null
     * before use.
     */
    PopupWindow popupWindow;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.btn_search_all)
    Button btnSearchAll;
    @BindView(R.id.btn_event_1)
    Button btnEvent1;
    @BindView(R.id.btn_event_2)
    Button btnEvent2;
    @BindView(R.id.btn_event_3)
    Button btnEvent3;
    @BindView(R.id.btn_event_4)
    Button btnEvent4;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.lvPlaDocs)
    ListView lvPlaDocs;
    @BindView(R.id.main_content)
    LinearLayout mainContent;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    LayoutInflater inflater;
    View vSubEventType;
    /**
     * Both lists live inside vSubEventType, not the activity layout, and are looked up in
     * initEventTypeView.
     */
    ListView lvEventLevel2, lvEventLevel3;
    EventTypeAdapter aptEventLevel2;
    EventTypeAdapter2 aptEventLevel3;

    /**
     * Written by the thread in initNetService and read by worker threads in getPlaDocs; volatile
     * makes that assignment visible across threads, and getPlaDocs copies it into a local once
     * before its null check.
     */
    volatile PlaEventService service;

    //当前选择的事件类型
    String currLevel1Code = "all", currLevel2Code = "all", currLevel3Code = "all";
    /**
     * Replaced in initView by the five filter buttons in order; setEventTypeButtonSelected walks
     * every entry, so it must be filled before that method runs, since this first array holds only
     * nulls.
     */
    Button[] btnArrays = new Button[5];

    /**
     * Index 0 of lstEvent2 is treated as the "all" entry by the level-2 click handler rather than
     * as a real code.
     */
    public List<PlaEventType> lstEvent2 = new ArrayList<>();
    public List<PlaEventType> lstEvent3 = new ArrayList<>();
    /**
     * Rows shown in lvPlaDocs; showDocumentDetail indexes it with the clicked list position.
     */
    public List<EmpDocument> lstData = new ArrayList<>();
    PlaDocumentAdapter aptData;

    /**
     * Overwritten in onCreate from the intent extra; every branch compares it with
     * equalsIgnoreCase against "0".
     */
    String doctype = "0"; // 0 预案体系，其他 应急手册

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pla_doc_main);
        // unbinder is inherited from BaseActivity; binding must come before initView, which uses
        // the bound views.
        unbinder = ButterKnife.bind(this);
        // Read before initView because the title and every later query branch on it.
        doctype = getIntent().getStringExtra("doctype");

        // initView runs first so aptData and btnArrays exist before the network thread can deliver
        // a response.
        initView();
        initNetService();
    }

    //初始事件类型窗口数据
    public void initEventTypeView()
    {
        inflater = LayoutInflater.from(this);
        // Inflated with no parent as a detached view; the two lists are found inside it.
        vSubEventType = inflater.inflate(R.layout.list_pla_event_type, null);
        lvEventLevel2 = (ListView) vSubEventType.findViewById(R.id.lvEventLevel2);
        lvEventLevel3 = (ListView) vSubEventType.findViewById(R.id.lvEventLevel3);

        lvEventLevel2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking any level-2 entry resets level 3 to "all", so a level-3 code from an
                // earlier choice is not sent with the new one.
                currLevel3Code = "all";
                // Position 0 means all of level 2; any other position takes that entry's code,
                // e.g. tapping position 2 sends lstEvent2.get(2).getCode() with the current
                // level-1 code and "all" for level 3.
                if (i == 0)
                {
                    currLevel2Code = "all";
                }
                else
                {
                    currLevel2Code = lstEvent2.get(i).getCode();
                 }
                getPlaDocs(currLevel1Code, currLevel2Code, currLevel3Code);
            }
        });

        // The adapters keep these list objects, which getSubEvent2 and getSubEvent3 clear and
        // refill in place.
        aptEventLevel2 = new EventTypeAdapter(lstEvent2, this);
        aptEventLevel3 = new EventTypeAdapter2(lstEvent3, this);

        lvEventLevel2.setAdapter(aptEventLevel2);
        lvEventLevel3.setAdapter(aptEventLevel3);
    }

    public void initView()
    {
        // Any value other than "0" shows the second title, matching the doctype field comment.
        if (doctype.equalsIgnoreCase("0")) {
            tvTitle.setText("预案体系");
        } else {
            tvTitle.setText("应急手册");
        }

        /**初始化页面标题栏*/
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes an open popup first and finishes the activity only when none is
                // showing.
                if (popupWindow != null && popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                }
                else
                {
                    finish();
                }
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);//设置返回箭头

        // Each event button carries its level-1 code as a tag; showEventTypeWindow reads it back
        // with a String cast.
        btnEvent1.setTag("12000");
        btnEvent2.setTag("11000");
        btnEvent3.setTag("14000");
        btnEvent4.setTag("13000");

        aptData = new PlaDocumentAdapter(lstData, this);
        lvPlaDocs.setAdapter(aptData);

        lvPlaDocs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is passed straight to showDocumentDetail, which uses it as an index
                // into lstData.
                showDocumentDetail(i);
            }
        });

        initEventTypeView();
        // Must precede the next line, which iterates this array to repaint every button.
        btnArrays = new Button[]{btnSearchAll, btnEvent1, btnEvent2, btnEvent3, btnEvent4};
        setEventTypeButtonSelected(btnSearchAll, true);
    }

    public void initNetService()
    {
        // Network setup runs off the main thread; service stays null until this thread assigns it,
        // so an earlier getPlaDocs from a click is skipped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetUtils.initNet(false);
                service = (PlaEventService) NetUtils.getNetService("PlaEventService");
                // The first load uses whatever codes are current when the service is ready, "all"
                // for each unless a click changed them first.
                getPlaDocs(currLevel1Code, currLevel2Code, currLevel3Code);
            }
        }).start();
    }

    @OnClick(R.id.btn_search_all)
    public void showAllDocs()
    {
        // Resets all three levels, unlike showEventTypeWindow, which changes only level 1.
        setEventTypeButtonSelected(btnSearchAll, true);
        currLevel1Code = "all";
        currLevel2Code = "all";
        currLevel3Code = "all";

        getPlaDocs(currLevel1Code, currLevel2Code, currLevel3Code);
    }

    public void setEventTypeButtonSelected(Button btn, boolean bsel)
    {
        // Every button is first painted black on white, then the chosen one white on green; with
        // bsel false all five stay unselected.
        for (int i = 0; i < btnArrays.length; i++)
        {
            Button btnTmp = btnArrays[i];
            btnTmp.setTextColor(getResources().getColor(android.R.color.black));
            btnTmp.setBackground(getResources().getDrawable(R.color.White));
        }

        if (bsel)
        {
            btn.setTextColor(getResources().getColor(R.color.White));
            btn.setBackground(getResources().getDrawable(R.color.elf_green));
        }
    }

    @OnClick({R.id.btn_event_1, R.id.btn_event_2, R.id.btn_event_3, R.id.btn_event_4})
    public void showEventTypeWindow(Button btn)
    {
        setEventTypeButtonSelected(btn, true);
        // Levels 2 and 3 keep their earlier values and are sent unchanged with the new level-1
        // code.
        currLevel1Code = (String) btn.getTag();
        getPlaDocs(currLevel1Code, currLevel2Code, currLevel3Code);
    }

    /**
     * Replaces lstEvent2 with the children of code and clears lstEvent3, because level-3 entries
     * belong to the old level-2 choice; a null or empty body leaves lstEvent2 empty, and a failure
     * only reports the error, leaving both lists as they were.
     */
    public void getSubEvent2(final String code)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // enqueue returns at once, so this thread only starts the asynchronous call.
                service.getPlaEvent(code).enqueue(new Callback<List<PlaEventType>>() {
                    @Override
                    public void onResponse(Call<List<PlaEventType>> call, Response<List<PlaEventType>> response) {
                        lstEvent2.clear();
                        List<PlaEventType> lst_response = response.body();
                        if (null != lst_response && lst_response.size() > 0)
                        {
                            lstEvent2.addAll(response.body());
                        }
                        lstEvent3.clear();
                        aptEventLevel2.notifyDataSetChanged();
                        aptEventLevel3.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<List<PlaEventType>> call, Throwable t) {
                        CrashReport.postCatchedException(t);
                    }
                });
            }
        }).start();
    }

    /**
     * Loads the children of the level-2 entry at position into lstEvent3; a failed call empties
     * lstEvent3, and any exception while building the call, such as a bad index or a null service,
     * is caught and reported.
     */
    public void getSubEvent3(int position)
    {
        try {
            PlaEventType mEvent = lstEvent2.get(position);
            String code = lstEvent2.get(position).getCode();
            service.getPlaEvent(code).enqueue(new Callback<List<PlaEventType>>() {
                @Override
                public void onResponse(Call<List<PlaEventType>> call, Response<List<PlaEventType>> response) {
                    lstEvent3.clear();
                    List<PlaEventType> lst_response = response.body();
                    if (null != lst_response)
                    {
                        lstEvent3.addAll(lst_response);
                    }
                    aptEventLevel3.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Call<List<PlaEventType>> call, Throwable t) {
                    lstEvent3.clear();
                    aptEventLevel3.notifyDataSetChanged();
                    CrashReport.postCatchedException(t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Loads the document list for the three codes and returns silently when the service is not yet
     * assigned; on success it closes the popup and replaces lstData, leaving it empty for a null
     * or empty body, while on failure lstData keeps its old rows.
     */
    public void getPlaDocs(final String level1, final String level2, final String level3)
    {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Call<List<EmpDocument>> docsCall = null;
                // Read once into a local so the null check and the calls below use the same
                // reference.
                PlaEventService svc = service;
                if (svc == null) {
                    return;
                }
                // doctype "0" asks getPlaEventDocs and any other value asks getEmpOperDocuments,
                // both with the same three codes.
                if (doctype.equalsIgnoreCase("0")) {
                    docsCall = svc.getPlaEventDocs(level1, level2, level3);
                } else {
                    // 获取应急手册
                    docsCall = svc.getEmpOperDocuments(level1, level2, level3);
                }
                docsCall.enqueue(new Callback<List<EmpDocument>>() {
                    @Override
                    public void onResponse(Call<List<EmpDocument>> call, Response<List<EmpDocument>> response) {
                        hideEventTypeWindow();
                        lstData.clear();
                        List<EmpDocument> lst_response = response.body();
                        if (null != lst_response && lst_response.size() > 0)
                        {
                            lstData.addAll(response.body());
                        }
                        aptData.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<List<EmpDocument>> call, Throwable t) {
                        CrashReport.postCatchedException(t);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the row at pos in one of three detail screens; every branch except the title check
     * passes docId and docTitle.
     */
    public void showDocumentDetail(int pos)
    {
        EmpDocument mDoc = lstData.get(pos);
        // Checked before doctype, so a title containing this substring always opens
        // PlaDocumentActivityHd, and only with docName.
        if (mDoc.getTitle().contains("分级标准")) {
          Intent intent = new Intent(this, PlaDocumentActivityHd.class);
          intent.putExtra("docName", mDoc.getTitle());
          startActivity(intent);
        } else {
          if (doctype.equalsIgnoreCase("0")) {
            //预案体系，根据不同的客户类型，使用不同的展示页面
            if (EmpApplication.getInstance().iCustomerType == 0) {
              Intent intent = new Intent(this, PlaDocumentActivity.class);
              intent.putExtra("docId", mDoc.getId());
              intent.putExtra("docTitle", mDoc.getTitle());
              startActivity(intent);
            } else {
              Intent intent = new Intent(this, PlaDocumentActivityHd.class);
              intent.putExtra("docId", mDoc.getId());
              intent.putExtra("docTitle", mDoc.getTitle());
              startActivity(intent);
            }
          } else {
            //应急手册
            Intent intent = new Intent(this, OperDocumentActivity.class);
            intent.putExtra("docId", mDoc.getId());
            intent.putExtra("docTitle", mDoc.getTitle());
            startActivity(intent);
          }
        }
    }


    /**
     * Does nothing when popupWindow is null or already hidden, so callbacks can call it
     * unconditionally.
     */
    public void hideEventTypeWindow()
    {
        if(null != popupWindow)
        {
            if(popupWindow.isShowing())
            {
                popupWindow.dismiss();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pla_main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            // Passed as an int extra, so SearchActivity has to read it with an int getter.
            intent.putExtra("searchtype", 1);
            startActivity(intent);
            return true;
        }

        // Items other than the search action fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
