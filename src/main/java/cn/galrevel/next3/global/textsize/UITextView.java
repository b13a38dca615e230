/*
 * AppCompatTextView subclass that adds no behaviour of its own. Its constructors forward directly
 * to the parent, covering creation in code and inflation from layout XML, with or without a
 * default style.
 */
package cn.galrevel.next3.global.textsize;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view; screens register it with TextSizeManager.
 */
public class UITextView extends AppCompatTextView {

	public UITextView(Context context) {
		super(context);
	}

	public UITextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UITextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
