package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.been.NDInfo;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.util.cache.DatabaseUtil;
import com.lordalix.hinotes.view.RcyView;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the recycle bin: restores deleted notes and folders, or deletes them for good.
 */
public class RcyPresenter extends BasePresenter<RcyView> {

    public RcyPresenter(BaseActivity activity) {
        super(activity);
    }

    private DatabaseUtil getDb() {
        return MyApplication.getInstance().getDatabaseUtil();
    }

    /**
     * Undoes MainPresenter.delNote: the item goes back to the folder it was deleted from, or to
     * the root when that folder is gone. A folder brings back the deleted items inside it.
     * Restored names are made unique again.
     */
    public void recoverNode(NDInfo ndInfo) {
        if (ndInfo instanceof NoteInfo) {
            NoteInfo noteInfo = (NoteInfo) ndInfo;
            noteInfo.setParentDirId(getRestoreDirId(noteInfo.getNoteData().getTargetDirId()));
            recoverNote(noteInfo);
        } else if (ndInfo instanceof DirInfo) {
            DirInfo dirInfo = (DirInfo) ndInfo;
            List<NDInfo> children = new ArrayList<>();
            getDb().getNDInfoInDir(dirInfo, children, 2);
            dirInfo.setParentDirId(getRestoreDirId(dirInfo.getDirData().getTargetDirId()));
            dirInfo.setStatus(1);
            dirInfo.setDeleteTime(0);
            while (getDb().isExitDirName(dirInfo.getName(), dirInfo)) {
                dirInfo.setName(dirInfo.getName() + "(1)");
            }
            getDb().updateDirInfo(dirInfo);
            // Parents come before their children in the list, so each folder is live before its
            // content is saved.
            for (NDInfo child : children) {
                if (child instanceof NoteInfo) {
                    recoverNote((NoteInfo) child);
                } else if (child instanceof DirInfo) {
                    child.setStatus(1);
                    child.setDeleteTime(0);
                    getDb().updateDirInfo((DirInfo) child);
                }
            }
        }
    }

    private void recoverNote(NoteInfo noteInfo) {
        noteInfo.setStatus(1);
        noteInfo.setDeleteTime(0);
        noteInfo.setDesc(getDb().getKeyName(noteInfo));
        getDb().updateNote(noteInfo, false, true);
    }

    private int getRestoreDirId(int targetDirId) {
        if (targetDirId == 0 || getDb().isAliveDir(targetDirId)) {
            return targetDirId;
        }
        return 0;
    }

    /**
     * Deletes the item and, for a folder, the deleted items inside it, for good.
     */
    public void delNote(NDInfo ndInfo) {
        getDb().delNDInfo(ndInfo);
    }

    public DirInfo getDirInfoById(int id) {
        return getDb().getDirInfoById(id);
    }
}
