package com.dalvonix.commandlink.model;

/**
 * An item of the work tab's menu tree: title, type (what it opens) and whether it is a leaf.
 */
public class CommonListItem {
    private String title;
    private int itemtype;
    private boolean isleaf;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getItemtype() {
        return itemtype;
    }

    public void setItemtype(int itemtype) {
        this.itemtype = itemtype;
    }

    public boolean isleaf() {
        return isleaf;
    }

    public void setIsleaf(boolean isleaf) {
        this.isleaf = isleaf;
    }
}
