/*
 * Small static helpers over external storage: the root path, writing a byte array to a named file
 * in a folder, and delete and existence checks that accept null.
 */
package cn.galrevel.next3.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files on the external storage (the "SD card").
 */
public class SDCardUtils {

	/** The external storage root, without a trailing separator. */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** Writes the bytes to dir/name, creating the folder when missing and replacing an older file. */
	public static void byte2File(byte[] bytes, String dir, String name) throws IOException {
		File folder = new File(dir);
		FileUtil.createNewDir(folder);
		// FileOutputStream truncates an existing file, which is how an older file gets replaced.
		// close sits in finally, so the handle is released even when write fails.
		FileOutputStream fos = new FileOutputStream(new File(folder, name));
		try {
			fos.write(bytes);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/** Deletes the file; true only when it existed and is now gone. */
	public static boolean deleteFile(File file) {
		return null != file && file.isFile() && file.delete();
	}

	public static boolean isFileExists(File file) {
		return null != file && file.exists();
	}
}
