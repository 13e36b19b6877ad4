// Stand-in for the Umeng social SDK (sign-in and share service): a platform's handler, holding
// its app id and key and the title and link shared there. addToSocialSDK registers it in the
// SocializeConfig, where getSsoHandler finds it by its request code (0x5100 + the platform's
// ordinal) or by platform.
package com.umeng.socialize.sso;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
    protected final Context mContext;
    protected final String mAppId;
    protected final String mAppKey;
    private String mTitle;
    private String mTargetUrl;

    protected UMSsoHandler(Context context, String appId, String appKey) {
        mContext = context;
        mAppId = appId;
        mAppKey = appKey;
    }

    public abstract SHARE_MEDIA getTargetPlatform();

    public int getRequestCode() {
        return 0x5100 + getTargetPlatform().ordinal();
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /**
     * The stand-in's authorisation opens no other app, so no result of its own comes back here;
     * there is nothing to finish.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTargetUrl(String url) {
        mTargetUrl = url;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }
}
