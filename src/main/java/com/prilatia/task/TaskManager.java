/*
 * Singleton that runs each submitted Task on one shared pool of five threads. Tasks beyond five
 * running at once wait in the pool's queue.
 */
package com.prilatia.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {
	private static TaskManager INSTANCE;
	public static TaskManager getInstance(){
		if (INSTANCE==null) {
			INSTANCE=new TaskManager();
		}
		return INSTANCE;
	}
	
	ExecutorService threadPoolExecutor=Executors.newFixedThreadPool(5);
	
	public void addTask(Task task){
		threadPoolExecutor.execute(task);
	}
}
