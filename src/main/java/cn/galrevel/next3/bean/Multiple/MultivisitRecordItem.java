package cn.galrevel.next3.bean.Multiple;

/**
 * One entry of a follow-up record, listed by MultivisitRecord.
 */
public class MultivisitRecordItem {
}
