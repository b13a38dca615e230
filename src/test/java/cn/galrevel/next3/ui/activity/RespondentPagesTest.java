/*
 * Tests the two web respondent screens against a StubServer that setUp starts and tearDown stops.
 * Robolectric's WebView loads nothing, so each test reads the last URL the activity loaded and
 * fetches it over plain HTTP. It then plays the page's part itself: it passes the title to the
 * chrome client, posts the form, or calls the callAndroid bridge on its own thread. The
 * new-respondent test waits for the activity to finish and checks the panel list saved in
 * upload_feed; the failure test stops the server and waits for the network toast.
 */
package cn.galrevel.next3.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.galrevel.next3.AsyncUtil.NewInnerTaskTest;
import cn.galrevel.next3.R;
import cn.galrevel.next3.bean.Survey;
import cn.galrevel.next3.global.Cnt;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.stubserver.StubServer;

/**
 * The respondent details page (title from the page, refresh reloads) and the new respondent
 * page (its form goes to the server, its callAndroid.request downloads the panel list with the new
 * respondent and closes with RESULT_OK). Robolectric's WebView loads nothing and runs no JavaScript,
 * so the test fetches the loaded address and posts the form as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class RespondentPagesTest {

	private StubServer server;
	private MyApp app;

	@Before
	public void setUp() {
		// Started here rather than in a field initializer, so failedPanelListIsToldAndThePageStays
		// can stop it part-way through.
		server = StubServer.start(0);
		app = (MyApp) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("server_address", "127.0.0.1:" + server.port())
				.putString("authorID", "200").putString("userId", "u1001").commit();
		Cnt.changeNewURL(true, "127.0.0.1:" + server.port(), "", "", 1);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void detailsPageTitleAndRefresh() throws Exception {
		Intent intent = new Intent(app, OnlineIntervieweeDitailActivity.class)
				.putExtra("type", "1").putExtra("scid", "2002").putExtra("pid", "P301");
		OnlineIntervieweeDitailActivity activity = Robolectric.buildActivity(OnlineIntervieweeDitailActivity.class, intent).setup().get();
		WebView web = activity.findViewById(R.id.webview);
		// The details page address the activity loaded from the intent's type, scid and pid.
		String url = shadowOf(web).getLastLoadedUrl();
		String page = fetch(url);
		assertTrue(page, page.contains("王芳"));
		// The fetched page's title is passed to the chrome client, as a loading page would; the
		// title view must then show the respondent text with the pid.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, title(page));
		assertEquals("受访者 P301", ((TextView) activity.findViewById(R.id.visit_survey_name_tv)).getText().toString());

		// Loading a blank page first means the refresh check can pass only if the click loads the
		// original address again.
		web.loadUrl("about:blank");
		activity.findViewById(R.id.refresh).performClick();
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void newRespondentPageDownloadsPanelList() throws Exception {
		Survey s = new Survey();
		s.surveyId = "2002";
		app.dbService.addSurvey(s);
		// scnum lists 2002 and 2003, but only 2002 is stored locally; the end checks that nothing
		// for 2003 was saved.
		Intent intent = new Intent(app, NewInnerForWebActivity.class).putExtra("scnum", "2002,2003").putExtra("scid", "2002");
		NewInnerForWebActivity activity = Robolectric.buildActivity(NewInnerForWebActivity.class, intent).setup().get();
		WebView web = activity.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		String page = fetch(url);
		assertTrue(page, page.contains("callAndroid.request("));

		// The page's button: the form is posted to the page's address, then the bridge is called
		// on a WebView thread.
		HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		post.getOutputStream().write(("UserName=" + URLEncoder.encode("冯雪", "UTF-8") + "&Mobile=13900000001")
				.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, post.getResponseCode());
		final Object bridge = shadowOf(web).getJavascriptInterface("callAndroid");
		final Method request = bridge.getClass().getMethod("request", String.class);
		// Bridge calls come from a WebView thread, not the main one; join waits only for request
		// to return, so waitFor then waits for the finish.
		Thread js = new Thread(() -> {
			try {
				request.invoke(bridge, "{\"scId\":\"2002\",\"UserName\":\"冯雪\",\"Mobile\":\"13900000001\"}");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		js.start();
		js.join();
		WelcomeSurveysTest.waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(app.dbService.isFeedExist("2002", "5001"));
		assertTrue(app.dbService.isFeedExist("2002", "5002"));
		// Three rows for u1001: the panel feeds 5001 and 5002 from the server plus the new
		// respondent's.
		assertEquals(3, app.dbService.getListBySurveyId("2002", "u1001").size());
		assertFalse(app.dbService.isFeedExist("2003", "5101"));
		// The one row that is neither 5001 nor 5002 must carry the submitted name and mobile
		// number in its parametersStr.
		String params = NewInnerTaskTest.query("SELECT parametersStr FROM upload_feed WHERE surveyId=? AND feedId NOT IN (?,?)",
				"2002", "5001", "5002");
		assertTrue(params, params.contains("冯雪") && params.contains("13900000001"));
	}

	@Test
	public void failedPanelListIsToldAndThePageStays() throws Exception {
		Intent intent = new Intent(app, NewInnerForWebActivity.class).putExtra("scnum", "2002").putExtra("scid", "2002");
		NewInnerForWebActivity activity = Robolectric.buildActivity(NewInnerForWebActivity.class, intent).setup().get();
		// The page is already loaded; stopping the server now makes the panel-list download
		// started by getInner fail.
		server.stop();
		activity.getInner("2002");
		WelcomeSurveysTest.waitFor(() -> ShadowToast.getLatestToast() != null);

		// The toast must be the app's exp_net string, and the screen must stay open.
		assertEquals(app.getString(R.string.exp_net), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	static String fetch(String url) throws Exception {
		// Fails clearly when the activity loaded no URL, instead of with a null pointer inside
		// URL.
		assertNotNull(url);
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String title(String page) {
		// The non-greedy match takes the first title element; a page without one fails the test.
		Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(page);
		assertTrue(m.find());
		return m.group(1);
	}
}
