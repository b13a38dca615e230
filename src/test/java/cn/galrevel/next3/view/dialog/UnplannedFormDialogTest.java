/*
 * Shows UnplannedFormDialog over a bare Activity and checks that its RecyclerView holds a single
 * TextView with the no_data text. It then checks that the negative and the positive button each
 * dismiss the dialog, and that show() can bring the same dialog back between the two.
 */
package cn.galrevel.next3.view.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.galrevel.next3.R;

/** The unplanned form dialog opens with its empty view; each button closes it. */
@RunWith(RobolectricTestRunner.class)
public class UnplannedFormDialogTest {

	@Test
	public void opensEmptyAndEachButtonCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnplannedFormDialog formDialog = new UnplannedFormDialog(activity);
		formDialog.show();
		// Running the main looper lets the RecyclerView lay out, so it has a child to count.
		shadowOf(getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		RecyclerView list = dialog.findViewById(R.id.unplanned_form_layout_recyclerview);
		assertEquals(1, list.getChildCount());
		assertEquals(activity.getString(R.string.no_data), ((TextView) list.getChildAt(0)).getText().toString());

		dialog.findViewById(R.id.negativeButton).performClick();
		assertFalse(dialog.isShowing());
		// The Dialog captured before is checked again, so this shows that show() reuses the same
		// Dialog object.
		formDialog.show();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.positiveButton).performClick();
		assertFalse(dialog.isShowing());
	}
}
