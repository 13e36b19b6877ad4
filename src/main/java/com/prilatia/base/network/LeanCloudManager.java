/*
 * Lazily created singleton that wraps calls to LeanCloud cloud functions. Each public method first
 * checks connectivity; when offline it dismisses any wait dialog and shows a connection-lost toast
 * instead of calling. When online, most methods arm a 10-second timeout, some add the current
 * user's id and a last refresh time to the parameters, and then the named cloud function is called
 * in the background with the caller's callback. When the timeout fires it sets NetDetector's
 * timeout flag, shows the same toast and dismisses the wait dialog.
 */
package com.prilatia.base.network;

import android.util.Log;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.prilatia.db.UserDbManager;
import com.prilatia.framework.WeToast;
import com.prilatia.setting.PublicSettingManager;
import com.prilatia.utils.DialogUtile;
import com.prilatia.window.AppEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

public class LeanCloudManager {

	private static LeanCloudManager INSTANCE = null;

	public static LeanCloudManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LeanCloudManager();
		}
		return INSTANCE;
	}

	/**
	 * The timeout is armed only when isSetNTimerOut is true, and the request carries only the
	 * current user's id, so a user must be signed in.
	 */
	public void getAllGrades(FunctionCallback callBack, boolean isSetNTimerOut) {
		if (NetDetector.isNetworkAvailable(AppEngine.getInstance().getApplicationContext())) {
			if (isSetNTimerOut) {
				setTimeOut();
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", AVUser.getCurrentUser().getObjectId());
			AVCloud.callFunctionInBackground("getAllGrade", params, callBack);
		} else {
			DialogUtile.dismissWaitDialog();
			WeToast.show("网络异常，正在与世界失去连接");

		}

	}

	/**
	 * A null map is replaced with a new one; a passed map is changed in place, gaining user_id and
	 * this user's stored JWC refresh time.
	 */
	public void getJwcUpdateGrade(Map<String, Object> params, FunctionCallback callBack) {
		if (NetDetector.isNetworkAvailable(AppEngine.getInstance().getApplicationContext())) {
			setTimeOut();
			if (params == null) {
				params = new HashMap();
			}
			params.put("user_id", AVUser.getCurrentUser().getObjectId());
			params.put("last_refresh_time", UserDbManager.getInstance().getJwcTime(AVUser.getCurrentUser().getObjectId()));
			Log.v("jwc_last_refresh_time", "" + UserDbManager.getInstance().getJwcTime(AVUser.getCurrentUser().getObjectId()));

			AVCloud.callFunctionInBackground("getJwcUpdateGrade", params, callBack);
		} else {
			DialogUtile.dismissWaitDialog();
			WeToast.show("网络异常，正在与世界失去连接");
		}

	}

	/**
	 * Unlike the other update calls, no user id is added; params goes out as given, or empty when
	 * null.
	 */
	public void deleteExamGrade(Map<String, Object> params, FunctionCallback callBack) {
		if (NetDetector.isNetworkAvailable(AppEngine.getInstance().getApplicationContext())) {
			setTimeOut();
			if (params == null) {
				params = new HashMap();
			}
			// Shown after setTimeOut, which arms the timer only when no wait dialog is visible;
			// swapping the two lines would skip the timeout.
			DialogUtile.showWaitDialog("请稍等", "正在删除");
			AVCloud.callFunctionInBackground("deleteExamGrade", params, callBack);
		} else {
			DialogUtile.dismissWaitDialog();
			WeToast.show("网络异常，正在与世界失去连接");
		}

	}

	/**
	 * Same flow as getJwcUpdateGrade, but the refresh time is the user's other-exam time from the
	 * database.
	 */
	public void getUpdateExamGrade(Map<String, Object> params, FunctionCallback callBack) {
		if (NetDetector.isNetworkAvailable(AppEngine.getInstance().getApplicationContext())) {
			setTimeOut();
			if (params == null) {
				params = new HashMap();
			}
			params.put("user_id", AVUser.getCurrentUser().getObjectId());
			params.put("last_refresh_time", UserDbManager.getInstance().getOtherTime(AVUser.getCurrentUser().getObjectId()));

			AVCloud.callFunctionInBackground("getUpdateExamGrade", params, callBack);
		} else {
			DialogUtile.dismissWaitDialog();
			WeToast.show("网络异常，正在与世界失去连接");
		}

	}

	/**
	 * The refresh time here comes from the shared exam-list time in public settings, not from a
	 * per-user value in the database.
	 */
	public void getUpdateExamList(FunctionCallback callBack) {
		if (NetDetector.isNetworkAvailable(AppEngine.getInstance().getApplicationContext())) {
			setTimeOut();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", AVUser.getCurrentUser().getObjectId());
			params.put("last_refresh_time", PublicSettingManager.getInstance().getExamListTime());
			AVCloud.callFunctionInBackground("getUpdateExamList", params, callBack);
		} else {
			DialogUtile.dismissWaitDialog();
			WeToast.show("网络异常，正在与世界失去连接");
		}

	}

	public void unboundJwc(Map<String, Object> params, FunctionCallback callBack) {
		if (NetDetector.isNetworkAvailable(AppEngine.getInstance().getApplicationContext())) {
			setTimeOut();
			if (params == null) {
				params = new HashMap();
			}
			params.put("user_id", AVUser.getCurrentUser().getObjectId());
			// Shown after setTimeOut for the same reason as in deleteExamGrade.
			DialogUtile.showWaitDialog("请稍等", "正在解绑");
			AVCloud.callFunctionInBackground("unboundJwc", params, callBack);
		} else {
			DialogUtile.dismissWaitDialog();
			WeToast.show("网络异常，正在与世界失去连接");
		}
	}

	/**
	 * Passes params through unchanged, with no null replacement and no user id added.
	 */
	public void getExamGrade(Map<String, Object> params, FunctionCallback callBack) {
		if (NetDetector.isNetworkAvailable(AppEngine.getInstance().getApplicationContext())) {
			setTimeOut();
			AVCloud.callFunctionInBackground("getExamGrade", params, callBack);
		} else {
			DialogUtile.dismissWaitDialog();
			WeToast.show("网络异常，正在与世界失去连接");
		}

	}

	public void preStoreExamGrade(Map<String, Object> params, FunctionCallback callBack) {
		if (NetDetector.isNetworkAvailable(AppEngine.getInstance().getApplicationContext())) {
			setTimeOut();
			AVCloud.callFunctionInBackground("preStoreExamGrade", params, callBack);
		} else {
			DialogUtile.dismissWaitDialog();
			WeToast.show("网络异常，正在与世界失去连接");
		}

	}

	public void getJwcGrade(Map<String, Object> params, FunctionCallback callBack) {
		if (NetDetector.isNetworkAvailable(AppEngine.getInstance().getApplicationContext())) {
			setTimeOut();
			AVCloud.callFunctionInBackground("getJwcGrade", params, callBack);
		} else {
			DialogUtile.dismissWaitDialog();
			WeToast.show("网络异常，正在与世界失去连接");
		}

	}

	public void getHotSchool(Map<String, Object> params, FunctionCallback callBack) {
		if (NetDetector.isNetworkAvailable(AppEngine.getInstance().getApplicationContext())) {
			setTimeOut();
			AVCloud.callFunctionInBackground("getHotSchool", params, callBack);
		} else {
			DialogUtile.dismissWaitDialog();
			WeToast.show("网络异常，正在与世界失去连接");
		}

	}

	public void getSchoolStatus(Map<String, Object> params, FunctionCallback callBack) {

		if (NetDetector.isNetworkAvailable(AppEngine.getInstance().getApplicationContext())) {
			setTimeOut();
			// This method calls the cloud function named isVerifyCode rather than one matching the
			// method name.
			AVCloud.callFunctionInBackground("isVerifyCode", params, callBack);
		} else {
			DialogUtile.dismissWaitDialog();
			WeToast.show("网络异常，正在与世界失去连接");
		}

	}

	public void getExamVerifyCode(Map<String, Object> params, FunctionCallback callBack) {

		if (NetDetector.isNetworkAvailable(AppEngine.getInstance().getApplicationContext())) {
			setTimeOut();
			AVCloud.callFunctionInBackground("getExamVerifyCode", params, callBack);
		} else {
			DialogUtile.dismissWaitDialog();
			WeToast.show("网络异常，正在与世界失去连接");
		}

	}

	public void getVerifyCode(Map<String, Object> params, FunctionCallback callBack) {

		if (NetDetector.isNetworkAvailable(AppEngine.getInstance().getApplicationContext())) {
			setTimeOut();
			AVCloud.callFunctionInBackground("getVerifyCode", params, callBack);
		} else {
			DialogUtile.dismissWaitDialog();
			WeToast.show("网络异常，正在与世界失去连接");
		}
	}

	/**
	 * Arms a 10 * 1000 = 10000 ms task through NetDetector, but only when no wait dialog is
	 * already showing.
	 */
	private void setTimeOut() {
		if (!DialogUtile.isWaitDialogShowing()) {
			NetDetector.setTimerOut(new TimerTask() {
				@Override
				public void run() {
					NetDetector.setIsTimeOut(true);
					WeToast.show("网络异常，正在与世界失去连接");
					DialogUtile.dismissWaitDialog();
				}
			}, 10 * 1000);
		}
	}
}
