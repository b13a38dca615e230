package cn.galrevel.next3.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Builds the app's toasts; the caller shows them.
 */
public class Toasts {

	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
