/*
 * Shows the current user's talk groups in a pull-to-refresh list and lets the user open, rename,
 * delete or create one. The activity and its inner adapter share lstData. onResume and a swipe
 * both clear it and call getTalkGroup, whose callback refills the list and stops the spinner. A
 * row tap or the row arrow goes through doOpenSession to GroupCallActivity. The context menu
 * renames a group through the SMS service or posts a delete request on the event bus, and a
 * delete-result event with content "0" reloads the list. Creating a group starts at the user
 * picker and comes back through an IMSelectRecvUsers event to createTalkGroup.
 */
package com.dalvonix.commandlink.message.groupcall;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.message.event.IMGroupVoiceTalkDeleteResultEvent;
import com.dalvonix.commandlink.message.event.IMMessageGroupVoickTalkRequestEvent;
import com.dalvonix.commandlink.message.event.IMSelectRecvUsers;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.model.TalkGroup;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.SmsService;
import com.dalvonix.commandlink.ui.components.VerticalSwipeRefreshLayout;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @Desc: 集群呼叫列表
 */
public class GroupCallListActivity extends BaseActivity {


    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lvData)
    ListView lvData;
    @BindView(R.id.pnlListView)
    VerticalSwipeRefreshLayout pnlListView;
    @BindView(R.id.content_group_call_list)
    RelativeLayout contentGroupCallList;


    SessionAdapter adapter;
    /**
     * Service proxy looked up by the name "SmsService"; every rename, list and create request goes
     * through it.
     */
    SmsService smsService = (SmsService) NetUtils.getNetService("SmsService");
    /**
     * The adapter reads this same field, so the list is only cleared and refilled in place, never
     * reassigned. The adapter sees each change once notifyDataSetChanged is called.
     */
    List<TalkGroup> lstData=new ArrayList<TalkGroup>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_call_list);
        unbinder = ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so both subscriber methods receive events
        // for the whole life of the activity.
        EventBus.getDefault().register(this);

        initToolbar(toolbar, tvTitle, "集群呼叫");

        adapter = new SessionAdapter(this);
        lvData.setAdapter(adapter);
        lvData.setLongClickable(true);

        // Returning false leaves the long press unconsumed, so the context menu registered below
        // still opens.
        lvData.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {


                return false;
            }
        });

        pnlListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first empties the screen while the reload is in flight; if the request
                // then fails, the list stays empty.
                lstData.clear();
                adapter.notifyDataSetChanged();
                getTalkGroup();
            }
        });


        registerForContextMenu(lvData);

        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                try{
                    // Guards against a tap that arrives while the list is cleared for a reload.
                    // Any other failure, such as a position past the end of the list, goes to the
                    // crash reporter instead of crashing the screen.
                    if(lstData.size()<=0){
                        return;
                    }
                    TalkGroup sessionInfo = lstData.get(position);

                    if(sessionInfo==null){
                        return ;
                    }

                    doOpenSession(sessionInfo);

                }catch (Exception e){
                    CrashReport.postCatchedException(e);
                }

            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The ids 0 and 1 are the cases onContextItemSelected switches on.
        menu.add(Menu.NONE, 0, Menu.NONE, "修改组名");
        menu.add(Menu.NONE, 1, Menu.NONE, "删除群组");
    }

    /**
     * 长按菜单响应函数
     *
     * @param item
     * @return
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position; //当前长按的view的位置
        // The group is taken now, so the dialogs act on it even if the list reloads before the
        // user confirms.
        if (position < 0 || position >= lstData.size()) {
            // An out-of-range position, for example after a swipe cleared the list while the menu
            // was open, opens no dialog.
            return super.onContextItemSelected(item);
        }
        final TalkGroup target = lstData.get(position);
        switch (item.getItemId()) {
            case 0:
                // The dialog has only a confirm button, so dismissing it any other way changes
                // nothing. An empty name is rejected later, in saveGroupName.
                final EditText editText = new EditText(this);
                AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
                inputDialog.setTitle("输入新组名").setView(editText);
                inputDialog.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveGroupName(target,editText.getText().toString());
                            }
                        }).show();

                break;
            case 1:

                AlertDialog.Builder builder=new AlertDialog.Builder(this);   //先得到构造器
                builder.setMessage("删除当前组");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        deleteSession(target);

                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                });
                AlertDialog dialog=builder.create(); //创建对话框
                dialog.show(); //显示对话框

                break;


            default:
                break;
        }
        return super.onContextItemSelected(item);
    }


    public void saveGroupName(TalkGroup gp,String groupname){

        // Checked before the network call, so an empty name never reaches the server.
        if(TextUtils.isEmpty(groupname)){
            showToast("群组名称不能为空");
            return;
        }

        String groupid=gp.getGroupid();

        smsService.saveGroupTalkName(ConfigUtils.getUUID(this),groupid,groupname).enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {

                ComResult result=response.body();
                if(result!=null){
                    // A code of "0" marks success. Only then is the local TalkGroup renamed and
                    // the row redrawn, without reloading the whole list. Any other code shows the
                    // server's message instead.
                    if(result.getCode().equalsIgnoreCase("0")){
                        showToast("更新群组成功");
                        gp.setGroupname(groupname);
                        adapter.notifyDataSetChanged();
                    }else{
                        showToast(result.getMessage());
                    }

                }else{
                    // A response without a body, such as an HTTP error status, gets the same
                    // failure toast as a network error.
                    showToast("更新群组失败");
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {

                showToast("更新群组失败");

            }
        });
    }


    /**
     * Runs on the main thread so it can show toasts and start a reload. Content "0" means the
     * delete succeeded and the list is fetched again; any other content is shown to the user as
     * the error text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void voiceTalkOnline(IMGroupVoiceTalkDeleteResultEvent event){

        SmsContent smsContent=event.getContent();

        if(smsContent.getSendContent().equalsIgnoreCase("0")){

            showToast("删除成功");
            getTalkGroup();
        }else{

            showToast(smsContent.getSendContent());
        }

    }

    /**
     * Builds a delete request from the group's degree (as the code) and group id, with the current
     * user as sender and an empty recipient list, and posts it on the event bus. This method reads
     * no result itself.
     */
    public void deleteSession(TalkGroup tg){
        if(tg!=null){

            try{

                IMMessageGroupVoickTalkRequestEvent requestEvent =new IMMessageGroupVoickTalkRequestEvent();
                requestEvent.setCode(tg.getDegree());
                requestEvent.setMsgType(39);
                requestEvent.setMessage("");
                requestEvent.setSendUserName(ConfigUtils.getUsername(this));
                requestEvent.setSendUserid(ConfigUtils.getUUID(this));
                requestEvent.setSessionId(-1);
                requestEvent.setGroupId(tg.getGroupid());
                requestEvent.setTransType(1);

                List<String> lstId=new ArrayList<String>();
                requestEvent.setRecvUserid(lstId);

                EventBus.getDefault().post(requestEvent);

            }catch (Exception e){
                CrashReport.postCatchedException(e);
            }


        }
    }

    /**
     * Fetches the current user's groups asynchronously. A response replaces the list as a whole,
     * and a null or empty body leaves it empty. The spinner stops on both success and failure, and
     * a failure keeps whatever the list held before.
     */
    public void getTalkGroup(){

        String currentUserId=ConfigUtils.getUUID(this);
        smsService.getTalkGroup(currentUserId).enqueue(new Callback<List<TalkGroup>>() {
            @Override
            public void onResponse(Call<List<TalkGroup>> call, Response<List<TalkGroup>> response) {

                List<TalkGroup> returnData=response.body();

                lstData.clear();
                if(returnData!=null && returnData.size()>0){
                    lstData.addAll(returnData);
                }

                adapter.notifyDataSetChanged();
                pnlListView.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<TalkGroup>> call, Throwable t) {
                pnlListView.setRefreshing(false);
            }
        });
    }


    /**
     * Decides which creator id is recorded on the group before the call screen opens. If the
     * running GroupTalkClient's destination equals this group id, the client's creator id is kept;
     * otherwise the current user is used. For example, with the client talking to "g1", tapping g1
     * reuses the client's creator, while tapping g2 records the current user. The id is written
     * into the TalkGroup itself, which is why the list is redrawn afterwards.
     */
    public void doOpenSession(TalkGroup tg) {

        if(tg==null){
            return;
        }

        try{
            GroupTalkClient groupTalkClient=GroupTalkClient.getInstance();

            if(groupTalkClient!=null){

                if(groupTalkClient.getDestUUID().equalsIgnoreCase(tg.getGroupid())){
                    tg.setCreaterid(groupTalkClient.getCreaterUUID());
                }else{
                    tg.setCreaterid(getCurrUserId());
                }

            }else{
                tg.setCreaterid(getCurrUserId());
            }


            Intent intent = new Intent(this, GroupCallActivity.class);
            intent.putExtra("createrid", tg.getCreaterid());
            intent.putExtra("groupid", tg.getGroupid());
            intent.putExtra("groupname", tg.getGroupname());
            // Degree must be a numeric string. Otherwise parseInt throws before startActivity,
            // nothing opens, and the error goes to the crash reporter.
            intent.putExtra("createrdegree", Integer.parseInt(tg.getDegree()));
            startActivity(intent);

            adapter.notifyDataSetChanged();

        }catch (Exception e){
            CrashReport.postCatchedException(e);
        }

    }

    /**
     * Asks for a group name, prefilled with the user's name plus a fixed suffix, and then creates
     * the group on the server. usersid is the "uuid:order;" string built in setSelectRecv.
     */
    public void createTalkGroup(final String usersid){

        final String createid=ConfigUtils.getUUID(this);
        final EditText editText = new EditText(this);
        editText.setText(ConfigUtils.getUsername(this)+"_集群调度组");
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
        inputDialog.setTitle("输入新组名").setView(editText);
        inputDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // An empty name only shows a toast. The dialog still closes, so the user
                        // has to start again from the picker.
                        if(TextUtils.isEmpty(editText.getText().toString())){
                            showToast("请录入群组名称");
                            return ;
                        }

                        smsService.createTalkGroup(createid,usersid,editText.getText().toString()).enqueue(new Callback<ComResult>() {
                            @Override
                            public void onResponse(Call<ComResult> call, Response<ComResult> response) {

                                ComResult result=response.body();
                                if(result!=null && result.getCode().equalsIgnoreCase("0")){

                                    // On success, the message field carries the new group id. Only
                                    // groupid and createrid are passed here, while doOpenSession
                                    // also sends the name and the degree.
                                    String groupid=result.getMessage();

                                    Intent intent=new Intent(GroupCallListActivity.this,GroupCallActivity.class);
                                    intent.putExtra("groupid",groupid);
                                    intent.putExtra("createrid",getCurrUserId());
                                    startActivity(intent);

                                }else{

                                    showToast("创建集群呼叫失败");

                                }

                            }

                            @Override
                            public void onFailure(Call<ComResult> call, Throwable t) {
                                CrashReport.postCatchedException(t);
                                showToast("创建集群呼叫异常");
                            }
                        });

                    }
                }).show();

    }

    /**
     * Being an inner class, the adapter reads the activity's lstData directly, so getCount and
     * getView follow whatever the activity puts into that list.
     */
    class SessionAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;

        SessionAdapter(Context context) {

            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getItem(int i) {
            return lstData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        class SessionViewHolder{

            @BindView(R.id.delete)
            RelativeLayout delete;
            @BindView(R.id.rowBG)
            LinearLayout rowBG;
            @BindView(R.id.imageLevel)
            ImageView imageLevel;
            @BindView(R.id.pnlStatus)
            RelativeLayout pnlStatus;
            @BindView(R.id.tvName)
            TextView tvName;
            @BindView(R.id.tvDate)
            TextView tvDate;
            @BindView(R.id.tvContent)
            TextView tvContent;
            @BindView(R.id.rowButton)
            ImageView rowButton;
            @BindView(R.id.rowFG)
            LinearLayout rowFG;

            SessionViewHolder(View view){
                unbinder = ButterKnife.bind(this, view);
            }

            /**
             * A row view may previously have shown another group, so each call resets every
             * visible part. Only the name is shown, the content line is hidden, and the background
             * and arrow are set again.
             */
            public void bindData(TalkGroup session){

                tvName.setText(session.getGroupname());
                tvContent.setVisibility(View.GONE);
                rowFG.setBackgroundColor( getResources().getColor(R.color.white) );
                rowButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_right_arrow_blue));

                // The group is carried on the button's tag, so a click opens the group most
                // recently bound to this row, not the one the listener was first created for.
                rowButton.setTag(session);
                rowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        TalkGroup sessionInfo=(TalkGroup)v.getTag();
                        doOpenSession(sessionInfo);

                    }
                });

            }

        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            SessionViewHolder holder;
            // Rows are inflated once and then recycled; the holder rides on the view's tag, so
            // later calls skip the view lookups.
            TalkGroup talkGroup = lstData.get(position);
            if (view == null) {

                view = inflater.inflate(R.layout.item_list_smssession, viewGroup, false);
                holder = new SessionViewHolder(view);
                view.setTag(holder); //绑定ViewHolder对象
            } else {
                holder = (SessionViewHolder) view.getTag(); //取出ViewHolder对象
            }

            holder.bindData(talkGroup);

            return view;
        }

        @Override
        public int getCount() {
            return lstData.size();
        }
    }

    /**
     * Receives the users chosen in the picker that the add menu opens. Only events whose eventtype
     * equals this class's name are handled; that is the value onOptionsItemSelected passes as
     * "eventtype", so selections meant for other screens are ignored. With no thread mode set,
     * this runs on the thread that posts the event.
     */
    @Subscribe
    public void setSelectRecv(IMSelectRecvUsers event){

        if(!event.getEventtype().equalsIgnoreCase(this.getClass().getName())){
            return ;
        }

        String currUserId=ConfigUtils.getUUID(this);
        final String currUserName=ConfigUtils.getUsername(this);
        String currMobile=ConfigUtils.getMobile(this);


        List<OrgManager>  lstSelUsers=event.getLstSelUsers();
        // An empty or missing selection creates nothing.
        if(lstSelUsers!=null && lstSelUsers.size()>0){

            StringBuilder sbNames=new StringBuilder();
            StringBuilder sbUsers=new StringBuilder();
            StringBuilder sbUserOrders=new StringBuilder();
            StringBuilder sbMobiles=new StringBuilder();

            for (int i=0;i<lstSelUsers.size();i++){

                OrgManager orgManager=lstSelUsers.get(i);
                sbNames.append(orgManager.getName());
                sbNames.append(";");

                sbUsers.append(orgManager.getUuid());
                sbUsers.append(":");
                sbUsers.append(orgManager.getName());
                sbUsers.append(";");

                // Each user becomes "uuid:order;". For example, users u1 with order 2 and u2 with
                // order 5 give "u1:2;u2:5;".
                sbUserOrders.append(orgManager.getUuid());
                sbUserOrders.append(":");
                sbUserOrders.append(orgManager.getDataOrder().toString());
                sbUserOrders.append(";");

                sbMobiles.append(orgManager.getMobile());
                sbMobiles.append(";");

            }

            // Only sbUserOrders is used; the other builders do not leave this method.
            createTalkGroup(sbUserOrders.toString());

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_groupcall_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id==R.id.menu_group_add){

            // Opens the user picker in multi-select mode and passes this class's name as
            // eventtype, the key setSelectRecv checks when the selection comes back.
            Intent intent =new Intent(this,DeptUsersMainActivity.class);
            intent.putExtra("isMutil","1");
            intent.putExtra("isShowChatting",false);
            intent.putExtra("isShowGroupCall",true);
            intent.putExtra("eventtype",getClass().getName());


            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the list after returning from the call or picker
        // screens, at the cost of one request each time.
        lstData.clear();
        adapter.notifyDataSetChanged();
        getTalkGroup();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate; without it, the bus would keep delivering events
        // to the destroyed activity.
        lstData.clear();
        EventBus.getDefault().unregister(this);
    }
}
