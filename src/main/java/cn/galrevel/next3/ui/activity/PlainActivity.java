/*
 * Shared base for screens that differ only in their title. Each subclass passes a string resource
 * id to the constructor, and init inflates the common layout, sets that title and makes the back
 * control finish the activity.
 */
package cn.galrevel.next3.ui.activity;

import android.view.View;
import android.widget.TextView;

import cn.galrevel.next3.R;

/**
 * A screen whose content lies outside this code: its title and a back control.
 */
public abstract class PlainActivity extends BaseActivity {

	private final int titleId;

	protected PlainActivity(int titleId) {
		this.titleId = titleId;
	}

	@Override
	public void init() {
		setContentView(R.layout.plain_activity);
		((TextView) findViewById(R.id.title_text)).setText(titleId);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void refresh(Object... param) {

	}
}
