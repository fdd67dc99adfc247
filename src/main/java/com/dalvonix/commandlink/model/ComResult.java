package com.dalvonix.commandlink.model;

/**
 * 服务端通用返回结果: code ("0" success unless a call says otherwise) and message (text or a JSON
 * payload).
 */
public class ComResult {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
