/*
 * Shows the answer details of an online question in a WebView whose page title fills the header.
 * onCreate uses the launching intent's type extra to choose which ids to read, takes the logged-in
 * author id from SpUtil, then calls initdata, which builds the query URL from those ids and loads
 * it. The refresh label repeats that load, and the back control closes the screen with a slide
 * animation.
 */
package cn.galrevel.next3.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galrevel.next3.R;
import cn.galrevel.next3.global.Cnt;
import cn.galrevel.next3.global.textsize.UITextView;
import cn.galrevel.next3.util.BaseLog;
import cn.galrevel.next3.util.SpUtil;

/**
 * 在线出题回答详情页
 *
 */
public class OnlineIntervieweeDitailActivity extends BaseActivity {
    private WebView webView;
    private TextView refresh;
    private UITextView tvSurveyTile = null;

    /**
     * Ids default to empty strings, so the pair that the type extra does not select is still sent
     * in the URL, just with empty values.
     */
    String surveyId = "";
    String feedid = "";
    String scid = "";
    String pid = "";
    String authorID = "";
    private LinearLayout visit_left_iv;
    /**
     * Sent as the isAndroid query parameter on every load and never changed here.
     */
    String isAndroid = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlineanswer_activity);
        webView = (WebView) findViewById(R.id.webview);
        String type = getIntent().getStringExtra("type");
        // Type "0" fills surveyId and feedid, type "1" fills scid and pid, and any other value
        // leaves all four empty.
        if (type.equals("0")) {
            surveyId = getIntent().getStringExtra("surveyId");
            feedid = getIntent().getStringExtra("feedid");
        } else if (type.equals("1")) {
            scid = getIntent().getStringExtra("scid");
            pid = getIntent().getStringExtra("pid");
        }
        authorID = (String) SpUtil.getParam(mActivity, "authorID", "");//登录者id
        refresh = (TextView) findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads from the current fields, so the same URL as the first load is requested
                // again.
                initdata(scid, pid, authorID, isAndroid);
            }
        });
        visit_left_iv = (LinearLayout) findViewById(R.id.visit_left_iv);
        tvSurveyTile = (UITextView) this.findViewById(R.id.visit_survey_name_tv);

        visit_left_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
                // Called right after finish so the exit uses the right1/left1 animations instead
                // of the default transition.
                overridePendingTransition(R.anim.right1, R.anim.left1);
            }
        });
        initdata(scid, pid, authorID, isAndroid);

    }


    /**
     * Joins the values as plain strings without encoding, e.g. type "1" with scid 5, pid 7 and
     * author 9 gives showParentInfo?surveyId=&feedid=&SC_ID=5&PID=7&authorID=9&isAndroid=1;
     * clients and settings are applied again after the load starts on each call.
     */
    public void initdata(String scid, String pid, String athorID, String isAndroid) {
        String url = Cnt.showParentInfo + "?surveyId=" + surveyId + "&feedid=" + feedid + "&SC_ID=" + scid + "&PID=" + pid + "&authorID=" + athorID + "&isAndroid=" + isAndroid;
        BaseLog.w("loadurl is =" + url);
        webView.loadUrl(url);
        // 显示title
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each title the page reports replaces the header text.
                tvSurveyTile.setText(title);
            }
        });
        webView.setWebViewClient(new WebViewClient());//覆盖WebView默认使用第三方或者系统默认浏览器打开网页的行为，使网页用WebView打开
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//设置使用够执行JS脚本
        settings.setSupportZoom(true);//设置是否支持缩放
        settings.setBuiltInZoomControls(true);//设置是否组合使用所有缩放机制，默认false
        settings.setDisplayZoomControls(false);//设置是否显示默认的缩放控件

        settings.setUseWideViewPort(true);//设置是否支持HTML的"viewport"标签或者使用wide viewport.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        // Database and DOM storage let the loaded page keep data in web storage.
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setSaveEnabled(true);
        webView.setKeepScreenOn(true);
    }

    @Override
    public void init() {

    }

    @Override
    public void refresh(Object... param) {

    }


}
