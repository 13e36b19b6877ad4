/*
 * Shows a bundled HTML page in a WebView that is built and starts loading as soon as the proxy is
 * constructed, so getContent just hands back that same view. JavaScript is on, and a JSInterface
 * object is exposed to the page under the name myinterface. Both its backPressed call and the
 * title-left onClick end in the window manager's handleBack. Links clicked inside the page load
 * into this same WebView.
 */
package com.prilatia.user;

import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilatia.framework.MResource;
import com.prilatia.framework.PageFrame;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;

public class AboutViewProxy extends WindowProxy implements View.OnClickListener {

    private Context context;
    private WebView webView;
    private static final String ABOUT_URL = "file:///android_asset/www/html/Index/about.html";

    public AboutViewProxy() {
        context = AppEngine.getInstance().getApplicationContext();
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches this object as window.myinterface, and only methods marked
        // @JavascriptInterface can be called from the script.
        webView.addJavascriptInterface(new JSInterface(),"myinterface");
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            //重写shouldOverrideUrlLoading()方法，使目标超链接在当前webview中响应，而不是用调用默认浏览器响应已点击的超链接
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url){
                view.loadUrl(url);
                // Returning true tells the WebView not to handle the URL itself, because loadUrl
                // on the line above has already started loading it.
                return true;

            }
        });
        webView.loadUrl(ABOUT_URL);
    }

    @Override
    public View getContent() {
        return webView;
    }

    @Override
    public PageFrame.WindowParms getWindowParms() {
        windowParms.isTitileBarEnable = false;
        windowParms.titleleftImageID = R.drawable.title_left_back;
        windowParms.titlecneterText = MResource.getString(R.string.about_wcf);
        windowParms.titleleftclick = this;
        return super.getWindowParms();
    }

    @Override
    public void onClick(View v) {
        AppEngine.getInstance().getWindowManager().handleBack();
    }
    class JSInterface{
        @JavascriptInterface
        public void backPressed(){
            // WebView calls interface methods on a background thread, not the UI thread, so the
            // window change is posted to the main activity's UI thread.
            AppEngine.getInstance().getWindowManager().getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppEngine.getInstance().getWindowManager().handleBack();
                }
            });
        }
    }
}
