/*
 * Gathers a survey's panel list. ips and parameterIps are parallel lists matched by index. The
 * four parameters and parameterName form the open status, which DBService.updateSurveyOpenStatus
 * stores as JSON.
 */
package cn.galrevel.next3.bean;

import java.util.ArrayList;

/**
 * A survey's panel list as the server gives it: the panels (respondents), each panel's parameters
 * at the same index, and the survey's open status parameters.
 */
public class OpenStatus extends IBean {
	private static final long serialVersionUID = 1L;

	/**
	 * Both lists start empty and have only getters, so they are filled in place. Keep them the
	 * same length, because index i of one describes the same panel as index i of the other.
	 */
	private ArrayList<InnerPanel> ips = new ArrayList<InnerPanel>();
	private ArrayList<ParameterInnerPanel> parameterIps = new ArrayList<ParameterInnerPanel>();
	private String parameter1;
	private String parameter2;
	private String parameter3;
	private String parameter4;
	/** sid of the parameter that names the respondent. */
	private String parameterName;

	public ArrayList<InnerPanel> getIps() {
		return ips;
	}

	public ArrayList<ParameterInnerPanel> getParameterIps() {
		return parameterIps;
	}

	public String getParameter1() {
		return parameter1;
	}

	public String getParameter2() {
		return parameter2;
	}

	public String getParameter3() {
		return parameter3;
	}

	public String getParameter4() {
		return parameter4;
	}

	public String getParameterName() {
		return parameterName;
	}
}
