/*
 * Stores notes, directories, page contents and a clipboard in SQLite through one
 * NoteDataBaseHelper, with writes going through wDatabase and queries through rDatabase. Note rows
 * live in note_info_tb and directory rows in dir_tb; dir_id links each row to its parent
 * directory, and id 0 stands for the root. Status 1 marks live rows and status 2 marks deleted
 * ones, and selectExpiredNote/selectExpiredDir compare delete_time for status-2 rows. Each note
 * also gets its own page_<noteId>_data_tb table, whose rows hold serialized page elements tagged
 * type 1 (path), 2 (photo) or 3 (text). Changes to a note or directory push a fresh update_time up
 * the ancestor chain through getPath and updateParentPathTime. The static NDOrder is assigned just
 * before some mixed note/directory lists are sorted, and close() must be the last call on an
 * instance.
 */
package com.lordalix.hinotes.util.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.been.DirData;
import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.been.NDInfo;
import com.lordalix.hinotes.been.NoteData;
import com.lordalix.hinotes.been.NoteElement;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.been.PathData;
import com.lordalix.hinotes.been.PhotoBeen;
import com.lordalix.hinotes.been.TextBeen;
import com.lordalix.hinotes.util.HiUMEvent;
import com.lordalix.hinotes.util.graffiti.TextBox;
import com.lordalix.hinotes.widget.path.ActionPath;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DatabaseUtil {
    /**
     * Opens both database handles in the constructor and is closed last in close().
     */
    NoteDataBaseHelper helper;
    /**
     * Handle used for every insert, update, delete, execSQL and also for the count query in
     * getAliveNoteCount.
     */
    SQLiteDatabase wDatabase;
    /**
     * Handle used for the other queries; it comes from the same helper as wDatabase.
     */
    SQLiteDatabase rDatabase;
    Context context;

    /**
     * Static and mutable, so every instance shares it. getNDByParentId(int, int, int) and
     * searchNDByKey assign it immediately before Collections.sort on NDInfo lists, and
     * getNDByParentId(int) sorts with whatever value was assigned last. Starts at 2, the
     * ORDER_CREATE value.
     */
    public static int NDOrder = 2;
    /**
     * These constants select the ORDER BY clause in the note queries. ORDER_DELETE has no case in
     * those switches, so it falls through to the default ascending create_time order.
     */
    public static final int ORDER_NAME = 1;
    public static final int ORDER_CREATE = 2;
    public static final int ORDER_UPDATE = 3;
    public static final int ORDER_DELETE = 4;

    /**
     * Both database handles are opened here, so the helper may create or upgrade the schema as
     * soon as the object is built.
     */
    public DatabaseUtil(Context context) {
        helper = new NoteDataBaseHelper(context);
        wDatabase = helper.getWritableDatabase();
        rDatabase = helper.getReadableDatabase();
        this.context = context;
    }

    /**
     * 在数据库中加入笔记
     */
    public NoteInfo createNote(String desc, String coverPath, int parentDirId) {
        // create_time keeps raw milliseconds. update_time is cut to whole seconds, for example
        // 1234567 ms becomes 1234000.
        long time = System.currentTimeMillis();
        long updateTime = (System.currentTimeMillis() / 1000) * 1000;
        ContentValues cv = new ContentValues();
        cv.put("create_time", time);
        cv.put("update_time", updateTime);
        // delete_time 0 and status 1 create a live, undeleted note.
        cv.put("delete_time", 0);
        cv.put("status", 1);
        cv.put("note_desc", desc);
        cv.put("cover_path", coverPath);
        // note_data starts as a serialized empty NoteData, so later reads can deserialize it.
        cv.put("note_data", SerializeUtils.serialize(new NoteData()));
        cv.put("dir_id", parentDirId);
        // The id is not taken from insert's return value. The row is read back by
        // getNewInsertNote, which returns the row with the largest rowid, so this insert must be
        // the latest row in note_info_tb for the result to be this note.
        wDatabase.insert("note_info_tb", null, cv);
        cv.clear();
        NoteInfo newInsertNote = getNewInsertNote();
        // The per-note page table must exist before savePage, getPageData or copyPage touch this
        // note.
        createNotePageDataTable(newInsertNote.getId());
        // Sends the new id plus one as a string under KEY_NOTE_COUNT. For example, id 41 sends
        // "42".
        HiUMEvent.event(HiUMEvent.KEY_NOTE_COUNT,(newInsertNote.getId()+1)+"");
        return newInsertNote;
    }

    /**
     * 创建临时笔记
     */
    public NoteInfo createTempNote(String desc, int targetId) {
        // A temporary note is written straight into the deleted state: status 2 with delete_time
        // set to now. selectExpiredNote therefore returns it once its endTime passes this moment.
        long time = System.currentTimeMillis();
        long updateTime = (System.currentTimeMillis() / 1000) * 1000;
        long deleteTime = System.currentTimeMillis();
        NoteData noteData = new NoteData();
        // The target id lives only inside the serialized NoteData, not in a column of its own.
        noteData.setTargetId(targetId);
        ContentValues cv = new ContentValues();
        cv.put("create_time", time);
        cv.put("update_time", updateTime);
        cv.put("delete_time", deleteTime);
        cv.put("status", 2);
        cv.put("note_desc", desc);
        cv.put("cover_path", "");
        cv.put("note_data", SerializeUtils.serialize(noteData));
        wDatabase.insert("note_info_tb", null, cv);
        cv.clear();
        NoteInfo newInsertNote = getNewInsertNote();
        createNotePageDataTable(newInsertNote.getId());
        return newInsertNote;
    }

    /**
     * Overwrites every column of the row whose note_id matches. When changeUpdateTime is true, the
     * object's update_time is first cut to whole seconds. When notDir is false, the parent
     * directory chain is stamped afterwards.
     */
    public void updateNote(NoteInfo noteInfo, boolean notDir, boolean changeUpdateTime) {
        if (changeUpdateTime)
            noteInfo.setUpdateTime((System.currentTimeMillis() / 1000) * 1000);
        ContentValues cv = new ContentValues();
        cv.put("create_time", noteInfo.getCreateTime());
        cv.put("update_time", noteInfo.getUpdateTime());
        cv.put("delete_time", noteInfo.getDeleteTime());
        cv.put("status", noteInfo.getStatus());
        cv.put("note_desc", noteInfo.getDesc());
        cv.put("cover_path", noteInfo.getCoverPath());
        cv.put("note_data", SerializeUtils.serialize(noteInfo.getNoteData()));
        cv.put("dir_id", noteInfo.getParentDirId());
        wDatabase.update("note_info_tb", cv, "note_id=?", new String[]{noteInfo.getId() + ""});
        cv.clear();
        // The parent chain is stamped only when notDir is false. findOrphanNote passes true, so
        // reparenting an orphan touches no directory.
        if (!notDir) {
            DirInfo dirInfoById = getDirInfoById(noteInfo.getParentDirId());
            // getDirInfoById(0) returns a bare DirInfo(0) rather than null, so the id check stops
            // at the root and a null stops at a missing parent.
            if (dirInfoById == null || dirInfoById.getId() == 0)
                return;//return if root dir
            updateParentPathTime(dirInfoById);
        }
    }

    /**
     * 判断未删除的笔记中是否已存在该note_desc
     */
    public boolean isExitNoteDesc(String desc) {
        // Looks for an exact desc match among rows whose status is not 2. Deleted and temporary
        // notes therefore do not block a name, while any other status does.
        Cursor cursor = rDatabase.query("note_info_tb", null, "note_desc=? and status!=?",
                new String[]{desc, "2"}, null, null, null);
        boolean next = cursor.moveToNext();
        cursor.close();
        return next;
    }

    /**
     * 获得新名字，名字可用
     */
    public String getKeyName(NoteInfo noteInfo) {
        // Looks only at other live notes (status 1) with the same desc, and leaves out the note
        // itself by note_id. If one exists, getRandomDesc adds a numeric suffix. Example: renaming
        // a note to "Plan" when another live "Plan" and a "Plan1" exist returns "Plan2".
        Cursor query = rDatabase.query("note_info_tb", null, "note_desc=? and status=? and note_id !=?",
                new String[]{noteInfo.getDesc(), "1", noteInfo.getId() + ""}, null, null, null);
        List<NoteInfo> noteInfos = new ArrayList<>();
        while (query.moveToNext()) {
            NoteInfo needNoteInfo = new NoteInfo();
            needNoteInfo.setId(query.getInt(0));
            needNoteInfo.setCreateTime(query.getLong(1));
            needNoteInfo.setUpdateTime(query.getLong(2));
            needNoteInfo.setDeleteTime(query.getLong(3));
            needNoteInfo.setStatus(query.getInt(4));
            needNoteInfo.setDesc(query.getString(5));
            needNoteInfo.setCoverPath(query.getString(6));
            needNoteInfo.setNoteData((NoteData) SerializeUtils.serializeToObject(query.getBlob(7)));
            needNoteInfo.setParentDirId(query.getInt(8));
            noteInfos.add(needNoteInfo);
        }
        query.close();
        // Only the count of matched rows matters here; the built NoteInfo objects are thrown away.
        if (noteInfos.size() > 0)
            return getRandomDesc(noteInfo.getDesc());
        else
            return noteInfo.getDesc();
    }

    /**
     * Tries desc+"1", desc+"2" and so on, one query per attempt, and returns the first one
     * isExitNoteDesc reports as free. The loop ends only when a free name is found.
     */
    public String getRandomDesc(String desc) {
        int i = 1;
        while (true) {
            String s = desc + i;
            if (!isExitNoteDesc(s)) {
                return s;
            }
            i++;
        }
    }

    /**
     * Same suffix search as the other overload, starting from the R.string.my_create text, for
     * example base "X" gives "X1", then "X2".
     */
    public String getRandomDesc() {
        String s = context.getResources().getString(R.string.my_create);
        int i = 1;
        while (true) {
            String s1 = s + (i);
            if (!isExitNoteDesc(s1)) {
                return s1;
            }
            i++;
        }
    }

    /**
     * Directory names are unique only among siblings: isExitDirName checks the same parentDirId
     * and ignores status-2 rows. The base text is R.string.untitled taken from the application
     * instance.
     */
    public String getRandomDirName(int parentDirId) {
        String string = MyApplication.getInstance().getString(R.string.untitled);
        int i = 1;
        while (true) {
            String dirName = string + i;
            if (!isExitDirName(dirName, parentDirId)) {
                return dirName;
            }
            i++;
        }
    }

    /**
     * 返回id为自增最大，即为最新插入的数据
     */
    public NoteInfo getNewInsertNote() {
        // Orders by rowid descending and reads only the first row, so the result is the
        // last-inserted row. It returns null when the table is empty.
        Cursor cursor = rDatabase.rawQuery("select * from note_info_tb order by rowid desc;", null);
        NoteInfo needNoteInfo;
        if (cursor.moveToFirst()) {
            needNoteInfo = new NoteInfo();
            // Columns are read by position 0–8 (id, create_time, update_time, delete_time, status,
            // desc, cover_path, note_data, dir_id). Every note mapper in this class depends on the
            // table keeping that column order.
            needNoteInfo.setId(cursor.getInt(0));
            needNoteInfo.setCreateTime(cursor.getLong(1));
            needNoteInfo.setUpdateTime(cursor.getLong(2));
            needNoteInfo.setDeleteTime(cursor.getLong(3));
            needNoteInfo.setStatus(cursor.getInt(4));
            needNoteInfo.setDesc(cursor.getString(5));
            needNoteInfo.setCoverPath(cursor.getString(6));
            needNoteInfo.setNoteData((NoteData) SerializeUtils.serializeToObject(cursor.getBlob(7)));
            needNoteInfo.setParentDirId(cursor.getInt(8));
        } else {
            cursor.close();
            return null;
        }
        cursor.close();
        return needNoteInfo;
    }

    /**
     * 查询所有笔记
     *
     * @param order  排序方式
     * @param status 文件状态
     * @return 查询结果
     * 根据列表顺序查询
     */
    public List<NoteInfo> getAllNote(int order, int status) {
        // The status is joined into the SQL as a number.
        String sql = "select * from note_info_tb";
        sql += " where status=" + status;
        String rule;
        // ORDER_NAME sorts note_desc ascending using SQLite's default binary collation.
        // ORDER_CREATE and ORDER_UPDATE sort newest first, and any other value sorts by ascending
        // create_time.
        switch (order) {
            case ORDER_NAME://按string的ascii顺序
                rule = "note_desc";
                break;
            case ORDER_CREATE:
                rule = "create_time desc";
                break;
            case ORDER_UPDATE:
                rule = "update_time desc";
                break;
            default:
                rule = "create_time";
                break;
        }
        sql += " order by " + rule;
        Cursor cursor = rDatabase.rawQuery(sql, null);
        List<NoteInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            NoteInfo needNoteInfo = new NoteInfo();
            needNoteInfo.setId(cursor.getInt(0));
            needNoteInfo.setCreateTime(cursor.getLong(1));
            needNoteInfo.setUpdateTime(cursor.getLong(2));
            needNoteInfo.setDeleteTime(cursor.getLong(3));
            needNoteInfo.setStatus(cursor.getInt(4));
            needNoteInfo.setDesc(cursor.getString(5));
            needNoteInfo.setCoverPath(cursor.getString(6));
            needNoteInfo.setNoteData((NoteData) SerializeUtils.serializeToObject(cursor.getBlob(7)));
            needNoteInfo.setParentDirId(cursor.getInt(8));
            list.add(needNoteInfo);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns only NoteInfo elements, typed as NDInfo so callers can merge them with directory
     * lists. The rows are filtered by both status and dir_id.
     */
    public List<NDInfo> getNoteByParentDirId(int parentDirId, int order, int status) {
        String sql = "select * from note_info_tb";
        sql += " where status=" + status + " and dir_id=" + parentDirId;
        String rule;
        switch (order) {
            case ORDER_NAME://按string的ascii顺序
                rule = "note_desc";
                break;
            case ORDER_CREATE:
                rule = "create_time desc";
                break;
            case ORDER_UPDATE:
                rule = "update_time desc";
                break;
            default:
                rule = "create_time";
                break;
        }
        sql += " order by " + rule;
        Cursor cursor = rDatabase.rawQuery(sql, null);
        List<NDInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            NoteInfo needNoteInfo = new NoteInfo();
            needNoteInfo.setId(cursor.getInt(0));
            needNoteInfo.setCreateTime(cursor.getLong(1));
            needNoteInfo.setUpdateTime(cursor.getLong(2));
            needNoteInfo.setDeleteTime(cursor.getLong(3));
            needNoteInfo.setStatus(cursor.getInt(4));
            needNoteInfo.setDesc(cursor.getString(5));
            needNoteInfo.setCoverPath(cursor.getString(6));
            needNoteInfo.setNoteData((NoteData) SerializeUtils.serializeToObject(cursor.getBlob(7)));
            needNoteInfo.setParentDirId(cursor.getInt(8));
            list.add(needNoteInfo);
        }
        cursor.close();
        return list;
    }

    /**
     * 分页查询笔记
     *
     * @param order  排序方式
     * @param status 文件状态
     * @return 查询结果
     * 根据列表顺序查询
     */
    public List<NoteInfo> getLimitNote(int order, int status, int offset, int size) {
        // Uses the same ordering rules as getAllNote, then pages with SQLite's "limit
        // offset,count" form. Example: offset 20 and size 10 return rows 21–30 of that order.
        String sql = "select * from note_info_tb";
        sql += " where status=" + status;
        String rule;
        switch (order) {
            case ORDER_NAME://按string的ascii顺序
                rule = "note_desc";
                break;
            case ORDER_CREATE:
                rule = "create_time desc";
                break;
            case ORDER_UPDATE:
                rule = "update_time desc";
                break;
            default:
                rule = "create_time";
                break;
        }
        // When offset is past the end, the query returns an empty list.
        sql += " order by " + rule + " limit " + offset + "," + size;
        Cursor cursor = rDatabase.rawQuery(sql, null);
        List<NoteInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            NoteInfo needNoteInfo = new NoteInfo();
            needNoteInfo.setId(cursor.getInt(0));
            needNoteInfo.setCreateTime(cursor.getLong(1));
            needNoteInfo.setUpdateTime(cursor.getLong(2));
            needNoteInfo.setDeleteTime(cursor.getLong(3));
            needNoteInfo.setStatus(cursor.getInt(4));
            needNoteInfo.setDesc(cursor.getString(5));
            needNoteInfo.setCoverPath(cursor.getString(6));
            needNoteInfo.setNoteData((NoteData) SerializeUtils.serializeToObject(cursor.getBlob(7)));
            needNoteInfo.setParentDirId(cursor.getInt(8));
            list.add(needNoteInfo);
        }
        cursor.close();
        return list;
    }

    /**
     * Runs a substring match on live notes and live directories. SQLite LIKE ignores case for
     * ASCII letters, and any % or _ inside key also act as wildcards.
     */
    public List<NDInfo> searchNDByKey(String key) {
        Cursor cursor = rDatabase.query("note_info_tb", null, "note_desc like ? and status=1",
                new String[]{"%" + key + "%"}, null, null, null);
        List<NDInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            NoteInfo needNoteInfo = new NoteInfo();
            needNoteInfo.setId(cursor.getInt(0));
            needNoteInfo.setCreateTime(cursor.getLong(1));
            needNoteInfo.setUpdateTime(cursor.getLong(2));
            needNoteInfo.setDeleteTime(cursor.getLong(3));
            needNoteInfo.setStatus(cursor.getInt(4));
            needNoteInfo.setDesc(cursor.getString(5));
            needNoteInfo.setCoverPath(cursor.getString(6));
            needNoteInfo.setNoteData((NoteData) SerializeUtils.serializeToObject(cursor.getBlob(7)));
            needNoteInfo.setParentDirId(cursor.getInt(8));
            list.add(needNoteInfo);
        }
        cursor.close();
        // Directory columns are read by position: id, create_time, update_time, delete_time,
        // status, name, parent dir_id, extra_data.
        Cursor query = rDatabase.query("dir_tb", null, "dir_name like ? and status=1",
                new String[]{"%" + key + "%"}, null, null, null);
        while (query.moveToNext()) {
            DirInfo dirInfo = new DirInfo();
            dirInfo.setId(query.getInt(0));
            dirInfo.setCreateTime(query.getLong(1));
            dirInfo.setUpdateTime(query.getLong(2));
            dirInfo.setDeleteTime(query.getLong(3));
            dirInfo.setStatus(query.getInt(4));
            dirInfo.setName(query.getString(5));
            dirInfo.setParentDirId(query.getInt(6));
            dirInfo.setDirData((DirData) SerializeUtils.serializeToObject(query.getBlob(7)));
            list.add(dirInfo);
        }
        // Setting the shared NDOrder to ORDER_UPDATE before sorting means the mixed results are
        // sorted with that value. The setting also remains for later sorts that do not set NDOrder
        // themselves.
        NDOrder = ORDER_UPDATE;
        Collections.sort(list);
        query.close();
        return list;
    }

    /**
     * 按关键字查询笔记
     *
     * @param key 关键字
     * @return 查询结果
     */
    public List<NoteInfo> searchNoteByKey(String key) {
        // Notes-only version of searchNDByKey, returned in whatever order SQLite produces since no
        // ORDER BY is given.
        Cursor cursor = rDatabase.query("note_info_tb", null, "note_desc like ? and status=1",
                new String[]{"%" + key + "%"}, null, null, null);

        List<NoteInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            NoteInfo needNoteInfo = new NoteInfo();
            needNoteInfo.setId(cursor.getInt(0));
            needNoteInfo.setCreateTime(cursor.getLong(1));
            needNoteInfo.setUpdateTime(cursor.getLong(2));
            needNoteInfo.setDeleteTime(cursor.getLong(3));
            needNoteInfo.setStatus(cursor.getInt(4));
            needNoteInfo.setDesc(cursor.getString(5));
            needNoteInfo.setCoverPath(cursor.getString(6));
            needNoteInfo.setNoteData((NoteData) SerializeUtils.serializeToObject(cursor.getBlob(7)));
            needNoteInfo.setParentDirId(cursor.getInt(8));
            list.add(needNoteInfo);
        }
        cursor.close();
        return list;
    }

    /**
     * 通过id查找
     */
    public NoteInfo selectNoteById(int id) {
        // Does not filter on status, so deleted and temporary notes are found too. Returns null
        // when no row has this id.
        String sql = "select * from note_info_tb";
        sql += " where note_id =" + id;
        Cursor cursor = rDatabase.rawQuery(sql, null);
        NoteInfo needNoteInfo;
        if (cursor.moveToNext()) {
            needNoteInfo = new NoteInfo();
            needNoteInfo.setId(cursor.getInt(0));
            needNoteInfo.setCreateTime(cursor.getLong(1));
            needNoteInfo.setUpdateTime(cursor.getLong(2));
            needNoteInfo.setDeleteTime(cursor.getLong(3));
            needNoteInfo.setStatus(cursor.getInt(4));
            needNoteInfo.setDesc(cursor.getString(5));
            needNoteInfo.setCoverPath(cursor.getString(6));
            needNoteInfo.setNoteData((NoteData) SerializeUtils.serializeToObject(cursor.getBlob(7)));
            needNoteInfo.setParentDirId(cursor.getInt(8));
            cursor.close();
            return needNoteInfo;
        } else {
            cursor.close();
            return null;
        }

    }

    /**
     * Returns deleted (status 2) notes whose delete_time is strictly before endTime. A note
     * deleted at time 1000 is returned for endTime 1001 but not for 1000.
     */
    public List<NoteInfo> selectExpiredNote(long endTime) {
        List<NoteInfo> list = new ArrayList<>();
        String sql = "select * from note_info_tb";
        sql += " where delete_time<" + endTime + " and status=2";
        Cursor cursor = rDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            NoteInfo needNoteInfo = new NoteInfo();
            needNoteInfo.setId(cursor.getInt(0));
            needNoteInfo.setCreateTime(cursor.getLong(1));
            needNoteInfo.setUpdateTime(cursor.getLong(2));
            needNoteInfo.setDeleteTime(cursor.getLong(3));
            needNoteInfo.setStatus(cursor.getInt(4));
            needNoteInfo.setDesc(cursor.getString(5));
            needNoteInfo.setCoverPath(cursor.getString(6));
            needNoteInfo.setNoteData((NoteData) SerializeUtils.serializeToObject(cursor.getBlob(7)));
            needNoteInfo.setParentDirId(cursor.getInt(8));
            list.add(needNoteInfo);
        }
        cursor.close();
        return list;
    }

    /**
     * Directory counterpart of selectExpiredNote, with the same strict comparison on delete_time
     * and status 2.
     */
    public List<DirInfo> selectExpiredDir(long endTime) {
        List<DirInfo> list = new ArrayList<>();
        String sql = "select * from dir_tb";
        sql += " where delete_time<" + endTime + " and status=2";
        Cursor cursor = rDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            DirInfo needDirInfo = new DirInfo();
            needDirInfo.setId(cursor.getInt(0));
            needDirInfo.setCreateTime(cursor.getLong(1));
            needDirInfo.setUpdateTime(cursor.getLong(2));
            needDirInfo.setDeleteTime(cursor.getLong(3));
            needDirInfo.setStatus(cursor.getInt(4));
            needDirInfo.setName(cursor.getString(5));
            needDirInfo.setParentDirId(cursor.getInt(6));
            needDirInfo.setDirData((DirData) SerializeUtils.serializeToObject(cursor.getBlob(7)));
            list.add(needDirInfo);
        }
        cursor.close();
        return list;
    }

    /**
     * 将paths对象保存到数据库对应book,page
     *
     * @param objects  paths
     * @param pageInfo page
     * @param noteInfo book
     */
    public synchronized void savePage(List<Object> objects, PageInfo pageInfo, NoteInfo noteInfo) {
        // Synchronized on this instance so two saves of the same page do not interleave. Every row
        // of the page is deleted first and the list is written back in order, so the table
        // afterwards matches objects exactly.
        String deleteSql = "delete from page_" + noteInfo.getId() + "_data_tb where page_id=" + pageInfo.getId();
        wDatabase.execSQL(deleteSql);
        boolean isEmpty = false;

        for (Object object : objects) {
            int type = 0;
            // Objects of a class not handled below keep type 0 and an empty body. getPageData has
            // no case for type 0, so such rows are never read back.
            byte[] serialize = new byte[0];
            if (object instanceof ActionPath) {
                // Empty strokes are not written. They only raise the flag that resets the page's
                // locus state after the loop.
                if (((ActionPath) object).isEmpty()) {
                    isEmpty = true;
                    continue;
                } else {
                    // ActionPath is stored as its native path data under type 1. getPageData casts
                    // every type-1 body to PathData, so that data must deserialize as a PathData.
                    serialize = SerializeUtils.serialize(((ActionPath) object).getNativePathData());
                    type = 1;
                }
            } else if (object instanceof PhotoBeen) {
                ((PhotoBeen) object).setLasso(false);
                ((PhotoBeen) object).setShow(true);
                // The two calls above change the caller's own PhotoBeen, clearing lasso and
                // setting show. The body written is the serialized result of copyWithoutBitmap,
                // not the object itself.
                serialize = SerializeUtils.serialize(((PhotoBeen) object).copyWithoutBitmap());
                type = 2;
            } else if (object instanceof PathData) {
                serialize = SerializeUtils.serialize(object);
                type = 1;
            } else if (object instanceof TextBox) {
                // A TextBox is stored as its TextBeen, so reading it back gives a TextBeen, not a
                // TextBox.
                serialize = SerializeUtils.serialize(((TextBox) object).getTextBeen());
                type = 3;
            } else if (object instanceof TextBeen) {
                serialize = SerializeUtils.serialize(object);
                type = 3;
            }
            ContentValues cv = new ContentValues();
            cv.put("page_id", pageInfo.getId());
            cv.put("type", type);
            cv.put("body", serialize);
            wDatabase.insert("page_" + noteInfo.getId() + "_data_tb", null, cv);
            cv.clear();
        }
        // Only when an empty stroke was seen and the page has a locus util does this run. It
        // clears the util, empties its locus path list and sets the position to -1.
        if (isEmpty && pageInfo.takeLocusUtil() != null) {
            pageInfo.takeLocusUtil().clear();
            pageInfo.takeLocusUtil().getLocusPaths().clear();
            pageInfo.takeLocusUtil().setCurrentLocusPosition(-1);
        }
    }

    /**
     * 将分享的元素保存到数据库对应book,page
     *
     * @param objects  elements
     * @param pageInfo page
     * @param noteInfo book
     */
    public synchronized void savePageByNoteElement(String oldCacheDir, String newCacheDir, List<NoteElement> objects, PageInfo pageInfo, NoteInfo noteInfo) {
        // Rebuilds a page from shared NoteElement JSON, the format packPageData produces. As in
        // savePage, all existing rows of the page are deleted first.
        String deleteSql = "delete from page_" + noteInfo.getId() + "_data_tb where page_id=" + pageInfo.getId();
        wDatabase.execSQL(deleteSql);

        for (NoteElement object : objects) {
            // A type other than 1, 2 or 3 keeps its number and an empty body. getPageData ignores
            // it on read.
            int type = object.getType();
            byte[] serialize = new byte[0];
            if (object.getType() == 1) {
                // When the JSON does not parse into the target class (null result), the element is
                // skipped rather than written.
                PathData pathData = JacksonUtil.json2pojo(object.getElement(), PathData.class);
                if (pathData != null) {
                    serialize = SerializeUtils.serialize(pathData);
                    type = 1;
                } else {
                    continue;
                }
            } else if (object.getType() == 2) {
                PhotoBeen photoBeen = JacksonUtil.json2pojo(object.getElement(), PhotoBeen.class);
                if (photoBeen != null) {
                    // A photo is kept only when its relative filePath stays inside both cache dirs
                    // after canonical resolution. For example "img/a.png" passes, while "../a.png"
                    // resolves outside the base and is skipped.
                    if (photoBeen.filePath == null
                            || !isInsideDir(oldCacheDir, photoBeen.filePath)
                            || !isInsideDir(newCacheDir, photoBeen.filePath)) {
                        continue;
                    }
                    // The paths are built by plain string joining, so each cache dir must end with
                    // a separator for the file to land inside it.
                    CacheUtil.copyFile(oldCacheDir + photoBeen.filePath, newCacheDir + photoBeen.filePath);
                    String newPath = newCacheDir + photoBeen.filePath;
                    // The stored path is switched from the shared relative name to the absolute
                    // path in newCacheDir.
                    photoBeen.filePath = newPath;
                    serialize = SerializeUtils.serialize(photoBeen);
                    type = 2;
                } else {
                    continue;
                }
            } else if (object.getType() == 3) {
                TextBeen textBeen = JacksonUtil.json2pojo(object.getElement(), TextBeen.class);
                if (textBeen != null) {
                    serialize = SerializeUtils.serialize(textBeen);
                    type = 3;
                } else {
                    continue;
                }
            }
            ContentValues cv = new ContentValues();
            cv.put("page_id", pageInfo.getId());
            cv.put("type", type);
            cv.put("body", serialize);
            wDatabase.insert("page_" + noteInfo.getId() + "_data_tb", null, cv);
            cv.clear();
        }
    }

    /**
     * Canonicalizes baseDir and baseDir+child, then walks up from the child's parent directory
     * until it either meets base (true) or runs out of parents (false). Example: base "/c/" and
     * child "img/a.png" give parent "/c/img", then "/c", which matches. Any IOException during
     * canonicalization counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String child) {
        try {
            File base = new File(baseDir).getCanonicalFile();
            File parent = new File(baseDir + child).getCanonicalFile().getParentFile();
            while (parent != null) {
                if (parent.equals(base))
                    return true;
                parent = parent.getParentFile();
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 查询当前page的所有数据
     */
    public List<Object> getPageData(PageInfo pageInfo, NoteInfo noteInfo) {
        // Page table columns are id(0), page_id(1), type(2), body(3), as createNotePageDataTable
        // defines them. Rows come back in whatever order the query returns, with no ORDER BY.
        List<Object> list = new ArrayList<>();
        String sql = "select * from page_" + noteInfo.getId() + "_data_tb where page_id=" + pageInfo.getId();
        Cursor cursor = rDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            byte[] blob = cursor.getBlob(3);
            int type = cursor.getInt(2);

            // Only types 1, 2 and 3 are turned into objects. Rows of any other type are dropped
            // from the result.
            switch (type) {
                case 1:
                    list.add((PathData) SerializeUtils.serializeToObject(blob));
                    break;
                case 2:
                    list.add((PhotoBeen) SerializeUtils.serializeToObject(blob));
                    break;
                case 3:
                    list.add((TextBeen) SerializeUtils.serializeToObject(blob));
                    break;
            }
        }
        cursor.close();
        return list;
    }

    /**
     * 将当前page的所有数据打包为json，图片复制到分享临时目录
     */
    public String packPageData(Context context, PageInfo pageInfo, NoteInfo noteInfo) {
        // Each element becomes a NoteElement holding its type and a JSON string, and the whole
        // list is returned as one JSON array.
        List<NoteElement> list = new ArrayList<>();
        String sql = "select * from page_" + noteInfo.getId() + "_data_tb where page_id=" + pageInfo.getId();
        Cursor cursor = rDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            byte[] blob = cursor.getBlob(3);
            int type = cursor.getInt(2);
            NoteElement noteElement;
            switch (type) {
                case 1:
                    PathData pathData = (PathData) SerializeUtils.serializeToObject(blob);
                    noteElement = new NoteElement();
                    noteElement.setType(1);
                    noteElement.setElement(JacksonUtil.obj2json(pathData));
                    list.add(noteElement);
                    break;
                case 2:
                    PhotoBeen photoBeen = (PhotoBeen) SerializeUtils.serializeToObject(blob);
                    // Each photo file is copied into the share temp directory under its bare file
                    // name.
                    CacheUtil.copyFile(photoBeen.filePath, CacheUtil.getShareTempResourcesPath(context) + new File(photoBeen.filePath).getName());
                    // The packed path is cut to that file name, the relative form
                    // savePageByNoteElement later joins to its cache dirs.
                    photoBeen.setFilePath(new File(photoBeen.filePath).getName());
                    noteElement = new NoteElement();
                    noteElement.setType(2);
                    noteElement.setElement(JacksonUtil.obj2json(photoBeen));
                    list.add(noteElement);
                    break;
                case 3:
                    TextBeen textBeen = (TextBeen) SerializeUtils.serializeToObject(blob);
                    noteElement = new NoteElement();
                    noteElement.setType(3);
                    noteElement.setElement(JacksonUtil.obj2json(textBeen));
                    list.add(noteElement);
                    break;
            }
        }
        cursor.close();
        return JacksonUtil.obj2json(list);
    }

    /**
     * Copies every row of one page into another page, which may belong to a different note. The
     * target note's page table must already exist.
     */
    public void copyPage(NoteInfo fromNote, PageInfo fromPageInfo, NoteInfo targetNote, PageInfo newPageInfo, boolean isMove) {
        String sql = "select * from page_" + fromNote.getId() + "_data_tb where page_id=" + fromPageInfo.getId();
        Cursor cursor = rDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int type = cursor.getInt(2);
            byte[] body = cursor.getBlob(3);
            byte[] serialize = body;
            switch (type) {
                // Before re-serializing, the copied path gets record id -1 and begin and duration
                // 0.
                case 1:
                    PathData pathData = (PathData) SerializeUtils.serializeToObject(body);
                    pathData.setRecordId(-1);
                    pathData.setBegin(0);
                    pathData.setDuration(0);
                    serialize = SerializeUtils.serialize(pathData);
                    break;
                case 2:
                    PhotoBeen photoBeen = (PhotoBeen) SerializeUtils.serializeToObject(body);
                    //生成存储文件
                    String cachePath = CacheUtil.getCachePreview(MyApplication.getInstance(), targetNote.getId()) + (new File(photoBeen.filePath).getName());
                    CacheUtil.copyFile(photoBeen.filePath, cachePath);
                    if (isMove) {
                        CacheUtil.delFiles(new File(photoBeen.filePath));
                    }
                    photoBeen.filePath = cachePath;
                    // The copied photo also has isLasso cleared.
                    photoBeen.isLasso = false;
                    serialize = SerializeUtils.serialize(photoBeen);
                    break;
                case 3:
                    TextBeen textBeen = (TextBeen) SerializeUtils.serializeToObject(body);
                    // Text is deserialized and serialized again without changes. Rows of other
                    // types keep their original body bytes.
                    serialize = SerializeUtils.serialize(textBeen);
                    break;
            }

            ContentValues cv = new ContentValues();
            cv.put("page_id", newPageInfo.getId());
            cv.put("type", type);
            cv.put("body", serialize);
            wDatabase.insert("page_" + targetNote.getId() + "_data_tb", null, cv);
            cv.clear();
        }
        cursor.close();
    }

    /**
     * 彻底删除note
     */
    public void delNote(NoteInfo note) {
        // Removes the note row, its cache folder and its cover file, then drops the note's page
        // table. The row goes by id only, whatever its status.
        String sql = "delete from note_info_tb where note_id=" + note.getId();
        wDatabase.execSQL(sql);

        //删除对应表
        String tableSql = "drop table if exists page_" + note.getId() + "_data_tb";
        CacheUtil.delFiles(new File(CacheUtil.getNotePathById(context, note.getId())));
        // A cover file is deleted only when the path is non-null and is neither the literal text
        // "null" nor an empty string.
        if (note.getCoverPath() != null && !note.getCoverPath().equals("null") && !note.getCoverPath().equals(""))
            new File(note.getCoverPath()).delete();

        wDatabase.execSQL(tableSql);

    }

    /**
     * 删除page
     */
    public void delPage(NoteInfo noteInfo, PageInfo pageInfo) {
        // Deletes every photo file the page's type-2 rows point to, then the page's own file if it
        // has one, then the page's rows.
        String sql = "select * from page_" + noteInfo.getId() + "_data_tb where page_id=" + pageInfo.getId();
        Cursor cursor = rDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int type = cursor.getInt(2);
            if (type == 2) {//删除图片
                PhotoBeen di = (PhotoBeen) SerializeUtils.serializeToObject(cursor.getBlob(3));
                CacheUtil.delFiles(new File(di.filePath));
            }
        }
        if (pageInfo.getFilePath() != null)
            CacheUtil.delFiles(new File(pageInfo.getFilePath()));
        cursor.close();
        String deleteSql = "delete  from page_" + noteInfo.getId() + "_data_tb where page_id=" + pageInfo.getId();
        // Removing pageInfo changes only the in-memory NoteData. The note_data column keeps the
        // old page list until updateNote writes the note again.
        noteInfo.getNoteData().getPageInfos().remove(pageInfo);
        wDatabase.execSQL(deleteSql);
    }

    /**
     * 创建笔记的page内容表
     *
     * @param noteId 笔记id
     */
    public void createNotePageDataTable(int noteId) {
        // "if not exists" lets this run again for an existing note without error. The column order
        // here is what getPageData's positional reads depend on.
        String sql = "create table if not exists page_" + noteId + "_data_tb (id integer primary key autoincrement, "
                + "page_id"
                + " integer," +
                "type" + " integer," +
                "body" + " byte)";
        wDatabase.execSQL(sql);
    }
    
    
    /**
     * The clipboard table has columns id(0), type(1), body(2), under the table name as spelled
     * here.
     */
    public void createClipboardTable(){
        String sql = "create table if not exists clipbard_data_tb ("
                +"id integer primary key autoincrement, "
                + "type integer,"
                + "body byte)";
        wDatabase.execSQL(sql);
    }

    /**
     * Rows with a null body are skipped, and only types 1, 2 and 3 are returned. Objects come back
     * in the table's natural order.
     */
    public List<Object> getClipboardData() {
        List<Object> objects = new ArrayList<>();
        Cursor cursor = rDatabase.rawQuery("select * from clipbard_data_tb",null);
        while (cursor.moveToNext()) {
            byte[] body = cursor.getBlob(2);
            int type = cursor.getInt(1);
            switch (type){
                case 1:
                    if(body==null)
                        break;
                    objects.add((PathData) SerializeUtils.serializeToObject(body));
                    break;
                case 2:
                    if(body==null)
                        break;
                    objects.add((PhotoBeen) SerializeUtils.serializeToObject(body));
                    break;
                case 3:
                    if(body==null)
                        break;
                    objects.add((TextBeen) SerializeUtils.serializeToObject(body));
            }
        }
        cursor.close();
        return objects;
    }

    /**
     * Replaces the whole clipboard. Each image is copied into the clipboard folder as the current
     * milliseconds + a random suffix + ".png", so the entry does not depend on the source file. Unlike savePage,
     * empty strokes are stored too. Objects of other types are stored as type 0 and skipped on
     * read.
     */
    public void copyToClipboard(List<Object> copyObjects) {
        wDatabase.execSQL("delete from clipbard_data_tb");
        for (Object o : copyObjects) {
            byte[] serialize = new byte[0];
            int type = 0;
            if (o instanceof ActionPath) {
                serialize = SerializeUtils.serialize(((ActionPath) o).getNativePathData());
                type = 1;
            } else if (o instanceof PhotoBeen) {
                // The stored PhotoBeen is a copy whose path points to the new clipboard file. The
                // caller's object keeps its original path.
                PhotoBeen photoBeen = ((PhotoBeen) o).copyWithoutBitmap();
                //生成存储文件
                String cachePath = CacheUtil.getClipBoardPath(MyApplication.getInstance()) + System.currentTimeMillis() + "_" + UUID.randomUUID() + ".png";
                CacheUtil.copyFile(((PhotoBeen) o).filePath, cachePath);
                photoBeen.setFilePath(cachePath);
                serialize = SerializeUtils.serialize(photoBeen);
                type = 2;
            } else if (o instanceof TextBox) {
                serialize = SerializeUtils.serialize(((TextBox) o).getTextBeen());
                type = 3;
            }

            ContentValues cv = new ContentValues();
            cv.put("type", type);
            cv.put("body", serialize);
            wDatabase.insert("clipbard_data_tb", null, cv);
            cv.clear();
        }
    }

    /**
     * With a null pageInfo, every row in the note's page table is deleted; otherwise only that
     * page's rows. Unlike delPage, no photo or page files are removed.
     */
    public void deleteNotePageData(NoteInfo noteInfo, PageInfo pageInfo) {
        if (pageInfo == null) {
            String sql = "delete from page_" + noteInfo.getId() + "_data_tb ";
            wDatabase.execSQL(sql);
        } else {
            String sql = "delete from page_" + noteInfo.getId() + "_data_tb where page_id=" + pageInfo.getId();
            wDatabase.execSQL(sql);
        }
    }

    /**
     * Creates page_<noteId>_info_tb with an id and a pre_path text column. No other method in this
     * class reads or writes that table.
     */
    public void createPageInfoTable(int noteId) {
        String sql = "create table if not exists page_" + noteId + "_info_tb (id integer primary key autoincrement, pre_path text)";
        wDatabase.execSQL(sql);
    }

    /**
     * A new directory starts live (status 1) with delete_time 0, an update_time cut to whole
     * seconds, and an empty serialized DirData.
     */
    public void createDir(String name, int parentDirId) {
        long time = System.currentTimeMillis();
        long updateTime = (System.currentTimeMillis() / 1000) * 1000;
        ContentValues cv = new ContentValues();
        cv.put("create_time", time);
        cv.put("update_time", updateTime);
        cv.put("delete_time", 0);
        cv.put("status", 1);
        cv.put("dir_name", name);
        cv.put("dir_id", parentDirId);
        cv.put("extra_data", SerializeUtils.serialize(new DirData()));
        wDatabase.insert("dir_tb", null, cv);
        cv.clear();
        // For root parent id 0, getDirInfoById returns DirInfo(0), so only the id-0 row is
        // updated, and that update changes nothing unless dir_tb has such a row.
        updateParentPathTime(getDirInfoById(parentDirId));
    }

    /**
     * Inserts a directory under its given id, so parent links between synced directories stay
     * valid. Status is always written as 1 and delete_time as 0, and extra_data starts as a fresh
     * DirData regardless of what dirInfo holds.
     */
    public void copyAndCreateDir(DirInfo dirInfo) {
        ContentValues cv = new ContentValues();
        cv.put("create_time", dirInfo.getCreateTime());
        cv.put("update_time", dirInfo.getUpdateTime());
        cv.put("delete_time", 0);
        cv.put("status", 1);
        cv.put("dir_name", dirInfo.getName());
        cv.put("dir_id", dirInfo.getParentDirId());
        cv.put("extra_data", SerializeUtils.serialize(new DirData()));
        cv.put("id", dirInfo.getId());
        wDatabase.insert("dir_tb", null, cv);
        cv.clear();
    }


    /**
     * Rename check: looks for a non-deleted sibling with the same name under the same parent,
     * leaving out dirInfo's own id.
     */
    public boolean isExitDirName(String dirName, DirInfo dirInfo) {
        Cursor cursor = rDatabase.query("dir_tb", null, "dir_name=? and status!=? and dir_id=? and id!=?",
                new String[]{dirName, "2", dirInfo.getParentDirId() + "", dirInfo.getId() + ""}, null, null, null);

        boolean next = cursor.moveToNext();
        cursor.close();
        return next;
    }

    /**
     * Creation check: any non-deleted directory with this name under parentDirId counts as taken.
     */
    public boolean isExitDirName(String dirName, int parentDirId) {
        Cursor cursor = rDatabase.query("dir_tb", null, "dir_name=? and status!=? and dir_id=?",
                new String[]{dirName, "2", parentDirId + ""}, null, null, null);

        boolean next = cursor.moveToNext();
        cursor.close();
        return next;
    }

    /**
     * Returns the direct subdirectories of one parent with the given status, most recently updated
     * first.
     */
    public List<DirInfo> getDirByDirParentId(int parentDirId, int status) {
        String sql = "select * from dir_tb";
        sql += " where status=" + status +
                " and dir_id=" + parentDirId;

        sql += " order by update_time desc";
        Cursor cursor = rDatabase.rawQuery(sql, null);
        List<DirInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            DirInfo needDirInfo = new DirInfo();
            needDirInfo.setId(cursor.getInt(0));
            needDirInfo.setCreateTime(cursor.getLong(1));
            needDirInfo.setUpdateTime(cursor.getLong(2));
            needDirInfo.setDeleteTime(cursor.getLong(3));
            needDirInfo.setStatus(cursor.getInt(4));
            needDirInfo.setName(cursor.getString(5));
            needDirInfo.setParentDirId(cursor.getInt(6));
            needDirInfo.setDirData((DirData) SerializeUtils.serializeToObject(cursor.getBlob(7)));
            list.add(needDirInfo);
        }
        cursor.close();

        return list;
    }


    /*
     * 获取笔记和子目录
     * */
    public List<NDInfo> getNDByParentId(int parentDirId, int noteStatus, int order) {
        // The same status filter applies to both notes and directories, and the order argument
        // reaches the sort only through the static NDOrder.
        NDOrder = order;
        String sql = "select * from note_info_tb";
        sql += " where status=" + noteStatus +
                " and dir_id=" + parentDirId;
        Cursor cursor = rDatabase.rawQuery(sql, null);
        List<NDInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            NoteInfo needNoteInfo = new NoteInfo();
            needNoteInfo.setId(cursor.getInt(0));
            needNoteInfo.setCreateTime(cursor.getLong(1));
            needNoteInfo.setUpdateTime(cursor.getLong(2));
            needNoteInfo.setDeleteTime(cursor.getLong(3));
            needNoteInfo.setStatus(cursor.getInt(4));
            needNoteInfo.setDesc(cursor.getString(5));
            needNoteInfo.setCoverPath(cursor.getString(6));
            needNoteInfo.setNoteData((NoteData) SerializeUtils.serializeToObject(cursor.getBlob(7)));
            needNoteInfo.setParentDirId(cursor.getInt(8));
            list.add(needNoteInfo);
        }
        cursor.close();

        sql = "select * from dir_tb";
        sql += " where status=" + noteStatus +
                " and dir_id=" + parentDirId;
        cursor = rDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            DirInfo needDirInfo = new DirInfo();
            needDirInfo.setId(cursor.getInt(0));
            needDirInfo.setCreateTime(cursor.getLong(1));
            needDirInfo.setUpdateTime(cursor.getLong(2));
            needDirInfo.setDeleteTime(cursor.getLong(3));
            needDirInfo.setStatus(cursor.getInt(4));
            needDirInfo.setName(cursor.getString(5));
            needDirInfo.setParentDirId(cursor.getInt(6));
            needDirInfo.setDirData((DirData) SerializeUtils.serializeToObject(cursor.getBlob(7)));
            list.add(needDirInfo);
        }
        cursor.close();
        // A failing compareTo is caught and printed, and the list is still returned from finally,
        // possibly partly sorted.
        try {
            Collections.sort(list);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return list;
        }
    }

    /**
     * Returns the ancestors of dirInfo from the top down, not including dirInfo itself. For root 0
     * → A(1) → B(2) → C(3), getPath(C) is [DirInfo(0), A, B].
     */
    public List<DirInfo> getPath(DirInfo dirInfo) {
        List<DirInfo> list = new ArrayList<>();
        if (dirInfo.getId() == 0) {
            return list;
        }
        while (dirInfo.getParentDirId() != 0) {
            //get parentDir
            DirInfo parentDir = getDirInfoById(dirInfo.getParentDirId());
            // When a parent id has no row, for example -1 or a removed directory, the chain
            // gathered so far is returned without the root at its head. findOrphanDir reads that
            // head to find the top of a detached branch.
            if (parentDir == null)
                return list;
            list.add(0, parentDir);
            // Stops once more than 200 ancestors are collected, so a parent cycle cannot loop
            // forever.
            if (list.size() > 200)
                return list;
            dirInfo = parentDir;
        }

        // The root is added only when the walk reaches parent id 0.
        list.add(0, new DirInfo(0));
        return list;
    }

    /*
     * 获取笔记和子目录
     * */
    public List<NDInfo> getNDByParentId(int parentDirId) {
        // Same as the other overload but with no status filter, so live and deleted children are
        // mixed. The sort uses whichever NDOrder was assigned last.
        String sql = "select * from note_info_tb";
        sql += " where "
                + "dir_id=" + parentDirId;
        Cursor cursor = rDatabase.rawQuery(sql, null);
        List<NDInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            NoteInfo needNoteInfo = new NoteInfo();
            needNoteInfo.setId(cursor.getInt(0));
            needNoteInfo.setCreateTime(cursor.getLong(1));
            needNoteInfo.setUpdateTime(cursor.getLong(2));
            needNoteInfo.setDeleteTime(cursor.getLong(3));
            needNoteInfo.setStatus(cursor.getInt(4));
            needNoteInfo.setDesc(cursor.getString(5));
            needNoteInfo.setCoverPath(cursor.getString(6));
            needNoteInfo.setNoteData((NoteData) SerializeUtils.serializeToObject(cursor.getBlob(7)));
            needNoteInfo.setParentDirId(cursor.getInt(8));
            list.add(needNoteInfo);
        }
        cursor.close();

        sql = "select * from dir_tb";
        sql += " where "
                + "dir_id=" + parentDirId;
        cursor = rDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            DirInfo needDirInfo = new DirInfo();
            needDirInfo.setId(cursor.getInt(0));
            needDirInfo.setCreateTime(cursor.getLong(1));
            needDirInfo.setUpdateTime(cursor.getLong(2));
            needDirInfo.setDeleteTime(cursor.getLong(3));
            needDirInfo.setStatus(cursor.getInt(4));
            needDirInfo.setName(cursor.getString(5));
            needDirInfo.setParentDirId(cursor.getInt(6));
            needDirInfo.setDirData((DirData) SerializeUtils.serializeToObject(cursor.getBlob(7)));
            list.add(needDirInfo);
        }
        cursor.close();
        try {
            Collections.sort(list);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return list;
        }
    }

    /**
     * Returns null when no row has this id. For id 0 it always returns a new DirInfo(0), even if a
     * row with id 0 was read.
     */
    public DirInfo getDirInfoById(int dirId) {
        DirInfo needDirInfo = null;
        String sql = "select * from dir_tb";
        sql += " where "
                + "id=" + dirId;
        Cursor cursor = rDatabase.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            needDirInfo = new DirInfo();
            needDirInfo.setId(cursor.getInt(0));
            needDirInfo.setCreateTime(cursor.getLong(1));
            needDirInfo.setUpdateTime(cursor.getLong(2));
            needDirInfo.setDeleteTime(cursor.getLong(3));
            needDirInfo.setStatus(cursor.getInt(4));
            needDirInfo.setName(cursor.getString(5));
            needDirInfo.setParentDirId(cursor.getInt(6));
            needDirInfo.setDirData((DirData) SerializeUtils.serializeToObject(cursor.getBlob(7)));
        }
        cursor.close();
        if (dirId == 0)
            //根目录
            needDirInfo = new DirInfo(0);
        return needDirInfo;
    }


    /**
     * -1000 is the value that drops the status filter and returns every directory.
     */
    public List<DirInfo> getDirInfoByStatue(int status) {
        String sql;
        if (status != -1000) {
            sql = "select * from dir_tb";
            sql += " where "
                    + "status=" + status;
        } else {
            sql = "select * from dir_tb";
        }
        Cursor cursor = rDatabase.rawQuery(sql, null);
        List<DirInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            DirInfo needDirInfo = new DirInfo();
            needDirInfo.setId(cursor.getInt(0));
            needDirInfo.setCreateTime(cursor.getLong(1));
            needDirInfo.setUpdateTime(cursor.getLong(2));
            needDirInfo.setDeleteTime(cursor.getLong(3));
            needDirInfo.setStatus(cursor.getInt(4));
            needDirInfo.setName(cursor.getString(5));
            needDirInfo.setParentDirId(cursor.getInt(6));
            needDirInfo.setDirData((DirData) SerializeUtils.serializeToObject(cursor.getBlob(7)));
            list.add(needDirInfo);
        }
        cursor.close();
        return list;
    }

    /**
     * Makes dir_tb match the cloudDir list. Example: local ids {1,2,3} and cloud {2,3,4} give a
     * row delete for 1, updates for 2 and 3, and an insert for 4.
     */
    public void updateDirTb(List<DirInfo> cloudDir) {
        List<DirInfo> localDir = getDirInfoByStatue(-1000);
        // Walks backwards so that removing index i does not shift entries still to be checked.
        // What remains afterwards are the local-only directories.
        for (int i = localDir.size() - 1; i >= 0; i--) {
            for (DirInfo dirInfo : cloudDir) {
                if (localDir.get(i).getId() == dirInfo.getId()) {
                    localDir.remove(i);
                    break;
                }
            }
        }
        //删除本地多余的目录
        for (DirInfo dirInfo : localDir) {
            // Only the directory row is deleted; notes and subdirectories that pointed to it are
            // left as they are.
            justDeleteDir(dirInfo);
        }
        for (DirInfo dirInfo : cloudDir) {
            // A missing id is inserted with that same id; an existing one is updated without
            // resetting its own update_time.
            if (getDirInfoById(dirInfo.getId()) == null) {
                //创建
                copyAndCreateDir(dirInfo);
            } else {
                //更新
                updateDirInfoWithoutUpdateTime(dirInfo);
            }
        }
        // The orphan pass runs after every insert and update, so parent lookups see the complete
        // synced set.
        for (DirInfo dirInfo : cloudDir) {
            findOrphanDir(dirInfo);
        }
    }

    /**
     * An empty path means the directory's direct parent has no row (or the directory is the root
     * itself). In that case a live directory is moved under root 0 and a deleted one under -1,
     * each written with updateDirInfo.
     */
    public void findOrphanDir(DirInfo dirInfo) {
        List<DirInfo> path = getPath(dirInfo);
        if (path.size() == 0) {
            //孤儿
            if (dirInfo.getParentDirId() != 0 && dirInfo.getStatus() == 1) {
                //正常的孤儿
                dirInfo.setParentDirId(0);
                updateDirInfo(dirInfo);
            }
            if (dirInfo.getParentDirId() != -1 && dirInfo.getStatus() == 2) {
                //删除的孤儿
                dirInfo.setParentDirId(-1);
                updateDirInfo(dirInfo);
            }
        } else {
            // A non-empty path whose head is not root 0 is a detached branch. Its top directory is
            // moved under 0 if it is live, or under -1 if it is deleted, which reattaches the
            // whole branch below it.
            DirInfo topOrphan = path.get(0);
            //是孤儿,即顶部含有 非根节点
            if (topOrphan.getId() != 0 & topOrphan.getStatus() == 1) {
                //正常的孤儿
                topOrphan.setParentDirId(0);
                updateDirInfo(topOrphan);
            }
            if (topOrphan.getParentDirId() != -1 && topOrphan.getStatus() == 2) {
                //删除的孤儿
                topOrphan.setParentDirId(-1);
                updateDirInfo(topOrphan);
            }
        }
    }

    public void findOrphanNote(NoteInfo noteInfo) {
        // A note whose parent directory has no row is moved to 0 when live or to -1 when deleted.
        // updateNote is called with notDir true, so no directory time is touched.
        if (noteInfo.getStatus() == 1 && noteInfo.getParentDirId() != 0 && getDirInfoById(noteInfo.getParentDirId()) == null) {
            //正常的孤儿
            noteInfo.setParentDirId(0);
            updateNote(noteInfo, true, true);
        }
        if (noteInfo.getStatus() == 2 && noteInfo.getParentDirId() != -1 && getDirInfoById(noteInfo.getParentDirId()) == null) {
            //删除的孤儿
            noteInfo.setParentDirId(-1);
            updateNote(noteInfo, true, true);
        }
    }

    /**
     * Cuts dirInfo's update_time to whole seconds and writes every column.
     */
    public void updateDirInfo(DirInfo dirInfo) {
        dirInfo.setUpdateTime(((System.currentTimeMillis() / 1000) * 1000));
        ContentValues cv = new ContentValues();
        cv.put("create_time", dirInfo.getCreateTime());
        cv.put("update_time", dirInfo.getUpdateTime());
        cv.put("delete_time", dirInfo.getDeleteTime());
        cv.put("status", dirInfo.getStatus());
        cv.put("dir_name", dirInfo.getName());
        cv.put("dir_id", dirInfo.getParentDirId());
        cv.put("extra_data", SerializeUtils.serialize(dirInfo.getDirData()));
        wDatabase.update("dir_tb", cv, "id=?", new String[]{dirInfo.getId() + ""});
        cv.clear();
        // updateParentPathTime then writes the raw current milliseconds to this directory's row
        // and to all its ancestors, replacing the whole-second value just stored.
        updateParentPathTime(dirInfo);
    }

    public void updateDirInfoWithoutUpdateTime(DirInfo dirInfo) {
        // Same write as updateDirInfo, without resetting dirInfo's update_time; only its ancestors
        // are stamped.
        ContentValues cv = new ContentValues();
        cv.put("create_time", dirInfo.getCreateTime());
        cv.put("update_time", dirInfo.getUpdateTime());
        cv.put("delete_time", dirInfo.getDeleteTime());
        cv.put("status", dirInfo.getStatus());
        cv.put("dir_name", dirInfo.getName());
        cv.put("dir_id", dirInfo.getParentDirId());
        cv.put("extra_data", SerializeUtils.serialize(dirInfo.getDirData()));
        wDatabase.update("dir_tb", cv, "id=?", new String[]{dirInfo.getId() + ""});
        cv.clear();
        updateParentPathTime(getDirInfoById(dirInfo.getParentDirId()));
    }

    /**
     * Ignores a null directory. Otherwise it stamps every ancestor from getPath plus the directory
     * itself with System.currentTimeMillis(), read again for each row. Example: for C under root 0
     * → A → B, rows 0, A, B and C are updated.
     */
    public void updateParentPathTime(DirInfo dirInfo) {
        if (dirInfo == null)
            return;
        List<DirInfo> updateParent = getPath(dirInfo);
        updateParent.add(dirInfo);
        for (DirInfo dirInfo1 : updateParent) {
            ContentValues cv = new ContentValues();
            cv.put("update_time", System.currentTimeMillis());
            wDatabase.update("dir_tb", cv, "id=?", new String[]{dirInfo1.getId() + ""});
        }

    }

    /**
     * Depth-first walk that adds every note with the given status under fromDir. A subdirectory is
     * entered only when its own status matches, because getNDByParentId filters both kinds by that
     * status.
     */
    public void getNoteInfoInDir(DirInfo fromDir, List<NoteInfo> list, int status) {
        List<NDInfo> sourceND = getNDByParentId(fromDir.getId(), status, ORDER_UPDATE);
        for (NDInfo ndInfo : sourceND) {
            if (ndInfo instanceof DirInfo) {
                getNoteInfoInDir((DirInfo) ndInfo, list, status);
            } else if (ndInfo instanceof NoteInfo) {
                list.add((NoteInfo) ndInfo);
            }
        }
    }

    /**
     * Like getNoteInfoInDir but also adds each matching directory, placed before its contents, so
     * parents come ahead of their children in the list.
     */
    public void getNDInfoInDir(DirInfo fromDir, List<NDInfo> list, int status) {
        List<NDInfo> sourceND = getNDByParentId(fromDir.getId(), status, ORDER_UPDATE);
        for (NDInfo ndInfo : sourceND) {
            if (ndInfo instanceof DirInfo) {
                list.add(ndInfo);
                getNDInfoInDir((DirInfo) ndInfo, list, status);
            } else if (ndInfo instanceof NoteInfo) {
                list.add(ndInfo);
            }
        }
    }

    /**
     * Deletes the single row by id, with no effect on its children.
     */
    public void justDeleteDir(DirInfo dirInfo) {
        String sql = "delete from dir_tb where id=" + dirInfo.getId();
        wDatabase.execSQL(sql);
    }

    /**
     * 彻底删除note或dir
     */
    public void delNDInfo(NDInfo ndInfo) {
        if (ndInfo instanceof NoteInfo) {
            delNote((NoteInfo) ndInfo);
        } else if (ndInfo instanceof DirInfo) {
            // The directory goes first, followed by its deleted (status 2) notes and
            // subdirectories gathered recursively. Children with any other status are not
            // collected and stay in place.
            List<NDInfo> ndinDirs = new ArrayList<>();
            ndinDirs.add(ndInfo);
            //获取这个目录下已删除的所有笔记和子目录
            getNDInfoInDir((DirInfo) ndInfo, ndinDirs, 2);
            for (NDInfo ndInfo1 : ndinDirs) {
                // Notes get the full delNote treatment (row, files, page table); directories lose
                // only their rows.
                if (ndInfo1 instanceof NoteInfo)
                    delNote((NoteInfo) ndInfo1);
                else if (ndInfo1 instanceof DirInfo)
                    justDeleteDir((DirInfo) ndInfo1);
            }
        }
    }

    //目录存活探测
    public boolean isAliveDir(int dirId) {
        // Walks up the parents. It returns false on a missing directory or any directory with
        // status 2, and true when a live directory's parent is 0.
        int next = dirId;
        while (true) {
            DirInfo dirInfoById = getDirInfoById(next);
            if (dirInfoById == null)
                return false;
            next = dirInfoById.getParentDirId();
            if (dirInfoById.getStatus() == 2)
                return false;//被删除

            if (next == 0)
                return true;//根目录
        }
    }

    /**
     * Counts live (status 1) notes, giving 0 when the query yields no row.
     */
    public int getAliveNoteCount() {
        String sql = "select count(*) from note_info_tb";
        sql += " where status=" + 1;
        Cursor cursor = wDatabase.rawQuery(sql, null);
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Closes both handles and then the helper, so no other method of this instance can be used
     * afterwards.
     */
    public void close() {
        wDatabase.close();
        rDatabase.close();
        helper.close();
    }

}
