/*
 * Orders SmsContent objects by their own compareTo when sortType is 0. Any other sortType gives
 * the reverse order, because the operands are swapped.
 */
package com.lanralix.msg.client;

import com.dalvonix.commandlink.message.model.SmsContent;

import java.util.Comparator;

public class SmsContentComparator implements Comparator {

	int sortType=0;
	
	/**
	 * 0表示按SmsContent自身顺序排序，其他值表示反序
	 * @param sortType
	 */
	public SmsContentComparator(int sortType)
	{
		this.sortType=sortType;
	}
	
	@Override
	public int compare(Object lhs, Object rhs) {
		SmsContent l=(SmsContent)lhs;
		SmsContent r=(SmsContent)rhs;
		if(sortType==0)
			return l.compareTo(r);
		else
			return r.compareTo(l);
	}

}
