/*
 * Singleton that sends exam grade queries and grade pre-store requests through LeanCloudManager.
 * When a result comes back, it fills an OtherExamInfo from the chosen ExamListInfo and the form
 * params, then hands it to MainView. A timeout reported by NetDetector makes either callback
 * return at once. Every other path except the early return in pre mode dismisses the wait dialog,
 * and errors show a toast.
 */
package com.prilatia.score;

import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.prilatia.base.network.LeanCloudManager;
import com.prilatia.base.network.NetDetector;
import com.prilatia.bean.ExamListInfo;
import com.prilatia.bean.OtherExamInfo;
import com.prilatia.framework.MResource;
import com.prilatia.framework.WeToast;
import com.prilatia.utils.DialogUtile;
import com.prilatia.utils.JsonUtile;
import com.prilatia.window.AppEngine;
import com.telverex.wecheckscore.R;

import java.util.Map;

public class OtherExamManager  {

	/**
	 * Created lazily on the first getInstance call.
	 */
	private static OtherExamManager examManager;
	
	public static OtherExamManager getInstance() {
		if(examManager==null) {
			examManager=new OtherExamManager();
		}
		return examManager;
	}
	

	/**
	 * Same as the three-argument form with ispre false.
	 */
	public void doQuery(final Map<String, Object> params,final ExamListInfo info) {
		doQuery(params, info, false);
	}
	
	public void doQuery(final Map<String, Object> params,final ExamListInfo info,final boolean ispre) {
		DialogUtile.showWaitDialog("请稍等", "正在查询");
		LeanCloudManager.getInstance().getExamGrade(params,new FunctionCallback<Object>() {
			@Override
			public void done(Object object, AVException e) {
				if (NetDetector.isTimeOut()) {
					return;
				}
				Log.v("123", object==null?"null":object.toString());
				
				if(e==null) {
					// A null response, or one JsonUtile cannot parse, counts as no grade.
					OtherExamInfo examInfo = object == null ? null : JsonUtile.getOtherExamInfo(object.toString());
					if(examInfo==null)
					{
						// With no grade in pre mode, the add-exam form is opened, built from the
						// exam's config and auto-filled from the same params; outside pre mode
						// nothing is shown.
						if(ispre){
							if(info==null) {
								return ;
							}
							AddExam examBuilder = JsonUtile.getOtherExamView(info.getConfig());
							AddExam.AutoFill(params);
							AppEngine.getInstance().getWindowManager().createWindow(new ToAddOtherExamView(info, examBuilder));
						}
					}
					else {
						// A grade was found: it is tagged with the current user and the exam's
						// identity, with status 0.
						examInfo.setUser_id(AVUser.getCurrentUser().getObjectId());
						examInfo.setExam_id(info.getObjectId());
						examInfo.setExam_name(info.getName());
						examInfo.setAbbreviation(info.getAbbreviation());
						examInfo.setLogo_url(info.getLogo_url());
						examInfo.setStatus(0);
						// The name and number are read from params under keys taken from string
						// resources.
						String name = JsonUtile.getStringValue(params.get(MResource.getString(R.string.other_pre_userName)));
						examInfo.setName(name);
						String number = JsonUtile.getStringValue(params.get(MResource.getString(R.string.other_pre_user_id_number)));
						// An empty id-number entry falls back to the other number key.
						if(TextUtils.isEmpty(number)){
							number = JsonUtile.getStringValue(params.get(MResource.getString(R.string.other_pre_user_number)));
						}
						examInfo.setId_number(number);
						
						// The detail window is opened before updateOtherExamView trims the stack.
						// With the stack main, exam list, detail, the trim removes the exam list
						// and keeps the main window and the detail window on top.
						AppEngine.getInstance().getWindowManager().createWindow(new OtherExamDetialViewProxy(examInfo));
						MainViewManager mainViewMannger = MainViewManager.getInstance();
						MainView view = mainViewMannger.getMainView();
						view.updateOtherExamView(examInfo);
					}
				}
				else {
					e.printStackTrace();
					WeToast.show("获取成绩失败");
				}
				DialogUtile.dismissWaitDialog();
			}
		});
	}

	/**
	 * Sends the form params to be stored, and on success records the exam locally with status 1
	 * and a placeholder grade.
	 */
	public void doPreStore(final Map<String, Object> params,final ExamListInfo info) {
		DialogUtile.showWaitDialog("请稍等", "正在预存");
		LeanCloudManager.getInstance().preStoreExamGrade(params, new FunctionCallback<Object>() {
			@Override
			public void done(Object object, AVException e) {
				if (NetDetector.isTimeOut()) {
					return;
				}
				Log.v("123",object==null?"null":object.toString());
				if(e==null) {
					OtherExamInfo examInfo = object == null ? null : JsonUtile.getPreStoreExamInfo(object.toString());
					// A null or unparsable response dismisses the dialog and returns, with no
					// toast and no update.
					if(examInfo==null)
					{
						DialogUtile.dismissWaitDialog();
						return;
					}
					examInfo.setStatus(1);
					examInfo.setGrade("待出分");
					examInfo.setUser_id(AVUser.getCurrentUser().getObjectId());
					examInfo.setExam_id(info.getObjectId());
					examInfo.setAbbreviation(info.getAbbreviation());
					examInfo.setLogo_url(info.getLogo_url());
					// The original params are saved on the record as its prestore info.
					examInfo.setPrestore_info(params);
					examInfo.setExam_name(info.getName());
					String name = JsonUtile.getStringValue(params.get(MResource.getString(R.string.other_pre_userName)));
					examInfo.setName(name);
					String number = JsonUtile.getStringValue(params.get(MResource.getString(R.string.other_pre_user_id_number)));
					if(TextUtils.isEmpty(number)){
						number = JsonUtile.getStringValue(params.get(MResource.getString(R.string.other_pre_user_number)));
					}
					examInfo.setId_number(number);
					WeToast.show("预存成绩成功");
					
					MainViewManager mainViewManager = MainViewManager.getInstance();
					MainView mainView = mainViewManager.getMainView();
					mainView.updateOtherExamView(examInfo);
					// After updateOtherExamView has trimmed the stack, the main window is brought
					// to the front by its tag.
					AppEngine.getInstance().getWindowManager().bringWindowToFrontByTag(mainView.getTag());
				}
				else {
					e.printStackTrace();
					WeToast.show("预存成绩失败");
				}
				DialogUtile.dismissWaitDialog();
			}
		});
	}

}
