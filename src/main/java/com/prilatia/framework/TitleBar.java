/*
 * Builds a three-slot bar on a blue background, with an image-and-text button at each side and
 * single-line text centered in the bar, and fills the slots from PageFrame.WindowParms. ToolBar
 * subclasses it, reusing the protected slot fields with its own update. Slots are added left,
 * center, right, so they sit at child indexes 0, 1 and 2.
 */
package com.prilatia.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilatia.base.view.ImageTextButton;
import com.prilatia.utils.DisplayUtile;
import com.telverex.wecheckscore.R;

public class TitleBar extends RelativeLayout {

	protected ImageTextButton titileBarLeft;
	protected TextView titileBarCenter;
	protected ImageTextButton titileBarRight;
	protected RelativeLayout.LayoutParams params;
	public static final byte TTTIL_BAR_LECT=1;
	public static final byte TTTIL_BAR_Center=2;
	public static final byte TTTIL_BAR_RIGHT=3;

	public TitleBar(Context context) {
		super(context);
		initTitleBar();
	}


	@SuppressLint("ResourceAsColor")
	private void initTitleBar() {
		// A pixel size, applied to the center text with COMPLEX_UNIT_PX so it is not scaled a
		// second time as sp.
		int titleTextSize=MResource.getDimensionPixelSize(R.dimen.title_text_size);
		titileBarLeft = new ImageTextButton(getContext(),
				TTTIL_BAR_LECT);
		titileBarLeft.setTextSize(MResource.getDimensionPixelOffset(R.dimen.title_text_size));
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(CENTER_VERTICAL);
		params1.addRule(ALIGN_PARENT_LEFT);		
		addView(titileBarLeft, params1);

		titileBarCenter = new TextView(getContext());
		titileBarCenter.setGravity(Gravity.CENTER);
		titileBarCenter.setSingleLine();
		titileBarCenter.setPadding(DisplayUtile.dip2px(getContext(), 10), 0, DisplayUtile.dip2px(getContext(), 10),0);
		titileBarCenter.setTextColor(MResource.getColor(R.color.title_text_color));
		titileBarCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTextSize);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params2.addRule(CENTER_IN_PARENT);
		addView(titileBarCenter, params2);

		titileBarRight = new ImageTextButton(getContext(),
				TTTIL_BAR_LECT);
		titileBarRight.setTextSize(titleTextSize);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.addRule(CENTER_VERTICAL);
		params3.addRule(ALIGN_PARENT_RIGHT);
		addView(titileBarRight, params3);

		this.setBackgroundColor(MResource.getColor(R.color.textColor_blue));
		
	}

	/**
	 * Runs only when the title bar is enabled and no custom title view is given. A side button is
	 * VISIBLE when it has text or an image ID other than -1, otherwise INVISIBLE. Text, image and
	 * listener are set only when supplied, so earlier values survive: after an update with
	 * titleleftText "Back", a later update with null text and an image ID sets the image but does
	 * not clear "Back".
	 */
	public void update(PageFrame.WindowParms windowParms) {
		
		if (windowParms.isTitileBarEnable&&windowParms.TitileView==null) {
			if (windowParms.titleleftText != null
					|| windowParms.titleleftImageID != -1) {
				titileBarLeft.setVisibility(View.VISIBLE);
			} else {
				titileBarLeft.setVisibility(View.INVISIBLE);
			}
			if (windowParms.titleleftText != null) {
				titileBarLeft.setText(windowParms.titleleftText);
			}
			if (windowParms.titleleftImageID != -1) {
				titileBarLeft.setImageResource(windowParms.titleleftImageID);
			}
			if(null !=windowParms.titleleftclick )
			{
				titileBarLeft.setOnClickListener(windowParms.titleleftclick);
			}
			// INVISIBLE rather than GONE, so an empty center slot still keeps its place.
			if (windowParms.titlecneterText != null) {
				titileBarCenter.setVisibility(View.VISIBLE);
			} else {
				titileBarCenter.setVisibility(View.INVISIBLE);
			}
			if (windowParms.titlecneterText != null) {
				titileBarCenter.setText(windowParms.titlecneterText);
			}
			if (windowParms.titlerightText != null
					|| windowParms.titlerightImageID != -1) {
				titileBarRight.setVisibility(View.VISIBLE);
			} else {
				titileBarRight.setVisibility(View.INVISIBLE);
			}
			if (windowParms.titlerightText != null) {
				titileBarRight.setText(windowParms.titlerightText);
			}
			if (windowParms.titlerightImageID != -1) {
				titileBarRight.setImageResource(windowParms.titlerightImageID);
			}
			if(null !=windowParms.titlerightclick )
			{
				titileBarRight.setOnClickListener(windowParms.titlerightclick);
			}
		}
	}

	/**
	 * Inserts the view at child index 2, after the center text and before the right button in
	 * drawing order; no placement rules are added here.
	 */
	public void setTitleBarCenter(View view)
	{
		this.addView(view,2);
	}
}
