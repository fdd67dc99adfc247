/*
 * Holds one popup menu entry: a title and an optional icon, which TitlePopup's adapter shows to
 * the left of the text. The constructors take literal values or resource ids that are resolved
 * through the given Context.
 */
package com.dalvonix.commandlink.ui.components.titlemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {

    public Drawable mDrawable;
    public CharSequence mTitle;

    public ActionItem(Drawable drawable,CharSequence title){
        this.mDrawable=drawable;
        this.mTitle=title;
    }

    public ActionItem(Context context, int titleId, int drawableId) {
        mTitle = context.getResources().getText(titleId);
        mDrawable = context.getResources().getDrawable(drawableId);
    }

    public ActionItem(Context context, CharSequence title, int drawableId) {
        mTitle = title;
        mDrawable = context.getResources().getDrawable(drawableId);
    }

    public ActionItem(Context context, CharSequence title) {
        mTitle = title;
        mDrawable = null;
    }
}
