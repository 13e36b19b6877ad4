/*
 * Drives each account flow through the app's screens: fields are found by hint and buttons by
 * their text, and each step idles the main looper so answers and window changes land. Accounts
 * that must already exist are created directly on the service. Results are checked by the last
 * toast, the top window's class, the service's current user and the local user record. logsIn then
 * confirms the password against the service itself.
 */
package com.prilatia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.prilatia.db.UserDbManager;
import com.prilatia.db.UserInfo;
import com.prilatia.framework.Session;
import com.prilatia.score.MainView;
import com.prilatia.score.ProtocolView;
import com.prilatia.user.ChangePassWordViewProxy;
import com.prilatia.user.SettingViewProxy;
import com.prilatia.user.login.LoginViewProxy;
import com.prilatia.user.login.RegistViewProxy;
import com.prilatia.user.login.SetPassWordViewProxy;
import com.prilatia.utils.DialogUtile;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowManager;
import com.telverex.wecheckscore.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each from the app's start as a person does them. */
public class AccountTest extends AppTestCase {

	/** A user already on the service (signed up through the LeanCloud stand-in), not logged in. */
	private void signedUp(String phone, String password) {
		AVUser user = new AVUser();
		// The phone number is both the user name and the phone. That is the shape the app's phone
		// login succeeds with; the last test shows a differing user name failing.
		user.setUsername(phone);
		user.setPassword(password);
		user.setMobilePhoneNumber(phone);
		user.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
			}
		});
		// Idling lets the background save's callback run before the logout.
		idle(100);
		AVUser.logOut();
	}

	private void login(String phone, String password) {
		type("请输入手机号", phone);
		type("请输入密码", password);
		click("登录");
		// Two seconds cover the login request and the window change after it, so callers can
		// assert the toast and the top window at once.
		idle(2000);
	}

	private void clickId(int id) {
		// Used for views reached by id rather than by shown text.
		AppEngine.getInstance().getWindowManager().getCurrentWindow().findViewById(id).performClick();
		idle(1000);
	}

	/** 我 → the avatar: the account settings. */
	private void openSettings() {
		click("我");
		clickId(R.id.userHead);
	}

	private boolean logsIn(String phone, String password) {
		try {
			// Checks the password on the service directly, apart from the app's screens. The
			// logout keeps the check from leaving a current user, and any AVException, such as a
			// wrong password, counts as false.
			AVUser.loginByMobilePhoneNumber(phone, password);
			AVUser.logOut();
			return true;
		} catch (AVException e) {
			return false;
		}
	}

	@Test
	public void registerByPhoneOpensMainViewAsTheCurrentUser() throws Exception {
		startApp();
		click("注册");
		click("《微查分用户协议》");
		assertTrue(top() instanceof ProtocolView);
		// The agreement link opens its own window. Going back must return to the registration
		// form, whose phone field is typed into next.
		AppEngine.getInstance().getWindowManager().handleBack();
		idle(1000);
		type("请输入手机号", "13810000101");
		click("获取验证码");
		assertEquals("验证码已发送，请注意查收短信", toast());
		// smsCode reads the code from the last SMS log line, with the phone number removed.
		type("请输入验证码", smsCode("13810000101"));
		click("同意协议并下一步");
		assertTrue(top() instanceof SetPassWordViewProxy);
		type("请设置密码（6到18位）", "abc123");
		type("请再次输入密码", "abc123");
		click("提交");
		idle(2000);
		assertEquals("登录成功！", toast());
		assertTrue(top() instanceof MainView);
		AVUser user = AVUser.getCurrentUser();
		assertEquals("13810000101", user.getUsername());
		// A phone sign-up stores a local record whose nickname is the phone number itself.
		assertEquals("13810000101", UserDbManager.getInstance().getUser(user.getObjectId()).getNikename());
		assertTrue(logsIn("13810000101", "abc123"));
	}

	@Test
	public void loginOpensMainViewAndPrefillsTheAccountNextTime() throws Exception {
		signedUp("13810000201", "abc123");
		startApp();
		login("13810000201", "abc123");
		assertEquals("登录成功！", toast());
		assertTrue(top() instanceof MainView);
		assertEquals("13810000201", AVUser.getCurrentUser().getUsername());
		// A fresh login window shows the last account; find matches the number as field text, not
		// as a hint.
		AppEngine.getInstance().getWindowManager().createWindow(new LoginViewProxy());
		idle(1000);
		assertTrue(find("13810000201") != null);
	}

	@Test
	public void recoverThePasswordBySmsLogsInWithTheNewOne() throws Exception {
		signedUp("13810000301", "abc123");
		startApp();
		click("忘记密码？");
		type("请输入手机号", "13810000301");
		click("获取验证码");
		type("请输入验证码", smsCode("13810000301"));
		click("下一步");
		type("请设置密码（6到18位）", "new456");
		type("请再次输入密码", "new456");
		click("提交");
		idle(2000);
		assertEquals("登录成功！", toast());
		assertTrue(top() instanceof MainView);
		assertEquals("13810000301", AVUser.getCurrentUser().getUsername());
		click("我");
		assertTrue(find("13810000301") != null);
		assertTrue(logsIn("13810000301", "new456"));
		// The old password must now fail on the service.
		assertFalse(logsIn("13810000301", "abc123"));
	}

	@Test
	public void thirdPartyLoginStoresThePlatformsNameAndPicture() throws Exception {
		startApp();
		int[] icons = {0x800, 0xa00, 0xc00};
		String[] names = {"QQ用户", "微信用户", "微博用户"};
		// Each id is paired with the nickname at the same index. Each pass logs out through
		// settings, so the next id is clicked on the login window again.
		for (int i = 0; i < icons.length; i++) {
			clickId(icons[i]);
			idle(2000);
			assertEquals("登录成功！", toast());
			assertTrue(top() instanceof MainView);
			UserInfo info = UserDbManager.getInstance().getUser(AVUser.getCurrentUser().getObjectId());
			assertEquals(names[i], info.getNikename());
			assertTrue(info.getHead().startsWith("https://"));
			openSettings();
			click("退出登录");
			click("确定");
		}
	}

	@Test
	public void thirdPartyLoginOpensMainViewWhenTheGradeSyncAnswersLate() throws Exception {
		startApp();
		// Clicked without idling, so none of the login's answers run until the loop below lets
		// them through one at a time.
		AppEngine.getInstance().getWindowManager().getCurrentWindow().findViewById(0x800).performClick();
		// The answers one at a time, up to the grade sync's request: its reply stays queued.
		while (AVUser.getCurrentUser() == null
				|| UserDbManager.getInstance().getUser(AVUser.getCurrentUser().getObjectId()).getNikename() == null) {
			// Runs one queued task per pass. It stops once a current user exists and that user's
			// local record has a nickname, before the rest of the queue drains.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Wall-clock time, which idling the looper does not advance; the extra second is margin
		// past the timer.
		Thread.sleep(11000); // the fallback is a real 10 s timer
		assertTrue(top() instanceof LoginViewProxy); // windows change on the main thread alone
		// Idling runs the window change the timer posted, opening the main view and closing the
		// wait dialog.
		idle(1000);
		assertEquals("登录成功！", toast());
		assertTrue(top() instanceof MainView);
		assertFalse(DialogUtile.isWaitDialogShowing());
	}

	@Test
	public void changeThePasswordLeadsBackToLogin() throws Exception {
		signedUp("13810000501", "abc123");
		startApp();
		login("13810000501", "abc123");
		openSettings();
		assertTrue(top() instanceof SettingViewProxy);
		click("修改密码");
		// A confirm dialog stands between the menu item and the password window.
		click("确定");
		assertTrue(top() instanceof ChangePassWordViewProxy);
		type("请输入原密码", "abc123");
		type("请输入新密码（6到18位）", "new456");
		type("请再次输入密码", "new456");
		click("提交");
		assertEquals("修改密码成功,请重新登录", toast());
		assertTrue(top() instanceof LoginViewProxy);
		// Only the login window is left on the stack.
		assertEquals(1, AppEngine.getInstance().getWindowManager().getWindowSize());
		login("13810000501", "new456");
		assertTrue(top() instanceof MainView);
	}

	@Test
	public void logOutLeavesOnlyTheLoginWindow() throws Exception {
		signedUp("13810000601", "abc123");
		startApp();
		login("13810000601", "abc123");
		openSettings();
		click("退出登录");
		click("确定");
		WindowManager windows = AppEngine.getInstance().getWindowManager();
		assertEquals(1, windows.getWindowSize());
		assertTrue(top() instanceof LoginViewProxy);
		assertNull(AVUser.getCurrentUser());
		assertTrue(Session.isInitedUser && Session.isInitedJwc && Session.isInitedOther);
	}

	@Test
	public void registerRejectsBadPhonesCodesAndPasswords() throws Exception {
		signedUp("13810000701", "abc123");
		startApp();
		click("注册");
		// Ten digits, refused locally before any request.
		type("请输入手机号", "1381000070");
		click("获取验证码");
		assertEquals("请输入11位手机号", toast());
		type("请输入手机号", "13810000701");
		click("获取验证码");
		assertEquals("手机号已注册过啦，你可以直接登录或者找回密码", toast());
		// The resend button stays tappable and no SMS line was logged, so no code went out.
		assertTrue(find("重新获取").isClickable());
		assertNull(lastLog("SMS"));

		type("请输入手机号", "13810000702");
		click("重新获取");
		String code = smsCode("13810000702");
		// Typing and then clearing leaves the field empty, so the empty-code check fires instead
		// of a request.
		type("请输入验证码", "1");
		type("请输入验证码", "");
		click("同意协议并下一步");
		assertEquals("验证码不能为空", toast());
		assertFalse(DialogUtile.isWaitDialogShowing());
		// Picks a code sure to differ from the real one: all zeros, unless the real code is all
		// zeros, in which case all ones.
		type("请输入验证码", code.equals("000000") ? "111111" : "000000");
		click("同意协议并下一步");
		assertEquals("验证失败", toast());
		assertTrue(top() instanceof RegistViewProxy);

		type("请输入验证码", code);
		click("同意协议并下一步");
		type("请设置密码（6到18位）", "abc123");
		type("请再次输入密码", "abc124");
		click("提交");
		assertEquals("两次输入密码不一致", toast());
		// Five characters, one short of the minimum of six.
		type("请设置密码（6到18位）", "abc12");
		type("请再次输入密码", "abc12");
		click("提交");
		assertEquals("密码长度应为6到18位", toast());
		assertTrue(top() instanceof SetPassWordViewProxy);
		// None of these refusals created or logged in a user.
		assertNull(AVUser.getCurrentUser());
	}

	@Test
	public void loginRefusesBadInputAndNoNetworkBeforeAnyRequest() throws Exception {
		signedUp("13810000801", "abc123");
		startApp();
		login("", "abc123");
		assertEquals("手机号不能为空", toast());
		login("13810000801", "abc12");
		assertEquals("密码长度应为6到18位", toast());
		ConnectivityManager net = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network the app treats the device as offline. The login is refused
		// before any request, and no wait dialog is left open.
		shadowOf(net).setActiveNetworkInfo(null);
		login("13810000801", "abc123");
		assertEquals("网络异常，正在与世界失去连接", toast());
		assertFalse(DialogUtile.isWaitDialogShowing());
		assertNull(AVUser.getCurrentUser());
		assertTrue(top() instanceof LoginViewProxy);
	}

	@Test
	public void loginTellsUnknownPhoneFromWrongPassword() throws Exception {
		signedUp("13810000901", "abc123");
		startApp();
		login("13810000902", "abc123");
		assertEquals("第一次来？先去注册怎么样", toast());
		// A known number with a wrong password gets a message of its own.
		login("13810000901", "abc124");
		assertEquals("密码错啦~", toast());
		assertNull(AVUser.getCurrentUser());
		assertTrue(top() instanceof LoginViewProxy);
	}

	@Test
	public void recoverRefusesAnUnregisteredPhone() throws Exception {
		startApp();
		click("忘记密码？");
		type("请输入手机号", "13810001001");
		click("获取验证码");
		assertEquals("第一次来？去注册怎么样", toast());
		assertNull(lastLog("SMS"));
	}

	@Test
	public void changePasswordRefusesShortOrWrongOldAndDifferingNew() throws Exception {
		signedUp("13810001101", "abc123");
		startApp();
		login("13810001101", "abc123");
		openSettings();
		click("修改密码");
		click("确定");
		// A five-character old password is refused with the wrong-old-password message. A
		// six-character wrong one then gets the change-failed message.
		type("请输入原密码", "abc12");
		type("请输入新密码（6到18位）", "new456");
		type("请再次输入密码", "new456");
		click("提交");
		assertEquals("原密码输入错误", toast());
		type("请输入原密码", "abc124");
		click("提交");
		assertEquals("修改密码失败", toast());
		type("请输入原密码", "abc123");
		type("请再次输入密码", "new457");
		click("提交");
		assertEquals("两次输入密码不一致", toast());
		assertTrue(top() instanceof ChangePassWordViewProxy);
		// None of the refused attempts changed the stored password.
		assertTrue(logsIn("13810001101", "abc123"));
	}

	@Test
	public void failedSignUpOrLoginAfterAResetClosesTheWaitDialog() throws Exception {
		startApp();
		click("注册");
		type("请输入手机号", "13810000102");
		click("获取验证码");
		type("请输入验证码", smsCode("13810000102"));
		click("同意协议并下一步");
		// Taking the number on the service after the code check makes the final sign-up fail.
		signedUp("13810000102", "xyz789"); // the number is taken meanwhile
		type("请设置密码（6到18位）", "abc123");
		type("请再次输入密码", "abc123");
		click("提交");
		idle(2000);
		assertEquals("注册失败", toast());
		assertFalse(DialogUtile.isWaitDialogShowing());

		// An account whose user name is not its phone number: the reset works, the login after it fails.
		AVUser named = new AVUser();
		named.setUsername("wangfang");
		named.setPassword("abc123");
		named.setMobilePhoneNumber("13810000302");
		named.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
			}
		});
		idle(100);
		AVUser.logOut();
		// Clears the app's statics and the current user before starting the app again.
		clearApp();
		startApp();
		click("忘记密码？");
		type("请输入手机号", "13810000302");
		click("获取验证码");
		type("请输入验证码", smsCode("13810000302"));
		click("下一步");
		type("请设置密码（6到18位）", "new456");
		type("请再次输入密码", "new456");
		click("提交");
		idle(2000);
		// The toast is the unknown-phone login message, and the wait dialog still closes.
		assertEquals("第一次来？先去注册怎么样", toast());
		assertFalse(DialogUtile.isWaitDialogShowing());
	}
}
