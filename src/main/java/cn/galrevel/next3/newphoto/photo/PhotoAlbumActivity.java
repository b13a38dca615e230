/*
 * Builds the photo list once, before the adapter is attached, so grid positions index directly
 * into photos both for display and for the final selection. The GridView in multiple-choice mode
 * is the only holder of tick state. The click listener and getView just copy that state into each
 * cell's CheckBox. Previews are decoded from file, with a size cap, every time a cell is bound.
 */
package cn.galrevel.next3.newphoto.photo;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cn.galrevel.next3.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the photos in the phone's picture folders (MediaStore), newest first, and lets the user
 * tick several. "OK" returns the ticked ones, in list order, as the ParcelableArrayList
 * "fileNames" of {@link Item}s with RESULT_OK; with nothing ticked, or on back, the result is
 * RESULT_CANCELED.
 */
public class PhotoAlbumActivity extends AppCompatActivity {

	/** Longest side, in pixels, of a grid preview. */
	private static final int PREVIEW_SIDE = 200;

	/**
	 * Filled only by loadPhotos. Index i is grid position i.
	 */
	private final ArrayList<Item> photos = new ArrayList<Item>();
	private GridView gvPhotos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		// Loaded before setAdapter, so the grid's first layout already sees the full list.
		loadPhotos();
		gvPhotos = (GridView) findViewById(R.id.album_grid);
		gvPhotos.setEmptyView(findViewById(R.id.album_empty_tv));
		// In this mode the grid toggles an item's checked state before calling onItemClick, so the
		// listener reads the new state.
		gvPhotos.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		gvPhotos.setAdapter(new PhotoAdapter());
		// The grid keeps the ticks (multiple choice); a click toggles one and its box follows.
		gvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((CheckBox) view.findViewById(R.id.album_item_cb)).setChecked(gvPhotos.isItemChecked(position));
			}
		});
		findViewById(R.id.album_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.album_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnChosen();
			}
		});
	}

	/** Existing image files known to MediaStore, newest first. */
	private void loadPhotos() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the list empty, and the empty view is shown instead.
		if (null == cursor) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				// Column 0 is DATA, the only column requested.
				String path = cursor.getString(0);
				// Rows whose path is null, or no longer points to a regular file, are skipped.
				if (null != path && new File(path).isFile()) {
					photos.add(new Item(path));
				}
			}
		} finally {
			cursor.close();
		}
	}

	private void returnChosen() {
		ArrayList<Item> chosen = new ArrayList<Item>();
		// Null is guarded against, in which case nothing counts as ticked.
		SparseBooleanArray checked = gvPhotos.getCheckedItemPositions();
		// Walking positions in order keeps the list's newest-first order, whatever order the user
		// ticked in.
		for (int i = 0; i < photos.size(); i++) {
			if (null != checked && checked.get(i)) {
				chosen.add(photos.get(i));
			}
		}
		if (chosen.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putParcelableArrayListExtra("fileNames", chosen);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	private final class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are recycled, so both the image and the box are set on every bind. Otherwise a
			// cell would show the previous position's picture or tick.
			View view = convertView;
			if (null == view) {
				view = getLayoutInflater().inflate(R.layout.photo_album_item, parent, false);
			}
			ImageView iv = (ImageView) view.findViewById(R.id.album_item_iv);
			CheckBox cb = (CheckBox) view.findViewById(R.id.album_item_cb);
			iv.setImageBitmap(decodePreview(photos.get(position).getPhotoPath()));
			cb.setChecked(gvPhotos.isItemChecked(position));
			return view;
		}
	}

	/** The picture decoded at a power-of-two sample size near the preview size, or null. */
	private static Bitmap decodePreview(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while halving again still leaves at least PREVIEW_SIDE. For a
		// 1600x1200 image the sizes 800, 400 and 200 pass and 100 fails, so the sample is 8 and
		// the preview is 200x150. If the bounds cannot be read, the sample stays 1.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= PREVIEW_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		// Returns null when the file cannot be decoded, and the cell then shows no image.
		return BitmapFactory.decodeFile(path, opts);
	}
}
