/*
 * Carries a deleted image's URL over EventBus from NineGridDisplayImageActivity to CustomNineGrid,
 * which drops the matching files.
 */
package com.dalvonix.commandlink.ui.components.ninegrid;

public class NineGridDeleteImageEvent {
    public String deleteImageUrl;

    public String getDeleteImageUrl() {
        return deleteImageUrl;
    }

    public void setDeleteImageUrl(String deleteImageUrl) {
        this.deleteImageUrl = deleteImageUrl;
    }
}
