/*
 * All six fields are text with getters only. Nothing in this class sets them, so they stay null
 * until filled from outside.
 */
package cn.galrevel.next3.bean;

/**
 * A follow-up row: the respondent, the survey they last came back from with its result, and the
 * next project.
 */
public class TimeBean extends IBean {
	private static final long serialVersionUID = 1L;

	private String panelID;
	private String userName;
	private String phone;
	private String backSurveyID;
	private String backReturnType;
	private String nextSurveyName;

	public String getPanelID() {
		return panelID;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhone() {
		return phone;
	}

	public String getBackSurveyID() {
		return backSurveyID;
	}

	public String getBackReturnType() {
		return backReturnType;
	}

	public String getNextSurveyName() {
		return nextSurveyName;
	}
}
