/*
 * Downloads a survey package as a zip over HTTP GET, unpacks it, reads the survey XML into a
 * SurveyQuestion and writes its questions to the local database, all off the UI thread. The parsed
 * SurveyQuestion is kept in a field so that onPostExecute, on the UI thread, can record the
 * survey's settings as downloaded. onPostExecute reads that field only when doInBackground
 * returned true, and it then reports the outcome to the optional callback.
 */
package cn.galrevel.next3.AsyncUtil;

import android.content.Context;
import android.os.AsyncTask;

import cn.galrevel.next3.bean.Call;
import cn.galrevel.next3.bean.HttpBean;
import cn.galrevel.next3.bean.Question;
import cn.galrevel.next3.bean.Survey;
import cn.galrevel.next3.bean.SurveyQuestion;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.util.FileUtil;
import cn.galrevel.next3.util.NetService;
import cn.galrevel.next3.util.Util;
import cn.galrevel.next3.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class AuthorDownloadTask extends AsyncTask<Void, Integer, Boolean> {
    private AuthorDownloadTaskCallBack mCallBack;
    private Context context;
    /**
     * Supplies downloadUrl and surveyId, and receives globalRecord once the download succeeds.
     */
    private Survey s;
    /**
     * Set in doInBackground and read in onPostExecute; it stays unset if the task fails before
     * parsing.
     */
    private SurveyQuestion sq;

    public AuthorDownloadTask(Context context, Survey s,
                              AuthorDownloadTaskCallBack mCallBack) {
        this.s = s;
        this.context = context;
        this.mCallBack = mCallBack;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isOk = false;
        try {
            // Only an HTTP 200 reply goes on; any other code leaves isOk false, so the callback
            // receives false.
            HttpBean bean = NetService.obtainHttpBean(s.downloadUrl, null, "GET");
            if (HttpURLConnection.HTTP_OK == bean.code) {
                File zipFile = new File(Util.getSurveySaveFilePath(context),
                        s.surveyId + ".zip");
                // The save directory is created first so that opening the output stream does not
                // fail on a missing folder.
                FileUtil.createNewDir(zipFile.getParentFile());
                FileOutputStream out = new FileOutputStream(zipFile);
                try {
                    // Copies the body in 2048-byte chunks until read returns -1 at end of stream.
                    byte[] buf = new byte[2048];
                    int len = 0;
                    while (-1 != (len = bean.inStream.read(buf))) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                } finally {
                    // Closing in finally releases the file even when a read fails; that exception
                    // then reaches the outer catch.
                    out.close();
                }
                bean.inStream.close();
                // isOk is set from the unpack result. An exception after this point, such as an
                // unreadable survey XML, makes it false again.
                isOk = Util.decompress(zipFile.getAbsolutePath(),
                        Util.getSurveyFilePath(context, s.surveyId),
                        s.surveyId, null);
                if (isOk) {
                    // The zip is removed only after a successful unpack; a failed unpack leaves it
                    // on disk and returns false.
                    zipFile.delete();
                    String xmlPath = Util.getSurveyXML(context, s.surveyId);
                    InputStream in = new FileInputStream(xmlPath);
                    // Parser progress (progress, max) is passed through publishProgress as two
                    // Integer values.
                    sq = XmlUtil.getSurveyQuestion(in, new Call() {
                        @Override
                        public void updateProgress(int progress, int max) {
                            publishProgress(progress, max);
                        }
                    });
                    ArrayList<Question> list = sq.getQuestions();
                    // An empty question list skips every database write here, yet the task still
                    // returns true.
                    if (!Util.isEmpty(list)) {
                        MyApp.instance().dbService.updateSurveyconfig(sq, s.surveyId);
                        for (int j = 0; j < list.size(); j++) {
                            Question q = list.get(j);
                            // Each question is stamped with this survey's ID before it is stored,
                            // so rows are keyed by survey and qIndex.
                            q.surveyId = s.surveyId;
                            // Questions whose qOrder is -1 are not stored.
                            if (-1 != q.qOrder) {
                                // Upsert: an existing (surveyId, qIndex) row is updated, otherwise
                                // a new row is inserted.
                                if (MyApp.instance().dbService.isQuestionExist(
                                        s.surveyId, q.qIndex)) {
                                    if (MyApp.instance().dbService.updateQuestion(q)) {
                                        System.out.println("题目：" + q.qIndex
                                                + "，更新成功！");
                                    }
                                } else {
                                    System.out.println();
                                    if (MyApp.instance().dbService.addQuestion(q)) {
                                        System.out.println("题目：" + q.qIndex
                                                + "插入成功！");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isOk = false;
        }
        return isOk;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Runs on the UI thread, and only after the package was downloaded, unpacked and read.
        if (result) {
            // These three flags travel in one map of int values keyed by name, next to the many
            // explicit arguments below.
            HashMap<String, Integer> parameters = new HashMap<>();
            parameters.put("forceGPS", sq.getForceGPS());
            parameters.put("testType", sq.getTestType());
            parameters.put("showQindex", sq.getShowQindex());
            s.globalRecord = sq.getGlobalRecord();

            MyApp.instance().dbService.surveyDownloaded(s.surveyId, sq == null ? -1 : sq.getEligible(), "",
                    sq == null ? 1 : sq.getshowpageStatus(), sq == null ? 0 : sq.getAppModify(),
                    sq == null ? 0 : sq.getAppPreview(), s.getGeneratedTime(),
                    sq == null ? null : sq.getBackPassword(),
                    sq == null ? null : sq.getVisitPreview(),
                    sq == null ? 0 : sq.getAppAutomaticUpload(),
                    sq == null ? 0 : sq.getOpenGPS(), sq == null ? 0 : sq.getTimeInterval(),
                    s.getPhotoSource(), s.getBackPageFlag(),
                    sq == null ? 0 : sq.getWaterMark(),
                    sq == null ? 0 : sq.getIsPhoto(), parameters, sq.getAppAfterModify(),
                    sq == null ? 0 : sq.getPageTime(), sq.getPassword(), s);
        }

        // The callback is optional and is told the result whether it succeeded or failed.
        if (null != mCallBack) {
            mCallBack.downLoadState(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Implemented by the caller to learn on the UI thread whether the download, unpack and parse
     * all succeeded.
     */
    public interface AuthorDownloadTaskCallBack {
        public void downLoadState(boolean result);
    }
}
