package com.dalvonix.commandlink.ui.components.multilevellistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter of a MultiLevelListView: the root items are set with setDataItems, the children of an
 * item come from getSubObjects when it is opened. The rows shown are the open part of the tree,
 * depth first.
 */
public abstract class MultiLevelListAdapter {
    private List<?> dataItems = new ArrayList<Object>();
    private final Set<Object> expanded = new HashSet<Object>();
    private final List<Node> rows = new ArrayList<Node>();
    private final BaseAdapter listAdapter = new RowsAdapter();

    public abstract List<?> getSubObjects(Object object);

    public abstract boolean isExpandable(Object object);

    public abstract View getViewForObject(Object object, View convertView, ItemInfo itemInfo);

    public void setDataItems(List<?> dataItems) {
        this.dataItems = dataItems == null ? new ArrayList<Object>() : dataItems;
        expanded.clear();
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        rows.clear();
        addRows(dataItems, 0);
        listAdapter.notifyDataSetChanged();
    }

    private void addRows(List<?> items, int level) {
        if (items == null) return;
        for (Object item : items) {
            boolean expandable = isExpandable(item);
            boolean open = expandable && expanded.contains(item);
            rows.add(new Node(item, new ItemInfo(level, expandable, open)));
            if (open) addRows(getSubObjects(item), level + 1);
        }
    }

    BaseAdapter getListAdapter() {
        return listAdapter;
    }

    Node getRow(int position) {
        return rows.get(position);
    }

    /** opens a closed group or closes an open one */
    void toggle(Object item) {
        if (!expanded.remove(item)) expanded.add(item);
        notifyDataSetChanged();
    }

    static class Node {
        final Object object;
        final ItemInfo info;

        Node(Object object, ItemInfo info) {
            this.object = object;
            this.info = info;
        }
    }

    private class RowsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position).object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Node node = rows.get(position);
            return getViewForObject(node.object, convertView, node.info);
        }
    }
}
