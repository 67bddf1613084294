/*
 * Shows the text recognised in a note page's image and lets the user edit it, copy it or run
 * recognition again. The page arrives as a JSON extra, and refreshWord sends its file path to the
 * presenter's OCR call while a progress dialog covers the screen. The callback joins each detected
 * text into the editable field on the UI thread.
 */
package com.lordalix.hinotes.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.been.OcrBeen;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.presenter.OcrPresenter;
import com.lordalix.hinotes.view.OcrView;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;

public class OcrActivity extends BaseActivity<OcrPresenter> implements OcrView, View.OnClickListener {
    EditText mOcrText;
    PageInfo mPageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr);
        initView();
    }

    private void initView() {
        // Reads the JSON that startOcrActivity wrote under the "page" key.
        mPageInfo = new Gson().fromJson(getIntent().getStringExtra("page"), PageInfo.class);
        mOcrText = findViewById(R.id.et_ocr_text);
        findViewById(R.id.btn_reidentify).setOnClickListener(this);
        findViewById(R.id.btn_copy).setOnClickListener(this);
        findViewById(R.id.btn_left).setOnClickListener(this);

        refreshWord();
    }

    private void refreshWord() {

        // Clears the previous result first, so re-identify does not leave old text showing during
        // the new run.
        mOcrText.setText("");
        getProgressDialog().setCancelable(false);
        showProgressDialog(getString(R.string.waite_do_ocr));

        // A null or empty path cannot be recognised, so the run ends here with a failure toast and
        // the presenter is never called.
        if (mPageInfo.getFilePath()==null || mPageInfo.getFilePath().equals("")){
            showToast(context.getString(R.string.do_ocr_text_fail));
            dismissProgressDialog();
            return;
        }
        presenter.ocr(mPageInfo.getFilePath(), new OnDataCallBack() {
            @Override
            public void onCallBack(Object object) {
                if (object!=null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String word = "";
                            // Each detection becomes one line followed by a newline, so detections
                            // "Hello" and "World" give "Hello\nWorld\n".
                            for (OcrBeen.TextDetectionsDTO text : ((OcrBeen)object).getTextDetections()){
                                word = word+text.getDetectedText()+"\n";
                            }
                            mOcrText.setText(word);
                            getProgressDialog().setCancelable(true);
                            dismissProgressDialog();
                        }
                    });
                }else {
                    // A null result from the presenter is reported as a recognition failure.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.do_ocr_text_fail));
                            dismissProgressDialog();
                        }
                    });

                }
            }
        });

    }

    @Override
    public OcrPresenter initPresenter() {
        return new OcrPresenter(this);
    }

    public static void startOcrActivity(Context context, PageInfo pageInfo){
        Intent intent = new Intent(context, OcrActivity.class);
        intent.putExtra("page",new Gson().toJson(pageInfo));
        context.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_copy:
                // Copies whatever is in the field at that moment, including any edits the user
                // made to the recognised text.
                presenter.copy(mOcrText.getText().toString());
                showToast(getString(R.string.do_ocr_copy));
                break;
            case R.id.btn_reidentify:
                refreshWord();
                break;
        }
    }
}
