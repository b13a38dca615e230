/*
 * Describes one row of upload_feed or upload_file as DBService.feeds reads it. Feed rows fill the
 * panel fields, and attachment rows leave them unset. The shared uuid ties attachments to their
 * feed. Once the server gives a feed its id, DBService.updatefilefeedid copies that id to the
 * attachments. Cloneable, so a caller can take a copy and change it without touching the original.
 */
package cn.galrevel.next3.bean;

/**
 * A file to upload: either a feed (one respondent record of a survey, whose answers go up as XML
 * and which the server numbers with a feed id) or an attachment of a feed (photo, recording,
 * video) under the same uuid. path and name say where the file lies.
 */
public class UploadFeed extends IBean implements Cloneable {
	private static final long serialVersionUID = 1L;

	/** Row id in the database. */
	private int id;
	/** The feed's own id on the phone; attachments carry the uuid of their feed. */
	private String uuid;
	/** Id the server gave the feed (FID), or the panel list's feed id. */
	private String feedId;
	/**
	 * Together with surveyId, this is the filter of most upload queries in DBService.
	 */
	private String userId;
	private String surveyId;
	private String path;
	private String name;
	/**
	 * File size in bytes; feed rows default to 0.
	 */
	private long size;
	private long regTime;
	/** Attachment kind: 2 photo, 3 recording, 5 ID photo (as the upload screen reads it). */
	private int type;
	private int visitMode;
	/** The panel entry of the respondent (JSON), for feeds from a panel list. */
	private String innerPanel;
	private String panelID;
	private String parametersStr;
	/** Visit result code as the panel list or the upload reply (RTP) gives it. */
	private String returnType;
	/** The panel list's return type of the feed. */
	private String returnTypeId;
	/**
	 * Written by updateUploadFeedStatus and updateInnerUploadFeed.
	 */
	private String pid;
	/** 1 once the respondent record is complete. */
	private int isCompleted;
	/** 9 once the feed (or 1 once an attachment) is uploaded; 0 before. */
	private int isUploaded;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFeedId() {
		return feedId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getRegTime() {
		return regTime;
	}

	public void setRegTime(long regTime) {
		this.regTime = regTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVisitMode(int visitMode) {
		this.visitMode = visitMode;
	}

	public void setInnerPanel(String innerPanel) {
		this.innerPanel = innerPanel;
	}

	public String getPanelID() {
		return panelID;
	}

	public void setPanelID(String panelID) {
		this.panelID = panelID;
	}

	public String getParametersStr() {
		return parametersStr;
	}

	public void setParametersStr(String parametersStr) {
		this.parametersStr = parametersStr;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public String getReturnTypeId() {
		return returnTypeId;
	}

	public void setReturnTypeId(String returnTypeId) {
		this.returnTypeId = returnTypeId;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public int getIsCompleted() {
		return isCompleted;
	}

	public void setIsCompleted(int isCompleted) {
		this.isCompleted = isCompleted;
	}

	public int getIsUploaded() {
		return isUploaded;
	}

	public void setIsUploaded(int isUploaded) {
		this.isUploaded = isUploaded;
	}

	/** A field by field copy (all fields are values or strings). */
	@Override
	public Object clone() {
		try {
			// Object.clone copies each field, and the strings it shares cannot be changed.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so super.clone does not throw here; the
			// AssertionError marks that case as impossible.
			throw new AssertionError(e);
		}
	}
}
