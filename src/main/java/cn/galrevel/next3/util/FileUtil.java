/*
 * Path helpers for the files the app writes: creating folders, finding the external storage root,
 * and turning a file into a content URI served by the app's FileProvider. getUri ties these
 * together by making the parent folder before it builds the URI.
 */
package cn.galrevel.next3.util;

import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import cn.galrevel.next3.global.MyApp;

import java.io.File;

/**
 * Folders and content URIs for the files the app writes.
 */
public class FileUtil {

	/** The FileProvider declared in the manifest (paths in res/xml/file_paths.xml). */
	private static final String AUTHORITY = "cn.galrevel.next3.fileprovider";

	/** Creates the folder and any missing parents; an existing folder is left as it is. */
	public static void createNewDir(File dir) {
		if (null != dir && !dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * The external storage root. PhotoActivity rebuilds a lost camera file from this same root and
	 * the name kept in Config.
	 */
	public static String getExternalFilePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * A content URI through the app's FileProvider that another app (the camera) may write to. The
	 * file's folder is created first, because the writer cannot create it.
	 */
	public static Uri getUri(File file) {
		createNewDir(file.getParentFile());
		// getUriForFile throws IllegalArgumentException for a file outside the paths the provider
		// is configured to share.
		return FileProvider.getUriForFile(MyApp.sContext, AUTHORITY, file);
	}
}
