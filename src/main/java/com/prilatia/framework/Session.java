/*
 * Process-wide static state for the login session: the id the server assigned, plus flags that
 * other screens read and reset. clearAll ends the whole session and sets the listed isInited flags
 * back to true, while clearSessionId drops only the id and the first-update flag.
 */
package com.prilatia.framework;

import android.util.Log;

/**
 * 会话管理器
 * 
 * 如果登录成功后则会保存服务器分配的sessionid
 * 
 */
public class Session {
	private static String session_id = "";
	public static boolean isFirstUpdateJwc = false;// 是否为登录后同步／增量更新成绩的第一次登录
	public static boolean isSynData = false;

	public static String getSession_id() {
		return session_id;
	}

	public static void setSession_id(String session_id) {
		Session.session_id = session_id;
		Log.e("session", "session id updated");
	}

	/**
	 * 留给登出后界面用于各个类的初始化标知符
	 */
	public static boolean isInitedJwc = true;
	public static boolean isInitedOther = true;
	public static boolean isInitedUser = true;
	public static boolean isInitedExamList = true;


	public static void clearAll() {
		session_id = "";
		isSynData = false;
		isInitedJwc = true;
		isInitedOther = true;
		isInitedUser = true;
	}
	/**
	 * 清除
	 */

	public static void clearSessionId() {
		session_id = "";
		isFirstUpdateJwc = false;
	}

}
