package com.prilatia.base.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support ViewPager under the app's own name, so code and layouts refer to
 * com.prilatia.base.view.ViewPager.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public ViewPager(Context context) {
		super(context);
	}

	/**
	 * The constructor layout inflation calls, so the class can be named in XML.
	 */
	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
