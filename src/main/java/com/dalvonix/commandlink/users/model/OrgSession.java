/*
 * Keys an IMSession by its id and session id joined with an underscore, as in "5_12".
 */
package com.dalvonix.commandlink.users.model;

import com.dalvonix.commandlink.message.model.IMSession;

public class OrgSession extends IMSession implements OrgInterface {

    @Override
    public String getPrimaryId() {
        return getId() + "_" + getSessionId();
    }
}
