package com.cyvolio.routerphoto;

/**
 * Index of one photo to delete, with the result; index -1 means not yet set.
 */
class DeleteEntry {
	// reference to parent class
	final DeletePhotosTask task;
	// remember the index when do delete, Integer
	int index;
	// store the result when do delete, Boolean
	boolean marked;

	DeleteEntry(DeletePhotosTask task) {
		this.task = task;
		index = -1;
		marked = false;
	}
}
