/*
 * Builds the action menu shown for a chat message: the constructor picks entries by the message's
 * content type and whether the current user sent it, then passes them, the message data and an
 * anchor location to the inherited init. inflateView supplies a fresh PromptView, and bindData
 * fills it with the items and wires its clicks. Each click goes to the inherited
 * onItemClickListener along with the same data object, so the handler knows which message the
 * chosen action targets.
 */
package com.dalvonix.commandlink.ui.components.promptview;

import android.app.Activity;
import android.view.View;

import com.lanralix.msg.share.protobuf.MsgType;

import java.util.ArrayList;
import java.util.List;

public class ChatPromptViewManager extends PromptViewHelper.PromptViewManager {
    /**
     * Kept so the click handler in bindData can hand this object back with the chosen item; it is
     * set before init runs.
     */
    public Object data;

    public ChatPromptViewManager(Activity activity, Object data, String contentType) {
        this(activity, data, contentType, false);
    }

    public ChatPromptViewManager(Activity activity, Object data, String contentType, boolean isSelf) {
        this.data = data;
        // Own messages anchor the menu at TOP_RIGHT and others at TOP_LEFT, matching the side of
        // the screen the message appears on.
        Location location = isSelf ? Location.TOP_RIGHT : Location.TOP_LEFT;

        ArrayList<PromptViewItem> promptViewItems = new ArrayList<>();
        // content type codes: 6 text, 8 voice, 7 image
        if (String.valueOf(MsgType.TEXT_CHAT).equals(contentType)) {
            addTextChatItems(promptViewItems, isSelf);
        } else if (String.valueOf(MsgType.VOICE_CHAT).equals(contentType)) {
            addVoiceChatItems(promptViewItems, isSelf);
        } else if (String.valueOf(MsgType.IMAGE_CHAT).equals(contentType)) {
            addImageChatItems(promptViewItems, isSelf);
        }
        init(activity, promptViewItems, data, location);
    }

    @Override
    public View inflateView() {
        return new PromptView(activity);
    }

    @Override
    public void bindData(View view, List<PromptViewItem> promptViewItems) {
        // A view that is not a PromptView gets no items and no click listener.
        if (view instanceof PromptView) {
            PromptView promptView = (PromptView) view;
            promptView.setPromptViewItems(promptViewItems);
            promptView.setOnItemClickListener(new PromptView.OnItemClickListener() {
                @Override
                public void onItemClick(PromptViewItem promptViewItem) {
                    // Clicks are ignored when no listener is set, so the listener can be attached
                    // after the menu is built.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(promptViewItem, data);
                    }
                }
            });
        }
    }

    /**
     * Adds copy, forward and delete in that order, then withdraw and remind only for the sender; a
     * message the user sent gets five entries and anyone else's gets three.
     */
    private void addTextChatItems(ArrayList<PromptViewItem> promptViewItems, boolean isSelf) {
        PromptViewItem copy = new PromptViewItem();
        copy.setCode("text_copy");
        copy.setCaption("复制");
        promptViewItems.add(copy);
        PromptViewItem forward = new PromptViewItem();
        forward.setCode("text_forward");
        forward.setCaption("转发");
        promptViewItems.add(forward);
        PromptViewItem delete = new PromptViewItem();
        delete.setCode("text_delete");
        delete.setCaption("删除");
        promptViewItems.add(delete);
        if (isSelf) {
            PromptViewItem withdraw = new PromptViewItem();
            withdraw.setCode("text_withdraw");
            withdraw.setCaption("撤回");
            promptViewItems.add(withdraw);
            PromptViewItem remind = new PromptViewItem();
            remind.setCode("text_remind");
            remind.setCaption("提醒");
            promptViewItems.add(remind);
        }
    }


    /**
     * Voice messages offer delete, plus withdraw when the user sent them, so the menu has one or
     * two entries.
     */
    private void addVoiceChatItems(ArrayList<PromptViewItem> promptViewItems, boolean isSelf) {
        PromptViewItem delete = new PromptViewItem();
        delete.setCode("voice_delete");
        delete.setCaption("删除");
        promptViewItems.add(delete);
        if (isSelf) {
            PromptViewItem withdraw = new PromptViewItem();
            withdraw.setCode("voice_withdraw");
            withdraw.setCaption("撤回");
            promptViewItems.add(withdraw);
        }
    }

    /**
     * Same one-or-two-entry rule as for voice, with codes prefixed image_ so the click handler can
     * tell the message type apart.
     */
    private void addImageChatItems(ArrayList<PromptViewItem> promptViewItems, boolean isSelf) {
        PromptViewItem delete = new PromptViewItem();
        delete.setCode("image_delete");
        delete.setCaption("删除");
        promptViewItems.add(delete);
        if (isSelf) {
            PromptViewItem withdraw = new PromptViewItem();
            withdraw.setCode("image_withdraw");
            withdraw.setCaption("撤回");
            promptViewItems.add(withdraw);
        }
    }
}
