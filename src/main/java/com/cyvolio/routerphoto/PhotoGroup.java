/*
 * Plain data holder for one date group: its date text and the joined photo names.
 */
package com.cyvolio.routerphoto;

public class PhotoGroup {

	protected PhotoGroup() {
	}

	String groupName;
	String photoNames;
}
