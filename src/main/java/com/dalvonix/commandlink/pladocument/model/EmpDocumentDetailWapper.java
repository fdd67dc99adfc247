package com.dalvonix.commandlink.pladocument.model;

import java.io.Serializable;

/**
 * The sections of a plan document as one Base64 string of their JSON list (content).
 */
public class EmpDocumentDetailWapper implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }
}
