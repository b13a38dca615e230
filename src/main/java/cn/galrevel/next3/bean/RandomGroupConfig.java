/*
 * Read-only from here: every field has only a getter. items starts empty. Example: with lowerBound
 * 1 and upperBound 2 over items "1", "2" and "3", at least one and at most two of those values may
 * be chosen.
 */
package cn.galrevel.next3.bean;

import java.util.ArrayList;

/**
 * A random group of a question: its items (item values as text) and how many of them must
 * (lowerBound) or may (upperBound) be chosen; a bound of 0 is not enforced.
 */
public class RandomGroupConfig extends IBean {
	private static final long serialVersionUID = 1L;

	private int groupID;
	private String groupName;
	private ArrayList<String> items = new ArrayList<String>();
	private int lowerBound;
	private int upperBound;

	public int getGroupID() {
		return groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public ArrayList<String> getItems() {
		return items;
	}

	public int getLowerBound() {
		return lowerBound;
	}

	public int getUpperBound() {
		return upperBound;
	}
}
