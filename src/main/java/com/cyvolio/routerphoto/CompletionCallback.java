/*
 * Callback with one no-argument method, run when an asynchronous step has finished.
 */
package com.cyvolio.routerphoto;

interface CompletionCallback {
	public void onComplete();
}
