/*
 * Runs the academic-office feature end to end against the test service. A user signs up and logs
 * in, then binds a school account. The tests check the term pages, totals, course detail, the GPA
 * method popup, refresh, sync on a new device and unbinding, both on screen and in the local
 * database. Verification codes are read back from the log tag VerifyCode, so counting that tag's
 * entries shows how many codes were fetched. Two tests add SQLite triggers that abort writes, to
 * show that failed stores are undone and reported.
 */
package com.prilatia;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.prilatia.bean.JwcInfo;
import com.prilatia.db.DBHelper;
import com.prilatia.db.JwcDbManager;
import com.prilatia.db.UserDbManager;
import com.prilatia.score.FeedBackView;
import com.prilatia.score.GpaHelpView;
import com.prilatia.score.MainView;
import com.prilatia.score.ScoreDetialViewProxy;
import com.prilatia.score.UserCenterJWCView;
import com.prilatia.score.jwc.JwcSearchView;
import com.prilatia.score.jwc.ToAddJwcView;
import com.prilatia.setting.PublicSettingManager;
import com.prilatia.window.AppEngine;
import com.telverex.wecheckscore.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The academic office (教务处): bind, grades and detail, GPA method, refresh, login sync, unbind. */
public class JwcTest extends AppTestCase {

	/** Signs up this phone with the service, then logs in through the app's login screen. */
	private void login(String phone) throws Exception {
		signUp(phone);
		logIn(phone);
	}

	/** From the unbound tab through the school list and the form to the grades. */
	private void bind(String school, String account, String password) {
		click("绑定教务处");
		click(school);
		type("请输入教务处账号", account);
		type("请输入教务处密码", password);
		// Only some schools show a code field. When it is there, the form needs the last code that
		// was logged.
		if (find("请输入验证码") != null) {
			type("请输入验证码", lastLog("VerifyCode"));
		}
		click("绑定");
	}

	private String user() {
		return AVUser.getCurrentUser().getObjectId();
	}

	private String text(int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getText());
	}

	private int color(int id) {
		return activity.getResources().getColor(id);
	}

	private void tap(View view) {
		view.performClick();
		idle(1000);
	}

	/** The option with this text in the popup shown last (the GPA methods). */
	private View popupItem(String text) {
		// A popup is a root window of its own and is added after the activity's root, so the last
		// root holds the options.
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		return findAny(windows.get(windows.size() - 1), text);
	}

	/**
	 * Searches depth first in child order. It returns the first TextView whose text matches
	 * exactly, or null if there is none.
	 */
	private View findAny(View view, String text) {
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findAny(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private int codesSent() {
		// Each code fetch logs one entry under this tag, so the count rises by one per fetch.
		return ShadowLog.getLogsForTag("VerifyCode").size();
	}

	@Test
	public void bindingASchoolWithoutCodeStoresAndShowsItsTermsAndGpa() throws Exception {
		login("13820000101");
		assertNotNull(find("这儿什么都没有，你一定还没有绑定教务处吧"));
		click("绑定教务处");
		assertTrue(top() instanceof JwcSearchView);
		assertNotNull(find("热门学校"));
		assertNotNull(find("东海理工大学"));
		click("江城大学");
		assertTrue(top() instanceof ToAddJwcView);
		// This school binds without a verification code.
		assertNull(find("请输入验证码"));
		type("请输入教务处账号", "2013010101");
		type("请输入教务处密码", "jc123456");
		click("绑定");

		assertTrue(top() instanceof MainView);
		for (String tab : new String[] { "GPA统计", "2014-2015 下", "2014-2015 上", "2013-2014 下", "2013-2014 上" }) {
			assertNotNull(tab, find(tab));
		}
		// With the school's GPA available, the school's method is selected by default. Switching
		// back to it in a later test gives this same 2.38.
		assertEquals("2.38", findTotal("总GPA"));
		assertEquals("48.0", findTotal("总学分"));
		assertEquals("16", findTotal("总课程"));
		assertNotNull(find("操作系统"));
		assertEquals("2013010101", JwcDbManager.getInstance().getAllByUser(user()).getAccount());
		// Binding stores the account and the chosen school's id in the local database.
		assertEquals(1001, JwcDbManager.getInstance().getAllByUser(user()).getSchool_id());
	}

	/** The value under a label of the GPA统计 page. */
	private String findTotal(String label) {
		View labelView = find(label);
		// Each total sits in a cell whose second child holds the value shown under the label.
		ViewGroup cell = (ViewGroup) labelView.getParent();
		return String.valueOf(((TextView) cell.getChildAt(1)).getText());
	}

	@Test
	public void schoolSearchListsMatchesAndOffersFeedbackForUnknownOrClosedSchools() throws Exception {
		login("13820000102");
		click("绑定教务处");
		type("请输入大学名称", "江城");
		idle(500);
		assertNotNull(find("江城大学"));
		assertNotNull(find("江城职业技术学院"));
		assertNull(find("东海理工大学"));
		// Typing replaces the hot-school list with the matching schools only.
		assertNull(find("热门学校"));

		type("请输入大学名称", "火星");
		idle(500);
		// With no match, the 其他学校 entry opens a confirm dialog that leads to feedback.
		click("其他学校");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		click("确定");
		assertTrue(top() instanceof FeedBackView);
		// Back closes the feedback window, so the search is on top again.
		AppEngine.getInstance().getWindowManager().handleBack();
		idle(1000);

		// A school the service has not opened yet: its status says so and feedback is offered.
		type("请输入大学名称", "南山");
		idle(500);
		click("南山师范学院");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Choosing a school the service has not opened shows a dialog and keeps the search on top.
		assertTrue(top() instanceof JwcSearchView);

		type("请输入大学名称", "");
		// Clearing the query brings the hot-school list back.
		idle(500);
		assertNotNull(find("热门学校"));
		assertNotNull(find("西岭农业大学"));
	}

	@Test
	public void bindFormRefusesEmptyFieldsAndAnswersWrongPasswordOrCodeWithAFreshCode() throws Exception {
		login("13820000103");
		click("绑定教务处");
		click("东海理工大学");
		assertNotNull(find("请输入验证码"));
		// The code image is already a decoded bitmap when the form opens.
		assertTrue(((ImageView) activity.findViewById(R.id.vcodeimage)).getDrawable() instanceof BitmapDrawable);
		int codes = codesSent();

		click("绑定");
		assertEquals("请填写账号", toast());
		type("请输入教务处账号", "1306100107");
		click("绑定");
		assertEquals("密码不能为空", toast());
		type("请输入教务处密码", "wrong1");
		click("绑定");
		assertEquals("还有验证码没填呢", toast());
		// Validation checks the account, then the password, then the code. None of these refusals
		// fetches a new code.
		assertEquals(codes, codesSent());

		type("请输入验证码", lastLog("VerifyCode"));
		click("绑定");
		assertEquals("账号或密码错误", toast());
		// A wrong password fetches a fresh code and keeps the form open.
		assertEquals(codes + 1, codesSent());
		assertTrue(top() instanceof ToAddJwcView);

		type("请输入教务处密码", "dh654321");
		type("请输入验证码", "0000");
		click("绑定");
		assertEquals("验证码错误", toast());
		// A wrong code also fetches a fresh one. The password typed this time is the right one.
		assertEquals(codes + 2, codesSent());

		type("请输入验证码", lastLog("VerifyCode"));
		click("绑定");
		assertTrue(top() instanceof MainView);
		assertNotNull(find("2014-2015 上"));
		assertEquals("2.66", findTotal("总GPA"));
	}

	@Test
	public void termPagesColourGradesAndACourseOpensItsDetail() throws Exception {
		login("13820000104");
		bind("江城大学", "2013010101", "jc123456");
		// Grade colours: 58 is below 60 and shown in orange, 79 is shown in blue, and a word grade
		// uses the normal colour.
		assertEquals(color(R.color.orange), ((TextView) find("58")).getCurrentTextColor());
		assertEquals(color(R.color.textColor_blue), ((TextView) find("79")).getCurrentTextColor());
		assertEquals(color(R.color.textColor_normal), ((TextView) find("中等")).getCurrentTextColor());
		// A failed course retaken shows the rebuild grade beside the first one.
		assertNotNull(find("47"));
		assertNotNull(find("76"));

		tapRow("数据库原理");
		assertTrue(top() instanceof ScoreDetialViewProxy);
		assertNotNull(find("数据库原理"));
		for (String shown : new String[] { "学年", "2014-2015", "学期", "学分", "3.0", "成绩", "课程性质", "必修", "考试性质", "正常考试" }) {
			assertNotNull(shown, find(shown));
		}
		// This detail view does not list earned credit.
		assertNull(find("实得学分"));
		assertEquals(color(R.color.big_grade_gray_textColor), ((TextView) activity.findViewById(R.id.bigScoreValue)).getCurrentTextColor());
	}

	@Test
	public void gpaMethodRecomputesStoresAndIsRememberedAndHelpOpens() throws Exception {
		login("13820000105");
		bind("江城大学", "2013010101", "jc123456");
		click("教务处算法");
		assertNotNull(popupItem("北大4.0算法"));
		tap(popupItem("标准4.0算法"));
		assertEquals("标准4.0算法", text(R.id.gpa_text));
		// The standard method on the same grades gives 2.17, and the choice is saved in the public
		// settings.
		assertEquals("2.17", findTotal("总GPA"));
		assertEquals("标准4.0算法", PublicSettingManager.getInstance().getCurrentGpaArithmetic());

		tap(activity.findViewById(R.id.gpa_toShow));
		tap(popupItem("北大4.0算法"));
		assertEquals("北大4.0算法", text(R.id.gpa_text));
		assertEquals("2.46", findTotal("总GPA"));
		// Waits briefly before reading the stored GPA, which must then hold the Peking figure of
		// 2.46.
		Thread.sleep(300);
		assertEquals(2.46f, JwcDbManager.getInstance().getAllByUser(user()).getGpa(), 0.001);

		// Built again by a refresh, the tab keeps the chosen method.
		tapTitle(2);
		assertEquals("北大4.0算法", text(R.id.gpa_text));
		assertEquals("2.46", findTotal("总GPA"));

		tap(activity.findViewById(R.id.gpa_toShow));
		tap(popupItem("教务处算法"));
		// Back on the school's method, the total is the school's 2.38 again.
		assertEquals("2.38", findTotal("总GPA"));

		tap(activity.findViewById(R.id.gpa_help));
		assertTrue(top() instanceof GpaHelpView);
	}

	@Test
	public void withoutTheSchoolsGpaTheFirstMethodIsHidden() throws Exception {
		login("13820000106");
		bind("西岭农业大学", "20150066", "xl2015");
		// This school supplies no GPA. The standard method is selected, and the school's option is
		// GONE in the popup.
		assertEquals("标准4.0算法", text(R.id.gpa_text));
		assertEquals("3.2", findTotal("总GPA"));
		tap(activity.findViewById(R.id.gpa_toShow));
		assertEquals(View.GONE, popupItem("教务处算法").getVisibility());
	}

	@Test
	public void refreshCountsNewGradesOrSaysThereAreNone() throws Exception {
		login("13820000107");
		bind("江城大学", "2013010101", "jc123456");
		tapTitle(2);
		// A refresh straight after binding finds no new grades.
		assertEquals("没有新成绩，但好消息是没有坏消息", toast());

		// Last refreshed before the school posted the 2014-2015 grades.
		UserDbManager.getInstance().updateJwcTime(user(), 1421104000L);
		// With the refresh time moved back, 7 grades count as new, and the refresh moves the
		// stored time forward again.
		tapTitle(2);
		assertEquals("发现7门新成绩", toast());
		assertTrue(UserDbManager.getInstance().getJwcTime(user()) > 1421104000L);
		assertNotNull(find("操作系统"));
	}

	@Test
	public void refreshForASchoolWithCodeAsksForItAndRefusesAnEmptyOne() throws Exception {
		login("13820000108");
		bind("东海理工大学", "1306100107", "dh654321");
		int codes = codesSent();
		// A refresh for a school with codes opens a dialog and fetches exactly one code.
		tapTitle(2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(find("需要重新验证"));
		assertEquals(codes + 1, codesSent());

		click("确定");
		// An empty code is refused and the dialog stays open.
		assertEquals("验证码不能为空", toast());
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.vCodeText)).setText(lastLog("VerifyCode"));
		click("确定");
		assertFalse(dialog.isShowing());
		assertEquals("没有新成绩，但好消息是没有坏消息", toast());
	}

	@Test
	public void loginOnANewDeviceBringsBackTheBoundGrades() throws Exception {
		String phone = "13820000109";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("school_id", 1001);
		params.put("account", "2013010101");
		params.put("password", "jc123456");
		// The grades are bound on the server for the new user before this device logs in, as
		// another device would do.
		elsewhere(signUp(phone).getObjectId(), "getJwcGrade", params);

		// Logging in syncs the bound grades, so the main view shows the terms and totals without
		// binding here.
		logIn(phone);
		assertTrue(top() instanceof MainView);
		assertNotNull(find("2013-2014 上"));
		assertEquals("2.38", findTotal("总GPA"));
		assertEquals("16", findTotal("总课程"));
	}

	@Test
	public void cancellingTheBindingShowsThePromptAgainAndClearsLocalGrades() throws Exception {
		login("13820000110");
		bind("西岭农业大学", "20140088", "xl2014");
		click("我");
		click("20140088");
		assertTrue(top() instanceof UserCenterJWCView);
		assertEquals("西岭农业大学", text(R.id.jwc_info_schoolName));
		assertEquals("20140088", text(R.id.jwc_info_account));

		click("取消绑定");
		assertNotNull(find("你要取消绑定了？快点回来哦"));
		click("确定");
		assertEquals("解绑成功", toast());
		assertTrue(top() instanceof MainView);
		assertNotNull(find("点击绑定"));
		// Unbinding deletes the local record and resets the refresh time to 0.
		assertNull(JwcDbManager.getInstance().getAllByUser(user()));
		assertEquals(0L, UserDbManager.getInstance().getJwcTime(user()));
		click("教务处");
		assertNotNull(find("绑定教务处"));
	}

	@Test
	public void changingTheBindingUnbindsAndOpensTheSchoolSearch() throws Exception {
		login("13820000111");
		bind("江城大学", "2014020202", "abc888");
		click("我");
		click("2014020202");
		click("更换绑定");
		assertNotNull(find("是否要更换教务处账号？"));
		click("确定");
		assertTrue(top() instanceof JwcSearchView);
		// The search opens above the main view, two windows in all. The old binding is already
		// gone from the database.
		assertEquals(2, AppEngine.getInstance().getWindowManager().getWindowSize());
		assertNull(JwcDbManager.getInstance().getAllByUser(user()));

		click("西岭农业大学");
		type("请输入教务处账号", "20140088");
		type("请输入教务处密码", "xl2014");
		click("绑定");
		assertTrue(top() instanceof MainView);
		// The new binding is stored with the new school's id.
		assertEquals(1004, JwcDbManager.getInstance().getAllByUser(user()).getSchool_id());
	}

	@Test
	public void aStoreOfGradesThatFailsIsRolledBackAndReportedSo() throws Exception {
		login("13820000112");
		bind("江城大学", "2013010101", "jc123456");
		JwcInfo stored = JwcDbManager.getInstance().getAllByUser(user());
		// From here on the database refuses the writes of a refresh and of a new binding.
		SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
		// These triggers abort every update of JwcInfo and every insert into Grade, so each later
		// store of grades fails.
		db.execSQL("create trigger refuse_gpa before update on JwcInfo begin select raise(abort, 'disk full'); end");
		db.execSQL("create trigger refuse_grade before insert on Grade begin select raise(abort, 'disk full'); end");
		UserDbManager.getInstance().updateJwcTime(user(), 1421104000L);
		tapTitle(2);
		assertEquals("刷新失败", toast());
		// The failed refresh keeps the old refresh time, so the next refresh asks for the same
		// grades.
		assertEquals(1421104000L, UserDbManager.getInstance().getJwcTime(user()));

		JwcDbManager.getInstance().deleteByUser(user());
		// insert reports failure. With the grade rows refused, no JwcInfo row is kept either.
		assertFalse(JwcDbManager.getInstance().insert(stored));
		assertFalse(JwcDbManager.getInstance().hasJwcInfo());
	}
}
