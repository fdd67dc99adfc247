/*
 * Orders OrgManager entries by ascending dataOrder using subtraction: orders 3 and 7 give -4, so
 * the first entry sorts ahead.
 */
package com.dalvonix.commandlink.ui.components.sortlistview;

import com.dalvonix.commandlink.users.model.OrgManager;

import java.util.Comparator;

public class PinyinComparator implements Comparator<OrgManager> {

	public int compare(OrgManager o1, OrgManager o2) {
		return o1.getDataOrder().intValue() - o2.getDataOrder().intValue();
	}

}
