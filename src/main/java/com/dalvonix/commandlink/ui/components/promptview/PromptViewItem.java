package com.dalvonix.commandlink.ui.components.promptview;

/**
 * One entry of a prompt: a code the listener acts on and the caption shown.
 */
public class PromptViewItem {
    private String code;
    private String caption;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
