/*
 * Turns the status bar translucent on KitKat and later and lays a plain view, one status bar tall,
 * across the top of the main activity's decor view, so the app can tint the bar by colouring that
 * view. startImmerse must run first: it sets the enable flag and creates the view that
 * setstusBarColor paints. The bar height is read by reflection from the platform's internal dimen
 * resources.
 */
package com.prilatia.systembar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.avos.avoscloud.LogUtil;
import com.prilatia.utils.DevicesUtile;
import com.prilatia.window.AppEngine;
import com.telverex.wecheckscore.R;

import java.lang.reflect.Field;

public class SystemBarManager {

	private static SystemBarManager INSTANCE;
	public static SystemBarManager getInstance(){
		if (INSTANCE==null) {
			INSTANCE=new SystemBarManager();
		}
		return INSTANCE;
	}

	/**
	 * Stays false until startImmerse calls init, so setstusBarColor does nothing before then or
	 * below KitKat.
	 */
	private boolean isImmerseEnable;

	private View systembarView;
	
	/**
	 * Takes a resolved colour value, not a resource id, because it goes to setBackgroundColor.
	 */
	public void setstusBarColor(int color){
		if (isImmerseEnable) {
			systembarView.setBackgroundColor(color);
		}
	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	public void startImmerse(){
		init();
		if (isImmerseEnable) {
			// The root view applies the system insets as padding and does not clip to that
			// padding, so content starts below the translucent bar.
			AppEngine.getInstance().getWindowManager().getRootView().setFitsSystemWindows(true);
			AppEngine.getInstance().getWindowManager().getRootView().setClipToPadding(false);
			Window window = AppEngine.getInstance().getWindowManager().getMainActivity().getWindow();  
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,  
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			systembarView=new View(AppEngine.getInstance().getApplicationContext());
			
			ViewGroup decorView = (ViewGroup) window.getDecorView();  
			
	        // The view fills the width and is exactly as tall as the status bar in pixels. If the
	        // height lookup failed it is 0 pixels tall and shows nothing.
	        systembarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getSystemBarHeight()));  
	        systembarView.setBackgroundResource(R.color.textColor_blue);
	        // Each call adds another view to the decor view.
	        decorView.addView(systembarView); 
		}
	}
	
	private void init(){
		if (DevicesUtile.getSDKVersion()>=Build.VERSION_CODES.KITKAT) {
			isImmerseEnable=true;
		}else {
			isImmerseEnable=false;
		}
	}
	
	/**
	 * Reads the integer resource id from the status_bar_height field of the internal R$dimen
	 * class, then turns it into pixels with the main activity's resources. Any failure is logged
	 * and 0 is returned.
	 */
	private int getSystemBarHeight() {
	    Class<?> c = null;  
	    Object obj = null;  
	    Field field = null;  
	    int x = 0, sbar = 0;  
	    try {  
	        c = Class.forName("com.android.internal.R$dimen");  
	        obj = c.newInstance();  
	        field = c.getField("status_bar_height");  
	        x = Integer.parseInt(field.get(obj).toString());  
	        Activity activity = AppEngine.getInstance().getWindowManager().getMainActivity();
	        sbar = activity.getResources().getDimensionPixelSize(x);  
	    } catch (Exception e1) {  
	        LogUtil.log.e("get status bar height fail");  
	        e1.printStackTrace();  
	    }  
	    return sbar;  
	}  

}
