package com.dalvonix.commandlink.ui.components.multilevellistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A list whose items can open to show their sub-items (a tree, one level indented per row).
 */
public class MultiLevelListView extends FrameLayout {
    private ListView listView;
    private MultiLevelListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public MultiLevelListView(Context context) {
        this(context, null);
    }

    public MultiLevelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClicked(view, position);
            }
        });
    }

    public void setAdapter(MultiLevelListAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter.getListAdapter());
    }

    public MultiLevelListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void onRowClicked(View view, int position) {
        if (adapter == null) return;
        MultiLevelListAdapter.Node node = adapter.getRow(position);
        if (node.info.isExpandable()) {
            adapter.toggle(node.object);
            if (onItemClickListener != null) {
                onItemClickListener.onGroupItemClicked(this, view, node.object, node.info);
            }
        } else if (onItemClickListener != null) {
            onItemClickListener.onItemClicked(this, view, node.object, node.info);
        }
    }
}
