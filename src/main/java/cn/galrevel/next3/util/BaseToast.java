/*
 * Shows messages through one shared Toast, so a new message replaces the text of the current one
 * instead of queueing another. Each show call posts its work to the UI thread through
 * BackgroundTasks.
 */
package cn.galrevel.next3.util;

import android.widget.TextView;
import android.widget.Toast;

import cn.galrevel.next3.global.MyApp;

/**
 * 本类是用来重复使用Toast作用的
 * 
 */
public class BaseToast {
	
	private BaseToast() {
	}
	
	/**
	 * Created lazily with the application context. Its duration is fixed at creation, so a long
	 * call after the first short one still shows briefly.
	 */
	private static Toast	mToast;
	public static TextView textView;

	// 提示信息比较多使用该方法
	public static void showLongToast(final String tips) {
		
		
		BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mToast != null) {
					// Reuse changes only the text, not the duration.
					mToast.setText(tips);
				} else {
					mToast = Toast.makeText(MyApp.instance(), tips, Toast.LENGTH_LONG);
				}
				
				mToast.show();
			}
		});
		
		
	}

	public static void showLongToast(final int stringid) {
		
		BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mToast != null) {
					mToast.setText(stringid);
				} else {
					mToast = Toast.makeText(MyApp.instance(), stringid,
									Toast.LENGTH_LONG);
				}
				
				mToast.show();
			}
			
		});
		
	}

	public static void showShortToast(final String tips) {
		
		
		BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mToast != null) {
					mToast.setText(tips);
				} else {
					mToast = Toast.makeText(MyApp.instance(), tips, Toast.LENGTH_SHORT);
				}
				
				mToast.show();
			}
		});
		
		
	}

	public static void showShortToast(final int stringid) {
		
		BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mToast != null) {
					mToast.setText(stringid);
				} else {
					mToast = Toast.makeText(MyApp.instance(), stringid, Toast.LENGTH_SHORT);
				}
				
				mToast.show();
			}
		});
		
	}

	public static void cancel() {
		if (mToast != null) {
			// Runs on the calling thread, and the reference is kept, so later calls reuse this
			// toast.
			mToast.cancel(); // 想要关闭那个退出Toast的提示，首先保持一个Toast的全局引用
		}
	}
}
