package com.dalvonix.commandlink.flowdocument;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.flowdocument.model.FlowItem;
import com.dalvonix.commandlink.flowdocument.model.FlowLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a flow document: either one flow item (its text) or a whole level (each of its items
 * as type and text), one entry per list row.
 */
public class FlowContentFragment extends Fragment {
    @BindView(R.id.lvView)
    ListView lvView;
    public Unbinder unbinder;

    FlowItem flowItem;
    FlowLevel level;

    public void setFlowItem(FlowItem flowItem) {
        this.flowItem = flowItem;
    }

    public void setLevel(FlowLevel level) {
        this.level = level;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flow_content, container, false);
        unbinder = ButterKnife.bind(this, view);
        List<String> rows = new ArrayList<>();
        if (flowItem != null) {
            rows.add(text(flowItem.getContent()));
        } else if (level != null && level.getFlowItems() != null) {
            for (FlowItem item : level.getFlowItems()) {
                rows.add(text(item.getLevelType()) + "\n" + text(item.getContent()));
            }
        }
        lvView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        return view;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
