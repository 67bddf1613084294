/*
 * Creates and upgrades the app's SQLite database, which has a directory table and a note-info
 * table. onCreate builds both tables at the current schema. onUpgrade brings older installs
 * forward, and VERSION decides which of the two SQLiteOpenHelper calls when the database is
 * opened.
 */
package com.lordalix.hinotes.util.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NoteDataBaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "lordalix_note";
    public static final String NOTE_INFO_TABLE_NAME = "note_info_tb";
    public static final String DIR_INFO_NAME = "dir_tb";
    /**
     * Status codes 1 to 3. This helper writes none of them itself.
     */
    public static final int NORMAL_STATUS = 1;
    public static final int DELETE_STATUS = 2;
    public static final int CREATING_STATUS = 3;
    /**
     * Raising VERSION makes SQLiteOpenHelper call onUpgrade for existing databases. onUpgrade acts
     * only below version 2, so a version-2 database reaches 3 with no schema change.
     */
    public static final int VERSION = 3;

    public NoteDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建目录表
        String sql = "create table if not exists " + DIR_INFO_NAME +
                " (id integer primary key autoincrement," +
                "create_time long," +
                "update_time long," +
                "delete_time long," +
                "status integer," +
                "dir_name text," +
                "dir_id int," +
                "extra_data byte)";
        // SQLite accepts declared types such as long and byte and gives them numeric affinity.
        // Blob values bound to these columns are still stored as blobs.
        db.execSQL(sql);

        //创建笔记信息表
        sql = "create table if not exists " + NOTE_INFO_TABLE_NAME +
                " (note_id integer primary key autoincrement, " +
                "create_time long," +
                "update_time long," +
                "delete_time long," +
                "status integer," +
                "note_desc text," +
                "cover_path text," +
                "note_data byte," +
                "dir_id int )";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only installs older than version 2 take this path.
        if (oldVersion < 2) {
            updateVersion2(db);
        }
    }

    private void updateVersion2(SQLiteDatabase db) {
        // This DDL matches onCreate's directory table, so upgraded and fresh installs get the same
        // table. "if not exists" makes it harmless when the table is already there.
        String sql = "create table if not exists " + DIR_INFO_NAME +
                " (id integer primary key autoincrement," +
                "create_time long," +
                "update_time long," +
                "delete_time long," +
                "status integer," +
                "dir_name text," +
                "dir_id int," +
                "extra_data byte)";
        db.execSQL(sql);

        // There is no where clause, so every existing note row gets dir_id 0.
        String update = "update " + NOTE_INFO_TABLE_NAME + " set dir_id=0";
        db.execSQL(update);
    }
}
