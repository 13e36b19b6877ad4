/*
 * Assembles a simple centered page in code. The constructor creates a full-size outer layout that
 * centers an inner vertical column. Each build call appends a text or a button to that column, in
 * call order. The build methods return this so calls can chain, and creat returns the outer layout
 * with everything added so far.
 */
package com.prilatia.score;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatia.base.view.StyleButton;
import com.prilatia.framework.MResource;
import com.prilatia.utils.DisplayUtile;
import com.telverex.wecheckscore.R;

public class ViewBuilder {

	private Context context;
	private LinearLayout rootViewOut;
	private LinearLayout rootViewIn;

	public ViewBuilder(Context context) {
		this.context = context;

		rootViewOut = new LinearLayout(context);
		rootViewOut.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		rootViewOut.setGravity(Gravity.CENTER);

		rootViewIn = new LinearLayout(context);
		rootViewIn.setOrientation(LinearLayout.VERTICAL);
		rootViewIn.setBackgroundColor(context.getResources().getColor(
				R.color.bg));
		LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
				// With WRAP_CONTENT height and center gravity, the column sits in the middle of
				// the full-height outer layout.
				layoutParams.gravity= Gravity.CENTER;
		rootViewOut.addView(rootViewIn,layoutParams);
	}

	public ViewBuilder buildText(String text) {
		
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(context.getResources().getColor(
				R.color.textColor_bgGray));
		textView.setTextSize(15);
		textView.setGravity(Gravity.CENTER);

		// Text takes the default button width, so it lines up with the buttons, and has 30dp
		// margins on each side.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				MResource.getDimensionPixelSize(R.dimen.ui_button_default_width),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int padding = DisplayUtile
				.dip2px(context, 30);
		layoutParams.setMargins(padding, 0, padding, 0);
		layoutParams.gravity = Gravity.CENTER;
		rootViewIn.addView(textView,layoutParams);

		return this;
	}

	/**
	 * A null listener leaves the button with no click handler. Each button has the default button
	 * size and sits 45dp below the item above it.
	 */
	public ViewBuilder buildButton(String text, View.OnClickListener listener) {

		StyleButton button = new StyleButton(context);
		button.setText(text);
		
		if(listener != null)
			button.setOnClickListener(listener);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				MResource.getDimensionPixelSize(R.dimen.ui_button_default_width),
				MResource.getDimensionPixelSize(R.dimen.ui_button_default_height));
		layoutParams.setMargins(0, DisplayUtile.dip2px(context, 45), 0, 0);
		layoutParams.gravity = Gravity.CENTER;
		rootViewIn.addView(button,layoutParams);
		
		return this;
	}

	/**
	 * The same outer layout is returned each time, so items built after this call still appear in
	 * it.
	 */
	public LinearLayout creat() {
		
		return rootViewOut;
	}

}
