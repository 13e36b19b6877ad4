/*
 * Wraps the password form in a window with a back title bar. It carries the phone number, code and
 * mode from the verification screen into a new SetPassWordView each time content is requested. The
 * title back icon is the only click routed here, and it closes the window.
 */
package com.prilatia.user.login;

import android.content.Context;
import android.view.View;

import com.prilatia.framework.MResource;
import com.prilatia.framework.PageFrame;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;

public class SetPassWordViewProxy extends WindowProxy implements View.OnClickListener{

	
	private Context context;

	private String phoneNumber;

	private String ensureCode;

	private boolean isRegist;

	public SetPassWordViewProxy(String phoneNumber,String ensureCode,boolean isRegist){
		this.phoneNumber=phoneNumber;
		this.ensureCode = ensureCode;
		this.isRegist=isRegist;
	}

	@Override
	public View getContent() {
		context = AppEngine.getInstance().getApplicationContext();
		return new SetPassWordView(context,phoneNumber,ensureCode,isRegist);
	}
	
	@Override
	public PageFrame.WindowParms getWindowParms() {
		windowParms.isTitileBarEnable=true;
		windowParms.titleleftImageID = R.drawable.title_left_back;
		windowParms.titlecneterText= MResource.getString(R.string.set_passWord);
		windowParms.titleleftclick= this;
		return super.getWindowParms();
	}
	@Override
	public void onClick(View v) {
		
			AppEngine.getInstance().getWindowManager().handleBack();
		
		
	}
	
	
	
}
