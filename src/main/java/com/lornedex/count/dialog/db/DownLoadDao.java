/*
 * Reads and writes the stored account rows of the table that DBOpenHelper creates, mapping each
 * row to and from an AccountBean. The constructor takes its database from DatabaseManager; if that
 * throws, db stays null, and the methods that check for it return empty results or do nothing.
 * Each read and write holds mLock. getInfo calls isExist before it runs its own query.
 */
package com.lornedex.count.dialog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lornedex.count.bean.AccountBean;

import java.util.ArrayList;
import java.util.List;

public class DownLoadDao {
    private SQLiteDatabase db;
    /**
     * Lock per instance: two DAO objects on the same database do not exclude each other.
     */
    private Object mLock = new Object();

    public DownLoadDao(Context context) {
        try {
            // A failure here is only printed; the object is still built, with db left null.
            db = DatabaseManager.getInstance().openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @description 新增库表信息
     */
    public void addInfo(AccountBean info) {
        // Does nothing when db is null; SQLite assigns the _id, and insert reports failure only
        // through its return value, which is not used.
        synchronized (mLock) {
            if(db!=null){
                ContentValues values = new ContentValues();
                values.put("name", info.getUserName());
                values.put("showName", info.getShowName());
                values.put("type", info.getType());
                values.put("sessionId", info.getSessionId());
                db.insert(DBOpenHelper.VIDEO_DOWNLOAD_NAME_NEW, null, values);
            }
        }
    }

    /**
     * 通过主键更新任务
     */
    public void updateInfo(int id, AccountBean info) {
        synchronized (mLock) {
            ContentValues values = new ContentValues();
            // Writing _id with the value it is matched on leaves the key unchanged; when no row
            // matches, nothing is written and no error is raised.
            values.put("_id", id);
            values.put("name", info.getUserName());
            values.put("showName", info.getShowName());
            values.put("type", info.getType());
            values.put("sessionId", info.getSessionId());
            db.update(DBOpenHelper.VIDEO_DOWNLOAD_NAME_NEW, values, "_id" + " = ? ", new String[]{Integer.toString(id)});
        }

    }

    /**
     * pid is the row's primary key (_id), as in updateInfo. Any failure inside is swallowed, and
     * nothing tells the caller how many rows changed.
     */
    public void updateInfoByPid(String pid, AccountBean info) {
        synchronized (mLock) {
            try {
                ContentValues values = new ContentValues();
                values.put("name", info.getUserName());
                values.put("showName", info.getShowName());
                values.put("type", info.getType());
                values.put("sessionId", info.getSessionId());
                db.update(DBOpenHelper.VIDEO_DOWNLOAD_NAME_NEW, values, "_id" + " = ? ", new String[]{pid});
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes the same four columns by _id as updateInfoByPid, and swallows failures the same way.
     */
    public void updateInfoByPidWithAvgTsSize(String pid, AccountBean info) {
        synchronized (mLock) {
            try {
                ContentValues values = new ContentValues();
                values.put("name", info.getUserName());
                values.put("showName", info.getShowName());
                values.put("type", info.getType());
                values.put("sessionId", info.getSessionId());
                db.update(DBOpenHelper.VIDEO_DOWNLOAD_NAME_NEW, values, "_id" + " = ? ", new String[]{pid});
            } catch (Exception e) {
            }
        }
    }


    /**
     * 获取列表任务
     */
    public List<AccountBean> queryInfo() {
        synchronized (mLock) {
            // Returns an empty list, never null, when db is null or the table has no rows; each
            // row becomes a new AccountBean with all five columns copied.
            List<AccountBean> lists = new ArrayList<AccountBean>();
            if(db!=null){
                Cursor cursor = db
                        .query(false, DBOpenHelper.VIDEO_DOWNLOAD_NAME_NEW, null, null, null,
                                null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        AccountBean info = new AccountBean();
                        info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                        info.setUserName(cursor.getString(cursor
                                .getColumnIndex("name")));
                        info.setShowName(cursor.getString(cursor
                                .getColumnIndex("showName")));
                        info.setType(cursor.getString(cursor
                                .getColumnIndex("type")));
                        info.setSessionId(cursor.getString(cursor
                                .getColumnIndex("sessionId")));

                        lists.add(info);
                    }
                    cursor.close();
                } else {
                    cursor.close();
                }
            }
            return lists;
        }
    }

    /**
     * True when at least one row has this name, and only the first match is checked;
     * String.valueOf turns a null name into the text "null", which is then searched as a literal
     * name.
     */
    public boolean isExist(String name) {
        synchronized (mLock) {
            String strWhere = "name" + "=?";
            String[] whereValue = { String.valueOf(name) };
            boolean flag = false;
            if(db!=null){
                Cursor cur = db.query(DBOpenHelper.VIDEO_DOWNLOAD_NAME_NEW, null, strWhere,
                        whereValue, null, null, null);
                if (cur != null && cur.moveToNext()) {
                    flag = true;
                }
                cur.close();
            }
            return flag;
        }
    }

    /**
     * 通过name查询数据
     *
     * @param name
     * @return
     */
    public AccountBean getInfo(String name) {
        // Returns a new empty AccountBean when no row has the name, null when isExist said yes but
        // this query found none, and otherwise the fields of the last matching row, because the
        // loop overwrites info for each match.
        AccountBean info = new AccountBean();
        boolean isExist = isExist(name);
        synchronized (mLock) {
            if (isExist) {
                StringBuilder sb = new StringBuilder(" select * from ")
                        .append(DBOpenHelper.VIDEO_DOWNLOAD_NAME_NEW).append(" where ")
                        .append("name").append(" = ?");

                Cursor cursor = db.rawQuery(sb.toString(), new String[]{String.valueOf(name)});
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                        info.setUserName(cursor.getString(cursor
                                .getColumnIndex("name")));
                        info.setShowName(cursor.getString(cursor
                                .getColumnIndex("showName")));
                        info.setType(cursor.getString(cursor
                                .getColumnIndex("type")));
                        info.setSessionId(cursor.getString(cursor
                                .getColumnIndex("sessionId")));
                    }
                    cursor.close();
                } else {
                    cursor.close();
                    info = null;
                }
            }
            return info;
        }
    }

    public long deleteInfobyName(String name) {
        synchronized (mLock) {
            if(db==null){
                return 0;
            }
            // Matches on showName, not name, and returns the number of rows removed, or 0 when db
            // is null.
            long flag = db.delete(DBOpenHelper.VIDEO_DOWNLOAD_NAME_NEW, "showName"
                    + " = ? ", new String[]{name});
            return flag;
        }
    }

    public void deleteAll() {
        synchronized (mLock) {
            // Removes every row; with AUTOINCREMENT, SQLite keeps the highest id used, so new rows
            // get ids above the deleted ones.
            String sql = "delete "+" from " + DBOpenHelper.VIDEO_DOWNLOAD_NAME_NEW;
            db.execSQL(sql);
        }
    }


    public void close() {
        if(db!=null&&db.isOpen()){
        }
    }
}
