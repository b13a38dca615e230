/*
 * Runs the app's start screen: once permissions are granted in onStart, it scans local surveys,
 * fetches free sample surveys on a worker thread and reports back through the handler. Message 456
 * downloads one survey's content, and message 123 switches the service URLs and queues the version
 * task. refresh takes the TASK_VERSION result, may show the update dialog, then fetches the user's
 * authorised surveys and merges them into the local database. The handler, config and the isLogin
 * and isDownSuccess fields are shared across these steps, and each show() is matched by a later
 * dismiss(). A right-to-left fling or the visit button opens HomeActivity, and two back presses
 * within five seconds kill the process.
 */
package cn.galrevel.next3.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.galrevel.next3.AsyncUtil.AuthorDownloadTask;
import cn.galrevel.next3.R;
import cn.galrevel.next3.bean.AccessPanelBean;
import cn.galrevel.next3.bean.Application;
import cn.galrevel.next3.bean.Survey;
import cn.galrevel.next3.bean.Task;
import cn.galrevel.next3.business.SurveyManager;
import cn.galrevel.next3.global.Cnt;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.main.MainService;
import cn.galrevel.next3.service.XmlService;
import cn.galrevel.next3.util.BaseToast;
import cn.galrevel.next3.util.Config;
import cn.galrevel.next3.util.GsonUtil;
import cn.galrevel.next3.util.MD5;
import cn.galrevel.next3.util.NetService;
import cn.galrevel.next3.util.NetUtil;
import cn.galrevel.next3.util.SpUtil;
import cn.galrevel.next3.util.StringUtils;
import cn.galrevel.next3.util.Util;
import cn.galrevel.next3.util.permission.PermissionConfig;
import cn.galrevel.next3.util.permission.PermissionUtils;
import cn.galrevel.next3.view.Toasts;
import cn.galrevel.next3.view.dialog.UpdateDialog;
import cn.galrevel.next3.xhttp.Xutils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener{
	public static final String TAG = WelcomeActivity.class.getSimpleName();
	/**
	 * Holds the package versionName read by getVersion, or "" when the lookup throws; refresh
	 * parses it as a double.
	 */
	private String mVersion;
	private UpdateDialog updateDialog;
	private MyApp ma;
	public Dialog mDialog;
	private String language;
	/**
	 * Set to 1 here, then reread from ma.cfg in initDate with a default of 0; every
	 * Cnt.changeNewURL call receives it.
	 */
	private int protocolType;
   private Config config;
	/**
	 * Written by the AuthorDownloadTask callback and read by message 123, so it reflects the most
	 * recent download to finish.
	 */
	private boolean isDownSuccess;
	private GestureDetector mGestureDetector;
	private Button btn_visit;
	/**
	 * Mirrors config "isLogin": "" until a first free download succeeds and message 123 stores
	 * "true", after which downloadFree skips the download. Both the main thread and the
	 * downloadFree worker assign it.
	 */
	private String isLogin;
	private AlertDialog mDeniedDialog;
	private AlertDialog mGuideDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);

		/**
		 * 如果当前应用没有在栈顶，使用shift+home键将它放入栈顶，再点击屏幕图标重新进入应用，就会生成两个应用实例，因为第一个实例已经过期，这里将其销毁掉
		 */
		if (!this.isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			// Only a launcher MAIN intent is dropped; other intents that reach a non-root instance
			// carry on with setup.
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}

		protocolType = 1;
		// Stores 1 under "protocolType" before initDate reads that key back from ma.cfg.
		SpUtil.setParam(WelcomeActivity.this,"protocolType",1);
		btn_visit = (Button) findViewById(R.id.btnVisit);
		// Fed by onTouchEvent; only its onFling callback acts.
		mGestureDetector = new GestureDetector(this, onGestureListener);
		btn_visit.setOnClickListener(this);
		ma=MyApp.sContext;
		Configuration config = getResources().getConfiguration();
		// downloadFree compares this with "zh" to choose which fixed account pair to send.
		language = config.locale.getLanguage();//获取系统语言环境
		ma.userPwd=cfg.getString("userPsd","");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so a granted request reruns initDate each time the screen becomes
		// visible, and each run starts another download thread.
		requirePermission();
	}

	//初始化数据
	private void initDate() {

		SurveyManager.scanLocalSurveys(ma);
		ma.addActivity(this);
		config = new Config(this);
		// initDate creates config here, and downloadFree and message 123 read it, so initDate must
		// run before either.
		config.putBoolean("offline", true);
		getVersion();
		show();

		protocolType = ma.cfg.getInt("protocolType",0);
		isLogin = config.getString("isLogin", "");
		if ("".equals(isLogin)) {
			// First run only: freeIp is passed as the first argument, and message 123 later
			// repeats the call with payIp in that place.
			Cnt.changeNewURL(true,freeIp,freeIp,payIp,protocolType);
		}
		// Message 123 is what switches the URLs to payIp and, with a network, queues task 4.
		// downloadFree posts it, but not when the free-survey request fails or lists no survey.
		downloadFree();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there; this lets the
	 * downloadFree worker hand UI work back.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 123:

				// arg1 is 1 only on downloadFree's no-network message; sendEmptyMessageDelayed
				// leaves it 0, so no toast then.
				if (1==msg.arg1) {
					Toasts.makeText(WelcomeActivity.this, R.string.exp_net_no_down, Toast.LENGTH_LONG).show();
				}
				// With two new free surveys, two 456 messages run, each callback posts 123, and
				// this block runs twice, queueing TASK_VERSION twice.
				if ("".equals(isLogin) && isDownSuccess) {
					config.putString("isLogin", "true");
				}
				dismiss();
				Cnt.changeNewURL(true,payIp,freeIp,payIp,protocolType);
				if(NetUtil.checkNet(WelcomeActivity.this)){
					show();
					// Only queued when a network is present; without one the URLs still switch,
					// but no version check or authorised-survey fetch follows.
					MainService.newTask(new Task(MainService.TASK_VERSION,null));
				}
				break;
			case 456:
				// obj is the Survey that downloadFree just added or updated.
				Survey survey=(Survey) msg.obj;
				new AuthorDownloadTask(WelcomeActivity.this,survey,new AuthorDownloadTask.AuthorDownloadTaskCallBack() {

					@Override
					public void downLoadState(boolean bs) {
						isDownSuccess = bs;
						// This runs whether or not the download succeeded. isDownSuccess only
						// decides whether message 123 sets isLogin. A screen destroyed meanwhile
						// has no handler left.
						if (handler != null) {
							handler.sendEmptyMessageDelayed(123, 500);
						}
					}
				}).execute();

				break;
			}
		};
	};

	/**
	 * Only onFling navigates; every other callback does nothing and reports the event as
	 * unhandled.
	 */
	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener(){
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			System.out.println(e1.getX());
			System.out.println(e2.getX());
			// The start point must lie more than 400 px right of the end: e1.x 900 and e2.x 450
			// give 450, which opens HomeActivity, while a left-to-right fling gives a negative
			// difference.
			if (e1.getX()-e2.getX()>400) {
				Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zzright, R.anim.zzleft);
				// Unlike the button in onClick, the fling removes this screen from the back stack.
				finish();
				return true;
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumes reach here and go to the detector.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void init() {

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnVisit) {
			// This screen stays beneath HomeActivity, so back returns to it.
			startActivity(new Intent(this,HomeActivity.class));
			overridePendingTransition(R.anim.zzright, R.anim.zzleft);
		}
	}

	private void getVersion() {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			mVersion = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			mVersion = "";
		}
	}

	//更新版本
	private Application app = null;
	private File apkFile = null;

	@Override
	public void refresh(Object... param) {
		// param[0] must be an Integer command; for TASK_VERSION, param[1] is the server
		// Application, possibly null, and other commands are ignored.
		int command = (Integer) param[0];
		switch (command) {
			case MainService.TASK_VERSION:
				app = (Application) param[1]; //新版本信息存储
				//版本检测机制
				if ("true".equals(ma.cfg.getString("haveNew", "false"))) {
					config.putString("haveNew", "false");
				}

				if (!Util.isEmpty(mVersion) && app != null) {
					// A versionName of "3.1" parses to 3.1; with server version 3.2, 3.1 < 3.2
					// marks needUpdate true.
					double localVersion = Double.parseDouble(mVersion);//本地版本号
					System.out.println("本地版本号:" + localVersion + ",服务器版本号" + app.getVersion());
					dismiss();
					if (localVersion < app.getVersion()) {
						app.setNeedUpdate(true);
					} else {
						app.setNeedUpdate(false);
					}
					// The dialog also appears without a newer version when newPath is set, but
					// only if path is not empty, and one instance is reused across calls.
					if (app.isNeedUpdate() || !StringUtils.isEmpty(app.getNewPath())) {
						if ("false".equals(ma.cfg.getString("haveNew", "false"))) {
							config.putString("haveNew", "true");
							config.putString("currentVersion",""+app.getVersion());
						}
						if (!Util.isEmpty(app.getPath())) {
							if (updateDialog == null) {
								updateDialog = new UpdateDialog(WelcomeActivity.this, app);
							}
							updateDialog.show();
						}
					}
				}

				// Runs whether or not an Application arrived: it requests the surveys granted to
				// the stored userId, sending the MD5 of the stored password.
				final HashMap<String, String> paramMap = new HashMap<String, String>();
				final String userid = (String) SpUtil.getParam(WelcomeActivity.this,"userId","");
				final String password = (String) SpUtil.getParam(WelcomeActivity.this,"userPsd","");
				paramMap.put("userId", userid);
				paramMap.put("userPsd",MD5.Md5Pwd(password));
				Xutils.getInstance().get2(Cnt.SHOUQUAN_URL, paramMap, new Xutils.XCallBack2() {
					@Override
					public void onResponse(String result) {
						// getBytes uses the platform default charset before the XML parser reads
						// the reply.
						ByteArrayInputStream stream = new ByteArrayInputStream(
								result.getBytes());
						XmlService xmlService = new XmlService();
						ArrayList<Survey> saList = xmlService.getAllSurvey(stream);
						if (!Util.isEmpty(saList)) {
                for (Survey survey : saList) {
                    if (!Util.isEmpty(survey.getAccessPanellist())) {
                        // Every survey with a panel list replaces the rows stored under "-1", so
                        // with several such surveys the last one's list remains.
                        ArrayList<String> createaccessoanejsonlist = createaccessoanejsonlist(survey.getAccessPanellist());
                        if (!Util.isEmpty(ma.dbService.getAccessPanelBean("-1"))) {
                            ma.dbService.deleteAccessPanelBean();
                        }
                        ma.dbService.addAccessPanelBean("-1", createaccessoanejsonlist);
                    }
                    // Looked up before updateScName runs, so the comparison below sees the stored
                    // row as it was.
                    Survey isExistSurvey = ma.dbService.getSurveyExsit(survey.surveyId);
                    ma.dbService.updateScName(survey);
                    if (isExistSurvey == null) {
                        // A new survey records only the current user in its comma list.
                        survey.userIdList = userid;
                        ma.dbService.addSurvey(survey);
                    } else {
                        String oldUserIdList = isExistSurvey.userIdList;
                        // The user is appended unless the comma list already names them.
                        if (!Arrays.asList(oldUserIdList.split(",")).contains(userid)) {
                            survey.userIdList = oldUserIdList + "," + userid;
                        }
                        // For a survey already downloaded, flag 1 goes to updateSurvey only when
                        // the server's generated time, parsed in mode 3, is later than the stored
                        // one; an equal or earlier time passes 0.
                        if (1 == isExistSurvey.isDowned) {
                            survey.isDowned = 1;
                            String nowGeneratedTime = survey.getGeneratedTime();//网络上题目更新时间
                            String pastGeneratedTime = isExistSurvey.getGeneratedTime();//数据库中保存的老题目的更新时间
                            long nowLongGeneratedTime = Util.getLongTime(nowGeneratedTime, 3);
                            long pastLongGeneratedTime = Util.getLongTime(pastGeneratedTime, 3);
                            System.out.println("nowLongGeneratedTime:" + nowLongGeneratedTime + ":pastLongGeneratedTime" + pastLongGeneratedTime);
                            if (nowLongGeneratedTime > pastLongGeneratedTime) {
                                ma.dbService.updateSurvey(survey, 1);
                            } else {
                                ma.dbService.updateSurvey(survey, 0);
                            }
                        } else {
                            ma.dbService.updateSurvey(survey, 0);
                        }
                    }
                }
            }
            // Reached for an empty or unparsable list too, closing what show() opened in message
            // 123.
            dismiss();
	}
			@Override
			public void onError() {
				// A failed request updates no survey, only toasts and dismisses.
				BaseToast.showLongToast("获取问卷更新时间失败！");
				dismiss();
			}
		});
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// First press: toast, record the time and return without calling super, so the press skips
		// the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (0 == time) {
				Toasts.makeText(this, R.string.once_again, Toast.LENGTH_LONG).show();
				myTime = System.currentTimeMillis();
				time = 1;
				return false;
			} else if (1 == time) {
				// Press at 0 ms, then at 3000: 3000 is not over 5000, so MainService stops if
				// running and the process is killed; a second press at 6000 instead restarts the
				// five-second window.
				if (System.currentTimeMillis() - myTime > 5*1000) {
					time = 1;
					myTime = System.currentTimeMillis();
					Toasts.makeText(this, R.string.once_again, Toast.LENGTH_LONG).show();
					return false;
				} else if (MainService.isRun) {
					stopService(new Intent(this, MainService.class));
				}
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 0 before the first back press and 1 afterwards; nothing sets it back to 0.
	 */
	private int time = 0;
	private long myTime = 0;

	/**
	 * Maps each panel bean by sid into a fixed slot: PanelPassword 0 through Extra3 24, AddTo1 to
	 * AddTo20 at 25 to 44, so "AddTo7" goes to 31. A repeated sid keeps its last bean, and an
	 * empty input returns 45 empty strings.
	 */
	public ArrayList<String> createaccessoanejsonlist(ArrayList<AccessPanelBean> accessPanellist) {
		ArrayList<String> jsonlist = new ArrayList<String>();
		// Pre-filling is needed because ArrayList.set throws for an index that does not exist yet.
		for (int i = 0; i < 45; i++) {
			jsonlist.add(i, "");
		}

		int panelistcount = accessPanellist.size();
		for (int j = 0; j < panelistcount; j++) {
			String sinfo = accessPanellist.get(j).getSid();
			if (sinfo.equals("PanelPassword")) {
				// A matched sid replaces the placeholder of its slot, so the result keeps 45
				// entries. Unlisted sids are skipped, and a null sid throws.
				jsonlist.set(0, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Company")) {
				jsonlist.set(1, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("UserName")) {
				jsonlist.set(2, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("MailAddress")) {
				jsonlist.set(3, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("PanelCode")) {
				jsonlist.set(4, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Phone")) {
				jsonlist.set(5, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Phone2")) {
				jsonlist.set(6, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Mobile")) {
				jsonlist.set(7, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Mobile2")) {
				jsonlist.set(8, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Fax")) {
				jsonlist.set(9, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Fax2")) {
				jsonlist.set(10, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Sex")) {
				jsonlist.set(11, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Address")) {
				jsonlist.set(12, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("PostCode")) {
				jsonlist.set(13, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Married")) {
				jsonlist.set(14, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Birthday")) {
				jsonlist.set(15, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Age")) {
				jsonlist.set(16, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Payment")) {
				jsonlist.set(17, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Degree")) {
				jsonlist.set(18, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Industry")) {
				jsonlist.set(19, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Duty")) {
				jsonlist.set(20, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Idcard")) {
				jsonlist.set(21, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Region")) {
				jsonlist.set(22, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Extra2")) {
				jsonlist.set(23, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("Extra3")) {
				jsonlist.set(24, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("AddTo1")) {
				jsonlist.set(25, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("AddTo2")) {
				jsonlist.set(26, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("AddTo3")) {
				jsonlist.set(27, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("AddTo4")) {
				jsonlist.set(28, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("AddTo5")) {
				jsonlist.set(29, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("AddTo6")) {
				jsonlist.set(30, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("AddTo7")) {
				jsonlist.set(31, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("AddTo8")) {
				jsonlist.set(32, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("AddTo9")) {
				jsonlist.set(33, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("AddTo10")) {
				jsonlist.set(34, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("AddTo11")) {
				jsonlist.set(35, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("AddTo12")) {
				jsonlist.set(36, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("AddTo13")) {
				jsonlist.set(37, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else  if (sinfo.equals("AddTo14")) {
				jsonlist.set(38, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("AddTo15")) {
				jsonlist.set(39, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("AddTo16")) {
				jsonlist.set(40, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("AddTo17")) {
				jsonlist.set(41, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("AddTo18")) {
				jsonlist.set(42, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("AddTo19")) {
				jsonlist.set(43, GsonUtil.BeanToJson(accessPanellist.get(j)));
			} else if (sinfo.equals("AddTo20")) {
				jsonlist.set(44, GsonUtil.BeanToJson(accessPanellist.get(j)));
			}
		}
		return jsonlist;

	}

	@Override
	protected void onDestroy() {
		// Dialogs are dismissed here so no window stays attached to a destroyed activity.
		if (mDeniedDialog != null) {
			mDeniedDialog.dismiss();
			mDeniedDialog = null;
		}

		if (mGuideDialog != null) {
			mGuideDialog.dismiss();
			mGuideDialog = null;
		}

		if (updateDialog != null) {
			updateDialog.release();
			updateDialog = null;
		}

		// Clears queued 123 and 456 messages and nulls the handler, which the download callback
		// checks before posting.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}

	/**
	 * Requests PermissionConfig.APP_PERMISSION; success closes any open dialog and starts
	 * initDate, and failure shows a message for the first missing group in the order storage,
	 * location, audio, camera, then device state.
	 */
	private void requirePermission() {
		PermissionUtils.requestPermissions(this, new PermissionUtils.PermissionCallback() {
			@Override
			public void onRequestPermissionSuccess() {
				//权限申请成功
				if (mDeniedDialog != null && mDeniedDialog.isShowing()) {
					mDeniedDialog.dismiss();
				}
				if (mGuideDialog != null && mGuideDialog.isShowing()) {
					mGuideDialog.dismiss();
				}
				initDate();
			}

			@Override
			public void onRequestPermissionFailure(List<String> permissions) {
				//权限申请失败
				if (mGuideDialog != null && mGuideDialog.isShowing()) {
					mGuideDialog.dismiss();
				}
				if (!PermissionUtils.hasSelfPermissions(WelcomeActivity.this, PermissionConfig.STORAGE)) {
					showDeniedDialog("需要您授予该APP读写手机存储的权限");
				} else if (!PermissionUtils.hasSelfPermissions(WelcomeActivity.this, PermissionConfig.LOCATION)) {
					showDeniedDialog("需要您授予该APP使用定位的权限");
				} else if (!PermissionUtils.hasSelfPermissions(WelcomeActivity.this, PermissionConfig.AUDIO)) {
					showDeniedDialog("需要您授予该APP使用录音功能的权限");
				} else if (!PermissionUtils.hasSelfPermissions(WelcomeActivity.this, PermissionConfig.CAMERA)) {
					showDeniedDialog("需要您授予该APP使用相机功能的权限");
				} else {
					showDeniedDialog("需要您授予该APP读写手机状态的权限");
				}
			}

			@Override
			public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
				//权限申请失败，（例如点击了不在提醒并拒绝）
				if (mDeniedDialog != null && mDeniedDialog.isShowing()) {
					mDeniedDialog.dismiss();
				}
				if (!PermissionUtils.hasSelfPermissions(WelcomeActivity.this, PermissionConfig.STORAGE)) {
					showPermissionGuideDialog("该APP需要您授予存储的权限，请到“设置->应用”或者“设置->权限管理”授予存储权限");
				} else if (!PermissionUtils.hasSelfPermissions(WelcomeActivity.this, PermissionConfig.LOCATION)) {
					showPermissionGuideDialog("该APP需要您授予定位的权限，请到“设置->应用”或者“设置->权限管理”授予存储权限");
				} else if (!PermissionUtils.hasSelfPermissions(WelcomeActivity.this, PermissionConfig.AUDIO)) {
					showPermissionGuideDialog("该APP需要您授予录音功能的权限，请到“设置->应用”或者“设置->权限管理”授予存储权限");
				} else if (!PermissionUtils.hasSelfPermissions(WelcomeActivity.this, PermissionConfig.CAMERA)) {
					showPermissionGuideDialog("该APP需要您授予相机功能的权限，请到“设置->应用”或者“设置->权限管理”授予存储权限");
				} else {
					showPermissionGuideDialog("该APP需要您授予设备状态的权限，请到“设置->应用”或者“设置->权限管理”授予存储权限");
				}
			}
		}, PermissionConfig.APP_PERMISSION);
	}

	/**
	 * Built once and reused with a new message; it cannot be cancelled, so the user must choose to
	 * ask again or close the screen.
	 */
	private void showDeniedDialog(String message) {
		if (mDeniedDialog == null) {
			mDeniedDialog = new AlertDialog.Builder(this).setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//重新申请
					requirePermission();
					mDeniedDialog.dismiss();
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mDeniedDialog.dismiss();
					finish(); //退出app
				}
			}).setCancelable(false).create();
		}

		mDeniedDialog.setMessage(message);
		if (!mDeniedDialog.isShowing()) {
			mDeniedDialog.show();
		}
	}

	/**
	 * Has only a positive button that opens the app's settings page; returning from there triggers
	 * onStart, which asks again.
	 */
	private void showPermissionGuideDialog(String message) {
		if (mGuideDialog == null) {
			mGuideDialog = new AlertDialog.Builder(this).setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mGuideDialog.dismiss();
					//开启系统权限设置页
					Util.goToAppSetting();
				}
			}).setCancelable(false).create();
		}
		mGuideDialog.setMessage(message);
		if (!mGuideDialog.isShowing()) {
			mGuideDialog.show();
		}
	}

	/**
	 * Uses a worker thread because the request blocks. Already logged in posts 123 after 500 ms,
	 * no network posts 123 with arg1 1 after 1000 ms, and each downloaded free survey posts one
	 * message of its own.
	 */
	private void downloadFree() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				isLogin = config.getString("isLogin", "");
				if ("".equals(isLogin)) {
					if (NetUtil.checkNet(WelcomeActivity.this)) {
						try {
							HashMap<String, Object> params = new HashMap<>();
							// Any language other than "zh" uses the second fixed account pair.
							if ("zh".equals(language)) {
								params.put("userId", "test01");
								params.put("userPsd", "test01");
							} else {
								params.put("userId", "test02");
								params.put("userPsd", "test02");
							}
							InputStream in = NetService.openUrl(Cnt.DOWN_FREE_SURVEY_URL, params, "GET");
							XmlService xmlService = new XmlService();
							ArrayList<Survey> saList = xmlService.getAllSurvey(in);
							for (Survey survey : saList) {
								String tid = ma.dbService.surveyFreeExsit(survey.surveyId);
								// Marked as a test survey before it is stored, so both the add and
								// the update keep the flag.
								survey.isTest = 1;
								boolean boo = false;
								// boo is true when a free survey was added or updated, and then
								// message 456 downloads it. Otherwise 123 is posted, once per
								// survey in the list.
								if (Util.isEmpty(tid)) {
									System.out.println("添加");
									ma.dbService.addSurvey(survey);
									boo = true;
								} else {
									System.out.println("更新");
									boo = ma.dbService.updateSurvey(survey, 0);
								}
								if (boo) {
									handler.obtainMessage(456,survey).sendToTarget();
								} else {
									handler.sendEmptyMessageDelayed(123, 500);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							dismiss();
						}
					} else {
						// arg1 1 makes message 123 show the no-network toast.
						handler.sendMessageDelayed(handler.obtainMessage(123, 1, 1),1000);
					}
				} else {
					System.out.println("不去下载");
					handler.sendEmptyMessageDelayed(123, 500);
				}
			}
		}).start();
	}
}
