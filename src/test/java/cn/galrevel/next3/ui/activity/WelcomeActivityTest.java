/*
 * Checks how WelcomeActivity handles a refused storage permission. Every permission in
 * PermissionConfig.APP_PERMISSION except the storage ones is granted before the activity starts,
 * so its request asks only for storage. Answers go straight into onRequestPermissionsResult, and
 * the main looper is idled so dialogs appear; the latest dialog's message shows which refusal path
 * ran. An absent "offline" preference shows that the start work has not run.
 */
package cn.galrevel.next3.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.galrevel.next3.util.permission.PermissionConfig;

/** The start screen's permission request and its two refusal dialogs (the start work: WelcomeSurveysTest). */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private android.app.Application app;
	private SharedPreferences prefs;
	/**
	 * Each test must start the activity through startWithoutStorage, because tearDown destroys
	 * this controller unconditionally.
	 */
	private ActivityController<WelcomeActivity> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The "config" preferences are where the start work writes "offline", so reading them
		// shows whether that work ran.
		prefs = app.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	@Test
	public void storageRefusedShowsDeniedDialog() {
		WelcomeActivity activity = startWithoutStorage();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// The request holds exactly the storage permissions, in PermissionConfig's order.
		assertArrayEquals(PermissionConfig.STORAGE, request.requestedPermissions);
		// An interrupted request (empty arrays) is no answer: the start work does not run.
		activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
		shadowOf(getMainLooper()).idle();
		assertNull(prefs.getAll().get("offline"));
		// The user refused, and may be asked again.
		for (String permission : PermissionConfig.STORAGE) {
			// With rationale allowed, a denial leads to the ask-again dialog. Without it, as in
			// the next test, the same denial counts as final and leads to the settings guide.
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		}
		refuse(activity, request);

		assertEquals("需要您授予该APP读写手机存储的权限", shownMessage());
		assertNull(prefs.getAll().get("offline"));
	}

	@Test
	public void storageRefusedForGoodShowsGuideToSettings() {
		WelcomeActivity activity = startWithoutStorage();
		refuse(activity, shadowOf(activity).getLastRequestedPermission());

		assertEquals("该APP需要您授予存储的权限，请到“设置->应用”或者“设置->权限管理”授予存储权限", shownMessage());
		// Drops activities started earlier, so the next one read is the intent from the dialog
		// button.
		shadowOf(app).clearNextStartedActivities();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getData().toString());
	}

	private WelcomeActivity startWithoutStorage() {
		// Copied into an ArrayList because the list from Arrays.asList has a fixed size and
		// removeAll on it would throw.
		List<String> others = new ArrayList<String>(Arrays.asList(PermissionConfig.APP_PERMISSION));
		others.removeAll(Arrays.asList(PermissionConfig.STORAGE));
		shadowOf(app).grantPermissions(others.toArray(new String[0]));
		controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		return controller.get();
	}

	private void refuse(WelcomeActivity activity, ShadowActivity.PermissionsRequest request) {
		// Every requested permission is denied, with arrays as long as the request, so the
		// activity sees a complete answer, unlike the empty one above.
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, PackageManager.PERMISSION_DENIED);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		// Idling runs the posted work, so the dialog is already showing when shownMessage reads
		// it.
		shadowOf(getMainLooper()).idle();
	}

	private String shownMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// android.R.id.message is the framework's message view inside an AlertDialog.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
