/*
 * LinearLayout that pairs an ImageView with a TextView, side by side for TEXT_LEFT and stacked for
 * any other type. Both children start hidden. Each becomes visible only when given an image or
 * non-empty text, and is hidden again for -1, null or empty input. The layout intercepts every
 * touch and forwards it to both children, so they show their pressed states together while the
 * layout itself handles the click.
 */
package com.prilatia.base.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatia.framework.MResource;
import com.prilatia.utils.DisplayUtile;
import com.telverex.wecheckscore.R;

public class ImageTextButton extends LinearLayout {
	public static final byte TEXT_LEFT = 1;
	public static final byte TEXT_DOWN = 2;
	TextView mText;
	ImageView mImage;

	private	int textcolortNormalId=-1;
	private	int textcolorPressID =-1;
	private int imagenormalID=-1;
	private int imagePreddID=-1;

	public ImageTextButton(Context context, byte type) {
		super(context);
		initUI(type);
	}
	/**
	 * Returning true keeps touches from reaching the children directly; onTouchEvent feeds them
	 * the same events instead.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mImage!=null)
		 mImage.onTouchEvent(event);
		 if(mText!=null)
		 mText.onTouchEvent(event);
		 return super.onTouchEvent(event);
	}
	/**
	 * Builds a two-state color list: the pressed-and-enabled state takes the pressed color, and
	 * the empty state set matches everything else, so it must come last to act as the fallback.
	 */
	public void setTextNormalPressedColor(int normalID, int pressedId){
	        ColorStateList colorStateList = new ColorStateList(
	                new int[][] { new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled}, // pressed 
	                	new int[] {} },
	                    new int[] { getResources().getColor(pressedId), getResources().getColor(normalID) });
	        mText.setTextColor(colorStateList);
	}
	public void setImagePressedBg(int norlmalID, int pressID){
		imagenormalID=norlmalID;
		imagePreddID=norlmalID;
		StateListDrawable  drawable = new StateListDrawable();
		// Order matters: StateListDrawable picks the first matching entry, and the empty array
		// that follows matches every state.
		drawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled},getResources().getDrawable(pressID));
		drawable.addState(new int[] {},getResources().getDrawable(norlmalID));
		mImage.setImageDrawable(drawable);
	}
	private void initUI(int type) {
		this.setGravity(Gravity.CENTER);
		if (type == TEXT_LEFT) {
			this.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			this.setOrientation(LinearLayout.VERTICAL);
		}
		mImage = new ImageView(getContext());
		mImage.setClickable(true);
		mImage.setScaleType(ScaleType.CENTER);

		LayoutParams param = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		// 5dp converted to pixels; the vertical margins are twice that, giving 10dp at top and
		// bottom.
		int margin = DisplayUtile.dip2px(getContext(), 5);
		param.setMargins(margin, margin * 2, margin, margin * 2);
		param.gravity = Gravity.CENTER;
		addView(mImage, param);

		mText = new TextView(getContext());
		mText.setTextColor(MResource.getColor(R.color.title_text_color));
		mText.setGravity(Gravity.CENTER);
		mText.setClickable(true);
		// Both children share the same LayoutParams object.
		addView(mText, param);

		mText.setVisibility(View.GONE);
		mImage.setVisibility(View.GONE);
	}

	/**
	 * The size is taken in raw pixels, not sp.
	 */
	public void setTextSize(float size) {
		mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setTextColor(int color) {
		mText.setTextColor(color);
	}

	public void setTextColor(ColorStateList colorStateList) {
		mText.setTextColor(colorStateList);
	}

	public void setImageResource(int resid) {
		if (resid == -1) {
			mImage.setVisibility(View.GONE);
		} else {
			mImage.setVisibility(View.VISIBLE);
			mImage.setImageResource(resid);
		}
	}

	public void setImageDrawable(Drawable drawable) {
		if (drawable == null) {
			mImage.setVisibility(View.GONE);
		} else {
			mImage.setVisibility(View.VISIBLE);
			mImage.setImageDrawable(drawable);
		}
	}

	public void setText(String text) {
		if (TextUtils.isEmpty(text)) {
			mText.setVisibility(View.GONE);
		} else {
			mText.setVisibility(View.VISIBLE);
			mText.setText(text);
		}
	}

}
