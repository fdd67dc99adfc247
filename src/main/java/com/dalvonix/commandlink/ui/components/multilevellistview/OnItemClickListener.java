package com.dalvonix.commandlink.ui.components.multilevellistview;

import android.view.View;

/**
 * Clicks on a MultiLevelListView: onItemClicked for a leaf, onGroupItemClicked for an item that
 * opens or closes.
 */
public interface OnItemClickListener {
    void onItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo);

    void onGroupItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo);
}
