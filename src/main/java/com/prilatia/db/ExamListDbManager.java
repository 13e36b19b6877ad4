/*
 * Stores the exam list in the examlist table and reads it back as ExamListInfo beans.
 * updateExamlist takes the server's JSON inside one transaction. It inserts a key-only row for
 * each unknown objectId, overwrites every column, and records the list's refresh time in
 * PublicSettingManager. getAll and getInfoByExamId read rows back through the shared DBHelper.
 * initLocalExamList hands a bundled asset file to JsonUtile.getUpdateExamList.
 */
package com.prilatia.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.prilatia.bean.ExamListInfo;
import com.prilatia.setting.PublicSettingManager;
import com.prilatia.utils.FileUtile;
import com.prilatia.utils.JsonUtile;
import com.prilatia.utils.json.JSONArray;
import com.prilatia.utils.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExamListDbManager implements DBInterface<ExamListInfo> {

    /**
     * Created lazily by getInstance; the manager holds no other fields and fetches DBHelper on
     * each call.
     */
    private static ExamListDbManager INSTANCE;

    public static ExamListDbManager getInstance(){
        if(INSTANCE == null)
            INSTANCE = new ExamListDbManager();
        return INSTANCE;
    }

    @Override
    public boolean insert(ExamListInfo examListInfo) {
        return true;
    }

    @Override
    public List<ExamListInfo> getAll() {
        List<ExamListInfo> examListInfos = new ArrayList<ExamListInfo>();

        DBHelper dbHelper=DBHelper.getInstance();
        // status <> 0 drops rows whose status is 0 and, by SQL rules, rows where status is NULL;
        // sort desc puts the highest sort first.
        String sql = "SELECT * FROM examlist where status <> 0 order by sort desc";
        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql,null);
        // Each row becomes a new bean; columns are looked up by name, so the column order of the
        // table does not matter here.
        while(c.moveToNext()){
            ExamListInfo examListInfo = new ExamListInfo();

            String objectId = c.getString(c.getColumnIndex("objectId"));
            examListInfo.setObjectId(objectId);
            String abbreviation = c.getString(c.getColumnIndex("abbreviation"));
            examListInfo.setAbbreviation(abbreviation);
            String name = c.getString(c.getColumnIndex("name"));
            examListInfo.setName(name);
            String exam_time = c.getString(c.getColumnIndex("exam_time"));
            examListInfo.setExam_time(exam_time);
            String state = c.getString(c.getColumnIndex("state"));
            examListInfo.setState(state);
            String logo_url = c.getString(c.getColumnIndex("logo_url"));
            examListInfo.setLogo_url(logo_url);
            int sort = c.getInt(c.getColumnIndex("sort"));
            examListInfo.setSort(sort);
            int prestore_flag = c.getInt(c.getColumnIndex("prestore_flag"));
            examListInfo.setPrestore_flag(prestore_flag);
            String config = c.getString(c.getColumnIndex("config"));
            examListInfo.setConfig(config);
            long search_time = c.getLong(c.getColumnIndex("search_time"));
            examListInfo.setSearch_time(search_time);
            int status = c.getInt(c.getColumnIndex("status"));
            examListInfo.setStatus(status);
            int is_verifycode = c.getInt(c.getColumnIndex("is_verifycode"));
            examListInfo.setIs_verifycode(is_verifycode);

            examListInfos.add(examListInfo);
        }
        c.close();
        // An empty table, or one whose rows all have status 0, gives an empty list, not null.
        return examListInfos;
    }

    @Override
    public boolean update(ExamListInfo examListInfo) {
        return true;
    }

    @Override
    public boolean delete(ExamListInfo examListInfo) {
        DBHelper dbHelper=DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // Removes every row with this objectId, duplicates included, and returns true whatever
        // number of rows was removed.
        sqLiteDatabase.delete("examlist", "objectId=?", new String[]{examListInfo.getObjectId()});
        return true;
    }

    /**
     * Upserts each entry of the exam_list array in data. Returns false when data has no keys or
     * any step throws, and true once the transaction is marked successful.
     */
    public boolean updateExamlist(JSONObject data){
        DBHelper dbHelper=DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

        // One transaction makes the batch all-or-nothing: a failure on any entry rolls back the
        // rows already written in this call.
        sqLiteDatabase.beginTransaction();  //手动设置开始事务
        try{
            Map<String,Object> dataMap = data.getNameValuePairs();
            Iterator<String> stringIterator = data.keys();
            // Returning here still runs the finally block, which ends the transaction without
            // marking it successful.
            if(!stringIterator.hasNext())
                return false;

            JSONArray exam_list = JsonUtile.getJsonArrayValue(dataMap.get("exam_list"));
            for(int i = 0 ; i < exam_list.length() ; i++){
                JSONObject exam_listJson = exam_list.getJSONObject(i);
                Map<String,Object> exam_listObject = exam_listJson.getNameValuePairs();
                String objectId = JsonUtile.getStringValue(exam_listObject.get("objectId"));
                // An empty objectId aborts the whole batch, not just this entry, because the
                // exception leaves the loop and the transaction rolls back.
                if(TextUtils.isEmpty(objectId))
                    throw new Exception("objectId为空，此条记录更新失败");
                String sql = "SELECT * FROM examlist where objectId = ?";
                // The query runs inside the open transaction, so it sees rows inserted earlier in
                // this loop; an objectId listed twice is inserted once, and the later entry's
                // values win.
                Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{objectId});
                //记录不存在则插入一条
                if(cursor.getCount() == 0){
                    // Only the key is inserted here; the update below fills the rest, so new and
                    // existing rows take the same path.
                    String insertInfo = "insert into examlist (objectId) values (?)";
                    sqLiteDatabase.execSQL(insertInfo, new Object[]{objectId});
                }
                cursor.close();

                String abbreviation = JsonUtile.getStringValue(exam_listObject.get("abbreviation"));
                String name = JsonUtile.getStringValue(exam_listObject.get("name"));
                String exam_time = JsonUtile.getStringValue(exam_listObject.get("exam_time"));
                String state = JsonUtile.getStringValue(exam_listObject.get("state"));
                String logo_url = JsonUtile.getStringValue(exam_listObject.get("logo_url"));
                int sort = JsonUtile.getIntValue(exam_listObject.get("sort"));
                int prestore_flag = JsonUtile.getIntValue(exam_listObject.get("prestore_flag"));
                JSONArray config = JsonUtile.getJsonArrayValue(exam_listObject.get("config"));
                long search_time = JsonUtile.getLongValue(exam_listObject.get("search_time"));
                int status = JsonUtile.getIntValue(exam_listObject.get("status"));
                int is_verifycode = JsonUtile.getIntValue(exam_listObject.get("is_verifycode"));

                String updateSql = "update examlist set abbreviation = ?, name = ?, exam_time = ?, state = ?, logo_url = ?, sort = ?, prestore_flag = ?, config = ?, search_time = ?, status = ?, is_verifycode = ? where objectId = ?";
                // config is written as the JSON array's text, which getAll later returns unparsed
                // through setConfig.
                sqLiteDatabase.execSQL(updateSql, new Object[]{abbreviation, name, exam_time, state, logo_url, sort, prestore_flag, config.toString(), search_time, status, is_verifycode, objectId});

            }

            // The refresh time is saved only once every row is written, so a failed call is asked
            // for again.
            PublicSettingManager.getInstance().setExamListTime(JsonUtile.getLongValue(dataMap.get("last_refresh_time")));
            sqLiteDatabase.setTransactionSuccessful(); // 设置事务成功，这个方法不调用的话，事务就会默认回滚
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            // Ends the transaction on every path; unless setTransactionSuccessful ran, the batch's
            // writes are undone.
            sqLiteDatabase.endTransaction();  //结束事务
        }
        return true;
    }

    /**
     * Returns null when no row has this objectId; with several matches the last one wins.
     */
    public ExamListInfo getInfoByExamId(String examId){
        ExamListInfo examListInfo = null;

        DBHelper dbHelper=DBHelper.getInstance();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM examlist where objectId = ?";
        // examId is bound as a parameter, so it is matched as a plain value.
        Cursor c = sqLiteDatabase.rawQuery(sql,new String[]{examId});
        while(c.moveToNext()){
            examListInfo = new ExamListInfo();

            String objectId = c.getString(c.getColumnIndex("objectId"));
            examListInfo.setObjectId(objectId);
            String abbreviation = c.getString(c.getColumnIndex("abbreviation"));
            examListInfo.setAbbreviation(abbreviation);
            String name = c.getString(c.getColumnIndex("name"));
            examListInfo.setName(name);
            String exam_time = c.getString(c.getColumnIndex("exam_time"));
            examListInfo.setExam_time(exam_time);
            String state = c.getString(c.getColumnIndex("state"));
            examListInfo.setState(state);
            String logo_url = c.getString(c.getColumnIndex("logo_url"));
            examListInfo.setLogo_url(logo_url);
            int sort = c.getInt(c.getColumnIndex("sort"));
            examListInfo.setSort(sort);
            int prestore_flag = c.getInt(c.getColumnIndex("prestore_flag"));
            examListInfo.setPrestore_flag(prestore_flag);
            String config = c.getString(c.getColumnIndex("config"));
            examListInfo.setConfig(config);
            long search_time = c.getLong(c.getColumnIndex("search_time"));
            examListInfo.setSearch_time(search_time);
            int status = c.getInt(c.getColumnIndex("status"));
            examListInfo.setStatus(status);
            examListInfo.setIs_verifycode(c.getInt(c.getColumnIndex("is_verifycode")));
        }
        c.close();
        return examListInfo;
    }

    public void initLocalExamList(){
        // Reads the bundled asset file as one string and hands it to JsonUtile.getUpdateExamList,
        // which handles it outside this class.
        String json = FileUtile.readAssetsFileString("localExamlist_json.txt");
        JsonUtile.getUpdateExamList(json);
    }
}
