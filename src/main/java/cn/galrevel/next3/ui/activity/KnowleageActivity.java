package cn.galrevel.next3.ui.activity;

import cn.galrevel.next3.R;

/**
 * The knowledge screen: its title and a back control; its content lies outside this code.
 */
public class KnowleageActivity extends PlainActivity {

	public KnowleageActivity() {
		super(R.string.home_knowleage);
	}
}
