/*
 * Horizontal radio group with two fixed choices, identified by the view ids R.id.user_id_number
 * and R.id.user_number. Each change of check stores the checked id as a decimal string, which
 * getResult returns. Because init attaches the listener before checking the first choice, mResult
 * already holds the first button's id once construction ends.
 */
package com.prilatia.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.prilatia.framework.MResource;
import com.telverex.wecheckscore.R;

public class StyleRadioGroup extends LinearLayout  implements OnCheckedChangeListener{
	private Context context;
	private RadioGroup mrootRadio;
	private String mResult;
	private RadioButton mNumberRadioButton;
	private RadioButton mTestNumberRadionButton;
	private int index=0;
	public StyleRadioGroup(Context context) {
		super(context);
		this.context=context;
		init();
	}
	@SuppressLint("ResourceAsColor")
	private void init(){
		RadioGroup.LayoutParams params=new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, MResource.getDimensionPixelSize(R.dimen.style_spinner_heght));
		params.gravity=Gravity.CENTER_VERTICAL;
		mrootRadio=new RadioGroup(context); 
		mrootRadio.setOrientation(RadioGroup.HORIZONTAL);
		mNumberRadioButton=new RadioButton(context);
		mNumberRadioButton.setId(R.id.user_id_number);
		mTestNumberRadionButton=new RadioButton(context);
		mTestNumberRadionButton.setId(R.id.user_number);
		mNumberRadioButton.setText("证件号码");
		mNumberRadioButton.setTextColor(MResource.getColor(R.color.textColor_bgWhite));
		mTestNumberRadionButton.setText("准考证号");
		mTestNumberRadionButton.setTextColor(MResource.getColor(R.color.textColor_bgWhite));
		mrootRadio.addView(mNumberRadioButton,params);
		LayoutParams testNumberRadionlayout=new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		testNumberRadionlayout.leftMargin=MResource.getDimensionPixelSize(R.dimen.style_radio_left_margin);
		mTestNumberRadionButton.setLayoutParams(testNumberRadionlayout);
		mrootRadio.addView(mTestNumberRadionButton,params);
		addView(mrootRadio);
		// Must stay before the check call below, or mResult would remain null until the user taps
		// a button.
		mrootRadio.setOnCheckedChangeListener(this);
		mrootRadio.check(mNumberRadioButton.getId());
	}
	public   String getResult() {
		
		return  mResult;
	}
	public  int getResultIndex() {
		
		return  index;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId is -1 when the group is cleared, which gives "-1".
		mResult=""+checkedId;
	}
	/**
	 * id should be one of the two button ids; the change listener then updates mResult.
	 */
	public void setSelected(int id){
		mrootRadio.check(id);
	}
}
