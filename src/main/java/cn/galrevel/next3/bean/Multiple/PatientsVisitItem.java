package cn.galrevel.next3.bean.Multiple;

/**
 * One patient entry of PatientsVisit.
 */
public class PatientsVisitItem {
}
