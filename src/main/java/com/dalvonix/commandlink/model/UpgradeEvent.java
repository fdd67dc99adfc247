/*
 * Event carrying one FileVersion, which stays null until setFileVersion is called.
 */
package com.dalvonix.commandlink.model;

/**
 * 升级事件
 */
public class UpgradeEvent {
  private FileVersion fileVersion;

  public FileVersion getFileVersion() {
    return fileVersion;
  }

  public void setFileVersion(FileVersion fileVersion) {
    this.fileVersion = fileVersion;
  }
}
