/*
 * Builds the login screen in code and runs two sign-in paths from it. The login button validates
 * the phone number and password and calls UserManager.login; on success a grade sync
 * (MyGetAllGradesCallBack) races a 10-second NetDetector timer. If the sync answers first, its
 * callback opens MainView; if the timer fires first, it sets the shared NetDetector timeout flag
 * and opens MainView itself, and the late callback sees the flag and drops its result. The QQ,
 * WeChat and Weibo icons call thirdPartLogin, which starts OAuth with this view as listener;
 * onComplete then fetches the profile and enters the same sync-or-timeout sequence. The register
 * and found-password links open RegistViewProxy windows.
 */
package com.prilatia.user.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.prilatia.base.network.LeanCloudManager;
import com.prilatia.base.network.NetDetector;
import com.prilatia.base.view.DrawbleBuilder;
import com.prilatia.base.view.StyleButton;
import com.prilatia.base.view.StyleEditText;
import com.prilatia.db.JwcDbManager;
import com.prilatia.db.UserDbManager;
import com.prilatia.db.UserInfo;
import com.prilatia.framework.MResource;
import com.prilatia.framework.Session;
import com.prilatia.framework.WeToast;
import com.prilatia.score.MainView;
import com.prilatia.setting.PublicSettingManager;
import com.prilatia.user.UserManager;
import com.prilatia.utils.DialogUtile;
import com.prilatia.utils.DisplayUtile;
import com.prilatia.utils.JsonUtile;
import com.prilatia.utils.StringUtil;
import com.prilatia.window.AppEngine;
import com.telverex.wecheckscore.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;
import java.util.TimerTask;

/**
 * The view is only built through the Context constructor and never inflated from XML, so the lint
 * check for the missing XML constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
public class LoginView extends RelativeLayout implements View.OnClickListener,
		SocializeListeners.UMAuthListener {
	private Context context;
	private StyleEditText userNameEditText;
	private StyleEditText passWordEditText;
	private TextView register;
	private TextView foundPassWord;
	private StyleButton loginButton;
	private RelativeLayout relativeLayout;
	/**
	 * These values serve both as view ids and as onClick cases; THIRD_TEXT is not clickable but is
	 * the anchor the icons' BELOW rules point at, so all seven values must stay distinct.
	 */
	private final int LOGON_ID = 0x200;
	private final int RIGIST_ID = 0x400;
	private final int FOUNDPSD_ID = 0x600;
	private final int THIRD_TEXT = 0xe00;
	private final int QQ_LOGIN_ID=0x800;
	private final int WEIXIN_LOGIN_ID=0xa00;
	private final int WEIBO_LOGIN_ID=0xc00;
	private LinearLayout topLinearLayout;
	private ImageView logoImage;
	/**
	 * Singleton that performs both the account login and the third-party login requests.
	 */
	private UserManager manager = UserManager.getInstance();

	/**
	 * The whole view tree is built at construction, so the prefilled account reflects
	 * PublicSettingManager at that moment.
	 */
	public LoginView(Context context) {
		super(context);
		this.context = context;
		initUI();
	}

	@SuppressLint("ResourceAsColor")
	private void initUI() {
		// Fills the parent, so the form can be pinned to the top and the third-party row to the
		// bottom of this layout.
		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(topParams);
		this.setBackgroundColor(MResource.getColor(R.color.white));

		topLinearLayout = new LinearLayout(context);
		topLinearLayout.setOrientation(LinearLayout.VERTICAL);

		logoImage = new ImageView(context);
		LinearLayout.LayoutParams logoImageParams = new LinearLayout.LayoutParams(
				MResource.getDimensionPixelSize(R.dimen.login_logo_width),
				MResource.getDimensionPixelSize(R.dimen.login_logo_hight));
		logoImage.setImageResource(R.drawable.weichafen);
		logoImageParams.gravity = Gravity.CENTER_HORIZONTAL;
		// The logo's top and bottom margins reuse the login button's top-margin dimension.
		logoImageParams.bottomMargin = logoImageParams.topMargin = MResource
				.getDimensionPixelSize(R.dimen.login_button_top_margin);
		topLinearLayout.addView(logoImage, logoImageParams);

		userNameEditText = new StyleEditText(getContext(), false);
		// Prefilled with the account that userLogin saves after its last successful login.
		userNameEditText.setText(PublicSettingManager.getInstance()
				.getLastLoginAccount());
		userNameEditText.setBottomBorderVisible(false);
		userNameEditText.setEditBackground(R.drawable.list_item_border);
		userNameEditText.setHint(MResource.getString(R.string.user_phone));
		// Numeric input, because the account is entered as a phone number.
		userNameEditText.setNumeric(true);
		topLinearLayout.addView(userNameEditText);

		passWordEditText = new StyleEditText(getContext(), true);
		passWordEditText.disableChinese();
		passWordEditText.setTopBorderVisible(false);
		passWordEditText.setHint(MResource.getString(R.string.passwdHit));
		topLinearLayout.addView(passWordEditText);

		loginButton = new StyleButton(getContext());
		LinearLayout.LayoutParams loginButtonParams = new LinearLayout.LayoutParams(
				MResource.getDimensionPixelSize(R.dimen.login_button_width),
				MResource.getDimensionPixelSize(R.dimen.login_button_height));
		loginButtonParams.gravity = Gravity.CENTER;
		loginButtonParams.topMargin = MResource
				.getDimensionPixelSize(R.dimen.login_button_top_margin);
		loginButtonParams.leftMargin = loginButtonParams.rightMargin = MResource
				.getDimensionPixelSize(R.dimen.login_button_left_margin);
		loginButton.setText(R.string.user_login);
		loginButton.setTextColor(MResource.getColor(R.color.white));
		loginButton.setTextSize(16);
		loginButton.setOnClickListener(this);
		loginButton.setId(LOGON_ID);

		topLinearLayout.addView(loginButton, loginButtonParams);

		relativeLayout = new RelativeLayout(context);

		register = new TextView(context);
		register.setTextColor(MResource.getColor(R.color.textColor_blue));
		register.setText(MResource.getString(R.string.user_regist));
		int padding = MResource.getDimensionPixelSize(R.dimen.button_padding);
		register.setPadding(padding, padding, padding, padding);
		register.setId(RIGIST_ID);
		register.setOnClickListener(this);
		RelativeLayout.LayoutParams registerParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		registerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		registerParams.leftMargin = DisplayUtile.dip2px(context, 10);
		registerParams.topMargin = MResource
				.getDimensionPixelSize(R.dimen.user_center_regist_top_margin);

		foundPassWord = new TextView(context);
		foundPassWord.setText(MResource.getString(R.string.found_psd));
		foundPassWord.setTextColor(MResource.getColor(R.color.textColor_blue));
		foundPassWord.setId(FOUNDPSD_ID);
		foundPassWord.setPadding(padding, padding, padding, padding);
		foundPassWord.setOnClickListener(this);
		RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		passwordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		passwordParams.rightMargin = DisplayUtile.dip2px(context, 10);
		// Copies the register link's top margin so both links sit on the same line.
		passwordParams.topMargin = registerParams.topMargin;

		relativeLayout.addView(register, registerParams);
		relativeLayout.addView(foundPassWord,passwordParams);
		topLinearLayout.addView(relativeLayout);

		RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		topLayoutParams.addRule(ALIGN_PARENT_TOP);
		this.addView(topLinearLayout, topLayoutParams);
		

		/**
		 * 第三方登陆区域
		 */
		Drawable drawable=DrawbleBuilder.bulidBgDrawble(R.color.white, R.color.bg);
		// Bottom block; its icons are positioned relative to the "more login methods" label.
		RelativeLayout bottom = new RelativeLayout(context);
		bottom.setGravity(Gravity.BOTTOM);
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomParams.bottomMargin=DisplayUtile.dip2px(context,20);
		bottomParams.leftMargin= bottomParams.rightMargin = DisplayUtile.dip2px(context,30);

		TextView line = new TextView(context);
		Drawable lineDrawable=context.getResources().getDrawable(R.drawable.line);
		// setCompoundDrawables draws at the drawable's own bounds, so they are set here to 80 dp
		// by 1 dp; the same instance is drawn as the rule on the left and the right of the label.
		lineDrawable.setBounds(0, 0, DisplayUtile.dip2px(context, 80), DisplayUtile.dip2px(context, 1));
		line.setCompoundDrawables(lineDrawable, null, lineDrawable, null);
		// This id is what the three icons' BELOW rules refer to.
		line.setId(THIRD_TEXT);
		RelativeLayout.LayoutParams lineTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lineTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lineTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lineTextParams.bottomMargin = DisplayUtile.dip2px(context, 10);
		line.setGravity(Gravity.CENTER_HORIZONTAL);
		line.setText("更多登录方式");
		line.setTextColor(MResource.getColor(R.color.textColor_bgGray));
		bottom.addView(line, lineTextParams);

		ImageView qqLoginText=new ImageView(context);
		qqLoginText.setBackgroundDrawable(drawable);
		RelativeLayout.LayoutParams qqLoginParams = new RelativeLayout.LayoutParams(
				MResource.getDimensionPixelSize(R.dimen.login_icon_size), MResource.getDimensionPixelSize(R.dimen.login_icon_size));
		qqLoginText.setImageResource(R.drawable.login_icon_qq);
		qqLoginText.setId(QQ_LOGIN_ID);
		qqLoginText.setOnClickListener(this);
		// QQ sits on the left, WeChat in the centre and Weibo on the right, all below the label.
		qqLoginParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		qqLoginParams.addRule(RelativeLayout.BELOW,THIRD_TEXT);
		qqLoginParams.leftMargin = MResource
				.getDimensionPixelSize(R.dimen.login_button_left_margin);
		bottom.addView(qqLoginText,qqLoginParams);
		
		ImageView weixinLoginText=new ImageView(context);
		// Each icon gets a new background drawable, because a Drawable keeps one set of bounds and
		// one callback and so is not shared between views.
		drawable=DrawbleBuilder.bulidBgDrawble(R.color.white, R.color.bg);
		weixinLoginText.setBackgroundDrawable(drawable);
		RelativeLayout.LayoutParams weixinLoginParams = new RelativeLayout.LayoutParams(
				MResource.getDimensionPixelSize(R.dimen.login_icon_size), MResource.getDimensionPixelSize(R.dimen.login_icon_size));
		weixinLoginParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		weixinLoginParams.addRule(RelativeLayout.BELOW,THIRD_TEXT);
		weixinLoginText.setImageResource(R.drawable.login_icon_weixin);
		weixinLoginText.setId(WEIXIN_LOGIN_ID);
		weixinLoginText.setOnClickListener(this);
		bottom.addView(weixinLoginText,weixinLoginParams);
		
		ImageView weiboLoginText=new ImageView(context);
		drawable=DrawbleBuilder.bulidBgDrawble(R.color.white, R.color.bg);
		weiboLoginText.setBackgroundDrawable(drawable);
		RelativeLayout.LayoutParams sinaLoginParams = new RelativeLayout.LayoutParams(
				MResource.getDimensionPixelSize(R.dimen.login_icon_size), MResource.getDimensionPixelSize(R.dimen.login_icon_size));
		sinaLoginParams.rightMargin = MResource
				.getDimensionPixelSize(R.dimen.login_button_left_margin);
		sinaLoginParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sinaLoginParams.addRule(RelativeLayout.BELOW,THIRD_TEXT);
		weiboLoginText.setImageResource(R.drawable.login_icon_weibo);
		weiboLoginText.setId(WEIBO_LOGIN_ID);
		weiboLoginText.setOnClickListener(this);
		bottom.addView(weiboLoginText,sinaLoginParams);
		
		this.addView(bottom,bottomParams);
	}

	@Override
	public void onClick(View v) {
		// Any id not listed falls through to default and does nothing.
		switch (v.getId()) {
		case RIGIST_ID:
			// The same proxy class is opened with 1 from the register link and 2 from the
			// found-password link.
			AppEngine.getInstance().getWindowManager()
					.createWindow(new RegistViewProxy(1));
			break;
		case FOUNDPSD_ID:
			AppEngine
					.getInstance()
					.getWindowManager()
					.createWindow(
							new RegistViewProxy(2));
			break;
		case LOGON_ID:
			userLogin();
			break;
		case QQ_LOGIN_ID:
			thirdPartLogin(SHARE_MEDIA.QQ);
			break;
		case WEIXIN_LOGIN_ID:
			thirdPartLogin(SHARE_MEDIA.WEIXIN);
			break;
		case WEIBO_LOGIN_ID:
			thirdPartLogin(SHARE_MEDIA.SINA);
			break;
		default:
			break;
		}
	}

	/**
	 * Filled in stages: created in thirdPartLogin, given token fields in onComplete, then given a
	 * name and avatar once the profile arrives. It must be non-null before onComplete runs.
	 */
	ThirdUserBean thirdUserBean = null;

	/**
	 * Creates a fresh bean and ThirdPartLogin on each tap; the OAuth result comes back to this
	 * view's onComplete, onError or onCancel.
	 */
	public void thirdPartLogin(SHARE_MEDIA media) {
		thirdUserBean = new ThirdUserBean(media.toString());
		thirdPartLogin = new ThirdPartLogin(media, AppEngine.getInstance()
				.getWindowManager().getMainActivity());
		thirdPartLogin.doOauthVerify(this);
	}

	/**
	 * Kept after the OAuth call because onComplete reuses it to fetch the profile.
	 */
	private ThirdPartLogin thirdPartLogin;

	@Override
	public void onStart(SHARE_MEDIA arg0) {
	}

	/**
	 * onStart, onError and onCancel do nothing, so a failed or cancelled authorisation leaves the
	 * screen as it was, with no dialog open.
	 */
	@Override
	public void onError(SocializeException arg0, SHARE_MEDIA arg1) {
	}

	@Override
	public void onComplete(Bundle bundle, final SHARE_MEDIA media) {
		String userId = null;
		String expiresIn = null;
		String accesToken = null;
		Log.d("qq", "auth complete: " + media);
		// WeChat and QQ return the token under access_token; any other platform (from this view's
		// buttons, only Sina) is read from access_secret.
		if (media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.QQ) {
			accesToken = bundle.getString("access_token");
			expiresIn = bundle.getString("expires_in");
			userId = bundle.getString("uid");
		} else {
			accesToken = bundle.getString("access_secret");
			expiresIn = bundle.getString("expires_in");
			userId = bundle.getString("uid");
		}
		thirdUserBean.setUserId(userId);
		thirdUserBean.setExpires_in(expiresIn);
		thirdUserBean.setToken(accesToken);
		// The profile is fetched only after the token fields are stored on the bean.
		thirdPartLogin.getPlatformInfo(new SocializeListeners.UMDataListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				Log.d("TestData", "发生错误：" + info);
				// A status other than 200, or a null map, only logs the status; no dialog has been
				// opened yet, so nothing needs closing.
				if (status == 200 && info != null) {
					// Profile keys differ per platform: WeChat uses nickname and headimgurl, the
					// others use screen_name and profile_image_url.
					if (media == SHARE_MEDIA.WEIXIN) {
						thirdUserBean.setUserName(info.get("nickname")
								.toString());
						thirdUserBean.setImgUrl(info.get("headimgurl")
								.toString());
					} else if (media == SHARE_MEDIA.SINA) {
						thirdUserBean.setUserName(info.get("screen_name")
								.toString());
						thirdUserBean
								.setImgUrl(info.get("profile_image_url")
										.toString());
					} else {
						thirdUserBean.setUserName(info.get("screen_name")
								.toString());
						thirdUserBean
								.setImgUrl(info.get("profile_image_url")
										.toString());
					}

					// The wait dialog opens only at this point, once the profile is known.
					DialogUtile.showWaitDialog("请稍等", "正在登录。。。");
					manager.loginWithThreadPart(thirdUserBean,
							new UserManager.NormalCallBack() {

								@Override
								public void onSuccess() {
									// The object id comes from AVUser.getCurrentUser, so
									// loginWithThreadPart must have set the current user before
									// calling onSuccess; the stored name and avatar come from the
									// platform profile.
									UserDbManager
											.getInstance()
											.insert(new UserInfo(AVUser
													.getCurrentUser()
													.getObjectId(),"",
													thirdUserBean
															.getUserName(),
													" ", thirdUserBean
															.getImgUrl()));
									// If the grade sync has not answered within 10000 ms, this
									// task marks the timeout, closes the dialog and opens
									// MainView; a sync answer that arrives later sees the flag and
									// is dropped.
									NetDetector.setTimerOut(new TimerTask() {
										
										@Override
										public void run() {
											NetDetector.setIsTimeOut(true);
											// As in the account-login path, the window change is
											// posted from the timer thread to the UI thread.
											loginButton.post(new Runnable() {

												@Override
												public void run() {
											DialogUtile.dismissWaitDialog();
											WeToast.show("登录成功！");
											AppEngine.getInstance()
											.getWindowManager()
											.clearAllwindows();
									AppEngine.getInstance()
											.getWindowManager()
											.createWindow(new MainView());
												}
											});
										}
									}, 10000);
									// Passing false makes the callback close the dialog, show the
									// toast and open MainView when the sync answers before the
									// timer.
									LeanCloudManager.getInstance()
											.getAllGrades(new MyGetAllGradesCallBack(false), false);
									
								}

								@Override
								public void onError() {
									// Only the dialog is closed; the user stays on the login
									// screen.
									DialogUtile.dismissWaitDialog();
								}
							});
				} else {
					Log.d("TestData", "发生错误：" + status);
				}
			}
		});
	}

	@Override
	public void onCancel(SHARE_MEDIA arg0) {
	}

	/**
	 * 账号登录
	 */
	private void userLogin() {
		// Checked before the fields are read, so an offline tap shows only the toast and never
		// opens a dialog.
		boolean rt = NetDetector.isNetworkAvailable(context);

		if (!rt) {
			WeToast.show("网络异常，正在与世界失去连接");
			return;
		}

		final String userName = userNameEditText.getResult();
		final String passWord = passWordEditText.getResult();
		if (!StringUtil.checkLoginInput(userName, passWord)) {
			// 验证没通过，登录失败
			return;
		}

		DialogUtile.showWaitDialog("请稍等", "正在登录");

		// The callback receives the signed-in AVUser.
		manager.login(userName, passWord, new UserManager.LoginCallBack() {

			@Override
			public void onSuccess(AVUser avUser) {
				// Saved only on success; the username field shows this value the next time the
				// view is built.
				PublicSettingManager.getInstance()
						.setLastLoginAccount(userName);

				DialogUtile.showWaitDialog("请稍等", "正在登录");

				// Account logins store the AVUser name with empty avatar fields, unlike the
				// third-party path, which stores the profile picture.
				UserDbManager.getInstance().insert(
						new UserInfo(avUser.getObjectId(), "", avUser
								.getUsername(), "", ""));

				// The same 10-second fallback as the third-party path: if the sync is still
				// pending, the task sets the timeout flag and switches to MainView.
				NetDetector.setTimerOut(new TimerTask() {
					
					@Override
					public void run() {
						NetDetector.setIsTimeOut(true);
						// View.post runs the runnable on the UI thread, where the toast and window
						// calls have to run.
						loginButton.post(new Runnable() {
				
				@Override
				public void run() {
					WeToast.show("登录成功！");
					AppEngine.getInstance()
							.getWindowManager().clearAllwindows();
					AppEngine.getInstance()
							.getWindowManager()
							.createWindow(new MainView());
								}
							});
					}
				}, 10000);
				/**
				 * 同步
				 */
				LeanCloudManager.getInstance().getAllGrades(new MyGetAllGradesCallBack(false), false);
			}

			@Override
			public void onError() {
				// Closing the dialog is all this view does on failure.
				DialogUtile.dismissWaitDialog();
			}
		});

	}
	
	/**
	 * Handles the answer from getAllGrades. With isBackCall false, it ends a login by showing a
	 * toast and opening MainView; with true, it only refreshes the stored grades.
	 */
	public static class MyGetAllGradesCallBack extends FunctionCallback{
		/**
		 * 自动更新返回时不提示用户
		 */
		boolean isBackCall;

		public MyGetAllGradesCallBack(boolean isBackCall) {
			super();
			this.isBackCall=isBackCall;
		}

		@Override
		public void done(Object object, AVException e) {
			// Raised while the answer is handled; it is lowered at the end of the method, and the
			// timeout return below skips that reset.
			Session.isSynData=true;
			// The timer has already opened MainView, so the result is discarded. For example,
			// login at 0 s, timer at 10 s, sync answer at 12 s: no grades are saved. Within this
			// method the flag is cleared only for a background callback.
			if(NetDetector.isTimeOut()){
				if(isBackCall){
					NetDetector.setIsTimeOut(false);
				}
				return;
			}
			if (e == null) {
				if (object != null) {
					String tt=object.toString();
					Log.v("123",tt);
					// The current user's stored grades are deleted before the response text is
					// handed to JsonUtile.getAllGrades; this needs a current AVUser.
					JwcDbManager.getInstance().deleteByUser(AVUser.getCurrentUser().getObjectId());
					JsonUtile.getAllGrades(object.toString());
				}
			}else{
				// Errors are only printed and execution continues, so a failed sync still closes
				// the dialog and, for a login, still opens MainView.
				e.printStackTrace();
			}
			DialogUtile.dismissWaitDialog();
			if(!isBackCall){
				WeToast.show("登录成功！");
				AppEngine.getInstance().getWindowManager().clearAllwindows();
				AppEngine
						.getInstance()
						.getWindowManager()
						.createWindow(new MainView());
			}
			Session.isSynData=false;
		}
	}

}
