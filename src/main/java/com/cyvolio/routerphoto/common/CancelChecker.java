package com.cyvolio.routerphoto.common;

/**
 * Polled by download loops; true stops the download.
 */
public interface CancelChecker {
	/**
	 * Polled repeatedly while a download runs, so it should return quickly.
	 */
	boolean isCancelled();
}
