/*
 * Keeps a local SQLite copy of a user's grade record in three tables: one JwcInfo row per user,
 * TermGrade rows per term and Grade rows per course, all tied together by user_id. getAllByUser
 * rebuilds the object tree by reading the parent row, then the terms newest first, then each
 * term's grades matched on year and term text. Writes arrive either as a whole tree through insert
 * or as a JSON payload through updateJwcInfo. updateJwcInfo passes its open database to updateTerm
 * and updateGrade, so one transaction covers the whole refresh. Several methods read the current
 * AVUser themselves rather than taking a user id, and failures come back as false instead of
 * exceptions.
 */
package com.prilatia.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.avos.avoscloud.AVUser;
import com.prilatia.bean.JwcGrade;
import com.prilatia.bean.JwcInfo;
import com.prilatia.bean.TermGrade;
import com.prilatia.framework.Session;
import com.prilatia.framework.WeToast;
import com.prilatia.utils.DatabaseUtile;
import com.prilatia.utils.JsonUtile;
import com.prilatia.utils.json.JSONArray;
import com.prilatia.utils.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JwcDbManager implements DBInterface<JwcInfo> {
    /**
     * Created on the first getInstance call and shared by every caller afterwards, including the
     * nested updateTerm and updateGrade calls made from updateJwcInfo.
     */
    private static JwcDbManager INSTANCE;

    public static JwcDbManager getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new JwcDbManager();
        }
        return INSTANCE;
    }

    /**
     * Reports whether the current AVUser has any JwcInfo row. The user is read and dereferenced
     * directly, so a current user must exist before this is called.
     */
    public boolean hasJwcInfo() {
        boolean has = true;
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM JwcInfo where user_id = ?", new String[] { AVUser.getCurrentUser().getObjectId() });
        if(cursor.getCount() > 0) {
            has = true;
            cursor.close();
        } else {
            has = false;
            cursor.close();
        }
        return has;
    }

    /**
     * Builds the full tree for user_id, or returns null when no JwcInfo row exists; in that case
     * the term and grade tables are not queried at all.
     */
    public JwcInfo getAllByUser(String user_id) {
        JwcInfo jwcInfo = null;
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM JwcInfo where user_id = ?", new String[] { user_id });
        // Each row replaces jwcInfo, so if several rows share this user_id only the last one read
        // is returned. Its term list starts empty and is filled below.
        while (cursor.moveToNext()) {
            jwcInfo = new JwcInfo();
            jwcInfo.setUser_id(user_id);
            jwcInfo.setSchool_id(cursor.getInt(cursor.getColumnIndex("school_id")));
            jwcInfo.setAccount(cursor.getString(cursor.getColumnIndex("account")));
            jwcInfo.setGpa(cursor.getFloat(cursor.getColumnIndex("gpa")));
            jwcInfo.setLocal_gpa(cursor.getFloat(cursor.getColumnIndex("local_gpa")));
            jwcInfo.setTermGrades(new ArrayList<TermGrade>());
        }
        cursor.close();
        if(jwcInfo == null) return null;
        // Ordering by _id descending puts the most recently inserted term first. For example,
        // terms inserted with _id 1 and then 2 come back as 2 and then 1, which is what
        // updateJwcInfo relies on when it inspects getTermGrades().get(0).
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM TermGrade where user_id = ? order by _id desc", new String[] { user_id });
        while (cursor.moveToNext()) {
            TermGrade termGrade = new TermGrade();
            termGrade.setObjectId(cursor.getString(cursor.getColumnIndex("objectId")));
            termGrade.setUser_id(user_id);
            termGrade.setYear(cursor.getString(cursor.getColumnIndex("year")));
            termGrade.setTerm(cursor.getString(cursor.getColumnIndex("term")));
            termGrade.setLocal_gpa(cursor.getFloat(cursor.getColumnIndex("local_gpa")));
            termGrade.setGpa(cursor.getFloat(cursor.getColumnIndex("gpa")));
            termGrade.setJwcGrades(new ArrayList<JwcGrade>());
            // Grades are linked to their term by matching year and term strings, not by objectId.
            // Any Grade row whose year or term differs from every TermGrade row is never loaded.
            Cursor cur = sqLiteDatabase.rawQuery("SELECT * FROM Grade where user_id = ? and year = ? and term = ?", new String[] { user_id,
                    termGrade.getYear(), termGrade.getTerm() });
            while (cur.moveToNext()) {
                JwcGrade jwcGrade = new JwcGrade();
                jwcGrade.setObjectId(cur.getString(cur.getColumnIndex("objectId")));
                jwcGrade.setUser_id(user_id);
                jwcGrade.setYear(cur.getString(cur.getColumnIndex("year")));
                jwcGrade.setTerm(cur.getString(cur.getColumnIndex("term")));
                jwcGrade.setName(cur.getString(cur.getColumnIndex("name")));
                jwcGrade.setGrade(cur.getString(cur.getColumnIndex("grade")));
                jwcGrade.setMakeup_grade(cur.getString(cur.getColumnIndex("makeup_grade")));
                jwcGrade.setRebuild_grade(cur.getString(cur.getColumnIndex("rebuild_grade")));
                jwcGrade.setCredit(cur.getFloat(cur.getColumnIndex("credit")));
                jwcGrade.setActual_credit(cur.getFloat(cur.getColumnIndex("actual_credit")));
                // The other column holds the bytes written by DatabaseUtile.toBytes in insert and
                // updateGrade. It is turned back into a map here.
                jwcGrade.setOther((Map<String, Object>) DatabaseUtile.getObject(cur.getBlob(cur.getColumnIndex("other"))));
                jwcGrade.setUpdatedAt(cur.getLong(cur.getColumnIndex("updatedAt")));
                termGrade.getJwcGrades().add(jwcGrade);
            }
            cur.close();
            jwcInfo.getTermGrades().add(termGrade);
        }
        cursor.close();
        return jwcInfo;
    }

    @Override
    public List<JwcInfo> getAll() {
        return null;
    }

    @Override
    public boolean delete(JwcInfo jwcInfo) {
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        try {
            sqLiteDatabase.delete("JwcInfo", "school_id=? and user_id=?",
                    new String[]{jwcInfo.getSchool_id() + "", jwcInfo.getUser_id()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Clears every table for one user. If any of the three deletes throws,
     * setTransactionSuccessful is skipped and endTransaction rolls all of them back, so the tables
     * are never left half cleared.
     */
    public boolean deleteByUser(String user_id) {
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.delete("JwcInfo", "user_id=?", new String[]{user_id});
            sqLiteDatabase.delete("TermGrade", "user_id=?", new String[]{user_id});
            sqLiteDatabase.delete("Grade", "user_id=?", new String[]{user_id});
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return true;
    }

    @Override
    public boolean insert(JwcInfo jwcInfo) {
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM JwcInfo where school_id = ? and user_id = ?",
                new String[] { jwcInfo.getSchool_id() + "" , jwcInfo.getUser_id() });
        if(cursor.getCount() > 0) {
            cursor.close();
            return false;
        }
        // Any exception in the loops, including a null term or grade list, jumps past
        // setTransactionSuccessful. The JwcInfo row inserted first is then rolled back too.
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.execSQL("insert into JwcInfo (school_id, user_id, account, gpa, local_gpa) values (?, ?, ?, ?, ?)",
                    new Object[]{jwcInfo.getSchool_id(), jwcInfo.getUser_id(), jwcInfo.getAccount(), jwcInfo.getGpa(), jwcInfo.getLocal_gpa()});
            List<TermGrade> termGrades = jwcInfo.getTermGrades();
            for (TermGrade termGrade: termGrades) {
                // Each term row takes its user_id from the TermGrade object itself, not from
                // jwcInfo, and each grade does the same. The ids must already be set on the
                // children.
                sqLiteDatabase.execSQL("insert into TermGrade (objectId, user_id, year, term, gpa, local_gpa) values (?, ?, ?, ?, ?, ?)",
                        new Object[]{termGrade.getObjectId(), termGrade.getUser_id(), termGrade.getYear(), termGrade.getTerm(), termGrade.getGpa(), termGrade.getLocal_gpa()});
                List<JwcGrade> jwcGrades = termGrade.getJwcGrades();
                for (JwcGrade jwcGrade: jwcGrades) {
                    sqLiteDatabase.execSQL("insert into Grade (objectId, user_id, year, term, name, grade, makeup_grade, rebuild_grade, credit, actual_credit, other, updatedAt) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            new Object[]{jwcGrade.getObjectId(), jwcGrade.getUser_id(), jwcGrade.getYear(), jwcGrade.getTerm(), jwcGrade.getName(), jwcGrade.getGrade(),
                                    jwcGrade.getMakeup_grade(), jwcGrade.getRebuild_grade(), jwcGrade.getCredit(), jwcGrade.getActual_credit(), DatabaseUtile.toBytes(jwcGrade.getOther()), jwcGrade.getUpdatedAt()});
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return true;
    }

    @Override
    public boolean update(JwcInfo jwcInfo) {
        return true;
    }

    /**
     * Applies a server payload with keys term, grades, last_refresh_time, gpa, school_id and
     * account. An empty object returns false before any write. The finally block still ends the
     * transaction, which then commits nothing.
     */
    public boolean updateJwcInfo(JSONObject data, JwcInfo jwcInfoT, boolean auto_jwc) {
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            Iterator<String> iterator = data.keys();
            if(!iterator.hasNext()) {
                return false;
            }
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM JwcInfo where user_id = ?", new String[] { jwcInfoT.getUser_id() });
            // Creates a bare JwcInfo row holding only user_id when none exists, so that the final
            // update statement has a row to change.
            if(cursor.getCount() == 0) {
                sqLiteDatabase.execSQL("insert into JwcInfo (user_id) values (?)", new Object[] { jwcInfoT.getUser_id() });
            }
            cursor.close();
            Map<String, Object> rs = data.getNameValuePairs();
            JSONArray termArray = JsonUtile.getJsonArrayValue(rs.get("term"));
            JSONObject termObject;
            for(int i = 0; i < termArray.length(); i ++) {
                termObject = termArray.getJSONObject(i);
                // updateTerm catches its own errors and returns false, and that result is ignored
                // here. One bad term entry is skipped, while the rest of the refresh still
                // commits.
                JwcDbManager.getInstance().updateTerm(termObject, sqLiteDatabase);
            }
            JSONArray gradeArray = JsonUtile.getJsonArrayValue(rs.get("grades"));
            JSONObject gradeObject;

            // The toasts run only when Session.isSynData is false. No new-grade count is shown
            // when the newest stored term is named 全年 全学期. These toasts appear before the commit,
            // so a later failure can show them together with the failure toast.
            if(!Session.isSynData) {
                if(gradeArray.length() > 0) {
                    TermGrade termGradeT = null;
                    if (jwcInfoT != null && jwcInfoT.getTermGrades() != null && !jwcInfoT.getTermGrades().isEmpty()) {
                        termGradeT = jwcInfoT.getTermGrades().get(0);
                    }
                    if (termGradeT == null || !termGradeT.getTermName().equals("全年 全学期")) {
                        WeToast.show("发现" + gradeArray.length() + "门新成绩");
                    }
                } else {
                    WeToast.show("没有新成绩，但好消息是没有坏消息");
                }
            }

            for(int i = 0; i < gradeArray.length(); i ++) {
                gradeObject = gradeArray.getJSONObject(i);
                JwcDbManager.getInstance().updateGrade(gradeObject, sqLiteDatabase);
            }
            // The refresh time is written through UserDbManager, on the same DBHelper database, so it
            // joins this transaction.
            if(rs.get("last_refresh_time") != null) {
                UserDbManager.getInstance().updateJwcTime(jwcInfoT.getUser_id(),
                        JsonUtile.getLongValue(rs.get("last_refresh_time")));
            }
            // The payload gpa is written to both gpa and local_gpa. updateGpa later changes only
            // gpa, so local_gpa keeps the value from the last refresh.
            float gpa = JsonUtile.getFloatValue(rs.get("gpa"));
            int school_id = JsonUtile.getIntValue(rs.get("school_id"));
            String account = JsonUtile.getStringValue(rs.get("account"));

            //刷新时保留原有的学校和账号
            if(auto_jwc) {
                school_id = jwcInfoT.getSchool_id();
                account = jwcInfoT.getAccount();
            }

            sqLiteDatabase.execSQL("update JwcInfo set gpa = ?, local_gpa = ?, school_id = ?, account = ? where user_id = ?",
                    new Object[]{gpa, gpa, school_id, account, jwcInfoT.getUser_id()});
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            WeToast.show("刷新失败");
            return false;
        } finally {
            sqLiteDatabase.endTransaction();
        }

        return true;
    }

    /**
     * Upserts one term for the current AVUser: a missing row is first inserted with only its keys,
     * and then every field is set. It never begins its own transaction, so it joins whichever one
     * the caller has open.
     */
    public boolean updateTerm(JSONObject termObject, SQLiteDatabase sqLiteDatabase) {
        // This read sits outside the try, so a failure here reaches the caller rather than
        // returning false. Inside updateJwcInfo that failure rolls back the whole refresh.
        String user_id = AVUser.getCurrentUser().getObjectId();
        try {
            Map<String, Object> rs = termObject.getNameValuePairs();
            String objectId = JsonUtile.getStringValue(rs.get("objectId"));
            // An empty or missing objectId throws into the catch below, so this term is skipped
            // with false and nothing is written for it.
            if(TextUtils.isEmpty(objectId)) {
                throw new Exception("objectId为空，此条学期记录更新失败");
            }

            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM TermGrade where objectId = ? and user_id = ?", new String[] { objectId, user_id });
            if(cursor.getCount() == 0) {
                sqLiteDatabase.execSQL("insert into TermGrade (objectId, user_id) values (?, ?)", new Object[] { objectId, user_id });
            }
            cursor.close();


            float gpa = JsonUtile.getFloatValue(rs.get("gpa"));
            String year = JsonUtile.getStringValue(rs.get("year"));
            String term = JsonUtile.getStringValue(rs.get("term"));

            sqLiteDatabase.execSQL("update TermGrade set gpa = ?, local_gpa = ?, year = ?, term = ? where objectId = ? and user_id = ?"
                    , new Object[] { gpa, gpa, year, term, objectId, user_id });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Upserts one course grade with the same select, insert and update steps as updateTerm, keyed
     * on objectId and the current AVUser. Every column is overwritten from the JSON, so a key
     * missing from the payload is stored as whatever the JsonUtile getters return for null.
     */
    public boolean updateGrade(JSONObject gradeObject, SQLiteDatabase sqLiteDatabase) {
        String user_id = AVUser.getCurrentUser().getObjectId();
        try {
            Map<String, Object> rs = gradeObject.getNameValuePairs();
            String objectId = JsonUtile.getStringValue(rs.get("objectId"));
            if(TextUtils.isEmpty(objectId)) {
                throw new Exception("objectId为空，此条课程记录更新失败");
            }

            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM Grade where objectId = ? and user_id = ?", new String[] { objectId, user_id });
            if(cursor.getCount() == 0) {
                sqLiteDatabase.execSQL("insert into Grade (objectId, user_id) values (?, ?)", new Object[] { objectId, user_id });
            }
            cursor.close();

            String year = JsonUtile.getStringValue(rs.get("year"));
            String term = JsonUtile.getStringValue(rs.get("term"));
            String grade = JsonUtile.getStringValue(rs.get("grade"));
            String name = JsonUtile.getStringValue(rs.get("name"));
            float credit = JsonUtile.getFloatValue(rs.get("credit"));
            float actual_credit = JsonUtile.getFloatValue(rs.get("actual_credit"));
            String makeup_grade = JsonUtile.getStringValue(rs.get("makeup_grade"));
            String rebuild_grade = JsonUtile.getStringValue(rs.get("rebuild_grade"));
            // The map is serialized to bytes for the blob column, and getAllByUser turns those
            // bytes back into a map.
            Map other = JsonUtile.getMapValue(rs.get("other"));
            long updatedAt = JsonUtile.getLongValue(rs.get("updatedAt"));
            sqLiteDatabase.execSQL("update Grade set year = ?, term = ?, grade = ?, name = ?, credit = ?, actual_credit = ?," +
                            " makeup_grade = ?, rebuild_grade = ?, other = ?, updatedAt = ? where objectId = ? and user_id = ?"
                    , new Object[] { year, term, grade, name, credit, actual_credit, makeup_grade, rebuild_grade, DatabaseUtile.toBytes(other), updatedAt, objectId, user_id });

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rewrites only the gpa columns of the current user's JwcInfo row and of each listed term,
     * matched by objectId, and leaves local_gpa and all grades alone. A term whose objectId has no
     * stored row changes nothing. Every update commits together or none does.
     */
    public boolean updateGpa(JwcInfo jwcInfo) {
        DBHelper dbHelper = DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.execSQL("update JwcInfo set gpa = ? where user_id = ?",
                    new Object[] { jwcInfo.getGpa(), AVUser.getCurrentUser().getObjectId() });
            List<TermGrade> termGrades = jwcInfo.getTermGrades();
            for (TermGrade termGrade: termGrades) {
                sqLiteDatabase.execSQL("update TermGrade set gpa = ? where objectId = ? and user_id = ?",
                        new Object[] { termGrade.getGpa(), termGrade.getObjectId(), AVUser.getCurrentUser().getObjectId() });
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return true;
    }
}
