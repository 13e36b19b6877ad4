/*
 * Account settings window: it shows the logged-in user's nickname from the local user database and
 * offers two buttons, change password and log out, each behind a confirmation dialog. One onClick
 * serves both buttons and the title-left back button, telling them apart by view id. Confirming
 * log out runs doLogOut, which signs the user out and replaces every window with a login window.
 * Confirming the password change opens ChangePassWordViewProxy on top.
 */
package com.prilatia.user;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.prilatia.db.UserDbManager;
import com.prilatia.db.UserInfo;
import com.prilatia.framework.MResource;
import com.prilatia.framework.PageFrame;
import com.prilatia.user.login.LoginViewProxy;
import com.prilatia.utils.DialogUtile;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;

public class SettingViewProxy extends WindowProxy implements View.OnClickListener {

    private Context context;
    private Button changePsd,logOut;
    private LinearLayout layout;

    @Override
    public View getContent() {
        context = AppEngine.getInstance().getApplicationContext();
        layout = (LinearLayout) LinearLayout.inflate(context,R.layout.settings,null);
        TextView user = (TextView) layout.findViewById(R.id.nickName);
        UserDbManager databaseManager = UserDbManager.getInstance();
        // This needs a logged-in user with a stored row, because the nickname is looked up by the
        // current AVUser's objectId. UserCenterViewProxy opens this window only when a current
        // user exists.
        UserInfo info = databaseManager.getUser(AVUser.getCurrentUser().getObjectId());
        user.setText(info.getNikename());
        changePsd = (Button) layout.findViewById(R.id.changePassWord);
        logOut = (Button) layout.findViewById(R.id.logOut);
        changePsd.setOnClickListener(this);
        logOut.setOnClickListener(this);
        return layout;
    }

    @Override
    public PageFrame.WindowParms getWindowParms() {
        windowParms.isTitileBarEnable = true;
        windowParms.titleleftImageID = R.drawable.title_left_back;
        windowParms.titlecneterText = MResource.getString(R.string.account_settings);
        windowParms.titleleftclick = this;
        return super.getWindowParms();
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.changePassWord:
                // Only the agree button gets a handler here; how the cancel button closes the
                // dialog is left to DialogUtile.
                final Dialog confirmDialog = DialogUtile.getConfirmDialog("是否要修改密码？","确定","取消");
                confirmDialog.findViewById(R.id.confirm_agree).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppEngine.getInstance().getWindowManager().createWindow(new ChangePassWordViewProxy());
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();

            break;
            case R.id.logOut:
                final Dialog confirmQuit = DialogUtile.getConfirmDialog("真的要退出吗？我会珍惜我们一起的美好记忆的","确定","取消");
                confirmQuit.findViewById(R.id.confirm_agree).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doLogOut();
                     confirmQuit.dismiss();
                    }
                });
                confirmQuit.show();
                break;
            // Any other id goes back one window; besides the two buttons, the only other view
            // using this listener is the title-left button.
            default:
                AppEngine.getInstance().getWindowManager().handleBack();
        }

    }
    public void doLogOut(){
        UserManager userManager = UserManager.getInstance();
        userManager.logOut();
        // Clearing has to come before the login window is created, or the new login window would
        // be removed along with the rest.
        AppEngine.getInstance().getWindowManager().clearAllwindows();
        AppEngine.getInstance().getWindowManager().createWindow(new LoginViewProxy());
    }
}
