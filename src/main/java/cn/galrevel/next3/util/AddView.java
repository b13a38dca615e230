/*
 * Shows locally stored photos for a question as a row of tappable image views. addPhotoView reads
 * the user's photo records from the database and wraps a new horizontal LinearLayout in a
 * HorizontalScrollView. It then calls addImageView only for paths that contain "_thumbnail".
 * addImageView decodes the image into a fixed-size ImageView and sets a click that opens
 * TouchImageViewActivity with the path and watermark flag.
 */
package cn.galrevel.next3.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galrevel.next3.bean.UploadFeed;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.ui.activity.TouchImageViewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class AddView {

	public static void addImageView(final Context context,
			LinearLayout linearLayout, String path, final int waterMark, final String qimage) {
		BaseLog.v("addImageView:path=" + path);
		ImageView imageView = new ImageView(context);
		// Each view gets a fixed 180x180 slot whatever the source image size.
		android.view.ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
				/* measuredWidth */180, /* measuredHeight */180);
		imageView.setLayoutParams(params);
		// 图片
		Bitmap bt = null;
		// Any failure, such as a missing file, is caught and printed so the view is still added.
		// If the first open fails, bt stays null.
		try {
			// 加载本地图片
			File thumbnailFile = new File(path);
			FileInputStream in = new FileInputStream(thumbnailFile);
			bt = BitmapFactory.decodeStream(in, null, null);
			in.close();
			// The bitmap finally shown is decoded from the file named without "_thumbnail". If
			// opening that file throws, bt keeps the thumbnail decode from above.
			String namePath = path.replace("_thumbnail", "");
			File file_pic = new File(namePath);
			in = new FileInputStream(file_pic);
			bt = BitmapFactory.decodeStream(in, null, null);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When nothing decoded, the ImageView is added empty but still opens the viewer on tap.
		if (bt != null) {
		// Scales to exactly 150x180 without keeping the aspect ratio, so a 1000x500 photo is
		// stretched to a portrait shape.
		imageView.setImageBitmap(Bitmap.createScaledBitmap(bt, 150, 180,
					true));
		}

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TouchImageViewActivity.class);
				Bundle bundle = new Bundle();
				// The viewer receives the path that was passed in, which is the thumbnail path,
				// not the derived full-size path. The keys must match what the activity reads.
				bundle.putString("titleimgname", path);
				bundle.putInt("water_mark", waterMark);
				BaseLog.w("AddView：waterMark"+waterMark);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		// Appended at the end, so the display order follows the caller's loop.
		linearLayout.addView(imageView);
	}

	/**
	 * AddView :added in examination page and photo travelogue page
	 * 
	 * @Title: addPhotoView
	 * @param mApp
	 * @param qid
	 * @param userId
	 * @param context
	 * @param linearLayout
	 * @param waterMark
	 * @param qimage
	 */
	public static void addPhotoView(MyApp mApp, String qid, String userId,
			Context context, LinearLayout linearLayout, int waterMark, String qimage) {
		// Each call rebuilds the strip from current database records rather than stacking a second
		// copy.
		linearLayout.removeAllViews();// 防止多次重复调用有bug
		ArrayList<UploadFeed> photoList = mApp.dbService.queryQuestionPhoto(qid, userId);
		// With no records the container is left empty after the clear above.
		if (photoList.size() > 0) {
			HorizontalScrollView scrollView = new HorizontalScrollView(context);
			scrollView.setVerticalScrollBarEnabled(false);
			scrollView.setHorizontalScrollBarEnabled(false);

			LinearLayout layout1 = new LinearLayout(context);
			android.view.ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout1.setLayoutParams(params);

			for (int i = 0; i < photoList.size(); i++) {
				UploadFeed feed = photoList.get(i);
				String path = feed.getPath() + File.separatorChar
						+ feed.getName();
				// Only thumbnail records become views. The full-size file is found by stripping
				// "_thumbnail", so a thumbnail/full pair yields one view.
				if (path.contains("_thumbnail"))// 是缩略图才显示，方便控制显示方式
					addImageView(context, layout1, path, waterMark, qimage);
			}
			// HorizontalScrollView accepts a single direct child, so all views go into layout1
			// first.
			scrollView.addView(layout1);
			linearLayout.addView(scrollView);
		}
	}


}
