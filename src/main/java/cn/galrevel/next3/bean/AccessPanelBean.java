/*
 * Holds the sid of one respondent field; a survey keeps a list of these in accessPanellist.
 */
package cn.galrevel.next3.bean;

/**
 * A respondent field a survey lets the interviewer fill in (sid names it, e.g. "Phone").
 */
public class AccessPanelBean extends IBean {
	private static final long serialVersionUID = 1L;

	private String sid;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
