/*
 * Runs a keyword search across several back-end services and shows all hits together in one list.
 * Submitting a query from the keyboard or the search button clears the shared result list and,
 * depending on the search type in the launch intent, starts asynchronous requests whose callbacks
 * each append their hits to that list and refresh the adapter. In the combined mode the contact
 * request chains on to a message search sent over the event bus, and the returning result event is
 * where an empty list is reported. The adapter picks a row style by the runtime class of each hit,
 * and a row tap opens the matching detail screen or a call dialog through the same class test.
 */
package com.dalvonix.commandlink.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.board.model.Notice;
import com.dalvonix.commandlink.board.view.NoticeDetailActivity;
import com.dalvonix.commandlink.mail.model.SearchMailInfo;
import com.dalvonix.commandlink.mail.view.MailDetailActivity;
import com.dalvonix.commandlink.message.ChatingMessageActivity;
import com.dalvonix.commandlink.message.event.IMSearchMessageEvent;
import com.dalvonix.commandlink.message.event.IMSearchMessageResultEvent;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.MailService;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.NoticeService;
import com.dalvonix.commandlink.net.OrgService;
import com.dalvonix.commandlink.net.PlaEventService;
import com.dalvonix.commandlink.net.RemindService;
import com.dalvonix.commandlink.operdocument.CallPhoneSelectDialog;
import com.dalvonix.commandlink.pladocument.PlaDocumentActivity;
import com.dalvonix.commandlink.pladocument.model.EmpDocument;
import com.dalvonix.commandlink.pladocument.model.EmpDocumentDetail;
import com.dalvonix.commandlink.remind.RemindDetailActivity;
import com.dalvonix.commandlink.remind.model.Remind;
import com.dalvonix.commandlink.users.CalcUtils;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.netty.util.internal.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class SearchActivity extends BaseActivity {

	@BindView(R.id.btnSearch)
	Button btnSearch;
	@BindView(R.id.edtSearch)
	EditText edtSearch;
	@BindView(R.id.listView)
	ListView listView;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.layHeader)
	LinearLayout layHeader;
	@BindView(R.id.main_content)
	LinearLayout mainContent;
	@BindView(R.id.appbar)
	AppBarLayout appbar;
	
	/**
	 * Holds hits of every result class mixed together; getView and showDocument both branch on
	 * each element's runtime class, so a new result type needs a branch in both places.
	 */
	public List<Object> lstData = new ArrayList<Object>();


	/**
	 * Service clients are looked up by name when the activity object is constructed; each cast
	 * must match the type that NetUtils registers under that name.
	 */
	PlaEventService service = (PlaEventService) NetUtils
			.getNetService("PlaEventService");
	OrgService orgService = (OrgService) NetUtils
			.getNetService("OrgService");
	NoticeService noticeService = (NoticeService) NetUtils
			.getNetService("NoticeService");
	MailService mailService = (MailService) NetUtils
			.getNetService("MailService");
	RemindService remindService=(RemindService) NetUtils
			.getNetService("RemindService");

	/**
	 * Search scope: 0 runs the combined search, and 3, 4, 5 and 6 each search a single source; any
	 * other value makes doQuery clear the list and send nothing.
	 */
	int iSearchType = 0;
	int searchResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		unbinder = ButterKnife.bind(this);

		// Registration lets processSearchResult receive the message-search result posted back over
		// the event bus.
		EventBus.getDefault().register(this);

		initView();
		// A missing extra falls back to 0, the combined search.
		iSearchType = getIntent().getIntExtra("searchtype", 0);
		searchResult = 0;
	}

	public void initView() {
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		toolbar.setNavigationIcon(R.drawable.ic_back_arrow);

		adapter = new SearchContentAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 防止快速点击
				if(CalcUtils.isFastDoubleClick()) return;
				// Rows are opened by position in lstData, so the position must still match the
				// list the adapter last showed.
				showDocument(position);
			}

		});
		
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the IME search, send and done actions and a hardware Enter key-down count
				// as a submit; returning true marks the action as handled.
				if (actionId == EditorInfo.IME_ACTION_SEND
					|| actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
							&& KeyEvent.ACTION_DOWN == event.getAction())) {
					doQuery();
					return true;
				}
				return false;
			}
		});
		
	}
	
	@OnClick(R.id.btnSearch)
	public void doQuery(){
		// An empty box only shows a toast; no request is sent and the previous results stay on
		// screen.
		if(edtSearch.getText().toString().equalsIgnoreCase("")){
			Toast.makeText(this,"\u8bf7\u5f55\u5165\u67e5\u8be2\u6761\u4ef6",Toast.LENGTH_SHORT).show();
			return;
		}
		String strQuery=edtSearch.getText().toString();
		getIMEI();
		closeInputMethod();
		// Clearing first matters because every callback appends to lstData; without it, hits from
		// the previous query would stay above the new ones.
		lstData.clear(); //清空数据
		searchResult = 0;
		//根据查询类型进行查询，0表示综合
		switch(iSearchType){
		// The three requests run in parallel, so rows appear in whatever order the responses
		// arrive; messages come last, because their search starts only from the contact callback.
		case 0: //综合查询
			doSearchUser(strQuery);
			doSearchNotice(strQuery);
			
			doSearchRemind(strQuery);
			break;
		case 3: //公告
			doSearchNotice(strQuery);
			break;
		case 4: //邮件
			doSearchMail(strQuery);
			break;
		case 5: //提醒
			doSearchRemind(strQuery);
			break;
		case 6: //通讯录
			doSearchUserOnly(strQuery);
			break;
		}
	}

	//根据查询字符串，查询符合条件的提醒
	private void doSearchRemind(String strQuery) {
		if (!TextUtils.isEmpty(strQuery)) {
			// An empty body or a failure adds nothing and shows no message; the adapter refreshes
			// only when hits arrive. Retrofit runs these callbacks on the Android main thread, so
			// lstData and the adapter are touched on the UI thread.
			remindService.searchremind(ConfigUtils.getUUID(SearchActivity.this), strQuery)
					.enqueue(new retrofit2.Callback<List<Remind>>() {
						@Override
						public void onResponse(Call<List<Remind>> call,
											   Response<List<Remind>> response) {
							List<Remind> lst = response.body();
							if (lst != null && lst.size() > 0) {
								lstData.addAll(lst);
								adapter.notifyDataSetChanged();
							}
						}
						@Override
						public void onFailure(Call<List<Remind>> call, Throwable t) {
						}
					});
		}
	}

	//根据查询字符串，查询符合条件的邮件
	private void doSearchMail(String strQuery) {
		if (!TextUtils.isEmpty(strQuery)) {
			// Mail is searched only in scope 4; hits are appended just as in the reminder search.
			mailService.searchMail(ConfigUtils.getUUID(SearchActivity.this), strQuery)
					.enqueue(new retrofit2.Callback<List<SearchMailInfo>>() {
						@Override
						public void onResponse(Call<List<SearchMailInfo>> call,
											   Response<List<SearchMailInfo>> response) {
							List<SearchMailInfo> lst = response.body();
							if (lst != null && lst.size() > 0) {
								lstData.addAll(lst);
								adapter.notifyDataSetChanged();
							}
						}
						@Override
						public void onFailure(Call<List<SearchMailInfo>> call, Throwable t) {
						}
					});
		}
	}
	
	// 查询结束，无数据时提示
	public void onSearchEnd(){
		// Only processSearchResult calls this, so in the combined mode the no-data toast reflects
		// whatever hits had arrived by the time the message result came back.
		if(lstData.size() <= 0){
			showToast("\u6ca1\u6709\u7b26\u5408\u6761\u4ef6\u7684\u6570\u636e");
			searchResult = 0;
		}
	}
	//查询消息，使用线程
	public void doSearchMessage(final String strQuery){
		if(TextUtils.isEmpty(strQuery)) return;
		
		// The request event is posted from a new worker thread; the answer arrives as an
		// IMSearchMessageResultEvent, which processSearchResult handles on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				IMSearchMessageEvent event=new IMSearchMessageEvent();
				event.setSendUserid(getCurrUserId());
				event.setMessage(strQuery);
				EventBus.getDefault().post(event);
			}}).start();
	}
	
	//查询公告
	public void doSearchNotice(String strQuery) {
		if (!TextUtils.isEmpty(strQuery)) {
			noticeService.searchnotice(ConfigUtils.getUUID(SearchActivity.this), strQuery)
					.enqueue(new retrofit2.Callback<List<Notice>>() {
						@Override
						public void onResponse(Call<List<Notice>> call,
											   Response<List<Notice>> response) {
							List<Notice> lst = response.body();
							if (lst != null && lst.size() > 0) {
								lstData.addAll(lst);
								adapter.notifyDataSetChanged();
							}
						}
						@Override
						public void onFailure(Call<List<Notice>> call, Throwable t) {
						}
					});
		}
	}
	
	//消息查询处理
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void processSearchResult(IMSearchMessageResultEvent event){
		// In the combined search this runs once the message search has answered, so it checks for
		// an empty list after all the other requests have been started.
		List<SmsContent> lstMsg=event.getContents();
		if(lstMsg!=null && lstMsg.size()>0){
			lstData.addAll(lstMsg);
		}
		onSearchEnd();
		// Clearing the box also changes the text that getView searches for when it builds its
		// snippets.
		edtSearch.setText(""); //清空查询条件
		adapter.notifyDataSetChanged();
	}
		
	//通过http接口进行查询
	public void doSearchEmpdocument(final String strQuery){
		// Searches documents by name; in the combined mode both success and failure continue with
		// the contact search, which in turn starts the message search.
		service.searchEmpDocumentByName(strQuery).enqueue(new retrofit2.Callback<List<EmpDocument>>() {
			@Override
			public void onResponse(Call<List<EmpDocument>> call, Response<List<EmpDocument>> response) {
				List<EmpDocument> lst =response.body();
				if(lst!=null && lst.size()>0){
					lstData.addAll(lst);
					edtSearch.setText(""); //清空查询条件
				}

				//如果是综合查询，则查询人员
				if(iSearchType==0){
					doSearchUser(strQuery);
				}
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onFailure(Call<List<EmpDocument>> call, Throwable e) {
				CrashReport.postCatchedException(e);
				//如果是综合查询，则查询人员
				if(iSearchType==0){
					doSearchUser(strQuery);
				}
			}
		});
		
	}
	
	/**
	 * A null body adds nothing, but the adapter refreshes either way; failures are dropped without
	 * a message.
	 */
	public void doSearchEmpdocument(String strCode,String strPhone){
		service.searchEmpDocument(strCode,strPhone).enqueue(new retrofit2.Callback<List<EmpDocumentDetail>>() {
			@Override
			public void onResponse(Call<List<EmpDocumentDetail>> call, Response<List<EmpDocumentDetail>> response) {
				List<EmpDocumentDetail> lst =response.body();
				if(lst!=null){
					lstData.addAll(lst);
				}
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onFailure(Call<List<EmpDocumentDetail>> call, Throwable e) {
				
			}
		});
		
	}
	
	public void doSearchUser(final String strQuery){
		OrgService orgService =(OrgService) NetUtils.getNetService("OrgService");
		// Contacts are filtered on the server by the current user id and the query text.
		orgService.getOrgManagersWhere(getCurrUserId(), 0, strQuery)
				.enqueue(new retrofit2.Callback<List<OrgManager>>() {
					@Override
					public void onResponse(Call<List<OrgManager>> call, Response<List<OrgManager>> response) {
						List<OrgManager> lstUser = response.body();
						if (lstUser != null && lstUser.size() > 0) {
							lstData.addAll(lstUser);
							adapter.notifyDataSetChanged();
						}

						//如果是综合查询，则查询消息
						if(iSearchType==0){
							// In the combined mode the contact search starts the message search
							// whether it succeeds or fails, so messages are searched even when the
							// contact request errors.
							doSearchMessage(strQuery);
						}
						edtSearch.setText("");// 清空查询条件						
					}
					@Override
					public void onFailure(Call<List<OrgManager>> call, Throwable e) {
						//如果是综合查询，则查询消息
						if(iSearchType==0){
							doSearchMessage(strQuery);
						}
						CrashReport.postCatchedException(e);
					}
				});
	}
	
	//单独用于通讯录查询，不连续查询
	public void doSearchUserOnly(final String strQuery){
		// Makes the same request as doSearchUser but starts no follow-up search, so in scope 6
		// nothing calls onSearchEnd.
		OrgService orgService =(OrgService) NetUtils.getNetService("OrgService");
		orgService.getOrgManagersWhere(getCurrUserId(), 0, strQuery)
				.enqueue(new retrofit2.Callback<List<OrgManager>>() {
					@Override
					public void onResponse(Call<List<OrgManager>> call, Response<List<OrgManager>> response) {
						List<OrgManager> lstUser = response.body();
						if (lstUser != null && lstUser.size() > 0) {
							lstData.addAll(lstUser);
							adapter.notifyDataSetChanged();
						}
						
						edtSearch.setText("");// 清空查询条件						
					}
					@Override
					public void onFailure(Call<List<OrgManager>> call, Throwable e) {
						CrashReport.postCatchedException(e);
					}
				});
	}

	/**
	 * Created in initView during onCreate, before any query can run, so the callbacks that call
	 * notifyDataSetChanged always find it set.
	 */
	SearchContentAdapter adapter;

	//按结果类型显示不同内容
	class SearchContentAdapter extends BaseAdapter{
		LayoutInflater inflater;
		
		public SearchContentAdapter(Context c) {
			 inflater = LayoutInflater.from(c);
		}
		
		@Override
		public int getCount() {
			// Reads lstData directly, so any change to that list must be followed by
			// notifyDataSetChanged before the ListView draws again.
			return lstData.size();
		}

		@Override
		public Object getItem(int position) {
			return lstData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks are resolved by position in showDocument, not by id.
			return 0;
		}

		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// One layout serves every result class and rows are recycled, so each branch sets the
			// colours, texts and visibilities it relies on for the reused views.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_list_emp_document_content, null);
				convertView.setTag(new ViewHolder(convertView));
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			Object obj=lstData.get(position);
			if(obj instanceof EmpDocument){
				holder.title.setBackgroundColor(getResources().getColor(R.color.colorOrange));
				holder.title.setText("\u5e94\u6025\u9884\u6848");
				holder.content.setText(((EmpDocument) obj).getTitle());
				holder.subcontent.setVisibility(View.GONE);
			}else if(obj instanceof OrgManager){
				final OrgManager user=(OrgManager)obj;
				holder.title.setBackgroundColor(getResources().getColor(R.color.colorBlue));
				holder.title.setText("\u8054\u7cfb\u4eba");
				holder.content.setText(user.getName());
				holder.subcontent.setText(user.getOrgname());
				holder.subcontent.setVisibility(View.VISIBLE);
				holder.ivFavour.setVisibility(View.VISIBLE);
				// 设置是否收藏
				if (user.getFavour() != null && user.getFavour() == 1) {
					holder.ivFavour.setImageResource(R.drawable.favour_yes);
				} else {
					holder.ivFavour.setImageResource(R.drawable.favour_no);
				}

				// The listener is replaced on every bind, so it always captures the user shown in
				// this row rather than one from a recycled row.
				holder.ivFavour.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						orgService.saveFavourUser(ConfigUtils.getUUID(getBaseContext()),user.getUuid().toString())
								.enqueue(new retrofit2.Callback<ComResult>() {
									@Override
									public void onResponse(Call<ComResult> call, Response<ComResult> response) {
										ComResult res = response.body();
										// A result code of "0" counts as success, and the local
										// flag then flips: null or 0 becomes 1, any other value
										// becomes 0. The refresh then redraws the icon.
										if (res != null && res.getCode().equals("0")) {
											if (user.getFavour() != null
													&& user.getFavour() != 0) {
												user.setFavour(0);
											} else
												user.setFavour(1);
											adapter.notifyDataSetChanged();
										} else {
											showToast("\u6536\u85cf\u5931\u8d25");
										}
									}

									@Override
									public void onFailure(Call<ComResult> call, Throwable t) {
										showToast("\u6536\u85cf\u5931\u8d25");
									}
								});
					}
				});
			}else if(obj instanceof SmsContent){
				holder.title.setBackgroundColor(getResources().getColor(R.color.colorGreen));
				holder.title.setText("\u4e8b\u4ef6\u6d88\u606f");
				SmsContent item=(SmsContent)obj;
				holder.content.setText(item.getSendContent());
				// Shows the sender name and send date separated by two spaces.
				holder.subcontent.setText(item.getSendName()+"  "+item.getSendDate());
				holder.subcontent.setVisibility(View.VISIBLE);
			}else if(obj instanceof Notice){
				Notice item=(Notice)obj;
				holder.title.setBackgroundColor(getResources().getColor(R.color.colorOrange));
				holder.title.setText("\u516c\u544a:" + getStringBeginByLength(item.getTitle(),10));
				//获取查询字段上下一部分显示
				String strContent=item.getContent();
				// The snippet is up to 25 characters on each side of the first match, wrapped in
				// dots. Example: in 100 characters of content with the match at index 40 it shows
				// characters 15 to 64; with the match at index 10 the start clamps to 0 and it
				// shows characters 0 to 34.
				if(StringUtil.isNullOrEmpty(strContent)){
					strContent="\u5185\u5bb9\u4e3a\u7a7a";
				}else{
					// The text is read from the box when the row is drawn, not taken from the
					// submitted query, so the snippet follows whatever the box holds then, and the
					// search callbacks may already have cleared it.
					String strQuery= edtSearch.getText().toString();
					// If the text is not found, indexOf returns -1, the start clamps to 0 and the
					// end is 24, so the first 24 characters are shown.
					int iIdx=strContent.indexOf(strQuery);
					int iBeginIdx=iIdx-25;
					iBeginIdx=iBeginIdx<0?0:iBeginIdx;
					int iEndIdx=iIdx+25;
					iEndIdx=iEndIdx>=strContent.length()?strContent.length():iEndIdx;
					strContent="..."+strContent.substring(iBeginIdx,iEndIdx)+"...";
				}
				holder.content.setText(strContent);
				holder.subcontent.setVisibility(View.GONE);
			}else if(obj instanceof SearchMailInfo){
				SearchMailInfo item=(SearchMailInfo)obj;
				holder.title.setBackgroundColor(getResources().getColor(R.color.colorOrange));
				holder.title.setText("\u90ae\u4ef6:" +getStringBeginByLength(item.getSubject(),10));
				//获取查询字段上下一部分显示
				String strContent=item.getContent();
				// Same snippet rule as the notice branch, applied to the mail body.
				if(StringUtil.isNullOrEmpty(strContent)){
					strContent="\u5185\u5bb9\u4e3a\u7a7a";
				}else{
					String strQuery= edtSearch.getText().toString();
					int iIdx=strContent.indexOf(strQuery);
					int iBeginIdx=iIdx-25;
					iBeginIdx=iBeginIdx<0?0:iBeginIdx;
					int iEndIdx=iIdx+25;
					iEndIdx=iEndIdx>=strContent.length()?strContent.length():iEndIdx;
					strContent="..."+strContent.substring(iBeginIdx,iEndIdx)+"...";
				}
				holder.content.setText(strContent);
				holder.subcontent.setVisibility(View.GONE);
			}
			else if(obj instanceof Remind){
				Remind item=(Remind)obj;
				holder.title.setBackgroundColor(getResources().getColor(R.color.colorOrange));
				holder.title.setText("\u63d0\u9192:" +getStringBeginByLength(item.getTitle(),10));
				//获取查询字段上下一部分显示
				String strContent=item.getContent();
				// Same snippet rule again, applied to the reminder content.
				if(StringUtil.isNullOrEmpty(strContent)){
					strContent="\u5185\u5bb9\u4e3a\u7a7a";
				}else{
					String strQuery= edtSearch.getText().toString();
					int iIdx=strContent.indexOf(strQuery);
					int iBeginIdx=iIdx-25;
					iBeginIdx=iBeginIdx<0?0:iBeginIdx;
					int iEndIdx=iIdx+25;
					iEndIdx=iEndIdx>=strContent.length()?strContent.length():iEndIdx;
					strContent="..."+strContent.substring(iBeginIdx,iEndIdx)+"...";
				}
				holder.content.setText(strContent);
				holder.subcontent.setVisibility(View.GONE);
			}
			return convertView;
		}
	
		class ViewHolder {
			@BindView(R.id.title)
			TextView title;
			@BindView(R.id.content)
			TextView content;
			@BindView(R.id.subcontent)
			TextView subcontent;
			@BindView(R.id.ivFavour)
			ImageView ivFavour;
			
			ViewHolder(View v) {
				unbinder = ButterKnife.bind(this, v);
			}
			
		}
	}
	
	public void showDocument(int position){
		// An element of any class not tested below is ignored and the tap does nothing.
		Object obj=lstData.get(position);
		if(obj instanceof EmpDocument){
			Intent intent=new Intent(this,PlaDocumentActivity.class);
			EmpDocument doc=(EmpDocument)obj;
			intent.putExtra("docId",doc.getId());
			intent.putExtra("docTitle",doc.getTitle());

			startActivity(intent);
		}else if(obj instanceof OrgManager){
			// The dialog gets the numbers that are present, each with a fixed label, in the order
			// mobile, phone1, phone2, phone800; with none set it receives an empty list.
			List<String> lstItem=new ArrayList<String>();
			OrgManager user=(OrgManager)obj;
			// Null and empty numbers are skipped.
			if(user.getMobile()!=null && !"".equals(user.getMobile()))
				lstItem.add("\u624b\u673a:"+user.getMobile());
			if(user.getPhone1()!=null && !"".equals(user.getPhone1()))
				lstItem.add("\u7535\u8bdd:"+user.getPhone1());
			if(user.getPhone2()!=null && !"".equals(user.getPhone2()))
				lstItem.add("\u7535\u8bdd:"+user.getPhone2());
			if(user.getPhone800()!=null && !"".equals(user.getPhone800()))
				lstItem.add("\u7535\u8bdd:"+user.getPhone800());
			
			CallPhoneSelectDialog pd = new CallPhoneSelectDialog(
					this, false, user.getName(),
					user.getUuid().toString(), user.getName(),
					"",lstItem);
			pd.show();
		}else if(obj instanceof SmsContent){
			Intent intent = new Intent(this, ChatingMessageActivity.class);
			SmsContent sessionRes= (SmsContent) obj;
				// The chat screen receives the message both whole as JSON and through its session
				// id, content id and transfer type.
				intent.putExtra("session", toJson(sessionRes));
				intent.putExtra("sessionid",sessionRes.getSmsSessionId().intValue());
				intent.putExtra("contentid",sessionRes.getId());
				intent.putExtra("transType",sessionRes.getTranstype());

			// The users extra has the form senderId:sendName; for example, sender 12 named abc
			// gives "12:abc;".
			String strUsers=sessionRes.getSenderId()+":"+sessionRes.getSendName()+";";
			intent.putExtra("users", strUsers);
			intent.putExtra("title", sessionRes.getSendName());
			
			startActivity(intent);
		}else if(obj instanceof Notice){
			Intent intent=new Intent(this,NoticeDetailActivity.class);
			intent.putExtra("noticeID", ((Notice)obj).getId().toString());
			startActivity(intent);
		}else if(obj instanceof SearchMailInfo){
			Intent intent =new Intent(this,MailDetailActivity.class);
			SearchMailInfo info=(SearchMailInfo)obj;
			intent.putExtra("mail", info);
			// Mail type 1 opens the detail with isSendedMail true; any other value passes false.
			intent.putExtra("isSendedMail",info.getMailtype()==1);
			startActivity(intent);
		}else if(obj instanceof Remind){
			Intent intent=new Intent(this, RemindDetailActivity.class);
			intent.putExtra("remind", (Remind)obj);
			startActivity(intent);
		}
	}
}
