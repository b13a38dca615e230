/*
 * Declares no fields here beyond the serial version id.
 */
package cn.galrevel.next3.bean;

/**
 * The message part of an upload reply (see Repeat).
 */
public class MSG extends IBean {
	private static final long serialVersionUID = 1L;
}
