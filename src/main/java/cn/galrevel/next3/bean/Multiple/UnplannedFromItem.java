/*
 * Holds only the check mark, which is false until setCheck changes it.
 */
package cn.galrevel.next3.bean.Multiple;

/**
 * A form of the unplanned-form dialog, with its check mark.
 */
public class UnplannedFromItem {

    private boolean check;

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
