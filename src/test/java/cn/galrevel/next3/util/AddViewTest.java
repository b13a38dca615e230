/*
 * Checks that AddView.addPhotoView turns photos stored under the app's files folder and recorded
 * through dbService into a scrolling row of thumbnails, and that tapping one opens
 * TouchImageViewActivity on the thumbnail. The helper store writes a blank JPEG and registers it
 * with user "u1", survey "s1" and the arguments "4" and 1. The test then asks for the strip with
 * the same "4", "u1" and 1, so the strip finds photos only when both sets of keys agree.
 */
package cn.galrevel.next3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.galrevel.next3.R;
import cn.galrevel.next3.bean.UploadFeed;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.ui.activity.TouchImageViewActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The photo strip of a question and the viewer it opens. */
@RunWith(RobolectricTestRunner.class)
public class AddViewTest {

	@Test
	public void stripShowsThumbnailsAndTapOpensViewer() throws Exception {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		File dir = new File(app.getFilesDir(), "survey/s1");
		dir.mkdirs();
		// Each name gets a 400x300 full image and a 180x135 "_thumbnail" file. The viewer's width
		// of 180 at the end shows which of the two files it was handed.
		for (String name : new String[]{"p1", "p2"}) {
			store(app, dir, name + ".jpg", 400, 300);
			store(app, dir, name + "_thumbnail.jpg", 180, 135);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout strip = new LinearLayout(activity);

		// A second call replaces the strip rather than adding another.
		AddView.addPhotoView(app, "4", "u1", activity, strip, 1, "");
		AddView.addPhotoView(app, "4", "u1", activity, strip, 1, "");
		assertEquals(1, strip.getChildCount());
		// The strip's only child is a HorizontalScrollView holding one row. Four files were
		// registered, but the row has two children, one per photo name (p1, p2).
		LinearLayout row = (LinearLayout) ((HorizontalScrollView) strip.getChildAt(0)).getChildAt(0);
		assertEquals(2, row.getChildCount());
		ImageView first = (ImageView) row.getChildAt(0);
		assertNotNull(first.getDrawable());

		// The click is captured by Robolectric, not run. Its intent carries the thumbnail path in
		// "titleimgname", not the full image.
		first.performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(TouchImageViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(new File(dir, "p1_thumbnail.jpg").getPath(), open.getStringExtra("titleimgname"));
		// The viewer is started from the captured intent itself, so isFinishing being false shows
		// that it accepted that extra.
		TouchImageViewActivity viewer = Robolectric.buildActivity(TouchImageViewActivity.class, open).setup().get();
		assertFalse(viewer.isFinishing());
		ImageView shown = viewer.findViewById(R.id.touch_image_iv);
		assertEquals(180, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	/**
	 * Writes a blank ARGB bitmap as a JPEG at quality 90 and adds a row for it through addPhoto.
	 * Every file gets the same uuid "f1".
	 */
	private static void store(MyApp app, File dir, String name, int w, int h) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		UploadFeed feed = new UploadFeed();
		feed.setUuid("f1");
		feed.setUserId("u1");
		feed.setSurveyId("s1");
		feed.setPath(dir.getPath());
		feed.setName(name);
		app.dbService.addPhoto(feed, false, "4", 1);
	}
}
