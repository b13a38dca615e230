/*
 * Calls BaseLog.w and BaseToast.showLongToast from a plain thread. The log entry is recorded at
 * once, but the toast appears only after the main looper runs the work posted to it.
 */
package cn.galrevel.next3.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Logs and toasts from a background thread. */
@RunWith(RobolectricTestRunner.class)
public class BaseLogToastTest {

	@Test
	public void logAndToastFromWorkerThread() throws Exception {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				BaseLog.w("BaseLogToastTest", "from worker");
				BaseToast.showLongToast("后台提示");
			}
		});
		worker.start();
		// join makes both calls finish before the checks. The toast still waits, because
		// Robolectric's main looper stays paused until idle().
		worker.join();

		assertEquals("from worker", ShadowLog.getLogsForTag("BaseLogToastTest").get(0).msg);
		// The toast is posted to the main thread and appears once it runs.
		assertNull(ShadowToast.getLatestToast());
		shadowOf(getMainLooper()).idle();
		assertEquals("后台提示", ShadowToast.getTextOfLatestToast());
	}
}
