/*
 * Wraps the Umeng social service for QQ or WEIXIN login. The constructor fetches the login service
 * and registers the SSO handler for the chosen platform. The other three methods pass the stored
 * context and platform to the service to authorize, fetch the profile or revoke authorization. The
 * service is held in a static field that each construction replaces, so every instance uses the
 * one created last.
 */
package com.prilatia.user.login;

import android.app.Activity;
import android.content.Context;

import com.prilatia.window.AppEngine;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class ThirdPartLogin {
	private SHARE_MEDIA share_MEDIA;
	private UMQQSsoHandler qqSsoHandler;
	private UMWXHandler wxHandler;
	private Context context;
    public static UMSocialService mController= null;
	public ThirdPartLogin(SHARE_MEDIA share_MEDIA,Context context){
		mController=UMServiceFactory.getUMSocialService("com.umeng.login");
		this.share_MEDIA = share_MEDIA;
		this.context = context;
		initThreadPart();
	}
	private static final String QQAPPID="YOUR_QQ_APP_ID";
	private static final String QQAPPKEY="YOUR_QQ_APP_KEY";
    private static final String WXAPPID="YOUR_WX_APP_ID";
    private static final String WXAPPKEY="YOUR_WX_APP_KEY";
    
	public void initThreadPart(){
		Activity activity = AppEngine.getInstance().getWindowManager().getMainActivity();
    	// Only QQ and WEIXIN register a handler. The handlers are built on the main activity,
    	// while the service calls use the context given to the constructor.
    	if(share_MEDIA.equals(SHARE_MEDIA.QQ)){
    		qqSsoHandler=new UMQQSsoHandler(activity, QQAPPID,QQAPPKEY);
    		qqSsoHandler.addToSocialSDK();
    	}
    	if(share_MEDIA.equals(SHARE_MEDIA.WEIXIN)){
    		wxHandler=new UMWXHandler(activity, WXAPPID, WXAPPKEY);
    		wxHandler.addToSocialSDK();
    	}
	}
	public void doOauthVerify( SocializeListeners.UMAuthListener authListener){
		mController.doOauthVerify(context, share_MEDIA, authListener);

	}
	public void getPlatformInfo(SocializeListeners.UMDataListener dataListener){
		mController.getPlatformInfo(context, share_MEDIA, dataListener);

	}
	public void deleteOauth(SocializeListeners.SocializeClientListener socializeClientListener){
		mController.deleteOauth(context, share_MEDIA, socializeClientListener);

	}
	
}
