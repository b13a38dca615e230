/*
 * Shows UploadNoticeDialog over HomeActivity with counts for unuploaded data and attachments, and
 * checks its message text. "Upload now" must start UploadActivity when no "ak" is saved, and
 * NewUploadActivity once one is. The same dialog instance is shown twice with new counts, so its
 * text is rebuilt on each setShowData and show.
 */
package cn.galrevel.next3.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.galrevel.next3.R;
import cn.galrevel.next3.ui.activity.HomeActivity;
import cn.galrevel.next3.ui.activity.NewUploadActivity;
import cn.galrevel.next3.ui.activity.UploadActivity;
import cn.galrevel.next3.util.SpUtil;

/** The upload reminder shows the counts; "upload now" opens the upload screen for the account. */
@RunWith(RobolectricTestRunner.class)
public class UploadNoticeDialogTest {

	@Test
	public void showsCountsAndOpensUpload() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		UploadNoticeDialog notice = new UploadNoticeDialog(home);
		// Counts are set before show so that the message is built with them.
		notice.setShowData(2, 3);
		notice.show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
		assertTrue(message, message.contains("未上传数据 2 个"));
		assertTrue(message, message.contains("未上传附件 3 个"));

		// No "ak": the HTTP upload screen.
		dialog.findViewById(R.id.positiveButton).performClick();
		// The click both starts the upload screen and dismisses the dialog.
		assertEquals(UploadActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(dialog.isShowing());

		// With no data records only the attachments are counted; an "ak" selects the BOS upload screen.
		SpUtil.setParam(home, "ak", "AK1");
		notice.setShowData(0, 1);
		notice.show();
		// The same Dialog object is read again, showing that the second show reuses it with new
		// text.
		message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
		assertFalse(message, message.contains("未上传数据"));
		assertTrue(message, message.contains("未上传附件 1 个"));
		dialog.findViewById(R.id.positiveButton).performClick();
		assertEquals(NewUploadActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
