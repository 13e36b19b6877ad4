package com.prilatia.base.view;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import com.prilatia.framework.MResource;

/**
 * Builds pressed-state backgrounds from two colour resources.
 */
public class DrawbleBuilder {

	/**
	 * A new drawable on every call, so views never share one background's state. The pressed
	 * entry goes first, because the empty state set matches every state.
	 */
	public static StateListDrawable bulidBgDrawble(int normalId, int pressedId) {
		// MResource.init must have run, as getColor reads its static Resources.
		StateListDrawable drawable = new StateListDrawable();
		// Pressed only counts while enabled, so a pressed disabled view shows the normal colour.
		drawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
				new ColorDrawable(MResource.getColor(pressedId)));
		drawable.addState(new int[] {}, new ColorDrawable(MResource.getColor(normalId)));
		return drawable;
	}
}
