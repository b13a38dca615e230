/*
 * Shows a web page for creating a new respondent and, when that page calls back through a
 * JavaScript bridge, downloads the survey's respondent list into the local database. onCreate
 * reads the survey ids from the intent, wires the back and refresh buttons, and calls initdata,
 * which configures the WebView and loads the page. A call to request from the page runs getInner
 * on the first survey number. The download callback inserts or updates one row per feed, saves the
 * survey's open-status parameters, and finishes with RESULT_OK. A network error only shows a
 * toast, so the activity stays open for a retry.
 */
package cn.galrevel.next3.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.galrevel.next3.R;
import cn.galrevel.next3.bean.InnerPanel;
import cn.galrevel.next3.bean.OpenStatus;
import cn.galrevel.next3.bean.Parameter;
import cn.galrevel.next3.bean.ParameterInnerPanel;
import cn.galrevel.next3.global.Cnt;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.global.textsize.UITextView;
import cn.galrevel.next3.util.BaseLog;
import cn.galrevel.next3.util.BaseToast;
import cn.galrevel.next3.util.SpUtil;
import cn.galrevel.next3.util.Util;
import cn.galrevel.next3.util.XmlUtil;
import cn.galrevel.next3.xhttp.Xutils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class NewInnerForWebActivity extends AppCompatActivity {

    private static final String TAG = "NewInnerForWebActivity";

    private WebView web;
    Context context;
    /**
     * Comma-separated survey numbers from the "scnum" extra; only the first entry is used, so
     * "A1,B2" downloads survey "A1".
     */
    String SCNUM;
    /**
     * Sent to the page as the scId query parameter.
     */
    String SCID;
    private MyApp ma;

    private TextView refresh;

    private LinearLayout visit_left_iv;
    private UITextView tvSurveyTile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_newinnerforweb);
        web = (WebView) findViewById(R.id.webview);
        context = this;
        SCNUM = getIntent().getStringExtra("scnum");
        SCID = getIntent().getStringExtra("scid");
        ma = (MyApp) getApplication();
        refresh = (TextView) this.findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                initdata();
            }
        });
        visit_left_iv = (LinearLayout) this.findViewById(R.id.visit_left_iv);
        tvSurveyTile = (UITextView) findViewById(R.id.visit_survey_name_tv);
        visit_left_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                // Called after finish so this exit uses the given slide animations instead of the
                // default.
                overridePendingTransition(R.anim.right1, R.anim.left1);

            }
        });
        tvSurveyTile.setText("新建受访者");
        initdata();
    }

    /**
     * 刷新
     */
    public void refreshDate() {
        // Same as tapping the refresh button: rebuilds the URL and reloads the page.
        initdata();
    }

    public void initdata() {
        String authorId = (String) SpUtil.getParam(this, "authorID", "");
        // authorId falls back to an empty string when no value is saved; projectType and type are
        // fixed, so SCID "12" gives "...?scId=12&authorId=<id>&projectType=2&type=AccessPanelDB".
        String loadurl = Cnt.SkipCreateAccessPanel + "?scId=" + SCID + "&authorId="+authorId+"&projectType=2&type=AccessPanelDB";
        BaseLog.w("loadurl is =" + loadurl);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);// 如果访问的页面中有Javascript，则webview必须设置支持Javascript
        settings.setSupportZoom(true); // 支持缩放
        settings.setBuiltInZoomControls(true);// 启用内置缩放装置
        settings.setDisplayZoomControls(false);// 隐藏原生的缩放控件
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDatabaseEnabled(true);
        // Lets the page keep data in web storage between loads.
        settings.setDomStorageEnabled(true);
        web.setSaveEnabled(true);
        web.setKeepScreenOn(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // 返回false，由当前WebView自行加载该链接
                return false;
            }
        });
        // Page script reaches the bridge as window.callAndroid; each refresh registers the client
        // and bridge again under the same name before reloading.
        web.addJavascriptInterface(new AndroidtoJs(), "callAndroid");
        web.loadUrl(loadurl);

    }

    public class AndroidtoJs {

        @JavascriptInterface
        public void request(String str) {
            BaseLog.w("msg--------" + str);
            // The string sent by the page is only logged; it does not affect which survey is
            // downloaded.
            getInner(SCNUM.split(",")[0]);
        }

    }


    /**
     * 名单下载
     *
     * @param SurveyNumber
     */
    public void getInner(String SurveyNumber) {
        // AuthorID and SurveyID form the query; userId is used only when a new local row is
        // created.
        HashMap<String, String> params2 = new HashMap<>();
        String authorId = (String) SpUtil.getParam(context, "authorID", "");
        String userId = (String) SpUtil.getParam(context, "userId", "");
        params2.put("AuthorID", authorId);
        params2.put("SurveyID", SurveyNumber);
        String url2 = Cnt.INNER_URL;
        Xutils.getInstance().get2(url2, params2, new Xutils.XCallBack2() {

            @Override
            public void onResponse(String result) {
                // Parses the XML response into panels, a parameter list per panel, and
                // survey-level parameters.
                OpenStatus openstatus = XmlUtil
                        .ParserInnerPanelList(new ByteArrayInputStream(result.getBytes()));

                ArrayList<String> ids = new ArrayList<String>();
                for (int i = 0; i < openstatus.getIps().size(); i++) {
                    InnerPanel innerPanel = openstatus.getIps().get(i);
                    BaseLog.w("下载名单的：" + "FeedId：" + innerPanel.getFeedId() + "PanelID："
                            + innerPanel.getPanelID());
                    // Panels and their parameter lists are read at the same index, so both lists
                    // must line up one to one.
                    ParameterInnerPanel parameter = openstatus.getParameterIps().get(i);
                    ArrayList<Parameter> parameters = parameter.getParameters();
                    parameter.setParameters(parameters);
                    String parameternames = "";
                    // When the response names a parameter sid, the matching parameter's content
                    // goes into new file names; no match or Chinese content leaves it empty.
                    if (!Util.isEmpty(openstatus.getParameterName())) {
                        for (Parameter parameter2 : parameters) {
                            if (parameter2.getSid().equals(
                                    openstatus.getParameterName())) {
                                parameternames = parameter2.getContent();
                                // 含中文的内容不用于文件名
                                if (Util.isContainChinese(parameternames)) {
                                    parameternames = "";
                                }
                                break;
                            }
                        }
                    }

                    // Panels without a FeedId are skipped entirely and are not added to ids.
                    if (!Util.isEmpty(innerPanel.getFeedId())) {
                        ids.add(innerPanel.getFeedId());
                        String ipItem = XmlUtil
                                .paserInnerPanel2Json(innerPanel);
                        // A feed already stored for this survey is updated in place and keeps its
                        // row and file name.
                        if (ma.dbService.isFeedExist(SurveyNumber,
                                innerPanel.getFeedId())) {
                            ma.dbService.updateInnerUploadFeed(SurveyNumber,
                                    innerPanel.getPanelID(), ipItem,
                                    innerPanel.getFeedId(),
                                    parameter.getParametersStr(),
                                    innerPanel.getPanelID(), innerPanel.getRetrunType());
                        } else {
                            // A new feed gets a random UUID, which becomes part of its XML file
                            // name together with author, user, survey, panel id and parameter
                            // name.
                            String strId = UUID.randomUUID().toString();
                            String path = Util.getXmlPath(context,SurveyNumber);
                            String name = Util
                                    .getXmlName(
                                            ma.cfg.getString("authorID", ""),
                                            userId, SurveyNumber,
                                            strId, innerPanel
                                                    .getPanelID(),
                                            parameternames);

                            // New rows record the current time in milliseconds.
                            ma.dbService.addInnerUploadFeed(
                                    innerPanel.getFeedId(), userId,
                                    SurveyNumber, strId,
                                    System.currentTimeMillis(), path,
                                    name, 1, ipItem,
                                    innerPanel.getPanelID(),
                                    parameter.getParametersStr(),
                                    innerPanel.getRetrunType());


                        }
                    }

                }


                ArrayList<String> list = ma.dbService
                        .getListBySurveyId(SurveyNumber, ma.userId);
                // Entries have the form "feedId:::..."; iterating backwards lets remove(i) run
                // without shifting entries not yet checked, leaving only local feeds absent from
                // the download.
                for (int i = list.size() - 1; i >= 0; i--) {
                    String feeditem = list.get(i).split(":::")[0];
                    for (int j = 0; j < ids.size(); j++) {
                        if (feeditem.equals(ids.get(j))) {
                            list.remove(i);
                            break;

                        }
                    }
                }

                // Stores the survey's four parameters and parameter name from the same response.
                ma.dbService.updateSurveyOpenStatus(SurveyNumber, openstatus.getParameter1(), openstatus.getParameter2(), openstatus.getParameter3(), openstatus.getParameter4(),openstatus.getParameterName());
                // Tells the starting activity the list was refreshed, then closes this screen.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError() {
                // The activity stays open, so the user can retry with the refresh button.
                BaseToast.showLongToast(R.string.exp_net);
            }

        });

    }

}
