/*
 * Checks the two fields, sends the user id with the MD5-hashed password through Xutils.get2, and
 * handles the XML reply in a callback. parseReply flattens the reply into a map from element name
 * to text, and success requires element S to read "1". On success the plain password and the
 * account values are written to Config and copied onto MyApp before the screen closes with
 * RESULT_OK. The wait dialog opened before the request is dismissed on both the reply path and the
 * error path.
 */
package cn.galrevel.next3.ui.activity;

import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.xmlpull.v1.XmlPullParser;

import cn.galrevel.next3.R;
import cn.galrevel.next3.global.Cnt;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.util.BaseLog;
import cn.galrevel.next3.util.Config;
import cn.galrevel.next3.util.MD5;
import cn.galrevel.next3.util.Util;
import cn.galrevel.next3.view.Toasts;
import cn.galrevel.next3.xhttp.Xutils;

import java.io.StringReader;
import java.util.HashMap;

/**
 * Logs the interviewer in: the user id and the MD5 of the password go to the login address; a
 * reply with S = 1 stores the account and closes the screen with RESULT_OK.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * The account settings a successful reply carries. Each is stored, empty when the reply has
	 * none, so no setting of an earlier account is left behind.
	 */
	private static final String[] REPLY_KEYS = {"authorID", "QrcodeUrl", "ak", "sk", "endpoint", "bucket_Name"};

	private EditText etUserId;
	private EditText etPassword;

	@Override
	public void init() {
		setContentView(R.layout.login_activity);
		etUserId = (EditText) findViewById(R.id.login_user_id);
		etPassword = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.login_btn) {
			login();
		} else if (view.getId() == R.id.title_back) {
			finish();
		}
	}

	private void login() {
		// The id is trimmed but the password is not, so leading or trailing spaces count as part
		// of the password.
		final String userId = etUserId.getText().toString().trim();
		final String userPsd = etPassword.getText().toString();
		if (Util.isEmpty(userId) || Util.isEmpty(userPsd)) {
			Toasts.makeText(this, R.string.home_login_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("userPsd", MD5.Md5Pwd(userPsd));
		show();
		Xutils.getInstance().get2(Cnt.LOGIN_URL, params, new Xutils.XCallBack2() {
			@Override
			public void onResponse(String result) {
				dismiss();
				HashMap<String, String> reply = parseReply(result);
				// A missing or unparseable reply gives an empty map, which fails this check just
				// as an explicit failure code does.
				if (!"1".equals(reply.get("S"))) {
					Toasts.makeText(LoginActivity.this, R.string.home_login_fail, Toast.LENGTH_LONG).show();
					return;
				}
				Config config = new Config(LoginActivity.this);
				config.putString("userId", userId);
				config.putString("userPsd", userPsd);
				for (String key : REPLY_KEYS) {
					String value = reply.get(key);
					config.putString(key, value == null ? "" : value);
				}
				MyApp ma = MyApp.instance();
				ma.userId = userId;
				ma.userPwd = userPsd;
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError() {
				dismiss();
				Toasts.makeText(LoginActivity.this, R.string.exp_net, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The text of each element of the reply, by element name.
	 */
	private static HashMap<String, String> parseReply(String xml) {
		HashMap<String, String> values = new HashMap<String, String>();
		if (Util.isEmpty(xml)) {
			return values;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			String tag = null;
			// Each text event is stored under the latest start tag, and an end tag clears that
			// tag, so text after a closing tag is dropped. A repeated element keeps its last
			// value. For example, <r><S>1</S><ak>x</ak></r> gives {S=1, ak=x}.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
				} else if (event == XmlPullParser.TEXT && tag != null) {
					// The text is trimmed, so whitespace between a parent's start tag and its
					// first child stores an empty string under the parent.
					values.put(tag, parser.getText().trim());
				} else if (event == XmlPullParser.END_TAG) {
					tag = null;
				}
			}
		} catch (Exception e) {
			// Values read before a parse error are kept and returned.
			BaseLog.w(TAG, "login reply: " + e);
		}
		return values;
	}

	@Override
	public void refresh(Object... param) {

	}
}
