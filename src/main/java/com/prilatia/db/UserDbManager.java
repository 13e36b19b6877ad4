/*
 * Keeps account rows in the user table of DBHelper's database, keyed by user_id. getUser and
 * getAll map rows to UserInfo, insert skips ids already present, and update rewrites the profile
 * columns. The remaining methods read and write each user's jwc_last_refresh_time and
 * other_last_refresh_time. One lazily created instance is shared by all callers.
 */
package com.prilatia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UserDbManager implements DBInterface<UserInfo> {

	private static UserDbManager INSTANCE = null;
	
	public static UserDbManager getInstance() {
		if (INSTANCE == null)
			INSTANCE = new UserDbManager();
		return INSTANCE;
	}

	@Override
	public List<UserInfo> getAll() {
		// Maps each row to a UserInfo holding user_id, passwd, nickname, token and head. The
		// refresh timestamps are not copied into it.
		List<UserInfo> user = new ArrayList<UserInfo>();
		DBHelper dh = DBHelper.getInstance();
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM user", null);
		while(c.moveToNext()){
			UserInfo info = new UserInfo();
			info.setUser_id(c.getString(c.getColumnIndex("user_id")));
			info.setPassWD(c.getString(c.getColumnIndex("passwd")));
			info.setNikename(c.getString(c.getColumnIndex("nickname")));
			info.setToken(c.getString(c.getColumnIndex("token")));
			info.setHead(c.getString(c.getColumnIndex("head")));
			user.add(info);
		}
		c.close();
		return user;
	}

	@Override
	public boolean delete(UserInfo value) {
		// Does not touch the table and always returns false. Removal goes through delete(String)
		// below.
		return false;
	}
	/**
	 * Never returns null. With no matching row the UserInfo is left empty, and if several rows
	 * matched, the last one read would win.
	 */
	public UserInfo getUser(String user_id){
		DBHelper dh = DBHelper.getInstance();
		SQLiteDatabase db = dh.getReadableDatabase();
		UserInfo info = new UserInfo();
		Cursor c = db.rawQuery("SELECT * FROM user where user_id = ?", new String[]{user_id});
		while(c.moveToNext()){
			info.setUser_id(c.getString(c.getColumnIndex("user_id")));
			info.setPassWD(c.getString(c.getColumnIndex("passwd")));
			info.setNikename(c.getString(c.getColumnIndex("nickname")));
			info.setToken(c.getString(c.getColumnIndex("token")));
			info.setHead(c.getString(c.getColumnIndex("head")));
		}
		c.close();
		return info;
	}
	public boolean delete(String user_id) {
		DBHelper dh = DBHelper.getInstance();
		SQLiteDatabase db = dh.getWritableDatabase();		
		db.delete("user", "user_id=?", new String[]{user_id});
		return true;
	}

	@Override
	public boolean insert(UserInfo t) {
		boolean inserted = true;
		DBHelper dh = DBHelper.getInstance();
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM user where user_id = ?", new String[]{t.getUser_id()});
		if(cursor.getCount()>0){
			inserted = false;
			cursor.close();
		}else{
			ContentValues cv = new ContentValues();
			db = dh.getWritableDatabase();
			cv.put("user_id", t.getUser_id());
			cv.put("passwd", t.getPassWD());
			cv.put("nickname", t.getNikename());
			cv.put("token", t.getToken());
			cv.put("head", t.getHead());
			db.insert("user", null, cv);
			cursor.close();
		}
		return inserted;
	}

	@Override
	public boolean update(UserInfo t) {
		DBHelper dh = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = dh.getWritableDatabase();
		cv.put("passwd", t.getPassWD());
		cv.put("nickname", t.getNikename());
		cv.put("token", t.getToken());
		cv.put("head", t.getHead());
		db.update("user", cv, "user_id = ?", new String[]{t.getUser_id()});
		return true;
	}
	
	/**
	 * Cursor.getCount() is never below zero, so the else branch always runs and closes both
	 * cursors. The result is 0 when the user row is missing or the column is null.
	 */
	public long getJwcTime(String user_id) {
		long refreshTime = 0;
		DBHelper dh = DBHelper.getInstance();
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM JwcInfo where user_id = ?", new String[]{user_id});
		if(cursor.getCount()<0){
			cursor.close();
		}else{
			Cursor c = db.rawQuery("SELECT jwc_last_refresh_time FROM user where user_id = ?", new String[]{user_id});
			while(c.moveToNext()){
				refreshTime = c.getLong(c.getColumnIndex("jwc_last_refresh_time"));
			}
			c.close();
			cursor.close();
		}
		return refreshTime ;
	}
	/**
	 * Has the same shape as getJwcTime. The otherexam query does not affect the value, which is
	 * read from the user row's other_last_refresh_time and is 0 when that row is missing.
	 */
	public long getOtherTime(String user_id) {
		long refreshTime = 0;
		DBHelper dh = DBHelper.getInstance();
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM otherexam where user_id = ?", new String[]{user_id});
		if(cursor.getCount()<0){
			cursor.close();
		}else{
			Cursor c = db.rawQuery("SELECT other_last_refresh_time FROM user where user_id = ?", new String[]{user_id});
			while(c.moveToNext()){
				refreshTime = c.getLong(c.getColumnIndex("other_last_refresh_time"));
			}
			c.close();
			cursor.close();
		}
		return refreshTime ;
	}
	/**
	 * Sets one timestamp column on the user's row. With no matching row nothing is written, yet
	 * true is still returned.
	 */
	public boolean updateJwcTime(String user_id, long jwc_last_refresh_time) {
		DBHelper dh = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = dh.getWritableDatabase();
		cv.put("jwc_last_refresh_time", jwc_last_refresh_time);
		db.update("user", cv, "user_id = ?", new String[]{user_id});
		return true;
	}
	public boolean updateOtherTime(String user_id, long other_last_refresh_time){
		DBHelper dh = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = dh.getWritableDatabase();
		cv.put("other_last_refresh_time", other_last_refresh_time);
		db.update("user", cv, "user_id = ?", new String[]{user_id});
		return true;
	}
	/**
	 * Writes both timestamps in a single update, so they always change together for that user.
	 */
	public boolean updateAllTime(String user_id, long jwc_last_refresh_time, long other_last_refresh_time){
		DBHelper dh = DBHelper.getInstance();
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = dh.getWritableDatabase();
		cv.put("jwc_last_refresh_time", jwc_last_refresh_time);
		cv.put("other_last_refresh_time", other_last_refresh_time);
		db.update("user", cv, "user_id = ?", new String[]{user_id});
		return true;
	}
}
