/*
 * Background task that widens a rectangle in fixed steps, clamped to the view's layout bounds, and
 * applies each rectangle on the UI thread through the view's activity. setFrame must set the
 * starting rectangle before execute. The loop stops once the tracked width passes the target
 * width.
 */
package com.cyvolio.routerphoto;

import android.os.AsyncTask;

class FrameAnimationTask extends AsyncTask<Void, Integer, Void> {
	// The view whose frame is animated
	final DragImageView view;
	/**
	 * Pixels added on each side horizontally per tick.
	 */
	private float step = 28;
	private int limit;
	private int progress;
	private int height;
	private int left;
	private int right;
	private int top;
	private int bottom;
	private float ratio;
	private float xStep;
	private float yStep;

	public FrameAnimationTask(DragImageView view, int targetWidth, int width, int height) {
		this.view = view;
		this.limit = targetWidth;
		this.progress = width;
		this.height = height;
		// The vertical step is scaled by height over width so the shape keeps its proportions; for
		// example, 200x100 gives yStep 14.
		ratio = (float) height / width;
		xStep = step;
		yStep = ratio * step;
	}

	/**
	 * Grows the frame step by step, clamped to the view's layout bounds,
	 * and pushes each step to the UI thread.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		while (progress <= limit) {
			// Compound assignment converts the result back to int, so a fractional yStep is
			// truncated on every tick.
			left -= xStep;
			top -= yStep;
			right += xStep;
			bottom += yStep;
			// progress tracks the unclamped width and grows by both side steps. Going from 200
			// toward a limit of 400, it runs at 200, 256, 312 and 368, which makes 4 frames.
			progress += xStep * 2;
			left = Math.max(left, view.layoutLeft);
			top = Math.max(top, view.layoutTop);
			right = Math.min(right, view.layoutRight);
			bottom = Math.min(bottom, view.layoutBottom);
			Integer[] frame = { left, top, right, bottom };
			notifyFrame(frame);
			try {
				// The 10 ms sleep paces the frames; an interrupt is printed and the loop carries
				// on.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The coordinate fields start at 0, so this must run before execute.
	 */
	public void setFrame(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * Each frame is posted as a runnable, because the view can only be changed on the UI thread.
	 */
	protected void notifyFrame(Integer... frame) {
		super.onProgressUpdate(frame);
		view.activity.runOnUiThread(new FrameUpdateRunnable(this, frame));
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		notifyFrame(values);
	}
}
