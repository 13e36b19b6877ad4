/*
 * Screen that shows the bundled GPA help page from the app's assets in a WebView with JavaScript
 * enabled. Its title bar has a back button that returns to the previous window.
 */
package com.prilatia.score;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.prilatia.framework.PageFrame;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;

public class GpaHelpView extends WindowProxy{
	
	Context  context = AppEngine.getInstance().getApplicationContext();
	@Override
	public View getContent() {
		WebView web  = new WebView(context);
		  web.loadUrl("file:///android_asset/gpa_help.html");
		  web.getSettings().setJavaScriptEnabled(true);
		  return web;
	}
	public PageFrame.WindowParms getWindowParms() {
		windowParms.isTitileBarEnable = true;

		windowParms.titleleftImageID = R.drawable.title_left_back;

		windowParms.titleleftclick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppEngine.getInstance().getWindowManager().handleBack();
			}
		};
		// The title bar text reads "GPA算法简介".
		windowParms.titlecneterText="GPA算法简介";
		return super.getWindowParms();
	}
	}
