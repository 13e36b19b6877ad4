/*
 * Drives the running app through back presses, network loss, a request timeout, activity pause and
 * resume, and direct window-stack calls. It checks toasts, the window count and which view proxy
 * is on top. Network state is faked by giving Robolectric's ConnectivityManager shadow either a
 * connected NetworkInfo or none. Some tests mix Robolectric looper idling with real sleeps. The
 * back-press window and the request timer run on real time, so those sleeps must stay longer than
 * the app's limits.
 */
package com.prilatia;

import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.prilatia.base.network.LeanCloudManager;
import com.prilatia.base.network.NetDetector;
import com.prilatia.base.network.NetObserver;
import com.prilatia.framework.PageFrame;
import com.prilatia.user.AboutViewProxy;
import com.prilatia.user.HelpViewProxy;
import com.prilatia.user.login.LoginViewProxy;
import com.prilatia.user.login.RegistViewProxy;
import com.prilatia.utils.DialogUtile;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppWideTest extends AppTestCase {
	/**
	 * The toast that three tests expect when no network is available: on a cloud call, after the
	 * request timer fires, and on opening a tab offline.
	 */
	private static final String NO_NETWORK = "网络异常，正在与世界失去连接";

	private void setNetwork(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Passing true installs a connected Wi-Fi network. Passing false sets a null active
		// network info, which is how the app sees no connection.
		shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void backPopsTopWindowWithSlideAndIsIgnoredWhileSliding() throws Exception {
		startApp();
		find("注册").performClick();
		// Pressed before the slide-in animation has finished. After idling, the register window is
		// still on top, so this press was ignored.
		activity.onBackPressed(); // during the slide in
		idle(1000);
		assertTrue(top() instanceof RegistViewProxy);
		activity.onBackPressed();
		// The pop is animated. The window count stays at 2 right after the press and drops to 1
		// only once the slide-out has run on the looper.
		assertEquals(2, AppEngine.getInstance().getWindowManager().getWindowSize());
		idle(1000);
		assertEquals(1, AppEngine.getInstance().getWindowManager().getWindowSize());
		assertTrue(top() instanceof LoginViewProxy);
	}

	@Test
	public void backTwiceWithinASecondOnTheLastWindowExits() throws Exception {
		startApp();
		activity.onBackPressed();
		idle(100);
		assertEquals("请再按一次返回键退出应用", toast());
		// The sleep of 1100 ms passes the one-second limit, so the next press is too late to exit
		// and only shows the toast again.
		Thread.sleep(1100); // the app reads the wall clock
		activity.onBackPressed(); // too slow: only the toast again
		assertFalse(activity.isFinishing());
		idle(500);
		// This press exits because timing restarted at the previous press. That press was late
		// only relative to the first one.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// Exiting both finishes the activity and kills the app's own process, which Robolectric's
		// ShadowProcess records.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void withoutNetworkEveryCloudCallShowsToastAndSendsNothing() throws Exception {
		signUp("13840000101");
		logIn("13840000101");
		setNetwork(false);
		click("考证");
		assertEquals(NO_NETWORK, toast());
		// The callback records every call, even one with a null object. An empty list therefore
		// proves that no request answered.
		final List<Object> answers = new ArrayList<Object>();
		FunctionCallback callback = new FunctionCallback() {
			@Override
			public void done(Object object, AVException e) {
				answers.add(object);
			}
		};
		LeanCloudManager cloud = LeanCloudManager.getInstance();
		Map<String, Object> params = new HashMap<String, Object>();
		// Opened first, so the final asserts can show that the no-network path also closes the
		// wait dialog.
		DialogUtile.showWaitDialog("请稍等", "正在删除"); // as callers show before their request
		idle(100);
		cloud.getAllGrades(callback, true);
		cloud.getJwcUpdateGrade(params, callback);
		cloud.deleteExamGrade(params, callback);
		cloud.getUpdateExamGrade(params, callback);
		cloud.getUpdateExamList(callback);
		cloud.unboundJwc(params, callback);
		cloud.getExamGrade(params, callback);
		cloud.preStoreExamGrade(params, callback);
		cloud.getJwcGrade(params, callback);
		cloud.getHotSchool(params, callback);
		cloud.getSchoolStatus(params, callback);
		cloud.getExamVerifyCode(params, callback);
		cloud.getVerifyCode(params, callback);
		idle(1000);
		assertTrue(answers.isEmpty());
		assertFalse(DialogUtile.isWaitDialogShowing());
		assertEquals(NO_NETWORK, toast());
	}

	@Test
	public void requestTimerTimeoutShowsToastAndDropsTheLateReply() throws Exception {
		signUp("13840000102");
		logIn("13840000102");
		// An exam stored on the server after login: a sync reply that is read would list it.
		Map<String, Object> exam = new HashMap<String, Object>();
		exam.put("exam_id", "exam_cet");
		exam.put("exam_time", "201612");
		exam.put("name", "王五");
		exam.put("ticket_number", "420161221100199");
		// The server stores the exam as this user. A sync reply that the app read would add the
		// CET row, and the last assert rules that out.
		elsewhere(AVUser.getCurrentUser().getObjectId(), "preStoreExamGrade", exam);
		// There is no idle after the click, so the sync reply stays queued on the main looper
		// while the real timer runs.
		find("考证").performClick(); // the sync's reply waits on the main looper
		Thread.sleep(11000); // the request timer is a real 10 s timer
		// Idling now runs both the fired timeout and the queued reply. The asserts show the
		// timeout wins: the flag is set, the toast is shown and the exam is not listed.
		idle(1000);
		assertTrue(NetDetector.isTimeOut());
		assertEquals(NO_NETWORK, toast());
		assertNull(find("全国大学英语四六级考试"));
	}

	@Test
	public void networkIsWatchedOnlyWhileMainActivityIsInFront() throws Exception {
		startApp();
		final List<Boolean> heard = new ArrayList<Boolean>();
		NetDetector.getInstance().addObserver(new NetObserver() {
			@Override
			public void onNetChange(boolean available) {
				heard.add(available);
			}
		});
		setNetwork(false);
		// Idles long enough for the detector to report the loss to the observer.
		idle(3500);
		// Pausing must stop the watch, so the following switch to connected is never heard.
		new Instrumentation().callActivityOnPause(activity);
		setNetwork(true);
		idle(3500);
		assertEquals("[false]", heard.toString());
		new Instrumentation().callActivityOnResume(activity);
		setNetwork(false);
		idle(3500);
		// After resuming, the new loss is heard again, so exactly two reports have arrived.
		assertEquals("[false, false]", heard.toString());
	}

	@Test
	public void removingWindowsFromTheTopShowsTheWindowLeftOnTop() throws Exception {
		startApp();
		WindowManager windows = AppEngine.getInstance().getWindowManager();
		PageFrame about = windows.createWindow(new AboutViewProxy());
		idle(1000);
		windows.createWindow(new HelpViewProxy());
		idle(1000);
		// A window covered by a newer one is set to GONE.
		assertEquals(View.GONE, about.getVisibility());
		windows.removeCurrentView();
		// Checked with no idle: removing the top window makes the one below visible at once.
		assertEquals(View.VISIBLE, about.getVisibility());

		windows.createWindow(new HelpViewProxy());
		idle(1000);
		windows.createWindow(new HelpViewProxy());
		idle(1000);
		// Removes both Help windows in one call, leaving About on top and visible again.
		windows.removeWindowFromLast(2);
		assertEquals(View.VISIBLE, about.getVisibility());
	}

	@Test
	public void bringingTheTopWindowToFrontKeepsItShown() throws Exception {
		startApp();
		WindowManager windows = AppEngine.getInstance().getWindowManager();
		windows.createWindow(new AboutViewProxy());
		idle(1000);
		// Bringing the window that is already on top to the front must neither add a copy nor
		// remove it.
		windows.bringWindowToFrontByTag(windows.getCurrentWindowTag());
		idle(1000);
		assertEquals(2, windows.getWindowSize());
		assertTrue(top() instanceof AboutViewProxy);
	}
}
