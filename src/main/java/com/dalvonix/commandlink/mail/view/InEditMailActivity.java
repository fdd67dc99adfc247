/*
 * Lets the user select mails from a list passed in by the caller, mark the selection read or
 * delete it on the server, and hand the outcome back when the screen closes. onCreate copies the
 * incoming MailInfo list into EditMailInfo items held in mailInfoList, which the adapter rows and
 * the action handlers share; each row's selection flag lives on its item. The mark-read and delete
 * handlers join the selected ids and send one Retrofit call. On a success code they update
 * mailInfoList and record the affected items in readMailInfos or deleteMailInfos. finish packs
 * those two lists into the result intent.
 */
package com.dalvonix.commandlink.mail.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.mail.model.EditMailInfo;
import com.dalvonix.commandlink.mail.model.MailInfo;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.MailService;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.utils.AvatarCacheUtils;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.DateUtils;
import com.squareup.picasso.Picasso;
import com.tencent.bugly.crashreport.CrashReport;

import io.netty.util.internal.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InEditMailActivity extends BaseActivity {
    @BindView(R.id.txTitle)
    TextView txTitle;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.finish)
    TextView finish;
    @BindView(R.id.all_button)
    TextView allButton;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.setReaded)
    TextView setReaded;
    @BindView(R.id.delete)
    TextView delete;
    @BindView(R.id.mailList)
    ListView mailListView;
    @BindView(R.id.marginTxt)
    TextView marginTxt;
    /**
     * Reused for every delete confirmation. Only the title and negative button are set once; the
     * message and positive action are set on each use.
     */
    AlertDialog.Builder builder;
    /**
     * Built in onCreate before the adapter is attached, since every adapter method reads it. Items
     * are removed from it after a successful delete.
     */
    List<EditMailInfo> mailInfoList = null;
    /**
     * True when the list holds sent mail. It hides the mark-read action and switches the first
     * argument of the delete request.
     */
    boolean isSendedMail = false;
    /**
     * Items removed by successful deletes, returned to the caller by finish.
     */
    List<EditMailInfo> deleteMailInfos = new ArrayList<>();
    /**
     * Items marked read by successful mark-read calls, returned to the caller by finish.
     */
    List<EditMailInfo> readMailInfos = new ArrayList<>();

    MailAdapter adapter;
    MailService mailService = (MailService) NetUtils.getNetService("MailService");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_in_edit);
        unbinder = ButterKnife.bind(this);
        initDialog();
        Intent intent = getIntent();
        // The caller must supply the list under 'mailList'. A missing extra yields null, which the
        // copy loop cannot iterate.
        getEditMailInfoListByMailInfoList((List<MailInfo>) intent.getSerializableExtra("mailList"));
        isSendedMail = intent.getBooleanExtra("isSendedMail", false);
        // For sent mail, the mark-read button is hidden together with the spacer text next to it.
        if (isSendedMail)
        {
            setReaded.setVisibility(View.GONE);
            marginTxt.setVisibility(View.GONE);
        }

        adapter = new MailAdapter(this);
        mailListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    private void initDialog() {
        builder = new AlertDialog.Builder(this);
        builder.setTitle("警告");
        builder.setNegativeButton("取消", null);
    }

    /**
     * Wraps each incoming MailInfo in a new EditMailInfo via copyFromMailInfo, replacing
     * mailInfoList entirely and keeping the input order.
     */
    private void getEditMailInfoListByMailInfoList(List<MailInfo> mailInfoList) {
        this.mailInfoList = new ArrayList<>();
        for (MailInfo mailInfo : mailInfoList) {
            EditMailInfo  editMailInfo = new EditMailInfo();
            editMailInfo.copyFromMailInfo(mailInfo);
            this.mailInfoList.add(editMailInfo);
        }
    }

    /**
     * The loop compiles because EditMailInfo is assignable to MailInfo, so the same objects are
     * added to the new list rather than copies.
     */
    private List<MailInfo> getMailInfoListByEditMailInfoList(List<EditMailInfo> mailInfoList) {
        List<MailInfo> newList = new ArrayList<>();
        for (MailInfo mailInfo : mailInfoList) {
            newList.add(mailInfo);
        }
        return newList;
    }

    /**
     * Flipped only by doAllbutton, so it records the last press of that button, not whether every
     * row is currently selected.
     */
    boolean isSelAll = false;
    @OnClick(R.id.all_button)
    public void doAllbutton() {
        // Sets every item's flag to the opposite of the current isSelAll, refreshes the rows, then
        // swaps the button label to match the new state.
        if (!isSelAll) {
            for (EditMailInfo mailInfo : mailInfoList) {
                mailInfo.setSelTag(true);
            }
            adapter.notifyDataSetChanged();
        } else {
            for (EditMailInfo mailInfo : mailInfoList) {
                mailInfo.setSelTag(false);
            }
            adapter.notifyDataSetChanged();
        }
        isSelAll = !isSelAll;
        allButton.setText(isSelAll ? "取消全选" : "全选");
    }

    @OnClick(R.id.finish)
    public void doFinish() {
        finish();
    }

    @OnClick(R.id.setReaded)
    public void doBiao() {
        // An empty id string means no item is selected, so the handler shows a toast and sends
        // nothing.
        final String selMailIds = getSelMailIds();
        if (StringUtil.isNullOrEmpty(selMailIds)) {
            showToast("未选中任何邮件");
            return;
        }

        showWait();
        // The request carries the device UUID from ConfigUtils and the joined ids, e.g. '12;15;'.
        mailService.setMultiMailStatus(ConfigUtils.getUUID(InEditMailActivity.this), selMailIds).enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                // The wait indicator is hidden before the empty-response check.
                hideWait();
                if (response == null || response.body() == null)
                    return;

                showToast(response.body().getMessage());

                // Only code '0' updates local state. The selection is read again at response time:
                // each selected item gets flag 1, which hides its unread dot in getView, and is
                // recorded for the result.
                if (response.body().getCode().equals("0")) {
                    for (EditMailInfo mailInfo : mailInfoList) {
                        if (mailInfo.getSelTag()){
                            mailInfo.setFlag(1);
                            readMailInfos.add(mailInfo);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                // The wait indicator is hidden on failure too.
                hideWait();
                showToast("标为已读操作失败：" + t.getMessage());
            }
        });
    }

    @OnClick(R.id.delete)
    public void doShan() {
        final String mailids = getSelMailIds();
        if (StringUtil.isNullOrEmpty(mailids)) {
            showToast("未选中任何邮件");
            return;
        }
        // The positive button is replaced on each press, so the dialog deletes the ids captured
        // for this press, not an earlier one.
        builder.setMessage("确定删除吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DoDeleteMails(mailids);
            }
        });

        builder.show();
    }

    private void DoDeleteMails(String mailids) {
        showWait();
        // The first argument is '0' for sent mail and '1' otherwise.
        mailService.deleteMultiMail(isSendedMail ? "0" : "1", mailids).enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                hideWait();
                if (response == null || response.body() == null)
                    return;
                showToast(response.body().getMessage());

                if (response.body().getCode().equals("0")) {
                    // Iterating from the end keeps the indices not yet visited valid as selected
                    // items are removed.
                    for (int i = mailInfoList.size() - 1; i >= 0; i--) {
                        EditMailInfo mailInfo = mailInfoList.get(i);
                        if (mailInfo.getSelTag()) {
                            mailInfoList.remove(mailInfo);
                            deleteMailInfos.add(mailInfo);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                hideWait();
                showToast("删除邮件操作失败：" + t.getMessage());
            }
        });
    }

    /**
     * Appends each selected item's id followed by ';', in list order: selecting items 12 and 15
     * gives '12;15;'. Returns an empty string when nothing is selected.
     */
    private String getSelMailIds() {
        StringBuilder sb =new StringBuilder("");
        for (EditMailInfo mailInfo : mailInfoList) {
            if (mailInfo.getSelTag())
                sb.append(mailInfo.getId() + ";");
        }

        return sb.toString();
    }

    /**
     * Any close through finish, including the finish button, returns RESULT_OK with the deleted
     * and read items under 'deleteMail' and 'readMail'.
     */
    @Override
    public void finish() {
        Bundle bundle = new Bundle();
        // The helper returns an ArrayList, which is Serializable, so this cast holds.
        bundle.putSerializable("deleteMail", (Serializable) getMailInfoListByEditMailInfoList(deleteMailInfos));
        bundle.putSerializable("readMail", (Serializable) getMailInfoListByEditMailInfoList(readMailInfos));
        Intent intent = new Intent();
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Adapts mailInfoList to rows. It reads the activity's field directly, so changes made there
     * appear after notifyDataSetChanged.
     */
    class MailAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        public MailAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mailInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mailInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // An empty list or an out-of-range position gives null, and the row is then returned
            // without being filled.
            EditMailInfo mailInfo = mailInfoList != null && mailInfoList.size() > 0 && position < mailInfoList.size()  ? mailInfoList.get(position) : null;
            ViewHolder viewHolder = null;
            // A fresh row gets a new holder bound to its views and stored as the view tag. A
            // recycled row reuses the holder found in its tag below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_mail_info, null);
                viewHolder = new ViewHolder(convertView, mailInfo);
                convertView.setTag(viewHolder);
            }

            // A tag that is not a ViewHolder throws on the cast. The exception is reported through
            // CrashReport, and a recycled row then stays unfilled.
            try {
                if (convertView.getTag() != null) {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }

            if (viewHolder != null && mailInfo != null) {
                // a recycled row must act on the mail it now shows
                viewHolder.mailInfo = mailInfo;
                viewHolder.title.setText(mailInfo.getSubject());
                viewHolder.name.setText(mailInfo.getFromname());
                viewHolder.dateTime.setText(DateUtils.convertTimeText(mailInfo.getSendTime()));
                viewHolder.contentText.setText(getStringBeginByLength(mailInfo.getContent(), 40));

                // The attachment icon shows only when attachflag is 1. Below, a flag of 0 marks
                // unread mail and shows the dot.
                if (mailInfo.getAttachflag() == 1) {
                    viewHolder.ivAttachment.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(R.drawable.attach).into(viewHolder.ivAttachment);
                } else {
                    viewHolder.ivAttachment.setVisibility(View.GONE);
                }

                if (mailInfo.getFlag() == 0) {
                    viewHolder.ivReadStatus.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(R.mipmap.circle).into(viewHolder.ivReadStatus);
                } else {
                    viewHolder.ivReadStatus.setVisibility(View.GONE);
                }

                //附件标志和状态标志都不存在，则隐藏整个layout
                if (mailInfo.getFlag() == 0 || mailInfo.getAttachflag() == 1) {
                    viewHolder.mailStatusLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mailStatusLayout.setVisibility(View.GONE);
                }

                // The avatar path comes from AvatarCacheUtils keyed by the sender UUID. With no
                // UUID or no cached path, the default user icon is set, which also replaces any
                // avatar left on a recycled row.
                String userUUID = mailInfo.getFromuuid();
                String avatarPath = "";
                if (!StringUtil.isNullOrEmpty(userUUID)) {
                    avatarPath = AvatarCacheUtils.get(userUUID);
                }
                if (!StringUtil.isNullOrEmpty(avatarPath)) {
                    LoadPictureToImageViewByUrl(avatarPath, viewHolder.userImage);
                } else {
                    viewHolder.userImage.setImageResource(R.mipmap.icon_user_photo);
                }

                // The selection icon mirrors the item's selTag, so a recycled row shows the state
                // of the mail it now holds.
                viewHolder.selectLayout.setVisibility(View.VISIBLE);
                if (mailInfo.getSelTag()) {
                    viewHolder.selFlag.setImageResource(R.drawable.icon_user_select);
                } else {
                    viewHolder.selFlag.setImageResource(R.drawable.icon_user_unselect);
                }
            }

            return convertView;
        }

        /**
         * Holds one row's child views plus the item shown, which both click handlers read.
         */
        class ViewHolder {
            @BindView(R.id.ivAttachment)
            ImageView ivAttachment;
            @BindView(R.id.ivReadStatus)
            ImageView ivReadStatus;
            @BindView(R.id.mailStatusLayout)
            RelativeLayout mailStatusLayout;
            @BindView(R.id.date_time)
            TextView dateTime;
            @BindView(R.id.return_button)
            ImageView returnButton;
            @BindView(R.id.name)
            TextView name;
            @BindView(R.id.title)
            TextView title;
            @BindView(R.id.content_text)
            TextView contentText;
            @BindView(R.id.pnlMailInf)
            RelativeLayout pnlMailInfo;
            @BindView(R.id.userImage)
            ImageView userImage;
            @BindView(R.id.selectLayout)
            RelativeLayout selectLayout;
            @BindView(R.id.selFlag)
            ImageView selFlag;

            EditMailInfo mailInfo = null;
            ViewHolder(View view, EditMailInfo mailInfo) {
                this.mailInfo = mailInfo;
                unbinder = ButterKnife.bind(this, view);
            }

            @OnClick(R.id.selFlag)
            void onSelFlagClick() {
                mailInfo.setSelTag(!mailInfo.getSelTag());
                if (mailInfo.getSelTag())
                    selFlag.setImageResource(R.drawable.icon_user_select);
                else
                    selFlag.setImageResource(R.drawable.icon_user_unselect);
            }

            @OnClick(R.id.return_button)
            void OnNavigateClick() {
                Intent intent = new Intent(InEditMailActivity.this, MailDetailActivity.class);
                intent.putExtra("mail", mailInfo);
                intent.putExtra("isSendedMail", isSendedMail);
                startActivity(intent);
                mailInfo.setFlag(1);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
