/*
 * Shows the attachments of one mail as a pull-to-refresh list and opens a tapped attachment after
 * downloading it. onCreate reads the mail id from the launching intent, builds the adapter over
 * lstAttach and calls getData. getData asks MailService for every attachment of that mail, refills
 * lstAttach and notifies the adapter in the same callback, so list and adapter stay in step. A row
 * tap maps the list position to an attachment and hands it to openFile. openFile downloads on a
 * worker thread behind a progress dialog and then starts an intent for the saved file.
 */
package com.dalvonix.commandlink.mail.view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.mail.model.Attachment;
import com.dalvonix.commandlink.mail.model.MailConf;
import com.dalvonix.commandlink.mail.model.MailInfo;
import com.dalvonix.commandlink.net.MailService;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.UpgradeUtils;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.OpenFiles;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 邮箱的文件夹界面，只能查看附件
 */
public class MailFolderActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mailFileList)
    PullToRefreshListView mailFileList;

    List<MailConf> lstMailConf = new ArrayList<MailConf>();
    /**
     * Backing list for both the adapter and the item-click lookup. getData replaces its contents
     * in place, so the adapter keeps working on the same list object.
     */
    List<Attachment> lstAttach = new ArrayList<Attachment>();

    /**
     * Mail whose attachments are listed. It comes from the "mailid" intent extra, becomes an empty
     * string when the extra is absent, and is sent with every getAllFile request.
     */
    String mailid;

    MailInfo mail;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    private FragmentManager fragmentManager;
    private Fragment_mail_file fragment;

    MailService mailService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mail_folder);

        unbinder = ButterKnife.bind(this);
        initToolbar(toolbar, tvTitle, "文件夹");

        mailid = getIntent().getStringExtra("mailid");
        if (mailid == null)
            mailid = "";

        mailService = (MailService) NetUtils.getNetService("MailService");

        // mailService and the adapter are both assigned before getData runs, because the request
        // and its response callback use them.
        adapter = new MailAdapter(this);
        mailFileList.setAdapter(adapter);

        initScrollListView();

        getData();

        fragmentManager = getFragmentManager();

    }

    private void initScrollListView() {
        // The arguments (true, false) apply these labels to the pull-down header only; the pull-up
        // footer keeps the library's own labels.
        ILoadingLayout proxy = mailFileList.getLoadingLayoutProxy(true, false);
        proxy.setLastUpdatedLabel("上次更新时间");
        proxy.setRefreshingLabel("正在刷新..");
        proxy.setReleaseLabel("下拉刷新");
        proxy.setPullLabel("刷新");
        mailFileList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // the list's header view takes position 0
                        int p = position - 1;
                        // Rejects the header (p is -1) and any footer or out-of-range position.
                        // For example, list position 1 maps to lstAttach index 0.
                        if (p < 0 || p >= lstAttach.size())
                            return;

                        Attachment attach = lstAttach.get(p);
                        openFile(attach);
                    }
                });
        // BOTH enables pulling down and pulling up. Both handlers below reload the whole list, so
        // pulling up does not page in extra items.
        mailFileList.setMode(PullToRefreshBase.Mode.BOTH);
        mailFileList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        getData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        getData();
                    }
                });
    }

    /**
     * 打开文件
     *
     * @param attach
     */
    public void openFile(final Attachment attach) {
        final ProgressDialog pBar = new ProgressDialog(MailFolderActivity.this);
        // This try covers only showing the dialog and starting the thread. Errors during the
        // download are caught inside the thread.
        try {

            pBar.setTitle("正在下载");
            pBar.setMessage("请稍候...");
            pBar.show();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // getFileFromServer receives the dialog along with the attachment URL. The
                        // returned file's absolute path is turned into an Intent by OpenFiles.
                        File f = UpgradeUtils.getFileFromServer(attach.getUrl(), "", pBar);
                        Intent intent = OpenFiles.getFileIntent(f
                                .getAbsolutePath());
                        startActivity(intent);
                    } catch (Exception e) {
                        // Any failure in the download, in building the intent or in startActivity
                        // only dismisses the dialog; no message is shown on this path.
                        pBar.dismiss();

                    }
                }
            }).start();

        } catch (Exception e) {
            showToast("获取文件出错：" + e.getMessage());
            pBar.dismiss();
        }
    }

    MailAdapter adapter;

    public void getData() {
        // Requests every attachment of mailid, sending the UUID from ConfigUtils, and handles the
        // answer asynchronously through the callback.
        mailService.getAllFile(ConfigUtils.getUUID(this), mailid).enqueue(new Callback<List<Attachment>>() {
            @Override
            public void onResponse(Call<List<Attachment>> call, Response<List<Attachment>> response) {
                List<Attachment> list = response.body();
                // A null or empty body leaves the current rows untouched, so a refresh never
                // empties the list. A non-empty body replaces every row.
                if (list != null && list.size() > 0) {
                    lstAttach.clear();
                    lstAttach.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                // Called on both success and failure, so the pull indicator stops either way.
                mailFileList.onRefreshComplete();
            }

            @Override
            public void onFailure(Call<List<Attachment>> call, Throwable t) {
                mailFileList.onRefreshComplete();
            }
        });
    }

    class MailAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater mInflater;

        public MailAdapter(Context c) {
            context = c;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lstAttach.size();
        }

        @Override
        public Object getItem(int position) {
            return lstAttach.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart only by their position in lstAttach.
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A row is inflated only when no view is recycled. Its ViewHolder is stored as the
            // tag, so recycled rows arrive with the holder already attached.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_mail_file, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            // getFilename must not return null or the suffix checks below throw.
            Attachment attachment = lstAttach.get(pos);
            holder.tvFilename.setText(attachment.getFilename());


            String filename = attachment.getFilename();
            // Picks the type icon by a case-insensitive suffix match. For example, "Report.Docx"
            // becomes "REPORT.DOCX" and takes the Word branch. .TXT files also use the word
            // drawable.
            if (filename.toUpperCase().endsWith(".PDF")) {
                Picasso.with(context).load(R.drawable.pdf).into(holder.imgFiletype);

            } else if (filename.toUpperCase().endsWith(".DOC") || filename.toUpperCase().endsWith(".DOCX")) {
                Picasso.with(context).load(R.drawable.word).into(holder.imgFiletype);

            } else if (filename.toUpperCase().endsWith(".TXT")) {
                Picasso.with(context).load(R.drawable.word).into(holder.imgFiletype);

            } else if (filename.toUpperCase().endsWith(".XLS") || filename.toUpperCase().endsWith(".XLSX")) {
                Picasso.with(context).load(R.drawable.excel).into(holder.imgFiletype);

            } else if (filename.toUpperCase().endsWith(".PPT") || filename.toUpperCase().endsWith(".PPTX")) {
                Picasso.with(context).load(R.drawable.ppt).into(holder.imgFiletype);

            } else if (filename.toUpperCase().endsWith(".PNG")
                    || filename.toUpperCase().endsWith(".JPG")
                    || filename.toUpperCase().endsWith(".JPEG")
                    || filename.toUpperCase().endsWith(".BMP")
                    || filename.toUpperCase().endsWith(".GIF")) {
                Picasso.with(context).load(R.drawable.mail_attachment_image).into(holder.imgFiletype);

            }


            return convertView;
        }

        /**
         * Holds the four views of one row. ButterKnife.bind fills them through the matching row
         * binding class.
         */
        class ViewHolder {
            @BindView(R.id.img2)
            ImageView img2;
            @BindView(R.id.tvFilename)
            TextView tvFilename;
            @BindView(R.id.imgFiletype)
            ImageView imgFiletype;
            @BindView(R.id.container)
            RelativeLayout container;

            ViewHolder(View view) {
                unbinder = ButterKnife.bind(this, view);
            }

        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setSelection() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        getSupportFragmentManager().beginTransaction().hide(fragment);
        if (fragment == null) {
            fragment = new Fragment_mail_file();
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment);
        } else {
            getSupportFragmentManager().beginTransaction().show(fragment);
        }

        transaction.commit();
    }
}
