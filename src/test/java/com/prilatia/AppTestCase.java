package com.prilatia;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.prilatia.activity.MainActivity;
import com.prilatia.activity.SplashActivity;
import com.prilatia.base.network.NetDetector;
import com.prilatia.db.ExamListDbManager;
import com.prilatia.framework.PageFrame;
import com.prilatia.framework.Session;
import com.prilatia.score.jwc.dbservice.SearchDbManager;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowProxy;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a person does and drives it by what the screen shows. The app's singletons
 * live in static fields that outlive a test, so each test begins with them cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected MainActivity activity;

	@Before
	public void clearApp() throws Exception {
		List<Class<?>> types = new ArrayList<Class<?>>();
		// Reads the compiled classes under target/classes, relative to the working directory; if
		// that folder is missing, listFiles gives null and this fails.
		for (String name : classNames(new File("target/classes/com/prilatia"), "com.prilatia")) {
			types.add(Class.forName(name));
		}
		for (Class<?> appType : types) {
			for (Field field : appType.getDeclaredFields()) {
				Class<?> type = field.getType();
				// Nulls static, non-final fields typed as their own class, a Dialog or a Toast;
				// other static state keeps its value and is reset by hand below.
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
						&& (type == field.getDeclaringClass() || Dialog.class.isAssignableFrom(type)
								|| Toast.class.isAssignableFrom(type))) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// What the process did once at its start is done again for this test's application.
		Application application = RuntimeEnvironment.getApplication();
		// The engine is set up again because its singleton field was just nulled.
		AppEngine.getInstance().init(application);
		Field dbPath = SearchDbManager.class.getDeclaredField("DB_PATH");
		dbPath.setAccessible(true);
		// Points the database at this test's application files directory.
		dbPath.set(null, application.getExternalFilesDir("") + "/school.db");
		Session.clearAll();
		Session.clearSessionId();
		Session.isInitedExamList = true;
		AVUser.logOut();
		// The request timer and its time-out flag are the process's own.
		NetDetector.cancelTimer();
		NetDetector.setIsTimeOut(false);
		// Clears earlier logs so lastLog and smsCode see only this test's messages.
		ShadowLog.clear();
	}

	private static List<String> classNames(File dir, String pkg) {
		List<String> names = new ArrayList<String>();
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				names.addAll(classNames(file, pkg + "." + file.getName()));
			} else if (file.getName().endsWith(".class")) {
				// Nested classes keep their $ names, which Class.forName accepts.
				names.add(pkg + "." + file.getName().replace(".class", ""));
			}
		}
		return names;
	}

	/** The splash, its first-boot work, then the main activity with its first window. */
	protected MainActivity startApp() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Waits up to 250 × 20 ms = 5 s for first-boot work to fill the exam list, then goes on
		// either way.
		for (int i = 0; i < 250 && ExamListDbManager.getInstance().getAll().isEmpty(); i++) {
			Thread.sleep(20);
		}
		idle(2000);
		// The activity the splash started during the idle above.
		Intent next = shadowOf(splash).getNextStartedActivity();
		activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle(500);
		return activity;
	}

	/** Runs the main looper this many milliseconds on, letting posted answers and slides finish. */
	protected void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	protected WindowProxy top() {
		return AppEngine.getInstance().getWindowManager().getCurrentWindow().getmWindowProxy();
	}

	/** The shown view with this text, in the latest dialog if one is showing, else the top window. */
	protected View find(String text) {
		// A showing dialog is searched first, so its text wins over the same text in the window
		// behind it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		View found = null;
		if (dialog != null && dialog.isShowing()) {
			found = find(dialog.getWindow().getDecorView(), text);
		}
		return found != null ? found : find(AppEngine.getInstance().getWindowManager().getCurrentWindow(), text);
	}

	private View find(View view, String text) {
		// Hidden subtrees are skipped, so a test cannot reach a view a person cannot see.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// An EditText is also a TextView, so its typed text is matched before its hint.
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			return view;
		}
		if (view instanceof EditText && text.equals(String.valueOf(((EditText) view).getHint()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the view showing this text (or its nearest clickable parent) and lets the app answer. */
	protected void click(String text) {
		View view = find(text);
		if (view == null) {
			throw new AssertionError("nothing shows " + text);
		}
		// Climbs to the nearest clickable ancestor; if none is clickable, the topmost view is
		// clicked.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle(1000);
	}

	/** The list row (of the window or of the showing dialog) that shows this text. */
	protected View row(String text) {
		View row = find(text);
		// The text must sit inside a ListView row, or the climb reaches a non-View parent and
		// fails.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** Taps the list row that shows this text, as a finger on the row does. */
	protected void tapRow(String text) {
		View row = row(text);
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		// Calls the item listener with the row's position and id, as a tap on the row does.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle(1000);
	}

	/** Taps the top window's title-bar button: child 0 is the left one, 2 the right one. */
	protected void tapTitle(int child) {
		PageFrame frame = AppEngine.getInstance().getWindowManager().getCurrentWindow();
		((ViewGroup) frame.findViewById(PageFrame.TITLE_BAR_ID)).getChildAt(child).performClick();
		idle(1000);
	}

	/** Types into the field whose hint this is. */
	protected void type(String hint, String value) {
		View view = find(hint);
		if (!(view instanceof EditText)) {
			throw new AssertionError("no field " + hint);
		}
		((EditText) view).setText(value);
	}

	protected String toast() {
		// Only the latest toast; an earlier one from the same step is not seen.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The last message the stand-ins wrote under this tag, as a person reads their phone. */
	protected String lastLog(String tag) {
		String message = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Keeps the last message written; null when the tag has none.
			message = item.msg;
		}
		return message;
	}

	protected static final String PASSWORD = "abc12345";

	/** A user signed up on the service (as on another phone), not logged in here. */
	protected AVUser signUp(String phone) {
		AVUser user = new AVUser();
		user.setUsername(phone);
		user.setPassword(PASSWORD);
		user.setMobilePhoneNumber(phone);
		user.saveInBackground();
		AVUser.logOut();
		return user;
	}

	/** Starts the app and logs in on its login screen. */
	protected void logIn(String phone) throws Exception {
		startApp();
		type("请输入手机号", phone);
		type("请输入密码", PASSWORD);
		click("登录");
		idle(2000);
	}

	/** What the user does on another device: a cloud function called on the service; returns its reply. */
	protected Object elsewhere(String userId, String function, Map<String, Object> params) {
		// Adds user_id to the caller's own map.
		params.put("user_id", userId);
		final Object[] reply = new Object[1];
		AVCloud.callFunctionInBackground(function, params, new FunctionCallback<Object>() {
			@Override
			public void done(Object object, AVException e) {
				reply[0] = object;
			}
		});
		idle(100);
		// Null when the call has not answered within the 100 ms idle or answered with an error.
		return reply[0];
	}

	protected String smsCode(String phone) {
		// Takes the last SMS message minus the phone number as the code; with no SMS logged,
		// lastLog gives null and this throws.
		return lastLog("SMS").replace(phone, "").trim();
	}
}
