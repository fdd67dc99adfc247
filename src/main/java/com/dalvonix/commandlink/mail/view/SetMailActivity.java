package com.dalvonix.commandlink.mail.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.mail.model.MailConf;
import com.dalvonix.commandlink.net.MailService;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the mail configurations the server holds for this device's UUID; tapping a row or the menu
 * item opens SetMailDetailActivity to edit or add one.
 */
public class SetMailActivity extends BaseActivity
{
    MailService mailService;

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lvView)
    ListView lvView;
    MailAdapter adapter;

    /**
     * Backing list shared with MailAdapter; it is only changed on the main thread (here and in
     * Retrofit callbacks), followed by notifyDataSetChanged.
     */
    List<MailConf> lstData = new ArrayList<>();
    @BindView(R.id.swipe)
    SwipeRefreshLayout swipe;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_set);
        unbinder = ButterKnife.bind(this);

        initToolbar(toolbar, tvTitle, "邮箱设置");

        mailService = (MailService) NetUtils.getNetService("MailService");

        adapter = new MailAdapter(this);
        lvView.setAdapter(adapter);

        // onResume also calls getData, so on first start two requests are sent; each response
        // clears lstData before adding, so the list is not doubled.
        getData();

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Clearing here empties the list at once; getData clears it again when the
                // response arrives.
                lstData.clear();
                getData();
            }
        });
    }

    /**
     * Reloading on resume shows changes saved or deleted in SetMailDetailActivity after returning.
     */
    @Override
    protected void onResume()
    {
        getData();
        super.onResume();
    }

    /**
     * Shows the refresh spinner and replaces lstData with the server's list; a null or empty body
     * leaves the list empty, and on failure the old list stays.
     */
    public void getData()
    {
        swipe.setRefreshing(true);
        mailService.getMailConfg(ConfigUtils.getUUID(this)).enqueue(new Callback<List<MailConf>>()
        {
            @Override
            public void onResponse(Call<List<MailConf>> call, Response<List<MailConf>> response)
            {
                List<MailConf> list = response.body();
                lstData.clear();
                // A null body (for example an error status) is treated like an empty list.
                if(list!=null && list.size()>0)
                {
                    lstData.addAll(list);
                }

                adapter.notifyDataSetChanged();
                swipe.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<MailConf>> call, Throwable t)
            {
                showToast("获取邮箱配置失败");
                swipe.setRefreshing(false);
            }
        });
    }

    /**
     * 菜单项
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The add menu's menu_ok item opens the detail screen without a "mailconf" extra, which
        // means a new configuration.
        if (id == R.id.menu_ok)
        {
            startActivity(new Intent(this, SetMailDetailActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over lstData; each row shows one address and opens its detail screen on tap.
     */
    class MailAdapter extends BaseAdapter
    {
        LayoutInflater inflater;

        public MailAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return lstData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return lstData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // All rows report id 0, so nothing may rely on getItemId to tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.item_list_mail_set, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The guards only protect against a position past the list end; a recycled view is
            // then returned with its old content and listener.
            if(lstData!=null && lstData.size()>0)
            {
                if(position < lstData.size())
                {
                    MailConf mailConf = lstData.get(position);
                    holder.tvMailAddress.setText(mailConf.getMail_address());
                    // The current MailConf is stored on the view, so the click handler reads the
                    // row's item at tap time even after the view is recycled.
                    holder.tvMailAddress.setTag(mailConf);

                    holder.tvMailAddress.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            MailConf mailConf = (MailConf) v.getTag();
                            if (mailConf != null)
                            {
                                Intent it = new Intent(SetMailActivity.this, SetMailDetailActivity.class);
                                it.putExtra("mailconf", mailConf);
                                startActivity(it);
                            }
                        }
                    });
                }
            }

            return convertView;
        }

        class ViewHolder
        {
            @BindView(R.id.mailtype1)
            ImageView mailtype1;
            @BindView(R.id.tvMailAddress)
            TextView tvMailAddress;

            ViewHolder(View view)
            {
                // This overwrites the activity's unbinder field with the row's binding, so the
                // activity's own unbinder is no longer referenced.
                unbinder = ButterKnife.bind(this, view);
            }
        }
    }
}
