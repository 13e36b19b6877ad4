/*
 * Opens the app's SQLite database named by DB_NAME and builds its six tables the first time the
 * file is created: user, JwcInfo, TermGrade, Grade, examlist and otherexam. Managers such as
 * ExamListDbManager go through getInstance and then call getReadableDatabase or
 * getWritableDatabase, so they share one helper. SQLiteOpenHelper runs onCreate only for a new
 * file and calls onUpgrade when version rises, so a schema change needs a higher version.
 */
package com.prilatia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilatia.window.AppEngine;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "wecheck";
    public static final int version = 1;//定义版本号
    /**
     * Created lazily on the first getInstance call.
     */
    private static DBHelper INSTANCE = null;

    /**
     * Builds the helper from AppEngine's application context the first time, then returns the same
     * object on every later call.
     */
    public static DBHelper getInstance(){
        if(INSTANCE == null){
            INSTANCE = new DBHelper(AppEngine.getInstance().getApplicationContext());
        }
        return INSTANCE;
    }

    public DBHelper(Context context){
        // Passes a null CursorFactory, so SQLite's default cursors are used.
        super(context,DB_NAME,null,version);
    }

    /**
     * Runs only when the database file does not yet exist; "if not exists" also lets the
     * statements run again without error.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //用户表
        String user_sql = "create table if not exists user(_id integer primary key autoincrement,user_id varchar, passwd varchar, nickname varchar, token varchar, head varchar, jwc_last_refresh_time integer, other_last_refresh_time integer, extend1 varchar, extend2 varchar, extend3 varchar)";
        //教务处信息表
        String jwcInfo_sql = "create table if not exists JwcInfo(_id integer primary key autoincrement, school_id integer, user_id varchar,account varchar, local_gpa float, gpa float, extend1 varchar, extend2 varchar, extend3 varchar)";
        //教务处成绩表：学期
        String termGrade_sql = "create table if not exists TermGrade(_id integer primary key autoincrement, objectId varchar, user_id varchar, year varchar, term varchar, local_gpa float, gpa float, extend1 varchar, extend2 varchar, extend3 varchar)";
        //教务处成绩表
        String grade_sql = "create table if not exists Grade(_id integer primary key autoincrement, objectId varchar, user_id varchar, year varchar, term varchar, name varchar, grade varchar, makeup_grade varchar, rebuild_grade varchar, credit float, actual_credit float, other blob, updatedAt integer,extend1 varchar, extend2 varchar, extend3 varchar)";
        //其他考试表
        String examList_sql = "create table if not exists examlist(_id integer primary key autoincrement, objectId varchar, abbreviation varchar, name varchar, exam_time varchar, state varchar, logo_url varchar, sort integer, prestore_flag integer, config varchar, exam_name varchar, search_time integer, status integer, is_verifycode integer extend1 varchar, extend2 varchar, extend3 varchar)";
        //其他考试信息表
        String otherexam_sql = "create table if not exists otherexam(_id integer primary key autoincrement, objectId varchar, user_id varchar, exam_id varchar, exam_name varchar, name varchar, id_number varchar, grade varchar, grade_detail blob, prestore_info blob, status integer, createdAt integer, extend1 varchar, extend2 varchar, extend3 varchar)";

        db.execSQL(user_sql);
        db.execSQL(jwcInfo_sql);
        db.execSQL(termGrade_sql);
        db.execSQL(grade_sql);
        db.execSQL(examList_sql);
        db.execSQL(otherexam_sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Closes any database the helper has opened; a later getReadableDatabase or
     * getWritableDatabase call reopens it.
     */
    @Override
    public synchronized void close() {
        super.close();
    }
}
