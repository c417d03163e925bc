package com.LorreTix.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A background thread with a queue: tasks posted to getHandler() run on it one after another.
 */
public class RunInOtherThread extends HandlerThread {
	private Handler handler;

	public RunInOtherThread() {
		super("RunInOtherThread");
	}

	/** Waits for the thread's looper on the first call; start() must come first. */
	public synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(getLooper());
		}
		return handler;
	}
}
