package com.lordalix.hinotes.view;

import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.been.MainNoteBeen;
import com.lordalix.hinotes.been.NDInfo;

import java.util.List;

public interface NoteListView extends BaseView {
    void refreshNDList(List<NDInfo> list);

    void refreshValidDirList(List<MainNoteBeen> list);

    /**
     * The folders from the root down to the current one.
     */
    void refreshPathList(List<DirInfo> list);
}
