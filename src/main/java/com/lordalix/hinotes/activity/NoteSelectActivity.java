/*
 * Lets the user pick one note, either by browsing directories or by searching. A single
 * NoteSearchFragment drives both views; its status callbacks swap the visible container (vParent
 * for browsing, vParent2 for search) and the title. The caller supplies the OK label and a note id
 * to leave out. OK returns "note_id" with RESULT_OK, unless the label equals R.string.ok_imp; then
 * a page-select dialog leads to presenter.impPdfByAddANote, and showComplete later opens the note
 * editor and returns the result. selectNoteInfo holds the current selection and sets the OK text
 * color.
 */
package com.lordalix.hinotes.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.dialog.CompleteImpPdfDialog;
import com.lordalix.hinotes.dialog.PageSelectDialog;
import com.lordalix.hinotes.fragment.NoteSearchFragment;
import com.lordalix.hinotes.presenter.NoteSelectPresenter;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.InputUtil;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.view.NoteSelectView;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;

public class NoteSelectActivity extends BaseActivity<NoteSelectPresenter> implements NoteSelectView, View.OnClickListener {
    public static final int REQUEST_CODE = 20221115;
    NoteSearchFragment mNoteSearchFragment;
    TextView mDirNameText;
    EditText mSearchEd;
    FrameLayout mReplaceListLayout;
    FrameLayout mReplaceSearchLayout;
    TextView mOkText;
    NoteInfo selectNoteInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_select);
        if (isPad()) {
            setContentLayoutBgRes(R.mipmap.bg_pad_alter);
            initWindowBaseOnDp(523, 701);
        } else {
            int height = (int) (WindowUtil.WINDOW_HEIGHT - DimeUtil.getDpSize(this, 85));
            initWindow(-1, height);
            setBottomOutStyle();
        }
        initView();
    }

    private void initView() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.vOk).setOnClickListener(this);
        mDirNameText = findViewById(R.id.vDirName);
        mSearchEd = findViewById(R.id.vSearchEd);
        mReplaceListLayout = findViewById(R.id.vParent);
        mReplaceSearchLayout = findViewById(R.id.vParent2);
        mOkText = findViewById(R.id.vOk);
        // The label comes from the launching intent; startNoteSelectActivityForResult always
        // supplies it.
        mOkText.setText(getIntent().getStringExtra("ok_text"));
        mNoteSearchFragment = new NoteSearchFragment(context);
        mNoteSearchFragment.setItemRes(R.layout.item_vertical_dir);
        mNoteSearchFragment.setSingleSelectMode(true);
        mNoteSearchFragment.replace(R.id.vParent2);
        mNoteSearchFragment.setNoteListItemRes(R.layout.item_select_vertical_note);
        // Defaults to -1 when the extra is absent; otherwise the fragment is told to leave out
        // that note id.
        mNoteSearchFragment.setIgnoreNoteId(getIntent().getIntExtra("ignore_note_id", -1));
        mNoteSearchFragment.setOnStatusChangeListener(new NoteSearchFragment.OnStatusChangeListener() {
            @Override
            public void onShowSearchEd() {
                mDirNameText.setText(getString(R.string.search));
                mReplaceSearchLayout.setVisibility(View.VISIBLE);
                mReplaceListLayout.setVisibility(View.GONE);
            }

            @Override
            public void onShowDirTitle(DirInfo dirInfo) {
                mReplaceSearchLayout.setVisibility(View.GONE);
                mReplaceListLayout.setVisibility(View.VISIBLE);
                if (dirInfo != null && dirInfo.getName() != null) {
                    mDirNameText.setText(dirInfo.getName());
                } else {
                    mDirNameText.setText(getString(R.string.search));
                }

            }
        });
        mNoteSearchFragment.setOnSelectStatusChangeListener(new NoteSearchFragment.OnSelectStatusChangeListener() {
            @Override
            public void onSelectStatusChange(NoteInfo selectNoteInfo) {
                // Writes the outer field rather than the parameter of the same name. A null
                // selection greys OK, and the OK click then returns early.
                NoteSelectActivity.this.selectNoteInfo = selectNoteInfo;
                if (selectNoteInfo == null) {
                    mOkText.setTextColor(Color.parseColor("#CBCBCB"));
                } else {
                    mOkText.setTextColor(Color.parseColor("#3782F3"));
                }
            }
        });

        mSearchEd.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey fires for both key down and key up. The hasFocus check lets only the first
                // event clear focus and run the search, and returning false lets the EditText
                // still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER /*回车键*/) {
                    if (mSearchEd.hasFocus()) {
                        mSearchEd.clearFocus();
                        InputUtil.showInputEnable(context, false, null);
                        mNoteSearchFragment.setKey(mSearchEd.getText().toString());
                    }
                }
                return false;
            }
        });

        mSearchEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit greys the OK label and switches to the search container if the list
                // was showing.
                mOkText.setTextColor(Color.parseColor("#CBCBCB"));
                if (mReplaceSearchLayout.getVisibility() == View.GONE) {
                    mReplaceSearchLayout.setVisibility(View.VISIBLE);
                    mReplaceListLayout.setVisibility(View.GONE);
                }

                // Emptying the field returns to directory browsing via backToHome. Any non-empty
                // text re-runs the search on each change.
                if (s.toString().equals("")) {
                    mReplaceSearchLayout.setVisibility(View.GONE);
                    mReplaceListLayout.setVisibility(View.VISIBLE);
                    mNoteSearchFragment.backToHome();
                    return;
                }
                mNoteSearchFragment.setKey(mSearchEd.getText().toString());
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // In browsing, back goes up a directory and finishes only at the top. In search,
                // non-empty text is cleared first, which the watcher turns into a return to
                // browsing; the screen finishes only when the field is already empty.
                if (mReplaceListLayout.getVisibility() == View.VISIBLE) {
                    if (!mNoteSearchFragment.backDir()) {
                        finish();
                    }
                } else {
                    if (mSearchEd.getText().toString().equals("")) {
                        finish();
                    } else {
                        mSearchEd.setText("");
                    }
                }
                break;
            case R.id.vOk:
                if (selectNoteInfo == null) {
                    return;
                }
                // The mode is chosen by comparing the displayed label with R.string.ok_imp, so the
                // caller's okString decides between import and plain selection.
                if (mOkText.getText().toString().equals(getString(R.string.ok_imp))) {
                    showSelectPageDialog();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("note_id", selectNoteInfo == null ? 0 : selectNoteInfo.getId());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    public void showSelectPageDialog() {
        // The dialog is shown before its listener is attached. Choosing a page starts the import,
        // and the callback dismisses the dialog.
        PageSelectDialog pageSelectDialog = new PageSelectDialog(context, selectNoteInfo);
        pageSelectDialog.show();
        pageSelectDialog.setOnPageSelectListener(new PageSelectDialog.OnPageSelectListener() {
            @Override
            public void onPageSelect(int page) {
                presenter.impPdfByAddANote(selectNoteInfo, page, new OnDataCallBack() {
                    @Override
                    public void onCallBack(Object data) {
                        pageSelectDialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Results arrive in the caller's onActivityResult under REQUEST_CODE with a "note_id" extra.
     */
    public static void startNoteSelectActivityForResult(BaseActivity activity, String okString, int noteId) {
        Intent intent = new Intent(activity, NoteSelectActivity.class);
        intent.putExtra("ok_text", okString);
        intent.putExtra("ignore_note_id", noteId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public NoteSelectPresenter initPresenter() {
        return new NoteSelectPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showComplete(NoteInfo noteInfo) {
        // Called through NoteSelectView. The finish button dismisses the dialog, opens the editor
        // on noteInfo, returns the selected note's id and closes this screen.
        CompleteImpPdfDialog completeImpPdfDialog = new CompleteImpPdfDialog(this);
        completeImpPdfDialog.setOnFinishListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeImpPdfDialog.dismiss();
                NoteEditActivity.startNoteEditActivity(context, noteInfo);
                Intent intent = new Intent();
                intent.putExtra("note_id", selectNoteInfo == null ? 0 : selectNoteInfo.getId());
                setResult(RESULT_OK, intent);
                finish();

            }
        });
        completeImpPdfDialog.show();
    }
}
