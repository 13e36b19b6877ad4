/*
 * Presents the grade detail page as a window. getContent builds a fresh ScoreDetialView for the
 * stored course. getWindowParms supplies a custom title bar that shows the course name next to a
 * close icon. The close icon and this object's onClick both call handleBack on the app's window
 * manager.
 */
package com.prilatia.score;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilatia.bean.JwcGrade;
import com.prilatia.framework.PageFrame;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;

public class ScoreDetialViewProxy extends WindowProxy implements View.OnClickListener{

	private Context context;
	private JwcGrade course;
	
	public ScoreDetialViewProxy(JwcGrade course) {
		// All views of this window are built with the application context taken from AppEngine.
		context = AppEngine.getInstance().getApplicationContext();
		this.course = course;
	}

	@Override
	public View getContent() {
		return new ScoreDetialView(context, course);
	}
	
	@Override
	public PageFrame.WindowParms getWindowParms() {
		
		// A new title layout is inflated on each call and written into the inherited windowParms
		// before super.getWindowParms() is returned.
		RelativeLayout titleLayout = (RelativeLayout) View.inflate(context,R.layout.grade_detial_title_layout, null);
		titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		ImageView close = (ImageView) titleLayout.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppEngine.getInstance().getWindowManager().handleBack();
			}
		});
		
		TextView grade_name = (TextView) titleLayout.findViewById(R.id.grade_name);
		grade_name.setText(course.getName());
		windowParms.isTitileBarEnable = true;
		windowParms.TitileView = titleLayout;
		
		return super.getWindowParms();
	}

	@Override
	public void onClick(View v) {
		
		AppEngine.getInstance().getWindowManager().handleBack();
	}
	
}
