/*
 * Runnable that carries one left, top, right, bottom frame and applies it to the animating task's
 * view when it runs on the UI thread.
 */
package com.cyvolio.routerphoto;

class FrameUpdateRunnable implements Runnable{
	
	private final Integer[] frame;

	final FrameAnimationTask task;

	FrameUpdateRunnable(FrameAnimationTask task, Integer[] frame) {
		this.task = task;
		this.frame = frame;
	}

	@Override
	public void run() {
		task.view.applyFrame(frame[0], frame[1], frame[2], frame[3]);
	}
}
