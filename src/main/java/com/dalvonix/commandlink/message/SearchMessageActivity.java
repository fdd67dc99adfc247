package com.dalvonix.commandlink.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.message.event.IMSearchMessageEvent;
import com.dalvonix.commandlink.message.event.IMSearchMessageResultEvent;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找聊天记录：the typed text goes to the server as IM 97; the matching messages come back as
 * IMSearchMessageResultEvent (newest first). Tapping a result opens its conversation.
 */
public class SearchMessageActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edtSearch)
    EditText edtSearch;
    @BindView(R.id.btnSearch)
    Button btnSearch;
    @BindView(R.id.layHeader)
    LinearLayout layHeader;
    @BindView(R.id.lvView)
    ListView lvView;

    List<SmsContent> lstData = new ArrayList<SmsContent>();
    SearchResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_message);
        unbinder = ButterKnife.bind(this);
        initToolbar(toolbar, tvTitle, "查找聊天记录");

        adapter = new SearchResultAdapter(this);
        lvView.setAdapter(adapter);
        lvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                openSession(lstData.get(position));
            }
        });
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    public void doSearch() {
        String query = edtSearch.getText().toString().trim();
        if (TextUtils.isEmpty(query)) {
            showToast("请输入查找内容");
            return;
        }
        closeInputMethod();
        showWait();
        IMSearchMessageEvent event = new IMSearchMessageEvent();
        event.setSendUserid(getCurrUserId());
        event.setMessage(query);
        EventBus.getDefault().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processSearchResult(IMSearchMessageResultEvent event) {
        hideWait();
        lstData.clear();
        if (event.getContents() != null) {
            lstData.addAll(event.getContents());
        }
        if (lstData.size() == 0) {
            showToast("没有找到相关的聊天记录");
        }
        adapter.notifyDataSetChanged();
    }

    private void openSession(SmsContent content) {
        try {
            Intent intent = new Intent(this, ChatingMessageActivity.class);
            intent.putExtra("sessionid", content.getSmsSessionId().intValue());
            intent.putExtra("contentid", content.getId());
            intent.putExtra("transType", content.getTranstype() == null ? 0 : content.getTranstype());
            intent.putExtra("users", content.getSenderId() + ":" + content.getSendName() + ";");
            intent.putExtra("title", content.getSendName());
            startActivity(intent);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    class SearchResultAdapter extends BaseAdapter {
        LayoutInflater inflater;

        SearchResultAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lstData.size();
        }

        @Override
        public Object getItem(int position) {
            return lstData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            SmsContent item = lstData.get(position);
            TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
            TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
            text1.setText(item.getSendName() + "  " + (item.getSendDate() == null ? "" : item.getSendDate()));
            text2.setText(item.getSendContent());
            return convertView;
        }
    }
}
