package com.prilatia.base.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.prilatia.window.AppEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tells whether the network is usable, watches it while the main activity is in front, and holds
 * the one request timer: a request arms it, and when it fires its task marks the time-out that
 * every callback reads before using a late answer.
 */
public class NetDetector {
	/**
	 * Poll period in milliseconds: the network is checked every 3 s.
	 */
	private static final long DETECT_INTERVAL = 3000;

	private static NetDetector INSTANCE = null;

	/**
	 * A daemon timer, so its thread does not keep the process alive.
	 */
	private static Timer timer = new Timer("NetDetector", true);
	private static TimerTask timerTask;
	/**
	 * volatile because the timer thread writes it and callbacks on other threads read it.
	 */
	private static volatile boolean isTimeOut = false;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<NetObserver> observers = new ArrayList<NetObserver>();
	private boolean lastAvailable;
	private final Runnable detectRunnable = new Runnable() {
		@Override
		public void run() {
			boolean available = isNetworkAvailable(AppEngine.getInstance().getApplicationContext());
			if (available != lastAvailable) {
				lastAvailable = available;
				// Iterates over a copy, so an observer may add observers while being told without
				// breaking the loop.
				for (NetObserver observer : new ArrayList<NetObserver>(observers)) {
					observer.onNetChange(available);
				}
			}
			// Re-posts itself, so checking goes on until StopDetector or startDetector removes it.
			handler.postDelayed(this, DETECT_INTERVAL);
		}
	};

	/**
	 * Lazily created without locking, like the app's other singletons; used from the main thread.
	 */
	public static NetDetector getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new NetDetector();
		}
		return INSTANCE;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no active network both count as unavailable.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Starts checking the network every few seconds on the main thread; registered observers hear
	 * of each change.
	 */
	public void startDetector() {
		// Removing first keeps a second call from starting a second polling loop.
		handler.removeCallbacks(detectRunnable);
		// The state at start is the baseline and is not sent; observers hear only later changes.
		lastAvailable = isNetworkAvailable(AppEngine.getInstance().getApplicationContext());
		handler.postDelayed(detectRunnable, DETECT_INTERVAL);
	}

	public void StopDetector() {
		handler.removeCallbacks(detectRunnable);
	}

	public void addObserver(NetObserver observer) {
		// Adding the same observer twice leaves one entry, as contains compares with equals.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public static void setTimerOut(TimerTask task, long delay) {
		// Cancels the task armed before.
		setTimerOut(task, delay, true);
	}

	/**
	 * Arms the request timer with task after delay ms and clears the time-out flag. With
	 * cancelLast false a task armed before keeps running, but cancelTimer reaches only the newest.
	 * The task runs on the timer's own thread.
	 */
	public static synchronized void setTimerOut(TimerTask task, long delay, boolean cancelLast) {
		if (cancelLast && timerTask != null) {
			timerTask.cancel();
		}
		timerTask = task;
		// Cleared before scheduling, so a time-out left by an earlier request does not mark this
		// one.
		isTimeOut = false;
		try {
			timer.schedule(task, delay);
		} catch (IllegalStateException e) {
			// A task that threw has ended the timer's thread; a new timer takes over.
			timer = new Timer("NetDetector", true);
			timer.schedule(task, delay);
		}
	}

	public static synchronized void cancelTimer() {
		if (timerTask != null) {
			timerTask.cancel();
			// Nulled, so a second cancelTimer does nothing.
			timerTask = null;
		}
	}

	public static boolean isTimeOut() {
		return isTimeOut;
	}

	public static void setIsTimeOut(boolean timeOut) {
		isTimeOut = timeOut;
	}
}
