/*
 * Declares a single action hook with no arguments and no result, which implementers run on demand.
 */
package com.cyvolio.routerphoto;

interface Callback {
	public abstract void onAction();
}
