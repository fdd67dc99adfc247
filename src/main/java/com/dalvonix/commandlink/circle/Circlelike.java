package com.dalvonix.commandlink.circle;

import java.io.Serializable;

/**
 * One like of a circle post: the uuid and name of the user who gave it.
 */
public class Circlelike implements Serializable {
    private String userID;
    private String username;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
