package cn.galrevel.next3.bean;

import java.util.ArrayList;

/**
 * A parsed survey package: the survey's settings and its questions.
 */
public class SurveyQuestion extends IBean {
	private static final long serialVersionUID = 1L;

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

	public void setQuestions(ArrayList<Question> questions) {
		this.questions = questions;
	}

	public int getEligible() {
		return eligible;
	}

	public void setEligible(int eligible) {
		this.eligible = eligible;
	}

	public int getshowpageStatus() {
		return showpageStatus;
	}

	public void setShowpageStatus(int showpageStatus) {
		this.showpageStatus = showpageStatus;
	}

	public int getAppModify() {
		return appModify;
	}

	public void setAppModify(int appModify) {
		this.appModify = appModify;
	}

	public int getAppPreview() {
		return appPreview;
	}

	public void setAppPreview(int appPreview) {
		this.appPreview = appPreview;
	}

	public int getAppAfterModify() {
		return appAfterModify;
	}

	public void setAppAfterModify(int appAfterModify) {
		this.appAfterModify = appAfterModify;
	}

	public int getAppAutomaticUpload() {
		return appAutomaticUpload;
	}

	public void setAppAutomaticUpload(int appAutomaticUpload) {
		this.appAutomaticUpload = appAutomaticUpload;
	}

	public String getBackPassword() {
		return backPassword;
	}

	public void setBackPassword(String backPassword) {
		this.backPassword = backPassword;
	}

	public String getVisitPreview() {
		return visitPreview;
	}

	public void setVisitPreview(String visitPreview) {
		this.visitPreview = visitPreview;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getOpenGPS() {
		return openGPS;
	}

	public void setOpenGPS(int openGPS) {
		this.openGPS = openGPS;
	}

	public int getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
	}

	public int getWaterMark() {
		return waterMark;
	}

	public void setWaterMark(int waterMark) {
		this.waterMark = waterMark;
	}

	public int getIsPhoto() {
		return isPhoto;
	}

	public void setIsPhoto(int isPhoto) {
		this.isPhoto = isPhoto;
	}

	public int getPageTime() {
		return pageTime;
	}

	public void setPageTime(int pageTime) {
		this.pageTime = pageTime;
	}

	public int getForceGPS() {
		return forceGPS;
	}

	public void setForceGPS(int forceGPS) {
		this.forceGPS = forceGPS;
	}

	public int getTestType() {
		return testType;
	}

	public void setTestType(int testType) {
		this.testType = testType;
	}

	public int getShowQindex() {
		return showQindex;
	}

	public void setShowQindex(int showQindex) {
		this.showQindex = showQindex;
	}

	public int getGlobalRecord() {
		return globalRecord;
	}

	public void setGlobalRecord(int globalRecord) {
		this.globalRecord = globalRecord;
	}
}
