package com.prilatia.framework;

import android.content.Context;
import android.content.res.Resources;

/**
 * Static access to the app's resources, so views built in code can read strings, colours and
 * dimensions without a context. AppEngine.init calls init before any page is made.
 */
public class MResource {
	/**
	 * Null until init runs; any getter called before that throws NullPointerException.
	 */
	private static Resources mResources;

	public static void init(Context context) {
		mResources = context.getResources();
	}

	public static String getString(int id) {
		return mResources.getString(id);
	}

	public static int getColor(int id) {
		return mResources.getColor(id);
	}

	public static int getDimensionPixelSize(int id) {
		return mResources.getDimensionPixelSize(id);
	}

	/**
	 * Truncates the dimension, while getDimensionPixelSize rounds it.
	 */
	public static int getDimensionPixelOffset(int id) {
		return mResources.getDimensionPixelOffset(id);
	}
}
