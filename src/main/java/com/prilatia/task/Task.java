/*
 * Base for Runnable work that can report TaskObserver event codes, with itself, to one optional
 * observer; FireEvent does nothing when no observer is set.
 */
package com.prilatia.task;

public abstract class Task implements Runnable {

	TaskObserver taskCallBack;
	public void setTaskCallBack(TaskObserver callBack) {
		this.taskCallBack = callBack;
	}
	
	public void FireEvent(int eventTag){
		if (taskCallBack!=null) {
			taskCallBack.FireEvent(eventTag,this);
		}
	}
	
	public abstract void run();
}
