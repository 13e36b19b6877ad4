/*
 * Opens a fixed web help page in a WebView, with JavaScript on; the view is created and starts
 * loading when the proxy is constructed. The title-left button calls handleBack through onClick.
 */
package com.prilatia.user;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.prilatia.framework.MResource;
import com.prilatia.framework.PageFrame;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;

public class HelpViewProxy extends WindowProxy implements View.OnClickListener {

    private Context context;
    private WebView webView;
    private static final String HELP_URL="http://mp.weixin.qq.com/s?__biz=MjM5NzQ4MDU0MA==&mid=202855171&idx=1&sn=7d8f7e93fa07204de5c916e936dcbd1f#rd";
    public HelpViewProxy(){
        context = AppEngine.getInstance().getApplicationContext();
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // No WebViewClient is set here, unlike the about page, so links tapped in this page are
        // handed to the system to open instead of loading in this view.
        webView.loadUrl(HELP_URL);

    }

    @Override
    public View getContent() {
        return webView;
    }

    @Override
    public PageFrame.WindowParms getWindowParms() {
        windowParms.isTitileBarEnable = true;
        windowParms.titleleftImageID = R.drawable.title_left_back;
        windowParms.titlecneterText = MResource.getString(R.string.check_help);
        windowParms.titleleftclick = this;
        return super.getWindowParms();
    }

    @Override
    public void onClick(View v) {
        AppEngine.getInstance().getWindowManager().handleBack();
    }
}
