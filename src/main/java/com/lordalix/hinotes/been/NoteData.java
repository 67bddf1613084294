/*
 * Serializable state of one note: its ordered pages, its records, id counters for new pages and
 * records, a play position and a few target ids. addPageInfo allocates page ids from maxPageId and
 * applies saved defaults. calculateRecordsArray prunes records whose file is gone,
 * calculateMaxProgress sums record durations, and copy builds a NoteData with lists of its own.
 */
package com.lordalix.hinotes.been;

import android.graphics.Color;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.util.HiUMEvent;
import com.lordalix.hinotes.util.cache.CacheUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoteData implements Serializable {
    /**
     * Changing this value makes notes serialized earlier fail to load with InvalidClassException.
     */
    private final static long serialVersionUID = 10003L;
    List<PageInfo> pageInfos = new ArrayList<>();
    List<RecordBeen> records = new ArrayList<>();
    long currentPlayTime;
    int maxPageId;
    int maxRecordId;
    int targetId;
    int cp;
    int targetDirId;

    public List<PageInfo> getPageInfos() {
        return pageInfos;
    }

    public void setPageInfos(List<PageInfo> pageInfo) {
        this.pageInfos = pageInfo;
    }

    public List<RecordBeen> getRecords() {
        return records;
    }

    public void setRecords(List<RecordBeen> records) {
        this.records = records;
    }

    public int getMaxRecordId() {
        return maxRecordId;
    }

    public int getMaxPageId() {
        return maxPageId;
    }

    public void setMaxPageId(int maxPageId) {
        this.maxPageId = maxPageId;
    }

    public void setMaxRecordId(int maxRecordId) {
        this.maxRecordId = maxRecordId;
    }

    public int getCp() {
        return cp;
    }

    public void setCp(int cp) {
        this.cp = cp;
    }

    public int getTargetDirId() {
        return targetDirId;
    }

    public void setTargetDirId(int targetDirId) {
        this.targetDirId = targetDirId;
    }

    /**
     * Returns the files of records that still exist, in record order, and removes the other
     * records, so after the call the returned list and records line up index by index.
     */
    public List<File> calculateRecordsArray() {
        List<File> list = new ArrayList<>();
        List<RecordBeen> rs = new ArrayList<>();
        // Missing records are gathered first and removed after the loop, so removal does not shift
        // indices during iteration.
        for (int i = 0; i < records.size(); i++) {
            File file = new File(records.get(i).fp);
            if (file.exists())
                list.add(file);
            else
                rs.add(records.get(i));
        }
        // drop records whose file no longer exists
        if (rs.size() > 0) {
            for (RecordBeen r : rs) {
                records.remove(r);
            }
        }
        return list;
    }

    public long calculateMaxProgress() {
        long result = 0;
        // Empty records give 0; durations of 3000 and 4500 give 7500.
        for (int i = 0; i < records.size(); i++) {
            result += records.get(i).duration;
        }
        return result;
    }

    /**
     * An index of -1 appends; any other value must lie in 0..size, or List.add throws
     * IndexOutOfBoundsException.
     */
    public PageInfo addPageInfo(int index) {
        PageInfo pageInfo = new PageInfo();
        // The id is taken before the counter moves: with maxPageId 5 the page gets id 5 and the
        // counter becomes 6, so successive pages get increasing ids.
        pageInfo.id = maxPageId;
        if (index == -1)
            pageInfos.add(pageInfo);
        else
            pageInfos.add(index, pageInfo);
        maxPageId++;
        // Page type and background come from saved preferences, falling back to 2 and -1.
        pageInfo.setPage(SPUtil.getInt(SPKey.DEFAULT_PAGE, 2));
        pageInfo.setPageBgColor(SPUtil.getInt(SPKey.DEFAULT_PAGE_BG_COLOR, -1));

        // Reports a label for each of five known background colors; any other color sends no
        // page-color event, while the page-type event below is always sent.
        if (pageInfo.pageBgColor == -1) {
            HiUMEvent.event(HiUMEvent.KEY_PAGE_COLOR, "白");
        } else if (pageInfo.pageBgColor == Color.parseColor("#333333")) {
            HiUMEvent.event(HiUMEvent.KEY_PAGE_COLOR, "黑");
        } else if (pageInfo.pageBgColor == Color.parseColor("#F7F6E9")) {
            HiUMEvent.event(HiUMEvent.KEY_PAGE_COLOR, "米黄");
        } else if (pageInfo.pageBgColor == Color.parseColor("#CEE5C9")) {
            HiUMEvent.event(HiUMEvent.KEY_PAGE_COLOR, "淡绿");
        } else if (pageInfo.pageBgColor == Color.parseColor("#DAF0FB")) {
            HiUMEvent.event(HiUMEvent.KEY_PAGE_COLOR, "淡蓝");
        }
        HiUMEvent.event(HiUMEvent.KEY_PAGE, PageInfo.takeNameByCodeInChinese(pageInfo.page));
        return pageInfo;
    }

    public String calculatePageCoverPath(int position, int ndId) {
        // A non-empty file path on page 0 is returned for every position. Otherwise the path is
        // built in the note's preview cache, for example page_7_3.png appended for ndId 7 and page
        // id 3. An empty pageInfos throws IndexOutOfBoundsException.
        if (pageInfos.get(0).getFilePath() != null && !pageInfos.get(0).getFilePath().equals("")) {
            return pageInfos.get(0).getFilePath();
        }
        String filePath = CacheUtil.getCachePreview(MyApplication.getInstance(), ndId) + "page_" +
             ndId + "_" + pageInfos.get(position).getId() + ".png";
        return  filePath;

    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public long getCurrentPlayTime() {
        return currentPlayTime;
    }

    public void setCurrentPlayTime(long currentPlayTime) {
        this.currentPlayTime = currentPlayTime;
    }

    public NoteData copy() {
        // The copy gets its own lists, filled from each element's copy(), plus all counters and
        // ids, so adding or removing pages on it leaves this note's lists untouched.
        NoteData noteData = new NoteData();
        List<PageInfo> pinfos = new ArrayList<>();
        List<RecordBeen> recordBeens = new ArrayList<>();
        for (PageInfo p: pageInfos) {
            pinfos.add(p.copy());
        }
        noteData.setPageInfos(pinfos);
        for (RecordBeen r:records) {
            recordBeens.add(r.copy());
        }
        noteData.setRecords(recordBeens);
        noteData.setCurrentPlayTime(currentPlayTime);
        noteData.setMaxPageId(maxPageId);
        noteData.setMaxRecordId(maxRecordId);
        noteData.setTargetId(targetId);
        noteData.setCp(cp);
        noteData.setTargetDirId(targetDirId);
        return  noteData;
    }
}
