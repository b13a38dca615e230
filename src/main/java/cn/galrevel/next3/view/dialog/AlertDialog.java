package cn.galrevel.next3.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.galrevel.next3.R;

/**
 * A dialog showing a given layout, with helpers to reach its views by id.
 */
public class AlertDialog extends Dialog {

	private View mContentView;

	private AlertDialog(Context context) {
		super(context, R.style.CoreDialog);
	}

	public View getViewById(int viewId) {
		return mContentView.findViewById(viewId);
	}

	public void setOnClickListener(int viewId, View.OnClickListener listener) {
		getViewById(viewId).setOnClickListener(listener);
	}

	public void setText(int viewId, CharSequence text) {
		((TextView) getViewById(viewId)).setText(text);
	}

	public static class Builder {
		private final Context mContext;
		private int mLayoutId;
		private boolean mFullWidth;
		private boolean mCancelable = true;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setContentView(int layoutId) {
			mLayoutId = layoutId;
			return this;
		}

		/** The dialog takes the whole width of the screen. */
		public Builder fullWidth() {
			mFullWidth = true;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public AlertDialog create() {
			AlertDialog dialog = new AlertDialog(mContext);
			dialog.mContentView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
			dialog.setContentView(dialog.mContentView);
			dialog.setCancelable(mCancelable);
			if (mFullWidth) {
				Window window = dialog.getWindow();
				if (window != null) {
					window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			}
			return dialog;
		}
	}
}
