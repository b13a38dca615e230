/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each put calls commit,
 * which writes synchronously, so the value is on disk when the call returns and the caller waits
 * for the write.
 */
package cn.galrevel.next3.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the SharedPreferences store "config" (the same store as SpUtil).
 */
public class Config {

	private SharedPreferences sp;

	public Config(Context context) {
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
