/*
 * Worker thread that owns a looper and creates the NetHandler on it, so thumbnail work runs off
 * the calling thread.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class NetThread extends Thread {
	final AsyncLoader task;
	WeakReference contextRef;
	private NetHandler netHandler;

	public NetThread(AsyncLoader loader, Context context) {
		this.task = loader;
		this.contextRef = new WeakReference(context);
	}

	/**
	 * Null until run has created the handler; check isReady before posting.
	 */
	public NetHandler getHandler() {
		return this.netHandler;
	}

	public void quitLooper() {
		// Needs the handler to exist, so call only after isReady returns true.
		Looper looper = this.netHandler.getLooper();
		if (looper != null) {
			looper.quit();
		}
	}

	public boolean isReady() {
		return this.netHandler != null;
	}

	@Override
	public void run() {
		Looper.prepare();
		// Created after Looper.prepare, so the handler is tied to this thread's looper.
		this.netHandler = new NetHandler((Context) this.contextRef.get(),
				this.task);
		AsyncLoader.log("NetThread running");
		Looper.loop();
	}
}
