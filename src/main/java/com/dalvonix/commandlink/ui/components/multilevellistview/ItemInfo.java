package com.dalvonix.commandlink.ui.components.multilevellistview;

/**
 * Where an item sits in a MultiLevelListView: its level (0 = root) and whether it can open and is
 * open.
 */
public class ItemInfo {
    private final int level;
    private final boolean expandable;
    private final boolean expanded;

    public ItemInfo(int level, boolean expandable, boolean expanded) {
        this.level = level;
        this.expandable = expandable;
        this.expanded = expanded;
    }

    public int getLevel() {
        return level;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
