/*
 * Serializable base for beans, sharing the integer flags NO = 0 and YES = 1.
 */
package cn.galrevel.next3.bean;

import java.io.Serializable;

public class IBean implements Serializable{
    public static final int NO = 0;
    public static final int YES = 1;
}
