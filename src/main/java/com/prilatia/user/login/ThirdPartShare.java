/*
 * Builds a share action for the Umeng social controller from a title, text, image and link, then
 * opens the share panel. share() sets the text and image on the controller and calls the two
 * helper methods, so the QQ, QZone, WeChat and WeChat-moments handlers all carry the same title
 * and target URL. It then sets a QZone-specific content object on the controller and limits the
 * panel to those four platforms before opening it.
 */
package com.prilatia.user.login;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class ThirdPartShare {
	//QQ，QZONE
	private static final String QQAPPID = "YOUR_QQ_APP_ID";
	private static final String QQAPPKEY = "YOUR_QQ_APP_KEY";
	//微信，朋友圈
	private static final String WXAPPID = "YOUR_WX_APP_ID";
	private static final String WXAPPKEY = "YOUR_WX_APP_KEY";
	
	private Activity context;
	private SHARE_MEDIA share_MEDIA;
	
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	public ThirdPartShare(SHARE_MEDIA share_MEDIA,Activity context){
		this.share_MEDIA = share_MEDIA;
		this.context = context;
	}
	
	public void share(String title,String content,Bitmap bitmap,String url2share){
		mController.setShareContent(content);
		// The generic image is set first, and a QZone content object with its own copy of the
		// image is set afterwards.
		mController.setShareMedia(new UMImage(context, bitmap));
		addQQQZonePlatform(title,url2share);  
		addWXPlatform(title,url2share);
		QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle(title);
        qzone.setShareImage(new UMImage(context, bitmap));
        qzone.setTargetUrl(url2share);
        qzone.setShareContent(content);
        // This QZone object, carrying the title, text, image and link, is the last media set on
        // the controller before the panel opens.
        mController.setShareMedia(qzone);
        mController.getConfig().closeToast();
	 	// Only these four platforms are listed in the panel, and Tencent Weibo and Sina are
	 	// removed explicitly.
	 	mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE);
	 	mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT,SHARE_MEDIA.SINA);
	  	mController.openShare(context, false);
	}

	private void addQQQZonePlatform(String title,String url2share) {
		// QQ and QZone use the same app id and key pair.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(context, QQAPPID, QQAPPKEY);
		qqSsoHandler.setTargetUrl(url2share);
		qqSsoHandler.setTitle(title);
		qqSsoHandler.addToSocialSDK();
		// The QZone handler gets only the link here; its title comes from the QZoneShareContent
		// built in share().
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(context, QQAPPID, QQAPPKEY);
		qZoneSsoHandler.setTargetUrl(url2share);
		qZoneSsoHandler.addToSocialSDK();
	}

	private void addWXPlatform(final String title,final String url2share) {
		UMWXHandler wxHandler = new UMWXHandler(context,WXAPPID,WXAPPKEY);
		wxHandler.showCompressToast(false);
		wxHandler.setTargetUrl(url2share);
		wxHandler.setTitle(title);
		wxHandler.addToSocialSDK();
		
		// A second WeChat handler with the same credentials is flagged setToCircle(true), so the
		// moments target gets its own link and title.
		UMWXHandler wxCircleHandler = new UMWXHandler(context,WXAPPID,WXAPPKEY);
		wxCircleHandler.showCompressToast(false);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.setTargetUrl(url2share);
		wxCircleHandler.setTitle(title);
		wxCircleHandler.addToSocialSDK();
	}

}
