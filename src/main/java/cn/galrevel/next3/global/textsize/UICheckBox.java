/*
 * AppCompatCheckBox subclass that adds no behaviour. Its three constructors pass straight to the
 * parent, so it can be created in code or inflated from layout XML.
 */
package cn.galrevel.next3.global.textsize;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The app's check box.
 */
public class UICheckBox extends AppCompatCheckBox {

	public UICheckBox(Context context) {
		super(context);
	}

	/**
	 * The two-argument form is the constructor that layout inflation calls.
	 */
	public UICheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UICheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
