package cn.galrevel.next3.test;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galrevel.next3.R;

/** J13: the screen diagnostics page shows its measurements. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Test
	public void showsDiagnosticsText() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		String text = ((TextView) activity.findViewById(R.id.tv_showpos)).getText().toString();
		assertTrue(text, text.startsWith(activity.getString(R.string.test_title)));
		assertTrue(text, text.contains("height / width = "));
		assertTrue(text, text.contains("判断是否是全面屏 = "));
		assertTrue(text, text.contains("判断设备是否存在NavigationBar= "));
		assertTrue(text, text.contains("判断全面屏是否启用虚拟键盘 = "));
	}
}
