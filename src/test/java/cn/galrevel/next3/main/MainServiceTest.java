package cn.galrevel.next3.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.galrevel.next3.stubserver.StubServer;
import cn.galrevel.next3.ui.activity.WelcomeActivity;
import cn.galrevel.next3.util.permission.PermissionConfig;
import cn.galrevel.next3.view.dialog.AlertDialog;

/** Hand-off: message 123 -> MainService task 4 -> WelcomeActivity.refresh(4, Application). */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

	@Test
	public void versionTaskReachesWelcomeScreen() throws Exception {
		StubServer server = StubServer.start(0);
		android.app.Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("config", Context.MODE_PRIVATE);
		prefs.edit().putString("server_address", "127.0.0.1:" + server.port()).commit();
		shadowOf(app).grantPermissions(PermissionConfig.APP_PERMISSION);
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		ServiceController<MainService> service = null;
		try {
			// The free-survey download runs on a worker thread and then posts message 123.
			Intent started = null;
			for (int i = 0; i < 200 && started == null; i++) {
				Thread.sleep(50);
				shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
				started = shadowOf(app).getNextStartedService();
			}
			assertEquals(MainService.class.getName(), started.getComponent().getClassName());
			service = Robolectric.buildService(MainService.class, started).create();

			for (int i = 0; i < 200 && prefs.getString("currentVersion", null) == null; i++) {
				Thread.sleep(50);
				shadowOf(getMainLooper()).idle();
			}
			// refresh compared the server's 3.3 with the app's 3.2 and offered the update.
			assertEquals("3.3", prefs.getString("currentVersion", null));
			assertEquals("true", prefs.getString("haveNew", null));
			Dialog update = null;
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && d.isShowing()) {
					update = d;
				}
			}
			assertNotNull(update);
		} finally {
			if (service != null) {
				service.destroy();
			}
			controller.destroy();
			server.stop();
		}
	}
}
