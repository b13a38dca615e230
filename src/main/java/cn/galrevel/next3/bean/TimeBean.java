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

	public void setPanelID(String panelID) {
		this.panelID = panelID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBackSurveyID() {
		return backSurveyID;
	}

	public void setBackSurveyID(String backSurveyID) {
		this.backSurveyID = backSurveyID;
	}

	public String getBackReturnType() {
		return backReturnType;
	}

	public void setBackReturnType(String backReturnType) {
		this.backReturnType = backReturnType;
	}

	public String getNextSurveyName() {
		return nextSurveyName;
	}

	public void setNextSurveyName(String nextSurveyName) {
		this.nextSurveyName = nextSurveyName;
	}
}
