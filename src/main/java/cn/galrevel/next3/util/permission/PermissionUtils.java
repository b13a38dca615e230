package cn.galrevel.next3.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the outcome to a callback. The activity hands its
 * onRequestPermissionsResult on to this class (BaseActivity does).
 */
public class PermissionUtils {

	public static final int REQUEST_CODE = 100;

	private static PermissionCallback mCallback;

	public interface PermissionCallback {
		/** Every asked permission is granted. */
		void onRequestPermissionSuccess();

		/** Some were refused; they may be asked for again. */
		void onRequestPermissionFailure(List<String> permissions);

		/** Some were refused for good ("don't ask again"); only the settings page can grant them. */
		void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions);
	}

	/**
	 * Calls back at once when all are granted, otherwise asks the user for the missing ones.
	 */
	public static void requestPermissions(Activity activity, PermissionCallback callback, String[] permissions) {
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (!hasSelfPermissions(activity, permission)) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			mCallback = null;
			callback.onRequestPermissionSuccess();
			return;
		}
		mCallback = callback;
		ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
	}

	/** True when every given permission is granted. */
	public static boolean hasSelfPermissions(Context context, String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Hands the user's answer to the callback of the last request. A refused permission for which
	 * the system no longer shows a rationale was refused for good. An interrupted request (empty
	 * arrays) is no answer: nothing is called, and the next request asks again.
	 */
	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE || mCallback == null || grantResults.length == 0) {
			return;
		}
		PermissionCallback callback = mCallback;
		mCallback = null;
		List<String> denied = new ArrayList<String>();
		boolean neverAskAgain = false;
		for (int i = 0; i < permissions.length; i++) {
			if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				denied.add(permissions[i]);
				if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
					neverAskAgain = true;
				}
			}
		}
		if (denied.isEmpty()) {
			callback.onRequestPermissionSuccess();
		} else if (neverAskAgain) {
			callback.onRequestPermissionFailureWithAskNeverAgain(denied);
		} else {
			callback.onRequestPermissionFailure(denied);
		}
	}
}
