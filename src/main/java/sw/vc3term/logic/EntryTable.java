/*
 * Keeps a locked list of entry records, each tied to a scheduler task id, and finds or changes
 * them through queries whose bit flags choose which fields must match. init must run first: it
 * supplies the scheduler and creates the list, and release drops the list again. A matched entry
 * is either removed with its task cancelled, or given a new type with its task's due time reset,
 * so the table and the scheduler stay in step.
 */
package sw.vc3term.logic;

import java.util.Iterator;
import java.util.LinkedList;

class EntryTable {
	/**
	 * Reuses an EntryRecord to hold the values to compare against. Only fields whose bit is set in
	 * flags are checked, so flags of 0 match every entry.
	 */
	static class EntryQuery {
		public static final int MATCH_TYPE = 0x01;
		public static final int MATCH_NAME = 0x02;
		public static final int MATCH_SUB  = 0x04;
		public static final int MATCH_SLOT = 0x08;
		public static final int MATCH_TAG  = 0x10;
		
		public int flags            =    0;
		public EntryRecord entry    = new EntryRecord();
		
		public EntryQuery(int flags, String name, int sub, int slot, int taskId, int type) {
			this.flags = flags;
			entry.type = type;
			entry.name = name;
			entry.sub = sub;
			entry.slot = slot;
			entry.taskId = taskId;
		}
		
		static public EntryQuery forSlot(int slot) {
			return new EntryQuery(EntryQuery.MATCH_SLOT, null, 0, slot, 0, 0);
		}
		static public EntryQuery forName(String name) {
			return new EntryQuery(EntryQuery.MATCH_NAME, name, 0, 0, 0, 0);
		}
		static public EntryQuery forNameAndSlot(String name, int slot) {
			return new EntryQuery(EntryQuery.MATCH_NAME | EntryQuery.MATCH_SLOT, name, 0, slot, 0, 0);
		}

		static public EntryQuery forSub(int sub) {
			return new EntryQuery(EntryQuery.MATCH_SUB, null, sub, 0, 0, 0);
		}
		
		/**
		 * Matches on the type field alone.
		 */
		static public EntryQuery forId(int type) {
			return new EntryQuery(EntryQuery.MATCH_TYPE, null, 0, 0, 0, type);
		}
	}
	
	/**
	 * Stays null until init. Every method synchronizes on this list, so any call before init or
	 * after release throws NullPointerException.
	 */
	private LinkedList<EntryRecord> entries = null;
	private TaskScheduler scheduler         = null;
	
	public void init(TaskScheduler scheduler) {
		this.scheduler = scheduler;
		entries = new LinkedList<EntryRecord>();
	}
	
	public void release() {
		entries.clear();
		entries = null;
	}
	
	public void add(int type, String name, int sub, int slot, int taskId, Object data) {
		EntryRecord newEntry = new EntryRecord();
		
		newEntry.type = type;
		newEntry.name = name;
		newEntry.sub = sub;
		newEntry.slot = slot;
		newEntry.taskId = taskId;
		newEntry.data = data;
		
		synchronized (entries) {
			entries.add(newEntry);
		}
	}
	
	/**
	 * Returns the first match in insertion order, or null if none matches. The stored record
	 * itself is returned, so changes to it show in the table.
	 */
	public EntryRecord find(EntryQuery query) {
		EntryRecord result = null;
		
		synchronized (entries) {
			Iterator<EntryRecord> iter = entries.iterator();
			
			while (iter.hasNext()) {
				EntryRecord entry = iter.next();
				
				if (matches(query, entry)) {
					result = entry;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Applies to every matching entry, unless the query sets MATCH_SUB or MATCH_TAG.
	 */
	public EntryRecord update(EntryQuery query, int type) {
		return applyToMatch(query, type, false);
	}
	
	/**
	 * Returns the last entry changed, or null. It stops after the first match when first is true
	 * or the query has MATCH_SUB or MATCH_TAG. Otherwise it carries on: forName("a") over two
	 * entries named "a" changes both and returns the second.
	 */
	public EntryRecord applyToMatch(EntryQuery query, int type, boolean first) {
		EntryRecord result = null;
		
		synchronized (entries) {
			Iterator<EntryRecord> iter = entries.iterator();
			
			while (iter.hasNext()) {
				EntryRecord entry = iter.next();
				
				if (matches(query, entry)) {
					// type 3 removes the entry and cancels its task
					if (type == 3) {
						// Removing through the iterator avoids ConcurrentModificationException
						// while walking the list.
						iter.remove();
						// Scheduler calls run while this list's lock is held, and they take the
						// scheduler's own task-list lock inside it.
						scheduler.cancelById(entry.taskId);
					}
					else {
						entry.type = type;
						scheduler.postponeById(entry.taskId);
					}
					
					result = entry;
					
					if (first || (query.flags & EntryQuery.MATCH_SUB) != 0 || (query.flags & EntryQuery.MATCH_TAG) != 0)
						break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Cancels every entry's task before emptying the list.
	 */
	public void removeAll() {
		synchronized (entries) {
			Iterator<EntryRecord> iter = entries.iterator();
			
			while (iter.hasNext()) {
				EntryRecord entry = iter.next();
				scheduler.cancelById(entry.taskId);
			}
			entries.clear();
		}
	}
	
	private boolean matches(EntryQuery query, EntryRecord entry) {
		boolean result = false;
		
		if (query != null && entry != null) {
			boolean matchId   = ((query.flags & EntryQuery.MATCH_TYPE) == 0 || query.entry.type == entry.type);
			// A null name on either side acts as a wildcard. A query from forName(null) therefore
			// matches every entry; otherwise the names must compare equal.
			boolean matchName = ((query.flags & EntryQuery.MATCH_NAME) == 0 || query.entry.name == entry.name || query.entry.name == null || entry.name == null || query.entry.name.compareTo(entry.name) == 0);
			boolean matchSub  = ((query.flags & EntryQuery.MATCH_SUB ) == 0 || query.entry.sub == entry.sub);
			boolean matchSlot = ((query.flags & EntryQuery.MATCH_SLOT) == 0 || query.entry.slot == entry.slot);
			// MATCH_TAG compares task ids.
			boolean matchTag  = ((query.flags & EntryQuery.MATCH_TAG ) == 0 || query.entry.taskId == entry.taskId);
			
			result = (matchId && matchName && matchSub && matchSlot && matchTag);
		}
		
		return result;
	}
}
