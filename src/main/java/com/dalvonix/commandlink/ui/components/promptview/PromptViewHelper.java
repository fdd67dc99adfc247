package com.dalvonix.commandlink.ui.components.promptview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Shows a prompt (a row of actions) above or below a view when it is long-pressed. The prompt's
 * view and items come from a PromptViewManager.
 */
public class PromptViewHelper {
    private final Activity activity;
    private PromptViewManager promptViewManager;
    private PopupWindow popupWindow;

    public interface OnItemClickListener {
        void onItemClick(PromptViewItem promptViewItem, Object data);
    }

    public PromptViewHelper(Activity activity) {
        this.activity = activity;
    }

    public void setPromptViewManager(PromptViewManager promptViewManager) {
        this.promptViewManager = promptViewManager;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        if (promptViewManager != null) promptViewManager.onItemClickListener = onItemClickListener;
    }

    public void addPrompt(final View anchor) {
        anchor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                show(anchor);
                return true;
            }
        });
    }

    private void show(View anchor) {
        if (promptViewManager == null || activity.isFinishing()) return;
        final View content = promptViewManager.getPromptView();
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        promptViewManager.popupWindow = popupWindow;
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        // the location classes take the anchor first, then the prompt's content
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        int[] xy = promptViewManager.location.calculateLocation.calculate(anchorLocation, anchor, content);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xy[0], xy[1]);
    }

    /**
     * Makes the prompt's view (inflateView) and fills it with the items (bindData); a tap on an
     * item reaches onItemClickListener with the data given to init.
     */
    public static abstract class PromptViewManager {
        public Activity activity;
        public OnItemClickListener onItemClickListener;
        protected List<PromptViewItem> promptViewItems;
        protected Location location = Location.TOP_CENTER;
        private View promptView;
        PopupWindow popupWindow;

        public void init(Activity activity, List<PromptViewItem> promptViewItems, Object data, Location location) {
            this.activity = activity;
            this.promptViewItems = promptViewItems;
            if (location != null) this.location = location;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        View getPromptView() {
            if (promptView == null) {
                promptView = inflateView();
                bindData(promptView, promptViewItems);
                promptView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null) popupWindow.dismiss();
                    }
                });
            }
            return promptView;
        }

        public abstract View inflateView();

        public abstract void bindData(View view, List<PromptViewItem> promptViewItems);
    }
}
