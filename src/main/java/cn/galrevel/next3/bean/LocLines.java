/*
 * Holds a user id, a survey id and the track XML. Nothing here builds or checks the XML, so
 * callers fill it in before sending.
 */
package cn.galrevel.next3.bean;

/**
 * The location track of one user in one survey, as the XML that goes to the server.
 */
public class LocLines extends IBean {
	private static final long serialVersionUID = 1L;

	private String userId;
	private String surveyId;
	private String xml;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}
}
