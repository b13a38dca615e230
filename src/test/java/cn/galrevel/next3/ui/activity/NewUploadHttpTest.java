/*
 * Two upload-screen tests with an empty "ak", plus two static helpers that NewUploadBosTest also
 * uses to seed a completed feed and a photo. The first test seeds survey 2002 with one answer and
 * a photo and taps upload. It waits for the empty list and for the serial AsyncTask queue to
 * drain, then checks the upload_feed columns, the files the server kept, the photo row and the
 * refetched panel list. The second test points Cnt.FreePicUpload at a local HttpServer whose body
 * is "403" and waits until both photos have been requested.
 */
package cn.galrevel.next3.ui.activity;

import static cn.galrevel.next3.AsyncUtil.NewInnerTaskTest.query;
import static cn.galrevel.next3.ui.activity.WelcomeSurveysTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import cn.galrevel.next3.R;
import cn.galrevel.next3.bean.Answer;
import cn.galrevel.next3.bean.AnswerMap;
import cn.galrevel.next3.bean.Survey;
import cn.galrevel.next3.bean.UploadFeed;
import cn.galrevel.next3.db.DBService;
import cn.galrevel.next3.global.Cnt;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.global.textsize.UICheckBox;
import cn.galrevel.next3.stubserver.StubServer;

/**
 * Without "ak": a completed feed of the continuous survey 2002 and its photo
 * go to the stand-in server over HTTP, the reply's FID/RTP/PID are stored back, and the survey's
 * panel list is fetched again.
 */
@RunWith(RobolectricTestRunner.class)
public class NewUploadHttpTest {

	/**
	 * JUnit creates a new instance for every test method, so each test gets its own server and
	 * port.
	 */
	private final StubServer server = StubServer.start(0);
	private MyApp app;

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void answersAndPhotoGoUpAndPanelListIsRefreshed() throws Exception {
		app = (MyApp) RuntimeEnvironment.getApplication();
		// ak is written empty, which is what sets these tests apart from NewUploadBosTest.
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("userId", "u1001").putString("userPsd", "pass1001").putString("authorID", "200")
				.putString("ak", "").commit();
		app.userId = "u1001";
		// As the start screen leaves them.
		Cnt.changeNewURL(true, "127.0.0.1:" + server.port(), "", "", 1);
		DBService db = app.dbService;
		Survey survey = new Survey();
		survey.surveyId = "2002";
		survey.surveyTitle = "用药随访：首次访视";
		// SCNextId and userIdList are set on the survey; the last assertion expects feed 5002 to
		// appear after the upload because the panel list was fetched again.
		survey.SCNextId = "2003";
		survey.userIdList = "u1001";
		db.addSurvey(survey);
		// The panel feed 5001, worked on: its answer file, one answer and a photo.
		File dir = new File(app.getFilesDir(), "2002");
		dir.mkdirs();
		byte[] feedXml = storeCompletedFeed(app, dir, "2002", "U1");
		Answer answer = new Answer();
		answer.uuid = "U1";
		answer.surveyId = "2002";
		answer.qIndex = 1;
		answer.qOrder = 1;
		answer.answerType = 0;
		AnswerMap choice = new AnswerMap();
		// The last assertion of this test expects this choice to reach the server as
		// answerColumns={"1":[{"dataCode":"3"}]}.
		choice.setAnswerName("VIS_2002_1_3_1_0_0_0_0_0");
		choice.setAnswerValue("3");
		ArrayList<AnswerMap> maps = new ArrayList<AnswerMap>();
		maps.add(choice);
		answer.setAnswerMapArr(maps);
		db.addAnswer(answer);
		byte[] photo = storePhoto(db, dir, "U1", "5001", "2002");

		NewUploadActivity activity = Robolectric.buildActivity(NewUploadActivity.class).setup().get();
		View nothingLeft = activity.findViewById(R.id.no_upload_list_tv);
		// The seeded feed is listed, so the empty-list view starts hidden; this also proves the
		// later VISIBLE state comes from the upload.
		assertEquals(View.GONE, nothingLeft.getVisibility());
		activity.findViewById(R.id.upload_layout).performClick();
		// Unlike NewUploadBosTest, no select-all box is checked here; upload_layout is clicked
		// before the upload button.
		activity.findViewById(R.id.all_upload_tv).performClick();

		// Done when nothing is left to upload and the panel list fetches queued before that have run.
		waitFor(() -> nothingLeft.getVisibility() == View.VISIBLE);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so once this marker runs, every
		// AsyncTask queued before it, including the panel-list fetch, has finished.
		AtomicBoolean refreshed = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> refreshed.set(true));
		waitFor(refreshed::get);

		// The feed id is read back from the app database; the paths and the pid below are all
		// derived from it.
		String fid = query("SELECT feedId FROM upload_feed WHERE uuid='U1'");
		assertEquals("9", query("SELECT isUploaded FROM upload_feed WHERE uuid='U1'"));
		assertEquals("2", query("SELECT returnType FROM upload_feed WHERE uuid='U1'"));
		// The stored pid must be the letter P followed by the feed id, as the reply built it.
		assertEquals("P" + fid, query("SELECT pid FROM upload_feed WHERE uuid='U1'"));
		File kept = new File(server.uploadDir(), "answers/" + fid);
		assertArrayEquals(feedXml, Files.readAllBytes(new File(kept, "feed1.xml").toPath()));
		String fields = new String(Files.readAllBytes(new File(kept, "fields.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(fields, fields.contains("answerColumns={\"1\":[{\"dataCode\":\"3\"}]}"));
		// Over HTTP the photo lands under files/<survey>/<feed id>/ on the server, beside the
		// answers folder.
		assertArrayEquals(photo, Files.readAllBytes(new File(server.uploadDir(), "files/2002/" + fid + "/p1.jpg").toPath()));
		assertEquals("1", query("SELECT isUploaded FROM upload_file WHERE name='p1.jpg'"));
		// The panel list of the continuous survey came again: its other respondent is now kept.
		assertTrue(db.isFeedExist("2002", "5002"));
	}

	/**
	 * Both photos must be requested even though each reply is "403"; waitFor fails if the count
	 * never reaches 2.
	 */
	@Test
	public void anotherReplyGoesOnToTheNextAttachment() throws Exception {
		app = (MyApp) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("userId", "u1001").putString("ak", "").commit();
		Cnt.changeNewURL(true, "127.0.0.1:" + server.port(), "", "", 1);
		// An attachment address that answers "403" to each file.
		AtomicInteger asked = new AtomicInteger();
		// Port 0 again; the handler replies with status 200 and a three-byte body, so the refusal
		// is in the body, not the status.
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/", ex -> {
			asked.incrementAndGet();
			ex.sendResponseHeaders(200, 3);
			ex.getResponseBody().write("403".getBytes(StandardCharsets.UTF_8));
			ex.close();
		});
		refusing.start();
		// Every attachment request now reaches the refusing server; no feed is seeded here, only
		// two photos.
		Cnt.FreePicUpload = "http://127.0.0.1:" + refusing.getAddress().getPort() + "/";
		Survey survey = new Survey();
		survey.surveyId = "2001";
		app.dbService.addSurvey(survey);
		// Each photo gets its own folder, uuid and feed id, so the two are separate upload
		// entries.
		for (String feed : new String[]{"5001", "5002"}) {
			File dir = new File(app.getFilesDir(), feed);
			dir.mkdirs();
			storePhoto(app.dbService, dir, "U" + feed, feed, "2001");
		}

		NewUploadActivity activity = Robolectric.buildActivity(NewUploadActivity.class).setup().get();
		((UICheckBox) activity.findViewById(R.id.select_all)).setChecked(true);
		activity.findViewById(R.id.all_upload_tv).performClick();
		try {
			waitFor(() -> asked.get() == 2);
		} finally {
			refusing.stop(0);
		}
	}

	/** The completed panel feed 5001 of u1001 with its answer file feed1.xml, waiting for upload. */
	static byte[] storeCompletedFeed(MyApp app, File dir, String surveyId, String uuid) throws IOException {
		// Writes the answer file, adds the feed row, then sets isCompleted=1 through its own
		// connection to next3.db; the update matches on uuid, so callers must pass a uuid no other
		// row uses.
		byte[] feedXml = "<feed>R0301</feed>".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(dir, "feed1.xml").toPath(), feedXml);
		app.dbService.addInnerUploadFeed("5001", "u1001", surveyId, uuid, 1L, dir.getPath(), "feed1.xml", 1, "{}", "P301", null, "0");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("next3.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE upload_feed SET isCompleted=1 WHERE uuid=?", new Object[]{uuid});
		db.close();
		return feedXml;
	}

	/** A photo p1.jpg of u1001's feed, on disk and in the database as waiting for upload. */
	static byte[] storePhoto(DBService db, File dir, String uuid, String feedId, String surveyId) throws IOException {
		// 2048 bytes with byte i set to i*7 cut to a byte, so the content is not constant and a
		// byte comparison catches truncation or reordering; byte 40 is 280, which wraps to 24.
		byte[] photo = new byte[2048];
		for (int i = 0; i < photo.length; i++) {
			photo[i] = (byte) (i * 7);
		}
		Files.write(new File(dir, "p1.jpg").toPath(), photo);
		UploadFeed file = new UploadFeed();
		file.setUuid(uuid);
		file.setFeedId(feedId);
		file.setUserId("u1001");
		file.setSurveyId(surveyId);
		file.setPath(dir.getPath());
		file.setName("p1.jpg");
		file.setSize(photo.length);
		file.setType(2);
		db.addPhoto(file, true, "1", 0);
		return photo;
	}
}
