/*
 * Shows a contact picker whose top level is an AndroidTreeView with two fixed entries, the
 * organization tree and personal favorites, built once into pnlRoadVideos. Clicking an
 * organization node either loads its sub-organizations through blocking OrgService calls and adds
 * them as child nodes, or opens UsersMainActivity for that group along with the users already
 * chosen there. Each selection that comes back is stored in _selUsersMap under the node clicked
 * last (_selectParentOrg), and row drawing re-keys that map so stored selections follow the object
 * being shown. confirmSelect merges every stored list, drops duplicate and deselected users, posts
 * the merged list on EventBus when configured, and returns it to the host activity.
 */
package com.dalvonix.commandlink.users;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.message.ChatingMessageActivity;
import com.dalvonix.commandlink.message.event.IMSelectRecvUsers;
import com.dalvonix.commandlink.message.model.ChatingOption;
import com.dalvonix.commandlink.message.model.IMSession;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.OrgService;
import com.dalvonix.commandlink.operdocument.CallPhoneSelectDialog;
import com.dalvonix.commandlink.ui.components.multilevellistview.ItemInfo;
import com.dalvonix.commandlink.ui.components.multilevellistview.MultiLevelListAdapter;
import com.dalvonix.commandlink.ui.components.multilevellistview.MultiLevelListView;
import com.dalvonix.commandlink.ui.components.multilevellistview.OnItemClickListener;
import com.dalvonix.commandlink.users.model.OrgInterface;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.dalvonix.commandlink.users.model.OrgSession;
import com.dalvonix.commandlink.users.model.Organization;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.DensityUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class DeptUsersFragment extends Fragment {
    private static final int ITEMS_PER_LEVEL = 4;
    private static final int MAX_LEVELS = 6;

    /**
     * Row-click handler for the multi-level list. Any clicked OrgInterface is recorded as
     * _selectParentOrg before the type dispatch, because onActivityResult files the returned
     * selection under that key.
     */
    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClicked(MultiLevelListView view, View v, Object object, ItemInfo itemInfo) {
            if (object instanceof OrgInterface)
                _selectParentOrg = (OrgInterface)object;

            if(object instanceof Organization)
            {
                Organization org = (Organization) object;
                // Organization types 0 and 9 pass only the users already selected under this same
                // object, while type 2 passes the merged selection from every group. Type 4 opens
                // the group-chat favorites screen without waiting for a result, and any other type
                // does nothing.
                if(org.getOrgtype()==0 || org.getOrgtype()==2  || org.getOrgtype()==9) {
                    Intent intent = new Intent(context,UsersMainActivity.class);
                    Bundle bundle = new Bundle();
                    if(org.getOrgtype()==0 || org.getOrgtype()==9)
                        bundle.putSerializable("selUserList", (Serializable) getParentOrgSelUsers(object));
                    else
                        bundle.putSerializable("selUserList", (Serializable) getAllSelUsers());
                    intent.putExtras(bundle);
                    intent.putExtra("buser", true);
                    intent.putExtra("orgtype", org.getOrgtype());
                    intent.putExtra("isMutil",isMutil);
                    intent.putExtra("issecret",issecret);
                    intent.putExtra("isShowChatting",isShowChattingMsgAfterSelect());
                    intent.putExtra("isShowGroupCall",isShowGroupCallAfterSelect());
                    intent.putExtra("isGetNoticeReceiver",isGetNoticeReceiver());
                    intent.putExtra("isResendMessage",GetResendMessage);
                    intent.putExtra("orgid",org.getId());
                    // Request code 0 is the only one used, and the "selUsers" extra that comes
                    // back is handled in onActivityResult.
                    startActivityForResult(intent,0);
                }
                else if (org.getOrgtype()==4)
                {
                    Intent intent = new Intent(context,FavoriteGroupChatActivity.class);
                    startActivity(intent);
                }
            }
            else if(object instanceof IMSession)
            {
                IMSession session = (IMSession) object;
                Intent intent = new Intent(context,UsersMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("selUserList", (Serializable) getParentOrgSelUsers(object));
                intent.putExtras(bundle);
                intent.putExtra("buser", true);
                // A session is sent as orgtype 1 and identified by "sessionid" instead of "orgid".
                intent.putExtra("orgtype", 1);
                intent.putExtra("sessionid",session.getId());
                intent.putExtra("isResendMessage",GetResendMessage);
                intent.putExtra("isShowChatting",isShowChattingMsgAfterSelect());
                intent.putExtra("isShowGroupCall",isShowGroupCallAfterSelect());
                intent.putExtra("isGetNoticeReceiver",isGetNoticeReceiver());
                intent.putExtra("isMutil",isMutil);
                startActivityForResult(intent,0);
            }
            else if(object instanceof OrgManager)
            {
                OrgManager orgManager = (OrgManager) object;
                List<String> lstCall = new ArrayList<String>();
                // Each non-empty number becomes one labelled entry for CallPhoneSelectDialog.
                if (!orgManager.getMobile().equalsIgnoreCase(""))
                    lstCall.add("手机:"+ orgManager.getMobile());
                if (!orgManager.getPhone1().equalsIgnoreCase(""))
                    lstCall.add("电话:"+ orgManager.getPhone1());
                if (!orgManager.getPhone2().equalsIgnoreCase(""))
                    lstCall.add("办公:"+ orgManager.getPhone2());

                // phone800 is skipped when it equals the mobile number, so the same number is not
                // offered twice. For example, mobile and phone800 holding one number while phone1
                // and phone2 are empty gives a single entry.
                if (!orgManager.getPhone800().equalsIgnoreCase("") && !orgManager.getPhone800().equalsIgnoreCase(orgManager.getMobile()))
                    lstCall.add("办公:"+ orgManager.getPhone800());

                CallPhoneSelectDialog dialog = new CallPhoneSelectDialog(getActivity(), false, orgManager.getName(), orgManager.getUuid().toString(), orgManager.getName(), "", lstCall);
                dialog.show();
            }
        }

        @Override
        public void onGroupItemClicked(MultiLevelListView view, View v, Object object, ItemInfo itemInfo) {
            showItemDescription(object, itemInfo);
        }

        private void showItemDescription(Object object, ItemInfo itemInfo) {

        }
    };

    ChatingOption chatingOption;
    /**
     * eventtype is copied into every event posted by confirmSelect and into the search intent.
     * othertype goes into the search intent and only into the event posted when
     * ShowChattingMsgAfterSelect is set.
     */
    public int othertype=0;
    public String eventtype;
    /**
     * Container that receives the AndroidTreeView built by getRootOrgs, so it must be bound before
     * that call.
     */
    @BindView(R.id.pnlRoadVideos)
    LinearLayout pnlRoadVideos;

    public ChatingOption getChatingOption() {
        return chatingOption;
    }

    public void setChatingOption(ChatingOption chatingOption) {
        this.chatingOption = chatingOption;
    }

    public int getOthertype() {
        return othertype;
    }

    public void setOthertype(int othertype) {
        this.othertype = othertype;
    }

    public String getEventtype() {
        return eventtype;
    }

    public void setEventtype(String eventtype) {
        this.eventtype = eventtype;
    }

    public boolean isShowGroupCallAfterSelect() {
        return ShowGroupCallAfterSelect;
    }

    public void setShowGroupCallAfterSelect(boolean showGroupCallAfterSelect) {
        ShowGroupCallAfterSelect = showGroupCallAfterSelect;
    }

    /**
     * In confirmSelect, ShowChattingMsgAfterSelect wins over ShowGroupCallAfterSelect. With both
     * false no event is posted, but the result is still returned to the host activity.
     */
    boolean ShowChattingMsgAfterSelect =true;
    boolean ShowGroupCallAfterSelect =false;

    public Map<OrgInterface, List<OrgManager>> getSelUsersMap() {
        return _selUsersMap;
    }

    public void setSelUsersMap(Map<OrgInterface, List<OrgManager>> selUsersMap) {
        this._selUsersMap = selUsersMap;
    }

    /**
     * A value list may hold the same uuid several times or entries whose selFlag is "0", so
     * readers pass it through getSelUnionUsers before counting or returning it. Keys are matched
     * with the objects' own equals and hashCode, which is why setOrgSelectUsers moves entries onto
     * the instance currently being drawn.
     */
    Map<OrgInterface, List<OrgManager>> _selUsersMap = new HashMap<OrgInterface, List<OrgManager>>(); // key=OrgManager & Organiztion & value = OrgManager list
    /**
     * Set on every click of an organization node or an OrgInterface row. onActivityResult stores
     * the returned list under it and replaces any earlier list for that key; while it is still
     * null, nothing is stored.
     */
    private OrgInterface _selectParentOrg = null;  // 键值 for _selUsers

    public void setGetResendMessage(boolean getResendMessage) {
        GetResendMessage = getResendMessage;
    }

    boolean GetNoticeReceiver = true;  //回传消息接收对象

    public boolean isGetNoticeReceiver() {
        return GetNoticeReceiver;
    }

    public void setGetNoticeReceiver(boolean getNoticeReceiver) {
        GetNoticeReceiver = getNoticeReceiver;
    }

    /**
     * GetResendMessage and GetNoticeReceiver are only forwarded as the "isResendMessage" and
     * "isGetNoticeReceiver" extras to UsersMainActivity.
     */
    boolean GetResendMessage = true;  //回传转发至消息

    public boolean isShowChattingMsgAfterSelect() {
        return ShowChattingMsgAfterSelect;
    }

    public void setShowChattingMsgAfterSelect(boolean showChattingMsgAfterSelect) {
        this.ShowChattingMsgAfterSelect = showChattingMsgAfterSelect;
    }

    public String getIsMutil() {
        return isMutil;
    }

    public void setIsMutil(String isMutil) {
        this.isMutil = isMutil;
    }

    public boolean issecret() {
        return issecret;
    }

    public void setIssecret(boolean issecret) {
        this.issecret = issecret;
    }

    /**
     * String flag. "1" keeps the space of each row's selection mark (INVISIBLE instead of GONE),
     * and "0" makes onActivityResult confirm right after the first non-empty result.
     */
    public String isMutil="0";
    /**
     * Besides being forwarded to UsersMainActivity, the posted event and ChatingMessageActivity, a
     * true value also makes onActivityResult confirm as soon as a non-empty result arrives.
     */
    boolean issecret =false;//是否以私信的方式进行发送

    ListAdapter listAdapter;
    public Unbinder unbinder;
    LayoutInflater inflater;
    View view;
    /**
     * Guards against building the tree twice. The inflated view is cached and reused by later
     * onCreateView calls, so a second getRootOrgs would add another tree to pnlRoadVideos.
     */
    boolean rootOrgsShown = false;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        this.inflater = inflater;
        // Reuses the view from an earlier onCreateView. It is first detached from its old parent,
        // because a View can have only one parent and returning it while still attached would fail
        // when the container adds it.
        if(view == null)
            view = inflater.inflate(R.layout.fragment_dept_users,container,false);
        ViewGroup parent = (ViewGroup)view.getParent();
        if(parent != null)
            parent.removeView(view);
        // Bound again on every creation because onDestroyView unbinds, which clears pnlRoadVideos
        // even though the view itself is kept.
        unbinder = ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This permissive thread policy lets the blocking Retrofit execute() calls in getSubOrgs,
        // getFavours and getWorkgroup run from click handlers on the main thread without a
        // NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        if(!rootOrgsShown) {
            rootOrgsShown = true;
            getRootOrgs();
        }
    }

    public void searchUser(String searchtext)
    {
        // The search screen is started without a result request and this host activity is
        // finished, so the selection held in _selUsersMap is not returned on this path.
        Intent intent = new Intent(getActivity(),SearchUserActivity.class);
        intent.putExtra("searchtext",searchtext);
        intent.putExtra("isMutil",isMutil);
        intent.putExtra("eventtype",eventtype);
        intent.putExtra("othertype",othertype);
        startActivity(intent);
        getActivity().finish();
    }

    public void confirmSelect()
    {

        // The chat branch and the group-call branch post the same event type. Only the chat branch
        // also sets othertype.
        if(isShowChattingMsgAfterSelect()){
            IMSelectRecvUsers selUserList = new IMSelectRecvUsers();
            selUserList.setOthertype(othertype);
            selUserList.setLstSelUsers(getAllSelUsers());
            selUserList.setIssecret(issecret);
            selUserList.setEventtype(eventtype);
            EventBus.getDefault().post(selUserList);
        }
        else if(ShowGroupCallAfterSelect)
        {
            IMSelectRecvUsers selUserList = new IMSelectRecvUsers();
            selUserList.setLstSelUsers(getAllSelUsers());
            selUserList.setIssecret(issecret);
            selUserList.setEventtype(eventtype);
            EventBus.getDefault().post(selUserList);
        }
        // Leaves the map non-null after confirming. The result below does not depend on this,
        // because getAllSelUsers already returns an empty list for a null map.
        if(_selUsersMap==null)
            _selUsersMap = new HashMap<OrgInterface, List<OrgManager>>();
        Intent intentreturn = new Intent();
        Bundle bundlereturn = new Bundle();
        // The merged list is returned under "selUsers" with RESULT_OK, the same key this fragment
        // reads back from UsersMainActivity in onActivityResult. Finishing the activity ends the
        // picker.
        bundlereturn.putSerializable("selUsers", (Serializable) getAllSelUsers());
        intentreturn.putExtras(bundlereturn);
        getActivity().setResult(Activity.RESULT_OK,  intentreturn);
        getActivity().finish();
    }

    /**
     * Concatenates every value list in _selUsersMap, skipping null lists, and merges the result.
     * It never returns null; the list is empty when nothing is selected. HashMap iteration order
     * decides the order of the concatenation.
     */
    private List<OrgManager> getAllSelUsers()
    {
        List<OrgManager> selUserList = new ArrayList<OrgManager>();
        if(_selUsersMap==null)
            return selUserList;
        for(Map.Entry<OrgInterface, List<OrgManager>> itemObject: _selUsersMap.entrySet())
        {
            List<OrgManager> parentOrgManagers = itemObject.getValue();
            if(parentOrgManagers!=null)
                selUserList.addAll(parentOrgManagers);
        }

        selUserList = getSelUnionUsers(selUserList);
        return  selUserList;
    }

    /**
     * Merges a selection by uuid. Walking from the end keeps one entry per uuid, the last
     * occurrence, so the output is reversed. The walk also collects every entry whose selFlag is
     * "0", and a second pass drops each of those uuids even if another entry for it has a
     * different flag. Example: [A "1", B "1", A "0", B "1"] gives [B, A] after the walk, then A is
     * removed, leaving [B]. Null or empty input yields a new empty list.
     */
    private  List<OrgManager> getSelUnionUsers(List<OrgManager> selUserList) {
        List<OrgManager> selUserList2 = new ArrayList<OrgManager>();

        if(selUserList ==null || selUserList.size()<=0)
            return selUserList2;

        List<OrgManager> removeUserList = new ArrayList<OrgManager>();
        for(int i=selUserList.size()-1;i>=0;i--)
        {
            boolean bExist = false;
            if(selUserList.get(i).getSelFlag().equals("0"))
                removeUserList.add(selUserList.get(i));

            // Linear scan for the uuid, so merging n entries costs about n squared comparisons.
            for(int j=0;j<selUserList2.size();j++)
            {
               if(selUserList2.get(j).getUuid().equals(selUserList.get(i).getUuid()))
               {
                   bExist = true;
                   break;
               }
            }
            if(!bExist)
                selUserList2.add(selUserList.get(i));
        }
        for(int i=selUserList2.size()-1;i>=0;i--)
        {
            for(int j=0;j<removeUserList.size();j++)
            {
                if(selUserList2.get(i).getUuid().equals(removeUserList.get(j).getUuid()))
                {
                    // Removing by index while counting down keeps the indices not yet visited
                    // valid.
                    selUserList2.remove(i);
                    break;
                }
            }
        }

        return selUserList2;
    }

    /**
     * Builds the two fixed top-level nodes. Both are Organizations with id 0 and level 0: orgtype
     * 0 is the organization tree and orgtype 2 is personal favorites. Their click behaviour comes
     * from createTreeNode.
     */
    public List<OrgInterface> getRootOrgs() {
        List<OrgInterface> orglst = new ArrayList<OrgInterface>();
        TreeNode root = TreeNode.root();

        Organization orgt=new Organization();
        orgt.setLevel(0);
        orgt.setId(0);
        orgt.setOrgtype(0);
        orgt.setIsleaf(0);
        orgt.setName("组织通信录");
        root.addChild(createTreeNode(orgt));
        orglst.add(orgt);

        Organization orgFavour=new Organization();
        orgFavour.setLevel(0);
        orgFavour.setId(0);
        orgFavour.setOrgtype(2);
        orgt.setIsleaf(0);
        orgFavour.setName("个人收藏");
        root.addChild(createTreeNode(orgFavour));
        orglst.add(orgFavour);

        // Mounting the tree's view into the bound panel makes it visible. Repeated calls would
        // stack further trees, hence the rootOrgsShown guard.
        final AndroidTreeView treeView = new AndroidTreeView(getActivity(), root);
        pnlRoadVideos.addView(treeView.getView());
        return orglst;
    }

    /**
     * Called from tree-node clicks, with the same launch rules as a row click on an Organization.
     * Types 0, 2 and 9 open UsersMainActivity for a result, carrying the current flags and
     * "orgid"; type 4 opens FavoriteGroupChatActivity; other types do nothing.
     */
    public void showDeptUsers(Organization org)
    {
        if(org.getOrgtype()==0 || org.getOrgtype()==2 || org.getOrgtype()==9) {
            Intent intent = new Intent(context, UsersMainActivity.class);
            Bundle bundle = new Bundle();
            if(org.getOrgtype()==0 || org.getOrgtype()==9)
                bundle.putSerializable("selUserList", (Serializable) getParentOrgSelUsers(org));
            else
                bundle.putSerializable("selUserList", (Serializable) getAllSelUsers());
            intent.putExtras(bundle);
            intent.putExtra("buser", true);
            intent.putExtra("orgtype", org.getOrgtype());
            intent.putExtra("isMutil",this.isMutil);
            intent.putExtra("issecret",this.issecret);
            intent.putExtra("isShowChatting",isShowChattingMsgAfterSelect());
            intent.putExtra("isShowGroupCall",isShowGroupCallAfterSelect());
            intent.putExtra("isGetNoticeReceiver",isGetNoticeReceiver());
            intent.putExtra("isResendMessage",GetResendMessage);
            intent.putExtra("orgid",org.getId());

            startActivityForResult(intent, 0);
        }
        else if (org.getOrgtype() == 4)
        {
            Intent intent = new Intent(context, FavoriteGroupChatActivity.class);
            startActivity(intent);
        }
    }
    /**
     * Wraps an OrgInterface in a TreeNode drawn by a fresh MyHolder and attaches the click logic.
     * If anything throws, the error is logged, reported to CrashReport, and null is returned,
     * which getSubOrgs checks before adding a child.
     */
    public TreeNode createTreeNode(OrgInterface org)
    {
        TreeNode root=null;
        try {
            root = new TreeNode(org).setViewHolder(new MyHolder(getActivity()));
            Log.v("TAG", "createTreeNode:begin");

            root.setClickListener(new TreeNode.TreeNodeClickListener() {
                @Override
                public void onClick(TreeNode node, Object value) {
                    if (value instanceof Organization) {
                        Organization org = (Organization) value;
                            _selectParentOrg = org;
                            // attri6 "0" marks an organization that still has, or may have,
                            // sub-organizations; getSubOrgs sets it after a non-empty load. Any
                            // other value opens the member list at once. Within the "0" case, only
                            // collapsed nodes are acted on here.
                            if (org.getAttri6().equalsIgnoreCase("0")) {
                                if (!node.isExpanded()) {
                                    if(org.getOrgtype()==0 || org.getOrgtype()==9) {
                                        // Children are fetched only while the node has none, so
                                        // each node is loaded once. If the request returns no
                                        // sub-organizations, getSubOrgs sets attri6 to "1" and the
                                        // next check opens the member list in the same click. If
                                        // the request throws, attri6 stays "0" and the next click
                                        // tries again.
                                        if(node.size()==0) getSubOrgs(node, org);

                                        if(org.getAttri6().equalsIgnoreCase("1")) {
                                            showDeptUsers(org);
                                        }
                                    }
                                    else if(org.getOrgtype()==1)
                                        getWorkgroup();
                                    else if(org.getOrgtype()==2)
                                        showDeptUsers(org);
                                    else if (org.getOrgtype()==3) {
                                        Intent intent = new Intent(context,FavoriteGroupChatActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            }
                            else
                            {
                                showDeptUsers(org);
                            }

                    }
                }
            });

        }
        catch (Exception ex) {
            Log.v("TAG", "createTreeNode:" + ex.getMessage());
            CrashReport.postCatchedException(ex);
        }
        return root;
    }

    /**
     * Each TreeNode made in createTreeNode gets its own MyHolder, so viewHolder refers to that
     * node's own row. Child rows reach the parent's row through it.
     */
    class MyHolder extends TreeNode.BaseNodeViewHolder<OrgInterface> {
        ViewHolder viewHolder=null;
        public MyHolder(Context context) {
            super(context);
        }

        @Override
        public View createNodeView(TreeNode node, OrgInterface value) {
            final View view = LayoutInflater.from(context).inflate(R.layout.dept_item, null, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
            node.setViewHolder(this);

            // Re-keys _selUsersMap before drawing, so a selection stored under an older equal
            // object now hangs on this node's value.
            if(value instanceof OrgInterface)
                setOrgSelectUsers(value);
            if(value instanceof Organization)
            {
                Organization org = (Organization) value;
            // "1" keeps the selection mark's space; any other value removes it from the layout.
            if(isMutil.equalsIgnoreCase("1"))
                viewHolder.selImage.setVisibility(View.INVISIBLE);
            else
                viewHolder.selImage.setVisibility(View.GONE);
            viewHolder.nameView.setText(org.getName());
                // isleaf 1 or 2 hides the arrow and 0 shows it. Other values leave the arrow as
                // inflated.
                if (org.getIsleaf()==1  || org.getIsleaf()==2) {
                    // leaf
                    viewHolder.arrowView.setVisibility(View.GONE);
                }
                else if (org.getIsleaf()==0) {
                    // not leaf
                    viewHolder.arrowView.setVisibility(View.VISIBLE);
                    // Children are drawn when their parent expands, so drawing a non-leaf child
                    // also switches the parent's arrow to the up icon if the parent is expanded at
                    // that moment.
                    TreeNode parent = node.getParent();
                    int id = R.mipmap.icon_item_list_down_arraw_black;
                    if(parent != null) {
                        TreeNode.BaseNodeViewHolder nodeViewHolder = parent.getViewHolder();
                        if(nodeViewHolder != null && nodeViewHolder instanceof  MyHolder)
                        {
                            MyHolder nodeParent = (MyHolder)parent.getViewHolder();
                            if(nodeParent != null)
                            nodeParent.viewHolder.arrowView.setImageResource(parent.isExpanded()
                                    ? R.mipmap.icon_item_list_up_arraw_black : R.mipmap.icon_item_list_down_arraw_black);
                        }
                    }
                    viewHolder.arrowView.setImageResource(node.isExpanded() ?
                            R.mipmap.icon_item_list_up_arraw_black : id);
                }
                viewHolder.levelBeamView.setVisibility(View.VISIBLE);
                // 48 dp is converted to pixels for the icon size, while the values passed to
                // setMargins are raw pixels.
                int iconSize = DensityUtil.dip2px(getActivity(), 48f);
                RelativeLayout.LayoutParams lpImage = new RelativeLayout.LayoutParams(iconSize, iconSize);
                lpImage.setMargins(0, 0, 0, 0);
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.black));
                // set background color
                view.setBackgroundColor(getResources().getColor(R.color.White));
                if (org.getOrgtype()==0 ) {
                    // 组织树根节点
                    viewHolder.levelBeamView.setImageResource(R.mipmap.home_orgs);
                } else if (org.getOrgtype() == 1) {
                    viewHolder.levelBeamView.setImageResource(R.mipmap.home_workgroup);
                }
                else if (org.getOrgtype() == 2)
                {
                    viewHolder.levelBeamView.setImageResource(R.mipmap.home_like);
                }
                else if (org.getOrgtype() == 3)
                {
                    viewHolder.levelBeamView.setImageResource(R.mipmap.home_dept);
                }
                else if (org.getOrgtype() == 4)
                {
                    viewHolder.levelBeamView.setImageResource(R.mipmap.home_dept);
                }
                else {
                    // 用户项
                    viewHolder.levelBeamView.setImageResource(R.mipmap.workgroup_person);
                    // An orgtype outside 0 to 4 is drawn as a person, indented by level times 50
                    // pixels. For example, level 2 gives a 100-pixel left margin.
                    lpImage.setMargins(org.getLevel() * 50, 0, 0, 0);
                }
                viewHolder.levelBeamView.setLayoutParams(lpImage);
            }
            else if(value instanceof IMSession) {

                IMSession session = (IMSession)value;
                if(isMutil.equalsIgnoreCase("1"))
                    viewHolder.selImage.setVisibility(View.INVISIBLE);
                else
                    viewHolder.selImage.setVisibility(View.GONE);
                viewHolder.nameView.setText(session.getOther_username());
                viewHolder.arrowView.setVisibility(View.GONE);
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.black));
                viewHolder.levelBeamView.setImageDrawable(getResources().getDrawable(R.mipmap.workgroup_person));

                int iconSize = DensityUtil.dip2px(getActivity(), 48f);
                RelativeLayout.LayoutParams lpImage = new RelativeLayout.LayoutParams(iconSize, iconSize);
                lpImage.setMargins(100, 0, 0, 0);
                viewHolder.levelBeamView.setLayoutParams(lpImage);
                view.setBackgroundColor(getResources().getColor(R.color.white));
            }
            else if(value instanceof OrgManager) {
                OrgManager user = (OrgManager) value;
                viewHolder.selImage.setVisibility(View.GONE);
                viewHolder.nameView.setText(user.getName());
                viewHolder.arrowView.setVisibility(View.GONE);
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.black));
                viewHolder.levelBeamView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_user_photo));
                view.setBackgroundColor(getResources().getColor(R.color.white));
            }

            return view;
        }

    }

    /**
     * Returns the merged selection stored under exactly this object, using the map's key equality.
     * It returns null when the map is null or has no entry, and that null then travels as the
     * "selUserList" extra.
     */
    private List<OrgManager> getParentOrgSelUsers(Object object)
    {
        if(_selUsersMap==null)
            return null;
        if(_selUsersMap.containsKey(object))
        {
            List<OrgManager> lst = _selUsersMap.get(object);
            return getSelUnionUsers(lst);
        }
        return null;
    }

    // 将已选用户列表重新挂到当前组织对象上
    private void setOrgSelectUsers(OrgInterface orgInterface)
    {
        if(_selUsersMap==null)
            return ;
        List<OrgInterface> keyOrgList = new ArrayList<>();
        keyOrgList.addAll(_selUsersMap.keySet());
        // findOrgByList picks the current key that corresponds to orgInterface.
        OrgInterface selOrgKey = UserSelectUtils.findOrgByList(keyOrgList, orgInterface);
        if (selOrgKey!=null)
        {
            List<OrgManager> orgManagers = _selUsersMap.get(selOrgKey);
            // The old key is removed before the new instance is put, so the map keeps one entry
            // for that organization and later containsKey checks with the drawn object succeed.
            _selUsersMap.remove(selOrgKey);
            _selUsersMap.put(orgInterface, orgManagers);
        }
    }

    /**
     * Loads the direct children of an Organization with a blocking Retrofit call, asking for one
     * level deeper than the parent. The parameter is cast to Organization, so it must be one. For
     * example, a parent with id 15 at level 1 requests orgid "15" and level "2" together with the
     * login name.
     */
    public List<OrgInterface> getSubOrgs(TreeNode node,OrgInterface unitparent) {
        OrgService service = (OrgService) NetUtils.getNetService("OrgService");
        Organization parentOrg =(Organization)unitparent;
        List<OrgInterface> orglst = new ArrayList<OrgInterface>();
        int level = parentOrg.getLevel() + 1;
        String loginname=ConfigUtils.getLoginname(getActivity());
        String orgid=String.valueOf(parentOrg.getId());
        Call<List<Organization>> rst = service.getOrgs(orgid, String.valueOf(level),loginname);
        try {
            List<Organization> subOrgs = rst.execute().body();
            if (subOrgs != null && subOrgs.size() > 0) {
                ((Organization) unitparent).setAttri6("0");
                for (int i = 0; i < subOrgs.size(); i++) {
                    Organization org = subOrgs.get(i);
                    // Each child is given the requested level, which later drives its indentation
                    // and the arrow icon in ListAdapter.
                    org.setLevel(level);
                    TreeNode childNode = createTreeNode(org);
                    if(childNode!=null)
                        node.addChild(childNode);
                    orglst.add(org);
                }

            } else {
                ((Organization) unitparent).setAttri6("1");
            }
        } catch (Exception ex) {
            // A failed request is reported to CrashReport. Children added before the failure stay
            // on the node and are returned, and attri6 is left unchanged.
            CrashReport.postCatchedException(ex);
        }
        return orglst;
    }

    /**
     * Fetches the current user's favorite users by UUID. It returns an empty list when the body is
     * null or empty or the call throws.
     */
    public List<OrgManager> getFavours(){
        OrgService service = (OrgService) NetUtils.getNetService("OrgService");
        List<OrgManager> source = new ArrayList<OrgManager>();
        Call<List<OrgManager>> rst = service.getFavourUser(ConfigUtils.getUUID(context));
        try {
            List<OrgManager>  listSource = rst.execute().body();
            if(listSource!=null && listSource.size()>0)
                source.addAll(listSource);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        return source;
    }

    //getUserWorkGroup => OrgSession

    public List<IMSession> getWorkgroup(){
        // Fetches the current user's work groups by UUID. The OrgSession results are added to an
        // IMSession list, and the list is empty on a null body or failure.
        OrgService service = (OrgService) NetUtils.getNetService("OrgService");
        List<IMSession> source = new ArrayList<IMSession>();
        Call<List<OrgSession>> rst = service.getUserWorkGroup(ConfigUtils.getUUID(context));
        try {
            List<OrgSession>  listSource = rst.execute().body();
            if(listSource!=null && listSource.size()>0)
                source.addAll(listSource);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        return source;
    }

    /**
     * Row bindings are not kept in the fragment's unbinder, so onDestroyView only unbinds the
     * fragment itself.
     */
    class ViewHolder {
        /**
         * tvSelUsersCount is set only by ListAdapter; MyHolder leaves it as inflated.
         */
        @BindView(R.id.dataItemArrow)
        ImageView arrowView;
        @BindView(R.id.dataItemLevelBeam)
        ImageView levelBeamView;
        @BindView(R.id.dataItemName)
        TextView nameView;
        @BindView(R.id.selFlag)
        ImageView selImage;
        @BindView(R.id.tvSelUsersCount)
        TextView tvSelUsersCount;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Opens a new one-to-one chat: sessionid -1 and transType 0, with users as "uuid:name;", uuids
     * as "uuid;" and mobiles as "contractPhone;", each ending in a semicolon, and the title as the
     * name followed by ";".
     */
    private void sendMsg(OrgManager item)
    {
        String curMobile,curUuid,curUsername;
        curUuid= ConfigUtils.getUUID(context);
        curUsername=ConfigUtils.getUsername(context);
        curMobile = ConfigUtils.getMobile(context);

        StringBuilder users = new StringBuilder();
        StringBuilder uuids = new StringBuilder();
        StringBuilder mobiles = new StringBuilder();
        String selUsername="";
        selUsername=item.getName();
        users.append(item.getUuid()+":"+item.getName()+";");
        uuids.append(item.getUuid()+";");
        mobiles.append(item.getContractPhone()+";");
        Intent intent = new Intent(context, ChatingMessageActivity.class);
        intent.putExtra("sessionid", -1);
        intent.putExtra("issecret", issecret);

        intent.putExtra("transType", 0);
        intent.putExtra("title",selUsername+";");
        intent.putExtra("users",users.toString());
        intent.putExtra("uuids",uuids.toString());
        intent.putExtra("mobiles",mobiles.toString());
        intent.putExtra("isMutil",isMutil);
        getActivity().startActivity(intent);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed. An empty contract phone skips the intent; makeCall2 does the same with the second
     * contract phone.
     */
    private void makeCall(OrgManager item)
    {
        String phone = item.getContractPhone();
        if(!"".equals(phone)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }

    private void makeCall2(OrgManager item)
    {
        String phone = item.getContractPhone2();
        if(!"".equals(phone)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }

    /**
     * Adds phone1, mobile, phone2 and phone800, in that order, each only when non-empty. Unlike
     * the row click, phone800 is added even when it equals the mobile number. With no numbers at
     * all, a toast is shown instead of the dialog.
     */
    public void showSelectPhone(OrgManager item)
    {
        List<String> lst=new ArrayList<String>();
        if(!"".equals(item.getPhone1()))
            lst.add("应急:"+item.getPhone1());
        if(!"".equals(item.getMobile()))
            lst.add("手机:"+item.getMobile());
        if(!"".equals(item.getPhone2()))
            lst.add("办公:"+item.getPhone2());
        if(!"".equals(item.getPhone800()))
            lst.add("办公:"+item.getPhone800());
        if(lst.size()>0) {
            CallPhoneSelectDialog dialog = new CallPhoneSelectDialog(getActivity(), false, item.getName(), item.getUuid().toString(), item.getName(), "", lst);
            dialog.show();
        }
        else {
            Toast.makeText(getActivity(), "没有联系电话", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendSMS(OrgManager item)
    {
        // ACTION_SENDTO with an smsto URI opens an SMS composer addressed to the contract phone,
        // with an empty "sms_body".
        Uri uri = Uri.parse("smsto:"+item.getContractPhone());
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", "");
        getActivity().startActivity(intent);
    }

    private void sendSMS2(OrgManager item)
    {
        Uri uri = Uri.parse("smsto:"+item.getContractPhone2());
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", "");
        getActivity().startActivity(intent);
    }

    /**
     * Row adapter for MultiLevelListView. Expandability comes from attri6, and getSubObjects
     * supplies no children.
     */
    class ListAdapter extends MultiLevelListAdapter {

        @Override
        public boolean isExpandable(Object object) {
            if(object instanceof Organization)
            {
                Organization org = (Organization)object;
                if(org.getAttri6().equalsIgnoreCase("0")) {
                    return true;
                }
                else {
                    return false;
                }

            }
            return false;
        }

        @Override
        public List<?> getSubObjects(Object object) {
            return null;
        }

        @Override
        public View getViewForObject(Object object, View convertView, ItemInfo itemInfo) {
            ViewHolder viewHolder;
            // The holder is kept in the row's tag on first inflation and fetched on reuse, so
            // ButterKnife binds once per row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dept_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if(object instanceof OrgInterface)
                setOrgSelectUsers((OrgInterface)object);
            // The badge shows the merged count stored under this object. For example, stored [A,
            // A, B] with no "0" flags shows 2. It is hidden when the count is zero or there is no
            // entry.
            if(_selUsersMap!= null && _selUsersMap.containsKey(object))
            {
                List<OrgManager> lstUser = _selUsersMap.get(object);
                lstUser = getSelUnionUsers(lstUser);
                int count1 = lstUser.size();
                if (count1 > 0)
                 {
                    viewHolder.tvSelUsersCount.setVisibility(View.VISIBLE);
                }
                else
                 {
                    viewHolder.tvSelUsersCount.setVisibility(View.GONE);
                }
                viewHolder.tvSelUsersCount.setText(String.valueOf(count1));
            }
            else {
                viewHolder.tvSelUsersCount.setVisibility(View.GONE);
            }
            if(object instanceof Organization)
            {
                Organization org = (Organization)object;
                if(isMutil.equalsIgnoreCase("1"))
                    viewHolder.selImage.setVisibility(View.INVISIBLE);
                else
                viewHolder.selImage.setVisibility(View.GONE);

                viewHolder.nameView.setText(org.getName());
                if (itemInfo.isExpandable()) {
                    viewHolder.arrowView.setVisibility(View.VISIBLE);
                    // Level 2 organizations use the non-black arrow icons, and other levels use
                    // the black ones.
                    if(org.getLevel().equals(2))
                        viewHolder.arrowView.setImageResource(itemInfo.isExpanded() ?
                                R.mipmap.icon_item_list_up_arrow : R.mipmap.icon_item_list_down_arrow);
                    else
                        viewHolder.arrowView.setImageResource(itemInfo.isExpanded() ?
                            R.mipmap.icon_item_list_up_arraw_black : R.mipmap.icon_item_list_down_arraw_black);
                } else {
                    viewHolder.arrowView.setVisibility(View.GONE);
                }
                viewHolder.levelBeamView.setVisibility(View.VISIBLE);
                int iconSize = DensityUtil.dip2px(getActivity(), 48f);
                RelativeLayout.LayoutParams lpImage = new RelativeLayout.LayoutParams(iconSize, iconSize);
                lpImage.setMargins(0, 0, 0, 0);
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.black));
                // set background color
                convertView.setBackgroundColor(getResources().getColor(R.color.White));
                if (org.getOrgtype()==0 ) {
                    // 组织树根节点
                    viewHolder.levelBeamView.setImageResource(R.mipmap.home_orgs);
                } else if (org.getOrgtype() == 1) {
                    viewHolder.levelBeamView.setImageResource(R.mipmap.home_workgroup);
                }
                else if (org.getOrgtype() == 2)
                {
                    viewHolder.levelBeamView.setImageResource(R.mipmap.home_like);
                }
                else if (org.getOrgtype() == 3)
                {
                    viewHolder.levelBeamView.setImageResource(R.mipmap.home_dept);
                }
               else if (org.getOrgtype() == 4)
                {
                    viewHolder.levelBeamView.setImageResource(R.mipmap.home_dept);
                }
                else if(org.getLevel()==1){
                    // 用户项
                    viewHolder.levelBeamView.setImageResource(R.mipmap.workgroup_person);
                    lpImage.setMargins(100, 0, 0, 0);
                }
                else if(org.getLevel()==2){
                    // 用户项
                    viewHolder.levelBeamView.setImageResource(R.drawable.person);
                    lpImage.setMargins(200, 0, 0, 0);
                }
                viewHolder.levelBeamView.setLayoutParams(lpImage);
            }
            else if(object instanceof IMSession){
                IMSession session = (IMSession) object;
                if(isMutil.equalsIgnoreCase("1"))
                    viewHolder.selImage.setVisibility(View.INVISIBLE);
                else
                viewHolder.selImage.setVisibility(View.GONE);

                viewHolder.nameView.setText(session.getOther_username());
                viewHolder.arrowView.setVisibility(View.GONE);
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.black));
                viewHolder.levelBeamView.setImageDrawable(getResources().getDrawable(R.mipmap.workgroup_person));

                int iconSize = DensityUtil.dip2px(getActivity(), 48f);
                RelativeLayout.LayoutParams lpImage = new RelativeLayout.LayoutParams(iconSize, iconSize);
                lpImage.setMargins(100, 0, 0, 0);
                viewHolder.levelBeamView.setLayoutParams(lpImage);
                convertView.setBackgroundColor(getResources().getColor(R.color.white));

            }
            else if (object instanceof OrgManager) {
                OrgManager user = (OrgManager) object;
                viewHolder.selImage.setVisibility(View.GONE);
                viewHolder.nameView.setText(user.getName());
                viewHolder.arrowView.setVisibility(View.GONE);
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.black));
                viewHolder.levelBeamView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_user_photo));

                int iconSize = DensityUtil.dip2px(getActivity(), 48f);
                RelativeLayout.LayoutParams lpImage = new RelativeLayout.LayoutParams(iconSize, iconSize);
                lpImage.setMargins(100, 0, 0, 0);
                viewHolder.levelBeamView.setLayoutParams(lpImage);
                convertView.setBackgroundColor(getResources().getColor(R.color.white));
            }
            return convertView;
        }
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returned intent with data is treated as a selection, whatever the request or result
        // code.
        if(data==null)
            return;
        List<OrgManager> lstSelManager = (List<OrgManager>)data.getSerializableExtra("selUsers");
        // The new list replaces the one stored under the node that was clicked last. With no
        // clicked node, nothing is stored, though auto-confirm below still runs on the existing
        // map.
        if(_selectParentOrg!=null)
        _selUsersMap.put(_selectParentOrg, lstSelManager);
        if(lstSelManager.size()>0) {
            // In secret mode, or when isMutil is "0", the first non-empty result confirms at once
            // and finishes the host activity.
            if (issecret || (isMutil != null && isMutil.equals("0"))) {
                confirmSelect();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife-bound fields. The cached view survives and is bound again in
        // onCreateView.
        unbinder.unbind();
    }
}
