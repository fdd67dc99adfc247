/*
 * Shows reminders in two pull-to-refresh lists, one received and one sent, with tab buttons that
 * switch which list is visible and set getRemindType. Each list has its own backing List, page
 * counter and adapter, and the adapters read those lists directly. Requests go through
 * RemindService asynchronously; the callbacks merge results into the backing list by id and then
 * notify the adapter. Pulling down reloads page 0 and prepends unseen items, while pulling up
 * loads the next page and appends. Long-pressing a row offers deletion behind a confirmation
 * dialog, and a successful delete removes the item locally.
 */
package com.dalvonix.commandlink.remind;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.RemindService;
import com.dalvonix.commandlink.remind.model.GetRemindType;
import com.dalvonix.commandlink.remind.model.Remind;
import com.dalvonix.commandlink.search.SearchActivity;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.DateUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemindListActivity extends BaseActivity
{
	@BindView(R.id.tvRecv) TextView tvRecv;
	@BindView(R.id.tvSend) TextView tvSend;
	@BindView(R.id.remindSendListView) PullToRefreshListView remindSendListView;
	@BindView(R.id.remindReceiveListView) PullToRefreshListView remindReceiveListView;
	@BindView(R.id.toolbar) Toolbar toolbar;
	
	/**
	 * The current tab. It decides which list getData fills, which delete request deleteRemind
	 * sends and which dialog text appears; only gotoSend and gotoRecv change it.
	 */
	GetRemindType getRemindType = GetRemindType.Receive;
	/**
	 * This is the next page to request. It stays 0 until a response brings at least one item, so
	 * gotoRecv and gotoSend also read 0 as "nothing loaded yet".
	 */
	int receivePageNo = 0;
	int sendPageNo = 0;
	
	List<Remind> remindReceiveListData = new ArrayList<Remind>();
	List<Remind> remindSendListData = new ArrayList<Remind>();
	RemindService remindService = (RemindService) NetUtils.getNetService("RemindService");
	
	protected void onCreate(android.os.Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_list);
		// Binding must come before the toolbar and list fields are used below, or they would still
		// be null.
		unbinder = ButterKnife.bind(this);
		//ToolBar
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				RemindListActivity.this.finish();
			}
		});
		
		//初始化Adapter
		receiveAdapter = new RemindReceiveAdapter(this);
		// Both adapters read the activity's lists, so changing a list and calling
		// notifyDataSetChanged is enough to redraw it.
		sendAdapter = new RemindSendAdapter(this);
		remindReceiveListView.setAdapter(receiveAdapter);
		remindSendListView.setAdapter(sendAdapter);		
		//初始化上下文菜单
		initListViewMenu();
		
		//初始化ListView刷新配置
		initScrollListView();
		
		//初始化数据
		gotoRecv();

	};
	
	private void initListViewMenu()
	{
		// The menus are set on the inner ListView so that the selected item carries an
		// AdapterContextMenuInfo, which onContextItemSelected casts.
		remindSendListView.getRefreshableView().setOnCreateContextMenuListener(sendRemindListContextMenuListener);
		remindReceiveListView.getRefreshableView().setOnCreateContextMenuListener(receiveRemindListContextMenuListener);
	}
	
	private final View.OnCreateContextMenuListener sendRemindListContextMenuListener = new View.OnCreateContextMenuListener() 
	{
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
		{
			// Item id 1 marks the sent list and id 0 the received list; onContextItemSelected
			// picks the adapter by this id.
			menu.add(0, 1, 0, "删除提醒");
		}
	};
	
	private final View.OnCreateContextMenuListener receiveRemindListContextMenuListener = new View.OnCreateContextMenuListener() 
	{
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
		{
			menu.add(0, 0, 0, "删除提醒");
		}
	};
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) 
		{
		case 0:
			// The position counts the pull-to-refresh header row, so 1 is subtracted:
			// long-pressing the first reminder gives position 1, which is adapter index 0.
			Remind remindR = (Remind) receiveAdapter.getItem(info.position - 1);
			showDeleteForm(remindR);
			
			break;
		case 1:
			Remind remindS = (Remind) sendAdapter.getItem(info.position - 1);
			showDeleteForm(remindS);
			
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	private void showDeleteForm(final Remind delRemind) 
	{
		String msg = "提醒删除后将无法恢复，确定删除？";
		// The text follows the current tab. This matches the list whose menu was opened, because
		// the other list is GONE and cannot be long-pressed.
		if (getRemindType == GetRemindType.Send) 
		{
			msg = "您发出的提醒删除后将无法恢复，所有接收人将无法再看到该提醒，确定删除？";
		}
		
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("警告")
		.setMessage(msg)
		.setPositiveButton("确定",new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Nothing is sent until the user confirms.
				deleteRemind(delRemind);
			}
		})
		.setNegativeButton("取消",new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		})
		.create();
		dialog.show();
	}
	
	private void deleteRemind(final Remind delRemind)
	{
		if (delRemind == null) return;
		String uuid = ConfigUtils.getUUID(this);
		// On the received tab the reminder is not deleted; instead the request passes status -1
		// with the device uuid. On the sent tab the reminder is deleted by id.
		if (getRemindType == GetRemindType.Receive) 
		{
			remindService.setremindstatus(delRemind.getId(),uuid, -1).enqueue(new Callback<ComResult>() 
			{
				@Override
				public void onResponse(Call<ComResult> call, Response<ComResult> response) 
				{
					ComResult result = response.body();
					if (result == null) 
					{
						showToast("删除提醒失败");
						return;
					}
					// Only code "0" counts as success. Any other code leaves the list unchanged
					// and shows no toast.
					if (result.getCode().equals("0")) 
					{
						// remove(Object) finds the entry because delRemind is the same object the
						// adapter returned.
						remindReceiveListData.remove(delRemind);
						receiveAdapter.notifyDataSetChanged();
						showToast("删除提醒成功");
					}
				}
				
				@Override
				public void onFailure(Call<ComResult> call, Throwable t) 
				{
					showToast("删除提醒失败");
				}
			});
		}
		else 
		{
			remindService.deleteremind(String.valueOf(delRemind.getId()),uuid).enqueue(new Callback<ComResult>() 
			{
				@Override
				public void onResponse(Call<ComResult> call, Response<ComResult> response) 
				{
					ComResult result = response.body();
					if (result == null) 
					{
						showToast("删除提醒失败");
						return;
					}
					if (result.getCode().equals("0")) 
					{
						remindSendListData.remove(delRemind);
						//找到接收消息列表中消息的ID
						removeRemindById(remindReceiveListData, delRemind.getId());
						sendAdapter.notifyDataSetChanged();
						receiveAdapter.notifyDataSetChanged();
						showToast("删除提醒成功");
					}
				}
				
				@Override
				public void onFailure(Call<ComResult> call, Throwable t) 
				{
					showToast("删除提醒失败");
				}
			});
		}
	}
	
	private void removeRemindById(List<Remind> list, Integer remindId) 
	{
		if (list == null || list.size() <= 0) return;
		// This scans from the end and removes only the first match it meets, which is the last
		// occurrence by position.
		for (int i = list.size() - 1; i >= 0; i--) 
		{
			Remind item = list.get(i);
			if (item.getId().equals(remindId)) 
			{
				list.remove(item);
				break;
			}
		}
	}
	
	@OnClick(R.id.bottom_new)
	public void addRemind()
	{
		Intent intent = new Intent(this,NewRemindActivity.class);
		// Request code 2002 is what onActivityResult checks for.
		startActivityForResult(intent,2002);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The reload runs whatever resultCode is, including a cancel. It fetches page 0 of the
		// visible tab, so new reminders merge in at the top.
		if (requestCode == 2002) 
		{
			if (getRemindType == GetRemindType.Receive) 
			{
				getRemindReciveData(0);
			}
			else 
			{
				getRemindSendData(0);
			}
		}
	}
	
	@OnClick(R.id.btnSend)
	public void gotoSend()
	{
		getRemindType = GetRemindType.Send;
		tvSend.setBackgroundResource(R.drawable.headtab_click);
		tvRecv.setBackgroundResource(R.drawable.headtab);
		remindSendListView.setVisibility(View.VISIBLE);
		remindReceiveListView.setVisibility(View.GONE);
		// The fetch happens only while the counter is 0. Once a non-empty page has loaded,
		// switching back shows the cached list without a request.
		if (sendPageNo == 0) 
		{
			getData();
		}
	}
	
	@OnClick(R.id.btnRecv)
	public void gotoRecv()
	{
		getRemindType = GetRemindType.Receive;
		tvSend.setBackgroundResource(R.drawable.headtab);
		tvRecv.setBackgroundResource(R.drawable.headtab_click);
		remindReceiveListView.setVisibility(View.VISIBLE);
		remindSendListView.setVisibility(View.GONE);
		if (receivePageNo == 0) 
		{
			getData();
		}
	} 
	
	@OnClick(R.id.tvSearch)
	public void gotoSearch()
	{
		Intent intent = new Intent(this,SearchActivity.class);
		intent.putExtra("searchtype",5);
		startActivity(intent);
	}
	
	private void initScrollListView()
	{
		// Custom labels are set only on the received list's pull-down header; the sent list keeps
		// the library's defaults.
		ILoadingLayout startLabels = remindReceiveListView.getLoadingLayoutProxy(true, false);
		startLabels.setLastUpdatedLabel("上次更新时间");
		startLabels.setRefreshingLabel("正在刷新..");
		startLabels.setReleaseLabel("下拉刷新");
		startLabels.setPullLabel("刷新");
		//点击事件
		remindReceiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				//因为第一条数据是头文件，position-1才是选中的记录
				int newPostion = position - 1;
				// The bounds check drops taps on the header row (position 0 gives -1) and on any
				// row beyond the data.
				if (newPostion >= 0 && newPostion < remindReceiveListData.size()) 
				{
					Remind remind = remindReceiveListData.get(newPostion);
					if (remind != null) 
					{
						Intent intent = new Intent(RemindListActivity.this,RemindDetailActivity.class);
						intent.putExtra("remind", remind);
						startActivity(intent);
					}
				}
			}
		});
		//加载Listener
		remindReceiveListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Pull-down always requests page 0. Pull-up requests receivePageNo, the first page not yet
		// appended.
		remindReceiveListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() 
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				getRemindReciveData(0);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				getRemindReciveData(receivePageNo);
			}
		});
		//点击事件
		remindSendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				//因为第一条数据是头文件，position-1才是选中的记录
				int newPostion = position - 1;
				if (newPostion >= 0 && newPostion < remindSendListData.size()) 
				{
					Remind remind = remindSendListData.get(newPostion);
					if (remind != null) 
					{
						Intent intent = new Intent(RemindListActivity.this,RemindDetailActivity.class);
						intent.putExtra("remind", remind);
						startActivity(intent);
					}
				}
			}
		});
		
		//加载Listener
		remindSendListView.setMode(PullToRefreshBase.Mode.BOTH);
		remindSendListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() 
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				getRemindSendData(0);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				getRemindSendData(sendPageNo);
			}
		});
	}
	
	private void getData()
	{
		// This requests the tab's current counter. From the tab buttons it only runs when that
		// counter is 0, so it asks for page 0.
		if (getRemindType == GetRemindType.Receive) 
		{
			getRemindReciveData(receivePageNo);
		}
		else 
		{
			getRemindSendData(sendPageNo);
		}
	}
	
	private void getRemindReciveData(final int index)
	{
		// The indicator is set here so it also shows for tab switches and result reloads. Both
		// callbacks call onRefreshComplete to end it.
		remindReceiveListView.setRefreshing(true);
		String uuid = ConfigUtils.getUUID(this);
		remindService.getallremind(uuid, index).enqueue(new Callback<List<Remind>>() 
		{
			@Override
			public void onResponse(Call<List<Remind>> call, Response<List<Remind>> response) 
			{
				List<Remind> list = response.body();
				// A null or empty body changes nothing, and the counter stays put, so the next
				// pull-up asks for the same page again.
				if (list != null && list.size() > 0) 
				{
					// Refresh path: new items are walked from last to first and each unseen one is
					// inserted at 0, which keeps the server order on top. Example: with existing
					// [B,X] and response [A,B,C], C gives [C,B,X], B is skipped, and A gives
					// [A,C,B,X].
					if (index == 0) 
					{
						//刷新
						for (int i = list.size() - 1; i >= 0; i--) 
						{
							Remind remind = list.get(i);
							//判断List<T>中是否包含某个对象的实现
							if(isRemindListContains(remindReceiveListData, remind) == null)
							{
								remindReceiveListData.add(0,remind);
							}
						}
						// Only the first successful refresh moves the counter from 0 to 1. Later
						// refreshes leave it alone, so load-more continues from where it stopped.
						if (receivePageNo == 0) 
						{
							receivePageNo++;
						}
					}
					else 
					{
						// Load-more path: unseen items are appended in order. The counter advances
						// even if every item was already present.
						for (int i = 0; i < list.size(); i++) 
						{
							Remind remind = list.get(i);
							if(isRemindListContains(remindReceiveListData, remind) == null)
							{
								remindReceiveListData.add(remind);
							}
						}
						receivePageNo++;
					}
					receiveAdapter.notifyDataSetChanged();
				}
				//刷新完成
				if (index == 0) 
				{
					// The "last updated" label changes on every page-0 response, even an empty
					// one, using the device's local time.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
					String time = "上次更新时间:" + simpleDateFormat.format(new Date());
					ILoadingLayout startLb1 = remindReceiveListView.getLoadingLayoutProxy(true, false);
					startLb1.setLastUpdatedLabel(time);
				}
				// This runs on every response, so the spinner started above always stops, whether
				// or not data arrived.
				remindReceiveListView.onRefreshComplete();
			}
			
			@Override
			public void onFailure(Call<List<Remind>> call, Throwable t) 
			{
				showToast("刷新出错");
				remindReceiveListView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Mirrors getRemindReciveData for the sent list, using getselfremind, remindSendListData and
	 * sendPageNo, with the same merge and paging rules.
	 */
	private void getRemindSendData(final int index)
	{
		remindSendListView.setRefreshing(true);
		String uuid = ConfigUtils.getUUID(this);
		remindService.getselfremind(uuid, index).enqueue(new Callback<List<Remind>>() 
		{
			@Override
			public void onResponse(Call<List<Remind>> call, Response<List<Remind>> response) 
			{
				List<Remind> list = response.body();
				if (list != null && list.size() > 0) 
				{
					if (index == 0) 
					{
						//刷新
						for (int i = list.size() - 1; i >= 0; i--) 
						{
							Remind remind = list.get(i);
							//判断List<T>中是否包含某个对象的实现
							if (isRemindListContains(remindSendListData, remind) == null) 
							{
								// Inserting at 0 while walking backwards keeps the response order
								// at the top of the list.
								remindSendListData.add(0, remind);
							}
						}
						if (sendPageNo == 0)
						{
							sendPageNo++;
						}
					}
					else 
					{
						for (int i = 0; i < list.size(); i++) 
						{
							Remind remind = list.get(i);
							if (isRemindListContains(remindSendListData, remind) == null) 
							{
								remindSendListData.add(remind);
							}
						}
						// Even if all items were duplicates, the next pull-up moves on to the
						// following page.
						sendPageNo++;
					}
					sendAdapter.notifyDataSetChanged();
				}
				//刷新完成
				if (index == 0) 
				{
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
					String time = "上次更新时间:" + simpleDateFormat.format(new Date());
					ILoadingLayout startLb1 = remindSendListView.getLoadingLayoutProxy(true, false);
					startLb1.setLastUpdatedLabel(time);
				}
				
				remindSendListView.onRefreshComplete();
			}
			
			@Override
			public void onFailure(Call<List<Remind>> call, Throwable t) 
			{
				showToast("刷新出错");
				remindSendListView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Returns the list entry whose id equals remind's id, or null when there is none or remind is
	 * null. Callers use null to mean "not yet in the list". Each check is a linear scan.
	 */
	private Remind isRemindListContains(List<Remind> list , Remind remind) 
	{
		if (remind == null) return null;
		for (Remind item : list) 
		{
			if (item.getId().equals(remind.getId())) 
			{
				return item;
			}
		}
		return null;
	}
	
	/**
	 * One holder is shared by both adapters. It is stored as the row view's tag so recycled rows
	 * skip the view lookups.
	 */
	class ViewHolder
	{
		@BindView(R.id.tvTitle) TextView tvTitle;
		@BindView(R.id.tvContent) TextView tvContent;
		@BindView(R.id.tvMktime) TextView tvMktime;
		@BindView(R.id.ivClick) ImageView ivClick;
		
		ViewHolder(View view) 
		{
			unbinder = ButterKnife.bind(this, view);
		}
		
		/**
		 * Fills title, content and a formatted make-time; a recycled row is fully overwritten, so
		 * no stale text remains.
		 */
		public void bindData(Remind remind)
		{
			tvTitle.setText(remind.getTitle());
			tvContent.setText(remind.getContent());
			tvMktime.setText(DateUtils.convertSmsTimeText(remind.getMktime(), null));
		}
	}
	
	RemindReceiveAdapter receiveAdapter = null;
	
	/**
	 * Serves remindReceiveListData to the received ListView; the list is read on each call, so it
	 * always reflects the latest merge or delete.
	 */
	class RemindReceiveAdapter extends BaseAdapter
	{
		Context context;
		LayoutInflater inflater;

		public RemindReceiveAdapter(Context context) 
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() 
		{
			return remindReceiveListData.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return remindReceiveListData.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			// Every row reports id 0. Selection and deletion in this class use positions and
			// Remind objects, not item ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder = null;
			// A new row inflates the item layout and keeps its holder in the tag. A recycled row
			// skips this and takes the holder from its tag below.
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.item_list_remind, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			// The tag cast sits inside a try. If the tag is not a ViewHolder, the exception goes
			// to the crash reporter, holder stays null, and the row is returned without data.
			try 
			{
				if (convertView.getTag() != null) 
				{
					holder = (ViewHolder) convertView.getTag();
				}
			} 
			catch (Exception e) 
			{
				CrashReport.postCatchedException(e);
			}
			if (holder != null && remindReceiveListData != null && remindReceiveListData.size() > 0) 
			{
				// The position check keeps getView from reading past the end if the list shrank
				// before the ListView redrew.
				if (position < remindReceiveListData.size()) 
				{
					Remind remind = remindReceiveListData.get(position);
					holder.bindData(remind);
				}
			}
			return convertView;
		}
	}
	
	RemindSendAdapter sendAdapter = null;
	
	/**
	 * Same logic as RemindReceiveAdapter, but over remindSendListData for the sent ListView.
	 */
	class RemindSendAdapter extends BaseAdapter
	{
		Context context;
		LayoutInflater inflater;

		public RemindSendAdapter(Context context) 
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() 
		{
			return remindSendListData.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return remindSendListData.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			// Constant id, as in the received adapter; nothing here reads item ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder = null;
			// New rows get a fresh holder stored in the tag; recycled rows reuse the holder from
			// their tag.
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.item_list_remind, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			try 
			{
				if (convertView.getTag() != null) 
				{
					holder = (ViewHolder) convertView.getTag();
				}
			} 
			catch (Exception e) 
			{
				CrashReport.postCatchedException(e);
			}
			//数据绑定
			if (holder != null && remindSendListData != null && remindSendListData.size() > 0) 
			{
				// Guards against a position beyond a list that shrank, for example right after a
				// delete.
				if (position < remindSendListData.size()) 
				{
					Remind remind = remindSendListData.get(position);
					holder.bindData(remind);
				}
			}
			return convertView;
		}
	}
	
}
