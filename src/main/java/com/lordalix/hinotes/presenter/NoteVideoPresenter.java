package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.view.NoteVideoView;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;

import java.util.List;

/**
 * Presenter of the stroke replay screen.
 */
public class NoteVideoPresenter extends BasePresenter<NoteVideoView> {

    public NoteVideoPresenter(BaseActivity activity) {
        super(activity);
    }

    /**
     * Reads the page's elements off the UI thread and hands the List&lt;Object&gt; to the
     * callback on the UI thread.
     */
    public void getPageData(PageInfo pageInfo, NoteInfo noteInfo, OnDataCallBack onDataCallBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Object> data = MyApplication.getInstance().getDatabaseUtil().getPageData(pageInfo, noteInfo);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDataCallBack.onCallBack(data);
                    }
                });
            }
        }).start();
    }
}
