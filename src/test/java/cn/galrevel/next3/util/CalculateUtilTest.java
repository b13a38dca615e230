/*
 * Stores answers for feed "feed-1" (q1 text "12.5", q2 text "3", q3 value "2" with text "C")
 * before each test, then evaluates QuestionItem formulas through CalculateUtil.getResult.
 * measureType "0" is the numeric formula and "3" the date formula. floatNum sets the decimal
 * places, and measureMinNum and measureMaxNum clamp the result. Errors give "0" for numbers but ""
 * for the date kind.
 */
package cn.galrevel.next3.util;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import cn.galrevel.next3.bean.Answer;
import cn.galrevel.next3.bean.AnswerMap;
import cn.galrevel.next3.bean.QuestionItem;
import cn.galrevel.next3.global.MyApp;

/** Numeric and date formulas over stored answers, decimals and the min/max clamp. */
@RunWith(RobolectricTestRunner.class)
public class CalculateUtilTest {

	private static final String U = "feed-1";
	private MyApp app;

	@Before
	public void setUp() {
		app = (MyApp) RuntimeEnvironment.getApplication();
		store(1, "", "12.5");
		store(2, "", "3");
		store(3, "2", "C");
	}

	private static Answer answer(int qIndex, String value, String text) {
		AnswerMap m = new AnswerMap();
		// The qIndex inside this fixed answer name is what ties the entry to its question.
		m.setAnswerName("VIS_S_" + qIndex + "_0_1_0_0_0_0_0");
		m.setAnswerValue(value);
		m.setAnswerText(text);
		Answer a = new Answer();
		a.uuid = U;
		a.surveyId = "S";
		a.qIndex = qIndex;
		a.qOrder = qIndex;
		a.setAnswerMapArr(new ArrayList<>(Arrays.asList(m)));
		return a;
	}

	private void store(int qIndex, String value, String text) {
		app.dbService.addAnswer(answer(qIndex, value, text));
	}

	private static QuestionItem formula(String type, String measure, String floatNum, String min, String max) {
		QuestionItem i = new QuestionItem();
		i.measureType = type;
		i.measureIndexList = measure;
		i.floatNum = floatNum;
		i.measureMinNum = min;
		i.measureMaxNum = max;
		return i;
	}

	private String result(QuestionItem item) {
		return CalculateUtil.getResult(app, item, app, U);
	}

	@Test
	public void numericFormulaReadsValuesCodesAndRounds() {
		// 12.5 * 3 + (stored code 2, counted from 1) 3 = 40.5
		assertEquals("40.5", result(formula("0", "{1_value}*{2_value}+{3_code}", "1", null, null)));
		// With no decimals, 40.5 rounds half up to 41.
		assertEquals("41", result(formula("0", "{1_value}*{2_value}+{3_code}", "0", null, null)));
		// 40.5 is clamped to the max of 40. With floatNum empty it prints as "40".
		assertEquals("40", result(formula("0", "{1_value}*{2_value}+{3_code}", "", null, "40")));
		// A min of 50 lifts 40.5 to 50.
		assertEquals("50", result(formula("0", "{1_value}*{2_value}+{3_code}", "", "50", null)));
		// an unanswered question counts 0
		assertEquals("1", result(formula("0", "{9_value}+1", "", null, null)));
		// the answer being edited stands in for the stored one
		assertEquals("6", CalculateUtil.getResult(app, formula("0", "{4_value}+1", "", null, null), app, U, 4,
				answer(4, "", "5")));
		// a negative first operand is still followed by a subtraction
		assertEquals("-3", CalculateUtil.getResult(app, formula("0", "{4_value}-1", "", null, null), app, U, 4,
				answer(4, "", "-2")));
		// 12.5 - 11.35 = 1.15, rounded half up as written
		assertEquals("1.2", result(formula("0", "{1_value}-11.35", "1", null, null)));
	}

	@Test
	public void numericFormulaErrorsGiveZero() {
		// Dividing by an unanswered question (0), and an unbalanced parenthesis, both give "0"
		// rather than throwing.
		assertEquals("0", result(formula("0", "{1_value}/{9_value}", "", null, null)));
		assertEquals("0", result(formula("0", "{1_value})", "", null, null)));
	}

	@Test
	public void dateFormulaFoldsProductsBeforeSums() {
		// Products fold first: 12.5 - 3*2 = 6.5, not (12.5-3)*2 = 19.
		assertEquals("6.5", result(formula("3", "{1_value}-{2_value}*2", "1", null, null)));
		assertEquals("12.5", result(formula("3", "{1_value}-{2_value}*0", "1", null, null)));
		// An unanswered operand gives "" in the date kind, unlike the numeric kind, where it
		// counts as 0.
		assertEquals("", result(formula("3", "{1_value}-{9_value}", "1", null, null)));
	}
}
