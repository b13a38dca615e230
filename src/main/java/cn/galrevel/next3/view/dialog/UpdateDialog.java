/*
 * Shows an update dialog filled from an Application record and offers two ways to update. The
 * update button starts an in-app download through UpdateTask, and its callback writes progress
 * into the bar and counter text. The other button opens getNewPath in an external viewer. Views
 * are looked up once, when the dialog is first created, but click listeners are set on every show.
 * isDownLoading and updateTask are shared by the buttons, the task callback and release. apkFile
 * holds the downloaded file for insTallAPK.
 */
package cn.galrevel.next3.view.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galrevel.next3.R;
import cn.galrevel.next3.bean.Application;
import cn.galrevel.next3.ui.activity.BaseActivity;
import cn.galrevel.next3.util.BaseLog;
import cn.galrevel.next3.util.StringUtils;
import cn.galrevel.next3.util.Util;
import cn.galrevel.next3.util.update.UpdateTask;

import java.io.File;

/**
 * 软件更新弹窗
 */

public class UpdateDialog {
    private static final String TAG = UpdateDialog.class.getSimpleName();
    private AlertDialog mAlertDialog;
    private BaseActivity mContext;
    /**
     * Supplies the content and notice texts, the version, the isNeedUpdate flag and the new
     * download path.
     */
    private Application updateInfo;
    private TextView notice;
    private TextView content;

    private ProgressBar progressBar = null;
    private TextView progressInfo = null;
    private TextView progressDesc = null;
    private Button btnUpdate;
    private Button btnUpdateNew;

    private UpdateTask updateTask = null;
    private File apkFile;
    /**
     * Set on the update click before the task starts, and cleared on completion or cancel; release
     * and the cancel button check it before cancelling the task.
     */
    private boolean isDownLoading = false;

    public UpdateDialog(BaseActivity context, Application info) {
        this.mContext = context;
        this.updateInfo = info;
    }

    public void show() {
        BaseLog.i(TAG, "展示更新弹窗");
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(mContext)
                    .setContentView(getContentView())
                    .fullWidth()
                    .setCancelable(true)
                    .create();
            // These lookups run only when the dialog is first created, because the dialog object
            // is kept between shows.
            progressBar = (ProgressBar) mAlertDialog.findViewById(R.id.progressBar);
            progressInfo = (TextView) mAlertDialog.findViewById(R.id.progressInfo);
            progressDesc = (TextView) mAlertDialog.findViewById(R.id.progressDesc);
            btnUpdate = (Button) mAlertDialog.findViewById(R.id.update_ok_btn);
            content = (TextView) mAlertDialog.findViewById(R.id.content);
            notice = (TextView) mAlertDialog.findViewById(R.id.notice);
            btnUpdateNew = (Button) mAlertDialog.findViewById(R.id.update_to_new);
        }
        // Listeners are registered on every call to show, not only when the dialog is created.
        mAlertDialog.setOnClickListener(R.id.update_ok_btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDownLoading = true;
                BaseLog.i(TAG, "updateAPP()");
                updateAPP();
            }
        });
        mAlertDialog.setOnClickListener(R.id.update_to_new, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到下载的地址进行更新
                mAlertDialog.dismiss();
                // The new path is parsed as a URI and passed to ACTION_VIEW;
                // FLAG_ACTIVITY_NEW_TASK is added to the intent.
                Uri uri = Uri.parse(updateInfo.getNewPath());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        mAlertDialog.setOnClickListener(R.id.update_cancel_btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A task is cancelled only after a download was started; a finished download has
                // already cleared both the flag and updateTask in onPostExecute.
                if (isDownLoading) {
                    updateTask.cancel();
                    updateTask = null;
                }
                isDownLoading = false;
                mAlertDialog.dismiss();
            }
        });
        BaseLog.v("开始更新 ");
        setViewShow();
        mAlertDialog.show();
    }

    /**
     * 更新应用程序
     */
    private void updateAPP() {
        BaseLog.v("系统version = " + Build.VERSION.RELEASE);
        if (updateTask == null) {
            // An AsyncTask can execute only once. The finished task is therefore dropped in
            // onPostExecute, a cancelled one on cancel, and the next click builds a new one.
            updateTask = new UpdateTask(mContext, this.updateInfo, new UpdateTask.UpdateCallback() {
                @Override
                public void onPostExecute(File result) {
                    // Keeps the file for insTallAPK and clears the task, so a later update click
                    // creates a fresh UpdateTask.
                    isDownLoading = false;
                    apkFile = result;
                    updateTask = null;
                    mAlertDialog.dismiss();
                }

                @Override
                public void onProgressUpdate(Integer... values) {
                    // The text shows the first value over the second; for 512 and 2048 it reads
                    // "512/2048" and the bar gets (512*100)/2048 = 25. The check skips the bar
                    // when the second value is 0, avoiding division by zero.
                    progressInfo.setText(values[0] + "/" + values[1]);
                    if (values[1] > 0) {
                        progressBar.setProgress((values[0] * 100) / values[1]);
                    }
                }
            });
        }
        // A click while the task is running starts nothing new; the button is made unclickable
        // before execute.
        if (!AsyncTask.Status.RUNNING.equals(updateTask.getStatus())) {
            // 下载apk
            btnUpdate.setClickable(false);
            updateTask.execute();
        }
    }

    /**
     * 设置界面显示信息
     */
    private void setViewShow() {
        // 版本描述
        String content = this.updateInfo.getContent();
        // When the text is empty the view keeps its layout visibility and old text.
        if (!Util.isEmpty(content)) {
            // Turns the two-character sequence backslash-n into real line breaks, so "a\\nb" is
            // shown on two lines.
            content = content.replace("\\n", "\n");
            this.content.setText(content);
            this.content.setVisibility(View.VISIBLE);
        }
        String notice = this.updateInfo.getNotice();
        if (!Util.isEmpty(notice)) {
            notice = notice.replace("\\n", "\n");
            this.notice.setText(notice);
            this.notice.setVisibility(View.VISIBLE);
        }
        // 版本
        progressBar.setProgress(0);
        // The version is formatted as a string into the version_info resource; the counter starts
        // at "0/0" and the bar at 0.
        progressDesc.setText(mContext.getResources().getString(R.string.version_info, String.valueOf(this.updateInfo.getVersion())));
        progressInfo.setText("0/0");
        // Without isNeedUpdate only the update button is hidden; the progress views keep their
        // current visibility.
        if (updateInfo.isNeedUpdate()) {
            this.btnUpdate.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressInfo.setVisibility(View.VISIBLE);
        } else {
            this.btnUpdate.setVisibility(View.GONE);
        }
        // 跳转到新下载apk的地址进行更新
        if (!StringUtils.isEmpty(this.updateInfo.getNewPath())) {
            this.btnUpdateNew.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressInfo.setVisibility(View.GONE);
        } else {
            this.btnUpdateNew.setVisibility(View.GONE);
        }
    }

    /**
     * 安装应用
     */
    public void insTallAPK() {
        // apkFile is assigned only in onPostExecute, so this does nothing until a download has
        // finished.
        if (apkFile != null) {
            Application.openFile(mContext, apkFile);
        }
    }

    public void release() {
        // A started download is cancelled, then the dialog is dismissed and dropped, and the next
        // show looks up all views again.
        if (isDownLoading && updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
        if (null != mAlertDialog) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    private int getContentView() {
        return R.layout.update_dialog;
    }
}
