package com.dalvonix.commandlink.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.circle.view.CircleItemHolder;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.CircleService;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 工作圈: the posts of everybody (v1/circle/getallcircle) or, with the extra "userID", of one person
 * (v1/circle/getselfcircle, titled with "userName"). Rows are CircleItemHolder; comments are
 * written in a dialog (v1/circle/commentcircle). With "isShowSendBtn" (default true) the menu
 * offers 发布, which opens ReleaseActivity.
 */
public class CircleActivity extends BaseActivity {
    TextView tvTitle;
    Toolbar toolbar;
    ListView lvView;
    SwipeRefreshLayout swipe;

    String userID;
    String userName;
    boolean isShowSendBtn = true;
    CircleService circleService;
    List<Circle> lstData = new ArrayList<>();
    CircleAdapter adapter = new CircleAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        lvView = (ListView) findViewById(R.id.lvView);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        Intent intent = getIntent();
        userID = intent.getStringExtra("userID");
        userName = intent.getStringExtra("userName");
        isShowSendBtn = intent.getBooleanExtra("isShowSendBtn", true);
        initToolbar(toolbar, tvTitle, TextUtils.isEmpty(userID) ? "工作圈" : (userName == null ? "" : userName));
        circleService = (CircleService) NetUtils.getNetService("CircleService");
        lvView.setAdapter(adapter);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        getData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // back from ReleaseActivity: show the new post
        getData();
    }

    public void getData() {
        Call<List<Circle>> call = TextUtils.isEmpty(userID)
                ? circleService.getallcircle(getCurrUserId(), "0")
                : circleService.getselfcircle(userID, "0");
        call.enqueue(new Callback<List<Circle>>() {
            @Override
            public void onResponse(Call<List<Circle>> call, Response<List<Circle>> response) {
                swipe.setRefreshing(false);
                lstData.clear();
                if (response.body() != null) lstData.addAll(response.body());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<List<Circle>> call, Throwable t) {
                swipe.setRefreshing(false);
                showToast("获取工作圈失败");
            }
        });
    }

    /**
     * Opens the circle of one person; isShowSendBtn says whether that screen offers 发布.
     */
    public void openSelfCircle(String userId, String name, String avatarurl, boolean isShowSendBtn) {
        Intent intent = new Intent(this, CircleActivity.class);
        intent.putExtra("userID", userId);
        intent.putExtra("userName", name);
        intent.putExtra("avatarurl", avatarurl);
        intent.putExtra("isShowSendBtn", isShowSendBtn);
        startActivity(intent);
    }

    public String getCurrUsername() {
        return ConfigUtils.getUsername(this);
    }

    /**
     * Asks for a comment on the post and sends it; the comment is added to the row on success.
     */
    public void showCommentPanel(final Circle circle) {
        if (circle == null) return;
        final EditText edtComment = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle("评论")
                .setView(edtComment)
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendComment(circle, edtComment.getText().toString());
                    }
                }).show();
    }

    void sendComment(final Circle circle, final String text) {
        if (TextUtils.isEmpty(text)) return;
        circleService.commentcircle(String.valueOf(circle.getId()), getCurrUserId(), getCurrUsername(), text)
                .enqueue(new Callback<ComResult>() {
                    @Override
                    public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                        ComResult result = response.body();
                        if (result != null && "0".equals(result.getCode())) {
                            CircleComment comment = new CircleComment();
                            comment.setUserID(getCurrUserId());
                            comment.setUsername(getCurrUsername());
                            comment.setComment(text);
                            circle.getComments().add(comment);
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast("评论失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<ComResult> call, Throwable t) {
                        showToast("评论失败");
                    }
                });
    }

    /**
     * Sets the list to the full height of its rows, so a list inside a row does not scroll.
     */
    public void resetListViewHight(BaseAdapter listAdapter, ListView listView) {
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isShowSendBtn) {
            getMenuInflater().inflate(R.menu.menu_add, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_ok) {
            startActivity(new Intent(this, ReleaseActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class CircleAdapter extends BaseAdapter {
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
            CircleItemHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.circle_item, parent, false);
                holder = new CircleItemHolder(convertView);
                holder.setCircleActivity(CircleActivity.this);
                convertView.setTag(holder);
            } else {
                holder = (CircleItemHolder) convertView.getTag();
            }
            holder.setCircle(lstData.get(position));
            holder.setControlValueByCircle();
            return convertView;
        }
    }
}
