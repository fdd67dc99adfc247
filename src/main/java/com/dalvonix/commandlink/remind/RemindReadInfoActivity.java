package com.dalvonix.commandlink.remind;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.RemindService;
import com.dalvonix.commandlink.remind.model.RemindReadInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 提醒阅读情况：who received the reminder (extra "remindid", int) and whether each has read it, from
 * GET v1/remind/getremindreadinfo.
 */
public class RemindReadInfoActivity extends BaseActivity {
    Toolbar toolbar;
    TextView tvTitle;
    ListView lvData;

    List<RemindReadInfo> lstData = new ArrayList<RemindReadInfo>();
    ReadInfoAdapter adapter;
    RemindService remindService = (RemindService) NetUtils.getNetService("RemindService");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_read_info);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        lvData = (ListView) findViewById(R.id.lvData);
        initToolbar(toolbar, tvTitle, "阅读情况");

        adapter = new ReadInfoAdapter(this);
        lvData.setAdapter(adapter);

        int remindid = getIntent().getIntExtra("remindid", 0);
        remindService.getremindreadinfo(remindid).enqueue(new Callback<List<RemindReadInfo>>() {
            @Override
            public void onResponse(Call<List<RemindReadInfo>> call, Response<List<RemindReadInfo>> response) {
                List<RemindReadInfo> lst = response.body();
                if (lst != null) {
                    lstData.clear();
                    lstData.addAll(lst);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<List<RemindReadInfo>> call, Throwable t) {
                showToast("获取阅读情况出错");
            }
        });
    }

    class ReadInfoAdapter extends BaseAdapter {
        LayoutInflater inflater;

        ReadInfoAdapter(Context context) {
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
            RemindReadInfo item = lstData.get(position);
            TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
            TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
            String headship = item.getHeadship() == null ? "" : "  " + item.getHeadship();
            text1.setText(item.getName() + headship);
            text2.setText(item.getIfget() != 0 ? "已读" : "未读");
            return convertView;
        }
    }
}
