/*
 * Decodes a local image file named by an intent extra and shows it, or toasts and closes at once
 * when the extra is absent or the file cannot be decoded. It extends AppCompatActivity directly,
 * so it skips BaseActivity's setup: it is never registered with MainService and has no init or
 * refresh.
 */
package cn.galrevel.next3.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.galrevel.next3.R;
import cn.galrevel.next3.view.Toasts;

/**
 * Shows the picture whose path is the extra "titleimgname", fitted to the screen. A path that holds
 * no picture gives a toast and closes the screen.
 */
public class TouchImageViewActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touch_image_view);
		String path = getIntent().getStringExtra("titleimgname");
		Bitmap bitmap = null == path ? null : BitmapFactory.decodeFile(path);
		if (null == bitmap) {
			Toasts.makeText(this, R.string.image_null, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.touch_image_iv)).setImageBitmap(bitmap);
	}
}
