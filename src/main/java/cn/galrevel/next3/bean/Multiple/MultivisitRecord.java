/*
 * Wraps a list of visit record items that starts empty; the setter stores the caller's own list
 * instance rather than a copy.
 */
package cn.galrevel.next3.bean.Multiple;

import java.util.ArrayList;

public class MultivisitRecord {

    private ArrayList<MultivisitRecordItem> multivisitRecordItems = new ArrayList<>();

    public ArrayList<MultivisitRecordItem> getMultivisitRecordItems() {
        return multivisitRecordItems;
    }

    public void setMultivisitRecordItems(ArrayList<MultivisitRecordItem> multivisitRecordItems) {
        this.multivisitRecordItems = multivisitRecordItems;
    }

}
