/*
 * Event codes a Task passes, along with itself, to its observer.
 */
package com.prilatia.task;

public interface TaskObserver {
	public static final int COMPLECT=1;
	public static final int ERROR=2;
	public static final int START=3;
	public void FireEvent(int eventTag,Task task);
}
