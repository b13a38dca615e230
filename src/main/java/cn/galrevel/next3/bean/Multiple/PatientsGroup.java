package cn.galrevel.next3.bean.Multiple;

/**
 * A department (group) of follow-up patients, listed by MultivisitPatients.
 */
public class PatientsGroup {
}
