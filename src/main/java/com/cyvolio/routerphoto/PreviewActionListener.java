package com.cyvolio.routerphoto;

class PreviewActionListener implements Task {

	PreviewActionListener(PreviewActivity activity) {
		this.activity = activity;
	}

	/**
	 * Shows the popup bar once the window exists, then the current photo.
	 */
	public void run() {
		this.activity.togglePopupBar();
		this.activity.showPhoto(0);
	}
	final PreviewActivity activity;
}
