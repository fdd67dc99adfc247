package com.dalvonix.commandlink.board.view;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.board.model.NoticeReadInfo;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.NoticeService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Who has read a notice ("noticeid"): every receiver with position and state from
 * v1/notice/getreadstatus (ifget 0 未读, 1 已读, 2 已确认).
 */
public class NoticeReadInfoActivity extends BaseActivity {
    TextView tvTitle;
    Toolbar toolbar;
    ListView lvView;

    List<NoticeReadInfo> lstData = new ArrayList<>();
    ReadInfoAdapter adapter = new ReadInfoAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_read_info);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        lvView = (ListView) findViewById(R.id.lvView);
        initToolbar(toolbar, tvTitle, "阅读情况");
        lvView.setAdapter(adapter);
        NoticeService nService = (NoticeService) NetUtils.getNetService("NoticeService");
        nService.getreadstatus(getIntent().getStringExtra("noticeid")).enqueue(new Callback<List<NoticeReadInfo>>() {
            @Override
            public void onResponse(Call<List<NoticeReadInfo>> call, Response<List<NoticeReadInfo>> response) {
                lstData.clear();
                if (response.body() != null) lstData.addAll(response.body());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<List<NoticeReadInfo>> call, Throwable t) {
                showToast("获取阅读情况失败");
            }
        });
    }

    class ReadInfoAdapter extends BaseAdapter {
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
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            NoticeReadInfo info = lstData.get(position);
            int ifget = info.getIfget() == null ? 0 : info.getIfget();
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(info.getName());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                    (info.getHead() == null ? "" : info.getHead() + "    ")
                            + (ifget == 0 ? "未读" : ifget == 2 ? "已确认" : "已读"));
            return convertView;
        }
    }
}
