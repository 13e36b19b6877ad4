/*
 * User-center window that owns a UserCenterView and routes all of its clicks, plus the title-left
 * button, through one onClick keyed on view id. Each branch either opens another window through
 * the window manager, launches the feedback activity, starts a share, or asks UpdateManager to
 * check for a new version. Ids not listed, such as the title button's, go back. The JwcInfo given
 * to the constructor goes to the view and also decides which window the jwc row opens. getContent
 * has to run before share or userFeedBack, since it sets the context they use.
 */
package com.prilatia.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.prilatia.bean.JwcInfo;
import com.prilatia.framework.MResource;
import com.prilatia.framework.PageFrame;
import com.prilatia.score.UserCenterJWCView;
import com.prilatia.score.jwc.JwcSearchView;
import com.prilatia.update.UpdateManager;
import com.prilatia.update.UpdatePacket;
import com.prilatia.user.login.LoginViewProxy;
import com.prilatia.user.login.ThirdPartShare;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UserCenterViewProxy extends WindowProxy implements View.OnClickListener {

    private Context context;
    private UserCenterView centerView;
    private JwcInfo jwcInfo;

    public UserCenterViewProxy(JwcInfo jwcInfo){
        this.jwcInfo = jwcInfo;
    }

    @Override
    public View getContent() {
        context = AppEngine.getInstance().getApplicationContext();
        centerView = new UserCenterView(context, jwcInfo);
        centerView.setItemClickListenner(this);
        return centerView;
    }

    @Override
    public PageFrame.WindowParms getWindowParms() {
        windowParms.isTitileBarEnable = true;
        // The left title button shows a home icon, but its click falls through to onClick's
        // default branch and calls handleBack.
        windowParms.titleleftImageID = R.drawable.usercneter_home;
        windowParms.titlecneterText = MResource.getString(R.string.user_center);
        windowParms.titleleftclick = this;
        return super.getWindowParms();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.userHead:
                doHeadClick();
                break;
            // Clicks on the name are received but take no action.
            case R.id.userName:
                break;
            case R.id.user_center_jwcitem:
                jwcItemClick();
                break;
            case R.id.feedBackItem:
                userFeedBack();
                break;
            case R.id.questionItem:
                question();
                break;
            case R.id.shareItem:
                share();
                break;
            case R.id.updateItem:
                update();
                break;
            case R.id.aboutItem:
                about();
                break;
            default:
                AppEngine.getInstance().getWindowManager().handleBack();
                break;
        }
    }
    public void doHeadClick(){
        UserManager userManager = UserManager.getInstance();
        AVUser currentUser = userManager.getCurentUser();
        // With no current user, the tap opens the login window. A logged-in user gets the settings
        // window, whose nickname lookup depends on that user.
        if(currentUser==null){
            AppEngine.getInstance().getWindowManager().createWindow(new LoginViewProxy());
        }
        else{
            AppEngine.getInstance().getWindowManager().createWindow(new SettingViewProxy());
        }
    }
    public void jwcItemClick(){
        // Without bound info, the search view is opened; otherwise the bound info is shown in
        // UserCenterJWCView.
        if(jwcInfo==null){
            AppEngine.getInstance().getWindowManager().createWindow(new JwcSearchView());
        }
        else{
            AppEngine.getInstance().getWindowManager().createWindow(new UserCenterJWCView(jwcInfo));
        }
    }
    public void share(){
        Activity mainActivity = AppEngine.getInstance().getWindowManager().getMainActivity();
        // Sharing uses the main activity rather than the application context, and targets
        // SHARE_MEDIA.WEIXIN.
        ThirdPartShare share = new ThirdPartShare(SHARE_MEDIA.WEIXIN,mainActivity);
        // The app logo is decoded again as the share thumbnail each time share runs.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        share.share("微查分——最好用的查分工具", "大学生查询教务处，四六级等成绩的神器", bmp, "https://fir.im/cd9o");
    }
    public void userFeedBack(){
        FeedbackAgent feedbackAgent = new FeedbackAgent(context);
        feedbackAgent.startDefaultThreadActivity();
    }
    public void question(){
        AppEngine.getInstance().getWindowManager().createWindow(new HelpViewProxy());
    }
    private void update(){
            // The check is given the main activity; both listener callbacks have empty bodies, so
            // this class does not react to either result.
            UpdateManager.getInstance().checkUpdate(AppEngine.getInstance().getWindowManager().getMainActivity(),new UpdateManager.UpdateLisenler() {
            @Override
            public void onNeedUpdate(UpdatePacket info) {

            }

            @Override
            public void onNoNeedUpdate() {

            }
        } );
    }
    public void about(){
        AppEngine.getInstance().getWindowManager().createWindow(new AboutViewProxy());
    }
}
