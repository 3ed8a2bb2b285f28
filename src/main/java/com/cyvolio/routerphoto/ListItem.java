/*
 * One list entry that is either a GROUP header holding a PhotoGroup or a ROW holding indices into
 * the adapter's photo list. Each accessor checks the type first and throws IllegalStateException
 * on a mismatch. The instance initializer runs before the constructor body, so a new item starts
 * as an empty GROUP.
 */
package com.cyvolio.routerphoto;

import java.util.ArrayList;

public class ListItem {

	protected ListItem() {
		type = ItemType.GROUP;
		group = null;
	}

	/**
	 * Returns the nIndex-th stored photo index; it throws for GROUP items and for any nIndex
	 * outside 0 to size - 1.
	 */
	int getPhotoIndex(int nIndex) {
		int index = 0;
		if(type == ItemType.GROUP)
			throw new IllegalStateException("type mismatch error while getPhotoIndex.");
		if(nIndex >= 0 && nIndex < photoIndices.size()) {
			index = ((Integer)photoIndices.get(nIndex)).intValue();
		} else {
			throw new IllegalStateException("index out of range while getPhotoIndex.");
		} 
		return index;
	}

	PhotoGroup getGroup() {
		if(type != ItemType.GROUP) {
			throw new IllegalStateException("type mismatch error while getGroupIndex.");
		} 
		return group;
	}

	void setGroup(PhotoGroup g) {
		if(type != ItemType.GROUP) {
			throw new IllegalStateException("type mismatch error while getGroupIndex.");
		} 
		group = g;
	}

	int getPhotoCount() {
		if(type == ItemType.GROUP)
			throw new IllegalStateException("type mismatch error while getPhotoCount.");
		return photoIndices.size();
	}

	ItemType type;
	private PhotoGroup group;
	ArrayList photoIndices;
	/**
	 * Position of this row within its group, starting at 0 for the row right after the header.
	 */
	public int rowIndex;
	{
		group = null;
		type = ItemType.GROUP;
		photoIndices = new ArrayList();
		rowIndex = 0;
	}
}
