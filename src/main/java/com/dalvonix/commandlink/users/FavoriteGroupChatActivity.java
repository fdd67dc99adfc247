/*
 * Shows the current user's favorite group chats in a ListView backed by groupChatList, which an
 * OrgService request started in onCreate fills. Tapping a row opens ChatingMessageActivity for
 * that session. Long-pressing offers one context item that asks the server to remove the group
 * and, on success, drops it from the list. The activity also listens on EventBus for
 * IMSessionResultEvent and collects sessions with other_type 1 into a separate list,
 * groupChatSessions, which getSessionById searches. List changes run on the main thread, through
 * Retrofit callbacks or MAIN-mode subscribers.
 */
package com.dalvonix.commandlink.users;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.message.ChatingMessageActivity;
import com.dalvonix.commandlink.message.event.IMQuerySessionEvent;
import com.dalvonix.commandlink.message.event.IMSessionResultEvent;
import com.dalvonix.commandlink.message.model.IMSession;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.OrgService;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.netty.util.internal.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteGroupChatActivity extends BaseActivity {

    @BindView(R.id.lvFavoriteGroupChat)
    ListView lvFavoriteGroupChat;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Created in onCreate before the favorites request starts, so the request callbacks can notify
     * it.
     */
    FavoriteGroupChatAdapter adapter = null;
    /**
     * The adapter's backing list. It is replaced wholesale when the server returns a non-null body
     * and pruned by deleteUserFavoriteGroupChat.
     */
    List<IMSession> groupChatList=new ArrayList<IMSession>();
    /**
     * Looked up by name from NetUtils when the activity object is constructed, before onCreate.
     */
    OrgService orgService=(OrgService) NetUtils.getNetService("OrgService");
    /**
     * Only processIMSessions adds to this list, and nothing in this class removes entries from it.
     */
    List<IMSession> groupChatSessions=new ArrayList<IMSession>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_favoritegroupchat);
        unbinder = ButterKnife.bind(this);
        // The isRegistered check avoids registering twice, which EventBus rejects with an
        // exception.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        initToolbar(toolbar, tvTitle, "收藏的群聊");
        registerForContextMenu(lvFavoriteGroupChat);//注册一个上下文菜单 让应该去的ListView有上下文菜单
        lvFavoriteGroupChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(adapter==null) return;
                // The position indexes the same groupChatList the adapter shows, so the tapped
                // row's session is the one opened.
                IMSession session = (IMSession)adapter.getItem(position);
                doOpenGroupChat(session);
            }
        });
        adapter = new FavoriteGroupChatAdapter(this);
        lvFavoriteGroupChat.setAdapter(adapter);
        getFavoriteGroupChatList();//获取所有收藏的群聊信息(通过服务器请求）
    }

    /**
     * Asks for the user's sessions with transType 1 through an EventBus post. The answer arrives
     * later as an IMSessionResultEvent, handled by processIMSessions.
     */
    private void getUserGroupChatSessions(){
        IMQuerySessionEvent event = new IMQuerySessionEvent();
        event.setSendUserName(ConfigUtils.getUsername(this));
        event.setSendUserid(ConfigUtils.getUUID(this));
        event.setTransType(1);
        EventBus.getDefault().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processIMSessions(IMSessionResultEvent event){
        try {
            List<IMSession> sessions = event.getSessions();
            if (sessions != null && sessions.size() > 0) {
                for(IMSession session : sessions){
                    if(session.getOther_type()==1) {
                        groupChatSessions.add(session);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Linear search of groupChatSessions by other_userid. It returns the first match, or null when
     * none matches. Each stored session needs a non-null other_userid, since equals is called on
     * it.
     */
    private IMSession getSessionById(String id){
        for (IMSession session : groupChatSessions){
            if (session.getOther_userid().equals(id)) return session;
        }
        return null;
    }

    /**
     * Passes the session as JSON plus separate extras, and the id is narrowed to int. users is
     * built as id:name; so a group g1 named Ops gives g1:Ops;.
     */
    private void doOpenGroupChat(IMSession session){
        Intent intent = new Intent(this,ChatingMessageActivity.class);
        intent.putExtra("session",toJson(session));
        intent.putExtra("sessionid",(int)session.getId());
        intent.putExtra("transType",session.getOther_type());
        intent.putExtra("users",session.getOther_userid()+":"+session.getOther_username()+";");
        intent.putExtra("title",session.getOther_username());
        startActivity(intent);//打开聊天界面
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 0 is the one onContextItemSelected checks for.
        menu.add(0, 0, 0, "从通讯录移除群聊");//创建一个上下文菜单
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // For ListView context menus the info is an AdapterContextMenuInfo whose position is the
        // long-pressed row, which indexes groupChatList.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)
                item.getMenuInfo();
        if(item.getItemId()==0){
            deleteUserFavoriteGroupChat(groupChatList.get(info.position));
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 获取所有收藏的群聊
     */
    private void getFavoriteGroupChatList(){
        Call<List<IMSession>> call=orgService.getUserFavoriteGroupChat(getCurrUserId());
        call.enqueue(new Callback<List<IMSession>>() {
            @Override
            public void onResponse(Call<List<IMSession>> call, Response<List<IMSession>> response) {
                List<IMSession> session_=response.body();
                // A null body keeps the current list, and the adapter is notified either way.
                // Because getCount and getItem read the field on each call, assigning a new list
                // is enough for the view to follow it.
                if(session_!=null)
                    groupChatList=session_;
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(Call<List<IMSession>> call, Throwable t) {
                showToast("获取收藏群聊信息失败");
            }
        });
    }
    /**
     * 删除USER的收藏群聊
     * @param session
     */
    private void deleteUserFavoriteGroupChat(IMSession session){
        // Final so the callback can compare against it after the response arrives.
        final String groupid=session.getOther_userid();
        Call<ComResult> call=orgService.deleteUserFavoriteGroupChat(getCurrUserId(),groupid);
        call.enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                // Success needs a body whose code is "0". Anything else shows the failure toast
                // and leaves the list unchanged.
                if(response.body()!=null && response.body().getCode().equals("0")){
                    // Walking backwards keeps indexes valid while removing every entry with this
                    // group id. For [A, B, A] with A removed: i=2 drops the last A, i=1 keeps B
                    // and i=0 drops the first A, leaving [B].
                    for(int i=groupChatList.size()-1;i>=0;i--){
                        IMSession session1=groupChatList.get(i);
                        if(groupid.equals(session1.getOther_userid())){
                            groupChatList.remove(i);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    showToast( "从通讯录删除群聊成功" );
                }else{
                    showToast("从通讯录删除群聊失败");
                }
            }
            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                showToast("清空聊天记录失败");
            }
        });
    }

    /**
     * Adapter over the outer groupChatList field, so its rows follow whatever list the activity
     * currently holds.
     */
    class FavoriteGroupChatAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public FavoriteGroupChatAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return groupChatList.size();
        }

        @Override
        public Object getItem(int position) {
            return groupChatList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupChatHolder holder = null;
            if(convertView==null){//如果缓存convertView为空，则创建convertView
                convertView = inflater.inflate(R.layout.item_list_user_favoritegroupchat,null);
                holder = new GroupChatHolder(convertView);
                convertView.setTag(holder);
            }else{//如果缓存convertView不为空，则直接从缓存中取得holder
                holder = (GroupChatHolder)convertView.getTag();
            }
            // A null or empty group name is shown as the fallback text 未命名群聊.
            String name=groupChatList.get(position).getOther_username();
            if(StringUtil.isNullOrEmpty(name)) name = "未命名群聊";
            holder.tvGroupName.setText(name);
            return convertView;
        }

        /**
         * Row holder kept in the row view's tag so a reused row skips the lookups; ButterKnife
         * fills its two views from the row.
         */
        class GroupChatHolder{
            @BindView(R.id.ivGroupImage)
            ImageView ivGroupImage;
            @BindView(R.id.tvGroupName)
            TextView tvGroupName;

            GroupChatHolder(View view){
                unbinder = ButterKnife.bind(this,view);
            }
        }
    }
}
