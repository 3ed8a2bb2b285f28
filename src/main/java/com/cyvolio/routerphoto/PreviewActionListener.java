package com.cyvolio.routerphoto;

class PreviewActionListener implements Task {

	PreviewActionListener(PreviewActivity _activity) {
		this.activity = _activity;
	}

	/**
	 * Refreshes the photo list and shows index 0.
	 */
	public void run() {
		this.activity.refreshPhotos();
		this.activity.showPhoto(0);
	}
	final PreviewActivity activity;
}
