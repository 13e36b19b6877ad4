// Stand-in for the Umeng social SDK (sign-in and share service): the QQ handler.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(activity, appId, appKey);
    }

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.QQ;
    }
}
