/*
 * Shows one mail on a detail screen and lets the user forward it or send a short reply. onCreate
 * reads a MailInfo and a sent-or-received flag from the launching Intent and draws the header and
 * HTML body at once. It then asks the server for the full mail. When that answer arrives, it
 * replaces the shared mail field, fills the attachment panel and draws the screen again. A
 * received mail whose flag is 0 also triggers setInMailStatus. View fields are bound in onCreate
 * and may be null by the time a network callback runs, so that callback checks a view for null
 * first.
 */
package com.dalvonix.commandlink.mail.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.mail.model.Attachment;
import com.dalvonix.commandlink.mail.model.MailInfo;
import com.dalvonix.commandlink.mail.model.ReciveOneMail;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.MailService;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.utils.AvatarCacheUtils;
import com.dalvonix.commandlink.utils.ConfigUtils;

import io.netty.util.internal.StringUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MailDetailActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.detail_img)
    ImageView detail_img;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.date_time)
    TextView dateTime;
    @BindView(R.id.content_mail)
    WebView contentMail;
    @BindView(R.id.fujian1)
    TextView fujian1;
    @BindView(R.id.fujianContent)
    TextView fujianContent;
    @BindView(R.id.pnlAttachment)
    LinearLayout pnlAttachment;
    @BindView(R.id.write)
    EditText write;
    @BindView(R.id.zhuanfa)
    LinearLayout zhuanfa;
    @BindView(R.id.zf)
    RelativeLayout zf;
    @BindView(R.id.send)
    TextView send;
    @BindView(R.id.relativeLayout2)
    RelativeLayout relativeLayout2;
    @BindView(R.id.img_return)
    ImageView imgReturn;
    @BindView(R.id.img_more)
    ImageView imgMore;
    @BindView(R.id.relativeLayout)
    RelativeLayout relativeLayout;

    ReciveOneMail reciveOneMail;
    /**
     * Set once per activity instance, when field initialisers run at construction, before
     * onCreate.
     */
    MailService mailService = (MailService) NetUtils.getNetService("MailService");
    MailInfo mail; //邮件实体类实例
    /**
     * Chooses both the fetch endpoint, received or sent, and whose avatar the header shows.
     */
    Boolean isSendedMail = false; //邮件是否为已发送过的邮件
    /**
     * Cleared and refilled on each fetch that returns attachments, so it mirrors the latest server
     * answer and does not accumulate.
     */
    List<Attachment> lstAttach = new ArrayList<Attachment>(); //邮件的附件列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_detail);
        // Must follow setContentView, since the views are looked up in the layout that call
        // inflates.
        unbinder = ButterKnife.bind(this);
        initToolbar(toolbar, tvTitle, "邮件详情");

        //初始化数据
        Intent intent = this.getIntent();
        // The header is first drawn from this Intent copy, and the server copy fetched below later
        // replaces it.
        mail = (MailInfo) intent.getSerializableExtra("mail");
        //是否为已发送邮件
        isSendedMail = intent.getBooleanExtra("isSendedMail", false);

        initMailInfo();
        initMailAttachments();

        //判断读信状态
        if(mail.getFlag() != null && mail.getFlag() == 0) {
            // Reached only for an explicit flag of 0; a null flag or any other value skips the
            // status call.
            setMailStatus();
        }
    }

    //初始化mail的附件
    private void initMailAttachments() {
        //若没有id或者附件标记为0则代表没有附件，直接返回
        if(mail == null || mail.getId() == null || (mail.getAttachflag() != null && mail.getAttachflag() == 0)) {
            // A null attachflag does not count as 0, so such a mail still goes on to the fetch
            // below.
            pnlAttachment.setVisibility(View.GONE);
            return;
        }

        //异步获取附件
        Call<MailInfo> call;
        // Received and sent mails come from different endpoints, both keyed by ConfigUtils.getUUID
        // and the mail id.
        if(!isSendedMail) {
            //接收到的邮件
            call = mailService.getOneMail(ConfigUtils.getUUID(this), mail.getId());
        } else {
            //发送的邮件
            call = mailService.getOneOutMail(ConfigUtils.getUUID(this), mail.getId());
        }

        call.enqueue(new Callback<MailInfo>() {
            @Override
            public void onResponse(Call<MailInfo> call, Response<MailInfo> response) {
                // Retrofit gives a null body for a non-2xx reply, which the check below treats as
                // nothing to show.
                MailInfo mailData = response.body();
                // Views are unbound once the screen is destroyed, so a late response is ignored.
                if(contentMail == null) return;
                if(mailData == null) return;

                List<Attachment> attachments = mailData.getAttachments();
                // A missing or empty list hides the panel, even when the Intent copy did not mark
                // the mail as having no attachments.
                if(attachments != null && attachments.size() > 0) {
                    pnlAttachment.setVisibility(View.VISIBLE);
                    lstAttach.clear();
                    lstAttach.addAll(attachments);
                    // Writes the numbered names of the freshly copied list into fujianContent.
                    setAttachFileName();
                } else {
                    pnlAttachment.setVisibility(View.GONE);
                }

                //更新邮件信息
                mail = mailData;
                // The fetched mail overwrites the Intent copy, so forwarding and replying from now
                // on use server data. The header, body and avatar are drawn again from it.
                initMailInfo();
            }

            // A failed fetch changes nothing, and the screen keeps what the Intent copy drew.
            @Override
            public void onFailure(Call<MailInfo> call, Throwable t) {}
        });
    }

    //设置邮件的基本信息
    private void initMailInfo() {
        // When mail is null, the views keep their layout defaults.
        if(mail != null) {
            title.setText(mail.getSubject());
            name.setText(mail.getFromname());
            dateTime.setText(mail.getSendTime());
            // A null base URL loads the body as a standalone HTML page, decoded as UTF-8.
            contentMail.loadDataWithBaseURL(null, mail.getContent(), "text/html", "UTF-8", null);

            // A received mail shows the sender's avatar, and a sent mail shows the recipient's.
            String uuid = !isSendedMail ? mail.getFromuuid() : mail.getTouuid();
            String url = "";
            if(!StringUtil.isNullOrEmpty(uuid)) {
                url = AvatarCacheUtils.get(uuid);
            }

            // The default user icon is used both when there is no uuid and when AvatarCacheUtils
            // returns an empty or null url for it.
            if(!StringUtil.isNullOrEmpty(url)) {
                LoadPictureToImageViewByUrl(url, detail_img);
            } else {
                detail_img.setImageResource(R.mipmap.icon_user_photo);
            }
        }
    }

    //更改邮件的状态
    public void setMailStatus() {
        // The reply is ignored either way, so the screen looks the same whether the call succeeds
        // or fails.
        Call<ComResult> call = mailService.setInMailStatus(ConfigUtils.getUUID(this), mail.getId());
        call.enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {}

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {}
        });
    }

    //设置附件文件的名称
    public void setAttachFileName() {
        StringBuffer sb = new StringBuffer();
        for(Attachment file: lstAttach){
            // The number is the item's list position plus one, so attachments a.pdf and b.png give
            // "1、a.pdf  2、b.png  ", each name followed by two spaces.
            int index = lstAttach.indexOf(file) + 1;
            sb.append(String.valueOf(index)+"、" + file.getFilename());
            sb.append("  ");
        }

        fujianContent.setText(sb.toString());
    }

    @OnClick(R.id.pnlAttachment)
    public void openAttachment() {
        //显示邮件附件文件列表
        Intent intent = new Intent(this, MailFolderActivity.class);
        // Only the mail id is handed to MailFolderActivity, as a string under "mailid".
        intent.putExtra("mailid", String.valueOf(mail.getId()));
        startActivity(intent);
    }

    @OnClick(R.id.img_return)
    public void doReturn(){
        // Like doMore, this only shows a toast and neither closes the screen nor opens anything.
        showToast("点击成功");
    }

    @OnClick(R.id.img_more)
    public void doMore(){
        showToast("点击成功");
    }

    @OnClick(R.id.zhuanfa)
    public void doZF(){
        //转发
        Intent intent = new Intent(this, WriteMailActivity.class);
        // The whole mail goes to WriteMailActivity with isRelay set to true. If the fetch has
        // already returned, this is the server copy.
        intent.putExtra("mail", mail);
        intent.putExtra("isRelay", true);
        startActivity(intent);
    }

    @OnClick(R.id.send)
    public void doSend(){
        //回复
        replyMailToSender();
    }

    //回复发送方邮件
    private void replyMailToSender() {
        //设置参数
        if(StringUtil.isNullOrEmpty(write.getText().toString())) {//没有输入回复信息
            // The raw field text is checked, so a reply made only of spaces still passes.
            showToast("请输入回复内容");
            return;
        }

        // The typed text comes first, then a horizontal rule and the original HTML body, so the
        // server receives a single HTML string.
        String content = write.getText().toString() + "<br/><br/><hr/><br/>以下是原邮件内容：<br/>" + mail.getContent();
        String mailconfid = String.valueOf(mail.getMailconfid());

        // Each field goes out as its own form-data part. The sender is the current user, and the
        // reply is addressed to the original mail's from-address with the subject prefixed by "回复
        // ".
        RequestBody fromuuidBody =RequestBody.create(MediaType.parse("multipart/form-data"), getCurrUserId());
        RequestBody subjectBody =RequestBody.create(MediaType.parse("multipart/form-data"), "回复 " + mail.getSubject());
        RequestBody contentBody =RequestBody.create(MediaType.parse("multipart/form-data"), content);
        RequestBody toaddressBody =RequestBody.create(MediaType.parse("multipart/form-data"), mail.getFromaddress());
        RequestBody mailconfidBody =RequestBody.create(MediaType.parse("multipart/form-data"), mailconfid);
        // Left empty, so a reply never carries attachments.
        List<MultipartBody.Part> attachList = new ArrayList<>();

        //调用接口
        Call<ComResult> call = mailService.writeMail(fromuuidBody, subjectBody, contentBody, mailconfidBody, toaddressBody, attachList);
        call.enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                ComResult result = response.body();
                // Only code "0" counts as success. Any other code or a missing body reports failure.
                if(result != null && "0".equalsIgnoreCase(result.getCode())) {
                    showToast("回复邮件成功");
                } else {
                    showToast("回复邮件失败");
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                // A network error shows the same message as a reply the server rejected.
                showToast("回复邮件失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Child views are removed before destroy, as WebView teardown expects, and this runs before
        // super.onDestroy unbinds the fields.
        contentMail.removeAllViews();
        contentMail.destroy();

        super.onDestroy();
    }
}
