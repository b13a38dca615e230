/*
 * Runs WelcomeActivity's start work against a StubServer on a free local port, named in the
 * "server_address" preference, with all app permissions granted so the work is not held back.
 * Results are read from the app's dbService, from survey files under Util's paths, and from the
 * "config" preferences, where "isLogin" becomes "true" only after a successful free-survey
 * download. waitFor is the polling helper shared with other tests: it both sleeps and advances the
 * main looper, so background tasks and delayed handler messages can finish. tearDown destroys the
 * controller if one was built and stops the server.
 */
package cn.galrevel.next3.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import cn.galrevel.next3.AsyncUtil.NewInnerTaskTest;
import cn.galrevel.next3.bean.Application;
import cn.galrevel.next3.bean.Question;
import cn.galrevel.next3.bean.Survey;
import cn.galrevel.next3.business.SurveyManager;
import cn.galrevel.next3.global.Cnt;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.stubserver.StubServer;
import cn.galrevel.next3.util.Util;
import cn.galrevel.next3.util.permission.PermissionConfig;

/** First start (the free surveys) and the survey sync of the stored user, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeSurveysTest {

	private StubServer server;
	private MyApp app;
	private SharedPreferences prefs;
	private ActivityController<WelcomeActivity> controller;

	@Before
	public void setUp() {
		// Port 0 lets the server take any free port; port() reads back the one chosen.
		server = StubServer.start(0);
		app = (MyApp) RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("config", Context.MODE_PRIVATE);
		// commit writes synchronously, so the address is stored before the activity reads it.
		prefs.edit().putString("server_address", "127.0.0.1:" + server.port()).commit();
		shadowOf(app).grantPermissions(PermissionConfig.APP_PERMISSION);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
		server.stop();
	}

	@Test
	public void firstStartStoresFreeSurveys() throws Exception {
		controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Message 123 after the download sets isLogin only when it succeeded.
		waitFor(() -> "true".equals(prefs.getString("isLogin", "")));

		// 1001 is the free survey the server provides; it is stored both as downloaded and as a
		// test survey.
		Survey s = app.dbService.getSurvey("1001");
		assertEquals(1, s.isDowned);
		assertEquals(1, s.isTest);
		ArrayList<Question> questions = app.dbService.getQuestionList("1001");
		assertEquals(3, questions.size());
		Question q1 = app.dbService.getQuestion("1001", "1");
		assertEquals(4, q1.getRowItemArr().size());
		// The skip rule keyed "0" on question 1 survives parsing with its target 3.
		assertEquals(3, q1.getSkipQuestionMap().get("0").getSkipIndex());
		// The zip is removed once its contents are unpacked.
		assertFalse(new File(Util.getSurveySaveFilePath(app), "1001.zip").exists());

		// A later start finds the package gone: the survey is to be downloaded again.
		assertTrue(new File(Util.getSurveyXML(app, "1001")).delete());
		SurveyManager.scanLocalSurveys(app);
		assertEquals(0, app.dbService.getSurvey("1001").isDowned);
	}

	@Test
	public void unreadableFreePackageIsNoSuccess() throws Exception {
		server.stop();
		// Copies the server's data tree into a temporary directory. Files.walk lists each
		// directory before its contents, so folders exist before their files are copied.
		Path data = Files.createTempDirectory("data");
		Path given = Paths.get("stubs/server/data");
		for (Path p : Files.walk(given).collect(Collectors.toList())) {
			Files.copy(p, data.resolve(given.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		// Overwrites 1001.xml with a cut-off document, so the package unpacks but its questions
		// cannot be parsed.
		Files.write(data.resolve("surveys/1001.xml"), "<SurveyQuestion><questions qIndex=\"1\">".getBytes());
		server = StubServer.start(data.toFile());
		prefs.edit().putString("server_address", "127.0.0.1:" + server.port()).commit();
		controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Unpacked; once the download task has ended, its message 123 follows 500 ms later.
		waitFor(new File(Util.getSurveyXML(app, "1001"))::exists);
		AtomicBoolean ended = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one after another, so this marker runs only after the
		// download task queued before it has ended.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> ended.set(true));
		waitFor(ended::get);
		// Moves the clock past the 500 ms delay, so message 123 has been handled before the
		// checks.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

		// isLogin stays empty and the survey stays not downloaded, because parsing failed.
		assertEquals("", prefs.getString("isLogin", ""));
		assertEquals(0, app.dbService.getSurvey("1001").isDowned);
	}

	@Test
	public void refreshSyncsTheStoredUsersSurveys() throws Exception {
		prefs.edit().putString("isLogin", "true").putString("userId", "u1001").putString("userPsd", "pass1001").commit();
		// 2002 belongs to "u10011", whose id starts with u1001; after the sync the list becomes
		// "u10011,u1001", which shows ids are compared whole, not as substrings. 2002's generated
		// time is older than the server's, while 2003's equals it.
		Survey older = stored("2002", "u10011", "2024-01-01 00:00:00");
		Survey same = stored("2003", "u1001", "2024-06-01 08:00:00");
		// Marks both as downloaded, each with its own generated time, which the sync compares with
		// the server's.
		app.dbService.surveyDownloaded("2002", -1, "", 1, 0, 0, older.generatedTime, null, null, 0, 0, 0,
				null, 0, 0, 0, null, 0, 0, null, older);
		app.dbService.surveyDownloaded("2003", -1, "", 1, 0, 0, same.generatedTime, null, null, 0, 0, 0,
				null, 0, 0, 0, null, 0, 0, null, same);
		controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Message 123 of the start work points the addresses at the server before task 4 ends.
		waitFor(() -> Cnt.SHOUQUAN_URL.equals("http://127.0.0.1:" + server.port() + "/survey/authorized"));
		Application version = new Application();
		version.setVersion(3.2);

		// Starts task 4 directly, with an Application whose version is 3.2.
		controller.get().refresh(4, version);
		// 2001 was not stored beforehand, so its appearance shows that the sync has written its
		// surveys.
		waitFor(() -> app.dbService.getSurvey("2001") != null);

		assertEquals("u1001", app.dbService.getSurvey("2001").userIdList);
		assertEquals("门店服务满意度调查", app.dbService.getSurvey("2001").surveyTitle);
		assertEquals("u10011,u1001", app.dbService.getSurvey("2002").userIdList);
		assertEquals("u1001", app.dbService.getSurvey("2003").userIdList);
		assertEquals(1, app.dbService.getSurvey("2002").isDowned);
		// Only the downloaded survey whose server questions are newer is marked for update.
		assertEquals(1, isUpdate("2002"));
		assertEquals(0, isUpdate("2003"));
		// The access-panel fields for key "-1" arrive as 45 JSON strings, each naming a sid.
		ArrayList<String> fields = app.dbService.getAccessPanelBean("-1");
		assertEquals(45, fields.size());
		assertEquals("{\"sid\":\"UserName\"}", fields.get(2));
		assertEquals("{\"sid\":\"Sex\"}", fields.get(11));
	}

	/**
	 * Adds the survey with a placeholder title and creates an empty package file at its XML path.
	 */
	private Survey stored(String id, String users, String generatedTime) throws IOException {
		Survey s = new Survey();
		s.surveyId = id;
		s.surveyTitle = "旧标题";
		s.userIdList = users;
		s.generatedTime = generatedTime;
		app.dbService.addSurvey(s);
		// Its package lies on the phone, so the start work keeps it downloaded.
		File xml = new File(Util.getSurveyXML(app, id));
		xml.getParentFile().mkdirs();
		assertTrue(xml.createNewFile());
		return s;
	}

	private static int isUpdate(String surveyId) {
		// Reads the isUpdate column straight from the survey table and parses it as an int.
		return Integer.parseInt(NewInnerTaskTest.query("SELECT isUpdate FROM survey WHERE surveyId=?", surveyId));
	}

	/**
	 * done is checked first, so a condition that already holds returns at once. Otherwise it waits
	 * up to 20 s, each round sleeping 50 ms of real time for background threads and advancing the
	 * looper 50 ms of simulated time. An exception from done propagates.
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			// Delayed messages (123 comes 500 ms late) need the clock moved on.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
