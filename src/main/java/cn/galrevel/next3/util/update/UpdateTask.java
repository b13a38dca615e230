package cn.galrevel.next3.util.update;

import android.os.AsyncTask;

import cn.galrevel.next3.bean.Application;
import cn.galrevel.next3.bean.HttpBean;
import cn.galrevel.next3.ui.activity.BaseActivity;
import cn.galrevel.next3.util.BaseLog;
import cn.galrevel.next3.util.NetService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads the new APK at {@link Application#getPath()} (the address the version info gives),
 * reports its progress and hands the finished file to the installer.
 */
public class UpdateTask extends AsyncTask<Void, Integer, File> {
    private static final String TAG = UpdateTask.class.getSimpleName();

    public interface UpdateCallback {
        /** The downloaded APK, or null when the download failed. */
        void onPostExecute(File result);

        /** values[0] done and values[1] total, in KB (0 while the total is unknown). */
        void onProgressUpdate(Integer... values);
    }

    private BaseActivity mContext;
    private Application app;
    private UpdateCallback callback;

    public UpdateTask(BaseActivity context, Application app, UpdateCallback callback) {
        this.mContext = context;
        this.app = app;
        this.callback = callback;
    }

    @Override
    protected File doInBackground(Void... params) {
        File dir = mContext.getExternalFilesDir(null);
        if (dir == null) {
            dir = mContext.getFilesDir();
        }
        File apk = new File(dir, "update.apk");
        try {
            HttpBean bean = NetService.obtainHttpBean(app.getPath(), null, "GET");
            if (bean.code != HttpURLConnection.HTTP_OK) {
                BaseLog.e(TAG, "下载失败：" + bean.code);
                return null;
            }
            long total = bean.contentLength;
            long done = 0;
            // Progress goes out in KB (rounded up) so that the dialog's done * 100 stays within an int.
            int totalKb = total > 0 ? (int) ((total + 1023) / 1024) : 0;
            InputStream in = bean.inStream;
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (isCancelled()) {
                        break;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    publishProgress((int) ((done + 1023) / 1024), totalKb);
                }
            } finally {
                out.close();
                in.close();
            }
            if (isCancelled() || (total > 0 && done != total)) {
                apk.delete();
                return null;
            }
            return apk;
        } catch (Exception e) {
            e.printStackTrace();
            apk.delete();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(File result) {
        if (result != null) {
            Application.openFile(mContext, result);
        }
        callback.onPostExecute(result);
    }

    /**
     * Stops a running download; the partial file is deleted and no callback follows.
     */
    public void cancel() {
        cancel(true);
    }
}
