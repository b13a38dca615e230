/*
 * Drives the upload screen end to end against a local StubServer set up for object storage. The
 * preferences carry ak/sk, a bucket and an endpoint under the server's /bos path, and the test
 * seeds one completed feed with one photo before pressing select-all and upload. A first tap with
 * no active network must not show the progress dialog. After the online tap, the main looper is
 * idled until the empty-list view shows; then the server's answers and bos folders and the
 * dialog's progress are checked, and a later tap must add no second answers entry.
 */
package cn.galrevel.next3.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import cn.galrevel.next3.R;
import cn.galrevel.next3.bean.Survey;
import cn.galrevel.next3.db.DBService;
import cn.galrevel.next3.global.Cnt;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.global.textsize.UICheckBox;
import cn.galrevel.next3.stubserver.StubServer;

/**
 * Object storage: with "ak" set, a completed feed's answers go up, then its photo goes
 * through the served BOS SDK to the stand-in server's BOS store under <survey>/<feed id>/<name>, the
 * SDK's progress reaches the screen's progress dialog, and the photo is marked uploaded; a second
 * tap sends nothing again.
 */
@RunWith(RobolectricTestRunner.class)
public class NewUploadBosTest {

	/**
	 * Port 0 lets the system pick a free port; every address written below reads it back through
	 * port().
	 */
	private final StubServer server = StubServer.start(0);

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void attachmentsGoToBosAndAreMarked() throws Exception {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the values are in place before the activity is built;
		// the bucket name reappears as the first folder under bos in the stored path checked
		// below.
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("server_address", "127.0.0.1:" + server.port())
				.putString("userId", "u1001").putString("userPsd", "pass1001").putString("authorID", "200")
				.putString("ak", "ak-u1001").putString("sk", "sk-u1001").putString("bucket_Name", "next3-u1001")
				.putString("endpoint", "http://127.0.0.1:" + server.port() + "/bos").commit();
		// As the start screen leaves them.
		Cnt.changeNewURL(true, "127.0.0.1:" + server.port(), "", "", 1);
		DBService db = app.dbService;
		Survey survey = new Survey();
		survey.surveyId = "2001";
		survey.surveyTitle = "门店服务满意度调查";
		db.addSurvey(survey);
		File dir = new File(app.getFilesDir(), "2001");
		dir.mkdirs();
		NewUploadHttpTest.storeCompletedFeed(app, dir, "2001", "uuid1");
		// Both helpers come from NewUploadHttpTest; they share uuid1, so the 2048-byte photo
		// belongs to the completed feed.
		byte[] photo = NewUploadHttpTest.storePhoto(db, dir, "uuid1", "5001", "2001");

		NewUploadActivity activity = Robolectric.buildActivity(NewUploadActivity.class).setup().get();
		((UICheckBox) activity.findViewById(R.id.select_all)).setChecked(true);
		// Offline, a tap only says so and lets go of the screen; the tap online sends the feed once.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the same NetworkInfo can be put back after the offline tap.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.findViewById(R.id.all_upload_tv).performClick();
		assertFalse(activity.progressDialog.isShowing());
		shadowOf(cm).setActiveNetworkInfo(online);
		activity.findViewById(R.id.all_upload_tv).performClick();

		// Done when the screen lists nothing left to upload.
		View nothingLeft = activity.findViewById(R.id.no_upload_list_tv);
		// The upload runs off the main thread, so the loop idles the main looper in 50 ms steps
		// for up to 10 s; if the view never shows, the assertEquals below fails.
		long end = System.currentTimeMillis() + 10000;
		while (nothingLeft.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertEquals(View.VISIBLE, nothingLeft.getVisibility());
		assertEquals(0, db.recordUnUploadCounts("2001", "u1001"));
		File answers = new File(server.uploadDir(), "answers");
		// The server names each answers folder after the feed id, so the single entry gives the id
		// used in the photo's storage path.
		String fid = answers.list()[0];
		File stored = new File(server.uploadDir(), "bos/next3-u1001/2001/" + fid + "/p1.jpg");
		assertArrayEquals(photo, Files.readAllBytes(stored.toPath()));
		// The progress must equal the photo length over 1000 in integer division: 2048 / 1000 is
		// 2.
		assertEquals(photo.length / 1000, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());

		// A second tap on the same screen sends nothing again.
		activity.findViewById(R.id.all_upload_tv).performClick();
		// Real sleeps plus looper idling give any background work started by the tap about a
		// second to reach the server before the count is read.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// Still one answers folder, so the already uploaded feed was not sent again.
		assertEquals(1, answers.list().length);
	}
}
