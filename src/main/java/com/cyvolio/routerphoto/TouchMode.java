package com.cyvolio.routerphoto;

/** Image touch mode */
public enum TouchMode {
	/**
	 * The image is in exactly one of these modes at a time.
	 */
	NONE, DRAG, ZOOM
};
