/*
 * Stand-in for the Baidu BOS Android SDK's log switch com.baidubce.util.BLog, which the served
 * bce-java-sdk lacks, written from its caller ui.activity.NewUploadActivity (enableLog). The served SDK
 * logs through SLF4J, whose binding decides what is written, so there is nothing left to switch on here.
 */
package com.baidubce.util;

public class BLog {

    /**
     * Empty here, while the Android SDK's enableLog turns its logging on.
     */
    public static void enableLog() {
    }
}
