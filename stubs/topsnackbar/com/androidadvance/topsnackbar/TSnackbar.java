// Stand-in for the top snackbar library (com.androidadvance.topsnackbar.TSnackbar, not served): a bar
// with a message and an action button, laid over the top of the screen the anchor view sits in. Its
// message TextView has the id R.id.snackbar_text, which callers look up to restyle it. show() and
// dismiss() may be called from any thread; they run on the main thread.
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TSnackbar {

    /**
     * The bar stays until dismiss() is called (the only length callers use, so no timer is kept).
     */
    public static final int LENGTH_INDEFINITE = -2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final View anchor;
    private final LinearLayout view;
    private final TextView messageView;
    private final Button actionView;

    private TSnackbar(View anchor, CharSequence text, int duration) {
        this.anchor = anchor;
        Context context = anchor.getContext();
        int pad = dp(context, 12);

        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundColor(0xFF323232);
        view.setClickable(true);

        messageView = new TextView(context);
        messageView.setId(android.support.design.R.id.snackbar_text);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setPadding(pad, pad, pad, pad);
        messageView.setText(text);
        view.addView(messageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        actionView = new Button(context);
        actionView.setId(android.support.design.R.id.snackbar_action);
        actionView.setBackgroundColor(Color.TRANSPARENT);
        actionView.setVisibility(View.GONE);
        view.addView(actionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar(view, text, duration);
    }

    public TSnackbar setActionTextColor(int color) {
        actionView.setTextColor(color);
        return this;
    }

    /**
     * An empty text leaves the button hidden; the listener still runs when the bar is tapped.
     */
    public TSnackbar setAction(CharSequence text, final View.OnClickListener listener) {
        actionView.setText(text);
        actionView.setVisibility(text == null || text.length() == 0 || listener == null ? View.GONE : View.VISIBLE);
        actionView.setOnClickListener(listener);
        view.setOnClickListener(listener);
        return this;
    }

    public View getView() {
        return view;
    }

    public void show() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() != null) return;
                ViewGroup parent = findParent(anchor);
                if (parent == null) return;
                if (parent instanceof CoordinatorLayout) {
                    CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.TOP;
                    parent.addView(view, lp);
                } else {
                    parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                }
            }
        });
    }

    public void dismiss() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
            }
        });
    }

    /**
     * The nearest CoordinatorLayout or the window's content frame above the anchor; failing both,
     * the outermost FrameLayout.
     */
    private static ViewGroup findParent(View anchor) {
        ViewGroup fallback = null;
        View v = anchor;
        while (v != null) {
            if (v instanceof CoordinatorLayout) return (ViewGroup) v;
            if (v instanceof FrameLayout) {
                if (v.getId() == android.R.id.content) return (ViewGroup) v;
                fallback = (ViewGroup) v;
            }
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
        }
        return fallback;
    }
}
