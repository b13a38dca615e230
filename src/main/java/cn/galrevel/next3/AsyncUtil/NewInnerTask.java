/*
 * Syncs a survey's inner panel feeds with the server: fetches the list for the author and survey
 * by GET, parses it into an OpenStatus, then updates, inserts or deletes local feed rows to match.
 * Feeds known locally but absent from the reply are deleted once the loop ends, and the survey's
 * open status parameters are stored last. Each lifecycle stage is forwarded to the ChangeState
 * hooks.
 */
package cn.galrevel.next3.AsyncUtil;

import android.content.Context;
import android.os.AsyncTask;

import cn.galrevel.next3.bean.InnerPanel;
import cn.galrevel.next3.bean.OpenStatus;
import cn.galrevel.next3.bean.Parameter;
import cn.galrevel.next3.bean.ParameterInnerPanel;
import cn.galrevel.next3.bean.Survey;
import cn.galrevel.next3.global.Cnt;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.util.NetService;
import cn.galrevel.next3.util.Util;
import cn.galrevel.next3.util.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class NewInnerTask extends AsyncTask<Void, Integer, Boolean> {
    private String authorId, userId;
    private Survey survey;
    private Context context;
    private String TAG;
    private ChangeState changeState ;
    /**
     * None of the hooks receives the result or progress numbers, so a caller learns only that a
     * stage was reached.
     */
    public  interface ChangeState{  // 供调用的时候实现此接口进行操作
        public void onPreExecute();
        public void onProgressUpdate();
        public void onPostExecute();
    }
    public NewInnerTask(String authorId, String userId, Survey s, String tag, Context c,ChangeState changeState) {
        this.authorId = authorId;
        this.userId = userId;
        this.survey = s;
        this.TAG = tag + ".NewInnerTask";
        this.context = c;
        this.changeState = changeState;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Starts true; any exception anywhere in the sync turns it false.
        boolean isOk = true;
        try {
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("AuthorID", authorId);
            parameters.put("SurveyID", survey.surveyId);
            InputStream in = NetService
                    .openUrl(Cnt.INNER_URL, parameters, "GET");
            OpenStatus status = XmlUtil.ParserInnerPanelList(in);
            // Starts as every locally stored feed ID for the survey, and each ID seen in the reply
            // is removed from it. Example: local [A, B] and reply [A] leaves [B], which is then
            // deleted.
            ArrayList<String> allNoAccessInner = MyApp.instance().dbService
                    .getAllNoAccessInner(survey.surveyId);
            ArrayList<String> allInner = new ArrayList<String>();
            // getIps and getParameterIps are read by the same index, so the i-th parameter set
            // belongs to the i-th panel.
            for (int i = 0; i < status.getIps().size(); i++) {
                InnerPanel panel = status.getIps().get(i);
                ParameterInnerPanel param = status.getParameterIps().get(i);
                ArrayList<Parameter> outerParameter = param.getParameters();
                param.setParameters(outerParameter);
                String respondentId = "";
                // respondentId is the content of the first parameter whose sid equals the named
                // parameter; it stays empty when there is no name or no match.
                if (!Util.isEmpty(status.getParameterName())) {
                    for (Parameter p : outerParameter) {
                        if (p.getSid().equals(status.getParameterName())) {
                            respondentId = p.getContent();
                            break;
                        }
                    }
                }
                // Panels without a feed ID are neither stored nor listed in allInner.
                if (!Util.isEmpty(panel.getFeedId())) {
                    allInner.add(panel.getFeedId());
                    String xmlResult = XmlUtil.paserInnerPanel2Json(panel);
                    String parameOuterStr = param.getParametersStr();
                    // Upsert by (surveyId, feedId): an existing feed keeps its row and only its
                    // content is refreshed.
                    if (MyApp.instance().dbService.isFeedExist(survey.surveyId, panel.getFeedId()))
                        MyApp.instance().dbService.updateInnerUploadFeed(survey.surveyId, panel.getPanelID(),
                                xmlResult, panel.getFeedId(), parameOuterStr, panel.getPanelID(), panel.getRetrunType());
                    else {
                        // A new feed gets a random UUID, which also goes into its XML file name
                        // with the stored authorID, userId, surveyId, panel ID and respondentId.
                        String uuid = UUID.randomUUID().toString();
                        String savepath = Util.getXmlPath(context, survey.surveyId);
                        String name = Util.getXmlName(
                                MyApp.instance().cfg.getString("authorID", ""),
                                userId, survey.surveyId, uuid, panel.getPanelID(), respondentId);
                        MyApp.instance().dbService.addInnerUploadFeed(panel.getFeedId(), userId,
                                survey.surveyId, uuid, System.currentTimeMillis(), savepath,
                                name, survey.visitMode, xmlResult,
                                panel.getPanelID(), parameOuterStr, panel.getRetrunType());
                    }
                }
                allNoAccessInner.remove(panel.getFeedId());
                // Reports (done, total); with three panels this gives 1/3, 2/3, 3/3.
                publishProgress(i + 1, status.getIps().size());
            }
            for (int i = 0; i < allNoAccessInner.size(); i++) {
                MyApp.instance().dbService.deleteInnerUploadFeed(survey.surveyId, allNoAccessInner.get(i));
            }
            // Runs only after the whole loop and the deletions, so a failure earlier leaves the
            // old open status in place.
            MyApp.instance().dbService.updateSurveyOpenStatus(survey.surveyId, status.getParameter1(), status.getParameter2(),
                    status.getParameter3(), status.getParameter4(), status.getParameterName());
        } catch (Exception e) {
            isOk = false;
            e.printStackTrace();
        }
        return isOk;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // changeState is called without a null check, so the caller must supply one.
        changeState.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The Boolean result is not passed on to the hook.
        changeState.onPostExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        changeState.onProgressUpdate();
    }
}
