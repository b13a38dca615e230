/*
 * Exercises AccessUtils' survey rules: skip jumps, display-logic strings, random item order, group
 * bounds, dumb items, matrix exclusions, automatic answers, and screening or referencing options
 * from earlier answers. Questions and answers are built with the helpers below, all in survey S1
 * under answer uuid "feed-1". Rules that read earlier answers find them because store writes both
 * the question and its answer to app.dbService. The UploadFeed from setUp carries the same uuid
 * and PARAMS, so logic that names a field such as "age" or "city" resolves against those
 * parameters.
 */
package cn.galrevel.next3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import cn.galrevel.next3.bean.Answer;
import cn.galrevel.next3.bean.AnswerMap;
import cn.galrevel.next3.bean.Question;
import cn.galrevel.next3.bean.QuestionItem;
import cn.galrevel.next3.bean.RandomGroupConfig;
import cn.galrevel.next3.bean.SkipBean;
import cn.galrevel.next3.bean.UploadFeed;
import cn.galrevel.next3.global.MyApp;

/** Survey rules through AccessUtils' public calls, on questions and answers kept in the database. */
@RunWith(RobolectricTestRunner.class)
public class AccessUtilsTest {

	private static final String S = "S1";
	private static final String U = "feed-1";
	/**
	 * Parameter fields by sid and content. Logic that names a sid instead of a question number is
	 * compared with these contents, so "age" reads 30.
	 */
	private static final String PARAMS = "[{\"sid\":\"age\",\"content\":\"30\"},{\"sid\":\"city\",\"content\":\"北京\"},"
			+ "{\"sid\":\"visit\",\"content\":\"2024-05-01\"}]";
	private MyApp app;
	private UploadFeed feed;

	@Before
	public void setUp() {
		app = (MyApp) RuntimeEnvironment.getApplication();
		feed = new UploadFeed();
		feed.setUuid(U);
		feed.setParametersStr(PARAMS);
	}

	static Question question(int qIndex, int qType, QuestionItem... rows) {
		// The empty JSON gives a question with only default fields.
		return question("{}", qIndex, qType, rows);
	}

	/** A question read from its JSON as the database gives it back, with its number, type and rows. */
	static Question question(String json, int qIndex, int qType, QuestionItem... rows) {
		// Starting from JSON lets a test set fields such as skipQuestionMap or randomGroupConfig
		// as the database would return them. Index, order (equal to the index), type and rows are
		// then set on top.
		Question q = new Gson().fromJson(json, Question.class);
		q.surveyId = S;
		q.qIndex = qIndex;
		q.qOrder = qIndex;
		q.qType = qType;
		q.getRowItemArr().addAll(Arrays.asList(rows));
		return q;
	}

	static QuestionItem item(int value, String text) {
		QuestionItem i = new QuestionItem();
		i.itemValue = value;
		i.itemText = text;
		return i;
	}

	static AnswerMap entry(String name, String value, String text, int row, int col) {
		AnswerMap m = new AnswerMap();
		m.setAnswerName(name);
		m.setAnswerValue(value);
		m.setAnswerText(text);
		m.setRow(row);
		m.setCol(col);
		return m;
	}

	/**
	 * Stores the question and an answer under uuid U and survey S, which is where checkAnswer,
	 * setQuestionInclusion and setAutoAnswer look up earlier answers by question index.
	 */
	private void store(Question q, AnswerMap... entries) {
		app.dbService.addQuestion(q);
		Answer a = new Answer();
		a.uuid = U;
		a.surveyId = S;
		a.qIndex = q.qIndex;
		a.qOrder = q.qOrder;
		a.answerType = q.qType;
		a.setAnswerMapArr(new ArrayList<>(Arrays.asList(entries)));
		app.dbService.addAnswer(a);
	}

	/**
	 * Never stored; skipQuestion receives it directly.
	 */
	private static Answer answerOf(AnswerMap... entries) {
		Answer a = new Answer();
		a.setAnswerMapArr(new ArrayList<>(Arrays.asList(entries)));
		return a;
	}

	@Test
	public void skipRulesGiveTargetsAndFlags() {
		ArrayList<Question> qs = new ArrayList<>();
		// Question 1 skips to question 4 when answered with value "2"; questions 2 to 5 follow it
		// in the list.
		qs.add(question("{\"skipQuestionMap\":{\"2\":{\"skipIndex\":4}}}", 1, 0));
		for (int i = 2; i <= 5; i++) {
			qs.add(question(i, 0));
		}
		Question q1 = qs.get(0);
		// The two names differ only in the free-input flag, which separates a chosen option from
		// text typed into it.
		String option = Util.GetAnswerName(q1, item(2, "B"), 0, 0, false, false);
		String free = Util.GetAnswerName(q1, item(2, "B"), 0, 0, true, false);

		// Value "2" meets the rule for target 4, so the result is 3, the list position of question
		// 4. Questions 2 and 3, which are jumped over, are flagged skip and question 4 is not.
		assertEquals(3, AccessUtils.skipQuestion(qs, q1, answerOf(entry(option, "2", "B", 0, 0)), 0));
		assertTrue(qs.get(1).skip && qs.get(2).skip);
		assertFalse(qs.get(3).skip);
		// another answer, and a free text entry holding "2", clear the flags and go on in order
		assertEquals(0, AccessUtils.skipQuestion(qs, q1, answerOf(entry(free, "2", "B", 0, 0)), 0));
		assertFalse(qs.get(1).skip || qs.get(2).skip);

		SkipBean endIfNot5 = new SkipBean();
		endIfNot5.setSkipType(0);
		endIfNot5.setSkipIndex(-1);
		q1.getSkipQuestionMap().clear();
		q1.getSkipQuestionMap().put("5", endIfNot5);
		// A rule of skipType 0 under key "5" fires for answer 2, which is not 5, and returns its
		// target -1.
		assertEquals(-1, AccessUtils.skipQuestion(qs, q1, answerOf(entry(option, "2", "B", 0, 0)), 0));
	}

	@Test
	public void displayLogicForms() {
		// q5: a date column and a number column; q6: single choice "3"; q7: number column at row 1
		Question q5 = question(5, 2);
		// Column types: 1 is read as a date, 2 as a number and 3 as text; the logic below compares
		// entries by their column's type.
		QuestionItem date = item(0, "when");
		date.type = 1;
		QuestionItem num = item(1, "how many");
		num.type = 2;
		q5.getColItemArr().addAll(Arrays.asList(date, num));
		// q5 has a date time in column 0 and 7 in column 1, q6 has option 3, and q7 has 10 in its
		// number column.
		store(q5, entry("a", "x", "2024-03-01 10:00:00", 0, 0), entry("b", "x", "7", 1, 0));
		Question q6 = question(6, 0, item(3, "C"));
		store(q6, entry(Util.GetAnswerName(q6, item(3, "C"), 0, 0, false, false), "3", "C", 0, 0));
		Question q7 = question(7, 2);
		QuestionItem text = item(0, "note");
		text.type = 3;
		q7.getColItemArr().addAll(Arrays.asList(text, num));
		store(q7, entry("c", "x", "10", 1, 0));

		// In the comparison forms, a question and column, or a parameter sid, are followed by an
		// operator and a value. A date format written after the operator makes a parameter compare
		// as a date at that precision. "|" and "||" pass when any part passes, "&" and "&&" only
		// when all parts pass, and empty logic always fails. For example, "5:0,<,…|7:1,>,9" passes
		// only through q7's 10.
		String[] pass = {"6:0:1:3", "6:1:9|0:3", "6,2:3", "5:0,>,2024-02-01", "5:1,<,10",
				"5:0,<,2024-01-01|7:1,>,9", "5:1,=,7&6:0,=,3", "6,3&&5:1,<,10", "6,9||5:1,<,10",
				"age,>=,18", "city,=,北京", "visit,>=yyyy-MM-dd,2024-04-30", "age,<,18|city,=,北京"};
		String[] fail = {"", "6:0:1:2", "6,1:2", "5:0,<,2024-02-01", "5:1,>,10", "5:1,=,7&6:0,=,4",
				"6,3&&5:1,>,10", "6,9||6,8", "age,<,18", "city,!=,北京", "visit,<yyyy-MM-dd,2024-04-30",
				"visit,>yyyy-MM-dd HH,2024-04-30 10", "age,>=,18&city,=,上海"};
		for (String logic : pass) {
			assertTrue(logic, AccessUtils.checkAnswer(app, S, U, logic, PARAMS));
		}
		for (String logic : fail) {
			assertFalse(logic, AccessUtils.checkAnswer(app, S, U, logic, PARAMS));
		}
	}

	@Test
	public void randomOrderKeepsPinnedItemsAndGroups() {
		QuestionItem[] items = new QuestionItem[6];
		for (int i = 0; i < 6; i++) {
			items[i] = item(i, "I" + i);
			// Items 0 to 2 are in group "1" and items 3 to 5 in group "2".
			items[i].gRandomNum = i < 3 ? "1" : "2";
		}
		// Padding 1 keeps item 0 first and padding 2 keeps item 5 last, whatever the shuffle does.
		items[0].padding = 1;
		items[5].padding = 2;
		Question q = question("{\"randomGroupConfig\":[{\"groupID\":1,\"groupName\":\"G1\"},"
				+ "{\"groupID\":2,\"groupName\":\"G2\"}]}", 1, 0, items);
		ArrayList<QuestionItem> list = new ArrayList<>(q.getRowItemArr());
		AccessUtils.randomColumnArrangement(q, list, false);
		assertEquals(items[0], list.get(0));
		assertEquals(items[5], list.get(5));
		// Set equality shows the shuffle neither loses nor repeats an item.
		assertEquals(new HashSet<>(q.getRowItemArr()), new HashSet<>(list));

		// groups 1 (items 1, 2) and 2 (items 3, 4) stay together; each group's first item shows its name
		q.itemGR_Flag = "true";
		list = new ArrayList<>(q.getRowItemArr());
		AccessUtils.randomColumnArrangement(q, list, true);
		String first = list.get(1).gRandomNum;
		assertEquals(first, list.get(2).gRandomNum);
		assertEquals(list.get(3).gRandomNum, list.get(4).gRandomNum);
		// Each group's first item gets the caption "G" plus its groupID, from randomGroupConfig's
		// groupName, and the items after it get "".
		assertEquals("G" + first, list.get(1).caption);
		assertEquals("", list.get(2).caption);
		// Item 5 stays last even though it belongs to group 2.
		assertEquals(items[5], list.get(5));
	}

	@Test
	public void groupBoundsDumbClicksAndMatrixExclusions() {
		ArrayList<QuestionItem> items = new ArrayList<>(Arrays.asList(item(1, "A"), item(2, "B"), item(3, "C")));
		// One group covering values 1 to 3 must have exactly 2 of them chosen.
		ArrayList<RandomGroupConfig> gs = GsonUtil.JsonToList("[{\"items\":[\"1\",\"2\",\"3\"],\"lowerBound\":2,\"upperBound\":2}]",
				RandomGroupConfig.class);
		ArrayList<AnswerMap> one = new ArrayList<>(Arrays.asList(entry("n", "1", "A", 0, 3)));
		ArrayList<AnswerMap> three = new ArrayList<>(Arrays.asList(entry("n", "1", "A", 0, 1),
				entry("n", "2", "B", 0, 2), entry("n", "3", "C", 0, 3)));
		// The message lists each item text followed by "、", then the bound that was broken; one
		// answer is below 2, three are above.
		assertEquals("A、B、C、中最少选择2项", AccessUtils.checkRandomGroup(items, one, gs));
		assertEquals("A、B、C、中最多选择2项", AccessUtils.checkRandomGroup(items, three, gs));
		three.remove(2);
		// Two answers meet both bounds, so the result is empty.
		assertEquals("", AccessUtils.checkRandomGroup(items, three, gs));
		// in a matrix an item counts when any answer lies in its column
		assertEquals("A、B、C、中最少选择2项", AccessUtils.checkMatrixRandomGroup(items, one, gs));

		Question q = question(1, 0);
		QuestionItem dumb = item(1, "A");
		dumb.dummyAnswer = true;
		dumb.autoChangeDumb = true;
		// With the default qDumbFlag, a dummy item counts as dumb.
		assertTrue(AccessUtils.checkDumb(q, dumb));
		q.qDumbFlag = 1;
		q.dumbType = 2;
		// With qDumbFlag 1, dumbType 2 does not count it and dumbType 1 does; the dumbType 1 call
		// also clears autoChangeDumb.
		assertFalse(AccessUtils.checkDumb(q, dumb));
		q.dumbType = 1;
		assertTrue(AccessUtils.checkDumb(q, dumb));
		assertFalse(dumb.autoChangeDumb);

		// Each comma-separated "rowXcol" adds col to row's list, so "2X2,2X3" gives row 2 the list
		// [2, 3] and "3X1" gives row 3 the list [1].
		HashMap<Integer, ArrayList<Integer>> ex = AccessUtils.getMatrixCheckRowExclude("2X2,2X3,3X1");
		assertEquals(Arrays.asList(2, 3), ex.get(2));
		assertEquals(Arrays.asList(1), ex.get(3));
		// Against a single answer at row 2, column 3, row 2 gives false; against one at row 2,
		// column 1, row 3 gives true.
		assertFalse(AccessUtils.setMatrixCheckRowItemExcludeState(2, ex.get(2),
				new ArrayList<>(Arrays.asList(entry("n", "5", "", 2, 3)))));
		assertTrue(AccessUtils.setMatrixCheckRowItemExcludeState(3, ex.get(3),
				new ArrayList<>(Arrays.asList(entry("n", "5", "", 2, 1)))));
	}

	private ArrayList<AnswerMap> autoAnswer(Question q) {
		app.dbService.addQuestion(q);
		Answer a = new Answer();
		a.uuid = U;
		a.surveyId = S;
		// setAutoAnswer writes the drawn answer to the database itself, which is why the entries
		// are read back by uuid and question index.
		AccessUtils.setAutoAnswer(a, app, feed, q, S);
		return app.dbService.getAnswer(U, String.valueOf(q.qIndex)).getAnswerMapArr();
	}

	@Test
	public void autoAnswersFollowHidingAndNameTheirEntries() {
		Question q6 = question(6, 0, item(3, "C"));
		store(q6, entry(Util.GetAnswerName(q6, item(3, "C"), 0, 0, false, false), "3", "C", 0, 0));
		// A always hidden, B hidden because its rule passes: only the "other" item C can be drawn
		QuestionItem a = item(1, "A");
		// Hide 1 always hides A. B has hideType 2 with logic "6,3", which passes because q6 has 3
		// chosen, so B is hidden too.
		a.hide = 1;
		QuestionItem b = item(2, "B");
		b.hideType = 2;
		b.hideList = "6,3";
		QuestionItem c = item(3, "其他");
		c.isOther = 1;
		ArrayList<AnswerMap> single = autoAnswer(question(11, 0, a, b, c));
		// C is an "other" item, so choosing it adds a second, free-input entry, and the fourth "_"
		// part of that entry's name is its value 3.
		assertEquals(2, single.size());
		assertEquals("3", single.get(0).getAnswerValue());
		assertFalse(single.get(0).isFreeInput());
		assertTrue(single.get(1).isFreeInput());
		assertEquals("3", single.get(1).getAnswerName().split("_")[3]);

		// A sort question ranks all three items, giving sort1 to sort3 once each; the fifth "_"
		// part of every name is "3".
		ArrayList<AnswerMap> ranks = autoAnswer(withSort(question(12, 1, item(0, "a"), item(1, "b"), item(2, "c"))));
		HashSet<String> values = new HashSet<>();
		for (AnswerMap m : ranks) {
			values.add(m.getAnswerValue());
			assertEquals("3", m.getAnswerName().split("_")[4]);
		}
		assertEquals(new HashSet<>(Arrays.asList("sort1", "sort2", "sort3")), values);

		Question fill = question(13, 2);
		QuestionItem colour = item(0, "colour");
		// The words are split at the comma and trimmed, since " 绿" comes back as "绿"; the answer
		// text is one of them.
		colour.leftsideWord = "红, 绿";
		fill.getColItemArr().add(colour);
		String word = autoAnswer(fill).get(0).getAnswerText();
		assertTrue(word, word.equals("红") || word.equals("绿"));
	}

	private static Question withSort(Question q) {
		q.qSortChecked = 1;
		return q;
	}

	@Test
	public void screeningAndReferenceInclusion() {
		// source question 8 (multiple choice): options 1 and 3 chosen, with free text on 3
		Question q8 = question(8, 1, item(1, "A"), item(3, "其他"));
		QuestionItem other = item(3, "其他");
		store(q8, entry(Util.GetAnswerName(q8, item(1, "A"), 0, 0, false, false), "1", "A", 0, 0),
				entry(Util.GetAnswerName(q8, other, 0, 0, false, false), "3", "其他", 0, 0),
				entry(Util.GetAnswerName(q8, other, 0, 0, true, false), "买菜", "其他", 0, 0));

		// Screening (qInclusion "1") takes source q8's chosen values 1 and 3 out of the list. Item
		// 3 has itemShow 1 and stays, so [2, 3, 4] remains.
		Question screen = question(9, 1, item(1, "A"), item(2, "B"), item(3, "其他"), item(4, "D"));
		screen.qInclusion = "1";
		screen.qSiteOption = "8";
		screen.getRowItemArr().get(2).itemShow = 1;
		ArrayList<QuestionItem> shown = new ArrayList<>(screen.getRowItemArr());
		AccessUtils.setQuestionInclusion(app, feed, screen, shown);
		assertEquals(Arrays.asList(2, 3, 4), values(shown));
		// an extra single choice source (14) counts its child item by the parent's value 2
		Question q14 = question(14, 0, item(2, "B"));
		// The value "21" is counted as its parent value 2, so this extra source also removes item
		// 2.
		store(q14, new Gson().fromJson("{\"answerName\":\"x\",\"answerValue\":\"21\",\"parentValue\":\"2\"}", AnswerMap.class));
		screen.qSiteOption2 = "14";
		shown = new ArrayList<>(screen.getRowItemArr());
		AccessUtils.setQuestionInclusion(app, feed, screen, shown);
		assertEquals(Arrays.asList(3, 4), values(shown));

		// Reference (qInclusion "0") keeps only the chosen 1 and 3, plus item 4, which has
		// itemShow 1.
		Question ref = question(10, 1, item(1, "A"), item(2, "B"), item(3, "其他"), item(4, "D"));
		ref.qInclusion = "0";
		ref.qSiteOption = "8";
		ref.getRowItemArr().get(3).itemShow = 1;
		shown = new ArrayList<>(ref.getRowItemArr());
		AccessUtils.setQuestionInclusion(app, feed, ref, shown);
		assertEquals(Arrays.asList(1, 3, 4), values(shown));
		// Source q8's free-input text is appended to the other item's text after " - ", and the
		// item is marked isAnOther.
		assertEquals("其他 - 买菜", shown.get(1).itemText);
		assertEquals(1, shown.get(1).isAnOther);
		// an auto answer leaves out a hidden item even when its source answer carries text
		Question auto = question(15, 0, item(1, "A"), item(3, "其他"), item(4, "D"));
		auto.qInclusion = "0";
		auto.qSiteOption = "8";
		auto.getRowItemArr().get(1).hide = 1;
		// The hidden 其他 and the unchosen D are left out, so the only value drawn is 1.
		assertEquals("1", autoAnswer(auto).get(0).getAnswerValue());

		// single choice 7: "其他" (3) with its text; referenced as qSiteOption or as qSiteOption2 alike
		Question q7 = question(7, 0, item(1, "A"), item(3, "其他"));
		store(q7, new Gson().fromJson("{\"answerName\":\"" + Util.GetAnswerName(q7, item(3, "其他"), 0, 0, true, false)
				+ "\",\"answerValue\":\"自行车\",\"answerText\":\"其他\",\"parentValue\":\"3\"}", AnswerMap.class));
		// q7's answer is a free-input entry only, counted by its parent value 3. Whether q7 is the
		// first or the second source, just item 3 remains, and its text is not extended.
		for (String[] sources : new String[][] {{"7", null}, {"6", "7"}}) {
			Question via = question(11, 1, item(1, "A"), item(3, "其他"));
			via.qInclusion = "0";
			via.qSiteOption = sources[0];
			via.qSiteOption2 = sources[1];
			shown = new ArrayList<>(via.getRowItemArr());
			AccessUtils.setQuestionInclusion(app, feed, via, shown);
			assertEquals(Arrays.asList(3), values(shown));
			assertEquals("其他", shown.get(0).itemText);
		}
	}

	private static ArrayList<Integer> values(ArrayList<QuestionItem> items) {
		// Collects the item values in list order, so the assertions check both which items remain
		// and their order.
		ArrayList<Integer> v = new ArrayList<>();
		for (QuestionItem i : items) {
			v.add(i.itemValue);
		}
		return v;
	}
}
