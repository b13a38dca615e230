/*
 * Holds one question's settings as public fields, plus its row and column items, random groups and
 * skip rules. DBService stores the whole bean as JSON, keyed by surveyId and qIndex and ordered by
 * qOrder. The skip mark is runtime state.
 */
package cn.galrevel.next3.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One question of a survey package. qIndex identifies it within its survey, qOrder is its place in
 * the survey's order. The item lists and the rules are filled by the package parser.
 */
public class Question extends IBean {
	private static final long serialVersionUID = 1L;

	public String surveyId;
	public int qIndex;
	public int qOrder;
	public int qType;
	/** 1: the photo must come from the camera. */
	public int qCamera;
	/** 1: dumb (companion) answers restrict clicks, as dumbType says. */
	public int qDumbFlag;
	/**
	 * Read only when qDumbFlag is 1.
	 */
	public int dumbType;
	/** "1" screening, "0" reference of the answers of qSiteOption (and qSiteOption2). */
	public String qInclusion;
	public String qSiteOption;
	public String qSiteOption2;
	public int qSortChecked;
	public int upperBound;
	public int lowerBound;
	public String freeSumNumber;
	public String gRSelectNum;
	public String itemGR_Flag;
	/** Runtime mark set by the skip rules: the question lies between a skip and its target. */
	public boolean skip;
	private ArrayList<QuestionItem> rowItemArr = new ArrayList<QuestionItem>();
	private ArrayList<QuestionItem> colItemArr = new ArrayList<QuestionItem>();
	/**
	 * Starts null, unlike the two item lists, so readers check for null before use.
	 */
	private ArrayList<RandomGroupConfig> randomGroupConfig;
	/** Skip rules by option value. */
	private HashMap<String, SkipBean> skipQuestionMap;

	public ArrayList<QuestionItem> getRowItemArr() {
		return rowItemArr;
	}

	/** The row items as JSON. */
	public String getRowItemStr() {
		// Reflects the row items as they stand at the call.
		return cn.galrevel.next3.util.GsonUtil.BeanToJson(rowItemArr);
	}

	public ArrayList<QuestionItem> getColItemArr() {
		return colItemArr;
	}

	public ArrayList<RandomGroupConfig> getRandomGroupConfig() {
		return randomGroupConfig;
	}

	public HashMap<String, SkipBean> getSkipQuestionMap() {
		return skipQuestionMap;
	}

	@Override
	public String toString() {
		return "Question{surveyId='" + surveyId + "', qIndex=" + qIndex + ", qOrder=" + qOrder
				+ ", qType=" + qType + "}";
	}
}
