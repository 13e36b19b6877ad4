/*
 * Builds a scrollable detail page for one course grade. initUI fills a vertical layout with one
 * name/value row per fixed field, followed by the course's extra fields. When a grade is present,
 * it also puts a large grade header on top. addItem skips entries that would show nothing, so rows
 * appear only for populated values. The seek-bar callbacks copy the bar's progress into the grade
 * text views.
 */
package com.prilatia.score;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilatia.bean.JwcGrade;
import com.prilatia.framework.MResource;
import com.prilatia.utils.StringUtil;
import com.telverex.wecheckscore.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScoreDetialView extends ScrollView implements SeekBar.OnSeekBarChangeListener{

	/**
	 * bigScoreValue is assigned only when initUI inflates the grade header, which happens only for
	 * a non-empty grade.
	 */
	private TextView bigScoreValue,scoreValue = null;
	private Context context;
	private JwcGrade course;
	private LinearLayout layout;
	
	public ScoreDetialView(Context context, JwcGrade course) {
		super(context);
		this.context = context;
		this.course = course;
		initUI();
	}
	
	private void initUI(){
		setVerticalScrollBarEnabled(false);
		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(MResource.getColor(R.color.white));
		
		// LinkedHashMap keeps insertion order, so rows appear as year, term, credit, earned
		// credit, grade, then the extra fields; a key from getOther equal to one of these labels
		// replaces that value but keeps its row position.
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(MResource.getString(R.string.score_year), course.getYear());// 学年
		map.put(MResource.getString(R.string.score_term), course.getTerm()); // 学期
		map.put(MResource.getString(R.string.score_credit), course.getCredit());// 学分
		map.put(MResource.getString(R.string.score_achieve_credit), course.getActual_credit());// 实得学分
		map.put(MResource.getString(R.string.grade), course.getGrade());// 成绩
		
		map.putAll(course.getOther());
		
		addItem(rootLayout, map);
		
		// addView(layout, 0) puts the header above the rows that addItem already added.
		if(!TextUtils.isEmpty(course.getGrade())){
			layout = (LinearLayout)inflate(context, R.layout.scoredetial, null);
			 bigScoreValue = (TextView) layout.findViewById(R.id.bigScoreValue);
			 
			 String value = course.getGrade();
			 bigScoreValue.setText(value);
			 // Non-numeric grades are shown at size 65, and the four listed labels get the same
			 // gray color as a numeric score below 60.
			 if (! StringUtil.isNumeric(value)) {
				 bigScoreValue.setTextSize(65);
				 if(value.equals("不合格") || value.equals("不及格") || value.equals("差") ||value.equals("E")){
					 bigScoreValue.setTextColor(MResource.getColor(R.color.big_grade_gray_textColor)); 
				 }
			} else {
				// The cast truncates, so "59.9" becomes 59 and turns gray, while "60.0" keeps the
				// default color.
				int score = (int) Float.parseFloat(value);
				if(score < 60){
					 bigScoreValue.setTextColor(MResource.getColor(R.color.big_grade_gray_textColor));
				}
			}
			rootLayout.addView(layout,0);
		}
		
		addView(rootLayout);
	}
	
	@SuppressWarnings("rawtypes")
	private void addItem(final LinearLayout rootLayout,Map map){
		Iterator<String> iterator = map.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			Object value = map.get(key);
			if(value == null)
				continue;
			if((value instanceof Float) && ((Float)value).floatValue() == 0)
				continue;
			if(TextUtils.isEmpty(value.toString()))
				continue;
			View view = inflate(context, R.layout.scoredetial_item, null);
			TextView itemName = (TextView) view.findViewById(R.id.scoreDetialName);
			TextView itemValue = (TextView) view.findViewById(R.id.scoreDetialValue);
			itemName.setText(key);
			itemValue.setText("" + value);
			rootLayout.addView(view);
		}
	}
	
	/**
	 * Both grade text views show the bar position as a plain integer.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		 bigScoreValue.setText("" + progress);
		 scoreValue.setText("" + progress);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
