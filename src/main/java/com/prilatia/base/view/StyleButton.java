package com.prilatia.base.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import com.telverex.wecheckscore.R;

/**
 * The app's button: white text on a rounded bindbutton-coloured background that darkens while
 * pressed. Callers may still replace the background or text colour.
 */
public class StyleButton extends Button {

	public StyleButton(Context context) {
		super(context);
		setTextColor(getResources().getColor(R.color.white));
		// Resource ids for the default colours; white text is set before the background.
		setBgNormalPressedcolor(R.color.bindbutton_nolmal, R.color.bindbutton_pressed);
	}

	/**
	 * Takes colour resource ids, not colour values.
	 */
	public void setBgNormalPressedcolor(int normalId, int pressedId) {
		StateListDrawable drawable = new StateListDrawable();
		// Pressed applies only while enabled; the empty state set, added last, catches every other
		// state.
		drawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
				roundRect(pressedId));
		drawable.addState(new int[] {}, roundRect(normalId));
		setBackgroundDrawable(drawable);
	}

	private GradientDrawable roundRect(int colorId) {
		// A new shape for each state, so each keeps its own colour.
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(getResources().getColor(colorId));
		// getDimensionPixelSize rounds to whole pixels, at least 1 for a non-zero size.
		shape.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.ui_button_default_radius));
		return shape;
	}
}
