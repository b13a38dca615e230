/*
 * Binds TimeAdapters rows parsed from JSON into TimeBean, then reads the texts of their views. The
 * state text joins the title of the survey stored under backSurveyID, "--", and a phrase chosen by
 * backReturnType, so survey S1 is stored first. Rows are bound both with and without a recycled
 * view, to show that text left from an earlier row is cleared.
 */
package cn.galrevel.next3.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import cn.galrevel.next3.R;
import cn.galrevel.next3.bean.Survey;
import cn.galrevel.next3.bean.TimeBean;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.util.GsonUtil;

/** Follow-up rows in a ListView: panel id, name, phone, visit state text, next project. */
@RunWith(RobolectricTestRunner.class)
public class TimeAdaptersTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsShowPersonVisitStateAndNextProject() {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		Survey s = new Survey();
		s.surveyId = "S1";
		s.surveyTitle = "首次随访";
		app.dbService.addSurvey(s);
		// Four rows: a full row of type "2", one of type "1", one of type "3" with no
		// backSurveyID, and one holding only a backSurveyID.
		ArrayList<TimeBean> rows = GsonUtil.JsonToList("[{\"panelID\":\"P2\",\"userName\":\"张三\",\"phone\":\"13800000000\","
				+ "\"backSurveyID\":\"S1\",\"backReturnType\":\"2\",\"nextSurveyName\":\"二次随访\"},"
				+ "{\"backSurveyID\":\"S1\",\"backReturnType\":\"1\",\"nextSurveyName\":\"二次随访\"},"
				+ "{\"backReturnType\":\"3\",\"nextSurveyName\":\"二次随访\"},{\"backSurveyID\":\"S1\"}]", TimeBean.class);
		ListView list = new ListView(app);
		// The application is passed both as the context and as the third argument.
		TimeAdapters adapter = new TimeAdapters(app, rows, app);
		list.setAdapter(adapter);

		View v = adapter.getView(0, null, list);
		assertEquals("P2", text(v, R.id.tv_item_pid));
		assertEquals("张三", text(v, R.id.tv_item_name));
		assertEquals("13800000000", text(v, R.id.tv_item_tel));
		// Type "2" gives "访问成功" after the stored title 首次随访 and "--".
		assertEquals("首次随访--访问成功", text(v, R.id.tv_item_nowstate));
		assertEquals("二次随访", text(v, R.id.tv_item_nextproject));
		// type "1" blanks the next project; a recycled row without a back survey is cleared
		v = adapter.getView(1, v, list);
		assertEquals("首次随访--未完成用药疗程结束访视", text(v, R.id.tv_item_nowstate));
		assertEquals("", text(v, R.id.tv_item_nextproject));
		// Row 2 has no backSurveyID and is bound into row 0's view, so both texts are emptied
		// rather than kept from row 0.
		v = adapter.getView(2, adapter.getView(0, null, list), list);
		assertEquals("", text(v, R.id.tv_item_nowstate));
		assertEquals("", text(v, R.id.tv_item_nextproject));
		// no return type reads as not visited
		assertEquals("首次随访--未访问", text(adapter.getView(3, null, list), R.id.tv_item_nowstate));
	}
}
