/*
 * Lazily created singleton that runs a Runnable on the main thread: synchronously when the caller
 * is already there, otherwise by posting it to the main looper, where it runs later.
 */
package cn.galrevel.next3.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread from any thread.
 */
public class BackgroundTasks {

	private static BackgroundTasks instance;

	private BackgroundTasks() {
	}

	public static synchronized BackgroundTasks getInstance() {
		if (instance == null) {
			instance = new BackgroundTasks();
		}
		return instance;
	}

	/**
	 * Runs at once on the main thread; from any other thread it is posted there.
	 */
	public void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
