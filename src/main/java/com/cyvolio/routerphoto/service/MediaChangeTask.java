/*
 * Delayed task that syncs local photos after a media change, then always clears the observer's
 * scheduled flag, even on failure, so a later change can schedule again.
 */
package com.cyvolio.routerphoto.service;

import com.cyvolio.routerphoto.common.LocalPhotoRepository;

import java.util.TimerTask;

class MediaChangeTask extends TimerTask {

	final MediaImageObserver observer;

	MediaChangeTask(MediaImageObserver observer) {
		this.observer = observer;
	}

	@Override
	public void run() {
		try {
			new LocalPhotoRepository(observer.context)
					.syncLocalPhotos();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			observer.scheduled = false;
		}
	}

}
