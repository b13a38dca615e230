/*
 * One row of user_position. DBService.getAllPosition fills all four fields from the points still
 * at state 0, sorted by times. succsessPositionState then marks those rows sent.
 */
package cn.galrevel.next3.bean;

/**
 * One location point of a user while working on a survey: when (times, ms) and where (points,
 * "longitude,latitude").
 */
public class UserPosition extends IBean {
	private static final long serialVersionUID = 1L;

	private String userId;
	private String surveyId;
	private long times;
	private String points;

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

	public long getTimes() {
		return times;
	}

	public void setTimes(long times) {
		this.times = times;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}
}
