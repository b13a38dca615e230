/*
 * Checks that merely creating the stop screen releases a started recorder held by RecordUtils,
 * clears that field, stops CallListenerService and finishes. A MediaRecorder is prepared and
 * started under Robolectric's shadow and set into RecordUtils' private mRecorder by reflection.
 * The service is started first so that its stop can be observed; only create() is run on the
 * activity.
 */
package cn.galrevel.next3.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.lang.reflect.Field;

import cn.galrevel.next3.service.recordserver.CallListenerService;
import cn.galrevel.next3.service.recordserver.RecordUtils;

/** The stop screen stops the recording and the call listener, then closes. */
@RunWith(RobolectricTestRunner.class)
public class NoViewAcitvityTest {

	@Test
	public void stopsRecordingAndListener() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MediaRecorder recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(app.getCacheDir() + "/call.3gp");
		recorder.prepare();
		recorder.start();
		// Nothing in this code starts a call recording; the running recorder is put in place.
		Field field = RecordUtils.class.getDeclaredField("mRecorder");
		field.setAccessible(true);
		field.set(RecordUtils.getInstance(), recorder);
		app.startService(new Intent(app, CallListenerService.class));

		NoViewAcitvity activity = Robolectric.buildActivity(NoViewAcitvity.class).create().get();

		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertNull(field.get(RecordUtils.getInstance()));
		// getNextStoppedService returns the oldest stop Robolectric recorded, so the listener's
		// stop must be the first one.
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(CallListenerService.class.getName(), stopped.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
