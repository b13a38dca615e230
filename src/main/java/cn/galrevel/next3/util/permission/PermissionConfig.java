package cn.galrevel.next3.util.permission;

import android.Manifest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The runtime permissions of the app, by group.
 */
public class PermissionConfig {

	public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};
	public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION};
	public static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};
	public static final String[] CAMERA = {Manifest.permission.CAMERA};
	public static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};

	/** Every permission the start screen asks for. */
	public static final String[] APP_PERMISSION = join(STORAGE, LOCATION, AUDIO, CAMERA, PHONE_STATE);

	private static String[] join(String[]... groups) {
		List<String> all = new ArrayList<String>();
		for (String[] group : groups) {
			all.addAll(Arrays.asList(group));
		}
		return all.toArray(new String[0]);
	}
}
