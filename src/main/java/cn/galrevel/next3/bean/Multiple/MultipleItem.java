/*
 * Base for list entries that report a view type to the multi-type adapter through getItemType.
 */
package cn.galrevel.next3.bean.Multiple;

import com.chad.library.adapter.base.entity.MultiItemEntity;

//这些都是 Multiple
public class MultipleItem implements MultiItemEntity {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    /**
     * Subclasses that never assign this report TYPE_ONE.
     */
    protected int itemType = TYPE_ONE;

    @Override
    public int getItemType() {
        return itemType;
    }
}
