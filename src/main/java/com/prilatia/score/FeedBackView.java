/*
 * Screen that shows a web feedback form inside a WebView under a title bar with a back button and
 * the title "反馈". JavaScript is enabled right after the page load is started.
 */
package com.prilatia.score;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.prilatia.framework.PageFrame;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;

public class FeedBackView extends WindowProxy {

    Context  context = AppEngine.getInstance().getApplicationContext();

    @Override
    public View getContent() {
        WebView web = new WebView(context);
        web.loadUrl("http://www.mikecrm.com/f.php?t=8K1lO3");
        web.getSettings().setJavaScriptEnabled(true);
        return web;
    }

    @Override
    public PageFrame.WindowParms getWindowParms() {
        windowParms.isTitileBarEnable = true;

        windowParms.titleleftImageID = R.drawable.title_left_back;

        // The back image's click handler asks the window manager to go back one window.
        windowParms.titleleftclick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppEngine.getInstance().getWindowManager().handleBack();
            }
        };
        windowParms.titlecneterText = "反馈";
        return super.getWindowParms();
    }

}
