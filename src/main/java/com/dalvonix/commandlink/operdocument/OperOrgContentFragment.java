/*
 * Lists Org1 records from OperDocumentActivity.empOperDocument in a ListView, filtered by the
 * childIndex argument. orgtype keeps that index, and both the inner adapter and showSelectPhone
 * use it to choose between the title and department layouts. Tapping a row, or a row's image,
 * opens a CallPhoneSelectDialog with the record's numbers. The fragment binds listView in
 * onCreateView and unbinds it in onDestroyView.
 */
package com.dalvonix.commandlink.operdocument;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.operdocument.model.Org1;

import java.util.ArrayList;
import java.util.List;

public class OperOrgContentFragment extends Fragment {
    @BindView(R.id.listView)
    ListView listView;
    OperOrgContentAdapter adapter;
    List<Org1> listData;
    /**
     * 0 means the orgclass "0" list with titles; any other value means the orgclass "1" list with
     * departments. onViewCreated sets it.
     */
    int orgtype = 0;
    public Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewContent = inflater.inflate(R.layout.fragment_oper_org_content, container, false);
        unbinder = ButterKnife.bind(this, viewContent);
        return viewContent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        int parentIndex = bundle.getInt("parentIndex", 0);
        int childIndex = bundle.getInt("childIndex", 0);
        // Stored so that showSelectPhone, which runs later on a click, knows which list is
        // showing.
        orgtype = childIndex;
        listData = new ArrayList<>();
        listData.clear();
        List<Org1> fullData = OperDocumentActivity.empOperDocument.getOrg1();
        if (fullData != null && fullData.size() > 0) {
            // childIndex 0 keeps orgclass "0" records and any other value keeps "1". getOrgclass
            // must be non-null on every record.
            if (childIndex == 0) {
                for (int i = 0; i < fullData.size(); i++) {
                    Org1 temp = fullData.get(i);
                    if (temp.getOrgclass().equalsIgnoreCase("0")) {
                        listData.add(temp);
                    }
                }
            } else {
                for (int i = 0; i < fullData.size(); i++) {
                    Org1 temp = fullData.get(i);
                    if (temp.getOrgclass().equalsIgnoreCase("1")) {
                        listData.add(temp);
                    }
                }
            }
        }
        // The adapter gets the same listData and childIndex, so its rows and the click handlers
        // agree on positions and layout.
        adapter = new OperOrgContentAdapter(listData, getActivity(), childIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showSelectPhone(i);
            }
        });
    }

    /**
     * index must be valid in listData. It comes from either the list click or a row's image click.
     */
    public void showSelectPhone(int index) {
        Org1 temp = listData.get(index);
        List<String> listOfPhone = new ArrayList<>();
        if (temp.getPhone() != null && !"".equals(temp.getPhone()))
            listOfPhone.add("办公电话:" + temp.getPhone());
        if (temp.getMobile() != null && !"".equals(temp.getMobile()))
            listOfPhone.add("手机号:" + temp.getMobile());

        // orgtype 0 passes the title to the dialog. Otherwise a null department becomes an empty
        // string.
        if (orgtype == 0) {
            CallPhoneSelectDialog dlg = new CallPhoneSelectDialog(
                    getActivity(), true, temp.getName(), "", temp.getTitle(), temp.getDuty(), listOfPhone);
            dlg.show();
        } else {
            String department = temp.getDepartment() != null ? temp.getDepartment().toString() : "";
            CallPhoneSelectDialog dlg = new CallPhoneSelectDialog(
                    getActivity(), true, temp.getName(), "", department, temp.getDuty(), listOfPhone);
            dlg.show();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the fragment's own view binding.
        unbinder.unbind();
    }

    /**
     * An inner class, so its row click listeners can call the fragment's showSelectPhone directly.
     */
    class OperOrgContentAdapter extends BaseAdapter {
        List<Org1> listData;
        LayoutInflater inflater;
        private int selected = -1;
        /**
         * The adapter's own copy of the constructor's orgtype, which picks the row layout in
         * getView.
         */
        int orgtype = 0;

        public OperOrgContentAdapter(List<Org1> listData, Context context, int orgtype) {
            this.listData = listData;
            this.inflater = LayoutInflater.from(context);
            this.orgtype = orgtype;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int i) {
            return listData.get(i);
        }

        class ViewHolder {
            @BindView(R.id.imageView)
            ImageView imageView;
            @BindView(R.id.tvTitle)
            TextView tvTitle;
            @BindView(R.id.tvHeadship)
            TextView tvHeadship;
            @BindView(R.id.tvName)
            TextView tvName;
            @BindView(R.id.btnCall)
            ImageView btnCall;

            ViewHolder(View view) {
                // Row bindings are not kept; the fragment's unbinder stays with its listView.
                ButterKnife.bind(this, view);
            }
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Only new rows are inflated and tagged; every row then takes its holder from the tag.
            ViewHolder holder = null;
            if (null == view) {
                view = inflater.inflate(R.layout.item_list_oper_document_org, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            holder = (ViewHolder) view.getTag();

            Org1 org1 = listData.get(position);
            // orgtype 0 shows title, headship and name. Otherwise the department takes the title
            // slot, with a null department shown as empty text.
            if (orgtype == 0) {
                holder.tvHeadship.setText(org1.getHeadship());
                holder.tvName.setText(org1.getName());
                holder.tvTitle.setText(org1.getTitle());
            } else {
                if (org1.getDepartment() != null)
                    holder.tvTitle.setText(org1.getDepartment().toString());
                else
                    holder.tvTitle.setText("");
                holder.tvHeadship.setText(org1.getHeadship());
                holder.tvName.setText(org1.getName());

            }
            // The image gets a fresh listener on each bind, so a recycled row opens the dialog for
            // the position it now shows.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSelectPhone(position);
                }
            });
            return view;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        /**
         * 设置选中的position
         *
         * @param position
         */
        public void setSelected(int position) {
            selected = position;
        }
    }
}
