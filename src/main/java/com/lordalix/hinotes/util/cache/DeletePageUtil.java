/*
 * Moves a single page out of a note into a separate temporary note, and later moves it back.
 * deletePage builds the temporary note, gives it a copy of the page and of its image file under a
 * fresh cache path, then saves it. recoverPage takes that temporary note's first page, re-adds it
 * to the note named by its target id, copies the image, saves, and deletes the temporary note.
 * Both use the database helper held by MyApplication, and CacheUtil for paths and file copies.
 */
package com.lordalix.hinotes.util.cache;

import android.content.Context;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageInfo;

public class DeletePageUtil {

    public static void deletePage(Context context, String fileName, NoteInfo noteInfo, PageInfo pageInfo) {
        NoteInfo tempNote = MyApplication.getInstance().getDatabaseUtil().createTempNote(fileName, noteInfo.getId());
        tempNote.setParentDirId(-1);
        PageInfo tempPage = tempNote.getNoteData().addPageInfo(-1);
        tempPage.setPage(pageInfo.getPage());
        tempPage.setPageBgColor(pageInfo.getPageBgColor());

        String cachePreview = CacheUtil.getCachePreview(context, tempNote.getId());
        // The image path joins the preview directory, the note id, the page id and the current
        // millis, e.g. "page_12_3_<millis>.png" for temporary note 12 and page 3.
        String toNote = cachePreview + "page_" + tempNote.getId() + "_" +
                tempPage.getId() + "_" + System.currentTimeMillis() + ".png";
        // The image is copied, not moved. The copy's path is stored on the new page before
        // copyPage and updateNote persist it.
        CacheUtil.copyFile(pageInfo.getFilePath(), toNote);
        tempPage.setFilePath(toNote);

        MyApplication.getInstance().getDatabaseUtil().copyPage(noteInfo, pageInfo, tempNote,
                tempPage, true);
        MyApplication.getInstance().getDatabaseUtil().updateNote(tempNote, false, true);
    }

    public static void recoverPage(Context context, NoteInfo noteInfo) {
        // This lookup runs before the empty check. It must return a note for the target id,
        // because orgNoteInfo is used below without a null check.
        NoteInfo orgNoteInfo = MyApplication.getInstance().getDatabaseUtil()
                .selectNoteById(noteInfo.getNoteData().getTargetId());
        if (noteInfo.getNoteData().getPageInfos().size() == 0) {
            return;
        }
        // Only the first page is restored; deletePage adds exactly one page to the temporary note
        // it builds.
        PageInfo pageInfo = noteInfo.getNoteData().getPageInfos().get(0);
        PageInfo tempPage = orgNoteInfo.getNoteData().addPageInfo(-1);
        tempPage.setPage(pageInfo.getPage());
        tempPage.setPageBgColor(pageInfo.getPageBgColor());
        String cachePreview = CacheUtil.getCachePreview(context, orgNoteInfo.getId());
        String toNote = cachePreview + "page_" + orgNoteInfo.getId() + "_" +
                tempPage.getId() + "_" + System.currentTimeMillis() + ".png";
        tempPage.setFilePath(toNote);

        MyApplication.getInstance().getDatabaseUtil().copyPage(noteInfo, pageInfo, orgNoteInfo,
                tempPage, true);
        // Here the file copy runs after copyPage, using the path already set on tempPage.
        CacheUtil.copyFile(pageInfo.getFilePath(), tempPage.getFilePath());
        MyApplication.getInstance().getDatabaseUtil().updateNote(orgNoteInfo, false, true);
        // Deleting the temporary note comes last. If an earlier step throws, the temporary copy is
        // left in place.
        MyApplication.getInstance().getDatabaseUtil().delNote(noteInfo);
    }
}
