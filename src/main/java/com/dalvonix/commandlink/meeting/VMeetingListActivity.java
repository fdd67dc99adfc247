package com.dalvonix.commandlink.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.meeting.model.Vmeeting;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.VMeetingService;
import com.dalvonix.commandlink.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 视频会议: the meeting rooms the user may join (v1/vmeeting/getRooms with the login name and the
 * device id); a tap opens the room (VMeetingActivity, extras "roomid", "roomname" and its chat's
 * "sessionid" and "users").
 */
public class VMeetingListActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.surface_1)
    SurfaceView surface1;
    @BindView(R.id.imgMeetWait)
    ImageView imgMeetWait;
    @BindView(R.id.surface_2)
    SurfaceView surface2;
    @BindView(R.id.lvView)
    ListView lvView;
    @BindView(R.id.swipe)
    SwipeRefreshLayout swipe;
    @BindView(R.id.fragSubFrame)
    FrameLayout fragSubFrame;

    List<Vmeeting> lstData = new ArrayList<>();
    List<String> lstNames = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vmeeting_list);
        unbinder = ButterKnife.bind(this);
        initToolbar(toolbar, tvTitle, "视频会议");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lstNames);
        lvView.setAdapter(adapter);
        lvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Vmeeting room = lstData.get(position);
                Intent intent = new Intent(VMeetingListActivity.this, VMeetingActivity.class);
                intent.putExtra("roomid", room.getId());
                intent.putExtra("roomname", room.getName());
                intent.putExtra("sessionid", room.getSessionid());
                intent.putExtra("users", room.getUsers());
                startActivity(intent);
            }
        });
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRooms();
            }
        });
        getRooms();
    }

    public void getRooms() {
        VMeetingService service = (VMeetingService) NetUtils.getNetService("VMeetingService");
        service.getRooms(ConfigUtils.getLoginname(this), getIMEI()).enqueue(new Callback<List<Vmeeting>>() {
            @Override
            public void onResponse(Call<List<Vmeeting>> call, Response<List<Vmeeting>> response) {
                swipe.setRefreshing(false);
                lstData.clear();
                lstNames.clear();
                if (response.body() != null) lstData.addAll(response.body());
                for (Vmeeting room : lstData) lstNames.add(room.getName());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<List<Vmeeting>> call, Throwable t) {
                swipe.setRefreshing(false);
                showToast("获取会议室失败");
            }
        });
    }
}
