/*
 * Activity that hosts the custom window manager. On creation it binds the window manager to
 * itself, clears the image cache and opens either the login view or the main score view, depending
 * on whether a user is signed in. Resume and pause go to analytics and to ActivityHandler, which
 * starts and stops network detection. Back presses go to the window manager first and exit the app
 * only when it does not handle them.
 */
package com.prilatia.activity;

import android.content.Intent;
import android.os.Bundle;

import com.avos.avoscloud.AVUser;
import com.prilatia.imageloader.ImageLoader;
import com.prilatia.score.MainView;
import com.prilatia.user.UserManager;
import com.prilatia.user.login.LoginViewProxy;
import com.prilatia.user.login.ThirdPartLogin;
import com.prilatia.window.AppEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppEngine.getInstance().getWindowManager().init(this);
        ImageLoader.getInstance().clearCache();
        prepare();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Third-party SSO results arrive here; the handler registered for this request code
        // finishes authorization, and results with no controller or no handler are ignored.
        if (ThirdPartLogin.mController != null) {
            UMSsoHandler ssoHandler = ThirdPartLogin.mController.getConfig().getSsoHandler(
                    requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * A null current user means nobody is signed in, so the login view is shown instead of the
     * score view.
     */
    void prepare() {
        AVUser user = UserManager.getInstance().getCurentUser();
        if (user == null) {
            AppEngine.getInstance().getWindowManager().createWindow(new LoginViewProxy());
        } else {
            AppEngine.getInstance().getWindowManager().createWindow(new MainView());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ActivityHandler.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        ActivityHandler.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHandler.getInstance().onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back presses during a page animation are dropped entirely, neither handled nor exiting.
        if (!AppEngine.getInstance().getWindowManager().isPageAnimationShowing()) {
            if (!AppEngine.getInstance().getWindowManager().handleBack()) {
                AppEngine.getInstance().exitApp();
            }
        }
    }
}
