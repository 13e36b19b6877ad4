// Stand-in for the Umeng social SDK (sign-in and share service). Authorisation needs no other
// app: it completes for the platform asked with that platform's stand-in account (uid
// "standin_" + platform in lower case, see accountUid) and a fresh token. Sharing sends
// nothing: openShare shows a plain panel of the configured platforms, and the one chosen has
// what would go to it written to the log under tag "Share".
// Results are posted to the main looper, as they come after the user's action in the real SDK.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {
    private static final int STATUS_OK = 200;
    private static final int STATUS_UNAUTHORIZED = 401;
    /** 90 days, in seconds. */
    private static final String EXPIRES_IN = "7776000";

    private final String mDescriptor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Access token per platform authorised in this process. */
    private final Map<SHARE_MEDIA, String> mTokens = new HashMap<SHARE_MEDIA, String>();
    private String mShareContent;
    private UMImage mShareImage;
    private QZoneShareContent mQZoneContent;

    UMSocialService(String descriptor) {
        mDescriptor = descriptor;
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    private static String accountUid(SHARE_MEDIA platform) {
        return "standin_" + platform.name().toLowerCase();
    }

    private static String accountName(SHARE_MEDIA platform) {
        return panelName(platform) + "用户";
    }

    /** A reserved .invalid host: nothing is fetched from outside. */
    private static String accountImageUrl(SHARE_MEDIA platform) {
        return "https://standin.invalid/avatar/" + accountUid(platform) + ".png";
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        final String token = UUID.randomUUID().toString().replace("-", "");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTokens.put(platform, token);
                Bundle bundle = new Bundle();
                bundle.putString("uid", accountUid(platform));
                // Weibo hands its token over as access_secret, the others as access_token.
                bundle.putString(platform == SHARE_MEDIA.SINA ? "access_secret" : "access_token", token);
                bundle.putString("expires_in", EXPIRES_IN);
                listener.onComplete(bundle, platform);
            }
        });
    }

    /** Answers 200 with the profile once the platform is authorised, else 401 and no map. */
    public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMDataListener listener) {
        listener.onStart();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mTokens.containsKey(platform)) {
                    listener.onComplete(STATUS_UNAUTHORIZED, null);
                    return;
                }
                Map<String, Object> info = new HashMap<String, Object>();
                info.put("uid", accountUid(platform));
                // WeChat names its profile fields differently from the other platforms.
                if (platform == SHARE_MEDIA.WEIXIN) {
                    info.put("nickname", accountName(platform));
                    info.put("headimgurl", accountImageUrl(platform));
                } else {
                    info.put("screen_name", accountName(platform));
                    info.put("profile_image_url", accountImageUrl(platform));
                }
                listener.onComplete(STATUS_OK, info);
            }
        });
    }

    public void deleteOauth(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTokens.remove(platform);
                listener.onComplete(STATUS_OK);
            }
        });
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    /** Content made for QZone is kept for QZone; an image is kept for every platform. */
    public void setShareMedia(UMediaObject media) {
        // Any other media object, such as another platform's own share content, is dropped here,
        // whereas the Umeng SDK keeps such content for its platform.
        if (media instanceof QZoneShareContent) {
            mQZoneContent = (QZoneShareContent) media;
        } else if (media instanceof UMImage) {
            mShareImage = (UMImage) media;
        }
    }

    /** The platform's name on the share panel and in its stand-in account's name. */
    private static String panelName(SHARE_MEDIA platform) {
        switch (platform) {
        case QZONE:
            return "QQ空间";
        case WEIXIN:
            return "微信";
        case WEIXIN_CIRCLE:
            return "微信朋友圈";
        case SINA:
            return "微博";
        case TENCENT:
            return "腾讯微博";
        default:
            return platform.name();
        }
    }

    /** Shows the panel of the configured platforms; nothing is shared until one is chosen. */
    public void openShare(final Activity activity, boolean forceToShowShareBoard) {
        final List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
        String[] names = new String[platforms.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = panelName(platforms.get(i));
        }
        new AlertDialog.Builder(activity).setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(activity, platforms.get(which));
                    }
                }).show();
    }

    private void share(Activity activity, SHARE_MEDIA platform) {
        UMSsoHandler handler = getConfig().getSsoHandler(platform);
        String text = mShareContent;
        UMImage image = mShareImage;
        String title = handler == null ? null : handler.getTitle();
        String url = handler == null ? null : handler.getTargetUrl();
        if (platform == SHARE_MEDIA.QZONE && mQZoneContent != null) {
            text = mQZoneContent.getShareContent();
            image = mQZoneContent.getShareImage();
            title = mQZoneContent.getTitle();
            url = mQZoneContent.getTargetUrl();
        }
        Log.i("Share", platform + ": title=" + title + ", text=" + text + ", image=" + image
                + ", url=" + url + (handler == null ? " (no handler added)" : ""));
        if (getConfig().isShowToast()) {
            Toast.makeText(activity, "Share: " + platform, Toast.LENGTH_SHORT).show();
        }
    }
}
