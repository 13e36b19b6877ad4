/*
 * Keeps a school database that ships in the app assets as a file in external storage, and runs
 * name searches, id lookups and status updates on it. deCompression copies the asset into place
 * when it is missing or when asked to. Queries open that file lazily through
 * openDataBaseIfNecessary and reuse the handle. The class is a lazily made singleton. SchoolItem
 * is the serializable school record passed to pages such as the binding page.
 */
package com.prilatia.score.jwc.dbservice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.prilatia.utils.FileUtile;
import com.prilatia.window.AppEngine;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class SearchDbManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "school.db";
    /**
     * Worked out when the class loads, from AppEngine's application context, so AppEngine must be
     * ready before this class is first used.
     */
    private static String DB_PATH = AppEngine.getInstance().getApplicationContext().getExternalFilesDir("").toString() + "/"+DB_NAME;
    private static final String TAB_NAME = "weichafen_school";
    SQLiteDatabase mSearchDatebase;
    private static SearchDbManager INSTANCE;
    public static final int version = 1;

    private SearchDbManager() {
        // The helper is registered under the table name; its onCreate and onUpgrade trigger
        // deCompression, while queries use the file at DB_PATH opened on its own.
        super(AppEngine.getInstance().getApplicationContext(), TAB_NAME, null, version);
    }

    public static SearchDbManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SearchDbManager();
        }

        return INSTANCE;
    }

    /**
     * True forces the asset to overwrite the file; false copies only when no file exists. An
     * IOException is printed and not rethrown.
     */
    public void deCompression(boolean isUpdated) {
        File file = new File(DB_PATH);
        if (isUpdated || !file.exists()) {
            // copy the bundled database out of the assets
            try {
                FileUtile.copyAssertFileTo(AppEngine.getInstance().getApplicationContext(), DB_NAME, new File(DB_PATH));
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("edsheng", "解压完成");
        } else {
            Log.d("edsheng", "已经解压");
        }

    }

    /**
     * Clears and refills the caller's list and returns that same list. The key is wrapped as %key%
     * and bound as a parameter, so a school name containing the key anywhere matches. "limit 0,20"
     * keeps at most 20 rows from the first.
     */
    public List<SchoolItem> doSearch(String key, List<SchoolItem> items) {
        openDataBaseIfNecessary();
        items.clear();

        String str = "select * from " + TAB_NAME + " where school" + " like ?" + " limit 0,20";
        Cursor cursor = mSearchDatebase.rawQuery(str, new String[] { "%" + key + "%" });
        // Only school_id and school are read, so other SchoolItem fields keep their defaults, with
        // hasVCode false.
        while (cursor.moveToNext()) {
            int schoole_id = cursor.getInt(cursor.getColumnIndex("school_id"));
            String schoolname = cursor.getString(cursor.getColumnIndex("school"));
            SchoolItem schoolItem = new SchoolItem(schoole_id, schoolname);
            items.add(schoolItem);
        }
        cursor.close();
        return items;

    }

    /**
     * Returns null when no row matches; if several match, the last row read wins.
     */
    public SchoolItem getSchoolItem(String schoolId) {
        openDataBaseIfNecessary();
        SchoolItem schoolItem = null;
        String str = "select * from " + TAB_NAME + " where " + "school_id = ?";
        Cursor cursor = mSearchDatebase.rawQuery(str, new String[] { schoolId });
        while (cursor.moveToNext()) {
            int schoole_id = cursor.getInt(cursor.getColumnIndex("school_id"));
            String schoolname = cursor.getString(cursor.getColumnIndex("school"));
            schoolItem = new SchoolItem(schoole_id, schoolname);
        }
        cursor.close();
        return schoolItem;
    }

    /**
     * Writes the verify-code flag, status and update time for the item's id and returns the row
     * count from update, 0 when the id is absent.
     */
    public int updateSchoolItem(SchoolItem schoolItem) {
        openDataBaseIfNecessary();
        ContentValues values = new ContentValues();
        values.put("is_verifycode", schoolItem.getMverifycod());
        values.put("status", schoolItem.getStatus());
        values.put("last_update_time", schoolItem.getLastUpdateTime());
        return mSearchDatebase.update(TAB_NAME, values, "school_id=?", new String[] { String.valueOf(schoolItem.getId()) });
    }

    /**
     * openOrCreateDatabase makes an empty file when none exists, and deCompression(false) would
     * then skip the copy, so the copy has to come before the first query.
     */
    void openDataBaseIfNecessary() {
        if (mSearchDatebase == null) {
            mSearchDatebase = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        deCompression(false);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        deCompression(true);
    }

    /**
     * Serializable so a school can be handed to another page.
     */
    public static class SchoolItem implements Serializable {

        String schoolname;
        int id;
        String LastUpdateTime;
        int Status;
        /**
         * Stored in the is_verifycode column; the boolean hasVCode, which the binding page reads,
         * is a separate field that this class does not sync with it.
         */
        int Mverifycod;
        String schoolImageUrl;
        String vCodeImageUrl;
        boolean hasVCode;
        public static final int NOT_OPEN_UP = -11;

        public SchoolItem() {
            super();
        }

        public SchoolItem(int schoole_id, String schoolname) {
            id = schoole_id;
            this.schoolname = schoolname;
        }

        public String getSchoolname() {
            return schoolname;
        }

        public void setSchoolname(String schoolname) {
            this.schoolname = schoolname;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getLastUpdateTime() {
            return LastUpdateTime;
        }

        public void setLastUpdateTime(String lastUpdateTime) {
            LastUpdateTime = lastUpdateTime;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int status) {
            Status = status;
        }

        public int getMverifycod() {
            return Mverifycod;
        }

        public void setMverifycod(int mverifycod) {
            Mverifycod = mverifycod;
        }

        public String getSchoolImageUrl() {
            return schoolImageUrl;
        }

        public void setSchoolImageUrl(String schoolImageUrl) {
            this.schoolImageUrl = schoolImageUrl;
        }

        public boolean isHasVCode() {
            return hasVCode;
        }

        public void setHasVCode(boolean hasVCode) {
            this.hasVCode = hasVCode;
        }

        public String getvCodeImageUrl() {
            return vCodeImageUrl;
        }

        public void setvCodeImageUrl(String vCodeImageUrl) {
            this.vCodeImageUrl = vCodeImageUrl;
        }

    }

}
