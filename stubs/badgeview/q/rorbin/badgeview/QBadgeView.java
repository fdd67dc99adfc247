// Stand-in for the badge library's view (q.rorbin.badgeview.QBadgeView, not served): a red circle or
// pill, with the number in white, drawn in the top right corner of the view it is bound to. It lives
// in the overlay of the target's parent, so the target's layout is left as it is, and follows the
// target whenever the target is laid out again.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class QBadgeView extends View implements Badge {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private View target;
    private ViewGroup host;
    private int badgeNumber = 0;

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setVisibility(GONE);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public Badge bindTarget(View targetView) {
        target = targetView;
        target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                place();
            }
        });
        place();
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        setVisibility(badgeNumber == 0 ? GONE : VISIBLE);
        place();
        invalidate();
        return this;
    }

    private String text() {
        return badgeNumber > 0 ? String.valueOf(badgeNumber) : "";
    }

    private void place() {
        if (target == null) return;
        ViewParent parent = target.getParent();
        if (parent instanceof ViewGroup && parent != host) {
            host = (ViewGroup) parent;
            host.getOverlay().add(this);
            // A parent without a background skips its own draw() in software drawing, and with it
            // the overlay.
            host.setWillNotDraw(false);
        }
        if (host == null) return;
        int h;
        int w;
        if (badgeNumber < 0) {
            h = w = dp(8);
        } else {
            h = dp(16);
            w = Math.max(h, (int) textPaint.measureText(text()) + dp(8));
        }
        // Inside the target's top right corner, so the parent does not clip it.
        int left = target.getRight() - w;
        int top = target.getTop();
        layout(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        if (badgeNumber > 0) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text(), getWidth() / 2f, baseline, textPaint);
        }
    }
}
