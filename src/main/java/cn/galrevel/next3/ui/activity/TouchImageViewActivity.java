package cn.galrevel.next3.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.galrevel.next3.R;
import cn.galrevel.next3.view.Toasts;

/**
 * Shows the picture whose path is the extra "titleimgname", fitted to the screen; two fingers
 * zoom it (1x to 5x) and one finger moves it. A path that holds no picture gives a toast and
 * closes the screen.
 */
public class TouchImageViewActivity extends AppCompatActivity {

	private static final float MAX_SCALE = 5f;

	private ImageView ivImage;
	private Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	/** Zoom relative to the fitted picture. */
	private float scale = 1f;
	private float lastX, lastY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touch_image_view);
		ivImage = (ImageView) findViewById(R.id.touch_image_iv);
		String path = getIntent().getStringExtra("titleimgname");
		bitmap = null == path ? null : BitmapFactory.decodeFile(path);
		if (null == bitmap) {
			Toasts.makeText(this, R.string.image_null, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		ivImage.setImageBitmap(bitmap);
		scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
				scale *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				ivImage.setImageMatrix(matrix);
				return true;
			}
		});
		ivImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (ImageView.ScaleType.MATRIX != ivImage.getScaleType()) {
					// Zooming starts from the fitted picture as it is drawn now.
					matrix.set(ivImage.getImageMatrix());
					ivImage.setScaleType(ImageView.ScaleType.MATRIX);
					ivImage.setImageMatrix(matrix);
				}
				scaleDetector.onTouchEvent(event);
				if (MotionEvent.ACTION_DOWN == event.getActionMasked()) {
					lastX = event.getX();
					lastY = event.getY();
				} else if (MotionEvent.ACTION_MOVE == event.getActionMasked() && 1 == event.getPointerCount()
						&& !scaleDetector.isInProgress()) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					ivImage.setImageMatrix(matrix);
					lastX = event.getX();
					lastY = event.getY();
				} else if (MotionEvent.ACTION_POINTER_UP == event.getActionMasked()) {
					// The finger left on the screen goes on moving the picture from where it is.
					int rest = 0 == event.getActionIndex() ? 1 : 0;
					lastX = event.getX(rest);
					lastY = event.getY(rest);
				}
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != bitmap) {
			ivImage.setImageDrawable(null);
			bitmap.recycle();
			bitmap = null;
		}
	}
}
