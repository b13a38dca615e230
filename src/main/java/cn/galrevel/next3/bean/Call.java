/*
 * Callback that receives a progress value together with its maximum.
 */
package cn.galrevel.next3.bean;

public interface Call {
    public void updateProgress(int progress, int max);
}
