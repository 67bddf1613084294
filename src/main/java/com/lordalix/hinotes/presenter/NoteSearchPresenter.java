package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.view.NoteSearchView;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;

public class NoteSearchPresenter extends BasePresenter<NoteSearchView> {

    public NoteSearchPresenter(BaseActivity context) {
        super(context);
    }

    /**
     * Hands the live notes and folders whose name contains key (a List of NDInfo) to the callback,
     * on the calling thread.
     */
    public void searchNoteByDesc(String key, OnDataCallBack onDataCallBack) {
        onDataCallBack.onCallBack(MyApplication.getInstance().getDatabaseUtil().searchNDByKey(key));
    }
}
