/*
 * Stores one answer each for a single-choice, a multiple-choice, a ranking and a matrix question
 * of feed "feed-1", then checks the JSON that AnswerUtil.ansToJson builds, keyed by qIndex. Answer
 * names come from Util.GetAnswerName, so they always match the format the converter parses. The
 * same JSON must then come back from getWebAnster for that task, feed and survey. An empty feed id
 * must give "{}".
 */
package cn.galrevel.next3.util;

import static cn.galrevel.next3.util.AccessUtilsTest.entry;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import cn.galrevel.next3.bean.Answer;
import cn.galrevel.next3.bean.AnswerMap;
import cn.galrevel.next3.bean.Question;
import cn.galrevel.next3.bean.QuestionItem;
import cn.galrevel.next3.global.MyApp;

/** A feed's answers as the upload JSON, kept with updateWebAnster. */
@RunWith(RobolectricTestRunner.class)
public class AnswerUtilTest {

	private static final String S = "S1";
	private static final String U = "feed-1";
	private MyApp app;

	/**
	 * qOrder is set equal to qIndex. The question is stored at once so that ansToJson can look up
	 * its type.
	 */
	private Question question(int qIndex, int qType) {
		Question q = new Question();
		q.surveyId = S;
		q.qIndex = qIndex;
		q.qOrder = qIndex;
		q.qType = qType;
		app.dbService.addQuestion(q);
		return q;
	}

	private static QuestionItem item(int value) {
		QuestionItem i = new QuestionItem();
		i.itemValue = value;
		return i;
	}

	/**
	 * Every answer goes under the one feed U and survey S, with its list of entries replaced by
	 * the given ones.
	 */
	private void store(Question q, int answerType, AnswerMap... entries) {
		Answer a = new Answer();
		a.uuid = U;
		a.surveyId = S;
		a.qIndex = q.qIndex;
		a.qOrder = q.qOrder;
		a.answerType = answerType;
		a.setAnswerMapArr(new ArrayList<>(Arrays.asList(entries)));
		app.dbService.addAnswer(a);
	}

	@Test
	public void singleMultipleMatrixAndRankingAnswers() {
		app = (MyApp) RuntimeEnvironment.getApplication();
		Question single = question(1, 0);
		// The choice entry and its open-text entry (the true flag) merge into one object: dataCode
		// "3" with answerStr "自己填". The text "其他" does not appear in the output.
		store(single, 0, entry(Util.GetAnswerName(single, item(3), 0, 0, false, false), "3", "其他", 3, 0),
				entry(Util.GetAnswerName(single, item(3), 0, 0, true, false), "自己填", "其他", 3, 0));
		Question multiple = question(2, 1);
		// Item 1 gives a bare dataCode. Item 4 and its open text merge into one object with
		// answerStr "more".
		store(multiple, 1, entry(Util.GetAnswerName(multiple, item(1), 0, 0, false, false), "1", "A", 0, 0),
				entry(Util.GetAnswerName(multiple, item(4), 0, 0, false, false), "4", "D", 0, 0),
				entry(Util.GetAnswerName(multiple, item(4), 0, 0, true, false), "more", "D", 0, 0));
		Question ranking = question(3, 1);
		ranking.qSortChecked = 1;
		// question() has already stored this row, so the sort flag set afterwards has to be
		// written again.
		app.dbService.updateQuestion(ranking);
		// Ranking entries become dataCode plus dataIndex, taken from the answer text ("2", "1").
		// They stay in stored order (7 then 8), not rank order.
		store(ranking, 1, entry(Util.GetAnswerName(ranking, item(7), 0, 0, false, true), "sort2", "2", 0, 0),
				entry(Util.GetAnswerName(ranking, item(8), 0, 0, false, true), "sort1", "1", 0, 0));
		Question matrix = question(4, 7);
		// The open matrix cell is built with Gson to set row 1, col 2 and openAnswerValue "x". It
		// ends up in dataRow 1's answerData as "1:2" -> "x", and row 0 gets an empty answerData.
		AnswerMap open = new Gson().fromJson("{\"answerValue\":\"5\",\"row\":1,\"col\":2,\"openAnswerValue\":\"x\"}", AnswerMap.class);
		open.setAnswerName(Util.GetAnswerName(matrix, null, 1, 2, true, false));
		store(matrix, 7, entry(Util.GetAnswerName(matrix, null, 0, 1, false, false), "1", "", 0, 1),
				entry(Util.GetAnswerName(matrix, null, 1, 0, false, false), "3", "", 1, 0), open);

		String json = AnswerUtil.ansToJson("task-1", S, app, U);

		String expected = "{\"1\":[{\"dataCode\":\"3\",\"answerStr\":\"自己填\"}],"
				+ "\"2\":[{\"dataCode\":\"1\"},{\"dataCode\":\"4\",\"answerStr\":\"more\"}],"
				+ "\"3\":[{\"dataCode\":\"7\",\"dataIndex\":\"2\"},{\"dataCode\":\"8\",\"dataIndex\":\"1\"}],"
				+ "\"4\":[{\"dataRow\":0,\"dataCode\":[\"0:1\"],\"answerData\":{}},"
				+ "{\"dataRow\":1,\"dataCode\":[\"1:0\"],\"answerData\":{\"1:2\":\"x\"}}]}";
		// Comparing parsed trees ignores key order and spacing. The next line compares raw
		// strings, because the stored copy must be exactly what was returned.
		assertEquals(JsonParser.parseString(expected), JsonParser.parseString(json));
		assertEquals(json, app.dbService.getWebAnster("task-1", U, S));
		assertEquals("{}", AnswerUtil.ansToJson("task-1", S, app, ""));
	}
}
