/*
 * Starts WelcomeActivity without granted permissions and checks its ways into HomeActivity and its
 * first back key. The button only starts HomeActivity, while a swipe also finishes the welcome
 * screen. The intent the swipe starts is then used to build HomeActivity and check its layout.
 */
package cn.galrevel.next3.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.galrevel.next3.R;

/** From the start screen into the home screen; the first back asks for a second one. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeToHomeTest {

	@Test
	public void buttonAndSwipeOpenHome() {
		// Permissions are not granted, so the start work waits and only the screen is there.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

		welcome.findViewById(R.id.btnVisit).performClick();
		// getNextStartedActivity removes the intent it returns, so the later call sees only the
		// swipe's intent.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// The button leaves the welcome screen running, unlike the swipe below.
		assertFalse(welcome.isFinishing());

		// A right-to-left swipe of 600 px opens the home screen and closes this one.
		long t = SystemClock.uptimeMillis();
		// The finger moves from x 700 to x 100 at a fixed y, 600 px from right to left in 50 ms;
		// every event shares down time t.
		welcome.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, 300, 0));
		welcome.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, 300, 0));
		welcome.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 300, 300, 0));
		welcome.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300, 0));
		next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// Building HomeActivity from the captured intent shows that it starts and inflates
		// left_home_page.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		assertTrue(home.findViewById(R.id.left_home_page) != null);
	}

	@Test
	public void firstBackAsksForSecond() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The second back within 5 s kills the process, so only the first is pressed here.
		assertFalse(welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(welcome.getString(R.string.once_again), ShadowToast.getTextOfLatestToast());
		assertFalse(welcome.isFinishing());
	}
}
