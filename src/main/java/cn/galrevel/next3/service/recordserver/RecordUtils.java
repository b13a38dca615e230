/*
 * Keeps one process-wide holder of a MediaRecorder and tears that recorder down on request. Both
 * the lazy creation and the stop are synchronized, so two stops cannot interleave.
 */
package cn.galrevel.next3.service.recordserver;

import android.content.Context;
import android.media.MediaRecorder;

import cn.galrevel.next3.util.BaseLog;

/**
 * Holds the call recorder, one per process.
 */
public class RecordUtils {

    private static final String TAG = RecordUtils.class.getSimpleName();
    private static RecordUtils instance;

    /**
     * The recorder while a call is being recorded, otherwise null.
     */
    private MediaRecorder mRecorder;

    private RecordUtils() {
    }

    public static synchronized RecordUtils getInstance() {
        if (instance == null) {
            instance = new RecordUtils();
        }
        return instance;
    }

    /**
     * Stops and releases the running recorder, if there is one.
     */
    public synchronized void stopRecord(Context context) {
        // With no recorder running, the call does nothing, so repeated stops are harmless.
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet; the recorder is released all the same.
            BaseLog.w(TAG, "stopRecord: " + e);
        }
        // Release runs even when stop threw, and the field is cleared afterwards so that a later
        // stop returns early.
        mRecorder.release();
        mRecorder = null;
    }
}
