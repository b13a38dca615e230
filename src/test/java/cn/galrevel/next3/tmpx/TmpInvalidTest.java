package cn.galrevel.next3.tmpx;

import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import cn.galrevel.next3.ui.activity.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class TmpInvalidTest {
	@Test
	public void t() {
		final PrintStream orig = System.out;
		System.setOut(new PrintStream(orig) {
			@Override public void println(String x) { if (x != null && x.contains("Invalid ID")) new Throwable(x).printStackTrace(orig); super.println(x); }
		});
		System.err.println("A"); Robolectric.buildActivity(cn.galrevel.next3.ui.activity.FragmentMain.class).setup(); System.err.println("B"); android.view.LayoutInflater.from(org.robolectric.RuntimeEnvironment.getApplication()).inflate(cn.galrevel.next3.R.layout.left, null); System.err.println("C");
		System.setOut(orig);
	}
}
