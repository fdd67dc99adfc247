package com.dalvonix.commandlink.ui.components.ninegrid;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * A nine-grid tile: shows either a drawable (setImageRes) or a picture loaded from a url
 * (setImageUrl), and remembers which.
 */
public class CustomImageView extends ImageView {
    private String url;
    private int resourceId;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageRes(int resourceId) {
        this.resourceId = resourceId;
        this.url = null;
        setImageResource(resourceId);
    }

    public void setImageUrl(String url) {
        this.url = url;
        this.resourceId = 0;
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(getContext()).load(url).fit().centerCrop().into(this);
        }
    }

    public String getUrl() {
        return url;
    }

    public int getResourceId() {
        return resourceId;
    }
}
