/*
 * Activity without a UI: when init runs it stops the current recording, stops CallListenerService
 * and finishes at once; refresh does nothing.
 */
package cn.galrevel.next3.ui.activity;

import android.content.Intent;

import cn.galrevel.next3.service.recordserver.CallListenerService;
import cn.galrevel.next3.service.recordserver.RecordUtils;
import cn.galrevel.next3.util.BaseLog;

public class NoViewAcitvity extends BaseActivity {

    private static final String TAG = "NoViewAcitvity";


    @Override
    public void init() {
        BaseLog.i(TAG, "initView: 取消通知栏");


        RecordUtils.getInstance().stopRecord(this);

        stopService(new Intent(this, CallListenerService.class));

        finish();
    }


    @Override
    public void refresh(Object... param) {

    }


}
