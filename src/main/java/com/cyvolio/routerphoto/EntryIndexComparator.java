/*
 * Orders DeleteEntry objects by ascending index so DeletePhotosTask can sort them before removal.
 */
package com.cyvolio.routerphoto;

import java.util.Comparator;

@SuppressWarnings("rawtypes")
class EntryIndexComparator implements Comparator {
	final DeletePhotosTask task;

	EntryIndexComparator(DeletePhotosTask task) {
		this.task = task;
	}

	// ascending order by photo index
	public int compareIndex(DeleteEntry lhs, DeleteEntry rhs) {
		// Explicit comparisons avoid the int overflow that a subtraction could hit.
		return (lhs.index < rhs.index) ? -1 : ((lhs.index > rhs.index) ? 1 : 0);
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareIndex((DeleteEntry) lhs, (DeleteEntry) rhs);
	}

}
