/*
 * Defines the integer codes put in a Message's msgType field; for example, the login request uses
 * LOGIN. The codes are grouped by feature: login, creating and deleting chats, sending and
 * receiving four media kinds, queries, one-to-one audio and video talk, and group voice talk up to
 * 41. Reminders, burn-after-read, message management, logout and ping use 89 to 107. Each code is
 * unique.
 */
package com.lanralix.msg.share.protobuf;

public class MsgType {
    /*************** 用户与业务流程编号  开始 **********************/
    public static final int LOGIN = 0;//登录
    /**
     * This evaluates to 1, so the login reply code comes right after the request code.
     */
    public static final int LOGIN_RESULT = LOGIN + 1;//登录返回消息

    public static final int CREATE_SINGLE_CHAT = 2;//创建单人聊天
    public static final int CREATE_GROUP_CHAT = 3;//创建多人聊天
    public static final int DELETE_SINGLE_CHAT = 4;//删除单人聊天
    public static final int DELETE_GROUP_CHAT = 5;//删除多人聊天

    public static final int TEXT_CHAT = 6;//文本聊天
    public static final int IMAGE_CHAT = 7;//图片聊天
    public static final int VOICE_CHAT = 8;//语音聊天
    public static final int FILE_CHAT = 9;//文档聊天

    /**
     * Each receive code is 4 above its send code, for example TEXT_CHAT 6 becomes 10 and FILE_CHAT
     * 9 becomes 13.
     */
    public static final int TEXT_CHAT_RECV = 10;//文本聊天接收
    public static final int IMAGE_CHAT_RECV = 11;//图片聊天接收
    public static final int VOICE_CHAT_RECV = 12;//语音聊天接收
    public static final int FILE_CHAT_RECV = 13;//文档聊天接收

    public static final int QUERY_CHAT_SESSIONS = 14;//查询聊天会话
    public static final int CHAT_RESULT = 15;//简单聊天结果

    public static final int QUERY_CHAT_SESSIONS_CONTENTS = 16;//查询聊天消息
    public static final int CHAT_IMAGE_RESULT = 17;//图片聊天结果

    public static final int QUERY_CHAT_CONTENTS = 18;//查询聊天消息体
    public static final int QUERY_CHAT_USER_CONTENTS = 19;//查询用户聊天消息
    public static final int UPDATE_CHAT_CONTENTS_STATUS = 20;//修改消息状态

    public static final int VOICE_TALK_REQUEST = 21;// 音视频点播请求
    public static final int VOICE_TALK_REQUEST_CANCEL = 22;// 音视频点播发起方取消
    public static final int VOICE_TALK_REPONSE_ACCEPT = 23;// 音视频被点播接受应答
    public static final int VOICE_TALK_REPONSE_REFUSE = 24;// 音视频被点播拒绝
    public static final int CHAT_VOICE_RESULT = 25;// 语音聊天结果

    public static final int VIDEO_CHAT = 26;//视频聊天
    public static final int CHAT_VIDEO_RESULT = 27;// 视频聊天结果
    public static final int VOICE_TALK_ONLINE = 28;// 音视频是否在线

    public static final int GROUPVOICE_TALK_REQUEST = 29;//群组音视频请求
    public static final int GROUPVOICE_TALK_STARTTALK = 30;//群组音视频请求开始发言
    public static final int GROUPVOICE_TALK_STOPTALK = 31;//群组音视频请求停止发言
    public static final int GROUPVOICE_TALK_ENDTALK = 32;//群组音视频结束会话

    public static final int GROUPVOICE_TALK_ONLINE = 33;//群组音视频：用户上线
    public static final int GROUPVOICE_TALK_OFFLINE = 34;//群组音视频：用户下线
    public static final int GROUPVOICE_TALK_DELETEUSER = 35;//群组音视频：删除用户

    public static final int GROUPVOICE_TALK_ADDUSER = 36;//群组音视频：加群请求
    public static final int GROUPVOICE_TALK_CANNOTTALK = 37;//群组音视频：不能发言
    public static final int GROUPVOICE_TALK_CREATER = 38;//群组音视频：创建群

    public static final int GROUPVOICE_TALK_DELETEGROUP = 39;//群组音视频：解散群
    public static final int GROUPVOICE_TALK_DELETEGROUP_RESULT = 40;//群组音视频：解散群结果
    public static final int GROUPVOICE_TALK_CURRENTTALKING = 41;//群组音视频：当前群发言用户

    /**
     * No constant here uses the values 42 to 88.
     */
    public static final int REMIND_MSG_ADD = 89;//添加未读消息提醒
    public static final int REMIND_MSG = 90;//未读消息提醒

    public static final int SECRET_TEXT_CHAT = 91;//阅后即焚
    public static final int SECRET_TEXT_RESULT = 92;// 阅后即焚结果返回
    public static final int SCREEN_CAPTUER = 93;// 截屏消息

    public static final int QUERY_CHAT_SECRET_SESSIONS_CONTENTS = 94;// 阅后即焚消息查询
    public static final int TAKEBACK_CONTENT = 95;// 撤回消息
    public static final int DELETE_CONTENT = 96;// 删除消息
    public static final int SEARCH_CONTENT = 97;// 搜索消息

    public static final int DELETE_SESSION = 98;// 删除聊天会话
    public static final int LOGOUT = 99;// 用户退出
    public static final int PING = 100;// PING消息

    /**
     * The value 101 is defined at the end of the class, so the codes from 89 to 107 have no gaps.
     */
    public static final int SECRET_IMAGE_CHAT = 102;//图片聊天阅后即焚
    public static final int SECRET_IMAGE_CHAT_RESULT = 103;//图片聊天阅后即焚结果返回

    public static final int DELETE_SESSION_GROUP = 104;// 删除会话组
    public static final int DELETE_SESSION_WORKGGROUP = 105;// 删除工作组会话
    public static final int DELETE_SESSION_REMIND = 106;// 删除未读提醒
    public static final int DELETE_SESSION_NOTICE = 107;// 删除通知会话
    
    /**
     * This fills the slot between PING at 100 and SECRET_IMAGE_CHAT at 102.
     */
    public static final int UPDATE_CHAT_OTHER_CONENT_READINFO = 101;//修改其他端的未读消息
}
