/*
 * Pairs a sid with its text. OpenStatus.parameterName picks, by this sid, the parameter that names
 * the respondent.
 */
package cn.galrevel.next3.bean;

/**
 * A named value of a respondent (sid and its content), kept as JSON in the feed.
 */
public class Parameter extends IBean {
	private static final long serialVersionUID = 1L;

	private String sid;
	private String content;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
