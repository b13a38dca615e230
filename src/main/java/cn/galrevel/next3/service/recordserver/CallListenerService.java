/*
 * Android service with no behaviour of its own; onBind returns null, so it can only be started,
 * not bound.
 */
package cn.galrevel.next3.service.recordserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The call listener service that NoViewAcitvity stops.
 */
public class CallListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
