/*
 * Window that shows the detail page of one exam result. Its content is an OtherExamDetialView
 * built from the given OtherExamInfo. Its title bar is a custom layout with the exam name and a
 * close icon. The close icon and the class's own onClick both call the WindowManager's handleBack.
 */
package com.prilatia.score;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilatia.bean.OtherExamInfo;
import com.prilatia.framework.PageFrame;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowManager;
import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;

public class OtherExamDetialViewProxy extends WindowProxy implements View.OnClickListener {

	private Context context;
	private OtherExamInfo examInfo;

	public OtherExamDetialViewProxy(OtherExamInfo examInfo) {
		context=AppEngine.getInstance().getApplicationContext();
		this.examInfo=examInfo;
		// The tag is the class name string, so every instance of this window carries the same tag.
		this.setTag(this.getClass().toString());
	}
	
	@Override
	public View getContent() {
		return new OtherExamDetialView(context, examInfo);
	}
	
	@Override
	public PageFrame.WindowParms getWindowParms() {
		
		// Inflated again on each getWindowParms call, so each call yields a new title view
		// carrying the current exam name.
		RelativeLayout titleLayout = (RelativeLayout) View.inflate(context,
				R.layout.grade_detial_title_layout, null);
		// The title fills the width and wraps its height.
		titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		ImageView close = (ImageView) titleLayout.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				WindowManager windowManager = AppEngine.getInstance().getWindowManager();
				windowManager.handleBack();
			}
		});
		TextView grade_name = (TextView) titleLayout.findViewById(R.id.grade_name);
		grade_name.setText(examInfo.getExam_name());
		
		windowParms.isTitileBarEnable=true;
		windowParms.TitileView=titleLayout;
		
		return super.getWindowParms();
	}

	@Override
	public void onClick(View v) {
		WindowManager windowManager = AppEngine.getInstance().getWindowManager();
		windowManager.handleBack();
	}

}
