/*
 * Lists the fetched document's goods in an expandable list grouped by goods class, and lets the
 * user pick a contact phone for an item. onViewCreated groups OperDocumentActivity's static goods
 * list into mData, keyed by class, and snapshots the keys into groupnames. It then attaches the
 * adapter, which reads both for every row. Tapping a row or its call button builds "name:phone"
 * entries from the item's linkman and mobile fields and opens a CallPhoneSelectDialog with them.
 * The static document must be set before the view is created.
 */
package com.dalvonix.commandlink.operdocument;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.operdocument.model.Good;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperGoodsContentFragment extends Fragment {
    @BindView(R.id.lvView)
    ExpandableListView lvView;

    Context context;
    MemberExpandableListViewAdapter adapter;
    /**
     * Maps a group name to the goods of that class; groupnames gives the keys their group
     * positions.
     */
    Map<String, List<Good>> mData = new HashMap<>();
    /**
     * Adapter positions map to map keys through this array, so it must be taken again whenever
     * mData changes.
     */
    Object[] groupnames;

    public Unbinder unbinder;

    //  按物资类别分组初始化数据
    public void initData(List<Good> goodList) {
        // A non-null class that differs, ignoring case, from the current group's name switches to
        // that group; any other item joins the current group. Trace for the classes null, "A",
        // null, "a", "B": the first item is dropped because no group exists yet; "A" opens group
        // A; null joins A; "a" matches "A" ignoring case and joins A; "B" opens group B. A class
        // seen earlier reuses its existing list.
        String sGroupName = "";
        for (Good good : goodList) {
            String groupName = good.getGoodsclass();
            if (groupName != null && !sGroupName.equalsIgnoreCase(groupName.toString())) {
                sGroupName = groupName.toString();
                List<Good> subList = mData.get(sGroupName);
                if (subList == null) {
                    // 新的分组
                    subList = new ArrayList<Good>();
                    mData.put(sGroupName, subList);
                }
                // 将当前组里的一条数据add进去
                subList.add(good);
            } else {
                // 没有类别或类别与上一条相同时，加入当前分组
                List<Good> existedList = mData.get(sGroupName);
                if (existedList != null)
                    existedList.add(good);
            }
        }
        // Group order follows HashMap key iteration, not the order of the input list.
        groupnames = mData.keySet().toArray();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_oper_goods_content, container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mData.clear();
        initData(OperDocumentActivity.empOperDocument.getGoods());
        // Removes the default expand indicator, because getGroupView draws its own arrow.
        lvView.setGroupIndicator(null);
        lvView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                showSelectPhone(groupPosition, childPosition);
                // Returning false reports the click to ExpandableListView as not handled.
                return false;
            }
        });

        // The adapter is created after initData, so groupnames is filled before the list first
        // asks for counts.
        adapter = new MemberExpandableListViewAdapter(getActivity());
        lvView.setAdapter(adapter);
    }

    public void showSelectPhone(int groupPosition, int childPosition) {
        Good good = (Good) adapter.getChild(groupPosition, childPosition);
        String department = "";
        if (good.getDepartment() != null) {
            department = good.getDepartment().toString();
        }
        List<String> phones = new ArrayList<>();

        String titles = good.getLinkman();
        String tels = good.getMobile();
        // Both fields are needed: if either is empty, no dialog opens and only a short toast is
        // shown.
        if (TextUtils.isEmpty(titles) || TextUtils.isEmpty(tels)) {
            Toast.makeText(getActivity(), "没有联系电话", Toast.LENGTH_SHORT).show();
            return;
        }
        // Names and numbers are paired by index: "A;B;C" with "1;2" gives "A:1" and "B:2" and
        // drops C. Only the names decide whether to split: "A" with "1;2" gives the single entry
        // "A:1;2".
        if (titles.contains(";")) {
            String[] arrayTitles = titles.split(";");
            String[] arrayTels = tels.split(";");
            for (int l = 0; l < arrayTitles.length; l++)
                if (l < arrayTels.length) {
                    phones.add(arrayTitles[l] + ":" + arrayTels[l]);
                }
        } else {
            phones.add(titles + ":" + tels);
        }
        CallPhoneSelectDialog dialog = new CallPhoneSelectDialog(getActivity(), false, "",
                "", "联系电话", "", phones);
        dialog.show();
    }

    class ItemHolder {
        public TextView tvGoodsName;
        public TextView tvSpec;
        public TextView tvCount;
        public TextView tvDepartment;
        public ImageView img;
        public ImageButton btnCall;
    }

    class MemberExpandableListViewAdapter extends BaseExpandableListAdapter {
        private Context context;

        public MemberExpandableListViewAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            // Equals the length of groupnames as long as both come from the same initData run.
            return mData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            Object strKey = groupnames[groupPosition];
            List<Good> list = mData.get(strKey);
            // Never zero, because a group's list is only created together with its first item.
            return list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupnames[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object strKey = groupnames[groupPosition];

            List<Good> list = mData.get(strKey);
            return list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids repeat across groups, so only the pair of group id and child id identifies
            // a row.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            // Inflated rows are reused through the tag holder, and the arrow and text are reset on
            // every call because a reused row may have shown another group.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_group_member,
                        null);
                groupHolder = new GroupHolder();
                groupHolder.txt = (TextView) convertView
                        .findViewById(R.id.txt);
                groupHolder.img = (ImageView) convertView
                        .findViewById(R.id.img);
                groupHolder.imgArraw = (ImageView) convertView
                        .findViewById(R.id.imgArrow);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            if (!isExpanded) {
                groupHolder.imgArraw
                        .setBackgroundResource(R.mipmap.icon_item_list_down_arrow);
            } else {
                groupHolder.imgArraw
                        .setBackgroundResource(R.mipmap.icon_item_list_up_arrow);
            }
            // The keys are the Strings built in initData, so this cast holds.
            groupHolder.txt.setText((String) groupnames[groupPosition]);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            // Rows are reused the same way as group rows, so every field below is set again on
            // each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_goods,
                        null);
                holder = new ItemHolder();
                holder.tvGoodsName = (TextView) convertView
                        .findViewById(R.id.tvGoodsName);
                holder.tvSpec = (TextView) convertView
                        .findViewById(R.id.tvSpec);
                holder.tvCount = (TextView) convertView
                        .findViewById(R.id.tvCount);
                holder.tvDepartment = (TextView) convertView
                        .findViewById(R.id.tvDepartment);
                holder.img = (ImageView) convertView
                        .findViewById(R.id.imageView);
                holder.btnCall = (ImageButton) convertView
                        .findViewById(R.id.btnCall);

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            Good good = (Good) getChild(groupPosition, childPosition);
            holder.tvGoodsName.setText(good.getGoodsname());
            holder.tvSpec.setText(good.getSpec());
            holder.tvCount.setText("数量:" + good.getCounts());
            // A null or empty department hides the view, and the text is reset so a reused row
            // does not show the previous item's department.
            if (TextUtils.isEmpty(good.getDepartment())) {
                holder.tvDepartment.setText("");
                holder.tvDepartment.setVisibility(View.GONE);
            } else {
                holder.tvDepartment.setText(good.getDepartment());
                holder.tvDepartment.setVisibility(View.VISIBLE);
            }
            // A new listener is attached on every bind so that the positions it captures match the
            // row's current item.
            holder.btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectPhone(groupPosition, childPosition);
                }
            });
            return convertView;
        }
    }

    class GroupHolder {
        public TextView txt;
        public ImageView img;
        public ImageView imgArraw;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings, so lvView is null from here until the next onCreateView.
        unbinder.unbind();
    }
}
