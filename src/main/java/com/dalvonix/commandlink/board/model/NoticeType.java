package com.dalvonix.commandlink.board.model;

//公告发布和公告列表使用到的枚举类型
public enum NoticeType {
    /**
     * Receive selects the inbox (getallnotice) and Send selects the sender's own notices
     * (getselfnotice).
     */
    Receive,//收件
    Send//发件
}
