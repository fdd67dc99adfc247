/*
 * Holds an outgoing message as two parts: the sender in mine and the group recipient in to. Both
 * objects exist before the constructor body runs, because field initializers come first, so the
 * constructor can fill them directly. setMsgContent later places the text on the sender part.
 */
package com.dalvonix.commandlink.meeting.model;

public class MsgSendData {

    public MsgSendDataMine mine = new MsgSendDataMine();
    public MsgSendDataTo to = new MsgSendDataTo();

    public MsgSendDataMine getMine() {
        return mine;
    }

    public void setMine(MsgSendDataMine mine) {
        this.mine = mine;
    }

    public MsgSendDataTo getTo() {
        return to;
    }

    public void setTo(MsgSendDataTo to) {
        this.to = to;
    }

    /**
     * The sender name joins userName and remark with a hyphen, so "ops" and "desk" give
     * "ops-desk". The recipient is always typed "group" under groupid.
     */
    public MsgSendData(int groupid, int userId, String userName, String remark) {
        mine.setId(userId);
        mine.setUsername(userName + "-" + remark);

        mine.setAvatar("./static/images/icon_to_user.png");
        mine.setMine(true);

        to.setId(groupid);
        to.setName("");
        to.setType("group");
        to.setAvatar("");
    }

    public void setMsgContent(String msg){
        mine.setContent(msg);
    }
}
