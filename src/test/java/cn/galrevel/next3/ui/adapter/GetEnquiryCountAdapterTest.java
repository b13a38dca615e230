/*
 * Starts NoticeActivity with an "items" JSON of one notice and a "notice" flag, then idles the
 * main looper so the ListView lays out its row. With notice "1", the row's button toasts
 * login_upload and starts LoginActivity for result with request 50, and the notice screen stays
 * open. With "0", the button opens FragmentMain for a stored survey and finishes.
 */
package cn.galrevel.next3.ui.adapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.galrevel.next3.R;
import cn.galrevel.next3.bean.Survey;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.ui.activity.FragmentMain;
import cn.galrevel.next3.ui.activity.LoginActivity;
import cn.galrevel.next3.ui.activity.NoticeActivity;

/** Notice rows in NoticeActivity: title with count; "1" leads to login, otherwise to the survey list. */
@RunWith(RobolectricTestRunner.class)
public class GetEnquiryCountAdapterTest {

	/**
	 * One item, whose name and doingAppeal count 3 show up in the title as "理赔调查(3)".
	 */
	private static final String ITEMS = "[{\"name\":\"理赔调查\",\"doingAppeal\":3}]";

	private NoticeActivity start(String notice) {
		Intent intent = new Intent().putExtra("items", ITEMS).putExtra("notice", notice);
		NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
		// Idling lets the list lay out, so its row exists when row() reads child 0.
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	private static View row(NoticeActivity activity) {
		// Child 0 is the only row, because ITEMS holds one entry.
		return ((ListView) activity.findViewById(R.id.notice_list)).getChildAt(0);
	}

	@Test
	public void loggedOutRowLeadsToLogin() {
		NoticeActivity activity = start("1");
		View row = row(activity);
		assertEquals("理赔调查(3)", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());

		row.findViewById(R.id.btn_notice).performClick();
		assertEquals(activity.getString(R.string.login_upload), ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(50, login.requestCode);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void rowOpensSurveyListAndCloses() {
		Survey survey = new Survey();
		survey.surveyId = "15683";
		// The survey is stored before the activity starts. The opened intent carries it as "s",
		// with type "1" and change "4".
		MyApp.instance().dbService.addSurvey(survey);
		NoticeActivity activity = start("0");

		((Button) row(activity).findViewById(R.id.btn_notice)).performClick();
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(FragmentMain.class.getName(), list.getComponent().getClassName());
		assertEquals("15683", ((Survey) list.getSerializableExtra("s")).surveyId);
		assertEquals("1", list.getStringExtra("type"));
		assertEquals("4", list.getStringExtra("change"));
		assertTrue(activity.isFinishing());
	}
}
