package cn.galrevel.next3.ui.activity;

import cn.galrevel.next3.R;

/**
 * The settings screen: its title and a back control; its content lies outside this code.
 */
public class SettingActivity extends PlainActivity {

	public SettingActivity() {
		super(R.string.home_setting);
	}
}
