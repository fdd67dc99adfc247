// Stand-in for the view-badge library (com.readystatesoftware.viewbadger.BadgeView, never published to
// Maven): a small red label with white text drawn over a corner of its target view. The badge lives in
// the overlay of the target's parent, so the target's layout is left as it is; it follows the target
// whenever the target is laid out again. Starts hidden.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

public class BadgeView extends TextView {

    // Corner of the target the badge sits in, as passed to setBadgePosition.
    private static final int POSITION_TOP_LEFT = 1;
    private static final int POSITION_TOP_RIGHT = 2;
    private static final int POSITION_BOTTOM_LEFT = 3;
    private static final int POSITION_BOTTOM_RIGHT = 4;
    private static final int POSITION_CENTER = 5;

    private final View target;
    private ViewGroup host;
    private int badgePosition = POSITION_TOP_RIGHT;
    private int badgeMargin;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        badgeMargin = dp(5);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(dp(8));
        setBackground(bg);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setMinWidth(dp(16));
        setMinHeight(dp(16));
        setPadding(dp(4), 0, dp(4), 0);
        setVisibility(GONE);
        target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                place();
            }
        });
        attach();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre of the target.
     */
    public void setBadgePosition(int position) {
        badgePosition = position;
        place();
    }

    /**
     * Distance from the target's edges, in dp.
     */
    public void setBadgeMargin(int margin) {
        badgeMargin = dp(margin);
        place();
    }

    public void show() {
        setVisibility(VISIBLE);
        place();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (target != null) place();
    }

    private void attach() {
        ViewParent parent = target.getParent();
        if (parent instanceof ViewGroup && parent != host) {
            host = (ViewGroup) parent;
            host.getOverlay().add(this);
            // A parent without a background skips its own draw() in software drawing, and with it
            // the overlay.
            host.setWillNotDraw(false);
        }
    }

    private void place() {
        attach();
        if (host == null) return;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        int left;
        int top;
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                left = target.getLeft() + badgeMargin;
                top = target.getTop() + badgeMargin;
                break;
            case POSITION_BOTTOM_LEFT:
                left = target.getLeft() + badgeMargin;
                top = target.getBottom() - h - badgeMargin;
                break;
            case POSITION_BOTTOM_RIGHT:
                left = target.getRight() - w - badgeMargin;
                top = target.getBottom() - h - badgeMargin;
                break;
            case POSITION_CENTER:
                left = (target.getLeft() + target.getRight() - w) / 2;
                top = (target.getTop() + target.getBottom() - h) / 2;
                break;
            case POSITION_TOP_RIGHT:
            default:
                left = target.getRight() - w - badgeMargin;
                top = target.getTop() + badgeMargin;
                break;
        }
        layout(left, top, left + w, top + h);
        invalidate();
    }
}
