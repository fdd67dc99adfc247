package com.dalvonix.commandlink.ui.components.ninegrid;

/**
 * A tile of the nine-grid: a picture url with its pixel size, or (resourceId > 0) a local
 * drawable such as the add tile.
 */
public class Image {
    private String url;
    private int width;
    private int height;
    private int resourceId;

    public Image(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
