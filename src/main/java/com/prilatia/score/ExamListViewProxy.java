/*
 * Screen that shows the exam list and opens a query form for the tapped exam. getContent builds
 * the list view and a Handler that forwards LIST_UPDATED lists to setList. It then binds that
 * Handler to the manager, so cached and refreshed lists arrive as messages. Tapping a row builds a
 * form from the exam's config and opens ToAddOtherExamView with it, or shows a toast when no form
 * could be built. The title bar's back image uses this class as its click listener, which goes
 * back one window.
 */
package com.prilatia.score;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.prilatia.bean.ExamListInfo;
import com.prilatia.framework.MResource;
import com.prilatia.framework.PageFrame;
import com.prilatia.framework.WeToast;
import com.prilatia.utils.JsonUtile;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;

import java.util.List;

public class ExamListViewProxy extends WindowProxy implements View.OnClickListener {

	/**
	 * ListView's controller
	 */
	private ExamListView examListView;
	private ExamListManager examListManager;

	/*
	 * the Global Context
	 */
	private Context context;

	/*
	 * handler for list update messages
	 */
	public Handler handler;

	/* message id for list updates */
	public static int LIST_UPDATED = 123;

	@Override
	public View getContent() {
		context = AppEngine.getInstance().getApplicationContext();

		examListView = new ExamListView(context);
		examListManager = ExamListManager.getInstance();
		
		// The Handler is created on the thread that calls getContent and must exist before
		// bindList, which may post the cached list right away.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == LIST_UPDATED) {
					// The manager puts its List<ExamListInfo> in msg.obj, so this cast matches
					// what is sent.
					examListView.setList((List<ExamListInfo>) msg.obj);
				}

			}
		};

		// 绑定列表
		examListManager.bindList(handler);
		examListView.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						ExamListInfo info = (ExamListInfo) parent
								.getItemAtPosition(position);
						// The form is built from the exam's config string. A null result means no
						// form could be built.
						AddExam build = JsonUtile.getOtherExamView(info
								.getConfig());
						if(build==null){
							WeToast.show("加载失败");
							
						}else{
							AppEngine.getInstance().getWindowManager()
							.createWindow(new ToAddOtherExamView(info,build));
						}
					}
				});
		return examListView.getListView();
	}



	@Override
	public void onClick(View view) {
		AppEngine.getInstance().getWindowManager().handleBack();
	}

	/**
	 * Fills in the title bar fields before returning the inherited windowParms object.
	 */
	public PageFrame.WindowParms getWindowParms() {
		windowParms.isTitileBarEnable = true;
		windowParms.titleleftImageID = R.drawable.title_left_back;
		windowParms.titleleftclick = this;
		windowParms.titlecneterText = MResource.getString(R.string.exam_list);
		return super.getWindowParms();
	}

}
