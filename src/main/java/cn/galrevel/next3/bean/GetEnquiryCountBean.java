/*
 * The outer class declares no data of its own. ItemBean holds each kind's name and open count,
 * read through getters only.
 */
package cn.galrevel.next3.bean;

/**
 * Notice counts: one item per kind of notice, with its name and how many are open.
 */
public class GetEnquiryCountBean extends IBean {
	private static final long serialVersionUID = 1L;

	public static class ItemBean extends IBean {
		private static final long serialVersionUID = 1L;

		private String name;
		private int doingAppeal;

		public String getName() {
			return name;
		}

		public int getDoingAppeal() {
			return doingAppeal;
		}
	}
}
