package com.cyvolio.routerphoto;

/**
 * One photo in a download batch, with its success flag.
 */
class DownloadEntry {
	// reference to parent class
	final DownloadPhotosTask task;
	// the photo to download
	PhotoInfo photo;
	// whether the download succeeded
	boolean downloaded;

	DownloadEntry(DownloadPhotosTask task) {
		this.task = task;
		photo = null;
		downloaded = false;
	}
}
