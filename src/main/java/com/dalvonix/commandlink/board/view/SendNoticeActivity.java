package com.dalvonix.commandlink.board.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.board.event.NoticeSelectRecvUsers;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.NoticeService;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.Serializable;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 发布公告: title, text, receivers and attachments, sent to v1/notice/newnotice (recvers = the
 * receivers' uuids joined by ";"; each attached file a "file" part). Receivers come from the "receivers" bundle extra (a contact card), from the user
 * picker (result "selUsers") or from a posted NoticeSelectRecvUsers. On success the screen closes
 * with RESULT_OK.
 */
public class SendNoticeActivity extends BaseActivity {
    TextView tvTitle;
    Toolbar toolbar;
    EditText edtTitle;
    EditText edtContent;
    TextView tvReceivers;
    Button btnSelRecv;
    Button btnSend;
    Button btnSelFile;
    TextView tvFiles;

    List<OrgManager> lstReceivers = new ArrayList<>();
    List<File> lstFiles = new ArrayList<>();
    NoticeService nService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_notice);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        edtTitle = (EditText) findViewById(R.id.edtTitle);
        edtContent = (EditText) findViewById(R.id.edtContent);
        tvReceivers = (TextView) findViewById(R.id.tvReceivers);
        btnSelRecv = (Button) findViewById(R.id.btnSelRecv);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnSelFile = (Button) findViewById(R.id.btnSelFile);
        tvFiles = (TextView) findViewById(R.id.tvFiles);
        btnSelFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFile();
            }
        });
        findViewById(R.id.btnSelRecv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReceivers();
            }
        });
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNotice();
            }
        });
        initToolbar(toolbar, tvTitle, "发布公告");
        nService = (NoticeService) NetUtils.getNetService("NoticeService");
        List<OrgManager> receivers = (List<OrgManager>) getIntent().getSerializableExtra("receivers");
        if (receivers != null) lstReceivers.addAll(receivers);
        showReceivers();
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Subscribe
    public void getSelectRecv(NoticeSelectRecvUsers event) {
        lstReceivers.clear();
        if (event.getLstSelUsers() != null) lstReceivers.addAll(event.getLstSelUsers());
        showReceivers();
    }

    private void showReceivers() {
        StringBuilder sb = new StringBuilder();
        for (OrgManager user : lstReceivers) {
            if (sb.length() > 0) sb.append("；");
            sb.append(user.getName());
        }
        tvReceivers.setText(sb.toString());
    }

    public void selectReceivers() {
        Intent intent = new Intent(this, DeptUsersMainActivity.class);
        intent.putExtra("isMutil", "1");
        intent.putExtra("isShowChatting", false);
        intent.putExtra("isGetNoticeReceiver", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selUsers", (Serializable) lstReceivers);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1111);
    }

    /**
     * Picks one file to attach (any type), as the mail screen does.
     */
    public void selectFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String path = FileUtils.getPath(this, data.getData());
            if (path == null || !new File(path).isFile()) {
                showToast("无法读取该文件");
                return;
            }
            lstFiles.add(new File(path));
            StringBuilder sb = new StringBuilder();
            for (File file : lstFiles) {
                if (sb.length() > 0) sb.append("；");
                sb.append(file.getName());
            }
            tvFiles.setText(sb.toString());
        } else if (requestCode == 1111 && data != null) {
            List<OrgManager> users = (List<OrgManager>) data.getSerializableExtra("selUsers");
            lstReceivers.clear();
            if (users != null) lstReceivers.addAll(users);
            showReceivers();
        }
    }

    public void sendNotice() {
        String title = edtTitle.getText().toString();
        if (TextUtils.isEmpty(title)) {
            showToast("请输入标题");
            return;
        }
        if (lstReceivers.isEmpty()) {
            showToast("请选择接收人");
            return;
        }
        StringBuilder recvers = new StringBuilder();
        for (OrgManager user : lstReceivers) {
            recvers.append(user.getUuid()).append(";");
        }
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (File file : lstFiles) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            RequestBody requestBody = RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file);
            parts.add(MultipartBody.Part.createFormData("file", file.getName(), requestBody));
        }
        MediaType form = MediaType.parse("multipart/form-data");
        Call<ComResult> call = nService.newnotice(RequestBody.create(form, title),
                RequestBody.create(form, edtContent.getText().toString()),
                RequestBody.create(form, ConfigUtils.getUUID(this)),
                RequestBody.create(form, recvers.toString()),
                parts);
        showWait();
        call.enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                hideWait();
                ComResult result = response.body();
                if (result != null && "0".equals(result.getCode())) {
                    showToast("发布成功");
                    setResult(RESULT_OK);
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

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
