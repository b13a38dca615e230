/*
 * Wraps one list of patient visit items, empty at construction; the getter and setter share that
 * list instance without copying.
 */
package cn.galrevel.next3.bean.Multiple;

import java.util.ArrayList;

public class PatientsVisit {

    private ArrayList<PatientsVisitItem> allPanelList = new ArrayList<>();

    public ArrayList<PatientsVisitItem> getAllPanelList() {
        return allPanelList;
    }

    public void setAllPanelList(ArrayList<PatientsVisitItem> allPanelList) {
        this.allPanelList = allPanelList;
    }


}
