/*
 * Base for the message events. It holds the fields of one message, fills their defaults from the
 * stored user config when constructed, and turns them into a MessageProto.Message in buildMessage.
 * Subclasses call super() and then overwrite msgType. buildMessage leaves out optional fields that
 * are still at their defaults, and it encrypts the message text with DES using the key from
 * ConfigUtils. encryMessage and decryMessage are static; when the cipher call fails they return an
 * empty string, after logging the exception and reporting it to Bugly.
 */
package com.dalvonix.commandlink.message.event;

import android.text.TextUtils;
import android.util.Log;

import com.dalvonix.EmpApplication;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.DESCoderUtils;
import com.lanralix.msg.share.protobuf.MessageProto;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

/**
 * 
 * 网络数据事件基类
 *
 */
public class IMBaseEvent {
    
    /**
     * The constructor sets this to "", and the base buildMessage always writes it to the protobuf.
     */
    public String code;
    //消息类型
    private int msgType;
    //用户ID
    private String sendUserid;
    //用户名
    private String sendUserName;
    //用户的手机号
    private String mobile;
    //接收用户ID
    private List<String> recvUserid ;
    //消息内容
    private String message;
    //传递类型
    private int transType;
    //会话ID
    private int sessionId;
    //消息id
    private int contentId;
    //短信id
    private int smsid;
    //消息长度
    private int msgLength;
    //事件类型
    public int eventtype;
    //组id
    public String groupId;
    
    
    
    public String getMobile() {
		return mobile;
	}


	public void setMobile(String mobile) {
		this.mobile = mobile;
	}


	public int getSmsid() {
		return smsid;
	}


	public void setSmsid(int smsid) {
		this.smsid = smsid;
	}


	public int getSessionId() {
        return sessionId;
    }


    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }


    public int getContentId() {
        return contentId;
    }


    public void setContentId(int contentId) {
        this.contentId = contentId;
    }
 
    public String getCode() {
        return code;
    }


    public void setCode(String code) {
        this.code = code;
    }


    public int getMsgType() {
        return msgType;
    }


    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }


    public int getTransType() {
        return transType;
    }


    public void setTransType(int transType) {
        this.transType = transType;
    }


    /**
     * Returns "" instead of null, so buildMessage can compare the name without a null check.
     */
    public String getSendUserName() {
        if(this.sendUserName==null)
            return "";
        else
            return sendUserName;
    }


    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }


    /**
     * When no id has been set, this falls back to the device UUID from ConfigUtils and stores it,
     * so later calls and buildMessage return the same id.
     */
    public String getSendUserid() {
        if(this.sendUserid==null)
            this.sendUserid = ConfigUtils.getUUID(EmpApplication.getInstance().getApplicationContext());
        return sendUserid;
    }


    public void setSendUserid(String sendUserid) {
        this.sendUserid = sendUserid;
    }


    public List<String> getRecvUserid() {
        return recvUserid;
    }


    public void setRecvUserid(List<String> recvUserid) {
        this.recvUserid = recvUserid;
    }


    public String getMessage() {
        return message;
    }


    public void setMessage(String message) {
        this.message = message;
    }


    public int getEventtype() {
        return eventtype;
    }


    public void setEventtype(int eventtype) {
        this.eventtype = eventtype;
    }


    /**
     * Defaults are msgType 6, transType 0, empty message and code, sessionId and contentId -1, and
     * smsid 0. The user name and mobile come from the stored config through the application
     * instance, so that instance must exist before any event is created.
     */
    public IMBaseEvent() {
        super();
        setMsgType(6);
        setTransType(0);
        setMessage("");
        setSessionId(-1);
        setContentId(-1);
        setSmsid(0);
        setCode("");
        setSendUserName(ConfigUtils.getUsername(EmpApplication.getInstance().getApplicationContext()));
        setMobile(ConfigUtils.getMobile(EmpApplication.getInstance().getApplicationContext()));
    }
    
    
    /**
     * Encrypts with DESCoderUtils using the key from ConfigUtils. Any exception is logged and
     * reported, and the method then returns "" instead of throwing.
     */
    public static String encryMessage(String message){
        String result = "";
        try {
            byte[] key =  ConfigUtils.getEncryKey(EmpApplication.getInstance().getApplicationContext()) ;
            result = DESCoderUtils.encryptToString(message,key);
        } catch (Exception e) {
            Log.e("imbaseevent", "encrypt message failed", e);
            CrashReport.postCatchedException(e);
        }
        return result;
    }
    
    /**
     * Reverses encryMessage with the same key. On failure it prints, logs and reports the
     * exception and returns "".
     */
    public static String decryMessage(String messge){
        String result = "";
        try {
            byte[] key =  ConfigUtils.getEncryKey(EmpApplication.getInstance().getApplicationContext()) ;
            result = DESCoderUtils.decryptToString(messge,key);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("imbaseevent", String.valueOf(e.getMessage()), e);
            CrashReport.postCatchedException(e);
        }
        return result;
    }


	public String getGroupId() {
		return groupId;
	}


	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}


	public int getMsgLength() {
		return msgLength;
	}


	public void setMsgLength(int msgLength) {
		this.msgLength = msgLength;
	}
	
	/**
	 * Builds the wire message from the current fields. The code, message type, transfer type, user
	 * id, session id (even -1), mobile and length are always set; the other fields are added only
	 * when present.
	 */
	public MessageProto.Message buildMessage(){
		MessageProto.Message.Builder msgBuilder = MessageProto.Message.newBuilder();
        msgBuilder.setCode(getCode());
        //设置消息类型
        msgBuilder.setMsgType(getMsgType());
        //设置发送类型
        msgBuilder.setTransType(getTransType());
        //设置用户ID
        msgBuilder.setUserId(getSendUserid());
        
        msgBuilder.setEventtype(0);
        
        msgBuilder.setSessionId(getSessionId());
        
        // smsid defaults to 0, which passes this check, so it is sent unless it has been set to a
        // negative value.
        if(this.getSmsid()>=0)
        	msgBuilder.setSmsid(this.getSmsid());
        
        // contentId defaults to -1, so it is left out unless a caller sets it to 0 or more.
        if(getContentId()>=0)
        	msgBuilder.setContentId(this.getContentId());
        
        if(!TextUtils.isEmpty(this.getGroupId())){
        	msgBuilder.setGroupId(this.getGroupId());
        }
        
        msgBuilder.setMobile(this.getMobile());

        //设置用户名
        if(!this.getSendUserName().equalsIgnoreCase("")){
        	msgBuilder.setUserName(this.getSendUserName());
        }
        //设置消息内容
        if(!this.getMessage().equalsIgnoreCase(""))
        	msgBuilder.setContent(encryMessage(this.getMessage()));
        //设置接收方ID
        if(this.getRecvUserid() != null && this.getRecvUserid().size() > 0)
            msgBuilder.addAllRecvUsers(this.getRecvUserid());
        
        msgBuilder.setMsglength(getMsgLength());
        
        return msgBuilder.build();
	}
    
}
