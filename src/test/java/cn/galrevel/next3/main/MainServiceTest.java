package cn.galrevel.next3.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import cn.galrevel.next3.stubserver.StubServer;
import cn.galrevel.next3.ui.activity.WelcomeActivity;
import cn.galrevel.next3.util.permission.PermissionConfig;
import cn.galrevel.next3.view.dialog.AlertDialog;

/** J3 hand-off: message 123 -> MainService task 4 -> WelcomeActivity.refresh(4, Application). */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void versionTaskReachesWelcomeScreen() throws Exception {
		File data = tmp.newFolder();
		new File(data, "app").mkdirs();
		Files.write(new File(data, "app/version.xml").toPath(), ("<Application><version>9.5</version>"
				+ "<path>app/next3.apk</path><newPath></newPath><content>新版本</content><notice></notice>"
				+ "</Application>").getBytes(StandardCharsets.UTF_8));
		StubServer server = StubServer.start(data);
		android.app.Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("config", Context.MODE_PRIVATE);
		prefs.edit().putString("server_address", "127.0.0.1:" + server.port()).commit();
		shadowOf(app).grantPermissions(PermissionConfig.APP_PERMISSION);
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		ServiceController<MainService> service = null;
		try {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(MainService.class.getName(), started.getComponent().getClassName());
			service = Robolectric.buildService(MainService.class, started).create();

			for (int i = 0; i < 200 && prefs.getString("currentVersion", null) == null; i++) {
				Thread.sleep(50);
				shadowOf(getMainLooper()).idle();
			}
			// refresh compared the server's 9.5 with the app's 3.2 and offered the update.
			assertEquals("9.5", prefs.getString("currentVersion", null));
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
