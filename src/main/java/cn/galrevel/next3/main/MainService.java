/*
 * A single worker thread drains a static first-in, first-out queue of tasks. newTask appends a
 * task, wakes the worker and starts the service when isRun is false. onCreate sets isRun and
 * starts the thread, which waits on the queue's monitor until a task arrives or isRun turns false.
 * Each task's result is posted to a main-looper Handler, with the task ID as what and the result
 * as obj. The handler picks its target activity only at delivery time. onDestroy clears isRun and
 * wakes the thread so that it returns.
 */
package cn.galrevel.next3.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import cn.galrevel.next3.bean.Application;
import cn.galrevel.next3.bean.HttpBean;
import cn.galrevel.next3.bean.Task;
import cn.galrevel.next3.global.Cnt;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.ui.activity.BaseActivity;
import cn.galrevel.next3.util.BaseLog;
import cn.galrevel.next3.util.NetService;
import cn.galrevel.next3.util.XmlUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Runs queued tasks one after another on its own thread and hands each result to the last
 * opened BaseActivity's refresh(taskId, result) on the main thread.
 * Task 4: the version info of the app from the server (a bean.Application, null on failure).
 */
public class MainService extends Service implements Runnable {

	private static final String TAG = MainService.class.getSimpleName();

	public static final int TASK_VERSION = 4;

	/**
	 * Set true in onCreate and false in onDestroy. newTask reads it to decide whether to start the
	 * service, and the worker loop reads it to know when to stop.
	 */
	public static boolean isRun = false;

	/**
	 * Shared between callers of newTask and the worker thread. Every access holds this list's
	 * monitor, which is also the monitor the worker waits on.
	 */
	private static final LinkedList<Task> allTask = new LinkedList<Task>();
	/**
	 * Registration order matters: getActivity returns the last element, so the most recently added
	 * activity receives the results.
	 */
	private static final List<BaseActivity> allActivity = new ArrayList<BaseActivity>();

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The activity is looked up when the message is handled, not when the task was queued.
			// A result therefore goes to whichever activity is last registered at that moment, and
			// it is dropped when none is registered.
			BaseActivity activity = getActivity();
			if (activity != null) {
				activity.refresh(msg.what, msg.obj);
			}
		}
	};

	/**
	 * Queues the task and starts the service when it is not running.
	 */
	public static void newTask(Task task) {
		synchronized (allTask) {
			allTask.add(task);
			// Wakes the worker if it is blocked waiting on an empty queue.
			allTask.notifyAll();
		}
		if (!isRun) {
			Context context = MyApp.instance();
			// Starting a service that is already running does not call onCreate again, so this
			// never creates a second worker thread.
			context.startService(new Intent(context, MainService.class));
		}
	}

	public static void addActivity(BaseActivity activity) {
		synchronized (allActivity) {
			allActivity.add(activity);
		}
	}

	public static void removeActivity(BaseActivity activity) {
		synchronized (allActivity) {
			allActivity.remove(activity);
		}
	}

	private static BaseActivity getActivity() {
		synchronized (allActivity) {
			return allActivity.isEmpty() ? null : allActivity.get(allActivity.size() - 1);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isRun = true;
		// One worker thread per service creation, named after the class.
		new Thread(this, TAG).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		isRun = false;
		synchronized (allTask) {
			allTask.notifyAll();
		}
		super.onDestroy();
	}

	@Override
	public void run() {
		while (isRun) {
			Task task;
			synchronized (allTask) {
				// Rechecks after every wake-up, because wait can return without a new task and
				// onDestroy also wakes the thread.
				while (isRun && allTask.isEmpty()) {
					try {
						allTask.wait();
					} catch (InterruptedException e) {
						// An interrupt ends the worker for good.
						return;
					}
				}
				// When onDestroy wakes the worker, any tasks still queued are left in the list
				// rather than run.
				if (!isRun) {
					return;
				}
				task = allTask.removeFirst();
			}
			// Runs outside the lock, so newTask callers are not blocked while the network call is
			// in progress.
			doTask(task);
		}
	}

	private void doTask(Task task) {
		Object result = null;
		// An unknown task ID keeps result null, and that null is still posted.
		switch (task.getTaskID()) {
			case TASK_VERSION:
				result = getVersionInfo();
				break;
		}
		// For example, a task with ID 4 calls getVersionInfo. The message then carries what 4 and
		// the parsed Application, or null, and ends as refresh(4, result).
		handler.obtainMessage(task.getTaskID(), result).sendToTarget();
	}

	/**
	 * Reads the version info at Cnt.VERSION_URL: a root element Application whose child elements
	 * are named after the bean's fields. Null when the server cannot be read.
	 */
	private Application getVersionInfo() {
		try {
			HttpBean bean = NetService.obtainHttpBean(Cnt.VERSION_URL, null, "GET");
			// Any status other than 200 gives null without reading the body.
			if (bean.code != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = bean.inStream;
			try {
				return XmlUtil.toBean(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getDocumentElement(), Application.class);
			} finally {
				// Closes the stream even when parsing throws. Every exception, whether from the
				// network or the parser, is logged and turned into null.
				in.close();
			}
		} catch (Exception e) {
			BaseLog.e(TAG, "version info: " + e);
			return null;
		}
	}
}
