/*
 * Holds two lists of patient data, panel entries and groups, each starting empty so the getters
 * return a non-null list until a setter stores null.
 */
package cn.galrevel.next3.bean.Multiple;

import java.util.ArrayList;

public class MultivisitPatients {

    private ArrayList<MultivisitPatientsItem> allPanelList = new ArrayList<>();
    private ArrayList<PatientsGroup> departmentList = new ArrayList<>();

    /**
     * Returns the live list, so adding to it changes this object's contents.
     */
    public ArrayList<MultivisitPatientsItem> getAllPanelList() {
        return allPanelList;
    }

    /**
     * Keeps the caller's list itself rather than copying it.
     */
    public void setAllPanelList(ArrayList<MultivisitPatientsItem> allPanelList) {
        this.allPanelList = allPanelList;
    }

    public ArrayList<PatientsGroup> getDepartmentList() {
        return departmentList;
    }

    public void setDepartmentList(ArrayList<PatientsGroup> departmentList) {
        this.departmentList = departmentList;
    }

}
