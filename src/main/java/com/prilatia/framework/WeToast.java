/*
 * Shows toast text from any thread by posting a Message to a Handler on the main looper. A single
 * static Toast is reused, so a new message replaces the text and duration of the current one.
 */
package com.prilatia.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.prilatia.window.AppEngine;

public class WeToast extends Handler{

	/**
	 * Passed as Message.what and then to Toast as its duration.
	 */
	public final static int SHORT=Toast.LENGTH_SHORT;
	public final static int LONG=Toast.LENGTH_LONG;
	
	private static Toast mToast;
	private static WeToast weToast=null;


	@Override
	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		if(mToast==null){
			mToast = Toast.makeText(AppEngine.getInstance().getApplicationContext(), msg.obj.toString(),msg.what);
		}else{
			mToast.setDuration(msg.what);
			mToast.setText(msg.obj.toString());
		}
		mToast.show();
	}

	private WeToast(Looper looper) {
		super(looper);
	}
	
	public static void show(String msg)
	{
		show(msg, SHORT);
	}
	
	public static void show(String msg,int time)
	{
		if(weToast==null)
			weToast = new WeToast(Looper.getMainLooper());
		// obtainMessage puts the duration in what and the text in obj, the two fields
		// dispatchMessage reads.
		weToast.sendMessage(weToast.obtainMessage(time, msg));
	}
	
}
