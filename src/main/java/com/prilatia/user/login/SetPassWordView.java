/*
 * Builds the password form shown after phone verification and submits it in one of two ways chosen
 * by isRegist. Sign-up sends the phone number and password to the manager with this view as
 * callback, and onSuccess then stores the current user locally. Recovery updates the password with
 * the SMS code, then logs in with the phone number and the new password. Both success paths start
 * a ten-second timer task that marks the network timeout and replaces all windows with the main
 * view. They also request all grades with a LoginView callback.
 */
package com.prilatia.user.login;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVUser;
import com.prilatia.base.network.LeanCloudManager;
import com.prilatia.base.network.NetDetector;
import com.prilatia.base.view.StyleButton;
import com.prilatia.base.view.StyleEditText;
import com.prilatia.db.UserDbManager;
import com.prilatia.db.UserInfo;
import com.prilatia.framework.MResource;
import com.prilatia.framework.WeToast;
import com.prilatia.score.MainView;
import com.prilatia.user.UserManager;
import com.prilatia.utils.DialogUtile;
import com.prilatia.utils.StringUtil;
import com.prilatia.window.AppEngine;
import com.telverex.wecheckscore.R;

import java.util.TimerTask;

public class SetPassWordView extends LinearLayout implements View.OnClickListener,UserManager.NormalCallBack{

	private Context context;
	
	private StyleEditText newUserPassWord;
	private StyleEditText confirmPassWord;
	private StyleButton submit;

	private String phoneNumber;

	private String ensureCode;

	private boolean isRegist;

	
	
	/**
	 * Builds the fields at construction. The second constructor sets phone, code and mode after
	 * initUI has run, which works because those values are only read on submit.
	 */
	public SetPassWordView(Context context) {
		super(context);
		this.context = context;
		initUI();
	}
	
	public SetPassWordView(Context context,String phoneNumber, String ensureCode,
			boolean isRegist) {
		this(context);
		this.phoneNumber=phoneNumber;
		this.ensureCode=ensureCode;
		this.isRegist =isRegist;
	}
	private void initUI(){
		setOrientation(LinearLayout.VERTICAL);
		newUserPassWord = new StyleEditText(getContext(), true);
		newUserPassWord.setHint(MResource.getString(R.string.pass_wd));
		newUserPassWord.setBottomBorderVisible(false);
		LayoutParams newUserPassWordParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		newUserPassWordParams.topMargin = MResource.getDimensionPixelSize(R.dimen.login_button_top_margin);
		addView(newUserPassWord, newUserPassWordParams);
		confirmPassWord = new StyleEditText(getContext(), true);
		confirmPassWord.setHint(MResource.getString(R.string.re_pass_wd));
		addView(confirmPassWord);
		submit = new StyleButton(getContext());
		LayoutParams loginButtonParams = new LayoutParams(MResource.getDimensionPixelSize(R.dimen.login_button_width), 
				MResource.getDimensionPixelSize(R.dimen.login_button_height));
		loginButtonParams.topMargin = MResource.getDimensionPixelSize(R.dimen.login_button_top_margin);
		loginButtonParams.rightMargin = 
				loginButtonParams.leftMargin = MResource.getDimensionPixelSize(R.dimen.login_button_left_margin);
		submit.setText(R.string.submit);
		submit.setTextColor(MResource.getColor(R.color.white));
		submit.setTextSize(16);
		submit.setOnClickListener(this);
		addView(submit,loginButtonParams);
	}

	
	
	@Override
	public void onClick(View v) {
		// Nothing is sent unless StringUtil.checkPassWord accepts the pair.
		String password = newUserPassWord.getResult();
		String confirmPassword = confirmPassWord.getResult();
		if(StringUtil.checkPassWord(password,confirmPassword)){
			UserManager manager = UserManager.getInstance();
			if(isRegist){
			DialogUtile.showWaitDialog("请稍等", "正在注册");
			manager.signUp(phoneNumber, password, this);
			}else {
				// Recovery sets the new password with the SMS code, then signs in with the
				// verified phone number and that password, so the user ends up logged in.
				manager.updatePasswdBysms(ensureCode, password, new UserManager.NormalCallBack() {
					
					@Override
					public void onSuccess() {
						WeToast.show("修改成功，正在帮你登录");
						DialogUtile.showWaitDialog("请稍等", "正在登录", "你可以试试用刷新同步数据哦");
						UserManager.getInstance().login(phoneNumber, password, new UserManager.LoginCallBack() {
							
							@Override
							public void onSuccess(AVUser avUser) {
								// Stored as the account login and the sign-up store it.
								UserDbManager.getInstance().insert(new UserInfo(avUser.getObjectId(), "", avUser.getUsername(), "", ""));
								// The timer task posts the window change through submit so that it
								// runs on the view's UI thread.
								NetDetector.setTimerOut(new TimerTask() {
									
									@Override
									public void run() {
										NetDetector.setIsTimeOut(true);
										submit.post(new Runnable() {
											
											@Override
											public void run() {
												AppEngine.getInstance().getWindowManager().clearAllwindows();
												AppEngine.getInstance().getWindowManager().createWindow(new MainView());
												
											}
										});
										
									}
								}, 10000);
		                        LeanCloudManager.getInstance().getAllGrades(new LoginView.MyGetAllGradesCallBack(false),false);
								
							}
							
							@Override
							public void onError() {
								// The password has already been changed here; only the automatic
								// login failed.
								WeToast.show("登录失败，你可以手动登录试试");
								DialogUtile.dismissWaitDialog();
								
							}
						});
						
					}
					
					@Override
					public void onError() {
						// This path shows no wait dialog, so there is none to dismiss.
						WeToast.show("修改密码失败");
						
					}
				});
			}
		}
		
	}

	@Override
	public void onSuccess() {
		DialogUtile.showWaitDialog("请稍等", "正在登录", "你可以试试用刷新同步数据哦");
		// Reads the logged-in user from the SDK after sign-up, then does the same storing, timeout
		// and grade fetch as the recovery path.
		AVUser avUser = AVUser.getCurrentUser();
		UserDbManager.getInstance().insert(new UserInfo(avUser.getObjectId(), "", avUser.getUsername(), "", ""));
        NetDetector.setTimerOut(new TimerTask() {
			
			@Override
			public void run() {
				NetDetector.setIsTimeOut(true);
				submit.post(new Runnable() {
					
					@Override
					public void run() {
						AppEngine.getInstance().getWindowManager().clearAllwindows();
						AppEngine.getInstance().getWindowManager().createWindow(new MainView());
						
					}
				});
				
			}
		}, 10000);
        LeanCloudManager.getInstance().getAllGrades(new LoginView.MyGetAllGradesCallBack(false),false);
	}

	@Override
	public void onError() {
		// Clears the wait dialog shown before signUp.
		WeToast.show("注册失败");
		DialogUtile.dismissWaitDialog();
		
	}
	
}
