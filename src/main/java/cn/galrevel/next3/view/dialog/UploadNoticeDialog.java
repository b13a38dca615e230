/*
 * Shows how many data records and attachments have not been uploaded. On confirm it opens one of
 * two upload screens, chosen by whether the stored "ak" parameter is non-empty. The dialog is
 * built once and reused until release. The message is rebuilt on every show from counts stored by
 * setShowData, so that call must come before show.
 */
package cn.galrevel.next3.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import cn.galrevel.next3.R;
import cn.galrevel.next3.ui.activity.NewUploadActivity;
import cn.galrevel.next3.ui.activity.UploadActivity;
import cn.galrevel.next3.util.SpUtil;
import cn.galrevel.next3.util.Util;

/**
 * 上传数据提示弹出框
 */
public class UploadNoticeDialog {
    private final static String TAG = UploadNoticeDialog.class.getSimpleName();

    private Context mContext;
    private AlertDialog mAlertDialog;

    /**
     * Both counts start at 0 and appear as 0 in the message if setShowData is never called.
     */
    private long xmlCount = 0;
    private long fileCount = 0;

    public UploadNoticeDialog(Context context) {
        this.mContext = context;
    }

    public void show() {
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(mContext)
                    .setContentView(getContentView())
                    .fullWidth()
                    .create();
            // 取消
            mAlertDialog.setOnClickListener(R.id.negativeButton, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAlertDialog.dismiss();
                }
            });
            // 立即上传
            mAlertDialog.setOnClickListener(R.id.positiveButton, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A non-empty "ak" value opens NewUploadActivity; otherwise UploadActivity
                    // opens.
                    String ak = (String) SpUtil.getParam(mContext, "ak", "");
                    if (!Util.isEmpty(ak)) {
                        // 跳转新的上传界面
                        Intent intent = new Intent(mContext, NewUploadActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        // 跳转旧的上传界面
                        Intent intent = new Intent(mContext, UploadActivity.class);
                        mContext.startActivity(intent);
                    }
                    mAlertDialog.dismiss();
                }
            });
        }
        // Runs on every show, so counts passed to setShowData between two shows appear in the
        // second one.
        setViewShow();
        mAlertDialog.show();
    }

    private void setViewShow() {
        // Below 1 record the data line is left out: counts (0, 3) show only the attachment line
        // with 3, while (2, 3) show both lines. Each count is wrapped in a red font tag and
        // rendered through Html.fromHtml.
        if (this.xmlCount < 1) {
            mAlertDialog.setText(R.id.message, Html.fromHtml("<br></br>" +
                    "数据需要上传后,才能在后台查看!<br></br>" +
                    "未上传附件 <font color='#ff0000'>" + this.fileCount + "</font> 个"));
        } else {
            mAlertDialog.setText(R.id.message, Html.fromHtml("<br></br>" +
                    "数据需要上传后,才能在后台查看!<br></br>" +
                    "未上传数据 <font color='#ff0000'>" + this.xmlCount + "</font> 个<br></br>" +
                    "未上传附件 <font color='#ff0000'>" + this.fileCount + "</font> 个"));
        }
    }

    /**
     * Only stores the counts; the message changes at the next show.
     */
    public void setShowData(long xmlCount, long fileCount) {
        this.xmlCount = xmlCount;
        this.fileCount = fileCount;
    }

    /**
     * Dismisses and drops the dialog, so the next show builds it and its listeners again.
     */
    public void release() {
        if (null != mAlertDialog) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    private int getContentView() {
        return R.layout.dialog_normal_layout;
    }

}
