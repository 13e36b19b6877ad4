/*
 * Reads and writes the otherexam table of the local SQLite database held by DBHelper's shared
 * instance, where the pair of objectId and user_id picks one row. The map fields grade_detail and
 * prestore_info are stored as blobs through DatabaseUtile.toBytes and turned back into maps with
 * DatabaseUtile.getObject. Reads join examlist to add each exam's logo_url and abbreviation.
 * addOtherExam keeps a caller's in-memory list and the table in step. updateOtherExam applies a
 * JSON batch for the current AVUser inside one transaction.
 */
package com.prilatia.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.avos.avoscloud.AVUser;
import com.prilatia.bean.OtherExamInfo;
import com.prilatia.framework.WeToast;
import com.prilatia.utils.DatabaseUtile;
import com.prilatia.utils.JsonUtile;
import com.prilatia.utils.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OtherExamDbManager implements DBInterface<OtherExamInfo> {


	/**
	 * Created on the first getInstance call and reused after that, so all callers share one
	 * manager.
	 */
	private static OtherExamDbManager INSTANCE = null;
	
	public static OtherExamDbManager getInstance() {
		if (INSTANCE == null)
			INSTANCE = new OtherExamDbManager();
		return INSTANCE;
	}

	@Override
	public List<OtherExamInfo> getAll() {
		return null;
	}
	/**
	 * Returns a new list, which is empty and not null when the user has no rows. No ORDER BY is
	 * given, so the order is whatever SQLite returns.
	 */
	public List<OtherExamInfo> getAllByUser(String user_id){
		List<OtherExamInfo> otherexamlist = new ArrayList<OtherExamInfo>();
		DBHelper dh = DBHelper.getInstance();
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT otherexam.*, examlist.logo_url, examlist.abbreviation FROM otherexam LEFT JOIN examlist ON otherexam.exam_id = examlist.objectId where otherexam.user_id = ?", new String[]{user_id});
		boolean hasInfo = true;
		// The left join keeps a row whose exam_id has no match in examlist, with abbreviation and
		// logo_url left null. Only a user with no rows at all is read again from otherexam alone.
		if(!(c.getCount()>0)){
			c.close();
			c = db.rawQuery("SELECT * FROM otherexam where user_id = ?", new String[]{user_id});
			hasInfo = false;
		}
		while(c.moveToNext()){
			OtherExamInfo item = new OtherExamInfo();
			item.setObjectId(c.getString(c.getColumnIndex("objectId")));
			item.setUser_id(c.getString(c.getColumnIndex("user_id")));
			item.setExam_id(c.getString(c.getColumnIndex("exam_id")));
			item.setExam_name(c.getString(c.getColumnIndex("exam_name")));
			item.setName(c.getString(c.getColumnIndex("name")));
			item.setId_number(c.getString(c.getColumnIndex("id_number")));
			item.setGrade(c.getString(c.getColumnIndex("grade")));
			// The blob is turned back into an object and cast to a map, the inverse of the
			// DatabaseUtile.toBytes calls in insert, insertMore, update and updateOtherExam.
			item.setGrade_detail((Map<String, Object>)DatabaseUtile.getObject(c.getBlob(c.getColumnIndex("grade_detail"))));
			item.setPrestore_info((Map<String, Object>)DatabaseUtile.getObject(c.getBlob(c.getColumnIndex("prestore_info"))));
			item.setStatus(c.getInt(c.getColumnIndex("status")));
			// The column is named createdAt, while the bean's setter is setCreateAt.
			item.setCreateAt(c.getLong(c.getColumnIndex("createdAt")));
			// Only the joined query has abbreviation and logo_url. On the fallback cursor
			// getColumnIndex would give -1, so these fields stay unset there.
			if(hasInfo){
				item.setAbbreviation(c.getString(c.getColumnIndex("abbreviation")));
				item.setLogo_url(c.getString(c.getColumnIndex("logo_url")));
			}
			otherexamlist.add(item);
		}
		c.close();
		return otherexamlist;
	}

	@Override
	public boolean delete(OtherExamInfo value) {
		DBHelper dh = DBHelper.getInstance();
		SQLiteDatabase db = dh.getWritableDatabase();		
		// Both keys are matched, so a row stored under another user_id with the same objectId
		// stays. Returns true whether or not a row was removed.
		db.delete("otherexam", "objectId=? and user_id=?", new String[]{value.getObjectId(), value.getUser_id()});
		return true;
	}

	@Override
	public boolean insert(OtherExamInfo value) {
		DBHelper dh = DBHelper.getInstance();
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM otherexam where objectId = ? and user_id = ?", new String[]{value.getObjectId(), value.getUser_id()});
		if(cursor.getCount()>0){
			cursor.close();
			return false;
		}else{
			db.execSQL("insert into otherexam (objectId, exam_id, exam_name, name, id_number, grade, grade_detail, user_id, status, createdAt, prestore_info) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", 
					new Object[]{value.getObjectId(), value.getExam_id(), value.getExam_name(), value.getName(), 
					value.getId_number(), value.getGrade(), DatabaseUtile.toBytes(value.getGrade_detail()), value.getUser_id(), value.getStatus(), value.getCreateAt(), DatabaseUtile.toBytes(value.getPrestore_info())});
			return true;
		}
	}
	/**
	 * 插入方法
	 */
	public Boolean insertMore(OtherExamInfo value) {
	   	 DBHelper dh = DBHelper.getInstance();
	   	 SQLiteDatabase sql = dh.getWritableDatabase();
	   	 sql.execSQL("insert into otherexam (objectId, exam_id, exam_name, name, id_number, grade, grade_detail, user_id, status, createdAt, prestore_info) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
					, new Object[]{value.getObjectId(), value.getExam_id(), value.getExam_name(), value.getName(), 
					value.getId_number(), value.getGrade(), DatabaseUtile.toBytes(value.getGrade_detail()), value.getUser_id(), value.getStatus(), value.getCreateAt(), DatabaseUtile.toBytes(value.getPrestore_info())});
		return true;
	}  
	@Override
	public boolean update(OtherExamInfo t) {
		DBHelper dh = DBHelper.getInstance();
		SQLiteDatabase db = dh.getWritableDatabase();
		db.execSQL("update otherexam set exam_id = ?, exam_name = ?, name = ?, id_number = ?, grade = ?, grade_detail = ?,status = ?, createdAt = ?, prestore_info = ? where objectId = ? and user_id = ?", 
				new Object[]{t.getExam_id(), t.getExam_name(), t.getName(), t.getId_number(), t.getGrade(), DatabaseUtile.toBytes(t.getGrade_detail()), 
					t.getStatus(), t.getCreateAt(), DatabaseUtile.toBytes(t.getPrestore_info()), t.getObjectId(), t.getUser_id()});
		return true;
	}
	/**
	 * otherExam的加个方法，直接在地里面加就行，在的就覆盖，不在就添加
	 */
	   public void addOtherExam(List<OtherExamInfo> otherexamlist,OtherExamInfo otherExam) {
		   boolean isadd = true;
		   for(int i = 0;i<otherexamlist.size();i++){
			   if(otherexamlist.get(i).getObjectId().equals(otherExam.getObjectId())){
				   otherexamlist.set(i, otherExam);
				   update(otherExam);
				   isadd = false;
			   }
		   }
		   if(isadd){
			   otherexamlist.add(otherExam);
			   insertMore(otherExam);
		   }
	   }
	/**
	 * Returns true only when every element was applied. On any exception the whole batch is
	 * discarded, a toast is shown and false is returned.
	 */
	public  boolean updateOtherExam(JSONArray results){
		boolean flag = true;
		String user_id = AVUser.getCurrentUser().getObjectId();
		DBHelper dh = DBHelper.getInstance();
		SQLiteDatabase db = dh.getWritableDatabase();
		db.beginTransaction();
		try{
			for(int i = 0; i < results.length(); i++){
				Map<String, Object> temp = results.getJSONObject(i).getNameValuePairs();
				String objectId = JsonUtile.getStringValue(temp.get("objectId"));
				int status = JsonUtile.getIntValue(temp.get("status"));
				// An empty objectId aborts the batch, so rows changed earlier in the loop are
				// rolled back too.
				if(TextUtils.isEmpty(objectId)){
					throw new Exception("objectId为空，更新失败");
				}
				// A status of -1 marks a record to remove for this user. Any other status stores
				// it.
				if(status == -1){
					db.delete("otherexam", "objectId=? and user_id=?",  new String[]{ objectId,  user_id});
				}else{
					Cursor cursor = db.rawQuery("SELECT * FROM otherexam where objectId = ? and user_id = ?", new String[]{objectId, user_id});
					// A row holding only the keys is created when missing, so the single update
					// statement below serves new and existing records alike.
					if(!(cursor.getCount()>0)){
						db.execSQL("insert into otherexam (objectId, user_id) values (?, ?)", new Object[]{objectId, user_id});
					}
					cursor.close();
					String exam_id = JsonUtile.getStringValue(temp.get("exam_id"));
					String exam_name = JsonUtile.getStringValue(temp.get("exam_name"));
					String name = JsonUtile.getStringValue(temp.get("name"));
					String id_number = JsonUtile.getStringValue(temp.get("id_number"));
					String grade = JsonUtile.getStringValue(temp.get("grade"));
					Map<String, Object> grade_detail = JsonUtile.getMapValue(temp.get("grade_detail"));
					Map<String, Object> prestore_info = JsonUtile.getMapValue(temp.get("prestore_info"));
					long createAt = JsonUtile.getLongValue(temp.get("createAt"));
					db.execSQL("update otherexam set exam_id = ?, exam_name = ?, name = ?, id_number = ?, grade = ?, grade_detail = ?, prestore_info = ?, createdAt = ?, status = ? where objectId = ? and user_id = ?", 
							new Object[]{exam_id, exam_name, name, id_number, grade, DatabaseUtile.toBytes(grade_detail), DatabaseUtile.toBytes(prestore_info), createAt, status, objectId, user_id});
				}
			}
			// Reached only after every element succeeds. endTransaction in the finally block then
			// commits, or it rolls back when this line was skipped.
			db.setTransactionSuccessful();
		}catch(Exception e){
			flag = false;
			WeToast.show("刷新失败");
			e.printStackTrace();
		}finally {
			db.endTransaction();
		}
		return flag;
	}

}
