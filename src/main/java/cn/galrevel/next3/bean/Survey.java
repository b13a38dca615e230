/*
 * DBService keeps surveyId, title, user list, isDowned, isTest and generatedTime in columns and
 * the whole bean as JSON. When a row is read, the columns win over the JSON copy.
 */
package cn.galrevel.next3.bean;

import java.util.ArrayList;

/**
 * A survey as listed by the server and kept in the database. Public fields are read and written
 * directly by the callers; isCheck is only the upload screen's selection mark.
 */
public class Survey extends IBean {
	private static final long serialVersionUID = 1L;

	public String surveyId;
	public String surveyTitle;
	/** Absolute address of the survey's package (zip). */
	public String downloadUrl;
	/** 1 once the package has been downloaded and its questions stored. */
	public int isDowned;
	/** 1 for a free trial survey. */
	public int isTest;
	/** Comma separated ids of the users who may work on the survey. */
	public String userIdList;
	public int visitMode;
	public int globalRecord;
	/** Time the survey's questions were generated, in Util.getLongTime format 3. */
	public String generatedTime;
	public String photoSource;
	public int backPageFlag;
	/** Id of the next survey of a continuous (follow-up) project; empty for other surveys. */
	public String SCNextId;
	/**
	 * Starts null, not empty.
	 */
	public ArrayList<AccessPanelBean> accessPanellist;
	/**
	 * Private, but Gson still writes it into the stored JSON with the other fields.
	 */
	private int isCheck;

	public String getSurveyId() {
		return surveyId;
	}

	public String getSurveyTitle() {
		return surveyTitle;
	}

	public String getGeneratedTime() {
		return generatedTime;
	}

	public String getPhotoSource() {
		return photoSource;
	}

	public int getBackPageFlag() {
		return backPageFlag;
	}

	public String getSCNextId() {
		return SCNextId;
	}

	public ArrayList<AccessPanelBean> getAccessPanellist() {
		return accessPanellist;
	}

	public int getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}
}
