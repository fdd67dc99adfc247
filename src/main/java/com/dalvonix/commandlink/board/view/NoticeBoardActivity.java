/*
 * Shows the notice list screen with two tabs, received and sent, each backed by its own list that
 * a Retrofit call fills. The noticeType field is the shared switch: getData picks the endpoint by
 * it, NoticeAdapter picks which list to show by it, and deleteNotice and openNoticeDetail choose
 * their behavior by it. Tab clicks, pull-to-refresh and a RESULT_OK return from the compose screen
 * all end in getData, whose reply replaces the requesting tab's list and refreshes the adapter. A
 * long press offers deletion behind a confirm dialog, and a tap opens the detail screen and marks
 * the row read in memory.
 */
package com.dalvonix.commandlink.board.view;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.board.model.Notice;
import com.dalvonix.commandlink.board.model.NoticeType;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.NoticeService;
import com.dalvonix.commandlink.search.SearchActivity;
import com.dalvonix.commandlink.ui.components.promptview.NoticePromptViewManager;
import com.dalvonix.commandlink.ui.components.promptview.PromptViewHelper;
import com.dalvonix.commandlink.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 公告列表页面
 */

public class NoticeBoardActivity extends BaseActivity{

    //全部公告
    List<Notice> lstAllNotice = new ArrayList<Notice>();
    /**
     * Holds the sent tab's notices; lstAllNotice above holds the received tab's.
     */
    List<Notice> lstSelfNotice = new ArrayList<Notice>();
    NoticeAdapter adapter;
    ClipboardManager clipboard;

    @BindView(R.id.btnAdd)
    ImageButton btnAdd;
    @BindView(R.id.tvSend)
    TextView tvSend;
    @BindView(R.id.tvRecv)
    TextView tvRecv;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.search)
    TextView search;
    @BindView(R.id.lvBoardlist)
    ListView lvBoardlist;
    @BindView(R.id.activity_notice_board)
    LinearLayout activityNoticeBoard;
    @BindView(R.id.swipe)
    SwipeRefreshLayout swipe;
    /**
     * Obtained once per activity instance during field initialization, before onCreate runs.
     */
    NoticeService service = (NoticeService) NetUtils.getNetService("NoticeService");
    /**
     * Starts on the received tab. Changing it alone does not redraw the list until
     * notifyDataSetChanged runs.
     */
    NoticeType noticeType = NoticeType.Receive;
    private PopupWindow noticeMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_board);
        // Must come right after setContentView, because the bound fields such as toolbar and
        // lvBoardlist are used on the next lines.
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new NoticeAdapter(this);
        lvBoardlist.setAdapter(adapter);
        // Lets a long press on a row open the context menu built in onCreateContextMenu.
        registerForContextMenu(lvBoardlist);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both lists are emptied and the adapter is told at once, so the list shows blank
                // while only the current tab is fetched again.
                lstSelfNotice.clear();
                lstAllNotice.clear();
                adapter.notifyDataSetChanged();
                getData();
            }
        });

        getData();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 0 is the only entry and is the case that onContextItemSelected's switch handles.
        menu.add(0, 0, 0, "删除公告");
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // Declared final so the dialog's positive button can read the long-pressed position after
        // the menu has closed.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 0:
                String strTips = "公告删除后将无法恢复，确定删除？";
                // Sent notices get a stronger warning, since deleting them also takes the notice
                // away from every recipient.
                if (noticeType == NoticeType.Send)
                    strTips = "您发出的公告删除后将无法恢复，所有接收人将无法再看到该公告，确定删除？";
                new AlertDialog.Builder(this)
                        .setTitle("警告")
                        .setMessage(strTips)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is looked up through the adapter when the user confirms,
                                // so it comes from whichever tab's list noticeType selects at that
                                // moment.
                                Notice delNotice = (Notice) adapter.getItem(info.position);
                                deleteNotice(delNotice);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Deletes on the server according to the tab: the received tab sends status -1 for the notice
     * through setnoticestatus, and the sent tab calls deletenotice. Only a reply whose code is "0"
     * removes the notice from the local list and refreshes. A null body or a network failure shows
     * a failure toast, and any other code shows nothing.
     */
    private void deleteNotice(final Notice delNotice) {
        if (delNotice == null)
            return;
        String uuid = ConfigUtils.getUUID(this);
        if (noticeType == NoticeType.Receive)
        {
            // The Integer id becomes a string by concatenation, so a null id would be sent as the
            // text null.
            service.setnoticestatus(delNotice.getId() + "", uuid, -1).enqueue(new retrofit2.Callback<ComResult>() {
                @Override
                public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                    ComResult rst = response.body();
                    if (rst == null) {
                        showToast("删除公告失败");
                        return;
                    }

                    // getCode must be non-null here, because equals is called on it.
                    if (rst.getCode().equals("0")) {
                        lstAllNotice.remove(delNotice);
                        adapter.notifyDataSetChanged();
                        showToast("删除公告成功");
                    }
                }

                @Override
                public void onFailure(Call<ComResult> call, Throwable t) {
                    showToast("删除公告失败");
                }
            });
        } else {
            service.deletenotice(delNotice.getId() + "", uuid).enqueue(new retrofit2.Callback<ComResult>() {
                @Override
                public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                    ComResult rst = response.body();
                    if (rst == null) {
                        showToast("删除公告失败");
                        return;
                    }

                    if (rst.getCode().equals("0")) {
                        lstSelfNotice.remove(delNotice);
                        removeNoticeById(lstSelfNotice, delNotice.getId());
                        adapter.notifyDataSetChanged();
                        showToast("删除公告成功");
                    }
                }

                @Override
                public void onFailure(Call<ComResult> call, Throwable t) {
                    showToast("删除公告失败");
                }
            });
        }
    }

    /**
     * Removes at most one notice whose id equals noticeId, scanning from the end, so with
     * duplicates the last one is removed. A null or empty list returns at once. Every notice in
     * the list needs a non-null id because getId().equals is called on each, and a null noticeId
     * matches nothing.
     */
    private void removeNoticeById(List<Notice> lstNotices, Integer noticeId)
    {
        if (lstNotices == null || lstNotices.size() <= 0)
            return;

        // Breaking right after the removal keeps the index loop from running on a list that has
        // just shrunk.
        for (int i = lstNotices.size() - 1; i >= 0; i--){
            Notice notice = lstNotices.get(i);
            if (notice.getId().equals(noticeId)){
                lstNotices.remove(notice);
                break;
            }
        }
    }

    /**
     * Switches to the sent tab: the highlight background moves to tvSend and the sent list is
     * fetched, and the reply then refreshes the adapter.
     */
    @OnClick(R.id.tvSend)
    public void gotoSend() {
        noticeType = NoticeType.Send;
        tvSend.setBackgroundResource(R.drawable.headtab_click);
        tvRecv.setBackgroundResource(R.drawable.headtab);
        getData();
    }

    @OnClick(R.id.tvRecv)
    public void gotoRecv() {
        noticeType = NoticeType.Receive;
        tvSend.setBackgroundResource(R.drawable.headtab);
        tvRecv.setBackgroundResource(R.drawable.headtab_click);
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //发送公告成功后，刷新已发送公告界面
        if (resultCode == RESULT_OK) {
            gotoSend();
        }
    }

    @OnClick(R.id.btnAdd)
    public void addNotice() {
        // Request code 0 is passed here, but onActivityResult does not check it.
        Intent intent = new Intent(this, SendNoticeActivity.class);
        //发送公告成功后刷新列表
        startActivityForResult(intent, 0);
    }


    @OnClick(R.id.search)
    //搜索后返回和查询相关的公告列表
    public void gotoSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("searchtype", 3);
        startActivity(intent);
    }

    /**
     * Fetches the current tab's notices, using getallnotice for the received tab and getselfnotice
     * for the sent tab, both keyed by the UUID from ConfigUtils.
     */
    public void getData() {
        String uuid = ConfigUtils.getUUID(this);
        Call<List<Notice>> call;
        // The reply goes to the list of the tab that asked, even when the user has switched tabs
        // since.
        final NoticeType requested = noticeType;
        if (noticeType == NoticeType.Receive)
            call = service.getallnotice(uuid);
        else
            call = service.getselfnotice(uuid);

        call.enqueue(new retrofit2.Callback<List<Notice>>() {
            @Override
            public void onResponse(Call<List<Notice>> call, final Response<List<Notice>> response) {
                final List<Notice> rst = response.body();
                // The spinner stops before the null check, so a reply with an empty body still
                // ends the refresh.
                swipe.setRefreshing(false);
                // A null body leaves both lists as they were.
                if (rst == null)
                    return;

                if (requested == NoticeType.Receive)
                    lvBoardlist.post(new Runnable() {
                        @Override
                        public void run() {
                            lstAllNotice.clear();
                            lstAllNotice.addAll(rst);
                            adapter.notifyDataSetChanged();
                        }
                    });
                else
                    lvBoardlist.post(new Runnable() {
                        @Override
                        public void run() {
                            lstSelfNotice.clear();
                            lstSelfNotice.addAll(rst);
                            adapter.notifyDataSetChanged();
                        }
                    });
            }

            @Override
            public void onFailure(Call<List<Notice>> call, Throwable t) {
                // A failure only stops the spinner. The lists keep what they had, which after a
                // pull-to-refresh is nothing.
                swipe.setRefreshing(false);
            }
        });
    }

    /**
     * Reads noticeType on each call to choose between lstAllNotice and lstSelfNotice, so switching
     * tabs changes which list the positions refer to.
     */
    class NoticeAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public NoticeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (noticeType == NoticeType.Receive)
                return lstAllNotice.size();
            else
                return lstSelfNotice.size();
        }

        @Override
        public Object getItem(int position) {
            if (noticeType == NoticeType.Receive)
                return lstAllNotice.get(position);
            else
                return lstSelfNotice.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in the view's tag when the list recycles a row, and
            // inflates and binds a new row only when convertView is null.
            ViewHolder viewHolder = null;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.notice_model_new, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // A new PromptViewHelper is built on each bind with a NoticePromptViewManager holding
            // this row's notice, and it is attached to the content view below.
            PromptViewHelper promptViewHelper = new PromptViewHelper(NoticeBoardActivity.this);

            Notice notice = (Notice)adapter.getItem(position);
            promptViewHelper.setPromptViewManager(new NoticePromptViewManager(NoticeBoardActivity.this, notice));
            viewHolder.title.setText(notice.getTitle());
            viewHolder.time.setText(notice.getTime());
            viewHolder.notice.setText(notice.getContent());
            viewHolder.author.setText(notice.getName());
            //显示新公告标志
            viewHolder.newsign.setVisibility(notice.ifGet() != null && notice.ifGet() == 0 ? View.VISIBLE : View.INVISIBLE);
            // The notice is stored in the view's tag, so the click handler reads the notice bound
            // to this row now rather than one captured when the row was first made.
            viewHolder.notice.setTag(notice);

            // Tapping the content text opens the detail screen, then marks the notice read in
            // memory only and redraws to hide the new mark.
            viewHolder.notice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Notice notice = (Notice)v.getTag();
                    if (notice != null) {
                        openNoticeDetail(notice.getId().toString());
                        if (notice.ifGet() != null && notice.ifGet() == 0)
                        {
                            notice.setIfGet(1);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            promptViewHelper.addPrompt(viewHolder.notice);

            // Sets the list's item click listener, which looks the notice up by position through
            // the adapter and marks it read in memory before opening its detail screen.
            lvBoardlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Notice notice = (Notice)adapter.getItem(position);
                    String strNoticeID = notice.getId().toString();
                    if (notice.ifGet() != null && notice.ifGet() == 0)
                    {
                        notice.setIfGet(1);
                        adapter.notifyDataSetChanged();
                    }
                    openNoticeDetail(strNoticeID);
                }
            });
            return convertView;
        }

        /**
         * Holds one row's views; the generated
         * NoticeBoardActivity$NoticeAdapter$ViewHolder_ViewBinding that ButterKnife.bind finds
         * fills its fields.
         */
        class ViewHolder {
            @BindView(R.id.time)
            TextView time;
            @BindView(R.id.title)
            TextView title;
            @BindView(R.id.author)
            TextView author;
            @BindView(R.id.notice)
            TextView notice;
            @BindView(R.id.imgNew)
            ImageView newsign;
            ViewHolder(View view) {
                unbinder = ButterKnife.bind(this, view);
            }
        }

        /**
         * Starts the detail screen with the id as a string under "noticeID". On the sent tab it
         * also adds isSendNotice true, and on the received tab that extra is left unset.
         */
        private void openNoticeDetail(String strNoticeID)
        {
            Intent intent = new Intent(NoticeBoardActivity.this, NoticeDetailActivity.class);
            //发件箱中打开公告，在公告详情页面可以删除公告
            if (noticeType == NoticeType.Send)
                intent.putExtra("isSendNotice", true);
            intent.putExtra("noticeID", strNoticeID);
            startActivity(intent);
        }
    }
}
