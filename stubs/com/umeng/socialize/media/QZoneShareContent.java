// Stand-in for the Umeng social SDK (sign-in and share service): content made for QZone.
package com.umeng.socialize.media;

public class QZoneShareContent implements UMediaObject {
    private String mTitle;
    private String mShareContent;
    private String mTargetUrl;
    private UMImage mShareImage;

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public String getShareContent() {
        return mShareContent;
    }

    public void setTargetUrl(String url) {
        mTargetUrl = url;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setShareImage(UMImage image) {
        mShareImage = image;
    }

    public UMImage getShareImage() {
        return mShareImage;
    }
}
