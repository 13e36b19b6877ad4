package com.prilatia.base.network;

import android.graphics.Bitmap;

import com.prilatia.task.Task;

/**
 * Downloads the file at path as a Bitmap, then fires event 1 so listeners can read it through
 * getInputStream.
 */
public class WUPYZMTask extends Task {
	String path="";
	Bitmap bitmap;
	
	public WUPYZMTask(String path) {
		  this.path=path;
	}
	@Override
	public void run() {
		bitmap=Http.getInstance().getFileFromInternet(path);
	    // Fired after the download even when bitmap came back null, so listeners must check for
	    // null.
	    FireEvent(1);	
	}
	public Bitmap getInputStream(){
		return bitmap;
	}
	
	
}
