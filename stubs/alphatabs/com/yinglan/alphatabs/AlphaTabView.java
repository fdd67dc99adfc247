// Stand-in for the bottom-tabs library's tab (com.yinglan.alphatabs.AlphaTabView, not served): a
// TextView (text and icon as set in the layout) drawn faded while not selected, with an optional red
// dot in its top right corner.
package com.yinglan.alphatabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AlphaTabView extends TextView {

    private static final float UNSELECTED_ALPHA = 0.5f;

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showPoint = false;

    public AlphaTabView(Context context) {
        this(context, null);
    }

    public AlphaTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointPaint.setColor(Color.RED);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setAlpha(UNSELECTED_ALPHA);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setAlpha(selected ? 1f : UNSELECTED_ALPHA);
    }

    /**
     * Shows the red dot (something new behind this tab).
     */
    public void showPoint() {
        showPoint = true;
        invalidate();
    }

    /**
     * Removes the red dot.
     */
    public void removeShow() {
        showPoint = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showPoint) {
            float r = 4 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() - getPaddingRight() - 3 * r, getPaddingTop() + 2 * r, r, pointPaint);
        }
    }
}
