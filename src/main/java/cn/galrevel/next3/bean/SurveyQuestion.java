/*
 * A parsed package: its questions plus the survey-wide settings, all read through getters only.
 * DBService.updateSurveyconfig stores everything but the questions as the survey's packageConfig
 * JSON.
 */
package cn.galrevel.next3.bean;

import java.util.ArrayList;

/**
 * A parsed survey package: the survey's settings and its questions.
 */
public class SurveyQuestion extends IBean {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty. updateSurveyconfig leaves this field out, so packageConfig never holds the
	 * questions, and each Question is stored through DBService.addQuestion instead.
	 */
	private ArrayList<Question> questions = new ArrayList<Question>();
	/** Whether the survey checks the respondent's eligibility (-1 unknown). */
	private int eligible;
	private int showpageStatus;
	private int appModify;
	private int appPreview;
	private int appAfterModify;
	private int appAutomaticUpload;
	private String backPassword;
	private String visitPreview;
	private String password;
	private int openGPS;
	private int timeInterval;
	private int waterMark;
	private int isPhoto;
	private int pageTime;
	private int forceGPS;
	private int testType;
	private int showQindex;
	private int globalRecord;

	public ArrayList<Question> getQuestions() {
		return questions;
	}

	public int getEligible() {
		return eligible;
	}

	public int getshowpageStatus() {
		return showpageStatus;
	}

	public int getAppModify() {
		return appModify;
	}

	public int getAppPreview() {
		return appPreview;
	}

	public int getAppAfterModify() {
		return appAfterModify;
	}

	public int getAppAutomaticUpload() {
		return appAutomaticUpload;
	}

	public String getBackPassword() {
		return backPassword;
	}

	public String getVisitPreview() {
		return visitPreview;
	}

	public String getPassword() {
		return password;
	}

	public int getOpenGPS() {
		return openGPS;
	}

	public int getTimeInterval() {
		return timeInterval;
	}

	public int getWaterMark() {
		return waterMark;
	}

	public int getIsPhoto() {
		return isPhoto;
	}

	public int getPageTime() {
		return pageTime;
	}

	public int getForceGPS() {
		return forceGPS;
	}

	public int getTestType() {
		return testType;
	}

	public int getShowQindex() {
		return showQindex;
	}

	public int getGlobalRecord() {
		return globalRecord;
	}
}
