/*
 * Lets the user pick people to delete from a list fetched by id, and returns the picks to the
 * calling activity. onCreate binds the views, installs an adapter that reads the userList field on
 * every call, and starts an asynchronous fetch for the ids in the "uuids" extra. The response
 * replaces userList and refreshes the list. Row taps and the select-all button switch each
 * OrgManager's selFlag between "1" and "0" and update the count on the delete button. Delete
 * returns every entry flagged "1" under "deleteUsers" with RESULT_OK; cancel only finishes.
 */
package com.dalvonix.commandlink.users;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.OrgService;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.zero.smallvideorecord.StringUtils;

import io.netty.util.internal.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteUserListActivity extends BaseActivity {

    String uuids = "";
    /**
     * This lookup runs when the activity object is created, before onCreate.
     */
    OrgService orgService = (OrgService) NetUtils.getNetService("OrgService");
    /**
     * Starts empty so the adapter shows no rows until the fetch answers. The response then
     * replaces the whole list instead of adding to it.
     */
    List<OrgManager> userList = new ArrayList<>();
    @BindView(R.id.lvUserList)
    ListView lvUserList;
    @BindView(R.id.tvCancleDelete)
    TextView tvCancleDelete;
    @BindView(R.id.tvDeleteUser)
    TextView tvDeleteUser;
    UserListAdapter listAdapter = null;
    @BindView(R.id.tvSelMode)
    TextView tvSelMode;
    /**
     * Tracks only the last press of the select-all button. Row taps do not change it, so the next
     * press flips from the button's own state, not from the current selection.
     */
    boolean isSelAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userlist_delete);
        unbinder = ButterKnife.bind(this);
        listAdapter = new UserListAdapter(this);
        lvUserList.setAdapter(listAdapter);
        lvUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selFlag must be non-null here and at every other check, since each one calls
                // equals on it. "1" becomes "0", and any other value becomes "1".
                OrgManager orgManager = userList.get(position);
                if(orgManager.getSelFlag().equals("1")){
                    orgManager.setSelFlag("0");
                }
                else {
                    orgManager.setSelFlag("1");
                }
                setDelCountInfo();
                listAdapter.notifyDataSetChanged();
            }
        });
        // An empty id string skips the fetch and leaves the list empty.
        uuids = getIntent().getStringExtra("uuids");
        if (StringUtils.isEmpty(uuids)) {
            return;
        }
        initUserList(uuids);
    }

    private void initUserList(String uuids) {
        // Retrofit's enqueue sends the request off the main thread and, on Android, calls back on
        // the main thread, so the adapter can be refreshed inside the callbacks.
        Call<List<OrgManager>> call = orgService.getUserListByIds(uuids);
        call.enqueue(new Callback<List<OrgManager>>() {
            @Override
            public void onResponse(Call<List<OrgManager>> call, Response<List<OrgManager>> response) {
                // A non-null body replaces userList as it is. Because the adapter reads that field on
                // every call, notifying it is enough to show the new rows.
                List<OrgManager> res = response.body();
                if (res == null) {
                    return;
                }
                userList = res;
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<List<OrgManager>> call, Throwable t) {
                // A failure is only reported to the crash service; the list stays as it was.
                CrashReport.postCatchedException(t);
            }
        });
    }

    @OnClick(R.id.tvSelMode)
    void selectModeClick(){
        // Flips the mode and applies it to every row. For example, the first press selects all
        // rows and changes the button label to "select none".
        isSelAll = !isSelAll;
        if(isSelAll){
            tvSelMode.setText("全不选");
            for(OrgManager user :userList){
                user.setSelFlag("1");
            }
        }
        else {
            tvSelMode.setText("全选");
            for(OrgManager user :userList){
                user.setSelFlag("0");
            }
        }
        setDelCountInfo();
        listAdapter.notifyDataSetChanged();
    }

    void setDelCountInfo(){
        // Counts the rows flagged "1". With three selected the label reads 删除(3); with none it
        // reads 删除.
        int num = 0;
        for(OrgManager user :userList){
            if(user.getSelFlag().equals("1")){
                num++;
            }
        }
        if(num > 0) {
            tvDeleteUser.setText("删除(" + num + ")");
        }
        else {
            tvDeleteUser.setText("删除");
        }
    }

    @OnClick(R.id.tvDeleteUser)
    void deleteUser(){
        // Collects the flagged rows in list order. An empty selection still returns RESULT_OK with
        // an empty list.
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        List<OrgManager> delList = new ArrayList<>();

        for(OrgManager user :userList){
            if(user.getSelFlag().equals("1")){
                delList.add(user);
            }
        }
        // ArrayList implements Serializable, so the cast succeeds.
        bundle.putSerializable("deleteUsers",(Serializable)delList);
        intent.putExtras(bundle);
        setResult(RESULT_OK,intent);
        finish();
    }

    @OnClick(R.id.tvCancleDelete)
    void cancleDelete(){
        // Finishing without setResult leaves Android's default result, RESULT_CANCELED.
        finish();
    }

    /**
     * Adapts the outer userList field itself rather than a copy, so reassigning that field changes
     * what the list shows.
     */
    class UserListAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public UserListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated and given a new holder as its tag only when no view is recycled.
            // Recycled views reuse the holder already in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_deluser, null);
                DelUserViewHolder delUserViewHolder = new DelUserViewHolder(convertView);
                convertView.setTag(delUserViewHolder);
            }
            DelUserViewHolder delUserViewHolder = (DelUserViewHolder) convertView.getTag();
            OrgManager user =  userList.get(position);

            // Rows with an avatar URL load it through LoadPictureToImageViewByUrl; the others show
            // the default photo.
            if (!StringUtil.isNullOrEmpty(user.getAvatarurl())) {
                LoadPictureToImageViewByUrl(user.getAvatarurl(), delUserViewHolder.ivHead);
            } else {
                delUserViewHolder.ivHead.setImageResource(R.mipmap.icon_user_photo);
            }
            // Both branches set the checkbox image, so a recycled row never keeps another user's
            // checked state.
            if(user.getSelFlag().equals("1")) {
                delUserViewHolder.tvCheck.setImageResource(R.mipmap.checkbox_sel);
            }
            else {
                delUserViewHolder.tvCheck.setImageResource(R.mipmap.checkbox);
            }
            delUserViewHolder.tvHeadShip.setText(user.getHeadship());
            delUserViewHolder.tvName.setText(user.getName());
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
        class DelUserViewHolder{
            @BindView(R.id.tvName)
            TextView tvName;
            //头像
            @BindView(R.id.ivHead)
            ImageView ivHead;
            @BindView(R.id.tvHeadShip)
            TextView tvHeadShip;
            @BindView(R.id.tvCheck)
            ImageView tvCheck;
            /**
             * Binds the four views of this row to the holder's fields by id.
             */
            DelUserViewHolder(View view){
                unbinder = ButterKnife.bind(this,view);
            }
        }
    }
}
