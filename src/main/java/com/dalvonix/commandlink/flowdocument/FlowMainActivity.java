/*
 * Lists flow documents fetched from the server, filtered by four category buttons, and opens the
 * one the user taps. getData requests the documents for a type string, replaces lstData with the
 * reply sorted by level1 in descending order, and tells DataAdapter to redraw. DataAdapter reads
 * lstData directly. Tapping a row opens either PlaDocumentActivityHd or FlowDocumentActivity,
 * depending on the document's level1.
 */
package com.dalvonix.commandlink.flowdocument;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.PlaEventService;
import com.dalvonix.commandlink.pladocument.PlaDocumentActivityHd;
import com.dalvonix.commandlink.pladocument.model.EmpDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FlowMainActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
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

    PlaEventService plaEventService = (PlaEventService) NetUtils.getNetService("PlaEventService");

    /**
     * The index order matches the tags "0" to "3" set in onCreate; setButtonColor walks this
     * array.
     */
    Button[] buttons = new Button[4];
    /**
     * Shared by getData, which refills it, the row click handler and DataAdapter. Retrofit's
     * enqueue delivers callbacks on the Android main thread, so all access stays on that thread.
     */
    public List<EmpDocument> lstData = new ArrayList<>();
    DataAdapter dataAdapter;
    /**
     * Holds the most recent request, and responses from any other call are ignored. After tapping
     * tab 1 and then tab 2 quickly, only tab 2's list is shown, even if tab 1 answers last.
     */
    Call<List<EmpDocument>> currentCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_main);

        unbinder = ButterKnife.bind(this);

        initToolbar(toolbar, tvTitle, "处置流程");

        dataAdapter = new DataAdapter(this);
        lvPlaDocs.setAdapter(dataAdapter);
        lvPlaDocs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes lstData directly, which works because the adapter's rows are
                // lstData in the same order.
                EmpDocument empDocument = lstData.get(position);
                // A level1 of "999999" opens PlaDocumentActivityHd with the extras "docId" and
                // "docName". Any other value opens FlowDocumentActivity with the lowercase "docid"
                // and "docname" keys that it reads.
                if (empDocument.getLevel1().equalsIgnoreCase("999999")) {
                    Intent its = new Intent(FlowMainActivity.this, PlaDocumentActivityHd.class);
                    its.putExtra("docId", String.valueOf((empDocument.getId())));
                    its.putExtra("docName", empDocument.getTitle());
                    startActivity(its);
                } else {
                    Intent its = new Intent(FlowMainActivity.this, FlowDocumentActivity.class);
                    its.putExtra("docid", String.valueOf((empDocument.getId())));
                    its.putExtra("docname", empDocument.getTitle());
                    startActivity(its);
                }
            }
        });

        buttons[0] = btnEvent1;
        buttons[1] = btnEvent2;
        buttons[2] = btnEvent3;
        buttons[3] = btnEvent4;

        // When the button is clicked, its tag becomes the type string sent to getEmpFlowDocument.
        btnEvent1.setTag("0");
        btnEvent2.setTag("1");
        btnEvent3.setTag("2");
        btnEvent4.setTag("3");

        // The first load sends an empty type and leaves every button unhighlighted.
        getData("");
    }

    @OnClick({R.id.btn_event_1, R.id.btn_event_2, R.id.btn_event_3, R.id.btn_event_4})
    public void showTab(Button button) {
        // The cast relies on the string tags set in onCreate.
        String type = (String) button.getTag();
        setButtonColor(button, true);
        getData(type);
    }

    public void setButtonColor(Button b, boolean selected) {
        for (int i = 0; i < buttons.length; i++) {
            Button currentBt = buttons[i];
            currentBt.setTextColor(getResources().getColor(android.R.color.black));
            currentBt.setBackground(getResources().getDrawable(R.color.White));
        }
        if (selected) {

            b.setTextColor(getResources().getColor(R.color.White));
            b.setBackground(getResources().getDrawable(R.color.elf_green));
        }
    }

    public void getData(String type) {
        currentCall = plaEventService.getEmpFlowDocument(type);
        currentCall.enqueue(new Callback<List<EmpDocument>>() {
            @Override
            public void onResponse(Call<List<EmpDocument>> call, Response<List<EmpDocument>> response) {
                if (call != currentCall) {
                    return;
                }
                List<EmpDocument> dataes = response.body();
                // The list is cleared even when the body is null, so an empty reply shows an empty
                // list rather than the previous tab's documents.
                lstData.clear();
                if (dataes != null && dataes.size() > 0) {
                    lstData.addAll(dataes);
                }
                // The arguments are swapped, which sorts in descending order of the level1 string:
                // "3","1","2" becomes "3","2","1", and as strings "9" sorts ahead of "10".
                Collections.sort(lstData, new Comparator<EmpDocument>() {
                    @Override
                    public int compare(EmpDocument empDocument, EmpDocument t1) {
                        return t1.getLevel1().compareTo(empDocument.getLevel1());
                    }
                });
                // 刷新数据
                dataAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<List<EmpDocument>> call, Throwable t) {

            }
        });
    }

    class DataAdapter extends BaseAdapter {
        Context context;
        LayoutInflater layoutInflater;

        public DataAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lstData.size();
        }

        @Override
        public Object getItem(int i) {
            return lstData.get(i);
        }

        /**
         * Every row reports id 0; the click handler uses position instead.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are recycled: a new view is inflated and given a ViewHolder as its tag only
            // when there is no view to reuse. Otherwise the stored holder is fetched.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_list_pla_document, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            EmpDocument currentItem = lstData.get(i);
            holder.tvDate.setText(currentItem.getMakedate());
            holder.tvName.setText(currentItem.getTitle());
            // These assignments run for every row, recycled or not, so a reused view keeps no
            // date, label, name or name color from the document it showed before.
            holder.tvLabel.setText("");
            // Titles containing "工作规程" are shown in blue, and all others in black.
            if (currentItem.getTitle().contains("工作规程")) {
                holder.tvName.setTextColor(view.getResources().getColor(R.color.blue_france));
            } else {
                holder.tvName.setTextColor(view.getResources().getColor(android.R.color.black));
            }
            return view;
        }

        class ViewHolder {
            @BindView(R.id.imageLevel)
            ImageView imageLevel;
            @BindView(R.id.tvLabel)
            TextView tvLabel;
            @BindView(R.id.tvDate)
            TextView tvDate;
            @BindView(R.id.tvName)
            TextView tvName;
            @BindView(R.id.imageView2)
            ImageView imageView2;

            ViewHolder(View view) {
                // Binding runs the holder's ViewBinding, which requires all five views in the row.
                unbinder = ButterKnife.bind(this, view);
            }
        }
    }
}
