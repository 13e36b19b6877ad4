/*
 * Window that loads the user agreement page into a WebView, with JavaScript enabled. Its title bar
 * has a back button that calls the WindowManager's handleBack.
 */
package com.prilatia.score;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.prilatia.framework.PageFrame;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;

public class ProtocolView extends WindowProxy
{

	/**
	 * Set from AppEngine when the instance is created.
	 */
	Context context = AppEngine.getInstance().getApplicationContext();
	
	@Override
	public View getContent()
	{
		// A new WebView is created and loads the page each time getContent is called.
		WebView webView=new WebView(context);
		webView.loadUrl("http://app-site.example/protocal");
        webView.getSettings().setJavaScriptEnabled(true);
        
        return webView;
	}
	
	@Override
	public PageFrame.WindowParms getWindowParms()
	{
		windowParms.isTitileBarEnable = true;
		windowParms.titleleftImageID = R.drawable.title_left_back;
		windowParms.titleleftclick = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				AppEngine.getInstance().getWindowManager().handleBack();
			}
		};
		windowParms.titlecneterText  = "微查分用户协议";
		return super.getWindowParms();
	}

}
