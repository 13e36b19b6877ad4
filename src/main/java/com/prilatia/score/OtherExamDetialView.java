/*
 * Scrollable detail page for one exam result. A large header shows the grade, and below it comes
 * one row for each entry in the grade detail map. When the grade is empty the header is left out;
 * when it is not numeric the header gets a top margin and a fixed text size. As a SeekBar
 * listener, the view copies the progress value into the header and into the row whose label is one
 * of two score names.
 */
package com.prilatia.score;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilatia.bean.OtherExamInfo;
import com.prilatia.utils.DisplayUtile;
import com.prilatia.utils.StringUtil;
import com.telverex.wecheckscore.R;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OtherExamDetialView extends ScrollView implements SeekBar.OnSeekBarChangeListener{

	private Context context;
	private LinearLayout rootlayout;
	private OtherExamInfo exam;
	/**
	 * The value view of the last detail row whose name matches one of the two score labels; it
	 * stays null if no row matches.
	 */
	private TextView scoreText=null;
	private RelativeLayout examItem;
	private TextView bigScoreValue;
	private TextView itemName;
	private TextView itemValue;
	private int value;

	public OtherExamDetialView(Context context,OtherExamInfo exam) {
		super(context);
		this.context=context;
		this.exam=exam;
		Log.v("123", exam.getObjectId());
		initUI();
	}
	
	private void initUI() {
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		rootlayout=new LinearLayout(context);
		rootlayout.setOrientation(LinearLayout.VERTICAL);
			
		LinearLayout layout=(LinearLayout) LinearLayout.inflate(context, R.layout.scoredetial, null);
		bigScoreValue=(TextView) layout.findViewById(R.id.bigScoreValue);
		// An empty or null grade leaves the header out of rootlayout, although bigScoreValue still
		// points at its text view.
		if(TextUtils.isEmpty(exam.getGrade())) {
			layout.setVisibility(View.GONE);
		}
		else {
			bigScoreValue.setText(exam.getGrade());
			// A non-numeric grade gets a 20dp top margin and text size 65 instead of the layout's
			// own sizing.
			if(!StringUtil.isNumeric(exam.getGrade())){
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin=DisplayUtile.dip2px(context, 20);
				bigScoreValue.setLayoutParams(lp);
				bigScoreValue.setTextSize(65);
			}
			rootlayout.addView(layout);
		}
		addScoreItem(exam.getGrade_detail());

		addView(rootlayout);
		
	}

	/**
	 * A null map adds no rows; otherwise rows follow the map's key iteration order.
	 */
	private void addScoreItem(Map<String, Object> map) {
		if(map==null) {
			return ;
		}
		String gradeItemName;
		String gradeItemvalue;
		Set<String> set = map.keySet();
		Iterator<String> iterator = set.iterator();
		while(iterator.hasNext()) {
			gradeItemName = iterator.next();
			// Each value must be a String, because it is cast directly.
			gradeItemvalue= (String) map.get(gradeItemName);
			examItem=(RelativeLayout) RelativeLayout.inflate(context, R.layout.scoredetial_item, null);
			// Checking hasNext after next finds the last entry, and that row gets 18dp of bottom
			// padding.
			if(!iterator.hasNext()){
				// 最后一项留出底部间距
				examItem.findViewById(R.id.scoreDetialItem).setPadding(0, 0, 0, DisplayUtile.dip2px(context,18));
			}
			
			itemName = (TextView) examItem.findViewById(R.id.scoreDetialName);
			itemValue = (TextView) examItem.findViewById(R.id.scoreDetialValue);
			if(gradeItemName.equals("总分")||gradeItemName.equals("成绩")){
				scoreText=itemValue;
			}
			itemName.setText(gradeItemName);
			itemValue.setText(gradeItemvalue);
			itemValue.setBackgroundColor(Color.WHITE);
			rootlayout.addView(examItem);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The progress is written as text into the header and, if one exists, into the matching
		// score row.
		bigScoreValue.setText(progress+"");
		if(scoreText!=null){
			scoreText.setText(progress+"");
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
