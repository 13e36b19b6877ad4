/*
 * Starts the app and checks what start-up leaves behind: the login view on top, a non-empty exam
 * list, and a school.db in the app's external files directory whose weichafen_school table has six
 * rows.
 */
package com.prilatia;

import android.database.sqlite.SQLiteDatabase;

import com.prilatia.db.ExamListDbManager;
import com.prilatia.user.login.LoginViewProxy;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

	@Test
	public void splashLeadsToLoginWithExamListAndSchoolDatabaseReady() throws Exception {
		startApp();
		idle(500);
		assertTrue(top() instanceof LoginViewProxy);
		assertFalse(ExamListDbManager.getInstance().getAll().isEmpty());
		File schoolDb = new File(activity.getExternalFilesDir("") + "/school.db");
		assertTrue(schoolDb.exists());
		// Opened read-only so that the check cannot change the database the app itself uses.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(schoolDb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(6, android.database.DatabaseUtils.queryNumEntries(db, "weichafen_school"));
		db.close();
	}
}
