/*
 * Orders IMSession objects by their own compareTo. An element of any other type makes the cast
 * throw ClassCastException.
 */
package com.lanralix.msg.client;

import com.dalvonix.commandlink.message.model.IMSession;

import java.util.Comparator;

public class SessionComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		IMSession l = (IMSession) lhs;
		IMSession r = (IMSession) rhs;
		return l.compareTo(r);
	}

}
