/*
 * Carries one feed's answer to one question, keyed by uuid and qIndex. Its entries are kept as a
 * list of AnswerMap that can be turned into JSON on demand.
 */
package cn.galrevel.next3.bean;

import java.util.ArrayList;

/**
 * The answer of one feed (uuid) to one question (qIndex): its entries plus the question's type and
 * order.
 */
public class Answer extends IBean {
	private static final long serialVersionUID = 1L;

	/** The feed (respondent record) the answer belongs to. */
	public String uuid;
	public String surveyId;
	/**
	 * An Integer rather than an int, so it stays null until set. DBService stores it in the answer
	 * table's key.
	 */
	public Integer qIndex;
	public int qOrder;
	/** The question's qType. */
	public int answerType;
	/**
	 * Starts as an empty list, so a new answer has no entries but is not null.
	 */
	private ArrayList<AnswerMap> answerMapArr = new ArrayList<AnswerMap>();

	public String getSurveyId() {
		return surveyId;
	}

	public Integer getqIndex() {
		return qIndex;
	}

	public int getqOrder() {
		return qOrder;
	}

	public int getAnswerType() {
		return answerType;
	}

	public ArrayList<AnswerMap> getAnswerMapArr() {
		return answerMapArr;
	}

	public void setAnswerMapArr(ArrayList<AnswerMap> answerMapArr) {
		this.answerMapArr = answerMapArr;
	}

	/** The entries as JSON. */
	public String getAnswerMapStr() {
		// Serializes the list as it stands at the call, so later changes to the entries show up in
		// the next call.
		return cn.galrevel.next3.util.GsonUtil.BeanToJson(answerMapArr);
	}

	@Override
	public String toString() {
		return "Answer{uuid='" + uuid + "', surveyId='" + surveyId + "', qIndex=" + qIndex
				+ ", qOrder=" + qOrder + ", answerType=" + answerType + ", answerMapArr="
				+ answerMapArr + "}";
	}
}
