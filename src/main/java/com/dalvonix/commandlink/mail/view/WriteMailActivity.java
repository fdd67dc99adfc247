/*
 * Lets the user write a new mail or forward an existing one, then sends it to the mail service as
 * one multipart request. onCreate reads an optional forwarded mail and a preset recipient from the
 * intent, then starts an asynchronous load of the sender accounts. sendMail and selectMailConf
 * both depend on that load, because the account list and its parallel address array are filled
 * only by its callback. Users picked in the user screen and files picked in the system chooser
 * come back through onActivityResult, told apart by request code, and stay in fields until
 * sending.
 */
package com.dalvonix.commandlink.mail.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.mail.model.MailConf;
import com.dalvonix.commandlink.mail.model.MailFileInfo;
import com.dalvonix.commandlink.mail.model.MailInfo;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.MailService;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class WriteMailActivity extends BaseActivity {


    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edtRecvs)
    EditText edtRecvs;

    @BindView(R.id.shoujian2)
    ImageView shoujian2;
    @BindView(R.id.shoujian_)
    LinearLayout shoujian;
    @BindView(R.id.tvSendMailConf)
    TextView tvSendMailConf;
    @BindView(R.id.fajian_)
    LinearLayout fajian;
    @BindView(R.id.edtSubject)
    EditText edtSubject;
    @BindView(R.id.neirong1)
    TextView neirong1;
    @BindView(R.id.edtContent)
    EditText edtContent;
    @BindView(R.id.btnSelFile)
    ImageView btnSelFile;
    @BindView(R.id.pnlAttachment)
    LinearLayout pnlAttachment;
    @BindView(R.id.send_mail)
    TextView sendMail;


    /**
     * 收件人列表
     */
    List<String> lstRecvMailAddress = new ArrayList<>();

    /**
     * Retrofit service looked up by name in onCreate; it serves both the account load and the send
     * request.
     */
    MailService mailService;


    /**
     * Sender accounts in server order; arrayMailConf holds their addresses at the same indexes, so
     * a picker index maps straight back to an entry here.
     */
    List<MailConf> lstMailConf = new ArrayList<>();
    List<MailFileInfo> lstfileData = new ArrayList<>();
    /**
     * Attachments picked so far, in pick order; each pick appends, so picking the same file twice
     * sends it twice.
     */
    List<File> lstFilesPath = new ArrayList<>();
    int totalCount = 0;
    int mIndex = 0;
    /**
     * Null until the first account load succeeds, then the loaded addresses, possibly an array of
     * length 0; sendMail reads null as not loaded yet and length 0 as no account set up.
     */
    String[] arrayMailConf;
    private Handler mHandler;


    /**
     * Users picked as recipients, seeded from the receiveUser extra and replaced as a whole by
     * each reply from the user picker; that reply can make it null, and every loop over it checks
     * for null.
     */
    private List<OrgManager> _selUsers = new ArrayList<OrgManager>();
    /**
     * 当前用于发送邮件的邮箱配置
     */
    MailConf currSendMailConf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_write);
        // Views must be bound before initToolbar, setReciveUserName and initMailInfo write to
        // them.
        unbinder = ButterKnife.bind(this);
        initToolbar(toolbar, tvTitle, "写邮件");

        mailService = (MailService) NetUtils.getNetService("MailService");
        Intent intent = getIntent();
        MailInfo mailInfo = (MailInfo) intent.getSerializableExtra("mail");
        OrgManager receiveUser = (OrgManager) intent.getSerializableExtra("receiveUser");
        if (receiveUser != null) {
            _selUsers.add(receiveUser);
        }
        // Puts the preset user's name in the recipient box when one was passed; with none, the box
        // keeps what the layout gave it.
        this.setReciveUserName();


        // The extra defaults to false, so a passed mail is ignored unless the caller also asks for
        // a forward.
        Boolean isRelay = (Boolean) intent.getBooleanExtra("isRelay", false);
        initMailInfo(isRelay, mailInfo);

        // Started last and answered later; until its callback runs, arrayMailConf stays null.
        getMailConf();
    }


    /**
     * 初始化邮件信息，如果是转发邮件，则初始化为原邮件的内容
     */
    private void initMailInfo(Boolean isRelay, MailInfo mailInfo) {
        // Both conditions are needed: a forward flag without a mail, or a mail without the flag,
        // leaves subject and body empty.
        if (isRelay && mailInfo != null) {
            //转发邮件
            this.edtSubject.setText("转发：" + mailInfo.getSubject());
            String content = this.getRelayMailContent(mailInfo);


            // API 24 and up takes a mode flag, while older releases only have the one-argument
            // form; either way the HTML becomes styled text, so the quoted body shows formatted
            // rather than as tags.
            Spanned spanned=null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(content,Html.FROM_HTML_MODE_COMPACT);
            } else {
                spanned = Html.fromHtml(content);
            }
            this.edtContent.setText(spanned);
        }
    }

    /**
     * 获取转发邮件的文本内容
     */
    private String getRelayMailContent(MailInfo mailInfo) {

        // Blank lines and a rule separate the user's own text from a header of sender name and
        // send time, which is followed by the original HTML body.
        String strContent = "<br/><br/><br/><br/><hr/><br/>以下是转发邮件：<br/>" + mailInfo.getFromname() + "    " + mailInfo.getSendTime() + "<br/>";

        strContent += mailInfo.getContent();
        return strContent;
    }


    /**
     * Loads the sender accounts for this device's UUID asynchronously. Until it answers,
     * arrayMailConf stays null and the list stays empty, so the picker shows the set-up prompt
     * and the send button loads the accounts again.
     */
    public void getMailConf() {
        final Call<List<MailConf>> listCall = mailService.getMailConfg(ConfigUtils.getUUID(this));
        listCall.enqueue(new retrofit2.Callback<List<MailConf>>() {
            @Override
            public void onResponse(Call<List<MailConf>> call, Response<List<MailConf>> response) {
                // The body is null on a non-success HTTP status, and that case is then handled
                // like an empty list.
                List<MailConf> lstMailconf = response.body();

                // Clearing first stops a repeated load from duplicating entries. Each non-empty
                // load makes the first account the sender again, replacing an earlier pick.
                lstMailConf.clear();
                if (lstMailconf != null && lstMailconf.size() > 0) {
                    lstMailConf.addAll(lstMailconf);
                    currSendMailConf = lstMailConf.get(0);
                    tvSendMailConf.setText(currSendMailConf.getMail_address());
                }

                // Rebuilt even when the list is empty, so any load that gets a response leaves a
                // non-null array.
                arrayMailConf = new String[lstMailConf.size()];
                for (int i = 0; i < lstMailConf.size(); i++) {
                    arrayMailConf[i] = lstMailConf.get(i).getMail_address();
                }
            }

            // A network failure leaves arrayMailConf as it was, which may be null, and a message
            // is shown.
            @Override
            public void onFailure(Call<List<MailConf>> call, Throwable t) {
                showToast("获取邮箱配置失败");
            }
        });

    }


    @OnClick(R.id.tvSendMailConf)
    public void selectMailConf() {
        // Null (not loaded) and length 0 (no accounts) both lead to the set-up prompt here, unlike
        // sendMail, which reloads on null.
        if (arrayMailConf == null || arrayMailConf.length <= 0) {

            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("消息")
                    .setMessage(
                            "没有配置邮箱，不能发送邮件，是否现在设置？")
                    .setPositiveButton("设置",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent intent = new Intent(
                                            WriteMailActivity.this,
                                            SetMailActivity.class);
                                    startActivity(intent);
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        } else {
            // The calls below only style the wheel; index 0 is preselected, which matches the
            // default sender set by the load.
            SinglePicker<String> picker = new SinglePicker<>(this, arrayMailConf);
            picker.setTopBackgroundColor(0xFFEEEEEE);
            picker.setTopHeight(50);
            picker.setTopLineColor(0xFF33B5E5);
            picker.setTopLineHeight(1);
            picker.setTitleText("请选择");
            picker.setTitleTextColor(0xFF999999);
            picker.setTitleTextSize(12);
            picker.setCancelTextColor(0xFF33B5E5);
            picker.setCancelTextSize(13);
            picker.setSubmitTextColor(0xFF33B5E5);
            picker.setSubmitTextSize(13);
            picker.setSelectedTextColor(0xFFEE0000);
            picker.setUnSelectedTextColor(0xFF999999);
            LineConfig config = new LineConfig();
            config.setColor(0xFFEE0000);
            config.setAlpha(140);
            config.setRatio((float) (1.0 / 8.0));
            picker.setLineConfig(config);
            picker.setItemWidth(200);
            picker.setBackgroundColor(0xFFE1E1E1);
            picker.setSelectedIndex(0);
            picker.setOnItemPickListener(new OnItemPickListener<String>() {
                @Override
                public void onItemPicked(int index, String item) {
                    tvSendMailConf.setText(item);
                    // The index fits lstMailConf because arrayMailConf was built from it in the
                    // same order.
                    currSendMailConf = lstMailConf.get(index);
                }
            });
            picker.show();
        }

    }

    /**
     * 将文件列表转为可供接口 接收的 MultipartBody.Part 列表
     */
    public List<MultipartBody.Part> filesToMultipartBodyParts(List<File> files) {
        // Each file becomes one form-data part named file, carrying its own file name; an empty
        // list gives no parts.
        List<MultipartBody.Part> parts = new ArrayList<>(files.size());
        for (File file : files) {
            // The type is guessed from the file name alone, so a name without an extension falls
            // back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            RequestBody requestBody =
            RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file);

            MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
            parts.add(part);
        }
        return parts;
    }


    /**
     * 发送邮件
     */
    @OnClick(R.id.send_mail)
    public void sendMail() {
        String uuid = ConfigUtils.getUUID(this);

        if (arrayMailConf == null) {
            // the accounts were never loaded (request pending or failed): load them again
            getMailConf();
            showToast("正在获取邮箱配置，请稍后再试");
            return;
        }

        // Reached only after a load that finished and returned no accounts.
        if (lstMailConf.size() <= 0) {

            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("消息")
                    .setMessage(
                            "没有配置邮箱，不能发送邮件，是否现在设置？")
                    .setPositiveButton("设置",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent intent = new Intent(
                                            WriteMailActivity.this,
                                            SetMailActivity.class);
                                    startActivity(intent);
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }

                            }).create().show();
            return;
        }

        if (this.currSendMailConf == null) {
            this.currSendMailConf = lstMailConf.get(0);
        }


        // Recipient and subject must be non-empty; the body may be empty and is then sent as an
        // empty string.
        if (TextUtils.isEmpty(edtRecvs.getText())) {
            showToast("请录入接收人");
            return;
        }

        if (TextUtils.isEmpty(edtSubject.getText())) {
            showToast("请录入主题");
            return;
        }

        String subject = edtSubject.getText().toString();
        // The recipient text goes to the server as entered, except that each name that
        // setReciveUserName put in for a picked user goes as that user's mail address.
        String sendTo = edtRecvs.getText().toString();
        if (_selUsers != null) {
            for (OrgManager user : _selUsers) {
                // For picked users A and B the box reads "A；B；" and becomes A's mail, ";", B's
                // mail, ";". The match needs the full-width separator that setReciveUserName
                // writes, so a name the user retyped with an ASCII semicolon goes through
                // unchanged.
                sendTo = sendTo.replace(user.getName() + "；", user.getMail() + ";");
            }
        }
        String content = "";
        if (!TextUtils.isEmpty(edtContent.getText())) {
            content = edtContent.getText().toString();
        }


        // The chosen account is identified to the server by its id, not by its address.
        String confid = String.valueOf(currSendMailConf.getId());
        // Each text field is sent as its own part; writeMail takes them in this order, with the
        // account id before the recipients.
        RequestBody requestBodyuuid = RequestBody.create(MediaType.parse("multipart/form-data"), uuid);
        RequestBody requestBodysubject = RequestBody.create(MediaType.parse("multipart/form-data"), subject);
        RequestBody requestBodycontent = RequestBody.create(MediaType.parse("multipart/form-data"), content);
        RequestBody requestBodysendTo = RequestBody.create(MediaType.parse("multipart/form-data"), sendTo);
        RequestBody requestBodymailconfid = RequestBody.create(MediaType.parse("multipart/form-data"), confid);
        // OkHttp reads the attachment files only when it writes the request body, not here.
        List<MultipartBody.Part> files = filesToMultipartBodyParts(this.lstFilesPath);

        Call<ComResult> call = mailService.writeMail(requestBodyuuid, requestBodysubject, requestBodycontent, requestBodymailconfid, requestBodysendTo, files);


        call.enqueue(new retrofit2.Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                ComResult body = response.body();
                // Only code "0" counts as success and closes the screen. A non-zero code or a null
                // body shows a failure message and keeps the draft.
                if (body != null && "0".equalsIgnoreCase(body.getCode())) {
                    showToast("发送邮件成功");
                    finish();
                } else {
                    showToast("发送邮件失败");
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                // Network and conversion errors also keep the screen open with the draft in place.
                showToast("发送邮件失败");
            }
        });
    }

    @OnClick(R.id.pnlAttachment)
    public void selectFile() {
        // Request code 1 ties this pick to the attachment branch of onActivityResult.
        Intent in1 = new Intent(Intent.ACTION_GET_CONTENT);

        //无类型限制
        in1.setType("*/*");
        in1.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(in1, 1);
    }

    /**
     * 选择收件人
     */
    @OnClick(R.id.shoujian2)
    public void selectPerson() {
        Intent intent = new Intent(this, DeptUsersMainActivity.class);

        // The current selection goes out under selUsers, the same key onActivityResult reads the
        // new selection from; 1111 identifies the reply.
        intent.putExtra("isMutil", "1");
        intent.putExtra("isShowChatting", false);
        intent.putExtra("isGetNoticeReceiver", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selUsers", (Serializable) _selUsers);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The user-picker reply is taken whenever it carries data, whatever its result code; the
        // file reply needs RESULT_OK.
        if (requestCode == 1111 && data != null) {
            // Replaces the whole selection; an empty or null list leaves the recipient box text as
            // it was, since setReciveUserName writes only for a non-empty list.
            _selUsers = (List<OrgManager>) data
                    .getSerializableExtra("selUsers");
            setReciveUserName();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri fileUri = data.getData();
            // The content URI is turned into a file path, and the file is attached only if that
            // path exists on disk.
            String path = FileUtils.getPath(this, fileUri);

            File f = new File(path);
            if (f.exists()) {
                lstFilesPath.add(f);
            }
        }
    }

    /**
     * Joins the picked users' mail addresses, each followed by an ASCII semicolon.
     */
    private String getMailsStr() {
        String mails = "";
        if (_selUsers != null && _selUsers.size() > 0) {
            for (OrgManager user : _selUsers) {
                mails += user.getMail().toString() + ";";
            }
        }

        return mails;
    }

    /**
     * Each name is followed by a full-width semicolon, the separator sendMail looks for when it
     * swaps names for addresses.
     */
    private void setReciveUserName() {
        String usernames = "";
        if (_selUsers != null && _selUsers.size() > 0) {
            for (OrgManager user : _selUsers) {
                usernames += user.getName() + "；";
            }
            edtRecvs.setText(usernames);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


}
