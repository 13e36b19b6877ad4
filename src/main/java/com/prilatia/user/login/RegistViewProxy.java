/*
 * Builds the phone-verification screen used both for sign-up and for password recovery, chosen by
 * the mode passed to the constructor. getContent fetches the application context and user manager
 * before building the views, because initUI needs both. Requesting a code first validates the
 * phone number. It then starts a one-second countdown thread whose ticks a Handler applies to the
 * request button, and queries the user table for the number, whose result decides whether a code
 * is sent. Failures and refusals stop the countdown by clearing timeThread and resetting time. The
 * next button checks the typed code and opens the password window with the stored phone number.
 */
package com.prilatia.user.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.prilatia.base.view.StyleButton;
import com.prilatia.base.view.StyleEditText;
import com.prilatia.framework.MResource;
import com.prilatia.framework.PageFrame;
import com.prilatia.framework.WeToast;
import com.prilatia.score.ProtocolView;
import com.prilatia.user.UserManager;
import com.prilatia.utils.DialogUtile;
import com.prilatia.utils.DisplayUtile;
import com.prilatia.utils.StringUtil;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;

import java.util.List;

public class RegistViewProxy extends WindowProxy implements View.OnClickListener,UserManager.NormalCallBack,TextWatcher{
	private static int MSG=1;
	private Context context;
	private UserManager manager;
	private boolean getCodeSuccess=false;
	/**
	 * Number captured when a code was last requested. nextStep and the password window use this
	 * value, not whatever the field holds later, so editing the field after requesting has no
	 * effect on them.
	 */
	private String phoneNumber;
	private StyleButton next;
	private Button getCode;
	private StyleEditText mPhoneNumberView;
	private StyleEditText mEnsureCodeView;
	

	private LinearLayout layout;
	private View view;
	private String ensureCode;
	public static final int MODE_REGIEST=1;
	public static final int MODE_FOUNDPSD=2;
	/**
	 * Either MODE_REGIEST or MODE_FOUNDPSD. With any other value no agreement link is added, and
	 * isSignUped acts on neither query result, so the countdown simply runs out.
	 */
	private int mode;
	private Handler handler;
	/**
	 * Current countdown thread. The worker stops once this no longer refers to it, and setting it
	 * to null both ends the worker and makes the handler drop queued ticks.
	 */
	private Thread timeThread;
	/**
	 * Value the next tick displays, counting from 60 down to 1. It is reset to 60 whenever the
	 * countdown ends or is abandoned.
	 */
	private int time=60;

	private ProgressDialog dialog;
	
	
	public RegistViewProxy(int mode){
		this.mode=mode;
	}
	
	
	private LinearLayout parent ;
	@Override
	public View getContent() {
		// Context and manager must be set before initUI, which creates every view with this
		// context. Each call builds a fresh view tree.
		context = AppEngine.getInstance().getApplicationContext();
		manager = UserManager.getInstance();
		initUI();
		return parent;
	}
	
	
	/**
	 * Lays out the phone field and a row holding the code field, a divider and the request button.
	 * Below them come a line and the next button, plus, in sign-up mode, a link that opens the
	 * user agreement window.
	 */
	public void initUI(){
		
		
		
		// Each MSG shows the current count and then decrements it. At 1 it re-enables the button
		// and resets to 60 instead of showing a final "1秒后重试". Example: the first tick shows 60,
		// and the 60th tick sees time==1 and shows "重新获取". The Handler is created on the thread
		// calling initUI, so ticks sent from the timer thread are applied on that thread. A tick
		// still queued when the countdown was stopped (timeThread cleared) is dropped.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==MSG&&timeThread!=null){
					if(time==1){
						getCode.setText("重新获取");
						getCode.setClickable(true);
						time=60;
					}else{
						getCode.setText(String.valueOf(time)+"秒后重试");
						getCode.setClickable(false);
						time--;
					}
				}
			}
		};
		
		parent=new LinearLayout(context);
		parent.setOrientation(LinearLayout.VERTICAL);
		
		mPhoneNumberView=new StyleEditText(context, false);
		mPhoneNumberView.setHint(MResource.getString(R.string.user_phone));
		mPhoneNumberView.setBottomBorderVisible(false);
		mPhoneNumberView.setEditBackground(R.drawable.list_item_border);
		mPhoneNumberView.setNumeric(true);
		
		mEnsureCodeView=new StyleEditText(context, false);
		mEnsureCodeView.setHint(MResource.getString(R.string.user_ensurecode));
		mEnsureCodeView.disableChinese();
		mEnsureCodeView.setTopBorderVisible(false);
		mEnsureCodeView.setBottomBorderVisible(false);
		mEnsureCodeView.setNumeric(true);

		LinearLayout.LayoutParams mPhoneNumberViewLayoutParams =new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPhoneNumberViewLayoutParams.topMargin=MResource.getDimensionPixelSize(R.dimen.login_button_top_margin);
		LinearLayout.LayoutParams mEnsureCodeViewLayoutParams =new LayoutParams(MResource.getDimensionPixelSize(R.dimen.ensure_code_edit_width),
				LayoutParams.WRAP_CONTENT);
		
		
		
		layout=new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		
		view=new View(context);
		LinearLayout.LayoutParams viewParams = new LayoutParams(MResource.getDimensionPixelSize(R.dimen.line),
				LayoutParams.MATCH_PARENT);
		
		
		
		getCode=new Button(context);
		getCode.setBackgroundResource(R.drawable.user_center_item_selector);
		getCode.setText(MResource.getString(R.string.user_get_ensurecode));
		getCode.setTextSize(14);
		getCode.setTextColor(MResource.getColor(R.color.bindbutton_nolmal));
		getCode.setId(R.id.GET_ENSURE_CODE_ID);
		getCode.setOnClickListener(this);
		LinearLayout.LayoutParams getCodeLayoutParams = new LayoutParams(MResource.getDimensionPixelSize(R.dimen.user_get_ensurecode),
				LayoutParams.MATCH_PARENT);
		
		
		
		layout.addView(mEnsureCodeView,mEnsureCodeViewLayoutParams);
		layout.addView(view, viewParams);
		layout.addView(getCode, getCodeLayoutParams);
		LinearLayout.LayoutParams nextButtonParams =new LayoutParams(MResource.getDimensionPixelSize(R.dimen.login_button_width),
				MResource.getDimensionPixelSize(R.dimen.login_button_height));
		nextButtonParams.topMargin=MResource.getDimensionPixelSize(R.dimen.login_button_top_margin);
		nextButtonParams.rightMargin = nextButtonParams.leftMargin = MResource.getDimensionPixelSize(R.dimen.login_button_left_margin);

		
		next=new StyleButton(context);
		next.setText(MResource.getString(R.string.user_regist_next));
		next.setTextColor(Color.WHITE);
		next.setTextSize(16);
		next.setOnClickListener(this);
		next.setId(R.id.NEXT_BUTTON_ID);
		// Next starts unclickable and gray. Only the text watcher attached in onSuccess touches it
		// again, so it stays in this state until a code request succeeds.
		next.setClickable(false);
		next.setBackgroundResource(R.drawable.gray_bg);
		
		

		parent.addView(mPhoneNumberView, mPhoneNumberViewLayoutParams);
		parent.addView(layout, layoutParams);
		View line= new View(context);
		line.setBackgroundColor(MResource.getColor(R.color.bg));
		parent.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT,MResource.getDimensionPixelSize(R.dimen.line)));
		parent.addView(next, nextButtonParams);
		// Sign-up mode relabels the button to mean agreeing to the terms and adds the agreement
		// link below it.
		if(mode == MODE_REGIEST){
			next.setText("同意协议并下一步");
			TextView protocol=new TextView(context);
			protocol.setText("《微查分用户协议》");
			protocol.setTextSize(14);
			protocol.setTextColor(MResource.getColor(R.color.textColor_blue));
			LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity=Gravity.CENTER;
			lp.topMargin=DisplayUtile.dip2px(context, 20);
			parent.addView(protocol,lp);
			protocol.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					AppEngine.getInstance().getWindowManager().createWindow(new ProtocolView());
					
				}
			});
		}
	}

	
	@Override
	public PageFrame.WindowParms getWindowParms() {
		// Fills the inherited window parameters with a back icon and a title. The icon's click
		// comes to onClick and falls into its default branch.
		windowParms.isTitileBarEnable=true;
		windowParms.titleleftImageID = R.drawable.title_left_back;
		windowParms.titlecneterText= MResource.getString(R.string.check_user_phone);
		windowParms.titleleftclick= this;
		return super.getWindowParms();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.GET_ENSURE_CODE_ID:
			getEnsureCode();
			break;
		case R.id.NEXT_BUTTON_ID:
			nextStep();
			break;
		// Any other view, in practice the title bar back icon, closes this window.
		default:
			AppEngine.getInstance().getWindowManager().handleBack();
			break;
		}
		
	}
	private void nextStep() {
			// Reads the typed code and does nothing unless StringUtil.checkVCode accepts it.
			ensureCode = mEnsureCodeView.getResult();
				if(StringUtil.checkVCode(ensureCode)){
				if(mode == MODE_REGIEST){
					// In sign-up mode the code is verified with the server under a wait dialog,
					// which either callback dismisses. Recovery mode opens the password window at
					// once and passes the code along for the password update there.
					DialogUtile.showWaitDialog("正在验证", "正在验证验证码");
					manager.verifySMSCode(phoneNumber, ensureCode, new UserManager.NormalCallBack(){

						@Override
						public void onSuccess() {
							DialogUtile.dismissWaitDialog();
							AppEngine.getInstance().getWindowManager().createWindow(new SetPassWordViewProxy(phoneNumber, ensureCode, true));
							
						}

						@Override
						public void onError() {
							DialogUtile.dismissWaitDialog();
							WeToast.show("验证失败");
							
						}
						
					});
					
				}else {
					AppEngine.getInstance().getWindowManager().createWindow(new SetPassWordViewProxy(phoneNumber, ensureCode, false));
				}
				}
	}
	private void getEnsureCode() {
		// Does nothing unless the number passes StringUtil.checkUserName. The countdown starts
		// before the server lookup, so the button is already locked while the query runs.
		phoneNumber = mPhoneNumberView.getResult();
		if(StringUtil.checkUserName(phoneNumber)){
		timeThread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean go=true;
				int i=0;
				// ticks once a second for up to 60 seconds, stops when this thread is replaced or cleared
				while(go&&i<60){
					// A replacement thread from a second request, or null from a reset, ends this
					// worker at its next check. Up to a second can pass before it notices.
					if(Thread.currentThread()!=timeThread){
						go = false;
					}else{
						Message msg=new Message();
						msg.what=MSG;
						handler.sendMessage(msg);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						i++;
					}
				}
				
			}
		});
		timeThread.start();
		
		isSignUped(phoneNumber);
		
		}
	}
	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		// Six or more characters give the pressed-color background, and fewer give gray.
		if(s.toString().length()>=6){
			next.setClickable(true);
			next.setBgNormalPressedcolor(R.color.bindbutton_nolmal, R.color.bindbutton_pressed);
		}else{
			next.setClickable(true);
			next.setBackgroundColor(MResource.getColor(R.color.textColorGray));
		}
		
	}
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	/**
	 * Looks up the user table for an account with this mobile number. The answer arrives later on
	 * the callback, which picks the next step.
	 */
	public boolean isSignUped(String phoneNumber){
		boolean signed =false;
		AVQuery<AVObject> avQuery=new AVQuery<AVObject>("_User");
		avQuery.whereEqualTo("mobilePhoneNumber", phoneNumber);
		avQuery.findInBackground(new FindCallback<AVObject>() {
            public void done(List<AVObject> list, AVException arg1) {
                if (arg1 == null) {
                    // Sign-up needs the number to be new and recovery needs it to exist. The
                    // matching case sends the code through the manager with this object as
                    // callback, and the other case shows a hint and stops the countdown.
                    if(list.size()>0){
                    	if(mode == MODE_REGIEST){
                    		WeToast.show("手机号已注册过啦，你可以直接登录或者找回密码");
                    		getCode.setText("重新获取");
                    		getCode.setClickable(true);
        					timeThread=null;
        					time=60;
                    		
                    	}else if(mode == MODE_FOUNDPSD){
                    	    manager.requestPasswdBySms(phoneNumber, RegistViewProxy.this);
                    	}
                    }else{
                    	if(mode == MODE_REGIEST){            
                    		manager.signwithPhone(phoneNumber, RegistViewProxy.this); 
                    	}else if(mode == MODE_FOUNDPSD){
                    		WeToast.show("第一次来？去注册怎么样");
                    		getCode.setText("重新获取");
                    		getCode.setClickable(true);
        					timeThread=null;
        					time=60;
                    	}
                    }
                } else {
                    // A failed query is reported the same way as a failed code request.
                    RegistViewProxy.this.onError();
                }
            }});
		return signed;
	}
	
	@Override
	public void onSuccess() {
		// Attaching the watcher here means the next button only reacts to typing after a code was
		// sent.
		WeToast.show(MResource.getString(R.string.get_ensure_code_success));
		getCodeSuccess = true;
		mEnsureCodeView.addTextWatcher(this);
	}
	@Override
	public void onError() {
		// Stops the countdown: nulling timeThread ends the worker and makes the handler drop
		// pending ticks, while the button is re-enabled and time goes back to 60.
		WeToast.show(MResource.getString(R.string.get_ensure_code_failed));
		getCode.setText("重新获取");
		getCode.setClickable(true);
		timeThread=null;
		time=60;
	}
	
}
