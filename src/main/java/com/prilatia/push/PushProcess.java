/*
 * Runs one background thread that takes PushMessage objects from a bounded queue and processes
 * them in arrival order. All state is static: startPushProcess creates the instance and thread,
 * addPushMessage needs that instance to exist, and stopPushProcess clears it, so adding after a
 * stop throws again.
 */
package com.prilatia.push;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;

class PushProcess implements Runnable {
	private static Thread pushThread = null;
	private static PushProcess pushProcess = null;
	private static boolean isrunning = false;

	/**
	 * Holds at most five messages; add throws IllegalStateException rather than waiting when the
	 * queue is full.
	 */
	ArrayBlockingQueue<PushMessage> pushMessages = new ArrayBlockingQueue<PushMessage>(
			5);

	private PushProcess() {

	}

	public static void addPushMessage(PushMessage pushMessage) {
		if (pushProcess == null)
			throw new IllegalArgumentException(
					"did you called startPushProcess");
		pushProcess.pushMessages.add(pushMessage);

	}

	public static void startPushProcess() {
		pushProcess = new PushProcess();

		pushThread = new Thread(pushProcess);
		isrunning = true;
		pushThread.start();
	}

	/**
	 * Clears the flag and interrupts the worker, which then leaves its blocking take().
	 */
	public static void stopPushProcess() {
		if(pushThread!=null)
		{
			isrunning=false;
			pushThread.interrupt();
			pushThread=null;
			pushProcess=null;
		}
	}

	@Override
	public void run() {
		Log.d("edsheng", "start push process");
		while (isrunning) {

			PushMessage pushMessage=null;
			try {
				// Blocks until a message is queued; an interrupt from stopPushProcess ends the loop.
				pushMessage = pushMessages.take();
				processPushMessage(pushMessage);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
			
		}
	}

	private void processPushMessage(PushMessage pushMessage) {
		pushMessage.getParms();
		pushMessage.getData();
	}

}
