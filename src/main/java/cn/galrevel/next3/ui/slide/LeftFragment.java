/*
 * Builds the left slide-out menu of the home screen: it inflates the menu layout, wires the home,
 * upload, knowledge, settings and login rows, and highlights whichever row was chosen last.
 * Choosing a row greys all rows through resetMenuState and then colors the chosen one, while
 * navigation goes through the hosting HomeActivity. Views and the MyApp instance are looked up in
 * onCreateView, the Config store is built and the listeners are set in onActivityCreated, and
 * onResume reads the user id from that store, so these callbacks must run in that order. The rows
 * start non-clickable, and SlidingMenu enables or disables them through onChange as the menu opens
 * or closes.
 */
package cn.galrevel.next3.ui.slide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.galrevel.next3.R;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.global.textsize.TextSizeManager;
import cn.galrevel.next3.global.textsize.UITextView;
import cn.galrevel.next3.ui.activity.HomeActivity;
import cn.galrevel.next3.ui.activity.KnowleageActivity;
import cn.galrevel.next3.ui.activity.LoginActivity;
import cn.galrevel.next3.ui.activity.NewUploadActivity;
import cn.galrevel.next3.ui.activity.SettingActivity;
import cn.galrevel.next3.ui.activity.ShowUserRQActivity;
import cn.galrevel.next3.ui.activity.UploadActivity;
import cn.galrevel.next3.util.Config;
import cn.galrevel.next3.util.NetUtil;
import cn.galrevel.next3.util.SpUtil;
import cn.galrevel.next3.util.Util;
import cn.galrevel.next3.view.Toasts;
import cn.galrevel.next3.view.dialog.LogoutDialog;

public class LeftFragment extends Fragment
{
	/**
	 * Key under which this fragment's text views are registered with TextSizeManager and later
	 * removed; it is taken from CenterFagment's simple name, not from this class.
	 */
	private static final String TAG = CenterFagment.class.getSimpleName();

	/**
	 * Host activity, set by the one-argument constructor and replaced in onAttach; every
	 * navigation call casts it to HomeActivity, so the host must be a HomeActivity.
	 */
	private Activity context;
	/**
	 * Created on the first logout tap while logged in, reused on later taps, and released in
	 * onDestroy.
	 */
	private LogoutDialog mLogoutDialog;

	public LeftFragment()
	{

	}

	public LeftFragment(Activity context)
	{
		this.context = context;
	}

	ImageView img_user_rq;
	/**
	 * After any row click at most one of these flags is true, because resetMenuState clears them
	 * all before the clicked row sets its own; home starts selected, and isContact and
	 * isConversation have no row here.
	 */
	boolean isHome = true;// 判断是否是主页
	boolean isSet = false;// 判断是否是设置
	boolean isKnow = false;// 判断是否是知识库
	boolean isUpload = false;// 判断是否是传送文件
	boolean isContact = false;// 判断是否是通讯录
	boolean isConversation = false;// 判断是否是会话

	RelativeLayout left_home_page;
	RelativeLayout left_knowleage;
	RelativeLayout left_setting;
	RelativeLayout left_upload;
	RelativeLayout left_login_all;

	ImageView left_login_iv;
	ImageView left_home_iv;
	ImageView left_settting_iv;
	ImageView left_knowleage_iv;
	ImageView left_upload_iv;
	// 文本控件
	private UITextView left_knowleage_tv;
	private UITextView textView2;
	private UITextView mTitleView;// 我的功能
	private UITextView left_setting_tv;
	private UITextView username_tv;
	private UITextView left_upload_tv;

	/**
	 * 上传第一行的
	 */
	private UITextView textView7;
	private UITextView textView8;
	private UITextView textView9;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflated with a null parent, so no container layout params are applied to the root view.
		View v = inflater.inflate(R.layout.left, null);
		// A fragment made through the no-argument constructor has no context yet, so the current
		// activity is used instead.
		if (context == null)
			context = getActivity();
		left_login_iv = (ImageView) v.findViewById(R.id.left_login_iv);
		left_home_page = (RelativeLayout) v.findViewById(R.id.left_home_page);
		left_home_iv = (ImageView) v.findViewById(R.id.left_home_iv);
		mTitleView = (UITextView) v.findViewById(R.id.left_home_tV);
		// The QR button is shown only when a non-empty QrcodeUrl is stored in preferences, and
		// tapping it opens ShowUserRQActivity; otherwise it is set to GONE.
		String url = (String) SpUtil.getParam(getActivity(), "QrcodeUrl", "");
		img_user_rq = (ImageView) v.findViewById(R.id.img_user_rq);
		if (!Util.isEmpty(url))
		{
			img_user_rq.setVisibility(View.VISIBLE);
			img_user_rq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(context, ShowUserRQActivity.class);
					startActivity(intent);
				}
			});
		}else {
			img_user_rq.setVisibility(View.GONE);
		}

		left_upload = (RelativeLayout) v.findViewById(R.id.left_upload);
		left_upload_iv = (ImageView) v.findViewById(R.id.left_upload_iv);
		left_upload_tv = (UITextView) v.findViewById(R.id.left_upload_tv);

		left_knowleage = (RelativeLayout) v.findViewById(R.id.left_knowleage);
		left_knowleage_iv = (ImageView) v.findViewById(R.id.left_knowleage_iv);
		left_knowleage_tv = (UITextView) v.findViewById(R.id.left_knowleage_tv);

		left_setting = (RelativeLayout) v.findViewById(R.id.left_setting);
		left_settting_iv = (ImageView) v.findViewById(R.id.left_setting_iv);
		left_setting_tv = (UITextView) v.findViewById(R.id.left_setting_tv);
		textView2 = (UITextView) v.findViewById(R.id.textView2);

		username_tv = (UITextView) v.findViewById(R.id.user_name_tv);

		left_login_all = (RelativeLayout) v.findViewById(R.id.left_login_all);
		// Read by the click handlers and checkLogin, which treat a non-empty userPwd as logged in.
		ma = MyApp.instance();
		/**
		 * 上传第一行的
		 */
		textView7 = (UITextView) v.findViewById(R.id.textView7);
		textView8 = (UITextView) v.findViewById(R.id.textView8);
		textView9 = (UITextView) v.findViewById(R.id.textView9);


		// Registers the nine text views under TAG so TextSizeManager can resize them together;
		// onDestroyView removes them under the same key.
		TextSizeManager.getInstance().addTextComponent(TAG, textView2).addTextComponent(TAG, mTitleView)
				.addTextComponent(TAG, left_upload_tv).addTextComponent(TAG, left_knowleage_tv)
				.addTextComponent(TAG, left_setting_tv).addTextComponent(TAG, username_tv)
				.addTextComponent(TAG, textView7).addTextComponent(TAG, textView8)
				.addTextComponent(TAG, textView9);
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// cfg is non-null here because onActivityCreated creates it first; the stored userId is
		// shown, or the default user name string when it is empty.
		if (!Util.isEmpty(cfg.getString("userId", "")))
		{
			username_tv.setText(cfg.getString("userId", ""));
		} else
		{
			username_tv.setText(R.string.user_name);
		}
	}

	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);
		// Replaces any constructor-supplied activity; the attaching context must be an Activity or
		// this cast throws ClassCastException.
		context = (Activity) activity;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Matches the registration made in onCreateView by the same TAG.
		TextSizeManager.getInstance().removeTextComponent(TAG);
	}

	private Config cfg;
	private MyApp ma;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Built from the application context; onResume reads userId from it.
		cfg = new Config(context.getApplicationContext());
		// Login row: with a non-empty userPwd the tap shows the logout dialog, otherwise
		// HomeActivity opens LoginActivity.
		left_login_all.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 判断用户是否处于登陆状态
				if (!Util.isEmpty(ma.userPwd))
				{
					if (mLogoutDialog == null)
					{
						mLogoutDialog = new LogoutDialog(context);
					}
					mLogoutDialog.show();
				} else
				{
					((HomeActivity) context).skipActivity(LoginActivity.class);
				}
			}
		});
		left_home_page.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Tapping home while it is already selected skips the restyle but still calls
				// showLeft on HomeActivity.
				if (!isHome)
				{
					resetMenuState();
					isHome = true;
					left_home_iv.setImageResource(R.drawable.icon_star_click);
					mTitleView.setTextColor(getResources().getColor(R.color.sky_blue));
				}
				((HomeActivity) context).showLeft();
			}
		});
		left_upload.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The highlight is applied before the login check, so the upload row stays
				// selected even when checkLogin fails and nothing opens.
				if (!isUpload)
				{
					resetMenuState();
					isUpload = true;
					left_upload_iv.setImageResource(R.drawable.icon_upload_click);
					left_upload_tv.setTextColor(getResources().getColor(R.color.sky_blue));
				}
				// 20 is the request code passed to LoginActivity when the user is not logged in.
				if (checkLogin(20))
				{
					// A non-empty "ak" preference opens NewUploadActivity; with an empty value
					// UploadActivity is opened instead.
					String aK = (String) SpUtil.getParam((HomeActivity) context, "ak", "");
					if (Util.isEmpty(aK))
					{
						((HomeActivity) context).skipActivity(UploadActivity.class);
					} else
					{
						((HomeActivity) context).skipActivity(NewUploadActivity.class);
					}
				}
			}
		});
		left_knowleage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// As with settings below, the target activity opens on every tap, whether or not
				// the row was already selected.
				if (!isKnow)
				{
					resetMenuState();
					isKnow = true;
					left_knowleage_iv.setImageResource(R.drawable.icon_knowledge_click);
					left_knowleage_tv.setTextColor(getResources().getColor(R.color.sky_blue));
				}
				((HomeActivity) context).skipActivity(KnowleageActivity.class);
			}
		});
		left_setting.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!isSet)
				{
					resetMenuState();
					isSet = true;
					left_settting_iv.setImageResource(R.drawable.icon_setting_click);
					left_setting_tv.setTextColor(getResources().getColor(R.color.sky_blue));
				}
				((HomeActivity) context).skipActivity(SettingActivity.class);
			}
		});
		// Rows start disabled; SlidingMenu calls onChange(true) when a drag leaves the menu open
		// and onChange(false) when it closes.
		left_home_page.setClickable(false);
		left_setting.setClickable(false);
		left_knowleage.setClickable(false);
		left_upload.setClickable(false);
		left_login_all.setClickable(false);

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 设置是否可以点击
	 * 
	 * @param b
	 */
	public void onChange(boolean b)
	{

		// Switches all five rows together, including the login row.
		left_home_page.setClickable(b);
		left_setting.setClickable(b);
		left_knowleage.setClickable(b);
		left_upload.setClickable(b);
		left_login_all.setClickable(b);
	}

	private void resetMenuState()
	{
		// Clears every selection flag and greys the icons and labels of the four menu rows,
		// leaving the caller to set its own flag and highlight; the login row is not styled here.
		isHome = false;
		isKnow = false;
		isSet = false;
		isUpload = false;
		isContact = false;
		isConversation = false;
		left_settting_iv.setImageResource(R.drawable.icon_setting);
		left_setting_tv.setTextColor(getResources().getColor(R.color.gray));
		left_home_iv.setImageResource(R.drawable.icon_star);
		mTitleView.setTextColor(getResources().getColor(R.color.gray));
		left_knowleage_iv.setImageResource(R.drawable.icon_knowledge);
		left_knowleage_tv.setTextColor(getResources().getColor(R.color.gray));
		left_upload_iv.setImageResource(R.drawable.icon_upload);
		left_upload_tv.setTextColor(getResources().getColor(R.color.gray));
	}

	/**
	 * 判断用户是否已经登录
	 * 
	 * @param reqCode
	 * @return 已经登录返回true 否则返回false
	 */
	private boolean checkLogin(int reqCode)
	{
		// 是否已经登录和网络是否连接
		if (Util.isEmpty(ma.userPwd) || !NetUtil.checkNet(ma))
		{
			// Login is checked before the network: with no userPwd the user is told to log in and
			// LoginActivity starts with reqCode, and with a password but no connection only the
			// network toast shows. Example: userPwd set while offline gives the exp_net toast,
			// returns false and opens nothing.
			if (Util.isEmpty(ma.userPwd))
			{
				Toasts.makeText(ma, R.string.no_login, Toast.LENGTH_LONG).show();
				((HomeActivity) context).skipActivity(LoginActivity.class, reqCode);
			} else if (!NetUtil.checkNet(ma))
			{
				Toasts.makeText(ma, R.string.exp_net, Toast.LENGTH_LONG).show();
			}
			return false;
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// Only a dialog created by a logout tap needs releasing.
		if(mLogoutDialog != null){
			mLogoutDialog.release();
		}
		super.onDestroy();
	}
}
