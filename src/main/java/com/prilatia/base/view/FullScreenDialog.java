package com.prilatia.base.view;

import android.app.Dialog;
import android.content.Context;

import com.telverex.wecheckscore.R;

/**
 * Dialog using the app theme, with a window animation that can be switched off or replaced.
 */
public class FullScreenDialog extends Dialog {
	private boolean hasAnimation = true;
    private int DIALOG_ANIMATION=R.style.dialogWindowAnim;
	public FullScreenDialog(Context context) {
		super(context, R.style.AppTheme);
		getWindow().setWindowAnimations(DIALOG_ANIMATION);
	}

	public void setEnableAnimation(boolean isanimation){
		hasAnimation = isanimation;
		if(hasAnimation){
			getWindow().setWindowAnimations(DIALOG_ANIMATION);
		}else{
			// -1 sets no animation, while DIALOG_ANIMATION keeps its value so turning animation
			// back on restores it.
			getWindow().setWindowAnimations(-1);
		}
	}
	public void setAnimations(int id){
		// Stored so a later setEnableAnimation(true) reapplies this animation and not the default
		// one.
		DIALOG_ANIMATION=id;
		getWindow().setWindowAnimations(id);
	}
}
