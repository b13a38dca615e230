package cn.galrevel.next3.test;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.galrevel.next3.R;

/** The screen diagnostics page measures the screen: its height / width ratio and whether it is full screen. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Test
	@Config(qualifiers = "w360dp-h720dp-mdpi")
	public void tallScreenIsFullScreen() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		String text = ((TextView) activity.findViewById(R.id.tv_showpos)).getText().toString();
		assertTrue(text, text.contains("height / width = 2.0\n"));
		assertTrue(text, text.contains("判断是否是全面屏 = true"));
	}
}
