/*
 * Lets the signed-in user pick surveys that still have unsent answers or records, and send them in
 * one run. setdata builds the list from the local database. The "upload all" click collects the
 * checked surveys, their completed answer feeds and their attachment files, then sends the feeds
 * one at a time through a callback chain that counts an index down to -1. When that chain ends, it
 * starts follow-up list downloads and a second countdown chain for attachments, to a BOS bucket
 * when an access key is configured and over HTTP otherwise. The shared lists and byte counters
 * carry state between the chains, and a Handler brings progress and end messages back to the UI
 * thread.
 */
package cn.galrevel.next3.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import cn.galrevel.next3.AsyncUtil.NewInnerTask;
import cn.galrevel.next3.R;
import cn.galrevel.next3.bean.LocLines;
import cn.galrevel.next3.bean.Survey;
import cn.galrevel.next3.bean.UploadFeed;
import cn.galrevel.next3.bean.UserPosition;
import cn.galrevel.next3.global.Cnt;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.global.textsize.UICheckBox;
import cn.galrevel.next3.global.textsize.UITextView;
import cn.galrevel.next3.service.FileUpLoad;
import cn.galrevel.next3.ui.adapter.NewUploadAdapter;
import cn.galrevel.next3.util.AnswerUtil;
import cn.galrevel.next3.util.BaseLog;
import cn.galrevel.next3.util.BaseToast;
import cn.galrevel.next3.util.MD5;
import cn.galrevel.next3.util.NetUtil;
import cn.galrevel.next3.util.SDCardUtils;
import cn.galrevel.next3.util.SpUtil;
import cn.galrevel.next3.util.Util;
import cn.galrevel.next3.view.CustomProgressDialog;
import cn.galrevel.next3.xhttp.Xutils;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.callback.BosProgressCallback;
import com.baidubce.services.bos.model.ObjectMetadata;
import com.baidubce.services.bos.model.PutObjectRequest;
import com.baidubce.services.bos.model.PutObjectResponse;
import com.baidubce.util.BLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class NewUploadActivity extends AppCompatActivity implements View.OnClickListener {

	private static final String TAG = NewUploadActivity.class.getSimpleName();
	private LinearLayout leftiv;

	private Activity mActivity;
	private UITextView uploadall;
	private ListView lvUpload;

	/**
	 * Busy spinner driven by show() and dismiss(). It is built lazily once and reused, and set
	 * back to null in onDestroy.
	 */
	public volatile CustomProgressDialog progressDialog;
	private UICheckBox selectall;
	private UITextView noupload;
	private MyApp ma;


	/**
	 * Surveys shown in the list. setdata clears and refills this same list, and the adapter is
	 * handed it again on each refresh.
	 */
	private ArrayList<Survey> ss = new ArrayList<>();
	/**
	 * Checked surveys for the current run. It is filled in getuploadselectall and cleared when a
	 * chain ends.
	 */
	ArrayList<Survey> allSurvey = new ArrayList<>();
	/**
	 * Completed answer feeds still to send. The feed chain walks this list from its last index
	 * down to 0.
	 */
	List<UploadFeed> uploadfeedall = new ArrayList<>();
	/**
	 * Attachment records still to send. isBosUpload gathers it again before the attachment chain.
	 */
	List<UploadFeed> uploadEnclosureAll = new ArrayList<>();
	NewUploadAdapter newuploadadapter;

	/**
	 * sizeall is the total attachment bytes of the run, and updatesize is the bytes already sent.
	 * Both are reset when a new run starts.
	 */
	int sizeall = 0;
	int updatesize = 0;

	/**
	 * Read from config in onCreate. An empty AccessKeyID sends attachments over HTTP instead of to
	 * the BOS bucket.
	 */
	private String AccessKeyID;
	private String SecretAccessKey;
	private String EndPoint;
	private String BucketName;
	/**
	 * Content type of the current attachment. If a file's type is not 2, 3 or 5, the value left
	 * from the previous file is kept.
	 */
	private String filetype;
	private BosClient client;

	private String authorid;
	private String userid;
	/**
	 * 文件总的大小
	 **/
	static int sum = 0, sum_1 = 0;
	/**
	 * Id passed to showDialog and dismissDialog. onCreateDialog builds the horizontal progress
	 * dialog for it.
	 */
	public final static int DIALOG_DOWNLOAD_PROGRESS = 0;
	/**
	 * Set only in onCreateDialog, so it stays null until a BOS run has shown the progress dialog.
	 */
	private ProgressDialog dialog = null;

	private boolean isPause = false;
	private boolean isNet = true;
	int dialogstate = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.upload_activity);
		mActivity = this;
		ma = MyApp.instance();
		ma.addActivity(this);
		// Config values are read once here, and later runs use these copies.
		AccessKeyID = ma.cfg.getString("ak", "");
		SecretAccessKey = ma.cfg.getString("sk", "");
		EndPoint = ma.cfg.getString("endpoint", "");
		BucketName = ma.cfg.getString("bucket_Name", "");
		authorid = ma.cfg.getString("authorID", "");
		userid = ma.cfg.getString("userId", "");

		selectall = (UICheckBox) findViewById(R.id.select_all);
		uploadall = (UITextView) findViewById(R.id.all_upload_tv);
		lvUpload = (ListView) findViewById(R.id.listView1);
		noupload = (UITextView) findViewById(R.id.no_upload_list_tv);

		leftiv = (LinearLayout) findViewById(R.id.upload_left_iv);
		leftiv.setOnClickListener(this);
		uploadall.setOnClickListener(this);

		// Bound to ss before setdata fills it, so the list view and the adapter share that list
		// from the start.
		newuploadadapter = new NewUploadAdapter(mActivity, ss);
		lvUpload.setAdapter(newuploadadapter);


		// Writes 1 or 0 into every listed survey's check flag. getuploadselectall later reads that
		// flag to decide what to send.
		selectall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				for (int i = 0; i < ss.size(); i++) {
					ss.get(i).setIsCheck(isChecked == true ? 1 : 0);
				}
				newuploadadapter.updateListView(ss);
			}
		});
		setdata();
	}



	/**
	 * Created on the UI thread, so messages posted from the BOS worker thread are handled there.
	 * Code -1 ends a run, 2000 carries the total bytes in arg2, and 100 carries the bytes sent in
	 * arg1.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					BaseLog.w("上传结束-*****************************************************");
					try {
						// dismissDialog throws when the dialog was never shown, as on the HTTP
						// path. The catch lets the list still refresh.
						dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
						dismiss();
					} catch (Exception e) {
						BaseLog.v(TAG, "弹出框关闭失败");
					}
					// setdata right after reloads from the database, so surveys with nothing left
					// unsent drop out of the list.
					newuploadadapter.updateListView(allSurvey);
					setdata();
					break;
				case 2000:
					sum = msg.arg2;
					// The dialog works in units of 1000 bytes. For example, a sum of 2,500,000
					// sets the max to 2500, and a later arg1 of 1,200,000 shows "1200 KB /2500
					// KB". A sum of 0 opens no dialog.
					if (sum != 0) {
						showDialog(DIALOG_DOWNLOAD_PROGRESS);
						dialogstate = 1;
						dialog.setMax(sum / 1000);
					}
					BaseLog.w("总大小：" + sum / 1000);
					break;
				case 100:
					int size = msg.arg1;
					BaseLog.v("更新进度条：" + size / 1000);
					if (dialog != null) { // the HTTP path (no "ak") opens no progress dialog
						dialog.setProgress(size / 1000);
					}
					break;
			}
		}
	};

	/**
	 * Rebuilds ss from every survey stored for the user. A survey is kept only if its unsent feed
	 * count plus its unsent record count is above zero; for example u=0 and r=2 keeps it.
	 */
	private void setdata() {
		ss.clear();
		// The user id here comes from SpUtil, not from the userid field read out of config.
		String userid = (String) SpUtil.getParam(mActivity, "userId", "");
		ArrayList<Survey> all = ma.dbService.getAllUploadSurvey(userid);
		for (int i = 0; i < all.size(); i++){
			Survey s = all.get(i);
			long u = ma.dbService.feedUnUploadCounts(s.surveyId, userid);
			long r = ma.dbService.recordUnUploadCounts(s.surveyId, userid);
			BaseLog.w("setdata:u:" + u);

			BaseLog.w("setdata:s.surveyId:" + r);

			if (u + r > 0) {
				ss.add(all.get(i));
			}
		}
		BaseLog.w("onResume:" + ss.size());
		// Swaps the list for the "nothing to upload" text when no survey qualifies.
		if (!Util.isEmpty(ss)) {
			noupload.setVisibility(View.GONE);
			lvUpload.setVisibility(View.VISIBLE);
			if (newuploadadapter == null){
				newuploadadapter = new NewUploadAdapter(mActivity, ss);
				lvUpload.setAdapter(newuploadadapter);
			}else {
				newuploadadapter.updateListView(ss);

			}
		} else {
			lvUpload.setVisibility(View.GONE);
			noupload.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.upload_left_iv:
				mActivity.finish();
				break;
			case R.id.all_upload_tv:
				// The spinner goes up before the database reads in getuploadselectall, which run
				// on the UI thread.
				this.show();
				getuploadselectall();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with a slide animation, then still hands the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mActivity.finish();
			overridePendingTransition(R.anim.right1, R.anim.left1);
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("LongLogTag")
	// 全部上传
	private void getuploadselectall() {

		BaseLog.w("getuploadselectall");
		// a run that ended early (offline, nothing to send, a stopped chain) leaves nothing behind
		allSurvey.clear();
		uploadfeedall.clear();
		uploadEnclosureAll.clear();
		sizeall = 0;
		updatesize = 0;
		if (newuploadadapter != null){
			// Only surveys whose check flag is 1 are sent. If none are checked, the spinner closes
			// with a toast and nothing else runs.
			if(!Util.isEmpty(ss)){
				BaseLog.w("getuploadselectall:ss.size():"+ss.size());
				for (int i = 0; i < ss.size(); i++) {
					if (ss.get(i).getIsCheck() == 1) {
						allSurvey.add(ss.get(i));
					}
				}
				BaseLog.w("getuploadselectall:allSurvey.size():"+allSurvey.size());
				if(Util.isEmpty(allSurvey)){
					dismiss();
					BaseToast.showLongToast(R.string.no_upload);
					return;
				}
			}
			else{
				// With no surveys listed the spinner closes, and allSurvey stays empty, so the
				// steps below find nothing to send.
				dismiss();
			}
			// Connectivity is checked before anything is gathered. When offline, the run stops
			// with a toast and no request is made.
			if (NetUtil.checkNet(mActivity)) {
				for (int j = 0; j < allSurvey.size(); j++) {
					BaseLog.w("需要上传的问卷id" + allSurvey.get(j).getSurveyId());
					// Completed feeds are appended survey by survey. The feed chain later sends
					// them from the end of this list backwards.
					ArrayList<UploadFeed> uf = ma.dbService.getSurveysCompletedUploadFeed(userid, allSurvey.get(j).getSurveyId());
					for (int k = 0; k < uf.size(); k++) {
						UploadFeed uploadFeed = uf.get(k);
						BaseLog.w("需要上传的问卷 IsCompleted = " + uploadFeed.getIsCompleted());
						BaseLog.w("需要上传的问卷 getReturnTypeId = " + uploadFeed.getReturnTypeId());
						uploadfeedall.add(uploadFeed);
					}
				}
				if(!Util.isEmpty(allSurvey)){
					getfilesize(allSurvey);
				}
			} else {
				dismiss();
				BaseToast.showLongToast(R.string.exp_net);
				return;
			}
		}else{
			dismiss();
		}
	}

	/**
	 * Adds up the attachment sizes into sizeall. It then starts the feed chain if there are feeds,
	 * goes straight to attachments if there are only files, and otherwise just closes the spinner.
	 */
	private void getfilesize(ArrayList<Survey> allSurvey) {
		for (int i = 0; i < allSurvey.size(); i++) {
			uploadEnclosureAll.addAll(ma.dbService.getFileList(userid, allSurvey.get(i).getSurveyId()));
		}
		for (int i = 0; i < uploadEnclosureAll.size(); i++) {
			sizeall += uploadEnclosureAll.get(i).getSize();
			BaseLog.w("需要上传的附件名：" + uploadEnclosureAll.get(i).getName() + "id:" + uploadEnclosureAll.get(i).getId());
		}

		if (!Util.isEmpty(uploadfeedall)) {
			BaseLog.w("需要上传的数量" + uploadfeedall.size());
			// For example, 3 feeds start at index 2. Indexes 2, 1 and 0 are sent, and the call
			// with -1 ends the chain.
			recursionUploadXML(uploadfeedall, uploadfeedall.size() - 1);
		} else if(!Util.isEmpty(uploadEnclosureAll)){
			BaseLog.e("需要上传的附件有" + uploadEnclosureAll.size() + "个");
			isBosUpload();
		}else{
			BaseLog.w("需要上传的数量为空！");
			dismiss();
		}
	}

	/**
	 * Sends one feed and returns 0 at once. The next call comes from the network callback with i -
	 * 1 whether the send worked or not, so a failed feed is skipped, not retried.
	 */
	private int recursionUploadXML(final List<UploadFeed> uploadfeedall, final int i) {
		BaseLog.w("recursionUploadXML:"+i);
		// End of the feed chain. It starts follow-up list downloads, refreshes the list, and then
		// moves on to attachments if the first gathering found any.
		if (i < 0) {
			for (int j = 0; j < allSurvey.size(); j++) {
				BaseToast.showLongToast("开始下载名单，请稍等。。。");
				getinner(allSurvey.get(j).getSurveyId());
			}
			BaseLog.e("recursionUploadXML:"+i);

			BaseToast.showLongToast("全部数据上传完成！");
			setdata();
			dismiss();
			if (!Util.isEmpty(uploadEnclosureAll)) {
				BaseLog.w("需要上传的数量" + uploadEnclosureAll.size());
				isBosUpload();
			} else {
				uploadfeedall.clear();
				allSurvey.clear();
			}
			return -1;
		}
		final UploadFeed feed = uploadfeedall.get(i);
		BaseLog.w("feedid:" + feed.getUuid());
		final String surveyuuid = feed.getSurveyId();
		final String zippath = feed.getPath();
		final String filename = feed.getName();
		final File file2;

		HashMap<String, String> map = new HashMap<>();
		map.put("userId", userid);
		// The stored password is sent after passing through MD5.Md5Pwd.
		map.put("userPsd", MD5.Md5Pwd(ma.cfg.getString("userPsd", "")));
		map.put("surveyId", surveyuuid);
		map.put("ModelFlag", "1");
		String pagetime = ma.dbService.getAllPageTime(feed.getUuid());

		map.put("pageTimes", pagetime);
		// A stored answer string is preferred. When it is empty, the answers are built as JSON by
		// AnswerUtil, and an empty result is sent as "".
		String ansstr = ma.dbService.getWebAnster(userid, feed.getUuid(), surveyuuid);
		BaseLog.w("ansstr=" + ansstr);
		map.put("answerColumns", ansstr);
		if (Util.isEmpty(ansstr)) {
			String ans = AnswerUtil.ansToJson(ma.userId, surveyuuid, ma, feed.getUuid());
			if (Util.isEmpty(ans)) {
				map.put("answerColumns", "");
			} else {
				map.put("answerColumns", ans);
			}
		}
		BaseLog.w("surveyId=" + surveyuuid);
		BaseLog.w("userId=" + userid);
		BaseLog.w("userPsd=***");
		BaseLog.w("path=", zippath);
		BaseLog.w("filename=", filename);
		// Writes the bytes from FileUpLoad.get64Bytes to a file of the same name at the SD card
		// root. A failure here is only logged, and the upload below still sends whatever file is
		// at that path.
		try {
			byte[] d = FileUpLoad.get64Bytes(zippath, filename);
			SDCardUtils.byte2File(d, SDCardUtils.getSDCardPath() + File.separator, filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Temporary copy that is deleted in every callback branch once the server has answered.
		file2 = new File(SDCardUtils.getSDCardPath() + File.separator, filename);
		Xutils.getInstance().upLoadFile(Cnt.UPLOAD_URL, map, file2,
				new Xutils.XCallBack() {

					@SuppressLint("WrongConstant")
					@Override
					public void onResponse(final String result) {
						SDCardUtils.deleteFile(file2);
						BaseLog.w("数据上传成功！ result:" + result);
						// The reply is XML whose S element holds the status. FID and RTP start
						// with the defaults kept for status 95.
						String S = null;
						// 状态为 95（问卷已关闭）时沿用这两个默认值
						String FID = "0";
						String RTP = "100";
						String PID = null;
						ByteArrayInputStream is = new ByteArrayInputStream(
								result.getBytes());
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						try {
							Document doc = factory.newDocumentBuilder()
									.parse(is);
							Element rootElement = doc.getDocumentElement();
							NodeList nls = rootElement
									.getElementsByTagName("S");
							S = nls.item(0).getFirstChild().getNodeValue();
							// Status "100" must carry FID and RTP. PID is optional and stays null
							// when absent.
							if ("100".equals(S)) {
								nls = rootElement.getElementsByTagName("FID");
								FID = nls.item(0).getFirstChild()
										.getNodeValue();
								nls = rootElement.getElementsByTagName("RTP");
								RTP = nls.item(0).getFirstChild()
										.getNodeValue();
								nls = rootElement.getElementsByTagName("PID");
								if (nls != null && nls.item(0) != null && nls.item(0).getFirstChild() != null) {
									PID = nls.item(0).getFirstChild().getNodeValue();
								}
							} else if ("95".equals(S)) {
								BaseToast.showLongToast("该问卷已关闭！");
								PID = "0";
							} else {
								RTP = null;
								FID = null;
							}
							// A missing FID or RTP, or any parse error, skips this feed without
							// touching the database and continues with i - 1.
							if (FID == null || RTP == null) {
								BaseLog.e("参数返回错误！");
								SDCardUtils.deleteFile(file2);
								recursionUploadXML(uploadfeedall, i - 1);
								return;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							BaseLog.e("Exception失败！");
							SDCardUtils.deleteFile(file2);
							recursionUploadXML(uploadfeedall, i - 1);
							return;
						}

						// On success the server ids are stored on the feed and the feed is marked
						// with status 9. Its attachment rows get the same FID, which the
						// attachment chain later puts into each object name.
						feed.setFeedId(FID);

						feed.setReturnType(RTP);
						feed.setPid(PID);
						feed.setIsUploaded(9);
						ma.dbService.updateUploadFeedStatus(feed);
						SDCardUtils.deleteFile(file2);
						ma.dbService.updatefilefeedid(FID, userid, feed.getSurveyId(), feed.getUuid());
						ma.dbService.upDateFeedId(feed, FID);
						recursionUploadXML(uploadfeedall, i - 1);
					}

					@Override
					public void onError() {
						BaseLog.e("onError失败！");
						SDCardUtils.deleteFile(file2);
						recursionUploadXML(uploadfeedall, i - 1);
					}
				});
		return 0;
	}

	private void isBosUpload() {
		// gathered again with the feed ids the answers' upload gave
		uploadEnclosureAll.clear();
		// sizeall is recomputed here from the gathered list.
		sizeall = 0;
		for (int i = 0; i < allSurvey.size(); i++) {
			uploadEnclosureAll.addAll(ma.dbService.getFileList(userid, allSurvey.get(i).getSurveyId()));
		}
		for (int i = 0; i < uploadEnclosureAll.size(); i++) {
			sizeall += uploadEnclosureAll.get(i).getSize();
			BaseLog.w("需要上传的附件名：" + uploadEnclosureAll.get(i).getName() + "id:" + uploadEnclosureAll.get(i).getId());
		}
		if (Util.isEmpty(AccessKeyID)) {
			// HTTP path. It opens no progress dialog, so its progress messages are dropped while
			// dialog is null.
			uploadfilehttp(uploadEnclosureAll, uploadEnclosureAll.size() - 1);
		} else {
			BLog.enableLog();
			BaseLog.e("EndPoint::" + EndPoint);
			BaseLog.e("BucketName::" + BucketName);

			// 初始化一个BosClient
			BosClientConfiguration configuration = new BosClientConfiguration();
			configuration.setCredentials(new DefaultBceCredentials(AccessKeyID, SecretAccessKey));
			configuration.setEndpoint(EndPoint);

			// Client built from the configured key, secret and endpoint. uploadfiles uses it from
			// its worker threads.
			client = new BosClient(configuration);

			//发送消息，弹出进度条
			Message message1 = Message.obtain();
			// Message 2000 opens the progress dialog sized to sizeall before the first file
			// starts.
			message1.what = 2000;
			message1.arg2 = sizeall;
			handler.sendMessage(message1);

			uploadfiles(uploadEnclosureAll, uploadEnclosureAll.size() - 1);
		}
	}

	/**
	 * Sends the attachment at index and returns at once. The next index is started only after this
	 * one finishes or fails, so files go up one at a time even though each runs on its own thread.
	 */
	private int uploadfiles(final List<UploadFeed> uploadfeed, final int index) {
		// End of the BOS chain. The shared lists are cleared, and message -1 makes the UI thread
		// close the dialogs and reload the list.
		if (index < 0) {
			BaseLog.i("上传附件完成！");
			BaseLog.w("没有需要上传的xml");
			uploadfeedall.clear();
			uploadEnclosureAll.clear();
			allSurvey.clear();
			Message message = Message.obtain();
			message.what = -1;
			handler.sendMessage(message);
			return -1;
		}
		final UploadFeed feed = uploadfeed.get(index);
		BaseLog.i("附件UUID=" + feed.getUuid());
		final File file = new File(feed.getPath(), feed.getName());
		BaseLog.w("附件地址：" + feed.getPath() + File.separator + feed.getName());
		// A file missing on disk gets the same database call as a sent file, and the chain goes on
		// synchronously with index - 1.
		if (SDCardUtils.isFileExists(file)) {
			BaseLog.e("当前文件存在！可以继续上传-----feedid:" + feed.getFeedId());
		} else {
			BaseLog.e("文件不存在，feed.getName() = " + feed.getPath() + File.separator + feed.getName());
			BaseToast.showLongToast("文件"+ feed.getPath() + File.separator + feed.getName() +"已被删除!");
			ma.dbService.uploadMp3AndPngIpsos(feed.getName());
			uploadfiles(uploadEnclosureAll, index - 1);
			return -1;
		}


		// The object key is surveyId/feedId/fileName, for example "S1/42/a.jpg", with the feed id
		// set by the answer upload.
		final String objectName = feed.getSurveyId() + "/" + feed.getFeedId() + "/" + feed.getName();
		BaseLog.e("bos文件路径" + objectName);
		//文件类型
		int type = feed.getType();
		if (type == 2) {//图片
			filetype = "image/jpeg";
		} else if (type == 3) {//音频
			filetype = "audio/amr";
		} else if (type == 5) {//证件照
			filetype = "image/jpeg";
		}
		BaseLog.v("当前文件大小：" + file.length());

		// putObject blocks until the transfer ends, so it runs off the UI thread. The recursive
		// call to the next file also runs from this thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					PutObjectRequest request = new PutObjectRequest(BucketName, objectName, file);
					ObjectMetadata meta = new ObjectMetadata();
					meta.setContentType(filetype);// 设置上传文件类型
					request.setObjectMetadata(meta);
					request.setProgressCallback(
							new BosProgressCallback<PutObjectRequest>() {
								@SuppressLint("LongLogTag")
								@Override
								public void onProgress(PutObjectRequest request, long increment, long progress) {
									Message message = Message.obtain();
									message.what = 100;
									// Sends finished bytes plus this callback's increment. For
									// example, updatesize 1,000,000 and increment 300,000 send
									// 1,300,000, which the dialog shows as 1300. When increment
									// equals progress, the increment is added to updatesize.
									message.arg1 = (int) (updatesize + increment);
									handler.sendMessage(message);
									if (increment == progress) {
										updatesize += increment;
										BaseLog.w("完成-当前文件大侠：" + increment);
										BaseLog.w("已上传的所有大小：" + updatesize);
									}
								}
							}
					);
					PutObjectResponse putObjectFromFileResponse = client.putObject(request);
					String etag = putObjectFromFileResponse.getETag();
					// A non-empty ETag counts as success. The file is marked in the database and
					// the next index starts.
					if (!Util.isEmpty(etag)) {
						BaseLog.v("上传成功 + " + etag);
						ma.dbService.uploadMp3AndPngIpsos(feed.getName());
						uploadfiles(uploadEnclosureAll, index - 1);
					}

				} catch (BceServiceException e) {
					System.out.println(TAG + "Error ErrorCode: " + e.getErrorCode());
					System.out.println(TAG + "Error RequestId: " + e.getRequestId());
					System.out.println(TAG + "Error StatusCode: " + e.getStatusCode());
					System.out.println(TAG + "Error Message: " + e.getMessage());
					System.out.println(TAG + "Error ErrorType: " + e.getErrorType());
					BaseLog.e("上传失败 服务器");
					uploadfiles(uploadEnclosureAll, index - 1);
				} catch (BceClientException e) {
					System.out.println(TAG + "Error Message: " + e.getMessage());
					BaseLog.e("上传失败 客户端");
					uploadfiles(uploadEnclosureAll, index - 1);
				}
			}
		}).start();

		return -1;
	}

	/**
	 * HTTP version of the attachment chain. Each call posts one file with its surveyId and feedId,
	 * and the next call comes from the callback with index - 1.
	 */
	private int uploadfilehttp(List<UploadFeed> uploadfeed, final int index) {
		BaseLog.i("进入uploadfilehttp----！uploadfeed=" + uploadfeed.size());
		BaseLog.i("进入uploadfilehttp----！index=" + index);

		// End of the HTTP chain. It starts follow-up list downloads, clears the shared lists,
		// closes the spinner, and posts -1 so the list reloads.
		if (index < 0) {
			BaseLog.i("http上传附件完成！");
			for (int i = 0; i < allSurvey.size(); i++) {
				getinner(allSurvey.get(i).getSurveyId());
			}
			uploadfeedall.clear();
			uploadEnclosureAll.clear();
			allSurvey.clear();
			dismiss();
			Message message = Message.obtain();
			message.what = -1;
			handler.sendMessage(message);
			return -1;
		}
		final UploadFeed feed = uploadfeed.get(index);
		BaseLog.i("附件UUID=" + feed.getUuid());

		final File file = new File(feed.getPath(), feed.getName());
		BaseLog.w("附件地址：" + feed.getPath() + File.separator + feed.getName());
		// A missing file is skipped without any database update.
		if (SDCardUtils.isFileExists(file)) {
			BaseLog.e("当前文件存在！可以继续上传-----feedid:" + feed.getFeedId());
		} else {
			BaseLog.e("卧槽！  文件不存在，feed.getName() = " + feed.getPath() + File.separator + feed.getName());
			uploadfilehttp(uploadEnclosureAll, index - 1);
			return index;
		}
		final String objectName = feed.getSurveyId() + "/" + feed.getFeedId() + "/" + feed.getName();
		BaseLog.e("bos文件路径" + objectName);
		//文件类型
		int type = feed.getType();
		if (type == 2) {//图片
			filetype = "image/jpeg";
		} else if (type == 3) {//音频
			filetype = "audio/amr";
		} else if (type == 5) {//证件照
			filetype = "image/jpeg";
		}
		BaseLog.v("当前文件大小：" + file.length());
		HashMap<String, String> map = new HashMap<>();
		map.put("surveyId", feed.getSurveyId());
		map.put("feedId", feed.getFeedId());
		BaseLog.e("文件上传地址：：" + Cnt.FreePicUpload);
		BaseLog.e("surveyId：：" + feed.getSurveyId());
		BaseLog.e("feedId：：" + feed.getFeedId());
		Xutils.getInstance().upLoadFile(Cnt.FreePicUpload, map, file, new Xutils.XCallBack() {
			@Override
			public void onResponse(String result) {
				// Only a body of exactly "200" counts as success. updatesize then grows by the
				// file length and the file is marked in the database.
				if (result.equals("200")) {
					Message message = Message.obtain();
					message.what = 100;
					message.arg1 = (int) (updatesize += file.length());
					handler.sendMessage(message);
					BaseLog.v("上传成功 + " + result);
					ma.dbService.uploadMp3AndPngIpsos(feed.getName());
					uploadfilehttp(uploadEnclosureAll, index - 1);
				} else {
					BaseLog.v("上传失败 + " + result);
					uploadfilehttp(uploadEnclosureAll, index - 1);
				}
			}

			@Override
			public void onError() {
				BaseLog.e("onError失败！");
				uploadfilehttp(uploadEnclosureAll, index - 1);
			}
		});
		return index;
	}

	@SuppressLint("LongLogTag")
	private void getinner(final String surveyid) {
		BaseLog.v("开始下载名单");
		Survey s = ma.dbService.getSurvey(surveyid);

		if (!Util.isEmpty(s.getSCNextId())) {
			NewInnerTask task = new NewInnerTask(authorid, userid, s, TAG, mActivity, new NewInnerTask.ChangeState() {
				public void onPreExecute() { }
				public void onProgressUpdate() { }
				public void onPostExecute() { }
			});
			task.execute();
		} else {
			BaseLog.v("不是连续性项目");
		}
		BaseLog.v("下载名单结束");
	}

	/**
	 * Builds the spinner the first time only. Outside touches do not close it, and MyOnKeyListener
	 * swallows back and search.
	 */
	public void show() {

		if (progressDialog == null) {

			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.please_wait));
			progressDialog.setOnKeyListener(new MyOnKeyListener());
			progressDialog.setCanceledOnTouchOutside(false);
		}

		progressDialog.show();

	}

	/**
	 * Does nothing when the spinner was never built or is already hidden, so the chains may call
	 * it more than once.
	 */
	public void dismiss() {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	/**
	 * 逐个上传定位轨迹
	 */
	public class UpLoadLocLineTask extends
			AsyncTask<String, String, HashMap<String, String>> {
		ArrayList<LocLines> locLines;
		LocLines locLine;

		public UpLoadLocLineTask(ArrayList<LocLines> locLines) {
			this.locLines = locLines;
			// get(0) requires at least one entry; an empty list throws here.
			locLine = locLines.get(0);
		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {

			byte[] d = locLine.getXml().getBytes();
			FileUpLoad fl = new FileUpLoad();
			HashMap<String, String> pm = new HashMap<String, String>();
			pm.put("surveyId", locLine.getSurveyId());
			pm.put("userId", ma.userId);

			// Posts the track XML with surveyId and userId. A null stream skips parsing, and
			// onPostExecute then treats the upload as failed.
			InputStream is = fl.upLoadPoint(Cnt.LOC_MAP, pm, d);

			if (is == null) {
				return null;
			} else {
				return resolvData(is);
			}

		}

		/**
		 * Puts the text of the first state element under "S". A parse failure leaves the map
		 * empty.
		 */
		private HashMap<String, String> resolvData(InputStream is) {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			HashMap<String, String> hm = new HashMap<String, String>();
			try {
				Document document = factory.newDocumentBuilder().parse(is);
				Element root = document.getDocumentElement();
				NodeList state = root.getElementsByTagName("state");
				String S = state.item(0).getFirstChild().getNodeValue();
				hm.put("S", S);

				System.out.println("解析之后的状态--->" + S);
				is.close();
			} catch (Exception e) {
				BaseLog.e("DapDesk", "Message:" + e.getMessage());
			}

			return hm;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> rMap) {
			if (rMap == null) {
				System.out
						.println("UpLoadLocLineTask:onPostExecute--->rMap == null");
			} else {
				String S = rMap.get("S");
				// A missing S counts as 0, so only status 100 marks the survey's positions as
				// sent.
				if ((S != null ? Integer.parseInt(S) : 0) == 100) {
					ma.dbService.succsessPositionState(ma.userId, locLine.getSurveyId());
				}
			}
			// The head entry is removed whatever the result, so a failed track is not retried.
			locLines.remove(0);
			if (locLines.size() != 0) {
				System.out.println("开始上传定位轨迹");
				new UpLoadLocLineTask(locLines).execute();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
	}

	/**
	 * 把各问卷的定位点转成轨迹 XML
	 *
	 * @return
	 */
	private ArrayList<LocLines> pointTString(
			ArrayList<Survey> dbMap) {
		ArrayList<LocLines> lls = new ArrayList<LocLines>();
		if (dbMap != null && dbMap.size() > 0) {
			try {
				for (int i = 0; i < dbMap.size(); i++) {
					String surveyId = dbMap.get(i).surveyId;
					ArrayList<UserPosition> ups = ma.dbService.getAllPosition(
							ma.userId, surveyId);
					if (Util.isEmpty(ups)) {
						continue;
					}
					LocLines ll = new LocLines();
					ll.setUserId(ma.userId);
					ll.setSurveyId(surveyId);
					StringWriter stringWriter = new StringWriter();
					XmlSerializer serializer = Xml.newSerializer();
					serializer.setOutput(stringWriter);
					serializer.startDocument("UTF-8", true);
					serializer.startTag("", "locLines");
					for (UserPosition up : ups) {
						serializer.startTag("", "locLine");
						serializer.startTag("", "userId");
						serializer.text(up.getUserId());
						serializer.endTag("", "userId");

						serializer.startTag("", "surveyId");
						serializer.text(up.getSurveyId());
						serializer.endTag("", "surveyId");

						serializer.startTag("", "time");
						serializer.text(up.getTimes() + "");
						serializer.endTag("", "time");

						serializer.startTag("", "value");
						serializer.text(up.getPoints() + "");
						serializer.endTag("", "value");

						serializer.endTag("", "locLine");
					}
					serializer.endTag("", "locLines");
					serializer.endDocument();
					System.out.println(stringWriter.toString());
					ll.setXml(stringWriter.toString());
					lls.add(ll);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return lls;
	}

	/**
	 * Returning true for back or search consumes the key, so the spinner cannot be dismissed by
	 * key while work runs.
	 */
	protected class MyOnKeyListener implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialogInterface, int keyCode,
							 KeyEvent keyEvent) {
			if (KeyEvent.KEYCODE_SEARCH == keyCode
					|| KeyEvent.KEYCODE_BACK == keyCode) {
				return true;
			}
			return false;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_DOWNLOAD_PROGRESS:
				dialog = new ProgressDialog(this);
				dialog.setMessage("uploading…");
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setCancelable(false);
				/** 与Max互动显示的格式。传入“%1d KB /%2d KB”是 当前值 /最大值 。 */
				dialog.setProgressNumberFormat("%1d KB /%2d KB");

				dialog.show();
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				return dialog;
			default:
				return null;
		}
	}

	@Override
	protected void onDestroy() {
		// The spinner is dismissed before the activity goes, so its window does not outlive the
		// activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Long-click handler that closes the spinner and returns true to consume the click.
	 */
	private final class DismissListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View arg0) {
			dismiss();
			return true;
		}

	}
}
