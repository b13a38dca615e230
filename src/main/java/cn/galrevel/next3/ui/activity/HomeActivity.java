/*
 * Builds the home screen's sliding layout in code. Three views are created, given the ids the
 * fragment transaction targets, and handed to SlidingMenu before the fragments are committed into
 * them. The static isHide flag is the shared record of whether the left menu is shut, written both
 * here and by SlidingMenu. skipActivity opens another screen with the right and left slide
 * animations.
 */
package cn.galrevel.next3.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import cn.galrevel.next3.R;
import cn.galrevel.next3.ui.slide.CenterFagment;
import cn.galrevel.next3.ui.slide.LeftFragment;
import cn.galrevel.next3.ui.slide.SlidingMenu;

/**
 * The home screen: a SlidingMenu with LeftFragment as its left menu, CenterFagment in the centre
 * and an empty right panel.
 */
public class HomeActivity extends BaseActivity {

	/**
	 * True while the left menu is shut. SlidingMenu sets it when a drag settles, showLeft when a
	 * click toggles the menu.
	 */
	public static boolean isHide = true;

	private SlidingMenu mSlidingMenu;
	private LeftFragment leftFragment;
	private FrameLayout leftView;
	private FrameLayout centerView;

	@Override
	public void init() {
		setContentView(R.layout.home_activity);
		// The flag is reset on every creation because a static field outlives the activity, and a
		// new screen starts with the menu shut.
		isHide = true;
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		leftView = new FrameLayout(this);
		// The ids must be set before the transaction below, which finds its containers by them.
		leftView.setId(R.id.home_left_frame);
		centerView = new FrameLayout(this);
		centerView.setId(R.id.home_center_frame);
		// The centre covers the menu until it is scrolled away, so it must not be see-through.
		centerView.setBackgroundColor(Color.WHITE);
		View rightView = new View(this);
		mSlidingMenu.addViews(leftView, centerView, rightView);

		leftFragment = new LeftFragment(this);
		mSlidingMenu.setLeftFragment(leftFragment);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.home_left_frame, leftFragment)
				.replace(R.id.home_center_frame, new CenterFagment())
				.commit();
	}

	/**
	 * Opens the left menu when it is shut and shuts it when it is open. SlidingMenu.showLeftView
	 * only moves the centre, so the menu entries' clickability and isHide are set here.
	 */
	public void showLeft() {
		// The centre's scroll tells the state: 0 means shut, and minus the menu width means fully
		// open, e.g. -300 for a 300 px menu. Any position in between, such as mid-drag, leaves
		// isHide and the entries unchanged, and only showLeftView runs.
		int scrollX = centerView.getScrollX();
		if (scrollX == 0) {
			isHide = false;
			leftFragment.onChange(true);
		} else if (scrollX == -leftView.getWidth()) {
			isHide = true;
			leftFragment.onChange(false);
		}
		mSlidingMenu.showLeftView();
	}

	public void skipActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
		overridePendingTransition(R.anim.right, R.anim.left);
	}

	public void skipActivity(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
		overridePendingTransition(R.anim.right, R.anim.left);
	}

	@Override
	public void refresh(Object... param) {

	}
}
