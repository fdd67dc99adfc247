/*
 * Builds a fixed five-entry action menu for a notice and anchors it at TOP_CENTER unless the
 * caller gives another location. It follows the same flow as the chat version: entries are passed
 * to the inherited init with the data, inflateView supplies a PromptView, and bindData forwards
 * each click with the notice data.
 */
package com.dalvonix.commandlink.ui.components.promptview;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NoticePromptViewManager extends PromptViewHelper.PromptViewManager {
    public Object data;

    public NoticePromptViewManager(Activity activity, Object data) {
        // TOP_CENTER is the default anchor when the caller gives no location.
        this(activity, data, Location.TOP_CENTER);
    }

    public NoticePromptViewManager(Activity activity, Object data, Location location) {
        this.data = data;

        ArrayList<PromptViewItem> promptViewItems = new ArrayList<>();
        // The entries do not depend on the data or on who created the notice, so every notice menu
        // is the same.
        addViewItems(promptViewItems);
        init(activity, promptViewItems, data, location);
    }

    @Override
    public View inflateView() {
        return new PromptView(activity);
    }

    @Override
    public void bindData(View view, List<PromptViewItem> promptViewItems) {
        if (view instanceof PromptView) {
            PromptView promptView = (PromptView) view;
            promptView.setPromptViewItems(promptViewItems);
            promptView.setOnItemClickListener(new PromptView.OnItemClickListener() {
                @Override
                public void onItemClick(PromptViewItem promptViewItem) {
                    // The notice data goes with the chosen item, so the handler can act on the
                    // right notice; with no listener set, the click does nothing.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(promptViewItem, data);
                    }
                }
            });
        }
    }

    /**
     * Always adds copy, forward, withdraw, hide and remind in that order, each code prefixed
     * notice_.
     */
    private void addViewItems(ArrayList<PromptViewItem> promptViewItems) {
        PromptViewItem copy = new PromptViewItem();
        copy.setCode("notice_copy");
        copy.setCaption("复制");
        promptViewItems.add(copy);
        PromptViewItem forward = new PromptViewItem();
        forward.setCode("notice_forward");
        forward.setCaption("转发");
        promptViewItems.add(forward);
        PromptViewItem withdraw = new PromptViewItem();
        withdraw.setCode("notice_withdraw");
        withdraw.setCaption("撤回");
        promptViewItems.add(withdraw);
        PromptViewItem hide = new PromptViewItem();
        hide.setCode("notice_hide");
        hide.setCaption("隐藏");
        promptViewItems.add(hide);
        PromptViewItem remind = new PromptViewItem();
        remind.setCode("notice_remind");
        remind.setCaption("提醒");
        promptViewItems.add(remind);
    }
}
