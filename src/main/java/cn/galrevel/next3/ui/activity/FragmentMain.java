package cn.galrevel.next3.ui.activity;

import android.view.View;
import android.widget.TextView;

import cn.galrevel.next3.R;

/**
 * The survey list screen: its title and a back control; its content lies outside this code.
 */
public class FragmentMain extends BaseActivity {

	@Override
	public void init() {
		setContentView(R.layout.plain_activity);
		((TextView) findViewById(R.id.title_text)).setText(R.string.home_survey_list);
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
