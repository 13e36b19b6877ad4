// Stand-in for the Umeng social SDK (sign-in and share service): the activity WeChat calls back
// into; a plain Activity, as the stand-in gets no callbacks from WeChat.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
