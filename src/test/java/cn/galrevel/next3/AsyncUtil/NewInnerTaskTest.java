package cn.galrevel.next3.AsyncUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.galrevel.next3.bean.Survey;
import cn.galrevel.next3.global.Cnt;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.stubserver.StubServer;
import cn.galrevel.next3.ui.activity.WelcomeSurveysTest;

/** A survey's panel list synced from the stand-in server into the database. */
@RunWith(RobolectricTestRunner.class)
public class NewInnerTaskTest {

	private StubServer server;
	private MyApp app;
	private Survey survey;
	private boolean done;

	@Before
	public void setUp() {
		server = StubServer.start(0);
		app = (MyApp) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("authorID", "200").commit();
		Cnt.changeNewURL(true, "127.0.0.1:" + server.port(), "", "", 1);
		survey = new Survey();
		survey.surveyId = "2002";
		survey.visitMode = 1;
		app.dbService.addSurvey(survey);
		app.dbService.addInnerUploadFeed("5002", "u1001", "2002", "uuid-5002", 1L, "/p", "a.xml", 1, "{}", "OLD", null, "0");
		app.dbService.addInnerUploadFeed("4999", "u1001", "2002", "uuid-4999", 1L, "/p", "b.xml", 1, "{}", "P299", null, "0");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void syncAddsUpdatesAndDeletes() throws Exception {
		run();

		assertTrue(row("5001", "name").endsWith("_2002_" + row("5001", "uuid") + "_P301_R0301.xml"));
		assertEquals("P302", row("5002", "panelID"));
		assertTrue(row("5002", "parametersStr").contains("李强"));
		assertFalse(app.dbService.isFeedExist("2002", "4999"));
		assertEquals(2, count());
		assertTrue(openStatus().contains("\"parameterName\":\"PanelCode\""));
	}

	@Test
	public void unreachableServerKeepsTheFeeds() throws Exception {
		server.stop();
		run();

		assertTrue(app.dbService.isFeedExist("2002", "4999"));
		assertEquals("OLD", row("5002", "panelID"));
		assertNull(openStatus());
	}

	private void run() throws Exception {
		new NewInnerTask("200", "u1001", survey, "test", app, new NewInnerTask.ChangeState() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onProgressUpdate() {
			}

			@Override
			public void onPostExecute() {
				done = true;
			}
		}).execute();
		WelcomeSurveysTest.waitFor(() -> done);
	}

	/** The first column of the first row the query gives in the app's database, or null. */
	public static String query(String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("next3.db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
			db.close();
		}
	}

	private String row(String feedId, String column) {
		return query("SELECT " + column + " FROM upload_feed WHERE surveyId='2002' AND feedId=?", feedId);
	}

	private int count() {
		return Integer.parseInt(query("SELECT COUNT(*) FROM upload_feed WHERE surveyId=?", "2002"));
	}

	private String openStatus() {
		return query("SELECT openStatus FROM survey WHERE surveyId=?", "2002");
	}
}
