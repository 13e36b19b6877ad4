// Stand-in for the Umeng social SDK (sign-in and share service): the process-wide settings,
// the platforms offered on the share panel and the registered SSO handlers.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {
    private static final SocializeConfig sConfig = new SocializeConfig();

    private final List<SHARE_MEDIA> mPlatforms = new ArrayList<SHARE_MEDIA>(
            Arrays.asList(SHARE_MEDIA.values()));
    private final Map<SHARE_MEDIA, UMSsoHandler> mSsoHandlers = new LinkedHashMap<SHARE_MEDIA, UMSsoHandler>();
    private boolean mShowToast = true;

    public static SocializeConfig getSocializeConfig() {
        return sConfig;
    }

    /** A later handler for the same platform replaces the earlier one. */
    public void setSsoHandler(UMSsoHandler handler) {
        mSsoHandlers.put(handler.getTargetPlatform(), handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : mSsoHandlers.values()) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }

    public UMSsoHandler getSsoHandler(SHARE_MEDIA platform) {
        return mSsoHandlers.get(platform);
    }

    public void setPlatforms(SHARE_MEDIA... platforms) {
        mPlatforms.clear();
        mPlatforms.addAll(Arrays.asList(platforms));
    }

    public void removePlatform(SHARE_MEDIA... platforms) {
        mPlatforms.removeAll(Arrays.asList(platforms));
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return new ArrayList<SHARE_MEDIA>(mPlatforms);
    }

    public void closeToast() {
        mShowToast = false;
    }

    public boolean isShowToast() {
        return mShowToast;
    }
}
