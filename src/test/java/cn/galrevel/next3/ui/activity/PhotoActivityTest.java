/*
 * Runs PhotoActivity under Robolectric for each way media reaches a feed: direct camera, the
 * chooser's camera, album and video. The tests check the files written under survey/s1 and the
 * rows queryQuestionPhoto returns. start builds the activity from an UploadFeed named p1.jpg and a
 * question with qIndex 4. The test then acts as the outside app, by writing through the intent's
 * output URI or by running PhotoAlbumActivity over FakeMedia, and returns the result with
 * receiveResult. waitFinished idles the main looper until the activity finishes, and write
 * failures are made by turning the target path into a directory.
 */
package cn.galrevel.next3.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.galrevel.next3.R;
import cn.galrevel.next3.bean.Question;
import cn.galrevel.next3.bean.UploadFeed;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.newphoto.photo.PhotoAlbumActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

/** A camera photo, album photos or a video saved under the feed's name and recorded. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

	private MyApp app;
	private File dir;
	/**
	 * Kept so that a test can recreate the same activity, as the chooser-camera test does.
	 */
	private ActivityController<PhotoActivity> controller;

	@Before
	public void setUp() throws Exception {
		app = (MyApp) RuntimeEnvironment.getApplication();
		dir = new File(app.getFilesDir(), "survey/s1");
		forgetFileProviderFolders();
	}

	/** FileProvider keeps the folders it first resolved in a static cache, while each test has its own. */
	public static void forgetFileProviderFolders() throws Exception {
		// Reflection on the private static cache; clearing it makes FileProvider resolve its
		// folders again against this test's files directory.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	// Native graphics, so that the watermark's text is really drawn into the pixels.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPhotoGetsThumbnailAndWatermark() throws Exception {
		// photosource "1" starts the camera straight away, with no choice dialog; water_mark 1
		// asks for the watermark.
		PhotoActivity photo = start("1", "", 1);
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's temporary file; after a successful save it is gone, as checked below.
		File shot = photo.tempFile;
		shoot(camera);
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
		waitFinished(photo);

		// Rows are looked up under qIndex 4, the question passed in start; both the photo and its
		// thumbnail are recorded.
		assertArrayEquals(new String[]{"p1.jpg", "p1_thumbnail.jpg"}, storedNames("4"));
		assertFalse(shot.exists());
		Bitmap saved = BitmapFactory.decodeFile(new File(dir, "p1.jpg").getPath());
		// The 2000x1500 shot is saved 1000 wide, and the thumbnail is 180x135, keeping the 4:3
		// ratio.
		assertEquals(1000, saved.getWidth());
		Bitmap thumb = BitmapFactory.decodeFile(new File(dir, "p1_thumbnail.jpg").getPath());
		assertEquals(180, thumb.getWidth());
		assertEquals(135, thumb.getHeight());
		// Time and address are written in light text at the bottom; the top stays blue.
		assertTrue(lightPixels(saved, 650, 750) > 100);
		assertEquals(0, lightPixels(saved, 0, 100));
		// The thumbnail carries no watermark in any of its 135 rows.
		assertEquals(0, lightPixels(thumb, 0, 135));
	}

	@Test
	public void unsavedCameraPhotoIsKept() throws Exception {
		PhotoActivity photo = start("1", "", 0);
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		File shot = photo.tempFile;
		shoot(camera);
		// the target cannot be written
		assertTrue(new File(dir, "p1.jpg").mkdirs());
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
		waitFinished(photo);

		assertTrue(shot.exists());
		assertEquals(0, storedNames("4").length);
	}

	@Test
	public void chooserCameraPhotoArrivesAtTheRecreatedScreen() throws Exception {
		// photosource "0" opens the choice dialog, whose buttons are clicked through ShadowDialog.
		PhotoActivity photo = start("0", "0", 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.avatar_edit_camera).performClick();
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		shoot(camera);
		// The activity is recreated between the capture and its result, so the result goes to the
		// new instance, which must still know where the shot was written.
		photo = controller.recreate().get();
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
		waitFinished(photo);

		assertArrayEquals(new String[]{"p1.jpg", "p1_thumbnail.jpg"}, storedNames("4"));
	}

	@Test
	public void twoAlbumPhotosAreNumbered() throws Exception {
		// Two pictures, 800x600 and 300x400; FakeMedia is registered under the media authority and
		// returns both paths for any query.
		FakeMedia.paths = new String[]{file("a.jpg", 800, 600), file("b.jpg", 300, 400)};
		Robolectric.buildContentProvider(FakeMedia.class).create("media");
		PhotoActivity photo = start("0", "0", 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.avatar_edit_album).performClick();
		Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
		// The album screen is built from the pick intent; idling the looper lets it fill its grid
		// before the two items are ticked.
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, pick).setup().get();
		shadowOf(getMainLooper()).idle();
		GridView grid = album.findViewById(R.id.album_grid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		album.findViewById(R.id.album_ok_btn).performClick();
		// The album's result code and data are handed to PhotoActivity by hand.
		shadowOf(photo).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		waitFinished(photo);

		// With two pictures, each name gets a (n) suffix before the extension, counting from 1,
		// and its own thumbnail.
		assertArrayEquals(new String[]{"p1(1).jpg", "p1(1)_thumbnail.jpg", "p1(2).jpg", "p1(2)_thumbnail.jpg"},
				storedNames("4"));
		// The 300-wide picture keeps its width, while the 800-wide one still gets a 180-wide
		// thumbnail.
		assertEquals(300, BitmapFactory.decodeFile(new File(dir, "p1(2).jpg").getPath()).getWidth());
		assertEquals(180, BitmapFactory.decodeFile(new File(dir, "p1(1)_thumbnail.jpg").getPath()).getWidth());
	}

	@Test
	public void nothingChosenGives888() {
		FakeMedia.paths = new String[]{file("a.jpg", 80, 60)};
		Robolectric.buildContentProvider(FakeMedia.class).create("media");
		PhotoActivity photo = start("0", "0", 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.avatar_edit_album).performClick();
		Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, pick).setup().get();
		album.findViewById(R.id.album_ok_btn).performClick();
		shadowOf(photo).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

		// With nothing ticked, the result code must be 888, the activity must finish and no row
		// may be stored.
		assertEquals(888, shadowOf(photo).getResultCode());
		assertTrue(photo.isFinishing());
		assertEquals(0, storedNames("4").length);
	}

	@Test
	public void videoIsCopiedAsMp4() throws Exception {
		// FakeMedia answers the video URI given in recordVideo with this file's path.
		File recorded = new File(app.getFilesDir(), "DCIM/v1.3gp");
		recorded.getParentFile().mkdirs();
		Files.write(recorded.toPath(), "recorded video".getBytes("UTF-8"));
		FakeMedia.paths = new String[]{recorded.getPath()};
		Robolectric.buildContentProvider(FakeMedia.class).create("media");
		// a copy that fails keeps the recording
		File blocked = new File(dir, "p1.mp4");
		// A directory at p1.mp4 makes the first copy fail; the recording must stay and nothing be
		// stored, then the directory is removed for the second run.
		assertTrue(blocked.mkdirs());
		recordVideo();
		assertTrue(recorded.exists());
		assertEquals(0, storedNames("").length);
		assertTrue(blocked.delete());

		// The second run copies the bytes to p1.mp4, deletes the source and stores the row, which
		// is found under an empty qIndex rather than 4.
		assertEquals(888, shadowOf(recordVideo()).getResultCode());
		assertEquals("recorded video", new String(Files.readAllBytes(new File(dir, "p1.mp4").toPath()), "UTF-8"));
		assertFalse(recorded.exists());
		assertArrayEquals(new String[]{"p1.mp4"}, storedNames(""));
	}

	private PhotoActivity recordVideo() throws InterruptedException {
		PhotoActivity photo = start("0", "1", 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.avatar_edit_recording).performClick();
		Intent video = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
		// The result data carries a content URI, which the activity resolves through FakeMedia to
		// the recording's path.
		shadowOf(photo).receiveResult(video, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/video/media/1")));
		waitFinished(photo);
		return photo;
	}

	/** The camera writes a plain blue 2000x1500 picture through the content URI it was given. */
	private void shoot(Intent camera) throws Exception {
		// EXTRA_OUTPUT is the URI the activity gave the camera; writing through the content
		// resolver fills the file behind it.
		OutputStream out = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		picture(2000, 1500).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private PhotoActivity start(String photosource, String opt, int waterMark) {
		UploadFeed feed = new UploadFeed();
		feed.setUuid("f1");
		feed.setUserId("u1");
		feed.setSurveyId("s1");
		feed.setPath(dir.getPath());
		feed.setName("p1.jpg");
		Question question = new Question();
		question.qIndex = 4;
		// Every test uses this same feed, so files always land in dir and take their names from
		// p1.jpg.
		Intent intent = new Intent(app, PhotoActivity.class).putExtra("photo", feed).putExtra("question", question)
				.putExtra("photosource", photosource).putExtra("opt", opt)
				.putExtra("water_mark", waterMark).putExtra("water_mark_address", "Xuhui, Shanghai");
		controller = Robolectric.buildActivity(PhotoActivity.class, intent).setup();
		return controller.get();
	}

	/** The save tasks work off the main thread and post their end to it. */
	private static void waitFinished(Activity activity) throws InterruptedException {
		// Up to 400 rounds of 25 ms, about 10 s: the sleep lets the background save run, and
		// idle() runs what it posted to the main thread.
		for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
			Thread.sleep(25);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
	}

	private String[] storedNames(String qIndex) {
		ArrayList<String> names = new ArrayList<String>();
		for (UploadFeed f : app.dbService.queryQuestionPhoto(qIndex, "u1")) {
			// Every stored row must point at dir and have a non-zero size, so a row for an empty
			// or missing file fails here.
			assertEquals(dir.getPath(), f.getPath());
			assertTrue(f.getSize() > 0);
			names.add(f.getName());
		}
		return names.toArray(new String[0]);
	}

	private static Bitmap picture(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		return b;
	}

	private String file(String name, int w, int h) {
		File f = new File(app.getFilesDir(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			picture(w, h).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return f.getPath();
	}

	private static int lightPixels(Bitmap b, int fromY, int toY) {
		int n = 0;
		// Scans whole rows from fromY inclusive to toY exclusive.
		for (int y = fromY; y < toY; y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (Color.red(b.getPixel(x, y)) > 150)
					n++;
		return n;
	}

	/** Stands in for the phone's media store: every query lists the paths given. */
	public static class FakeMedia extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider itself; each test sets it before
		 * create().
		 */
		static String[] paths = new String[0];

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the DATA column, holding file paths; the uri, projection, selection and order
			// are all ignored.
			MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
			for (String p : paths)
				c.addRow(new Object[]{p});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
