/*
 * Holds the exam list shown by the list screen. It loads the list from the local database and
 * refreshes it from the server. bindList stores the screen's Handler and posts the cached list
 * through it. On the first bind with a network connection, it also requests an update. catchList
 * passes the server result to JsonUtile and then reloads from the database, so the Handler
 * receives the reloaded list. getInstance lazily creates and returns one shared instance.
 */
package com.prilatia.score;

import android.os.Handler;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.prilatia.base.network.LeanCloudManager;
import com.prilatia.base.network.NetDetector;
import com.prilatia.bean.ExamListInfo;
import com.prilatia.db.ExamListDbManager;
import com.prilatia.framework.Session;
import com.prilatia.utils.DialogUtile;
import com.prilatia.utils.JsonUtile;
import com.prilatia.window.AppEngine;

import java.util.List;

public class ExamListManager {
	// list的缓冲
	private List<ExamListInfo> list;

	// 缓存管理器
	private ExamListDbManager examListDbManager;

	// 简单的单例模式
	private static ExamListManager INSTANCE = null;
	private ExamListView view;
	private Handler handler;

	public static ExamListManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ExamListManager();
		}
		return INSTANCE;
	}

	/**
	 * Returns false and posts nothing when the database has no rows. Otherwise it sends the list
	 * to the bound Handler as a LIST_UPDATED message.
	 */
	public boolean getDataInLocal() {
		examListDbManager = ExamListDbManager.getInstance();
		list = examListDbManager.getAll();
		if (list.size() < 1)
			return false;
		else {
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(
						ExamListViewProxy.LIST_UPDATED, list));
			}
			return true;
		}
	}

	// 捕获从服务器获取最新列表
	public void catchList(final FunctionCallback callback) {
		LeanCloudManager.getInstance().getUpdateExamList(
				new FunctionCallback() {

					@Override
					public void done(Object result, AVException avException) {
						// 超时则忽略
						if (NetDetector.isTimeOut()) {
							return;
						}
						callback.done(result, avException);
						DialogUtile.dismissWaitDialog();
						if (avException == null) {
							if (result != null) {
								String message = String.valueOf(result);

								Log.v("123", message);
								// After JsonUtile handles the server result, the list is reloaded
								// from the database, but only when a Handler is bound.
								JsonUtile.getUpdateExamList(result.toString());
								if (handler != null) {
									getDataInLocal();
								}
							}
						} else {
							// On a server error, the screen falls back to whatever is already
							// cached.
							getDataInLocal();
							avException.printStackTrace();
						}
					}
				});
	}

	public void bindList(Handler h) {
		handler = h;
		// 检查是否有网络连接
		if (!NetDetector.isNetworkAvailable(AppEngine.getInstance()
				.getApplicationContext())) {

			getDataInLocal();
		}

		// 如果有网络连接
		else {
			getDataInLocal();
			// The flag is cleared before the request is sent, so later binds only read the cache.
			if (Session.isInitedExamList) {
				Session.isInitedExamList = false;
				// 先更新列表的信息
				this.catchList(new FunctionCallback() {
					@Override
					public void done(Object o, AVException avException) {

					}
				});
			}

		}
	}

}
