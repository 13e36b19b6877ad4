/*
 * Puts the change-password form in a window with a back button and handles both in one onClick:
 * the submit id runs doSubmit, and any other view goes back. doSubmit reads the three fields,
 * checks them locally, then asks UserManager to change the password for the current user. On
 * success every open window is closed and a login window replaces them.
 */
package com.prilatia.user;

import android.content.Context;
import android.view.View;

import com.avos.avoscloud.AVUser;
import com.prilatia.framework.MResource;
import com.prilatia.framework.PageFrame;
import com.prilatia.framework.WeToast;
import com.prilatia.user.login.LoginViewProxy;
import com.prilatia.utils.StringUtil;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;

public class ChangePassWordViewProxy extends WindowProxy implements View.OnClickListener {

    private ChangePassWordView changePassWordView;
    private Context context;

    @Override
    public View getContent() {
        // A new form is built on each call and kept in the field that doSubmit reads, so submit
        // only works after getContent has run.
        context = AppEngine.getInstance().getApplicationContext();
        changePassWordView = new ChangePassWordView(context);
        changePassWordView.setClickListenner(this);
        return changePassWordView;
    }

    @Override
    public PageFrame.WindowParms getWindowParms() {
        windowParms.isTitileBarEnable = true;
        windowParms.titleleftImageID = R.drawable.title_left_back;
        windowParms.titlecneterText = MResource.getString(R.string.change_passWord);
        windowParms.titleleftclick = this;
        return super.getWindowParms();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId){
            case ChangePassWordView.SUBMIT_ID:
                doSubmit();
                break;
            default:
                AppEngine.getInstance().getWindowManager().handleBack();
                break;
        }
    }

    public void doSubmit(){
        String oldPassWord = changePassWordView.oldUserPassWord.getResult();
        String newPassWord = changePassWordView.newUserPassWord.getResult();
        String confirmPassWord = changePassWordView.confirmPassWord.getResult();
        // An old password shorter than 6 characters is rejected without a server call. For
        // example, a 5-character entry shows the error toast and stops here.
        if(oldPassWord.length()<6){
            WeToast.show("原密码输入错误");
        }
        else if(StringUtil.checkPassWord(newPassWord,confirmPassWord)){
            UserManager userManager = UserManager.getInstance();
            AVUser user = userManager.getCurentUser();
            String objectId = user.getObjectId();
            userManager.updatePasswd(objectId, oldPassWord, newPassWord, new UserManager.NormalCallBack() {
                @Override
                public void onSuccess() {
                    WeToast.show("修改密码成功,请重新登录");
                    // Windows are cleared before the login window is created, so the login screen
                    // is left as the only window.
                    AppEngine.getInstance().getWindowManager().clearAllwindows();
                    AppEngine.getInstance().getWindowManager().createWindow(new LoginViewProxy());
                }

                @Override
                public void onError() {
                    WeToast.show("修改密码失败");
                }
            });
        }
    }
}
