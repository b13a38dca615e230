/*
 * Stateless keyboard helpers: one tests whether a touch lies outside a focused text box, and the
 * other asks the input method service to hide the keyboard of a view's window.
 */
package cn.galrevel.next3.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardsUtils {

	/**
	 * True when the focused view is a text box and the touch falls outside it.
	 */
	public static boolean isShouldHideKeyBord(View v, MotionEvent ev) {
		if (v instanceof EditText) {
			int[] location = {0, 0};
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int right = left + v.getWidth();
			int bottom = top + v.getHeight();
			// The comparisons are strict, so a touch exactly on an edge counts as outside and
			// hides the keyboard.
			return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
		}
		return false;
	}

	/** Hides the soft keyboard shown for the view. */
	public static void hintKeyBoards(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
