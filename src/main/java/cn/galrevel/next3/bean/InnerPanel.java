/*
 * Pairs one respondent's feedId and panelID with a visit result code. The two ids can be set, but
 * the result code can only be read.
 */
package cn.galrevel.next3.bean;

/**
 * One respondent (panel) of a survey's panel list.
 */
public class InnerPanel extends IBean {
	private static final long serialVersionUID = 1L;

	private String feedId;
	private String panelID;
	/** The respondent's visit result code. */
	private String retrunType;

	public String getFeedId() {
		return feedId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public String getPanelID() {
		return panelID;
	}

	public void setPanelID(String panelID) {
		this.panelID = panelID;
	}

	public String getRetrunType() {
		return retrunType;
	}
}
