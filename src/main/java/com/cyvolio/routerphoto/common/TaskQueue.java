package com.cyvolio.routerphoto.common;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The upload queue shared by the UI and the upload thread; each task is a Map with "src" (local
 * file) and "target" (SMB folder URL).
 */
public class TaskQueue {
	/**
	 * This list is public. Code that reads or changes it from outside must hold this queue's
	 * monitor, as the methods below do.
	 */
	public final List<Map> tasks = new LinkedList<Map>();
	private int totalCount = 0;
	private int doneCount = 0;

	public synchronized void addTasks(Collection<String> paths, String target) {
		// A new batch after the last one finished starts the progress from zero.
		if (doneCount == totalCount) {
			totalCount = 0;
			doneCount = 0;
		}
		for (String path : paths) {
			Map<String, String> task = new HashMap<String, String>();
			task.put("src", path);
			task.put("target", target);
			tasks.add(task);
		}
		totalCount += paths.size();
		// Wakes the upload thread blocked in take().
		notifyAll();
	}

	/**
	 * Blocks until a task is waiting; returns null only when interrupted.
	 */
	public synchronized Map take() {
		try {
			// A loop rather than an if, because wait() may return spuriously or after another
			// taker has emptied the list.
			while (tasks.isEmpty())
				wait();
		} catch (InterruptedException e) {
			return null;
		}
		return tasks.remove(0);
	}

	public synchronized int getTotalCount() {
		return totalCount;
	}

	public synchronized int getDoneCount() {
		return doneCount;
	}

	public synchronized void incrementDoneCount() {
		doneCount++;
	}

	public synchronized void clear() {
		tasks.clear();
		totalCount = 0;
		doneCount = 0;
	}
}
