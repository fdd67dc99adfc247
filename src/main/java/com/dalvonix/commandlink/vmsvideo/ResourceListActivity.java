package com.dalvonix.commandlink.vmsvideo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.VmsSerivce;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.vmsvideo.model.VmsVideo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 视频资源: the cameras the user may watch (v1/vms/getVmsVideos for the login name and device, then
 * v1/rtsp/getAllVideoUrl for the user's uuid). A tap hands
 * the camera's stream URL to a video player on the device.
 */
public class ResourceListActivity extends BaseActivity {
    TextView tvTitle;
    Toolbar toolbar;
    ListView lvView;
    SwipeRefreshLayout swipe;

    List<VmsVideo> lstData = new ArrayList<>();
    List<String> lstNames = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_list);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        lvView = (ListView) findViewById(R.id.lvView);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        initToolbar(toolbar, tvTitle, "视频资源");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lstNames);
        lvView.setAdapter(adapter);
        lvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playVideo(lstData.get(position));
            }
        });
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getVideos();
            }
        });
        getVideos();
    }

    public void getVideos() {
        // The platform's cameras for this user and device first, then the RTSP cameras of the uuid.
        final VmsSerivce service = (VmsSerivce) NetUtils.getNetService("VmsSerivce");
        service.getVmsVideos(ConfigUtils.getLoginname(this), getIMEI()).enqueue(new Callback<List<VmsVideo>>() {
            @Override
            public void onResponse(Call<List<VmsVideo>> call, Response<List<VmsVideo>> response) {
                lstData.clear();
                if (response.body() != null) lstData.addAll(response.body());
                getRtspVideos(service);
            }

            @Override
            public void onFailure(Call<List<VmsVideo>> call, Throwable t) {
                lstData.clear();
                getRtspVideos(service);
            }
        });
    }

    void getRtspVideos(VmsSerivce service) {
        service.getAllVideoUrl(ConfigUtils.getUUID(this)).enqueue(new Callback<List<VmsVideo>>() {
            @Override
            public void onResponse(Call<List<VmsVideo>> call, Response<List<VmsVideo>> response) {
                swipe.setRefreshing(false);
                if (response.body() != null) lstData.addAll(response.body());
                showVideos();
            }

            @Override
            public void onFailure(Call<List<VmsVideo>> call, Throwable t) {
                swipe.setRefreshing(false);
                showVideos();
                showToast("获取视频资源失败");
            }
        });
    }

    void showVideos() {
        lstNames.clear();
        for (VmsVideo video : lstData) lstNames.add(video.getName());
        adapter.notifyDataSetChanged();
    }

    void playVideo(VmsVideo video) {
        if (video == null || TextUtils.isEmpty(video.getUrl())) {
            showToast("没有视频地址");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(video.getUrl()), "video/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("没有可用的视频播放器");
        }
    }
}
