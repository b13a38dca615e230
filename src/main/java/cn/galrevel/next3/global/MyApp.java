/*
 * Application subclass that, on creation, publishes itself through a static reference. It then
 * builds the shared config, database and location service, and restores the saved login fields.
 * Other code reaches these through instance().
 */
package cn.galrevel.next3.global;

import android.app.Activity;
import android.app.Application;

import cn.galrevel.next3.db.DBService;
import cn.galrevel.next3.service.LocationService;
import cn.galrevel.next3.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the settings, the database service, the logged-in user and the
 * location service, and keeps the list of open activities.
 */
public class MyApp extends Application {

	/**
	 * Set only in onCreate, so instance() returns null before the application has been created.
	 */
	public static MyApp sContext;

	public Config cfg;
	public DBService dbService;
	public String userId;
	public String userPwd;
	public LocationService locationService;

	private final List<Activity> activityList = new ArrayList<Activity>();

	public static MyApp instance() {
		return sContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = this;
		cfg = new Config(this);
		dbService = new DBService(this);
		locationService = new LocationService(getApplicationContext());
		// The saved values come from the keys "userId" and "userPsd". Each defaults to "" when
		// nothing is stored.
		userId = cfg.getString("userId", "");
		userPwd = cfg.getString("userPsd", "");
	}

	public void addActivity(Activity activity) {
		// The contains check keeps each activity at most once, so adding the same activity twice
		// leaves a single entry.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public void remove(Activity activity) {
		activityList.remove(activity);
	}
}
