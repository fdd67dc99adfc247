/*
 * Lists Org2 records from OperDocumentActivity.empOperDocument in a ListView. The childIndex
 * argument picks which orgclass to show, and OperOrg2ContentAdapter draws the rows. A tap on a row
 * opens a CallPhoneSelectDialog built from the same listData entry, and the view binding is
 * released in onDestroyView.
 */
package com.dalvonix.commandlink.operdocument;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.operdocument.model.Org2;

import java.util.ArrayList;
import java.util.List;

public class OperOrg2ContentFragment extends Fragment {


    @BindView(R.id.listView)
    ListView listView;
    OperOrg2ContentAdapter adapter;
    List<Org2> listData;

    public Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewContent = inflater.inflate(R.layout.fragment_oper_org2_content, container, false);
        unbinder = ButterKnife.bind(this, viewContent);
        return viewContent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        int parentIndex = bundle.getInt("parentIndex", 0);
        int childIndex = bundle.getInt("childIndex", 0);
        // listData is a new list that the adapter shares, so the indices reported by row clicks
        // match its entries.
        listData = new ArrayList<>();
        listData.clear();
        List<Org2> fullData = OperDocumentActivity.empOperDocument.getOrg2();
        if (fullData != null && fullData.size() > 0) {
            // childIndex 0 keeps the orgclass "2" records, and any other value keeps "3". For
            // example, childIndex 1 lists only "3" records. getOrgclass must be non-null for each
            // record.
            if (childIndex == 0) {
                for (int i = 0; i < fullData.size(); i++) {
                    Org2 temp = fullData.get(i);
                    if (temp.getOrgclass().equalsIgnoreCase("2")) {
                        listData.add(temp);
                    }
                }
            } else {
                for (int i = 0; i < fullData.size(); i++) {
                    Org2 temp = fullData.get(i);
                    if (temp.getOrgclass().equalsIgnoreCase("3")) {
                        listData.add(temp);
                    }
                }
            }
        }
        adapter = new OperOrg2ContentAdapter(listData, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position i indexes the same listData the adapter shows.
                showSelectPhone(i);
            }
        });
    }

    public void showSelectPhone(int index) {
        Org2 temp = listData.get(index);
        // Null and empty numbers are left out, so the dialog may get an empty list when a record
        // has neither number.
        List<String> listOfPhone = new ArrayList<>();
        // Null and empty numbers are skipped.
        if (temp.getPhone() != null && !"".equals(temp.getPhone()))
            listOfPhone.add("办公电话:" + temp.getPhone());
        if (temp.getMobile() != null && !"".equals(temp.getMobile()))
            listOfPhone.add("手机号:" + temp.getMobile());

        // For orgclass "2" records the dialog shows the title; for others it shows the department,
        // matching what the adapter shows in tvTitle.
        if (temp.getOrgclass().equalsIgnoreCase("2")) {
            CallPhoneSelectDialog dlg = new CallPhoneSelectDialog(
                    getActivity(), true, temp.getName(), "", temp.getTitle(), temp.getDuty(), listOfPhone);
            dlg.show();
        } else {
            CallPhoneSelectDialog dlg = new CallPhoneSelectDialog(
                    getActivity(), true, temp.getName(), "", temp.getDepartment(), temp.getDuty(), listOfPhone);
            dlg.show();
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the listView binding made in onCreateView.
        unbinder.unbind();
    }
}
