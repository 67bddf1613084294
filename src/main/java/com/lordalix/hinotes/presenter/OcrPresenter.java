package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.InputUtil;
import com.lordalix.hinotes.view.OcrView;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;

/**
 * Presenter of the text recognition screen.
 */
public class OcrPresenter extends BasePresenter<OcrView> {

    public OcrPresenter(BaseActivity activity) {
        super(activity);
    }

    /**
     * Recognises the handwriting in the page image and calls back, off the UI thread, with an
     * OcrBeen, or with null when recognition failed.
     */
    public void ocr(String imagePath, OnDataCallBack onDataCallBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // No OCR service is connected yet, so every request fails.
                onDataCallBack.onCallBack(null);
            }
        }).start();
    }

    public void copy(String text) {
        InputUtil.copy(context, text);
    }
}
