/*
 * Starts a StubServer, points the "config" preferences at it and grants permissions, so
 * WelcomeActivity gets through its start work. Each test then hands it version 3.3 through
 * refresh(4, ...) and works the update dialog. Update downloads the APK with progress and hands it
 * to an ACTION_VIEW intent for the installer. A missing APK closes the dialog and starts nothing,
 * and "to new" opens newPath directly.
 */
package cn.galrevel.next3.view.dialog;

import static android.os.Looper.getMainLooper;
import static cn.galrevel.next3.ui.activity.WelcomeSurveysTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import cn.galrevel.next3.R;
import cn.galrevel.next3.bean.Application;
import cn.galrevel.next3.global.Cnt;
import cn.galrevel.next3.stubserver.StubServer;
import cn.galrevel.next3.ui.activity.PhotoActivityTest;
import cn.galrevel.next3.ui.activity.WelcomeActivity;
import cn.galrevel.next3.util.permission.PermissionConfig;

/**
 * From the version info on: the start screen shows UpdateDialog for a newer version, "update"
 * downloads the APK from the stand-in server with progress and hands it to the installer, "to new"
 * opens the given page.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

	private StubServer server;
	private ActivityController<WelcomeActivity> controller;
	private WelcomeActivity activity;
	private String base;

	@Before
	public void setUp() throws Exception {
		PhotoActivityTest.forgetFileProviderFolders();
		// Port 0 lets the server pick a free port, and the base URL is built from it.
		server = StubServer.start(0);
		base = "http://127.0.0.1:" + server.port() + "/";
		android.app.Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("server_address", "127.0.0.1:" + server.port()).putString("isLogin", "true").commit();
		shadowOf(app).grantPermissions(PermissionConfig.APP_PERMISSION);
		controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		activity = controller.get();
		// Message 123 of the start work comes first; the version info follows it.
		waitFor(() -> Cnt.VERSION_URL.equals(base + "app/version"));
	}

	@After
	public void tearDown() {
		// The activity is destroyed before the server stops, so its work is torn down while the
		// server is still up.
		controller.destroy();
		server.stop();
	}

	@Test
	public void updateDownloadsTheApkAndOffersItForInstall() throws Exception {
		Dialog dialog = refresh(base + "app/next3-3.3.apk", null);
		// A download cancelled on its way starts anew from the dialog shown again.
		dialog.findViewById(R.id.update_ok_btn).performClick();
		dialog.findViewById(R.id.update_cancel_btn).performClick();
		assertFalse(dialog.isShowing());
		refresh(base + "app/next3-3.3.apk", null);
		dialog.findViewById(R.id.update_ok_btn).performClick();
		// The dialog closing marks the end of the download, whether it succeeded or failed.
		waitFor(() -> !dialog.isShowing());

		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The expected bytes are read from the server's data folder. The installer Uri must
		// resolve through the content resolver to exactly these bytes.
		byte[] apk = Files.readAllBytes(new File("stubs/server/data/app/next3-3.3.apk").toPath());
		assertArrayEquals(apk, read(install.getData()));
		// Sizes show in kilobytes rounded up. For example, 2500 bytes gives (2500+1023)/1024 = 3,
		// so the text reads "3/3".
		int kb = (apk.length + 1023) / 1024;
		assertEquals(kb + "/" + kb, ((TextView) dialog.findViewById(R.id.progressInfo)).getText().toString());
		assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress());
	}

	@Test
	public void failedDownloadOffersNothing() throws Exception {
		// The server has no 9.9 APK, so the download fails. The dialog still closes, but no intent
		// is started.
		Dialog dialog = refresh(base + "app/next3-9.9.apk", null);
		dialog.findViewById(R.id.update_ok_btn).performClick();
		waitFor(() -> !dialog.isShowing());

		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void toNewOpensTheGivenPage() throws Exception {
		// Setting newPath gives the dialog a page to open. The click opens it and closes the
		// dialog without downloading.
		Dialog dialog = refresh(base + "app/next3-3.3.apk", base + "app/next3-3.3.apk");
		dialog.findViewById(R.id.update_to_new).performClick();

		assertFalse(dialog.isShowing());
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Uri.parse(base + "app/next3-3.3.apk"), page.getData());
	}

	/** The version info as task 4 hands it over: 3.3 against the installed 3.2. */
	private Dialog refresh(String path, String newPath) {
		Application info = new Application();
		info.setVersion(3.3);
		info.setPath(path);
		info.setNewPath(newPath);
		activity.refresh(4, info);
		// Running the main looper lets the posted dialog appear before getLatestDialog is read.
		shadowOf(getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Nothing imports android.app.AlertDialog, so AlertDialog here is the class from this
		// test's own package.
		assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
		return dialog;
	}

	private byte[] read(Uri uri) throws Exception {
		return activity.getContentResolver().openInputStream(uri).readAllBytes();
	}
}
