/*
 * Supplies a window proxy whose content is a new LoginView, built on the application context each
 * time getContent() is called.
 */
package com.prilatia.user.login;

import android.view.View;

import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowProxy;

public class UserContorler extends WindowProxy {

	@Override
	public View getContent() {
		return new LoginView(AppEngine.getInstance().getApplicationContext());
	}

}
