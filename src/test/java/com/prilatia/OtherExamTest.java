/*
 * Exercises the 考证 tab against the test service. It covers the exam list built from local and
 * server data, each exam's form built from its config, queries with and without codes, and
 * pre-storing before results are out. It also covers re-querying stored entries, deleting, and
 * syncing changes made by another device of the same user. reopenApp clears the app and starts it
 * again with the user logged in, so tests see what is read back from the database and the server.
 * Server-side changes go through elsewhere, and triggers on SQLite tables make stores fail.
 */
package com.prilatia;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.prilatia.base.view.StyleButton;
import com.prilatia.base.view.StyleEditText;
import com.prilatia.base.view.StyleRadioGroup;
import com.prilatia.base.view.StyleSpinner;
import com.prilatia.db.DBHelper;
import com.prilatia.db.OtherExamDbManager;
import com.prilatia.db.UserDbManager;
import com.prilatia.score.ExamListViewProxy;
import com.prilatia.score.MainView;
import com.prilatia.score.OtherExamDetialViewProxy;
import com.prilatia.score.ToAddOtherExamView;
import com.prilatia.setting.PublicSettingManager;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowManager;
import com.telverex.wecheckscore.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 考证 tab: the exam list and its forms, query, pre-store, re-query, detail, delete, sync. */
public class OtherExamTest extends AppTestCase {
	/**
	 * Shown on the tab while the user has no exam entries. It returns once the last entry is
	 * deleted.
	 */
	private static final String PROMPT = "你知道吗，小微不仅能帮你查成绩，还能把你的准考证存起来，火速告诉你成绩出来了";
	private static final String CET = "全国大学英语四六级考试";
	private static final String PSC = "普通话水平测试";
	private static final String NCRE = "全国计算机等级考试";
	/**
	 * Hint of the number field. The radio choice decides whether it takes an ID card number or a
	 * ticket number.
	 */
	private static final String NUMBER = "请输入证件号码或准考证号";

	/**
	 * Set by loginAs and used by reopenApp to log the same user in again.
	 */
	private String phone;

	/** A user made through the service, logged in through the login screen. */
	private void loginAs(String phone) throws Exception {
		this.phone = phone;
		signUp(phone);
		logIn(phone);
	}

	/** The app opened again later with the user still logged in. */
	private void reopenApp() throws Exception {
		clearApp();
		// Logs in through the SDK rather than the login screen, so the app starts as if the user
		// had never left.
		AVUser.loginByMobilePhoneNumber(phone, PASSWORD);
		startApp();
	}

	private WindowManager windows() {
		return AppEngine.getInstance().getWindowManager();
	}

	private void back() {
		windows().handleBack();
		idle(1000);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void openForm(String exam) throws Exception {
		click("考证");
		// An empty tab shows the 添加考证 button. Once entries exist, only the title's + opens the
		// list.
		if (find("添加考证") != null) {
			click("添加考证");
		} else {
			tapTitle(2); // the 考证 tab's +
		}
		tapRow(exam);
	}

	private void chooseTime(String shown, String time) {
		click(shown);
		tapRow(time);
	}

	private void fillCet(String time, String idCard, String name) {
		chooseTime("考试时间", time);
		type(NUMBER, idCard);
		type("请输入姓名", name);
	}

	private void psc(String ticket, String name) throws Exception {
		openForm(PSC);
		type("请输入准考证号", ticket);
		type("请输入姓名", name);
		click("查询");
	}

	/**
	 * Removes an entry through its long-press menu, whose delete item is tapped last.
	 */
	private void longPressDelete(String text) {
		row(text).performLongClick();
		idle(500);
		tapRow("删除");
	}

	@Test
	public void examTabPromptAndItsButtonsOpenTheStoredListThenTheServersUpdate() throws Exception {
		loginAs("13830000101");
		click("考证");
		assertNotNull(find(PROMPT));

		find("添加考证").performClick();
		assertTrue(top() instanceof ExamListViewProxy);
		ListView list = (ListView) windows().getCurrentWindow().getChildAt(2);
		// The list is filled after the click returns, not during it.
		assertNull(list.getAdapter());
		// Running one queued task shows the two locally stored exams before the server's update
		// arrives.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(2, list.getAdapter().getCount());
		idle(1000);
		// The server's list adds the computer exam, flags it 新, and saves the list time.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("新", text(row(NCRE), R.id.examNotify));
		assertTrue(PublicSettingManager.getInstance().getExamListTime() > 1451606400L);

		back();
		// The title's + opens the same list as the prompt's button.
		tapTitle(2); // the 考证 tab's +
		assertTrue(top() instanceof ExamListViewProxy);
		assertNotNull(find(NCRE));
	}

	@Test
	public void formIsBuiltFromTheConfigAndTheExamTimeSwitchesPreStore() throws Exception {
		loginAs("13830000102");
		openForm(CET);
		assertTrue(top() instanceof ToAddOtherExamView);
		ViewGroup form = (ViewGroup) find(NUMBER).getParent().getParent();
		// The form follows the exam config: a time spinner, the number-type radios, two text
		// fields and the action button. This exam has no code field.
		assertTrue(form.getChildAt(0) instanceof StyleSpinner);
		assertTrue(form.getChildAt(1) instanceof StyleRadioGroup);
		assertTrue(form.getChildAt(2) instanceof StyleEditText);
		assertTrue(form.getChildAt(3) instanceof StyleEditText);
		// The default time is one whose results are not out, so the button pre-stores instead of
		// querying.
		assertEquals("预存", ((StyleButton) form.getChildAt(4)).getText().toString());
		assertNull(find("请输入验证码"));

		chooseTime("考试时间", "2016年6月");
		assertEquals("查询", ((StyleButton) form.getChildAt(4)).getText().toString());
		chooseTime("2016年6月", "2016年12月");
		// Switching the time switches the button between 查询 and 预存.
		assertEquals("预存", ((StyleButton) form.getChildAt(4)).getText().toString());

		back();
		tapRow(NCRE);
		assertNotNull(find("请输入验证码"));
		ImageView image = (ImageView) windows().getCurrentWindow().findViewById(R.id.vcodeimage);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		// An exam that needs a code loads its image and logs the code when the form opens.
		assertNotNull(lastLog("VerifyCode"));
	}

	@Test
	public void aFoundResultOpensItsDetailAndJoinsTheTabsList() throws Exception {
		loginAs("13830000103");
		openForm(CET);
		fillCet("2016年6月", "420102199501011234", "李明");
		click("查询");
		idle(500);

		assertTrue(top() instanceof OtherExamDetialViewProxy);
		// The detail opens over the main view, two windows in all, and the list and form are gone.
		assertEquals(2, windows().getWindowSize());
		assertTrue(windows().getWindowByTag(MainView.class.toString()) != null);
		View detail = windows().getCurrentWindow();
		assertEquals("553", text(detail, R.id.bigScoreValue));
		// The detail has 8 score rows, as counted by countRows.
		assertEquals(8, countRows((ViewGroup) detail, 0));
		View listening = (View) find("听力").getParent();
		assertEquals("186", text(listening, R.id.scoreDetialValue));

		back();
		View entry = row(CET);
		assertEquals("李明", text(entry, R.id.other_userName));
		assertEquals("420102199501011234", text(entry, R.id.other_userCardNum));
		assertEquals("553", text(entry, R.id.other_scoreValue));
		// The found result is stored once for this user.
		assertEquals(1, OtherExamDbManager.getInstance().getAllByUser(AVUser.getCurrentUser().getObjectId()).size());

		tapRow(CET);
		assertTrue(top() instanceof OtherExamDetialViewProxy);
		// Tapping the row reopens the detail with the stored score.
		assertEquals("553", text(windows().getCurrentWindow(), R.id.bigScoreValue));
	}

	/**
	 * Adds each descendant with the id scoreDetialItem to count, without looking inside a match.
	 * Nested groups are walked recursively, and callers start at 0.
	 */
	private int countRows(ViewGroup group, int count) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getId() == R.id.scoreDetialItem) {
				count++;
			} else if (child instanceof ViewGroup) {
				count = countRows((ViewGroup) child, count);
			}
		}
		return count;
	}

	@Test
	public void anEmptyFieldSendsNothingAndTheServersRefusalsAreShownAsMapped() throws Exception {
		loginAs("13830000104");
		openForm(PSC);
		ShadowLog.clear();
		click("查询");
		// An empty field is refused with a toast naming it, before any request is sent.
		assertEquals("请输入准考证号", toast());
		type("请输入准考证号", "4201150100123");
		click("查询");
		assertEquals("请输入姓名", toast());
		assertTrue(top() instanceof ToAddOtherExamView);
		assertNull(lastLog("123"));

		type("请输入准考证号", "4201150100999");
		type("请输入姓名", "陈静");
		click("查询");
		// The server's refusal is shown as a mapped message and the form stays open.
		assertEquals("账号信息有误或者还没出分", toast());
		assertTrue(top() instanceof ToAddOtherExamView);

		back();
		tapRow(CET);
		// The server refuses this 14-digit ID card number with its own message, and nothing is
		// stored.
		fillCet("2016年6月", "42010219950101", "李明");
		click("查询");
		assertEquals("身份证填错了，还是说这是准考证？", toast());
		assertTrue(OtherExamDbManager.getInstance().getAllByUser(AVUser.getCurrentUser().getObjectId()).isEmpty());
	}

	@Test
	public void anExamNeedingACodeSendsItWithItsSessionAndTheTicketByTheRadioChoice() throws Exception {
		loginAs("13830000105");
		openForm(NCRE);
		chooseTime("考试时间", "2015年9月");
		// Chooses the ticket-number radio, so the number is sent as a ticket.
		click("准考证号");
		type(NUMBER, "152199990100101");
		type("请输入姓名", "周杰");
		click("查询");
		// An empty code is refused before sending.
		assertEquals("验证码不能为空", toast());

		type("请输入验证码", lastLog("VerifyCode"));
		click("查询");
		// The right code with the wrong exam time is refused with the time message.
		assertEquals("考证不是该时间的，你再看看", toast());

		chooseTime("2015年9月", "2016年3月");
		// Tapping the image fetches and logs a new code.
		windows().getCurrentWindow().findViewById(R.id.vcodeimage).performClick();
		idle(500);
		// Types a code that is sure to differ from the logged one.
		type("请输入验证码", "AAAA".equals(lastLog("VerifyCode")) ? "BBBB" : "AAAA");
		click("查询");
		assertEquals("验证码错误", toast());

		windows().getCurrentWindow().findViewById(R.id.vcodeimage).performClick();
		idle(500);
		type("请输入验证码", lastLog("VerifyCode"));
		click("查询");
		assertTrue(top() instanceof OtherExamDetialViewProxy);
		// This exam's result is a word grade, shown as the big score.
		assertEquals("良好", text(windows().getCurrentWindow(), R.id.bigScoreValue));
		back();
		// The entry shows the ticket number in its card-number field.
		assertEquals("152199990100101", text(row(NCRE), R.id.other_userCardNum));
	}

	@Test
	public void preStoreListsThePendingEntryAndBringsTheMainViewForward() throws Exception {
		loginAs("13830000106");
		openForm(CET);
		fillCet("2016年12月", "420102199602022345", "王芳");
		click("预存");
		idle(500);

		// Pre-storing returns straight to the main view as its only window.
		assertEquals("预存成绩成功", toast());
		assertTrue(top() instanceof MainView);
		assertEquals(1, windows().getWindowSize());
		View entry = row(CET);
		assertEquals("待出分", text(entry, R.id.other_scoreValue));
		assertEquals("王芳", text(entry, R.id.other_userName));
		assertEquals("420102199602022345", text(entry, R.id.other_userCardNum));

		tapRow(CET);
		// Tapping a pending entry only shows a toast.
		assertEquals("再等等，老师还在改卷子呢", toast());
		assertTrue(top() instanceof MainView);
	}

	private void preStoreLiMing() throws Exception {
		openForm(CET);
		fillCet("2016年12月", "420102199501011234", "李明");
		click("预存");
		idle(500);
		// Leaves one CET entry pending for the 2016年12月 session, for the tests that reopen the
		// app.
		assertEquals("待出分", text(row(CET), R.id.other_scoreValue));
	}

	@Test
	public void anEntryWhoseResultIsOutQueriesAgainWithItsStoredInputs() throws Exception {
		loginAs("13830000107");
		preStoreLiMing();

		reopenApp();
		click("考证");
		// After reopening, the sync marks the pending entry as having its result out.
		assertEquals("已出分", text(row(CET), R.id.other_scoreValue));
		tapRow(CET);
		idle(500);
		assertTrue(top() instanceof OtherExamDetialViewProxy);
		assertEquals("601", text(windows().getCurrentWindow(), R.id.bigScoreValue));
		back();
		assertEquals("601", text(row(CET), R.id.other_scoreValue));
		// The re-query leaves exactly one stored entry for this user.
		assertEquals(1, OtherExamDbManager.getInstance().getAllByUser(AVUser.getCurrentUser().getObjectId()).size());
	}

	@Test
	public void anEntryOfAnExamNowNeedingACodeOpensItsFilledFormFirst() throws Exception {
		loginAs("13830000108");
		preStoreLiMing();
		// The exam board's later list: results are out, pre-storing ends, a code is now needed.
		SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
		// Marks the CET exam as needing a code and no longer pre-storable, as a later list from
		// the server would.
		db.execSQL("update examlist set is_verifycode = ?, prestore_flag = ? where objectId = ?", new Object[] { 1, 0, "exam_cet" });

		reopenApp();
		click("考证");
		tapRow(CET);
		// Tapping now opens the form filled with the stored inputs, since a code must be typed
		// first.
		assertTrue(top() instanceof ToAddOtherExamView);
		assertEquals("420102199501011234", ((EditText) find(NUMBER)).getText().toString());
		assertEquals("李明", ((EditText) find("请输入姓名")).getText().toString());
		assertNotNull(find("2016年12月"));
		type("请输入验证码", lastLog("VerifyCode"));
		click("查询");
		idle(500);
		assertTrue(top() instanceof OtherExamDetialViewProxy);
		assertEquals("601", text(windows().getCurrentWindow(), R.id.bigScoreValue));
	}

	@Test
	public void deleteFromTheLongPressMenuRemovesTheEntryAndThePromptReturnsAfterTheLast() throws Exception {
		loginAs("13830000109");
		psc("4201150100123", "陈静");
		back();
		psc("4201150100124", "刘洋");
		back();
		String user = AVUser.getCurrentUser().getObjectId();
		assertEquals(2, OtherExamDbManager.getInstance().getAllByUser(user).size());

		longPressDelete("刘洋");
		assertNull(find("刘洋"));
		assertNotNull(find("陈静"));
		assertEquals(1, OtherExamDbManager.getInstance().getAllByUser(user).size());

		longPressDelete("陈静");
		assertNotNull(find(PROMPT));
		assertTrue(OtherExamDbManager.getInstance().getAllByUser(user).isEmpty());
	}

	/** What another device of the same user asks of the service. */
	private Object elsewhere(String function, Map<String, Object> params) {
		// The same service call, made for the current user.
		return elsewhere(AVUser.getCurrentUser().getObjectId(), function, params);
	}

	/**
	 * Query parameters of the PSC exam for one ticket number.
	 */
	private Map<String, Object> pscQuery(String ticket) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("exam_id", "exam_psc");
		params.put("ticket_number", ticket);
		return params;
	}

	@Test
	public void openingTheTabSyncsWhatTheServerHoldsAndDropsWhatItDeleted() throws Exception {
		loginAs("13830000110");
		psc("4201150100123", "陈静");
		back();
		psc("4201150100124", "刘洋");
		// Finds the stored objectId of one entry so that another device can delete it.
		String liuYang = null;
		for (com.prilatia.bean.OtherExamInfo info : OtherExamDbManager.getInstance().getAllByUser(AVUser.getCurrentUser().getObjectId())) {
			if ("刘洋".equals(info.getName())) {
				liuYang = info.getObjectId();
			}
		}

		reopenApp();
		Map<String, Object> delete = new HashMap<String, Object>();
		delete.put("objectId", liuYang);
		// The other device deletes that entry and then queries a CET result on the server.
		elsewhere("deleteExamGrade", delete);
		Map<String, Object> cet = new HashMap<String, Object>();
		cet.put("exam_id", "exam_cet");
		cet.put("id_card_number", "420102199501011234");
		cet.put("exam_time", "201606");
		elsewhere("getExamGrade", cet);

		click("考证");
		assertNotNull(find("陈静"));
		assertNull(find("刘洋"));
		assertEquals("553", text(row(CET), R.id.other_scoreValue));
		// The sync dropped the deleted entry and added the new result, leaving two stored.
		assertEquals(2, OtherExamDbManager.getInstance().getAllByUser(AVUser.getCurrentUser().getObjectId()).size());

		reopenApp();
		for (com.prilatia.bean.OtherExamInfo info : OtherExamDbManager.getInstance().getAllByUser(AVUser.getCurrentUser().getObjectId())) {
			delete.put("objectId", info.getObjectId());
			// Every entry is deleted on the server, so the next sync empties the tab and the
			// prompt returns.
			elsewhere("deleteExamGrade", delete);
		}
		click("考证");
		assertNotNull(find(PROMPT));
	}

	@Test
	public void aResultOfAnExamNotYetInTheLocalListIsShownBesideTheOthers() throws Exception {
		loginAs("13830000111");
		elsewhere("getExamGrade", pscQuery("4201150100123"));
		// Another device, whose list already holds the newer exam, queries it with its code.
		Map<String, Object> ncre = new HashMap<String, Object>();
		ncre.put("exam_id", "exam_ncre");
		// The code request's reply carries the session id under data. The code itself is read from
		// the log.
		ncre.put("session_id", new JSONObject(elsewhere("getExamVerifyCode", ncre).toString()).getJSONObject("data").getString("session_id"));
		ncre.put("exam_code", lastLog("VerifyCode"));
		ncre.put("ticket_number", "152199990100101");
		ncre.put("exam_time", "201603");
		elsewhere("getExamGrade", ncre);

		reopenApp();
		click("考证");
		assertNotNull(find("陈静"));
		// The computer exam's result shows beside the PSC entry after the sync.
		assertEquals("良好", text(row(NCRE), R.id.other_scoreValue));
	}

	@Test
	public void aSyncWhoseStoreFailsKeepsItsRefreshTimeSoItIsAskedForAgain() throws Exception {
		loginAs("13830000112");
		String user = AVUser.getCurrentUser().getObjectId();
		long listTime = PublicSettingManager.getInstance().getExamListTime();
		// Last synced before the other device's query.
		UserDbManager.getInstance().updateOtherTime(user, 1451606400L);
		elsewhere("getExamGrade", pscQuery("4201150100123"));
		// From here on the database refuses to store the exam list and the results.
		SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
		// From here on, updates of examlist and inserts into otherexam abort.
		db.execSQL("create trigger refuse_list before update on examlist begin select raise(abort, 'disk full'); end");
		db.execSQL("create trigger refuse_result before insert on otherexam begin select raise(abort, 'disk full'); end");

		reopenApp();
		click("考证");
		// The failed store keeps the old sync time, so the next sync asks for the same results.
		assertEquals(1451606400L, UserDbManager.getInstance().getOtherTime(user));
		click("添加考证");
		idle(1000);
		// The exam list time is also unchanged after the failed list store.
		assertEquals(listTime, PublicSettingManager.getInstance().getExamListTime());
	}


	@Test
	public void aSpinnerGivenAnotherListShowsThatList() throws Exception {
		startApp();
		StyleSpinner spinner = new StyleSpinner(activity, Arrays.asList("2016年6月"), Arrays.asList("201606"));
		// Replaces the spinner's labels. The opened dropdown must show the new list.
		spinner.setList(Arrays.asList("2016年6月", "2016年12月"));
		spinner.performClick();
		idle(500);
		assertNotNull(find("2016年12月"));
	}
}
