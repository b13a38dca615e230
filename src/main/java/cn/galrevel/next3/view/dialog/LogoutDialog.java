package cn.galrevel.next3.view.dialog;

import android.content.Context;
import android.content.DialogInterface;

import cn.galrevel.next3.R;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.util.Config;

/**
 * 注销登录确认框: confirming clears the stored password and MyApp.userPwd, which is what the
 * menu reads as being logged in.
 */
public class LogoutDialog {

    private Context mContext;
    private androidx.appcompat.app.AlertDialog mAlertDialog;

    public LogoutDialog(Context context) {
        this.mContext = context;
    }

    public void show() {
        if (mAlertDialog == null) {
            mAlertDialog = new androidx.appcompat.app.AlertDialog.Builder(mContext)
                    .setMessage(R.string.home_logout_confirm)
                    .setPositiveButton(R.string.home_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new Config(mContext).putString("userPsd", "");
                            MyApp.instance().userPwd = "";
                        }
                    })
                    .setNegativeButton(R.string.home_cancel, null)
                    .create();
        }
        mAlertDialog.show();
    }

    public void release() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }
}
