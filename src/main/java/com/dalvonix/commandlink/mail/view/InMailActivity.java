package com.dalvonix.commandlink.mail.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.mail.model.MailInfo;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.MailService;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.search.SearchActivity;
import com.dalvonix.commandlink.utils.ConfigUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 收件箱: the user's received mail from the data server (v1/mail/getAllInMail), newest page first.
 * A tap opens MailDetailActivity; the menu item opens InEditMailActivity to mark read or delete
 * several, whose result is applied to the list; the title shows the box's count (and unread count)
 * and the menu's 搜索 opens SearchActivity for mail. OutMailActivity shows the sent box the same way.
 */
public class InMailActivity extends BaseActivity {
    TextView tvTitle;
    Toolbar toolbar;
    ListView lvView;
    SwipeRefreshLayout swipe;

    MailService mailService;
    List<MailInfo> lstData = new ArrayList<>();
    MailAdapter adapter;
    /** The box's mail count and the inbox's unread count from the server; -1 until they arrive. */
    int totalCount = -1;
    int unreadCount = -1;

    /**
     * false here (inbox); OutMailActivity answers true (sent box).
     */
    protected boolean isSendedMail() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_box);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        lvView = (ListView) findViewById(R.id.lvView);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        initToolbar(toolbar, tvTitle, isSendedMail() ? "发件箱" : "收件箱");
        mailService = (MailService) NetUtils.getNetService("MailService");

        adapter = new MailAdapter();
        lvView.setAdapter(adapter);
        lvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MailInfo mail = lstData.get(position);
                Intent intent = new Intent(InMailActivity.this, MailDetailActivity.class);
                intent.putExtra("mail", mail);
                intent.putExtra("isSendedMail", isSendedMail());
                startActivity(intent);
                // The detail screen marks an unread mail read on the server.
                mail.setFlag(1);
                adapter.notifyDataSetChanged();
            }
        });
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        getData();
    }

    public void getData() {
        String uuid = ConfigUtils.getUUID(this);
        Call<List<MailInfo>> call = isSendedMail()
                ? mailService.getAllOutMail(uuid, 0, "")
                : mailService.getAllInMail(uuid, 0, "");
        call.enqueue(new Callback<List<MailInfo>>() {
            @Override
            public void onResponse(Call<List<MailInfo>> call, Response<List<MailInfo>> response) {
                swipe.setRefreshing(false);
                List<MailInfo> result = response.body();
                lstData.clear();
                if (result != null) lstData.addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<List<MailInfo>> call, Throwable t) {
                swipe.setRefreshing(false);
                showToast("获取邮件失败");
            }
        });
        getCounts();
    }

    /**
     * Asks for the box's count (the reply's message) and, for the inbox, its unread mails, and
     * shows both in the title.
     */
    public void getCounts() {
        String uuid = ConfigUtils.getUUID(this);
        Call<ComResult> call = isSendedMail() ? mailService.getAllOutMailCount(uuid) : mailService.getAllInMailCount(uuid);
        call.enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                ComResult result = response.body();
                if (result == null || !"0".equals(result.getCode())) return;
                try {
                    totalCount = Integer.parseInt(result.getMessage());
                } catch (NumberFormatException e) {
                    return;
                }
                showCounts();
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
            }
        });
        if (isSendedMail()) return;
        mailService.getAllInMailUnReadCount(uuid, "").enqueue(new Callback<List<MailInfo>>() {
            @Override
            public void onResponse(Call<List<MailInfo>> call, Response<List<MailInfo>> response) {
                if (response.body() == null) return;
                unreadCount = response.body().size();
                showCounts();
            }

            @Override
            public void onFailure(Call<List<MailInfo>> call, Throwable t) {
            }
        });
    }

    /** e.g. "收件箱(5) 未读2" */
    private void showCounts() {
        String title = isSendedMail() ? "发件箱" : "收件箱";
        if (totalCount >= 0) title += "(" + totalCount + ")";
        if (!isSendedMail() && unreadCount > 0) title += " 未读" + unreadCount;
        tvTitle.setText(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_edit_mail, Menu.NONE, "编辑")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, R.id.action_search, Menu.NONE, "搜索")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit_mail) {
            Intent intent = new Intent(this, InEditMailActivity.class);
            intent.putExtra("mailList", (Serializable) new ArrayList<>(lstData));
            intent.putExtra("isSendedMail", isSendedMail());
            startActivityForResult(intent, 1);
            return true;
        }
        if (item.getItemId() == R.id.action_search) {
            // searchtype 4 searches mail only (v1/mail/searchmail)
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("searchtype", 4);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies what InEditMailActivity did: removes the deleted mails and marks the read ones.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1 || resultCode != RESULT_OK || data == null) return;
        List<MailInfo> deleted = (List<MailInfo>) data.getSerializableExtra("deleteMail");
        List<MailInfo> read = (List<MailInfo>) data.getSerializableExtra("readMail");
        for (int i = lstData.size() - 1; i >= 0; i--) {
            MailInfo mail = lstData.get(i);
            if (contains(deleted, mail)) {
                lstData.remove(i);
            } else if (contains(read, mail)) {
                mail.setFlag(1);
            }
        }
        adapter.notifyDataSetChanged();
        getCounts();
    }

    private static boolean contains(List<MailInfo> list, MailInfo mail) {
        if (list == null || mail.getId() == null) return false;
        for (MailInfo m : list) {
            if (mail.getId().equals(m.getId())) return true;
        }
        return false;
    }

    class MailAdapter extends BaseAdapter {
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
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            MailInfo mail = lstData.get(position);
            TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
            TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
            boolean unread = !isSendedMail() && mail.getFlag() != null && mail.getFlag() == 0;
            text1.setText((unread ? "● " : "") + (mail.getSubject() == null ? "" : mail.getSubject()));
            text2.setText((mail.getFromname() == null ? "" : mail.getFromname()) + "    "
                    + (mail.getSendTime() == null ? "" : mail.getSendTime()));
            return convertView;
        }
    }
}
