package com.dalvonix.commandlink.message.event;

/**
 * 修改聊天窗口标题事件（密聊时标题随对方状态变化），ChatingMessageActivity.setSecretTitle接收。
 */
public class EventChangeTitle {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
