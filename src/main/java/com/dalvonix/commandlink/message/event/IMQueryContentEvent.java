/*
 * Paged message query with message type 18 that adds a start page and a page count and builds its
 * own protobuf message. Its buildMessage sends the type, transfer type, user id and both paging
 * values, plus the user name, encrypted text and receivers when they are present. Unlike the base
 * version, it leaves out the code, the session, sms, content and group ids, the mobile and the
 * length.
 */
package com.dalvonix.commandlink.message.event;

import com.lanralix.msg.share.protobuf.MessageProto;

/**
 * 
 * 查询消息事件
 *
 */
public class IMQueryContentEvent extends IMBaseEvent{
    
    public IMQueryContentEvent() {
        super();
        setMsgType(18);
    }
    /**
     * Both paging values default to 0 and are sent as they are, with no range check.
     */
    int startPage;
    int pageCount;


    public int getStartPage() {
        return startPage;
    }


    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }


    public int getPageCount() {
        return pageCount;
    }


    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
    
    
    
    @Override
    public MessageProto.Message buildMessage(){
        MessageProto.Message.Builder msgBuilder = MessageProto.Message.newBuilder();
        //设置消息类型
        msgBuilder.setMsgType(getMsgType());
        //设置发送类型
        msgBuilder.setTransType(getTransType());
        //设置用户ID
        msgBuilder.setUserId(getSendUserid());
        //设置分页
        msgBuilder.setStartPage(getStartPage());
        msgBuilder.setPageCount(getPageCount());
        //设置用户名
        if(!this.getSendUserName().equalsIgnoreCase("")){
            msgBuilder.setUserName(this.getSendUserName());
        }
        //设置消息内容
        if(!this.getMessage().equalsIgnoreCase("")){
            msgBuilder.setContent(encryMessage(this.getMessage()));
        }
        //设置接收方ID
        if(this.getRecvUserid() != null && this.getRecvUserid().size() > 0)
            msgBuilder.addAllRecvUsers(this.getRecvUserid());
        
        return msgBuilder.build();
    }

    

}
