package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.view.MoveNDView;

/**
 * Presenter of the move-to-folder picker.
 */
public class MoveNDPresenter extends BasePresenter<MoveNDView> {

    public MoveNDPresenter(BaseActivity activity) {
        super(activity);
    }

    /**
     * Id 0 gives the root; a missing folder gives null.
     */
    public DirInfo getDirInfoById(int id) {
        return MyApplication.getInstance().getDatabaseUtil().getDirInfoById(id);
    }
}
