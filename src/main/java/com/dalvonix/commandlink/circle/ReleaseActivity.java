package com.dalvonix.commandlink.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.CircleService;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.ui.components.ninegrid.CustomNineGrid;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;
import com.dalvonix.commandlink.users.model.OrgManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 发布工作圈: text, pictures (CustomNineGrid) and who may see it (whovisible → user picker; nobody
 * picked = everybody), sent to v1/circle/newcircle with the pictures as "file" parts.
 */
public class ReleaseActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvContent)
    EditText tvContent;
    @BindView(R.id.tvWho)
    TextView tvWho;
    @BindView(R.id.tvSelect)
    TextView tvSelect;
    @BindView(R.id.whovisible)
    RelativeLayout whovisible;
    @BindView(R.id.iv_ngrid_layout)
    CustomNineGrid ivNgridLayout;

    List<OrgManager> selUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);
        unbinder = ButterKnife.bind(this);
        initToolbar(toolbar, tvTitle, "发布");
        tvWho.setText("谁可以看");
        tvSelect.setText("公开");
        // shows the add tile; picked pictures are compressed into the grid's files
        ivNgridLayout.initNineGrid();
    }

    @OnClick(R.id.whovisible)
    public void selectUser() {
        Intent intent = new Intent(this, DeptUsersMainActivity.class);
        intent.putExtra("isMutil", "1");
        intent.putExtra("isShowChatting", false);
        intent.putExtra("isGetNoticeReceiver", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selUsers", (Serializable) selUsers);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111 && data != null) {
            List<OrgManager> users = (List<OrgManager>) data.getSerializableExtra("selUsers");
            selUsers.clear();
            if (users != null) selUsers.addAll(users);
            StringBuilder sb = new StringBuilder();
            for (OrgManager user : selUsers) {
                if (sb.length() > 0) sb.append("；");
                sb.append(user.getName());
            }
            tvSelect.setText(selUsers.isEmpty() ? "公开" : sb.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_ok) {
            release();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void release() {
        String content = tvContent.getText().toString();
        List<File> files = ivNgridLayout.getSelFiles();
        if (TextUtils.isEmpty(content) && (files == null || files.isEmpty())) {
            showToast("请输入内容");
            return;
        }
        StringBuilder recvusers = new StringBuilder();
        for (OrgManager user : selUsers) {
            recvusers.append(user.getUuid()).append(";");
        }
        List<MultipartBody.Part> parts = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
                parts.add(MultipartBody.Part.createFormData("file", file.getName(), requestBody));
            }
        }
        MediaType form = MediaType.parse("multipart/form-data");
        CircleService circleService = (CircleService) NetUtils.getNetService("CircleService");
        showWait();
        circleService.newcircle(RequestBody.create(form, getCurrUserId()), RequestBody.create(form, content),
                RequestBody.create(form, recvusers.toString()), parts).enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                hideWait();
                ComResult result = response.body();
                if (result != null && "0".equals(result.getCode())) {
                    showToast("发布成功");
                    finish();
                } else {
                    showToast("发布失败");
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                hideWait();
                showToast("发布失败");
            }
        });
    }
}
