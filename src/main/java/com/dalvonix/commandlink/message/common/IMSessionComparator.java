/*
 * Sorts sessions for display: GROUPONHOME sessions come first, then by descending isOnTop, then by
 * lastdate compared as strings from largest to smallest, ignoring case.
 */
package com.dalvonix.commandlink.message.common;

import android.text.TextUtils;

import com.dalvonix.commandlink.message.model.IMSession;
import com.dalvonix.commandlink.message.model.SessionOtherType;

import java.util.Comparator;

public class IMSessionComparator implements Comparator<IMSession> {
    @Override
    public int compare(IMSession session,IMSession otherSession) {
        int result = 0;
        if(session.getOther_type()==SessionOtherType.GROUPONHOME&&otherSession.getOther_type()!=SessionOtherType.GROUPONHOME)
            return -1;
        else if(otherSession.getOther_type()==SessionOtherType.GROUPONHOME&&session.getOther_type()!=SessionOtherType.GROUPONHOME)
            return 1;
        else if(session.getIsOnTop()!=otherSession.getIsOnTop())
            result = Integer.compare(otherSession.getIsOnTop(),session.getIsOnTop());
        else if(TextUtils.isEmpty(session.getLastdate())||TextUtils.isEmpty(otherSession.getLastdate()))
            result = 0;
        else
            result = otherSession.getLastdate().compareToIgnoreCase(session.getLastdate());
        return result;
    }
}
