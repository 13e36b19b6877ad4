package com.prilatia.base.network;

import android.graphics.Bitmap;

import com.prilatia.task.Task;
import com.prilatia.task.TaskObserver;

/**
 * Downloads the file at path as a Bitmap, then fires COMPLECT so listeners can read it through
 * getBitmap.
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
	    FireEvent(TaskObserver.COMPLECT);	
	}
	public Bitmap getBitmap(){
		return bitmap;
	}
	
	
}
