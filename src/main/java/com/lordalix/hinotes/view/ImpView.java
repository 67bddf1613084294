package com.lordalix.hinotes.view;

import com.lordalix.hinotes.been.MainNoteBeen;
import com.lordalix.hinotes.been.NoteInfo;

import java.util.List;

/**
 * View of the import screen. The presenter calls every member on the UI thread.
 */
public interface ImpView extends BaseView {

    void initNoteInfoUI(List<MainNoteBeen> noteInfoList);

    void impFail(String message);

    /**
     * @param progress 0 to 100; at 100 the rendered first page is shown
     */
    void setPdfProgress(int progress);

    void showComplete(NoteInfo noteInfo);
}
