/*
 * Plain screen whose only specific part is its title, the survey list string.
 */
package cn.galrevel.next3.ui.activity;

import cn.galrevel.next3.R;

/**
 * The survey list screen: its title and a back control; its content lies outside this code.
 */
public class FragmentMain extends PlainActivity {

	public FragmentMain() {
		super(R.string.home_survey_list);
	}
}
