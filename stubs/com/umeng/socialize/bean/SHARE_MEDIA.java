// Stand-in for the Umeng social SDK (sign-in and share service): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, TENCENT
}
