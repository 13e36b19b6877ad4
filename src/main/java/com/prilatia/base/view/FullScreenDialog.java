/*
 * Dialog with the app theme that starts with a window animation and lets callers swap or disable
 * it. setAnimations stores the style id, so a later setEnableAnimation(true) reapplies the last
 * one chosen.
 */
package com.prilatia.base.view;

import android.app.Dialog;
import android.content.Context;

import com.telverex.wecheckscore.R;

public class FullScreenDialog extends Dialog {
	private boolean hasAnimation = true;
    private int dialogAnimation=R.style.dialogWindowAnim;
	public FullScreenDialog(Context context) {
		super(context, R.style.AppTheme);
		getWindow().setWindowAnimations(dialogAnimation);
	}

	public void setEnableAnimation(boolean isanimation){
		hasAnimation = isanimation;
		if(hasAnimation){
			getWindow().setWindowAnimations(dialogAnimation);
		}else{
			// -1 sets no animation, while dialogAnimation keeps its value so turning animation
			// back on restores it.
			getWindow().setWindowAnimations(-1);
		}
	}
	/**
	 * Applies the id at once, even when animation was turned off, and leaves hasAnimation
	 * unchanged.
	 */
	public void setAnimations(int id){
		dialogAnimation=id;
		getWindow().setWindowAnimations(id);
	}
}
