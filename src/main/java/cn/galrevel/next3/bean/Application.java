/*
 * Holds the server's version record for the app as plain fields. The static openFile starts
 * installing a downloaded APK and uses none of those fields.
 */
package cn.galrevel.next3.bean;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The app's version info from the server: the newest version, where its APK lies (path), a page
 * about it (newPath), its description and notice; needUpdate is set by the caller after comparing
 * with the installed version.
 */
public class Application extends IBean {
	private static final long serialVersionUID = 1L;

	private double version;
	private String path;
	private String newPath;
	private String content;
	private String notice;
	private boolean needUpdate;

	public double getVersion() {
		return version;
	}

	public void setVersion(double version) {
		this.version = version;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getNewPath() {
		return newPath;
	}

	public void setNewPath(String newPath) {
		this.newPath = newPath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	/**
	 * Hands the APK file to the package installer. From Android 7 on the file goes through the
	 * app's FileProvider with read permission granted, before that as a file address.
	 */
	public static void openFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Lets the installer start from any context, including one that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, "cn.galrevel.next3.fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		// The package archive MIME type makes the system pick the package installer.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// Throws ActivityNotFoundException when nothing handles the intent; this method does not
		// catch it.
		context.startActivity(intent);
	}
}
