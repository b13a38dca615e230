/*
 * Reads the QR image address through SpUtil, then downloads and decodes the image on a plain
 * background thread. It returns to the UI thread to show either the bitmap or a toast. Any
 * failure, whether an empty stored address, an open error or undecodable data, ends as a null
 * bitmap and the toast.
 */
package cn.galrevel.next3.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.galrevel.next3.R;
import cn.galrevel.next3.util.BaseLog;
import cn.galrevel.next3.util.NetService;
import cn.galrevel.next3.util.SpUtil;
import cn.galrevel.next3.view.Toasts;

import java.io.InputStream;

/**
 * Shows the user's QR code image, fetched from the stored "QrcodeUrl".
 */
public class ShowUserRQActivity extends BaseActivity {

	private static final String TAG = ShowUserRQActivity.class.getSimpleName();
	private ImageView ivUserRq;

	@Override
	public void init() {
		setContentView(R.layout.show_user_rq_activity);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivUserRq = (ImageView) findViewById(R.id.user_rq_iv);
		final String url = (String) SpUtil.getParam(this, "QrcodeUrl", "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					// Network access and decoding stay off the main thread, where Android forbids
					// network calls.
					InputStream in = NetService.openUrl(url, null, "GET");
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					BaseLog.w(TAG, "QR image: " + e);
				}
				final Bitmap result = bitmap;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The download may finish after the user has left; a finishing activity
						// gets neither the image nor the toast.
						if (isFinishing()) {
							return;
						}
						if (result != null) {
							ivUserRq.setImageBitmap(result);
						} else {
							Toasts.makeText(ShowUserRQActivity.this, R.string.image_null, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void refresh(Object... param) {

	}
}
