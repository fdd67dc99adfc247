/*
 * Shows one notice, identified by the id in the launching intent, with its attachments, comments
 * and read counts, and lets the user confirm receipt, post a comment, set a reminder or open the
 * reader list. onCreate binds the views, attaches two adapters that read the activity's lists
 * directly, then starts three independent Retrofit requests. The detail reply in turn reports the
 * notice as read and starts a fourth request for reader status. Each callback fills one list and
 * refreshes its adapter, whose notifyDataSetChanged override also sets the list's height to fit
 * every row. Replies arrive in whatever order the server answers, so notice stays null until the
 * detail call succeeds.
 */
package com.dalvonix.commandlink.board.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.board.model.Notice;
import com.dalvonix.commandlink.board.model.NoticeAttachment;
import com.dalvonix.commandlink.board.model.NoticeComment;
import com.dalvonix.commandlink.board.model.NoticeReadInfo;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.NoticeService;
import com.dalvonix.commandlink.remind.NewRemindActivity;
import com.dalvonix.commandlink.utils.ConfigUtils;

import io.netty.util.internal.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 公告详情界面
 *
 */

public class NoticeDetailActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.textView11)
    TextView textView11;

    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.tvSendTitle)
    TextView tvSendTitle;
    @BindView(R.id.tvAuthor)
    TextView tvAuthor;
    @BindView(R.id.tvDept)
    TextView tvDept;
    @BindView(R.id.tvSendTime)
    TextView tvSendTime;
    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.lvFile)
    ListView lvFile;
    @BindView(R.id.btnConfirm)
    Button btnConfirm;
    @BindView(R.id.textView27)
    TextView textView27;
    @BindView(R.id.tvBackNum)
    TextView tvBackNum;
    @BindView(R.id.btnMore)
    TextView btnMore;
    @BindView(R.id.tvReNum)
    TextView tvReNum;
    @BindView(R.id.lvReply)
    ListView lvReply;
    @BindView(R.id.etComment)
    EditText etComment;
    @BindView(R.id.btnSendCom)
    Button btnSendCom;

    /**
     * Read from the "noticeID" intent extra before any request starts; every service call in this
     * screen passes it.
     */
    String noticeid;

    /**
     * First element of the detail reply; null until getNoticeDetail succeeds, which is why
     * setRemind checks it.
     */
    Notice notice;

    /**
     * Both adapters read lstcomment and lstAttachment live, so callers change a list first and
     * then call notifyDataSetChanged.
     */
    CommentAdapter commentAdapter;
    AttachmentAdapter attachmentAdapter;

    /**
     * Looked up by name when the activity object is constructed, before onCreate, and shared by
     * every request here.
     */
    NoticeService nService = (NoticeService) NetUtils.getNetService("NoticeService");
    /**
     * Backing list for CommentAdapter; getNoticeComment replaces it and addCurrentComment inserts
     * at index 0, so a locally added comment shows first.
     */
    List<NoticeComment> lstcomment = new ArrayList<>();
    /**
     * Holds the full reader list from getNoticeReader; only its size is shown on this screen.
     */
    List<NoticeReadInfo> lstreadinfo = new ArrayList<>();
    List<NoticeAttachment> lstAttachment = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        // The view fields are null until this bind, so it must come before initToolbar and every
        // other use of them.
        unbinder = ButterKnife.bind(this);
        initToolbar(toolbar, textView11, "公告详情");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        noticeid = intent.getStringExtra("noticeID");
        // Defaults to false, so the confirm button stays visible unless the caller passes
        // "isSendNotice" as true.
        Boolean bl = intent.getBooleanExtra("isSendNotice", false);
        if (Boolean.valueOf(bl)){
            btnConfirm.setVisibility(View.GONE);
        }

        commentAdapter = new CommentAdapter(this);
        attachmentAdapter = new AttachmentAdapter(this);

        // Adapters are attached before the requests start, so each callback only has to refresh
        // its list.
        lvReply.setAdapter(commentAdapter);
        lvFile.setAdapter(attachmentAdapter);

        // The three requests run concurrently and none waits for another; getNoticeReader is
        // started only from the detail callback.
        getNoticeDetail();
        getNoticeComment();
        getNoticeFile();

        lvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every attachment opens in the picture viewer by path and name; no file type is
                // checked.
                NoticeAttachment attachment = (NoticeAttachment)attachmentAdapter.getItem(position);
                Intent intent = new Intent(NoticeDetailActivity.this, NoticeShowPicActivity.class);
                intent.putExtra("picturePath", attachment.getPath());
                intent.putExtra("pictureName", attachment.getName());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notice_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        item.setChecked(true);
        // Only the reminder item is handled here; any other id falls through to the base class.
        if (id == R.id.item_setremind) {
            setRemind();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the loaded notice's title and content to NewRemindActivity with source type "3"; if
     * the detail reply has not arrived, it only shows a toast.
     */
    private void setRemind() {
        if (notice==null){
            showToast("为获取到当前的公告信息");
            return;
        }
        Intent intent = new Intent(NoticeDetailActivity.this, NewRemindActivity.class);
        intent.putExtra("title", notice.getTitle());
        intent.putExtra("content", notice.getContent());
        intent.putExtra("remindfromtype", "3");
        startActivity(intent);
    }

    /**
     * Replaces the attachment list when the server returns at least one item; a null or empty
     * body, which includes an HTTP error reply, hides the list instead. A network failure leaves
     * the list as it was and only shows a toast.
     */
    private void getNoticeFile() {
        nService.getnoticefile(noticeid).enqueue(new Callback<List<NoticeAttachment>>() {
            @Override
            public void onResponse(Call<List<NoticeAttachment>> call, Response<List<NoticeAttachment>> response) {
                List<NoticeAttachment> attachmentlist = response.body();
                if (attachmentlist!= null && attachmentlist.size() > 0){
                    lvFile.setVisibility(View.VISIBLE);
                    lstAttachment.clear();
                    lstAttachment.addAll(attachmentlist);
                    attachmentAdapter.notifyDataSetChanged();
                } else {
                    lvFile.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<NoticeAttachment>> call, Throwable t) {
                showToast("确认失败:" + t.getMessage());
            }
        });
    }

    /**
     * 向服务器发送收取通知的消息
     * @param status：1 读到 2 确认读到消息
     */
    private void setNoticeStatus(final int status){
        // The user is identified here by the stored UUID, not by getCurrUserId. Status 1 comes
        // from the detail callback, status 2 from the confirm button.
        String useruuid = ConfigUtils.getUUID(this);
        nService.setnoticestatus(noticeid,useruuid,status).enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                // Only a confirm (2) changes the button. It is disabled only when the server
                // answers with code "0".
                ComResult result = response.body();
                if (status==2 && result != null && "0".equals(result.getCode())) {
                    btnConfirm.setBackgroundResource(R.drawable.btn_recv);
                    btnConfirm.setText("已收到");
                    btnConfirm.setEnabled(false);
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                // A failed call only shows a toast; the button is left enabled, so a confirm can
                // be tried again.
                showToast("更新公告读取状态失败:" + t.getMessage());
            }
        });
    }

    @OnClick({R.id.btnConfirm})
    public void confirmRecv(){
        // Each tap sends status 2; the button is disabled only after a reply with code "0", so
        // taps before that send further requests.
        setNoticeStatus(2);
    }

    @OnClick({R.id.btnSendCom})
    public void sendComment() {
        String comment = etComment.getText().toString();
        // Only null or empty text is rejected; text made of spaces passes and is sent.
        if (StringUtil.isNullOrEmpty(comment)) {
            showToast("评论内容不能为空");
            return;
        }
        String senduserid = getCurrUserId().toString();
        Call<ComResult> call = nService.commentnotice(noticeid, senduserid, comment);
        btnSendCom.endBatchEdit();
        call.enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                // A null body means an HTTP error or an unparsable reply; the text stays in the
                // field so the user can edit and resend it.
                ComResult result = response.body();
                if (result==null){
                    showToast("评论失败，评论中不允许输入特殊字符");
                    return;
                }
                showToast(result.getMessage());
                // Must run before the field is cleared, because addCurrentComment reads the
                // comment text from etComment, not from the value that was sent.
                addCurrentComment();
                etComment.setText("");
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                showToast("评论失败:" + t.getMessage());
            }
        });
    }

    /**
     * Shows the sent comment without reloading from the server. It inserts a new entry at the top
     * with the stored username and the current time, updates the count label, and refreshes the
     * list, which also resizes it.
     */
    public void addCurrentComment() {
        NoticeComment comment = new NoticeComment();
        comment.setComment(etComment.getText().toString());
        comment.setName(ConfigUtils.getUsername(this));
        // Three spaces separate the date part from the time part; no avatar URL is set on this
        // entry.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        comment.setTime(formatter.format(curDate));
        lstcomment.add(0, comment);
        // The count comes from the local list size, e.g. 4 loaded comments plus this one gives
        // "共5条回复".
        tvReNum.setText("共"+lstcomment.size()+"条回复");
        commentAdapter.notifyDataSetChanged();
        InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard if it is open.
        imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
    }

    @OnClick(R.id.btnMore)
    public void gotoReadInfo() {
        Intent intent = new Intent(this, NoticeReadInfoActivity.class);
        // The id is passed under the lowercase key "noticeid".
        intent.putExtra("noticeid", noticeid);
        startActivity(intent);
    }

    /**
     * Only the first notice in the reply is shown. A null or empty reply changes nothing and
     * leaves notice null.
     */
    public void getNoticeDetail(){
        nService.getnoticedetail(noticeid,getCurrUserId()).enqueue(new Callback<List<Notice>>() {
            @Override
            public void onResponse(Call<List<Notice>> call, Response<List<Notice>> response) {
                List<Notice> nlist =response.body();
                if (nlist!=null && nlist.size()>0){
                    notice = nlist.get(0);
                    tvSendTitle.setText(notice.getTitle());
                    tvSendTime.setText(notice.getMktime());
                    tvAuthor.setText(notice.getName());
                    tvContent.setText(notice.getContent());
                    tvDept.setText(notice.getDeptName());
                    // ifGet 0 sends status 1 to the server; 2 shows the button as already
                    // confirmed; null or any other value leaves the button as it is.
                    if (notice.ifGet()!=null && notice.ifGet()==0){
                        setNoticeStatus(1);
                    } else if (notice.ifGet()!=null && notice.ifGet()==2) {
                        btnConfirm.setBackgroundResource(R.drawable.btn_recv);
                        btnConfirm.setText("已收到");
                        btnConfirm.setEnabled(false);
                    }
                    // Started here rather than in onCreate, so reader counts load only after a
                    // non-empty detail reply.
                    getNoticeReader();
                }
            }
            @Override
            public void onFailure(Call<List<Notice>> call, Throwable t) {
                showToast("获取公告详细信息失败:" + t.getMessage());
            }
        });
    }

    public void getNoticeComment() {
        nService.getnoticecomment(noticeid).enqueue(new Callback<List<NoticeComment>>() {
            @Override
            public void onResponse(Call<List<NoticeComment>> call, Response<List<NoticeComment>> response) {
                List<NoticeComment> commentlistresult = response.body();
                // A null or empty reply leaves the current comments and the count label unchanged.
                if (commentlistresult!= null && commentlistresult.size() > 0){
                    lstcomment.clear();
                    lstcomment.addAll(commentlistresult);
                    commentAdapter.notifyDataSetChanged();
                    int num = lstcomment.size();
                    tvReNum.setText("共"+num+"条回复");
                }
            }

            @Override
            public void onFailure(Call<List<NoticeComment>> call, Throwable t) {
                showToast("获取评论列表失败:" + t.getMessage());
            }
        });
    }

    /**
     * A reader counts as having read when ifget is neither null nor 0; e.g. five entries with 0,
     * 1, 2, null, 1 give "3人已读/共5人".
     */
    public void getNoticeReader(){
        nService.getreadstatus(noticeid).enqueue(new Callback<List<NoticeReadInfo>>() {
            @Override
            public void onResponse(Call<List<NoticeReadInfo>> call, Response<List<NoticeReadInfo>> response) {
                List<NoticeReadInfo> lst = response.body();
                if (lst!=null && lst.size() >0){
                    // Collects readers only to count them; the list itself is not kept.
                    List<NoticeReadInfo> readlst = new ArrayList<>();
                    lstreadinfo.clear();
                    lstreadinfo.addAll(lst);
                    for (int i=0;i<lst.size();i++) {
                        NoticeReadInfo readinfo = lst.get(i);
                        if (readinfo.getIfget() != null && readinfo.getIfget() != 0) {
                            readlst.add(readinfo);
                        }
                    }
                    // %s formats each int count as plain decimal text.
                    tvBackNum.setText(String.format("%s人已读/共%s人",readlst.size(),lstreadinfo.size()));
                }
            }

            @Override
            public void onFailure(Call<List<NoticeReadInfo>> call, Throwable t) {
                showToast("获取读者列表失败:" + t.getMessage());
            }
        });
    }

    /**
     * Sets the list's height to the sum of every row's natural height plus the dividers between
     * rows, so all rows fit without the list scrolling on its own; e.g. three 60px rows with 2px
     * dividers give 60*3 + 2*2 = 184px.
     */
    private void setCommentListViewHight() {
        // 固定列表高度
        int totalHeight = 0;
        for (int i = 0; i < commentAdapter.getCount(); i++) {
            // Each row is inflated fresh with no recycled view, so every refresh costs one
            // inflation per item.
            View listItem = commentAdapter.getView(i, null, lvReply);
            // measure(0, 0) passes UNSPECIFIED specs, letting each row report its own preferred
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // 获取listview的布局参数
        ViewGroup.LayoutParams params = lvReply.getLayoutParams();
        params.height = totalHeight + lvReply.getDividerHeight()
                * (commentAdapter.getCount() - 1);
        // 设置高度
        lvReply.setLayoutParams(params);

    }

    /**
     * Same height calculation applied to the attachment list; it runs on every attachment refresh
     * through the adapter's notifyDataSetChanged.
     */
    private void setAttachmentListViewHight() {
        // 固定列表高度
        int totalHeight = 0;
        for (int i = 0; i < attachmentAdapter.getCount(); i++) {
            View listItem = attachmentAdapter.getView(i, null, lvFile);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // 获取listview的布局参数
        ViewGroup.LayoutParams params = lvFile.getLayoutParams();
        params.height = totalHeight + lvFile.getDividerHeight()
                * (attachmentAdapter.getCount() - 1);
        // 设置高度
        lvFile.setLayoutParams(params);
    }

    /**
     * Adapter over lstAttachment that shows only each file's name.
     */
    class AttachmentAdapter  extends BaseAdapter {

        LayoutInflater inflater;

        public AttachmentAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lstAttachment.size();
        }

        @Override
        public Object getItem(int i) {
            return lstAttachment.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row stores its frame as the view's tag and a recycled row reads it back, so
            // the row's views are looked up only once.
            NoticeDetailAttachmentFrame frame = null;
            if (view==null) {
                // Inflated with no parent, so layout params set on the row's XML root are not
                // applied.
                view = inflater.inflate(R.layout.notice_detail_file_list,null);
                frame = new NoticeDetailAttachmentFrame(view);
                view.setTag(frame);
            } else {
                frame = (NoticeDetailAttachmentFrame)view.getTag();
            }
            NoticeAttachment attachment = lstAttachment.get(i);
            frame.filename.setText(attachment.getName());
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Every data change also resizes the list; the callers run in Retrofit callbacks,
            // which on Android are delivered on the main thread.
            setAttachmentListViewHight();
        }
    }

    /**
     * Adapter over lstcomment, using the same row-holder pattern and the same resize on every
     * change as AttachmentAdapter.
     */
    class CommentAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public CommentAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lstcomment.size();
        }

        @Override
        public Object getItem(int i) {
            return lstcomment.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            NoticeDetailCommentFrame frame = null;
            if (view==null){
                view = inflater.inflate(R.layout.notice_detail_comment_model,null);
                frame = new NoticeDetailCommentFrame(view);
                view.setTag(frame);
            }else {
                frame = (NoticeDetailCommentFrame)view.getTag();
            }
            NoticeComment comment = lstcomment.get(i);
            frame.author.setText(comment.getName());
            frame.content.setText(comment.getComment());
            frame.time.setText(comment.getTime());
            // A present avatar URL is loaded through the base class helper; otherwise the default
            // icon is set, which also replaces any image left in a recycled row.
            if (!StringUtil.isNullOrEmpty(comment.getAvatarurl())) {
                LoadPictureToImageViewByUrl(comment.getAvatarurl(), frame.head);
            } else {
                frame.head.setImageResource(R.mipmap.icon_user_photo);
            }
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Resizes after every change, including the single insert from addCurrentComment.
            setCommentListViewHight();
        }
    }

}
