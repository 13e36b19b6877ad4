/*
 * Spinner-like row that shows the chosen label and, when tapped, opens a dialog listing
 * displayList as radio rows. Picking a row stores the value at the same position in valueList,
 * records the index, shows the label and closes the dialog, so both lists must line up by
 * position. The dialog is built on the main activity from AppEngine, and it creates the shared
 * listView that setList and addPreStoreListener later reuse.
 */
package com.prilatia.base.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilatia.framework.MResource;
import com.prilatia.window.AppEngine;
import com.telverex.wecheckscore.R;

import java.util.List;

public class StyleSpinner extends RelativeLayout implements OnClickListener {
	TextView text;
	String title;
	String mresult = "";
	int index = 0;
	RelativeLayout layout;
	ListView listView;
	List<String> displayList;
	List<String> valueList;
	SpanerDialog spinerDialog;

	public StyleSpinner(Context context, List<String> displayList,List<String> valueList) {
		super(context);
		this.displayList = displayList;
		this.valueList = valueList;
		// displayList must be set before initUI, because building the dialog builds its adapter
		// from that list.
		initUI();
	}
	public List<String> getValueList(){
		return valueList;
	}
	public void setList(List<String> list) {
		// The dialog gets a new adapter over the new list; valueList stays as it is.
		displayList = list;
		listView.setAdapter(spinerDialog.new MyStyleSpinnerAdapter(list));
	}

	private void setText(String s) {
		text.setText(s);
	}
	

	public String getResult() {
		return mresult;
	}

	public int getReslutIndex() {
		return index;
	}

	@SuppressLint("ResourceAsColor")
	private void initUI() {
		// Created first because the dialog's init assigns listView, which later methods depend on.
		spinerDialog = new SpanerDialog(
				AppEngine.getInstance().getWindowManager().getMainActivity());
		layout = (RelativeLayout) RelativeLayout.inflate(getContext(),
				R.layout.spinner, null);
		text = (TextView) layout.findViewById(R.id.spinner_text);
		text.setTextColor(MResource.getColor(R.color.textColor_bgWhite));
		setClickable(true);
		setOnClickListener(this);
		setBackgroundColor(MResource.getColor(R.color.bg));

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				MResource.getDimensionPixelSize(R.dimen.style_spinner_heght));
		setLayoutParams(params);
		addView(layout, params);
	}
	public void setLayoutBackground(int resource){
		layout.setBackgroundResource(resource);
	}

	class SpanerDialog extends Dialog {

		public SpanerDialog(Context context) {
			super(context);
			init();
		}
		private void init(){
			listView = new ListView(getContext());
			listView.setAdapter(new MyStyleSpinnerAdapter(displayList));
			listView.setOnItemClickListener(new OnItemClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					mresult = valueList.get(position);
					index = position;
					setText(displayList.get(position));
					dismiss();
				}
			});
			this.setContentView(listView);
		}
		
	   class MyStyleSpinnerAdapter extends AllbaseAdapter<String>{

		public MyStyleSpinnerAdapter(List<String> list) {
			super(list);
		}
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView==null){
				holder=new Holder();
				holder.button=(RadioButton)RadioButton.inflate(SpanerDialog.this.getContext(), R.layout.spinner_item,null);
				convertView=holder.button;
				convertView.setTag(holder);
			}else holder=(Holder) convertView.getTag();
			holder.button.setText(displayList.get(position));
			// Only the row whose label equals the shown text is checked; since convertView is
			// reused, the else branch is needed to clear stale checks.
			if(displayList.get(position).equals(text.getText()))holder.button.setChecked(true);
			else holder.button.setChecked(false);
			return convertView;
		}
		class Holder{
			RadioButton button;
		}
	   }
	}

	public void setSpinnerTitle(String s) {
		title = s;
		setText(s);
		// With a single choice it is selected at once: lists ["A"] and ["a"] show "A" and give the
		// result "a", while index is left as it was.
		if (displayList.size() == 1) {
			setText(displayList.get(0));
			mresult = valueList.get(0);
		}
	}

	@Override
	public void onClick(View arg0) {
		spinerDialog.setTitle(title);
		spinerDialog.show();

	}

	public void addPreStoreListener(final StyleButton button,
			final String exam_time) {
		// Wraps the current listener so the usual selection and dismiss still run first; then the
		// button label depends on whether the picked value equals exam_time.
		final OnItemClickListener listener = listView.getOnItemClickListener();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				listener.onItemClick(arg0, arg1, position, arg3);
				if (valueList.get(position).equals(exam_time)) {
					button.setText("预存");
				} else {
					button.setText("查询");
				}
			}
		});
	}
	/**
	 * Same effect as tapping a row, without opening the dialog; position must be valid in both
	 * lists.
	 */
	public void selectItem(int position){
		mresult = valueList.get(position);
		index = position;
		setText(displayList.get(position));
	}

}
