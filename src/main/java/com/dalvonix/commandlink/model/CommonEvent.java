/*
 * Mutable event carrier that holds a CommonEventType, a free-form flag string, a message and a
 * JSON payload. The payload is either one JSONObject or a JSONArray. Every field starts null and
 * nothing ties the payload form to the type, so readers must null-check both payload getters.
 */
package com.dalvonix.commandlink.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公用事件类型
 */
public class CommonEvent {
  private CommonEventType eventType;

  private String eventFlag;
  private JSONObject singleData;
  private JSONArray arrayData;
  private String message;

  public CommonEventType getEventType() {
    return eventType;
  }

  public void setEventType(CommonEventType eventType) {
    this.eventType = eventType;
  }

  public String getEventFlag() {
    return eventFlag;
  }

  public void setEventFlag(String eventFlag) {
    this.eventFlag = eventFlag;
  }

  public JSONObject getSingleData() {
    return singleData;
  }

  public void setSingleData(JSONObject singleData) {
    this.singleData = singleData;
  }

  public JSONArray getArrayData() {
    return arrayData;
  }

  public void setArrayData(JSONArray arrayData) {
    this.arrayData = arrayData;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
