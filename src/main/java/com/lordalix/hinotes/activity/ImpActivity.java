/*
 * Imports a file handed to the app through an intent and walks the user through it in one of two
 * modes, chosen by whether the file name ends in "pdf" in any letter case. In PDF mode the
 * presenter imports the PDF and reports progress through setPdfProgress, after which the user
 * either names a new note (create_text, name_layout, imp_pdf_text) or adds the pages to an
 * existing note through NoteSelectActivity. In native mode the file is imported on a worker
 * thread, the presenter hands back the notes through initNoteInfoUI, and the user keeps the
 * selected ones with chose_sure_text. The isPdf flag set in onCreate decides which views exist and
 * whether onDestroy deletes the imported notes still left in the adapter. mKeyHeight is kept up to
 * date by a keyboard listener and read through getKeyHeight.
 */
package com.lordalix.hinotes.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.adapter.ImpAdapter;
import com.lordalix.hinotes.been.MainNoteBeen;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.dialog.CompleteImpPdfDialog;
import com.lordalix.hinotes.dialog.PDFNameEditDialog;
import com.lordalix.hinotes.presenter.ImpPresenter;
import com.lordalix.hinotes.util.ActivityManager;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.InputUtil;
import com.lordalix.hinotes.util.ShareUtil;
import com.lordalix.hinotes.util.SoftKeyBoardListener;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.util.cache.CacheUtil;
import com.lordalix.hinotes.util.cache.FileUtil;
import com.lordalix.hinotes.view.ImpView;
import com.lordalix.hinotes.widget.NoteEditText;
import com.lordalix.hinotes.widget.SimpleImageButton;
import com.lordalix.hinotes.widget.SlideTopLayout;
import com.lordalix.hinotes.widget.SynProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImpActivity extends BaseActivity<ImpPresenter> implements View.OnClickListener, ImpView {
    SlideTopLayout mSlideTopLayout;

    RecyclerView mImpRcy;
    ImpAdapter mAdapter;

    SynProgressView mSynProgressView;
    TextView mProgressText;
    ProgressBar mProgressBar;
    FrameLayout mProgressLayout;
    LinearLayout mCompleteLayout,mNoteLayout,mNameLayout;
    TextView mCreateText,mAddText,mImpPdtText,mNameText;
    ImageView mCoverImg;
    SimpleImageButton  mCancelText,mBackBtn;


    /**
     * Set once in onCreate; onDestroy relies on it to run the leftover-note cleanup only in native
     * mode.
     */
    boolean isPdf = false;
    /**
     * Part of the PDF's display name before the first dot, used to seed the suggested note name.
     */
    String mFileName;
    /**
     * Last keyboard height reported by the listener, reset to 0 when the keyboard hides.
     */
    int mKeyHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        Uri data = receiveFile();
        if (data != null) {
            String fileRealNameFromUri = FileUtil.getFileRealNameFromUri(context, data);
            if (fileRealNameFromUri != null) {
                // The eight suffixes cover every upper and lower case mix of "pdf", so
                // "Report.PdF" takes the PDF path.
                if(fileRealNameFromUri.endsWith("pdf")||fileRealNameFromUri.endsWith("PDF")
                        ||fileRealNameFromUri.endsWith("Pdf")||fileRealNameFromUri.endsWith("PDf")
                        ||fileRealNameFromUri.endsWith("pDf")||fileRealNameFromUri.endsWith("pdF")
                        ||fileRealNameFromUri.endsWith("pDF")||fileRealNameFromUri.endsWith("PdF")
                ){
                    //处理pdf
                    String[] tem = fileRealNameFromUri.split("\\.");
                    // For "my.notes.pdf" the split gives ["my", "notes", "pdf"], so mFileName
                    // becomes "my".
                    if(tem.length>0)
                        mFileName = tem[0];
                    isPdf = true;
                    NoteEditActivity editActivity = ActivityManager.getInstance().getNoteEditActivity();
                    if(editActivity!=null){
                        editActivity.finish();
                    }
                    setContentView(R.layout.activity_imp_pdf);
                    initImpPdfWindow();
                    initPdfView();
                    // The PDF views are bound before the import starts because the progress
                    // callbacks write into them.
                    presenter.impPdf(data);
                }else {
                    //处理原生
                    isPdf = false;
                    setContentView(R.layout.activity_imp);
                    initNativeNoteWindow();
                    initNativeNoteView();
                    // Runs after initNativeNoteView because decoding toggles mNoteLayout and
                    // mProgressBar, which must already be bound.
                    decodeNativeNote(data);
                }
            } else {
                // A URI whose display name can't be resolved is rejected, and the activity closes.
                showToast(getString(R.string.not_supported));
                finish();
            }
        } else {
            showToast(getString(R.string.not_supported));
            finish();
        }

        // Records the keyboard height so that getKeyHeight can tell whether the keyboard is
        // showing.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                mKeyHeight = height;
            }

            @Override
            public void keyBoardHide(int height) {
                mKeyHeight = 0;
            }
        });

    }

    @Override
    public ImpPresenter initPresenter() {
        return new ImpPresenter(this);
    }

    private void initNativeNoteWindow() {
        if (isPad()) {
            // On a tablet the window is a fixed 305 by 388 dp dialog; on a phone it is full width,
            // 428 dp tall, with the bottom-out style.
            initWindowBaseOnDp(305,388);
            setContentLayoutBgRes(R.drawable.shape_bg_dialog);
        }else {
            initWindow(WindowManager.LayoutParams.MATCH_PARENT
                    , DimeUtil.getDpSize(this,428));
            setBottomOutStyle();
        }
    }

    private void initImpPdfWindow() {
        if (isPad()) {
            initWindowBaseOnDp(523,701);
            setContentLayoutBgRes(R.drawable.shape_bg_dialog);
        }else {
            initWindow(WindowManager.LayoutParams.MATCH_PARENT
                    , (int) (WindowUtil.WINDOW_HEIGHT-DimeUtil.getDpSize(this,80)));
            setBottomOutStyle();
        }
    }

    private void initPdfView() {
        mSynProgressView = findViewById(R.id.pro_syn);
        mProgressText = findViewById(R.id.progress_text);
        mProgressLayout = findViewById(R.id.progress_layout);
        mCompleteLayout = findViewById(R.id.complete_layout);
        mCreateText = findViewById(R.id.create_text);
        mAddText = findViewById(R.id.add_text);
        mCoverImg = findViewById(R.id.cover_img);

        mImpPdtText = findViewById(R.id.imp_pdf_text);
        mNameLayout = findViewById(R.id.name_layout);
        mNameText = findViewById(R.id.name_text);
        mBackBtn = findViewById(R.id.back_img);
        mCancelText = findViewById(R.id.cancel_text);
        mCancelText.setOnClickListener(this);
        mCreateText.setOnClickListener(this);
        mAddText.setOnClickListener(this);
        mImpPdtText.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mNameLayout.setOnClickListener(this);
    }

    private void initNativeNoteView() {
        mSlideTopLayout = findViewById(R.id.slide_top_layout);
        mImpRcy = findViewById(R.id.imp_rcy);

        // Shares the pro_syn id with the PDF layout, but in the native layout it is cast to a
        // ProgressBar.
        mProgressBar = findViewById(R.id.pro_syn);

        mNoteLayout = findViewById(R.id.note_chose_layout);
        findViewById(R.id.chose_sure_text).setOnClickListener(this);
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {

            }

            @Override
            public void keyBoardHide(int height) {
                // Hiding the keyboard commits a rename typed into the focused NoteEditText. The
                // checks run on a worker thread because they call the presenter, and every UI
                // change is posted back with runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        View findFocus = getWindow().getDecorView().findFocus();
                        if (findFocus != null && findFocus instanceof NoteEditText) {
                            final NoteEditText mNameText = (NoteEditText) findFocus;

                            // Empty text only shows a toast; text equal to the note's current desc
                            // is left alone.
                            if (mNameText.getText().toString().length() > 0) {
                                if (mNameText.getNoteInfo() != null && !mNameText.getText().toString().equals(mNameText.getNoteInfo().getDesc())) {
                                    // A duplicate name shows a toast and puts back the old desc; a
                                    // new name is written into the NoteInfo and saved through the
                                    // presenter.
                                    if (presenter.isExitDesc(mNameText.getText().toString())) {
                                        //有重名
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showToast(getResources().getString(R.string.file_name_repetition));
                                                mNameText.setText(mNameText.getNoteInfo().getDesc());
                                            }
                                        });
                                    } else {
                                        //无重名
                                        mNameText.getNoteInfo().setDesc(mNameText.getText().toString());
                                        presenter.updateNoteInf(mNameText.getNoteInfo());
                                    }
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(getResources().getString(R.string.file_name_null));
                                    }
                                });
                                //名字长度为空
                            }
                            // The field's input is turned off in every case once the focused view
                            // is a NoteEditText.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    InputUtil.showInputEnable(context, false, mNameText);
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        // The adapter starts empty and is filled by initNoteInfoUI when the import finishes.
        mAdapter = new ImpAdapter(this, new ArrayList<MainNoteBeen>());
        mImpRcy.setLayoutManager(new LinearLayoutManager(this));
        mImpRcy.setAdapter(mAdapter);
        // Sliding the sheet away closes the activity, which also triggers the cleanup in
        // onDestroy.
        mSlideTopLayout.setOnDismissListener(new SlideTopLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
    }

    /**
     * @return 获取传进来的文件uri
     */
    private Uri receiveFile() {
        // For SEND actions the intent data is tried first and EXTRA_STREAM second; for VIEW the
        // order is reversed. Any other action, such as the action-less intent built by
        // startImpActivity, falls through to the intent data.
        boolean receive = Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())
                | Intent.ACTION_SEND.equals(getIntent().getAction()) | Intent.ACTION_VIEW.equals(getIntent().getAction());
        if (receive) {
            Uri receiveUri = null;
            boolean rec = Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())
                    | Intent.ACTION_SEND.equals(getIntent().getAction());
            if (rec) {
                receiveUri = getIntent().getData();
                if (receiveUri == null) {
                    receiveUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                }
            }

            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                receiveUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                if (receiveUri == null) {
                    receiveUri = getIntent().getData();
                }
            }
            return receiveUri;
        }
        return getIntent().getData();
    }

    /**
     * 解析原生文件
     */
    private void decodeNativeNote(Uri data) {
        String fileName = FileUtil.getFileRealNameFromUri(context, data);
        Uri finalData = data;
        // A null URI or unresolved name only shows a toast here; the activity stays open.
        if (!(data == null || fileName == null)) {
            mNoteLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            // The import runs off the UI thread; the presenter answers through initNoteInfoUI on
            // success or impFail on failure.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    presenter.impNote(fileName, finalData);
                }
            }).start();

        } else {
            showToast(getResources().getString(R.string.file_cannot_be_read));
        }
    }

    @Override
    public void initNoteInfoUI(List<MainNoteBeen> noteInfoList) {
        // Swaps the spinner for the selection list once the imported notes arrive.
        mProgressBar.setVisibility(View.GONE);
        mNoteLayout.setVisibility(View.VISIBLE);
        mAdapter.setData(noteInfoList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void impFail(String message) {
        // On failure only the spinner is hidden; the selection layout stays gone, so only the
        // toast is left.
        mProgressBar.setVisibility(View.GONE);
        showToast(message);
    }

    @Override//pdf
    public void setPdfProgress(int progress) {
        mSynProgressView.setProgress(progress);
        // The progress is shown as a percentage, e.g. 42 is formatted into the text as "42%".
        mProgressText.setText(String.format(getString(R.string.import_pdf_ing_text), progress + "%"));
        if (progress == 100) {
            mCompleteLayout.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.GONE);
            // At 100 the first page is expected as "0.png" under the share temp path. Memory and
            // disk caching are skipped so that a file rewritten at the same path is read afresh.
            File file = new File(CacheUtil.getShareTempPath(context) + "0.png");
            if(file.exists()) {
                Glide.with(context).load(file).skipMemoryCache(true).
                        diskCacheStrategy(DiskCacheStrategy.NONE).into(mCoverImg);
            }else {
                showToast(getResources().getString(R.string.not_supported));
            }
        }
    }

    @Override
    public void showComplete(NoteInfo noteInfo) {
        // Confirming the completion dialog opens the editor on the new note and closes this
        // screen.
        CompleteImpPdfDialog completeImpPdfDialog = new CompleteImpPdfDialog(this);
        completeImpPdfDialog.setOnFinishListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeImpPdfDialog.dismiss();
                NoteEditActivity.startNoteEditActivity(context,noteInfo);
                finish();
            }
        });
        completeImpPdfDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chose_sure_text:
                // Each selected note is saved and removed from the adapter's data, so onDestroy
                // deletes only the notes left unselected.
                List<MainNoteBeen> selectDatas = mAdapter.getSelectData();
                if (selectDatas.size() > 0) {
                    for (MainNoteBeen selectData : selectDatas) {
                        presenter.updateNoteInf(((NoteInfo) selectData.getNdInfo()));
                        mAdapter.getData().remove(selectData);
                    }
                    MainActivity.startMainActivity(this);
                    finish();
                } else {
                    showToast(getResources().getString(R.string.not_note_select));
                }
                break;
            case R.id.imp_pdf_text:
                // Creates the PDF note under the name currently shown in mNameText.
                presenter.createPdfNote(mNameText.getText().toString());
            break;
            case R.id.name_layout:

                PDFNameEditDialog nameEditDialog = new PDFNameEditDialog(context);
                // The dialog starts with the current name. Blank or whitespace-only input is
                // refused with a toast; otherwise the trimmed text goes through
                // ShareUtil.getPrimaryKeyName before it is shown.
                nameEditDialog.getNameEd().setText(mNameText.getText().toString());
                nameEditDialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!nameEditDialog.getNameEd().getText().toString().trim().equals("")){
                            // The keyboard is hidden first when getKeyHeight reports it is open.
                            if (getKeyHeight()>0){
                                InputUtil.showInputEnable(context,false,null);
                            }
                            mNameText.setText(ShareUtil.getPrimaryKeyName(
                                    nameEditDialog.getNameEd().getText().toString().trim()));
                            nameEditDialog.dismiss();
                        }else {
                            showToast(getString(R.string.file_name_null));
                        }

                    }
                });
                nameEditDialog.show();
                break;
            case R.id.add_text:
                // Adds the pages to an existing note instead; the result comes back in
                // onActivityResult.
                NoteSelectActivity.startNoteSelectActivityForResult(context,getString(R.string.action_import),-1);
                break;
            case R.id.create_text:
                // Switches to the naming state and pre-fills a name built from mFileName; back_img
                // restores the choice between create and add.
                mNameLayout.setVisibility(View.VISIBLE);
                mImpPdtText.setVisibility(View.VISIBLE);
                mCreateText.setVisibility(View.GONE);
                mAddText.setVisibility(View.GONE);
                mNameText.setText(presenter.getRandomNameText(mFileName));
                mCancelText.setVisibility(View.GONE);
                mBackBtn.setVisibility(View.VISIBLE);
                break;
            case R.id.back_img:
                mNameLayout.setVisibility(View.GONE);
                mImpPdtText.setVisibility(View.GONE);
                mCreateText.setVisibility(View.VISIBLE);
                mAddText.setVisibility(View.VISIBLE);
                mCancelText.setVisibility(View.VISIBLE);
                mBackBtn.setVisibility(View.GONE);
                break;
            case R.id.cancel_text:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the note-select request with this code returns RESULT_OK (-1), the import is done
        // and this screen closes.
        if(requestCode == 20221115&&-1==resultCode){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // In native mode every note still in the adapter was never chosen, so each is deleted on a
        // worker thread. In PDF mode mAdapter is never created.
        if (!isPdf) {
            if (mAdapter != null) {
                List<MainNoteBeen> delData = mAdapter.getData();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (MainNoteBeen noteBeen : delData) {
                            presenter.delNote((NoteInfo) noteBeen.getNdInfo());
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * @param uri     文件uri
     */
    public static void startImpActivity(Context context, Uri uri, int id) {
        // The URI goes in as the intent data and the id as the "dir_id" extra; with no action set,
        // receiveFile returns this data.
        Intent intent = new Intent(context, ImpActivity.class);
        intent.setData(uri);
        intent.putExtra("dir_id",id);
        context.startActivity(intent);
    }

    public int getKeyHeight() {
        // If this activity hasn't seen the keyboard, the height MainActivity recorded is used when
        // it is above zero and is cached in mKeyHeight.
        if(mKeyHeight == 0){
            MainActivity mainActivity = ActivityManager.getInstance().getMainActivity();
            if(mainActivity!=null){
                if(mainActivity.getKeyboardHeight()>0){
                    mKeyHeight = mainActivity.getKeyboardHeight();
                }
            }
        }
        return mKeyHeight;
    }
}
