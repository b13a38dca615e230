package cn.galrevel.next3.ui.activity;

import static android.os.Looper.getMainLooper;
import static cn.galrevel.next3.ui.activity.WelcomeSurveysTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.galrevel.next3.R;
import cn.galrevel.next3.global.Cnt;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.stubserver.StubServer;
import cn.galrevel.next3.util.SpUtil;

/** The home side menu, and the login it leads to. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		String ip = "127.0.0.1:" + server.port();
		SpUtil.setParam(RuntimeEnvironment.getApplication(), "server_address", ip);
		// The start screen builds the addresses from the server setting.
		Cnt.changeNewURL(true, ip, ip, ip, 1);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A slow finger drag on the menu through the given x positions. */
	private static void drag(View menu, int... xs) {
		long t = SystemClock.uptimeMillis();
		int last = xs.length - 1;
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 200, 0));
		for (int i = 1; i < last; i++) {
			menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, xs[i], 200, 0));
		}
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * last, MotionEvent.ACTION_UP, xs[last], 200, 0));
	}

	private static String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	private static void login(final LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.login_user_id)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void menuSlidesAndOpensScreens() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		View menu = home.findViewById(R.id.slidingMenu);
		View upload = home.findViewById(R.id.left_upload);
		assertTrue(HomeActivity.isHide);
		assertFalse(upload.isClickable());

		drag(menu, 10, 60, 110, 160, 210, 260);
		assertFalse(HomeActivity.isHide);
		assertTrue(upload.isClickable());
		drag(menu, 260, 210, 160, 110, 60, 10);
		assertTrue(HomeActivity.isHide);
		assertFalse(upload.isClickable());

		drag(menu, 10, 60, 110, 160, 210, 260);
		home.findViewById(R.id.left_knowleage).performClick();
		assertEquals(KnowleageActivity.class.getName(), started(home));
		home.findViewById(R.id.left_setting).performClick();
		assertEquals(SettingActivity.class.getName(), started(home));
		home.findViewById(R.id.left_login_all).performClick();
		assertEquals(LoginActivity.class.getName(), started(home));
		// Logged out, upload says so and opens the login screen instead.
		upload.performClick();
		assertEquals(home.getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(20, login.requestCode);

		// Home shuts the menu.
		home.findViewById(R.id.left_home_page).performClick();
		assertTrue(HomeActivity.isHide);
		assertFalse(upload.isClickable());
	}

	@Test
	public void loginThenUploadThenLogout() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.left_upload).performClick();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(home).getNextStartedActivityForResult().intent).setup().get();

		login(login, "u1001", "");
		assertEquals(login.getString(R.string.home_login_empty), ShadowToast.getTextOfLatestToast());
		login(login, "u1001", "wrong");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.getString(R.string.home_login_fail).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(login.isFinishing());

		login(login, "u1001", "pass1001");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("u1001", MyApp.instance().userId);
		assertEquals("pass1001", MyApp.instance().userPwd);
		assertEquals("pass1001", SpUtil.getParam(home, "userPsd", ""));
		assertEquals("200", SpUtil.getParam(home, "authorID", ""));

		// u1001 has object storage ("ak"), so upload opens the BOS upload screen.
		home.findViewById(R.id.left_upload).performClick();
		assertEquals(NewUploadActivity.class.getName(), started(home));

		// The QR entry shows on a home screen built after the login, and its screen loads the picture.
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View qr = again.findViewById(R.id.img_user_rq);
		assertEquals(View.VISIBLE, qr.getVisibility());
		qr.performClick();
		final ShowUserRQActivity rq = Robolectric.buildActivity(ShowUserRQActivity.class,
				shadowOf(again).getNextStartedActivity()).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) rq.findViewById(R.id.user_rq_iv)).getDrawable() != null;
			}
		});

		home.findViewById(R.id.left_login_all).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("", MyApp.instance().userPwd);
		assertEquals("", SpUtil.getParam(home, "userPsd", "x"));
	}
}
