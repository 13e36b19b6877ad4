/*
 * Queues a task by handing it to the shared TaskManager instance.
 */
package com.prilatia.base.network;

import com.prilatia.task.Task;
import com.prilatia.task.TaskManager;

public class WUProxy {
	/**
	 * 将task添加到消息队列
	 */
	public static void Send(Task task){
			TaskManager.getInstance().addTask(task);
	}
}
