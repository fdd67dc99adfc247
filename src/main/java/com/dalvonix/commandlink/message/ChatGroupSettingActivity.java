package com.dalvonix.commandlink.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.message.event.IMMessageClearResultEvent;
import com.dalvonix.commandlink.message.event.IMMessageExitChatGroupResultEvent;
import com.dalvonix.commandlink.message.event.IMSessionOnDesktopEvent;
import com.dalvonix.commandlink.message.event.IMSelectRecvUsers;
import com.dalvonix.commandlink.message.event.IMSessionOnTopEvent;
import com.dalvonix.commandlink.message.event.IMUpdateGroupName;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.model.GroupUsers;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.OrgService;
import com.dalvonix.commandlink.net.SmsService;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.dalvonix.commandlink.utils.AvatarCacheUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Settings for a group chat: name, members, pin to top, show on desktop, mute, keep as favorite,
 * clear history and leave the group. Extras as ChatPersonSettingActivity: sessionid (String),
 * title, isontop, isondesktop, ismutenotify. Each change goes to the server at once and, on code
 * "0", is broadcast as the matching event. The first member tile "增加" picks users to add (the
 * picker's IMSelectRecvUsers carries this class name as eventtype); tapping a member removes it.
 */
public class ChatGroupSettingActivity extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.etGroupName)
    EditText etGroupName;
    @BindView(R.id.groupMembers)
    GridView groupMembers;
    @BindView(R.id.pnlGroupname)
    LinearLayout pnlGroupname;
    @BindView(R.id.swOntop)
    Switch swOntop;
    @BindView(R.id.tvGroupTitle)
    TextView tvGroupTitle;
    @BindView(R.id.btnClearMsg)
    Button btnClearMsg;
    @BindView(R.id.btnExitGroup)
    Button btnExitGroup;
    @BindView(R.id.swOnDesktop)
    Switch swOnDesktop;
    @BindView(R.id.swMuteNotify)
    Switch swMuteNotify;
    @BindView(R.id.switchSaveFavorite)
    Switch switchSaveFavorite;

    String sessionid = "";
    String groupname = "";
    int isontop = 0;
    int isondesktop = 0;
    int isMuteNotify = 0;
    List<GroupUsers> lstUsers = new ArrayList<GroupUsers>();
    GridViewAdapter adapter;

    SmsService smsService = (SmsService) NetUtils.getNetService("SmsService");
    OrgService orgService = (OrgService) NetUtils.getNetService("OrgService");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_setting);
        unbinder = ButterKnife.bind(this);
        initToolbar(toolbar, tvTitle, "群聊设置");

        Intent intent = getIntent();
        sessionid = intent.getStringExtra("sessionid");
        if (sessionid == null) sessionid = "-1";
        groupname = intent.getStringExtra("title");
        if (groupname == null) groupname = "";
        isontop = intent.getIntExtra("isontop", 0);
        isondesktop = intent.getIntExtra("isondesktop", 0);
        isMuteNotify = intent.getIntExtra("ismutenotify", 0);

        etGroupName.setText(groupname);
        tvGroupTitle.setText("群聊名称");
        swOntop.setChecked(isontop != 0);
        swOnDesktop.setChecked(isondesktop != 0);
        swMuteNotify.setChecked(isMuteNotify != 0);

        swOntop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateGroupOnTop(b);
            }
        });
        swOnDesktop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateGroupOnDesktop(b);
            }
        });
        MessageUtils.bindSwMuteNotifyCheckedChangeListener(swMuteNotify, sessionid);
        switchSaveFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                saveFavorite(b);
            }
        });
        btnClearMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearMsg();
            }
        });
        btnExitGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitGroup();
            }
        });

        adapter = new GridViewAdapter(this);
        groupMembers.setAdapter(adapter);
        groupMembers.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                onMemberClick(lstUsers.get(position));
            }
        });
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        getGroupMembers();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_ok) {
            saveGroupName();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getGroupMembers() {
        smsService.getGroupMembers(sessionid).enqueue(new Callback<List<GroupUsers>>() {
            @Override
            public void onResponse(Call<List<GroupUsers>> call, Response<List<GroupUsers>> response) {
                List<GroupUsers> users = response.body();
                if (users != null) {
                    lstUsers.clear();
                    GroupUsers add = new GroupUsers();
                    add.setUserid("adduser:0");
                    add.setUsername("增加");
                    lstUsers.add(add);
                    lstUsers.addAll(users);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<List<GroupUsers>> call, Throwable t) {
                showToast("获取群成员失败");
            }
        });
    }

    private void onMemberClick(final GroupUsers user) {
        if (user.getUserid().startsWith("adduser")) {
            Intent intent = new Intent(this, DeptUsersMainActivity.class);
            intent.putExtra("isMutil", "1");
            intent.putExtra("eventtype", getClass().getName());
            startActivity(intent);
            return;
        }
        new AlertDialog.Builder(this).setMessage("删除选中的人").setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                changeMembers(smsService.delGroupMember(sessionid, user.getUserid() + ";"), "删除群成员失败");
            }
        }).setNegativeButton("否", null).create().show();
    }

    /**
     * The users picked to join the group: sent as "uuid;uuid;".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setSelectRecv(IMSelectRecvUsers event) {
        if (!getClass().getName().equals(event.getEventtype()) || event.getLstSelUsers() == null) return;
        StringBuilder uuids = new StringBuilder();
        for (OrgManager m : event.getLstSelUsers()) uuids.append(m.getUuid()).append(";");
        changeMembers(smsService.addGroupMember(sessionid, uuids.toString()), "添加群成员失败");
    }

    private void changeMembers(Call<ComResult> call, final String failure) {
        call.enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                ComResult result = response.body();
                if (result != null && "0".equals(result.getCode())) {
                    getGroupMembers();
                } else {
                    showToast(failure);
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                showToast(failure);
            }
        });
    }

    private void saveGroupName() {
        final String name = etGroupName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入群聊名称");
            return;
        }
        smsService.saveGroupName(sessionid, name).enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                ComResult result = response.body();
                if (result != null && "0".equals(result.getCode())) {
                    groupname = name;
                    IMUpdateGroupName event = new IMUpdateGroupName();
                    event.setGroupname(name);
                    EventBus.getDefault().post(event);
                    showToast("群聊名称已保存");
                } else {
                    showToast("保存群聊名称失败");
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                showToast("保存群聊名称失败");
            }
        });
    }

    public void updateGroupOnTop(final boolean ontop) {
        smsService.updateGroupOnTop(sessionid, ontop ? "1" : "0").enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                ComResult result = response.body();
                if (result != null && "0".equals(result.getCode())) {
                    isontop = ontop ? 1 : 0;
                    IMSessionOnTopEvent event = new IMSessionOnTopEvent();
                    event.setIsontop(isontop);
                    event.setSessionId(Long.parseLong(sessionid));
                    EventBus.getDefault().post(event);
                } else {
                    showToast("消息置顶失败");
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                showToast("消息置顶失败");
            }
        });
    }

    public void updateGroupOnDesktop(final boolean ondesktop) {
        smsService.updateGroupOnDesktop(sessionid, ondesktop ? "1" : "0").enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                ComResult result = response.body();
                if (result != null && "0".equals(result.getCode())) {
                    isondesktop = ondesktop ? 1 : 0;
                    IMSessionOnDesktopEvent event = new IMSessionOnDesktopEvent();
                    event.setIsOndesktop(isondesktop);
                    event.setSessionId(Long.parseLong(sessionid));
                    EventBus.getDefault().post(event);
                } else {
                    showToast("设置失败");
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                showToast("设置失败");
            }
        });
    }

    private void saveFavorite(boolean favorite) {
        Call<ComResult> call = favorite ? orgService.setUserFavoriteGroupChat(getCurrUserId(), sessionid)
                : orgService.deleteUserFavoriteGroupChat(getCurrUserId(), sessionid);
        call.enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                ComResult result = response.body();
                if (result == null || !"0".equals(result.getCode())) {
                    showToast("保存到通讯录失败");
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                showToast("保存到通讯录失败");
            }
        });
    }

    private void clearMsg() {
        new AlertDialog.Builder(this).setMessage("请确认要清空聊天记录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                smsService.clearImMsgs(sessionid).enqueue(new Callback<ComResult>() {
                    @Override
                    public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                        ComResult result = response.body();
                        if (result != null && "0".equals(result.getCode())) {
                            IMMessageClearResultEvent event = new IMMessageClearResultEvent();
                            event.setSessionId(Integer.valueOf(sessionid));
                            EventBus.getDefault().post(event);
                            showToast("清空聊天记录成功");
                        } else {
                            showToast("清空聊天记录失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<ComResult> call, Throwable t) {
                        showToast("清空聊天记录失败");
                    }
                });
            }
        }).setNegativeButton("取消", null).create().show();
    }

    private void exitGroup() {
        new AlertDialog.Builder(this).setMessage("请确认要退出群聊").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                smsService.exitChatGroup(sessionid).enqueue(new Callback<ComResult>() {
                    @Override
                    public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                        ComResult result = response.body();
                        if (result != null && "0".equals(result.getCode())) {
                            IMMessageExitChatGroupResultEvent event = new IMMessageExitChatGroupResultEvent();
                            event.setSessionId(Integer.valueOf(sessionid));
                            EventBus.getDefault().post(event);
                            finish();
                        } else {
                            showToast("退出群聊失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<ComResult> call, Throwable t) {
                        showToast("退出群聊失败");
                    }
                });
            }
        }).setNegativeButton("取消", null).create().show();
    }

    class GridViewAdapter extends BaseAdapter {
        LayoutInflater inflater;

        GridViewAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lstUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return lstUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_group_member, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GroupUsers user = lstUsers.get(position);
            holder.tvUsername.setText(user.getUsername());
            String avatar = AvatarCacheUtils.get(user.getUserid());
            if (user.getUserid().startsWith("adduser")) {
                holder.imgUser.setImageResource(R.mipmap.add);
            } else if (!TextUtils.isEmpty(avatar)) {
                LoadPictureToImageViewByUrl(avatar, holder.imgUser);
            } else {
                holder.imgUser.setImageResource(R.mipmap.icon_user_photo);
            }
            return convertView;
        }

        class ViewHolder {
            @BindView(R.id.imgUser)
            ImageView imgUser;
            @BindView(R.id.tvUsername)
            TextView tvUsername;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
