/*
 * Empty subclass: all of its behaviour comes from WXCallbackActivity.
 */
package com.telverex.wecheckscore.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
