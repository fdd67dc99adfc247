/*
 * Shows the Org2 members whose orgclass is "3" as an expandable list grouped by group name, with
 * the data read from OperDocumentActivity.empOperDocument. onViewCreated filters the records and
 * hands them to initData, which fills mData and takes a snapshot of its keys in groupnames. The
 * inner adapter turns every group position into a key through groupnames and then reads mData, so
 * initData must run before the adapter is set. Tapping a child row, or its call button, opens a
 * CallPhoneSelectDialog that lists the member's non-empty phone numbers.
 */
package com.dalvonix.commandlink.operdocument;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.operdocument.model.Org2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperMemberContentFragment extends Fragment {

    @BindView(R.id.lvMember)
    ExpandableListView lvMember;

    Context context;
    public Unbinder unbinder;
    MemberExpandableListViewAdapter adapter;


    /**
     * Maps each group name to its members in input order; because it is a HashMap, group order on
     * screen follows the map's key order, not the order of the input list.
     */
    Map<String, List<Org2>> mData = new HashMap<String, List<Org2>>();

    /**
     * 初始化数据
     */
    public void initData(List<Org2> list) {
        // groupname holds the current group, starting at the empty string. A record with a null
        // group name, or one that matches the current name ignoring case, joins the current group.
        // Any other name starts a new list under that name. For example, names A, A, null, B give
        // A=[1,2,3] and B=[4]. Records with a null name that come before any named one look up the
        // empty key, find no list, and are skipped.
        String groupname = "";
        for (Org2 temp : list) {

            Object gname = temp.getGroupname();
            if (gname == null || groupname.equalsIgnoreCase(gname.toString())) {
                List<Org2> list2 = mData.get(groupname);
                if (list2 != null)
                    list2.add(temp);
            } else {
                groupname = gname.toString();
                List<Org2> list2 = new ArrayList<>();
                list2.add(temp);
                mData.put(groupname, list2);
            }
        }
        // Taking a snapshot of the keys fixes each group's position. The adapter's getGroup,
        // getChildrenCount and getChild all index this array.
        groupnames = mData.keySet().toArray();
    }

    /**
     * Stays null until initData runs, and the adapter's lookups depend on it.
     */
    Object[] groupnames;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewContent = inflater.inflate(R.layout.fragment_oper_member_content, container, false);
        unbinder = ButterKnife.bind(this, viewContent);
        return viewContent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        int parentIndex = bundle.getInt("parentIndex", 0);
        int childIndex = bundle.getInt("childIndex", 0);
        List<Org2> listData = new ArrayList<>();
        // Only orgclass "3" records are kept. Each record's orgclass must be non-null, because
        // equalsIgnoreCase is called on it.
        List<Org2> fullData = OperDocumentActivity.empOperDocument.getOrg2();
        if (fullData != null && fullData.size() > 0) {
            for (int i = 0; i < fullData.size(); i++) {
                Org2 temp = fullData.get(i);
                if (temp.getOrgclass().equalsIgnoreCase("3")) {
                    listData.add(temp);
                }
            }
        }

        initData(listData);
        // Removes the default group indicator, because each group row draws its own arrow in
        // getGroupView.
        lvMember.setGroupIndicator(null);
        lvMember.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                showSelectPhone(groupPosition, childPosition);
                // Returning false leaves the click unconsumed, so the list still handles it by
                // default after the dialog opens.
                return false;
            }
        });
        // Created after initData so that groupnames and mData are filled before the list first
        // asks for counts.
        adapter = new MemberExpandableListViewAdapter(getActivity());
        lvMember.setAdapter(adapter);

    }

    public void showSelectPhone(int groupPosition, int childPosition) {
        // Builds at most two labelled entries, office phone and then mobile. A member with phone
        // "" and mobile "100" gets a list with only the mobile entry.
        Org2 temp = (Org2) adapter.getChild(groupPosition, childPosition);
        List<String> listOfPhone = new ArrayList<>();
        // Null and empty numbers are skipped.
        if (temp.getPhone() != null && !"".equals(temp.getPhone()))
            listOfPhone.add("办公电话:" + temp.getPhone());
        if (temp.getMobile() != null && !"".equals(temp.getMobile()))
            listOfPhone.add("手机号:" + temp.getMobile());
        // A null department is passed to the dialog as an empty string.
        String department = temp.getDepartment() != null ? temp.getDepartment().toString() : "";
        CallPhoneSelectDialog dlg = new CallPhoneSelectDialog(
                getActivity(), true, temp.getName(), "", department, temp.getDuty(), listOfPhone);
        dlg.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears lvMember through the binding made in onCreateView, so unbinder must be non-null
        // by this point.
        unbinder.unbind();
    }


    /**
     * Reads the fragment's mData and groupnames directly, so it always shows the state left by the
     * latest initData call.
     */
    class MemberExpandableListViewAdapter extends BaseExpandableListAdapter {
        private Context context;

        public MemberExpandableListViewAdapter(Context context) {
            this.context = context;
        }

        /**
         * 获取分组的个数
         *
         * @return
         */
        @Override
        public int getGroupCount() {
            // Equals groupnames.length after initData, because both come from the same map.
            return mData.size();
        }

        /**
         * 获取指定分组中的子选项的个数
         *
         * @param groupPosition
         * @return
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            Object gname = groupnames[groupPosition];
            // Maps the position to its key through groupnames first, because mData is keyed by
            // name, not by position.
            return mData.get(gname).size();
        }

        /**
         * 获取指定的分组数据
         *
         * @param groupPosition
         * @return
         */
        @Override
        public Object getGroup(int groupPosition) {
            return groupnames[groupPosition];
        }

        /**
         * 获取指定分组中的指定子选项数据
         *
         * @param groupPosition
         * @param childPosition
         * @return
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object gname = groupnames[groupPosition];
            return mData.get(gname).get(childPosition);
        }

        /**
         * 获取指定分组的ID, 这个ID必须是唯一的
         *
         * @param groupPosition
         * @return
         */
        @Override
        public long getGroupId(int groupPosition) {
            // Group and child ids are just their positions.
            return groupPosition;
        }

        /**
         * 获取子选项的ID, 这个ID必须是唯一的
         *
         * @param groupPosition
         * @param childPosition
         * @return
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * 分组和子选项是否持有稳定的ID, 就是说底层数据的改变会不会影响到它们。
         *
         * @return
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * 获取显示指定分组的视图
         *
         * @param groupPosition 组位置
         * @param isExpanded    该组是展开状态还是伸缩状态
         * @param convertView   重用已有的视图对象
         * @param parent        返回的视图对象始终依附于的视图组
         * @return
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled row already carries its GroupHolder as its tag, so inflation and
            // findViewById run only for new rows.
            GroupHolder groupHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_group_member, null);
                groupHolder = new GroupHolder();
                groupHolder.txt = (TextView) convertView.findViewById(R.id.txt);
                groupHolder.img = (ImageView) convertView.findViewById(R.id.img);
                groupHolder.imgArraw = (ImageView) convertView.findViewById(R.id.imgArrow);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            // The arrow points down when the group is collapsed and up when it is expanded.
            if (!isExpanded)
                groupHolder.imgArraw.setBackgroundResource(R.mipmap.icon_item_list_down_arrow);      // 伸缩状态
            else
                groupHolder.imgArraw.setBackgroundResource(R.mipmap.icon_item_list_up_arrow);
            // The cast holds because every key put into mData by initData is a String.
            groupHolder.txt.setText((String) groupnames[groupPosition]);
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ItemHolder itemHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_user, null);
                itemHolder = new ItemHolder();
                itemHolder.tvHeadship = (TextView) convertView.findViewById(R.id.tvHeadship);
                itemHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                itemHolder.img = (ImageView) convertView.findViewById(R.id.imageView);
                itemHolder.btnCall = (ImageView) convertView.findViewById(R.id.btnCall);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }
            // Gets the member through the same group-name lookup as getChild.
            Org2 temp = (Org2) getChild(groupPosition, childPosition);
            itemHolder.tvHeadship.setText(temp.getDepartment());
            // getName must be non-null. A member with an empty name shows no text and no call
            // button. Name "A" with mobile "100" shows "A(100)".
            if (temp.getName().equalsIgnoreCase("")) {
                itemHolder.tvName.setText("");
                itemHolder.btnCall.setVisibility(View.GONE);
            } else {
                itemHolder.tvName.setText(temp.getName() + "(" + temp.getMobile() + ")");
                itemHolder.btnCall.setVisibility(View.VISIBLE);
            }
            // The listener is set again on every bind, so a recycled row always calls with the
            // positions it currently shows.
            itemHolder.btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSelectPhone(groupPosition, childPosition);
                }
            });
            return convertView;
        }

        @Override
        /**
         * 是否选中指定分组中的指定子选项
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children report that they can be selected, which lets the OnChildClickListener set
            // in onViewCreated receive taps.
            return true;
        }
    }

    /**
     * Caches a child row's views after their first lookup in getChildView.
     */
    class ItemHolder {
        public ImageView img;

        public TextView tvHeadship;
        public TextView tvName;
        public ImageView btnCall;
    }

    /**
     * Caches a group row's views after their first lookup in getGroupView.
     */
    class GroupHolder {
        public ImageView img;
        public ImageView imgArraw;
        public TextView txt;
    }
}
