/*
 * User record exposing public fields directly; id and userType are Integer, so they can stay null.
 */
package cn.galrevel.next3.bean;

// these are User Class
public class User extends IBean {

	private static final long serialVersionUID = -1582281324939351310L;

	public Integer id;

    public String userName;

    public String userId;

    public String userPass;

    public String parentId;

    public int isReset;

    public String createTime;

    /**
     * Defaults to 1, while the other int flags default to 0.
     */
    public int isFree = 1;

    public int isEnable;

    public Integer userType;

}
