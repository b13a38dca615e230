package cn.galrevel.next3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.galrevel.next3.bean.Survey;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.stubserver.StubServer;
import cn.galrevel.next3.ui.activity.WelcomeActivity;
import cn.galrevel.next3.util.permission.PermissionConfig;

/**
 * The start: runs the app in its host (Robolectric) against the stand-in survey server, as a phone
 * would launch it, and prints what the start screen shows and what the database holds afterwards.
 * Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		try {
			MyApp app = (MyApp) RuntimeEnvironment.getApplication();
			app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
					.putString("server_address", "127.0.0.1:" + server.port()).commit();
			shadowOf(app).grantPermissions(PermissionConfig.APP_PERMISSION);
			System.out.println("== stand-in survey server on 127.0.0.1:" + server.port());

			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			ActivityController<WelcomeActivity> controller =
					Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
			WelcomeActivity activity = controller.get();

			// Let the start work (free surveys, version check, survey sync) run on its threads.
			long end = System.currentTimeMillis() + 30000;
			int quiet = 0;
			String last = "";
			while (System.currentTimeMillis() < end && quiet < 30) {
				shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
				startServices(app);
				Thread.sleep(100);
				String now = app.dbService.getAllSurvey().size() + ":" + ShadowDialog.getLatestDialog()
						+ ":" + app.cfg.getString("isLogin", "");
				quiet = now.equals(last) ? quiet + 1 : 0;
				last = now;
			}

			System.out.println("== start screen");
			printTexts(activity.getWindow().getDecorView(), "  ");
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("== dialog");
				printTexts(dialog.getWindow().getDecorView(), "  ");
			}
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
			}
			System.out.println("== settings: isLogin=" + app.cfg.getString("isLogin", ""));
			System.out.println("== surveys in the database");
			for (Survey s : app.dbService.getAllSurvey()) {
				System.out.println("  " + s.surveyId + " " + s.surveyTitle + " downloaded=" + s.isDowned
						+ " free=" + s.isTest + " questions=" + app.dbService.getQuestionList(s.surveyId).size());
			}
			controller.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}

	/** Does what the phone does with a startService call: creates and starts the service. */
	@SuppressWarnings("unchecked")
	private static void startServices(MyApp app) throws ClassNotFoundException {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> type =
					(Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		}
	}

	private static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i), indent);
			}
		}
	}
}
