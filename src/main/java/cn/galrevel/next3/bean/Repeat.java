/*
 * Mutable holder of four string fields and a MSG value, with a no-arg constructor and a
 * constructor that sets every field except PID.
 */
package cn.galrevel.next3.bean;

public class Repeat {
    /**
     * The fields are package-private, so classes in this package can read and write them directly
     * without the accessors.
     */
    String PID;
    String S;
    String FID;
    String RTP;
    MSG MSG;

    public String getPID() {
        return PID;
    }

    public void setPID(String PID) {
        this.PID = PID;
    }

    public Repeat() {
    }

    /**
     * PID is not a parameter here, so it stays null until setPID is called.
     */
    public Repeat(String s, String FID, String RTP, cn.galrevel.next3.bean.MSG MSG) {
        S = s;
        this.FID = FID;
        this.RTP = RTP;
        this.MSG = MSG;
    }

    public String getS() {
        return S;
    }

    public void setS(String s) {
        S = s;
    }

    public String getFID() {
        return FID;
    }

    public void setFID(String FID) {
        this.FID = FID;
    }

    public String getRTP() {
        return RTP;
    }

    public void setRTP(String RTP) {
        this.RTP = RTP;
    }

    public cn.galrevel.next3.bean.MSG getMSG() {
        return MSG;
    }

    public void setMSG(cn.galrevel.next3.bean.MSG MSG) {
        this.MSG = MSG;
    }
}
