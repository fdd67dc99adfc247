/*
 * Holds a list of attachments, stored by reference and null until set.
 */
package com.dalvonix.commandlink.mail.model;

import java.util.List;

public class AttachmentFilesEvent {
    List<Attachment> lstFiles;

    public List<Attachment> getLstFiles() {
        return lstFiles;
    }

    public void setLstFiles(List<Attachment> lstFiles) {
        this.lstFiles = lstFiles;
    }
}
