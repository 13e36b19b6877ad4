/*
 * Window wrapper that supplies a new LoginView as its content and keeps the default window
 * parameters.
 */
package com.prilatia.user.login;

import android.content.Context;
import android.view.View;

import com.prilatia.framework.PageFrame;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowProxy;

public class LoginViewProxy extends WindowProxy {

	private Context context;
	
	public LoginViewProxy() {
		super();
		// Tagged with its class string to identify this window type.
		setTag(getClass().toString());
	}

	@Override
	public View getContent() {
		// Builds a new LoginView on the application context for each call.
		context = AppEngine.getInstance().getApplicationContext();
		View view = new LoginView(context);
		return view;
	}
	
	@Override
	public PageFrame.WindowParms getWindowParms() {
		return super.getWindowParms();
	}

}
