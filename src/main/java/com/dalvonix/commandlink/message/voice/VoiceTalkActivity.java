/*
 * Runs a voice-call screen, either with one peer (transType 0) or with a group (any other
 * transType). Intent extras give the session, the destination and which panel to show first. The
 * one-peer path builds the audio client at once. The group path first fetches the member list
 * through the SMS service, then creates and starts the client. Call-state messages go out as
 * IMMessageVoickTalkRequestEvent posts on the EventBus from short worker threads. Three @Subscribe
 * handlers update the online flags in lstGroupUsers, which the grid adapter also reads, and end
 * the call through shutdown or checkOnlineCount.
 */
package com.dalvonix.commandlink.message.voice;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.message.event.EventShowVoiceTalking;
import com.dalvonix.commandlink.message.event.IMMessageVoickTalkRequestEvent;
import com.dalvonix.commandlink.message.event.IMVoiceTalkOnlineEvent;
import com.dalvonix.commandlink.message.event.IMVoiceTalkResponseAcceptEvent;
import com.dalvonix.commandlink.message.event.IMVoiceTalkResponseRefuseEvent;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.model.GroupUsers;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.SmsService;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.squareup.picasso.Picasso;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoiceTalkActivity extends BaseActivity {
	/**
	 * Set in onCreate on the one-peer path, or in the member-list callback on the group path.
	 * doShutdown sets it back to null.
	 */
	Saudioclient client;
	@BindView(R.id.tvTitle)
	TextView tvTitle;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	/**
	 * Stays -1 when the intent carries no "sessionid" extra; copied into every outgoing call
	 * event.
	 */
	int sessionid = -1;
	String groupname = "";
	String destUUID;
	int transType = 0;
	String firstUserName = "";

	@BindView(R.id.pnlCalling)
	RelativeLayout pnlCalling;
	@BindView(R.id.pnlIncoming)
	RelativeLayout pnlIncoming;
	
	/**
	 * Set true only by startTalk and cleared when the call ends. checkOnlineCount's one-member
	 * branch ends the call only while this is true.
	 */
	boolean online = false;
	@BindView(R.id.btnStart)
	ImageButton btnStart;
	@BindView(R.id.btnShutdown)
	ImageButton btnShutdown;
	@BindView(R.id.btnCloseTalk)
	ImageButton btnCloseTalk;
	@BindView(R.id.btnQuiteTalk)
	ImageButton btnQuiteTalk;
	@BindView(R.id.pnlCloseTalking)
	RelativeLayout pnlCloseTalking;
	@BindView(R.id.btnCancelCalling)
	ImageButton btnCancelCalling;
	
	@BindView(R.id.imgUser)
	ImageView imgUser;
	@BindView(R.id.content_voice_talk)
	LinearLayout contentVoiceTalk;
	@BindView(R.id.pnlFirstUserName)
	LinearLayout pnlFirstUserName;
	@BindView(R.id.txtSendUser)
	TextView txtSendUser;
	@BindView(R.id.groupMembers)
	GridView groupMembers;
	/**
	 * Filled only by getGroupMembers, so on the one-peer path it stays empty and the handlers'
	 * member loops match nobody.
	 */
	List<GroupUsers> lstGroupUsers = new ArrayList<GroupUsers>();

	/**
	 * Ringtone player. showIncoming starts it and the accept paths stop it. doShutdown stops it
	 * and then sets it to null.
	 */
	MediaPlayer mMediaPlayer;
	SmsService smsService = (SmsService) NetUtils.getNetService("SmsService");
	int openType = 0;
	// 0-主动方撥打電話 1-被动方接听電話 2-对端和本端接通通话

	Uri sysSoundUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.activity_voice_talk);
			// Must follow setContentView; the @BindView fields are looked up in the inflated
			// layout.
			unbinder = ButterKnife.bind(this);

			// EventBus throws if the same subscriber registers twice, so registration is skipped
			// when it is already in place.
			if(!EventBus.getDefault().isRegistered(this)){
				EventBus.getDefault().register(this);
			}
			
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			initToolbar(toolbar, tvTitle, "集群呼叫");

			sysSoundUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
			mMediaPlayer = MediaPlayer.create(this, R.raw.receive);
			// Looping makes the ring repeat until stop() is called.
			mMediaPlayer.setLooping(true);

			adapter = new GridViewAdapter(this);
			groupMembers.setAdapter(adapter);

			Intent it = getIntent();
			sessionid = it.getIntExtra("sessionid", -1);
			transType = it.getIntExtra("transtype", 0);
			// 发送电话通知时 存为个人时：对方的ID 存为集群时 集群的ID
			destUUID = it.getStringExtra("destUUID");
			openType = it.getIntExtra("opentype", 0);
			firstUserName = it.getStringExtra("firstUserName");

			// Back navigation posts talking=true and finishes without calling doShutdown, so the
			// client is neither stopped nor freed here.
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    EventShowVoiceTalking tmpContent = new EventShowVoiceTalking();
                    tmpContent.setTalking(true);
                    EventBus.getDefault().post(tmpContent);

					finish();
				}
			});

			if (transType == 0) {
				List<String> lstUserId = new ArrayList<>();
				lstUserId.add(destUUID);
				client = Saudioclient.getInstance(this, destUUID, transType, lstUserId);
				// openType 2 means the call is already connected, so the client is not initialised
				// again.
				if(openType != 2) {
					client.init();
				}
				txtSendUser.setText(firstUserName);
				initView();

				pnlFirstUserName.setVisibility(View.VISIBLE);
				txtSendUser.setText(firstUserName);
			}else{
				// On the group path the client, the first panel and the own-user online flag are
				// all set up later, in the member-list callback.
				pnlFirstUserName.setVisibility(View.GONE);
				getGroupMembers();
			}
		}catch(Exception err){
			// Any setup exception is reported to the crash service and swallowed, and the screen
			// stays open with whatever state was reached.
			CrashReport.postCatchedException(err);
		}
	}

	public void playSound(){
		if(mMediaPlayer != null){
			mMediaPlayer.start();
		}
	}

	boolean quiteTalking = false;

	@OnClick(R.id.btnQuiteTalk)
	public void quiteTalk(){
		if(quiteTalking){
			quiteTalking = false;
			Picasso.with(this).load(R.mipmap.icon_voice_quite_on).into(btnQuiteTalk);

		}else{
			quiteTalking = true;
			Picasso.with(this).load(R.mipmap.icon_voice_quite_off).into(btnQuiteTalk);
		}
        client.setQuiteTalking(quiteTalking);
	}

	@OnClick(R.id.btnCancelCalling)
	public void cancelCalling(){
		try{
			IMMessageVoickTalkRequestEvent tmpContent = new IMMessageVoickTalkRequestEvent();
			tmpContent.setMsgType(24);
			tmpContent.setMessage("");
			tmpContent.setSendUserName(ConfigUtils.getUsername(this));
			tmpContent.setSendUserid(ConfigUtils.getUUID(this));
			tmpContent.setSessionId(sessionid);
			tmpContent.setGroupId(destUUID);
			tmpContent.setTransType(transType);
			tmpContent.setRecvUserid(new ArrayList<>());
			EventBus.getDefault().post(tmpContent);
			doShutdown();
			finish();
		}catch(Exception err){
			CrashReport.postCatchedException(err);
		}
	}

	public void initView(){
		// Any openType other than 0, 1 or 2 shows no panel.
		if (openType == 0){
			showCalling();
		}else if(openType == 1){
			showIncoming();
		}else if(openType == 2){
			showTalking();
		}
	}


	public void showCalling(){
		pnlCalling.setVisibility(View.VISIBLE);
		pnlIncoming.setVisibility(View.GONE);
		pnlCloseTalking.setVisibility(View.GONE);

		// The call request is posted from a background thread. This worker sets no message type on
		// the event.
		SendMsgWorker worker = new SendMsgWorker();
		Thread thread = new Thread(worker);
		thread.start();
	}

	public void showIncoming(){
		pnlCalling.setVisibility(View.GONE);
		pnlIncoming.setVisibility(View.VISIBLE);
		pnlCloseTalking.setVisibility(View.GONE);
		//调用该方法播放声音
		playSound();
	}

	public void showTalking(){
		pnlCalling.setVisibility(View.GONE);
		pnlIncoming.setVisibility(View.GONE);
		pnlCloseTalking.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.btnStart)
	public void startTalk(){
		online = true;
		// 应答通话请求
		//调用该方法停止播放器
		mMediaPlayer.stop();
		showTalking();

        VoiceResponseMsgWorker worker = new VoiceResponseMsgWorker(23);
        Thread thread = new Thread(worker);
        thread.start();

        client.setOnline(true);
		// The group path has already started the client in the member-list callback, so it is
		// started again only if it is not running.
		if(!client.isM_keep_running()) {
			client.start();
		}
		setCurrentUserOnline(true);
	}

	@OnClick({R.id.btnShutdown,R.id.btnCloseTalk})
	public void shutdown(){
		doShutdown();
		finish();
	}

	public void doShutdown(){
		// Posts talking=false, frees and drops the client, stops the ringtone and sends type 24.
		// The player is then dropped, so it is not reused after this.
		EventShowVoiceTalking tmpContent = new EventShowVoiceTalking();
		tmpContent.setTalking(false);
		EventBus.getDefault().post(tmpContent);

		online = false;
		if (client != null) {
			client.stopPlay();
			client.free();
			client = null;
		}

		//调用该方法停止播放器
		mMediaPlayer.stop();

		VoiceResponseMsgWorker worker = new VoiceResponseMsgWorker(24);
		Thread thread = new Thread(worker);
		thread.start();
		mMediaPlayer = null;
	}

	public void setCurrentUserOnline(boolean online){
		// User ids are compared ignoring case, and only the first match is updated. With an empty
		// list nothing happens.
		String currUserId = ConfigUtils.getUUID(this);
		for(GroupUsers user: lstGroupUsers){
			if(user.getUserid().equalsIgnoreCase(currUserId)){
				user.setOnline(online);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void voiceTalkOnline(IMVoiceTalkOnlineEvent event) {
		// 其他人广播自己在线,当前自己是接听状态
		if (event.getContent().getSmsType().equalsIgnoreCase(String.valueOf(28))) {
			SmsContent userContent = event.getContent();
			for(GroupUsers user: lstGroupUsers){
				if(user.getUserid().equalsIgnoreCase(userContent.getSenderId())){
					user.setOnline(true);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void voiceTalkResponseAccept(IMVoiceTalkResponseAcceptEvent event) {
		// 其他人应答通话
		if (event.getContent().getSmsType().equalsIgnoreCase(String.valueOf(23))) {
			SmsContent userContent = event.getContent();
			for(GroupUsers user: lstGroupUsers){
				if(user.getUserid().equalsIgnoreCase(userContent.getSenderId())){
					user.setOnline(true);
					adapter.notifyDataSetChanged();
					//通知其他对象目前本人在线
					VoiceResponseMsgWorker worker = new VoiceResponseMsgWorker(28);
					Thread thread = new Thread(worker);
					thread.start();
					break;
				}
			}

			// Only the caller starts the audio here, and only while the call is not yet online, so
			// repeated accepts don't restart it (a group call's client already runs from the start).
			if(openType == 0) {
				// 在发起方 如果语音通话未开始 则开始语音通话
				if(client != null){
					if(!client.isOnline()){
						//调用该方法停止播放器
						mMediaPlayer.stop();
						showTalking();

						client.setOnline(true);
						if(!client.isM_keep_running()) client.start();
					}
				}
			}
		}
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void voiceTalkResponseRefuse(IMVoiceTalkResponseRefuseEvent event) {
		// 其他人广播自己不在线
		if (event.getContent().getSmsType().equalsIgnoreCase(String.valueOf(24))) {
			SmsContent userContent = event.getContent();
			for(GroupUsers user: lstGroupUsers){
				if(user.getUserid().equalsIgnoreCase(userContent.getSenderId())){
					user.setOnline(false);
					checkOnlineCount();
					adapter.notifyDataSetChanged();
					break;
				}
			}
			// 判断当前通话是否结束
			checkOnlineCount();
			// Starts true and turns false at the first online member other than the current user.
			// An empty list keeps it true.
			boolean allOffline = true;
			for(GroupUsers user: lstGroupUsers) {
				if (user.getUserid().equalsIgnoreCase(getCurrUserId())) {
					continue;
				}else{
					if(user.isOnline()){
						allOffline = false;
						break;
					}
				}
			}
			if(allOffline){
				showToast("当前通话已经结束");
				shutdown();
			}
		}
	}

	public void getGroupMembers(){
		// 获取组用户列表
		smsService.getGroupMembersByGroupId(destUUID).enqueue(new Callback<List<GroupUsers>>() {
			@Override
			public void onResponse(Call<List<GroupUsers>> call, Response<List<GroupUsers>> response) {
				List<GroupUsers> lstUsers = response.body();
				if (lstUsers != null && lstUsers.size() > 0) {
					lstGroupUsers.clear();
					lstGroupUsers.addAll(lstUsers);
					adapter.notifyDataSetChanged();

					// The client receives every member id from the response, including the current
					// user's own id.
					List<String> lstUserId = new ArrayList<>();
					for (GroupUsers users : lstUsers) {
						lstUserId.add(users.getUserid());
					}
					client = Saudioclient.getInstance(VoiceTalkActivity.this, destUUID, transType, lstUserId);
					client.setGroupUsers(lstUsers);
					client.setQuiteTalking(false);
					if(!client.isM_keep_running()){
						client.start();
					}

					initView();

					setCurrentUserOnline(true);
				}
			}
			@Override
			public void onFailure(Call<List<GroupUsers>> call, Throwable t) {
				showToast("获取群组用户失败，请重新拨号呼叫");
				finish();
			}
		});
	}

	GridViewAdapter adapter;
	/**
	 * Reads the activity's lstGroupUsers directly, so every change to that list needs
	 * notifyDataSetChanged for the grid to redraw.
	 */
	class GridViewAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;

		class ViewHolder {
			@BindView(R.id.imgUser)
			ImageView imgUser;
			@BindView(R.id.tvUsername)
			TextView tvUsername;
			ViewHolder(View view){
				unbinder = ButterKnife.bind(this, view);
			}
		}
		public GridViewAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return (lstGroupUsers != null ? lstGroupUsers.size() : 0);
		}
		@Override
		public Object getItem(int position) {
			return (lstGroupUsers != null && lstGroupUsers.size() > 0 ? lstGroupUsers.get(position):null);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupUsers info = lstGroupUsers.get(position);
			ViewHolder viewHolder = null;
			// A new row is inflated only when there is no view to reuse. The holder is stored in
			// the row's tag so recycled rows skip the id lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_groupuser, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvUsername.setText(info.getUsername());
			// The row icon shows whether the member is currently online.
			if(info.isOnline()){
				Picasso.with(VoiceTalkActivity.this).load(R.drawable.icon_chat_online).into(viewHolder.imgUser);
			}else{
				Picasso.with(VoiceTalkActivity.this).load(R.drawable.icon_chat_offline).into(viewHolder.imgUser);
			}
			return convertView;
		}
	}

	class SendMsgWorker implements Runnable{
		public SendMsgWorker(){
		}

		@Override
		public void run() {
			try {
				IMMessageVoickTalkRequestEvent tmpContent = new IMMessageVoickTalkRequestEvent();
				tmpContent.setMessage("");
				tmpContent.setSendUserName(ConfigUtils.getUsername(VoiceTalkActivity.this));
				tmpContent.setSendUserid(ConfigUtils.getUUID(VoiceTalkActivity.this));
				tmpContent.setSessionId(sessionid);
				tmpContent.setGroupId(destUUID);
				tmpContent.setTransType(transType);
				tmpContent.setRecvUserid(new ArrayList<>());
				EventBus.getDefault().post(tmpContent);
			}catch(Exception err){
				CrashReport.postCatchedException(err);
			}
		}
	}

	class VoiceResponseMsgWorker implements Runnable{
		/**
		 * The values used here are 23 when accepting, 24 when leaving or ending, and 28 when
		 * announcing presence.
		 */
		public int msgtype;
		public VoiceResponseMsgWorker(int msgtype){
			this.msgtype = msgtype;
		}

		@Override
		public void run() {
			try{
                IMMessageVoickTalkRequestEvent tmpContent = new IMMessageVoickTalkRequestEvent();
                tmpContent.setMsgType(this.msgtype);
                tmpContent.setMessage("");
				tmpContent.setSendUserName(ConfigUtils.getUsername(VoiceTalkActivity.this));
				tmpContent.setSendUserid(ConfigUtils.getUUID(VoiceTalkActivity.this));
				tmpContent.setSessionId(sessionid);
				tmpContent.setGroupId(destUUID);
				tmpContent.setTransType(transType);
				tmpContent.setRecvUserid(new ArrayList<>());
				EventBus.getDefault().post(tmpContent);
			}catch(Exception err){
				CrashReport.postCatchedException(err);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A closed call must not take later call messages: with no client left they would throw.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The count includes the current user. Zero online ends the call at once. One online ends it
	 * only while the online flag is set. Example: A, B and C are online and C leaves, giving a
	 * count of two, so nothing happens. Then B leaves, giving a count of one, and the call ends if
	 * A had accepted.
	 */
	protected void checkOnlineCount(){
		String currUserId = ConfigUtils.getUUID(VoiceTalkActivity.this);
		int onlineCount = 0;
		for(GroupUsers users: lstGroupUsers){
			if(users.isOnline()){
				onlineCount++;
			}
		}
		// Both ending branches stop playback and the ring, send 24 and finish. Unlike doShutdown,
		// they keep the client and post no talking event.
		if(onlineCount < 1){
			online = false;

			client.stopPlay();
			//调用该方法停止播放器
			mMediaPlayer.stop();

            VoiceResponseMsgWorker worker = new VoiceResponseMsgWorker(24);
            Thread thread = new Thread(worker);
            thread.start();

			finish();
		}else if(onlineCount == 1){
			if(!online){
				return;
			}
			online = false;

			client.stopPlay();
			//调用该方法停止播放器
			mMediaPlayer.stop();

            VoiceResponseMsgWorker worker = new VoiceResponseMsgWorker(24);
            Thread thread = new Thread(worker);
            thread.start();

			finish();

		}
	}
}
