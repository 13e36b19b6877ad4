// Stand-in for the Umeng social SDK (sign-in and share service): the WeChat handler, for chats
// or, after setToCircle(true), for Moments.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private boolean mToCircle = false;

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(context, appId, appSecret);
    }

    public void setToCircle(boolean toCircle) {
        mToCircle = toCircle;
    }

    /** The stand-in compresses no image, so there is never a toast about it to show. */
    public void showCompressToast(boolean show) {
    }

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return mToCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }
}
