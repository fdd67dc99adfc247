/*
 * Shows a pinyin-sorted, letter-indexed list of people and lets the user pick one or many of them,
 * then returns the picks to the calling activity. onCreateView binds the views, and onViewCreated
 * calls initViews, which wires the side bar, row clicks and search box to one adapter and then
 * calls getData. getData chooses one of several Retrofit requests by showtype. Each response
 * refills lstOrgManagers, the list given to the adapter's constructor, and filledData marks
 * entries already in selUsers and sorts them before the adapter is notified. The flags that
 * initViews copies into the adapter must be set before the view is created.
 */
package com.dalvonix.commandlink.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.OrgService;
import com.dalvonix.commandlink.net.SmsService;
import com.dalvonix.commandlink.operdocument.CallPhoneSelectDialog;
import com.dalvonix.commandlink.ui.components.PaginationListView;
import com.dalvonix.commandlink.ui.components.sortlistview.CharacterParser;
import com.dalvonix.commandlink.ui.components.sortlistview.ClearEditText;
import com.dalvonix.commandlink.ui.components.sortlistview.PinyinComparator;
import com.dalvonix.commandlink.ui.components.sortlistview.SideBar;
import com.dalvonix.commandlink.ui.components.sortlistview.SortAdapter;
import com.dalvonix.commandlink.ui.components.sortlistview.SortModel;
import com.dalvonix.commandlink.users.model.OrgInterface;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.paging.listview.PagingListView;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UsersFragment extends Fragment implements PaginationListView.OnLoadListener {

    public int getOrgid() {
        return orgid;
    }

    public void setOrgid(int orgid) {
        this.orgid = orgid;
    }

    /**
     * Sent as text to getOrgManagerByOrg when showtype is 0 or 9; if it is never set, the -1
     * default is sent as is.
     */
    public int orgid = -1;//公办人员组织ID
    @BindView(R.id.country_lvcountry)
    PagingListView sortListView;
    @BindView(R.id.sidrbar)
    SideBar sideBar;
    @BindView(R.id.dialog)
    TextView dialog;
    @BindView(R.id.filter_edit)
    ClearEditText mClearEditText;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * Created in initViews and afterwards cleared and refilled in place by the request callbacks
     * rather than reassigned.
     */
    private List<OrgManager> lstOrgManagers;//源数据实体
    /**
     * 根据拼音来排列ListView里面的数据类
     */

    private PinyinComparator pinyinComparator;

    private SortAdapter adapter;
    private String searchTxt;
    View rootView;
    //显示类型：0或9表示组织人员，1表示工作组人员，2表示收藏人员，3表示群组成员
    public int showtype = 0;
    LayoutInflater inflater;
    //群组会话ID
    public long sessionid = -1;

    public long getSessionid() {
        return sessionid;
    }

    public void setSessionid(long sessionid) {
        this.sessionid = sessionid;
    }

    public int getShowtype() {
        return showtype;
    }

    public void setShowtype(int showtype) {
        this.showtype = showtype;
    }

    // 当前选择用户
    public List<OrgManager> selUsers = new ArrayList<>();


    /**
     * When true, selectItem confirms and finishes the activity after every tap.
     */
    boolean issecret = false;

    public List<OrgManager> getSelUsers() {
        return selUsers;
    }

    public void setSelUsers(List<OrgManager> selUsers) {
        this.selUsers = selUsers;
    }

    public boolean issecret() {
        return issecret;
    }

    public void setIssecret(boolean issecret) {
        this.issecret = issecret;
    }

    /**
     * 是否多选，1 表示多选
     */
    public String isMutil;

    public String getIsMutil() {
        return isMutil;
    }

    public void setIsMutil(String isMutil) {
        this.isMutil = isMutil;
    }


    /**
     * 选中用户后，发送聊天消息
     */
    boolean ShowChattingMsgAfterSelect = true;
    /**
     * When this flag and the three beside it are all false, tapping a row expands or collapses it
     * instead of selecting it; initViews also copies all four into the adapter.
     */
    boolean ShowGroupCallAfterSelect = false;
    boolean GetNoticeReceiver = true;
    boolean GetResendMessage = true;


    /**
     * Incremented only after a non-empty getOrgManagers response.
     */
    int currPage = 0;

    public int getOthertype() {
        return othertype;
    }

    public void setOthertype(int othertype) {
        this.othertype = othertype;
    }

    public int othertype;

    public String getEventtype() {
        return eventtype;
    }

    public void setEventtype(String eventtype) {
        this.eventtype = eventtype;
    }

    public String eventtype;

    public boolean isShowGroupCallAfterSelect() {
        return ShowGroupCallAfterSelect;
    }

    public void setShowGroupCallAfterSelect(boolean showGroupCallAfterSelect) {
        ShowGroupCallAfterSelect = showGroupCallAfterSelect;
    }

    public void setGetResendMessage(boolean getResendMessage) {
        GetResendMessage = getResendMessage;
    }

    public boolean isShowChattingMsgAfterSelect() {
        return ShowChattingMsgAfterSelect;
    }

    public void setShowChattingMsgAfterSelect(boolean showChattingMsgAfterSelect) {
        ShowChattingMsgAfterSelect = showChattingMsgAfterSelect;
    }

    public boolean isGetNoticeReceiver() {
        return GetNoticeReceiver;
    }

    public void setGetNoticeReceiver(boolean getNoticeReceiver) {
        GetNoticeReceiver = getNoticeReceiver;
    }


    public UsersFragment() {

    }

    private String getCurrentSelUserIds() {
        // Joins the uuid of every entry in selUsers, including entries flagged "0", each followed
        // by ';'. Users a and b give "a;b;", and a null or empty list gives "".
        String res = "";
        if (selUsers != null && selUsers.size() > 0) {
            for (OrgManager u : selUsers) {
                res += u.getUuid() + ";";
            }
        }
        return res;
    }

    private String getSelUserIdsByArray(List<String> uids) {
        // Uses the same format for plain id strings: ["x", "y"] gives "x;y;", and an empty list
        // gives "".
        String ids = "";
        for (String s : uids) {
            ids += s + ";";
        }
        return ids;
    }

    KProgressHUD progressHUD;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife bindings, so the bound view fields become null; the request
        // callbacks test sortListView for null to notice a response that arrives after this.
        unbinder.unbind();
    }

    public void confirmSelect() {
        // Returns selUsers to the caller as the "selUsers" extra with RESULT_OK and closes the
        // host activity. Entries flagged "0" are sent as well; the Serializable cast holds for the
        // ArrayList this class creates.
        if (selUsers == null) selUsers = new ArrayList<>();
        Intent data = new Intent();
        Bundle bd = new Bundle();
        bd.putSerializable("selUsers", (Serializable) selUsers);
        data.putExtras(bd);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }


    public void setSearchTxt(String searchTxt) {
        // Stores the text and runs the keyword query at once; getOrgManagers later copies a
        // non-empty searchTxt into the search box once and then clears it.
        this.searchTxt = searchTxt;
        getOrgManagersWhere(this.searchTxt);
    }

    /**
     * 为ListView填充数据
     */
    private List<OrgManager> filledData(List<OrgManager> lstOrg) {
        // For each loaded user that matches a selUsers entry by primary id, the new instance is
        // flagged "1" and replaces the old one in selUsers, so the selection follows the objects
        // the adapter shows. The list is then sorted in place, and the same list is returned.
        for (OrgManager u : lstOrg) {
            OrgInterface org = UserSelectUtils.findOrgByList(selUsers, u);
            if (org != null) {
                u.setSelFlag("1");
                selUsers.remove(org);
                selUsers.add(u);
            }
            String pinyin = characterParser.getSelling(u.getName());
            // The upper-cased first pinyin character becomes the section letter. A name whose
            // pinyin starts with "zhang" gets "Z", while a leading digit or symbol falls back to
            // "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                u.setSortLetters(sortString.toUpperCase());
            } else {
                u.setSortLetters("#");
            }
        }
        // Uses the same comparator that filterData sorts with.
        Collections.sort(lstOrg, pinyinComparator);
        return lstOrg;
    }


    public void sortDataList(List<SortModel> lst) {
        // Orders by the section letter alone with String.compareTo, so "#" (code 35) comes before
        // "A" (code 65); items that share a letter keep their relative order because
        // Collections.sort is stable.
        Collections.sort(lst, new Comparator<SortModel>() {
            @Override
            public int compare(SortModel lhs, SortModel rhs) {
                return lhs.getSortLetters().compareTo(rhs.getSortLetters());
            }
        });
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    public void filterData(String filterStr) {
        List<OrgManager> lstUser = new ArrayList<>();
        // With an empty filter the full source list itself is sorted and shown. Otherwise a user
        // matches when the name contains the text or the name's pinyin starts with it, both
        // case-sensitive; "zh" can match a Chinese name through its pinyin.
        if (TextUtils.isEmpty(filterStr)) {
            lstUser = lstOrgManagers;
        } else {
            lstUser.clear();
            for (OrgManager user : lstOrgManagers) {
                String name = user.getName();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    lstUser.add(user);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(lstUser, pinyinComparator);
        adapter.updateListView(lstUser);
        // Ends the list's loading state, passing no items because the adapter has already been
        // given the filtered list.
        sortListView.onFinishLoading(false, null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_users, container, false);
        // The Unbinder is kept so that onDestroyView can clear these bindings.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    public Unbinder unbinder;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews needs the bound views, so it runs after binding; each time the view is
        // recreated it starts a new lstOrgManagers and adapter and fetches the data again.
        initViews();
    }

    private void initViews() {
        lstOrgManagers = new ArrayList<>();

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no row has that letter, so the list stays where it is.
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final OrgManager o = (OrgManager) adapter.getItem(position);
                // With every post-select action turned off, the list is browse-only: a tap toggles
                // the expandable container held in the row's ViewHolder tag, and nothing is
                // selected.
                if (!isShowChattingMsgAfterSelect() && !isShowGroupCallAfterSelect() && !isGetNoticeReceiver() && !GetResendMessage) {

                    final SortAdapter.ViewHolder holder = (SortAdapter.ViewHolder) view.getTag();

                    if (holder.container.isExpanded()) {
                        holder.container.collapse();
                    } else {
                        holder.container.expand();
                    }

                } else {
                    // A null isMutil is treated as single select.
                    if ("1".equalsIgnoreCase(isMutil))
                        selectItem(o);
                    else {
                        // For single select, every flag and selUsers are cleared before the tapped
                        // user is selected, so at most one user stays selected.
                        unselectAllItem();
                        selectItem(o);
                    }
                }
            }
        });
        // Keyword searches set this back to false when they return.
        sortListView.setHasMoreItems(true);
        adapter = new SortAdapter(getActivity(), lstOrgManagers);
        sortListView.setAdapter(adapter);
        // These values are copied only here, so later setter calls do not reach the adapter unless
        // the view is recreated.
        adapter.setIsMutil(isMutil);
        adapter.setShowChattingMsgAfterSelect(isShowChattingMsgAfterSelect());
        adapter.setShowGroupCallAfterSelect(isShowGroupCallAfterSelect());
        adapter.setGetNoticeReceiver(isGetNoticeReceiver());
        adapter.setGetResendMessage(GetResendMessage);

        //实现输入框监听搜索
        mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the IME send action or a hardware Enter key starts a server search. The
                // event is null for IME actions, hence the null check, and returning true consumes
                // the action.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    setSearchTxt(mClearEditText.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // The initial load; showtype decides which request runs.
        getData();
    }

    public void showSelectPhone(OrgManager u) {
        // Collects the non-empty numbers, each with its label, in a fixed order; a user with only
        // a mobile number and phone800 gets two entries. When no number is present, a toast is
        // shown instead of the dialog.
        List<String> phones = new ArrayList<>();

        if (!TextUtils.isEmpty(u.getPhone1())) phones.add("应急:" + u.getPhone1());
        if (!TextUtils.isEmpty(u.getMobile())) phones.add("手机:" + u.getMobile());
        if (!TextUtils.isEmpty(u.getPhone2())) phones.add("办公:" + u.getPhone2());
        if (!TextUtils.isEmpty(u.getPhone800())) phones.add("办公:" + u.getPhone800());

        if (phones.size() > 0) {
            CallPhoneSelectDialog dia = new CallPhoneSelectDialog(getActivity(), false, u.getName(), u.getUuid().toString(),
                    u.getName(), "", phones);
            dia.show();
        } else
            Toast.makeText(getActivity(), "没有联系电话", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoad() {
        // Reruns the keyword search if the search box has text, and otherwise reloads by showtype.
        String keyword = mClearEditText.getText().toString();
        if (!TextUtils.isEmpty(keyword))
            getOrgManagersWhere(keyword);
        else
            getData();

    }

    public void getData() {
        // A showtype other than 0, 9, 1, 2 or 3 makes no request.
        if (showtype == 0 || showtype == 9)
            getOrgManagers();
        else if (showtype == 1)
            getWorkgroupUsers();
        else if (showtype == 2)
            getFavours();

        else if (showtype == 3) {
            getChatGroupUsers();
        }
    }

    //获取群组人员
    private void getChatGroupUsers() {
        // The request runs asynchronously; errors are caught and reported.
        Call<List<OrgManager>> call = ((SmsService) NetUtils.getNetService("SmsService")).getGroupUserBySessionId(String.valueOf(sessionid));
        call.enqueue(new Callback<List<OrgManager>>() {
            @Override
            public void onResponse(Call<List<OrgManager>> call, Response<List<OrgManager>> response) {
                // If the view was destroyed before the response arrived, the bound fields are null
                // and the callback stops here.
                if (sortListView == null) return;
                try {
                    List<OrgManager> users = response.body();
                    // Clearing first means a null or empty body leaves an empty list.
                    lstOrgManagers.clear();
                    if (users != null && users.size() > 0) {
                        lstOrgManagers.addAll(users);
                        // 根据a-z进行排序源数据
                        filledData(lstOrgManagers);
                        sortListView.onFinishLoading(false, null);
                    } else
                        sortListView.onFinishLoading(false, null);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // 收集错误信息
                    CrashReport.postCatchedException(e);
                }
            }

            @Override
            public void onFailure(Call<List<OrgManager>> call, Throwable t) {
                // 收集错误信息
                CrashReport.postCatchedException(t);
            }
        });
    }


    /**
     * 获取组织机构的人员
     */
    public void getOrgManagers() {
        Call<List<OrgManager>> call = ((OrgService) NetUtils.getNetService("OrgService")).
                getOrgManagerByOrg(String.valueOf(orgid), ConfigUtils.getUUID(this.getActivity()));
        call.enqueue(new Callback<List<OrgManager>>() {
            @Override
            public void onResponse(Call<List<OrgManager>> call, Response<List<OrgManager>> response) {
                if (sortListView == null) return;
                List<OrgManager> users = response.body();
                if (users != null && users.size() > 0) {
                    // Unlike the other loaders, this adds to the loaded users without clearing
                    // them first.
                    lstOrgManagers.addAll(users);
                    // 根据a-z进行排序源数据
                    filledData(lstOrgManagers);
                    adapter.notifyDataSetChanged();
                    sortListView.onFinishLoading(false, null);
                    currPage++;
                } else {
                    sortListView.onFinishLoading(false, null);
                }
                // A search text set before this load is copied into the box once and then cleared,
                // so later loads do not copy it again; setting the text does not start a search.
                if (searchTxt != null && !searchTxt.equalsIgnoreCase("")) {
                    mClearEditText.setText(searchTxt);
                    searchTxt = "";
                }

            }

            @Override
            public void onFailure(Call<List<OrgManager>> call, Throwable t) {
                // 收集错误信息
                CrashReport.postCatchedException(t);
            }
        });
    }

    public List<OrgManager> getFavours() {
        List<OrgManager> users = new ArrayList<>();
        Call<List<OrgManager>> call = ((OrgService) NetUtils.getNetService("OrgService")).getFavourUser(ConfigUtils.getUUID(this.getActivity()));
        call.enqueue(new Callback<List<OrgManager>>() {
            @Override
            public void onResponse(Call<List<OrgManager>> call, Response<List<OrgManager>> response) {
                if (sortListView == null) return;
                // Any exception while the list is being filled is reported to Bugly instead of
                // escaping the callback.
                try {
                    List<OrgManager> favours = response.body();
                    lstOrgManagers.clear();
                    if (favours != null && favours.size() > 0) {
                        lstOrgManagers.addAll(favours);
                        // 根据a-z进行排序源数据
                        filledData(lstOrgManagers);
                        sortListView.onFinishLoading(false, null);
                    } else
                        sortListView.onFinishLoading(false, null);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // 收集错误信息
                    CrashReport.postCatchedException(e);
                }
            }

            @Override
            public void onFailure(Call<List<OrgManager>> call, Throwable t) {
                // 收集错误信息
                CrashReport.postCatchedException(t);
            }
        });
        return users;
    }

    public void getWorkgroupUsers() {
        // Sends the current user's UUID and sessionid as the work group id.
        Call<List<OrgManager>> call = ((OrgService) NetUtils.getNetService("OrgService")).
                getWorkGroupUsers(ConfigUtils.getUUID(this.getActivity()), String.valueOf(sessionid));
        call.enqueue(new Callback<List<OrgManager>>() {
            @Override
            public void onResponse(Call<List<OrgManager>> call, Response<List<OrgManager>> response) {
                if (sortListView == null) return;
                List<OrgManager> users = response.body();
                lstOrgManagers.clear();
                if (users != null && users.size() > 0) {
                    lstOrgManagers.addAll(users);
                    // 根据a-z进行排序源数据
                    filledData(lstOrgManagers);
                    sortListView.onFinishLoading(false, null);
                } else
                    sortListView.onFinishLoading(false, null);
                adapter.notifyDataSetChanged();
            }

            // Failures are reported and loading is finished.
            @Override
            public void onFailure(Call<List<OrgManager>> call, Throwable t) {
                // 收集错误信息
                CrashReport.postCatchedException(t);
                if (sortListView != null)
                    sortListView.onFinishLoading(false, null);
            }
        });
    }

    /**
     * 获取人员，带参数
     */
    public void getOrgManagersWhere(final String keyword) {
        // Searches with the current user's UUID, a fixed 0 and the keyword, whatever showtype is.
        Call<List<OrgManager>> call = ((OrgService) NetUtils.getNetService("OrgService")).getOrgManagersWhere(ConfigUtils.getUUID(this.getActivity()), 0, keyword);

        call.enqueue(new Callback<List<OrgManager>>() {
            @Override
            public void onResponse(Call<List<OrgManager>> call, Response<List<OrgManager>> response) {
                if (sortListView == null) return;
                List<OrgManager> users = response.body();
                lstOrgManagers.clear();
                if (users != null && users.size() > 0) {
                    lstOrgManagers.addAll(users);
                    // 根据a-z进行排序源数据
                    filledData(lstOrgManagers);
                    adapter.notifyDataSetChanged();
                    // A keyword result is treated as complete, so paging is switched off.
                    sortListView.setHasMoreItems(false);
                    sortListView.onFinishLoading(false, null);
                } else {
                    sortListView.setHasMoreItems(false);
                    sortListView.onFinishLoading(false, null);
                    Toast.makeText(getActivity(), "没有符合条件的数据!", Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<List<OrgManager>> call, Throwable t) {
                // 收集错误信息
                CrashReport.postCatchedException(t);
            }
        });
    }

    private void unselectAllItem() {
        // Resets the flags only on the users currently loaded, but empties selUsers entirely,
        // which also drops selections outside the current list.
        for (OrgManager u : lstOrgManagers) {
            u.setSelFlag("0");
        }
        selUsers.clear();
    }

    public void selectAllItem() {
        // Acts only in multi-select mode, replacing selUsers with every loaded user, each flagged
        // "1".
        if(!isMutil.equalsIgnoreCase("1")) return;
        for (OrgManager u : lstOrgManagers) {
            u.setSelFlag("1");
        }
        adapter.notifyDataSetChanged();
        selUsers.clear();
        selUsers.addAll(lstOrgManagers);
    }

    private void selectItem(OrgManager o) {
        // A second tap on a selected user sets its flag to 0 but keeps it in selUsers:
        // DeptUsersFragment.getSelUnionUsers reads a "0" entry as a deselection. A third tap
        // selects it again. The count shows only users flagged "1".
        if (selUsers.contains(o)) {
            o.setSelFlag("1".equals(o.getSelFlag()) ? "0" : "1");
        } else {
            o.setSelFlag("1");
            selUsers.add(o);
        }
        adapter.notifyDataSetChanged();
        // Three entries flagged "1", "0" and "1" give selCount 2, so the menu text shows (2).
        int selCount = 0;
        for (OrgManager u : selUsers) {
            if ("1".equals(u.getSelFlag())) selCount++;
        }
        // Only these two host activities get their menu text updated; any other host is left
        // unchanged.
        FragmentActivity fa = getActivity();
        if (fa instanceof SearchUserActivity) {
            SearchUserActivity s = (SearchUserActivity) getActivity();
            if (selCount > 0)
                s.setMenuItemText("确认(" + String.valueOf(selCount) + ")");
            else
                s.setMenuItemText("确认");
        } else if (fa instanceof UsersMainActivity) {
            UsersMainActivity s = (UsersMainActivity) getActivity();
            if (selCount > 0)
                s.setMenuItemText("确认(" + String.valueOf(selCount) + ")");
            else
                s.setMenuItemText("确认");
        }

        // In secret mode, or with isMutil set to "0", every tap confirms at once. A null isMutil
        // gives single select in onItemClick but does not confirm here, so the screen stays open.
        if (issecret || isMutil != null && isMutil.equals("0"))
            confirmSelect();

    }
}
