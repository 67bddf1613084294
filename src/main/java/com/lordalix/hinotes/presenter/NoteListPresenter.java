/*
 * Presenter for the note list screen. It reads notes and folders through the application's
 * database utility and pushes them to a NoteListView. It builds a folder-picker list in which
 * folders currently selected in the main activity are marked unusable. It also expands a selection
 * into notes, or into notes and folders, and renames an item after checking for a duplicate name.
 * Most queries deliver their result through the view, while getDirInfoById and the two selection
 * expanders return theirs to the caller.
 */
package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.been.MainNoteBeen;
import com.lordalix.hinotes.been.NDInfo;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.util.ActivityManager;
import com.lordalix.hinotes.view.NoteListView;

import java.util.ArrayList;
import java.util.List;

public class NoteListPresenter extends BasePresenter<NoteListView> {

    /**
     * Folders selected in the main activity, captured on the first getDirsByDirId call and reused
     * afterwards, so a selection change made later is not seen while this presenter lives.
     */
    private List<DirInfo> mUnValidDirInfos;

    public NoteListPresenter(BaseActivity context) {
        super(context);
    }

    // 获取文件夹下的笔记本和文件夹信息
    public void getNDSByDirId(int dirId, int sort, int sortType) {
        // sort and sortType go to the database unchanged. If the view has been detached, the
        // result is dropped.
        List<NDInfo> noteInfos = MyApplication.getInstance().getDatabaseUtil().getNDByParentId(dirId, sort, sortType);
        if (view != null) {
            view.refreshNDList(noteInfos);
        }
    }

    // 获取文件夹下的所有文件夹信息
    public void getDirsByDirId(int dirId, int sort) {
        List<DirInfo> dirInfos = MyApplication.getInstance().getDatabaseUtil().getDirByDirParentId(dirId, sort);
        // Filled only once. If no main activity is registered, the list stays empty and no folder
        // gets marked invalid.
        if (mUnValidDirInfos == null) {
            mUnValidDirInfos = new ArrayList<>();
            MainActivity instance = ActivityManager.getInstance().getMainActivity();
            if (instance != null) {
                List<NDInfo> selectData = instance.getSelectData();
                for (NDInfo been : selectData) {
                    // Only folders are kept, because notes in the selection cannot appear in a
                    // folder-only list.
                    if (been instanceof DirInfo)
                        mUnValidDirInfos.add((DirInfo) been);
                }
            }
        }
        //选中的文件夹标记为不可用
        List<MainNoteBeen> mainNoteBeen = new ArrayList<>();
        // Each listed folder is compared by id with every cached folder. For example, listed ids
        // 3, 5 and 8 with cached id 5 give setValid(false) only on the wrapper for 5. The others
        // keep whatever MainNoteBeen sets on construction.
        for (DirInfo dirInfo : dirInfos) {
            MainNoteBeen noteBeen = new MainNoteBeen(dirInfo);
            for (DirInfo unValidDirInfo : mUnValidDirInfos) {
                if (dirInfo.getId() == unValidDirInfo.getId()) {
                    noteBeen.setValid(false);
                    break;
                }
            }
            mainNoteBeen.add(noteBeen);
        }
        view.refreshValidDirList(mainNoteBeen);
    }

    // 获取文件夹路径
    public void getPathList(DirInfo data) {
        List<DirInfo> dirInfos = MyApplication.getInstance().getDatabaseUtil().getPath(data);
        // The folder itself is appended after whatever getPath returns, so the shown folder is the
        // last entry of the path.
        dirInfos.add(data);
        view.refreshPathList(dirInfos);
    }

    // 根据id获取文件夹信息
    public DirInfo getDirInfoById(int dirId) {
        return MyApplication.getInstance().getDatabaseUtil().getDirInfoById(dirId);
    }

    // 获取所有选中的笔记本信息
    public List<NoteInfo> getSelectNoteInfo(List<MainNoteBeen> selectData) {
        List<NoteInfo> noteInfos = new ArrayList<>();
        for (MainNoteBeen data : selectData) {
            // 添加笔记本信息
            if (data.getNdInfo() instanceof NoteInfo) {
                noteInfos.add((NoteInfo) data.getNdInfo());
                // 添加文件夹中的笔记本信息
            } else if (data.getNdInfo() instanceof DirInfo) {
                // Notes inside a selected folder are appended into the same list by the database
                // utility, with 1 passed as it stands.
                MyApplication.getInstance().getDatabaseUtil().getNoteInfoInDir((DirInfo) data.getNdInfo(), noteInfos, 1);
            }
        }
        return noteInfos;
    }



    /**
     * Works like getSelectNoteInfo but keeps folders too. A selected folder is added before its
     * contents, so each folder precedes the items collected from it.
     */
    public List<NDInfo> getSelectNDInfo(List<MainNoteBeen> selectData) {
        List<NDInfo> noteInfos = new ArrayList<>();
        for (MainNoteBeen data : selectData) {
            //添加笔记本信息
            if (data.getNdInfo() instanceof NoteInfo)
                noteInfos.add(data.getNdInfo());
                //添加文件夹及其中的信息
            else if (data.getNdInfo() instanceof DirInfo) {
                noteInfos.add(data.getNdInfo());
                MyApplication.getInstance().getDatabaseUtil().getNDInfoInDir((DirInfo) data.getNdInfo(), noteInfos, 1);
            }
        }
        return noteInfos;
    }



    // 修改笔记本或文件夹名称
    public boolean updateNDInfoName(NDInfo ndInfo, String newName) {
        if (ndInfo instanceof NoteInfo) {
            NoteInfo noteInfo = (NoteInfo) ndInfo;
            // Renaming to the current name succeeds at once, with no duplicate check and no write.
            if (newName.equals(noteInfo.getDesc()))
                return true;
            // Note names are checked without a folder argument, while folder names below are
            // checked with the folder passed in. On a clash a toast is shown and false is
            // returned.
            if (MyApplication.getInstance().getDatabaseUtil().isExitNoteDesc(newName)) {
                context.showToast(context.getResources().getString(R.string.name_already_exists));
                return false;
            }
            // The in-memory note is changed before it is saved, so callers holding this object see
            // the new name.
            noteInfo.setDesc(newName);
            MyApplication.getInstance().getDatabaseUtil().updateNote(noteInfo, false, true);
        } else if (ndInfo instanceof DirInfo) {
            DirInfo dirInfo = (DirInfo) ndInfo;
            if (MyApplication.getInstance().getDatabaseUtil().isExitDirName(newName, dirInfo)) {
                context.showToast(context.getResources().getString(R.string.name_already_exists));
                return false;
            }
            dirInfo.setName(newName);
            MyApplication.getInstance().getDatabaseUtil().updateDirInfo(dirInfo);
        } else {
            // Any NDInfo that is neither a note nor a folder is rejected without a toast.
            return false;
        }
        return true;
    }
}
