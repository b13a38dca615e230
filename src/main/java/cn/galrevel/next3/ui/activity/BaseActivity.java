/*
 * Common setup that every screen runs in onCreate: a self reference, a Config, the server address,
 * registration with MainService, and then the subclass's init. MainService holds the activity from
 * onCreate to onDestroy, which is how task results reach it through refresh. The wait dialog is
 * created on first use and is shared by show and dismiss.
 */
package cn.galrevel.next3.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.galrevel.next3.R;
import cn.galrevel.next3.main.MainService;
import cn.galrevel.next3.util.Config;
import cn.galrevel.next3.util.permission.PermissionUtils;
import cn.galrevel.next3.view.CustomProgressDialog;

/**
 * Base of the app's screens: settings, the survey server's address, a wait dialog, and the
 * results of MainService's tasks (refresh).
 */
public abstract class BaseActivity extends AppCompatActivity {

	public BaseActivity mActivity;
	public Config cfg;
	/** The server ("host:port") of the free surveys and of the paid (authorised) ones. */
	public String freeIp;
	public String payIp;

	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		cfg = new Config(this);
		// The setting "server_address" overrides the resource value.
		freeIp = cfg.getString("server_address", getString(R.string.server_address));
		payIp = freeIp;
		MainService.addActivity(this);
		// init runs last, after cfg and the addresses are set, so subclasses can rely on them
		// there.
		init();
	}

	/** Runs at the end of onCreate. */
	public abstract void init();

	/** Receives a MainService task's result: param[0] the task id, param[1] the result. */
	public abstract void refresh(Object... param);

	public void show() {
		if (isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(getString(R.string.please_wait));
		}
		// Repeated show calls keep a single dialog visible.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismiss() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		// The activity is removed before super.onDestroy so MainService stops routing results to
		// it, and the dialog is closed so its window does not outlive the activity.
		MainService.removeActivity(this);
		dismiss();
		super.onDestroy();
	}
}
