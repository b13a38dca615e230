/*
 * Serializable bean holding a skip type, which defaults to 1, and a skip index, which defaults to
 * 0.
 */
package cn.galrevel.next3.bean;

public class SkipBean extends IBean {
    private int skipType = 1;
    private int skipIndex = 0;

    public int getSkipType() {
        return skipType;
    }

    public void setSkipType(int skipType) {
        this.skipType = skipType;
    }

    public int getSkipIndex() {
        return skipIndex;
    }

    public void setSkipIndex(int skipIndex) {
        this.skipIndex = skipIndex;
    }
}
