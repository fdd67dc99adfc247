package com.dalvonix.commandlink.mail.model;

/**
 * A MailInfo with a selection flag, for the batch edit list (InEditMailActivity).
 */
public class EditMailInfo extends MailInfo {
    private boolean selTag = false;

    public boolean getSelTag() {
        return selTag;
    }

    public void setSelTag(boolean selTag) {
        this.selTag = selTag;
    }

    /**
     * Copies every field of the given mail into this one; the selection flag is left as it is.
     */
    public void copyFromMailInfo(MailInfo mailInfo) {
        if (mailInfo == null) return;
        setId(mailInfo.getId());
        setMailid(mailInfo.getMailid());
        setSubject(mailInfo.getSubject());
        setContent(mailInfo.getContent());
        setFromname(mailInfo.getFromname());
        setFromuuid(mailInfo.getFromuuid());
        setFromaddress(mailInfo.getFromaddress());
        setTouuid(mailInfo.getTouuid());
        setSendTime(mailInfo.getSendTime());
        setFlag(mailInfo.getFlag());
        setAttachflag(mailInfo.getAttachflag());
        setMailconfid(mailInfo.getMailconfid());
        setAttachments(mailInfo.getAttachments());
    }
}
