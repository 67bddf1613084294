/*
 * Runs the note editor: it loads a note by id through the presenter, shows its pages in a
 * ViewPager fed by NotePageAdapter, and routes tool-bar clicks, canvas callbacks from each page's
 * GraffitiView and pen events from the Bluetooth binder into behaviour chosen by the shared int
 * field mode. setMode is the single place that changes mode, and it commits an open text box when
 * text mode is left and clears the lasso selection when lasso mode is left. Changes to the page
 * list follow one order: save the shown page, change the NoteData list, presenter.saveNote, then
 * notifyPageChange. An auto-save runnable re-posts itself every 10 s until onDestroy removes it.
 * Recording and playback state sits in mRecorder, mRecording, mPlay and mPlayRecord, and onPause
 * stops any recording, commits text and saves the shown page.
 */
package com.lordalix.hinotes.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.adapter.ColorPickerAdapter;
import com.lordalix.hinotes.adapter.NotePageAdapter;
import com.lordalix.hinotes.been.ColorBeen;
import com.lordalix.hinotes.been.MainNoteBeen;
import com.lordalix.hinotes.been.NDInfo;
import com.lordalix.hinotes.been.NoteData;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.been.PageManageBeen;
import com.lordalix.hinotes.been.PhotoBeen;
import com.lordalix.hinotes.been.RecordBeen;
import com.lordalix.hinotes.been.TextBeen;
import com.lordalix.hinotes.dialog.BasePopupWindow;
import com.lordalix.hinotes.dialog.ColorSelectDialog;
import com.lordalix.hinotes.dialog.CreateDirDialog;
import com.lordalix.hinotes.dialog.EditImgDialog;
import com.lordalix.hinotes.dialog.EraserMenu;
import com.lordalix.hinotes.dialog.LassoEditMenu;
import com.lordalix.hinotes.dialog.LassoMenu;
import com.lordalix.hinotes.dialog.LockScaleMenu;
import com.lordalix.hinotes.dialog.NoteMoreDialog;
import com.lordalix.hinotes.dialog.PageBgSelectDialog;
import com.lordalix.hinotes.dialog.PageManageDialog;
import com.lordalix.hinotes.dialog.PasteMenu;
import com.lordalix.hinotes.dialog.PenMenu;
import com.lordalix.hinotes.dialog.PictureEditMenu;
import com.lordalix.hinotes.dialog.RecordManageMenu;
import com.lordalix.hinotes.dialog.ShareDialogII;
import com.lordalix.hinotes.dialog.SimpleMessageDialog;
import com.lordalix.hinotes.dialog.TextEditMenu;
import com.lordalix.hinotes.dialog.TextFunctionMenu;
import com.lordalix.hinotes.presenter.MainPresenter;
import com.lordalix.hinotes.presenter.NoteEditPresenter;
import com.lordalix.hinotes.presenter.NoteListPresenter;
import com.lordalix.hinotes.service.BluetoothDeviceService;
import com.lordalix.hinotes.util.ActivityManager;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.InputUtil;
import com.lordalix.hinotes.util.ShareUtil;
import com.lordalix.hinotes.util.bluetooth.HiBluetoothManager;
import com.lordalix.hinotes.util.cache.CacheUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.util.graffiti.LocusUtil;
import com.lordalix.hinotes.util.graffiti.PathUtil;
import com.lordalix.hinotes.util.graffiti.TextBox;
import com.lordalix.hinotes.util.graffiti.VectorUtil;
import com.lordalix.hinotes.view.NoteEditView;
import com.lordalix.hinotes.widget.ActionPreView;
import com.lordalix.hinotes.widget.GraffitiView;
import com.lordalix.hinotes.widget.NoteGuiLayout;
import com.lordalix.hinotes.widget.NotePageLayout;
import com.lordalix.hinotes.widget.NoteViewPageLayout;
import com.lordalix.hinotes.widget.TextBoxLayout;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;
import com.lordalix.hinotes.widget.itf.OnPenSelectListener;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The note editor: a pager of the note's pages, the tool bar (pen, eraser, lasso, text, picture,
 * colour), undo and redo, the page manager, page paper, share and the audio records. Modes: 1 pen,
 * 2 eraser, 3 lasso, 4 view (pictures), 5 text.
 */
public class NoteEditActivity extends BaseActivity<NoteEditPresenter> implements NoteEditView, View.OnClickListener {
    /**
     * Request codes for startActivityForResult and requestPermissions; onActivityResult and
     * onRequestPermissionsResult tell results apart only by these values, so each must differ from
     * the others and from NoteSelectActivity.REQUEST_CODE.
     */
    public static final int REQUEST_PHOTO = 20221201;
    public static final int REQUEST_CAMERA = 20221202;
    public static final int REQUEST_RECORD = 20221203;
    /**
     * Default palette, parsed with Color.parseColor by loadPalette whenever no palette is stored
     * under the key in use; its twelve entries fill two rows of the six-column colour grid, and
     * the add entry follows them on a third row.
     */
    static final String[] PRESET_COLORS = {"#000000", "#595959", "#FF617A", "#FF9800", "#FFC107", "#FFFF00",
            "#3BD396", "#00BCD4", "#3783F5", "#9C27B0", "#795548", "#FFFFFF"};

    ViewPager mViewPager;
    ActionPreView mActionPreView;
    /**
     * Replaced by a new adapter in onResume after a split, so code reads it through this field
     * each time instead of keeping its own reference.
     */
    NotePageAdapter mPageAdapter;
    TextView mPageNumText;
    TextView mTitleText;
    /**
     * initPenBtn swaps this button's background to show the pen type, while the undo and redo
     * buttons are enabled and dimmed only through onLocusChangeListener.
     */
    View mPenBtn;
    View mUndoBtn;
    View mRedoBtn;

    /**
     * Menus are built once in initView and initMenus and reused; dismissEditMenus reads the
     * lasso-edit, picture, text-edit and paste menus without null checks, so it must not run
     * before initMenus.
     */
    PenMenu mPenMenu;
    EraserMenu mEraserMenu;
    LassoMenu mLassoMenu;
    LassoEditMenu mLassoEditMenu;
    PasteMenu mPasteMenu;
    PictureEditMenu mPictureEditMenu;
    TextEditMenu mTextEditMenu;
    TextFunctionMenu mTextFunctionMenu;
    LockScaleMenu mLockScaleMenu;
    RecordManageMenu mRecordManageMenu;
    /**
     * Dialogs are created on first use and kept for the life of the editor; their listeners are
     * attached only at creation.
     */
    PageManageDialog mPageManageDialog;
    PageBgSelectDialog mPageBgSelectDialog;
    ShareDialogII mShareDialog;
    EditImgDialog mEditImgDialog;
    NoteMoreDialog mMoreDialog;
    /**
     * Built together on the first showColorPicker; addPaletteColor and savePalette use
     * mColorAdapter, which is set only once this popup exists.
     */
    BasePopupWindow mColorPopup;
    ColorPickerAdapter mColorAdapter;
    /**
     * The SPKey.COLOR_PICKER_* key of the palette the colour popup shows.
     */
    String mPaletteKey;
    /**
     * The file the camera app writes into, kept from takePhoto until onActivityResult hands it to
     * onPhotoPicked and deletes it.
     */
    File mCameraFile;

    /**
     * Loaded in onCreate and again in onResume after a split; when it is null the activity
     * finishes before any view is built, which is why the lifecycle methods check it.
     */
    NoteInfo noteInfo;
    /**
     * Edit mode, 1 to 5 as listed in the class comment; read by editEnable, paletteKey, applyColor
     * and refreshAddPhotoBtn.
     */
    int mode = 1;
    /**
     * Set through setSplitNote and consumed once by onResume, which clears it before reloading.
     */
    boolean isSplitNote;
    boolean isShowRecordLayout;
    /**
     * One player for the whole editor; it is reset between recordings and in onDestroy rather than
     * replaced.
     */
    final MediaPlayer mPlay = new MediaPlayer();
    /**
     * The recording whose file mPlay has loaded, or null after a reset; playRecord compares it by
     * reference to choose between pause, resume and loading a new file.
     */
    RecordBeen mPlayRecord;
    /**
     * Non-null exactly while a recording runs; the record button and onPause decide between
     * starting and stopping by this field.
     */
    MediaRecorder mRecorder;
    RecordBeen mRecording;

    /**
     * The page holding the lasso selection, the picture tapped, the paste point.
     */
    GraffitiView mLassoView;
    GraffitiView mPictureView;
    PhotoBeen mPicture;
    GraffitiView mPasteView;
    /**
     * Screen coordinates inside the page view where the paste was requested; paste converts them
     * to page coordinates.
     */
    float mPasteX;
    float mPasteY;
    /**
     * The text box being edited over the page, the page it is on, and the box it replaces.
     */
    TextBoxLayout mTextBoxLayout;
    GraffitiView mTextView;
    /**
     * The box the edit replaces, or null when the edit creates a new box.
     */
    TextBox mEditingBox;
    /**
     * The page and box the text edit menu was opened for, read when one of its items is tapped.
     */
    GraffitiView mTextMenuView;
    TextBox mTextMenuBox;

    /**
     * Saves the shown page's elements every 10 s; the page skips it while written on or changed
     * in the last 5 s.
     */
    final Runnable mAutoSave = new Runnable() {
        // Skips the save when no adapter or page layout exists but still re-posts, so the 10 s
        // cycle keeps running.
        @Override
        public void run() {
            NoteViewPageLayout layout = mPageAdapter == null ? null : mPageAdapter.getCurrentPageLayout();
            if (layout != null) {
                layout.saveElement();
            }
            // Posting on mViewPager keeps a single chain alive; onDestroy removes it from the same
            // view.
            mViewPager.postDelayed(this, 10000);
        }
    };

    /**
     * Receives a page's history position: undo is enabled while current >= 0 and redo while
     * current < last. initView calls it with (-1, -1), which disables both; with current 1 and
     * last 2 both are enabled.
     */
    final LocusUtil.OnLocusChangeListener onLocusChangeListener = new LocusUtil.OnLocusChangeListener() {
        @Override
        public void onLocusChange(final int current, final int last) {
            // A save thread may clear a page's history too.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setBtnEnable(mUndoBtn, current >= 0);
                    setBtnEnable(mRedoBtn, current < last);
                }
            });
        }
    };

    /**
     * Opens the editor on a note. Only the id travels; the editor reads the note again.
     */
    public static void startNoteEditActivity(Context context, NoteInfo noteInfo) {
        // Only "note_id" is put in the intent; onCreate reads it with -1 as the default when it is
        // missing.
        Intent intent = new Intent(context, NoteEditActivity.class);
        intent.putExtra("note_id", noteInfo.getId());
        context.startActivity(intent);
    }

    @Override
    public NoteEditPresenter initPresenter() {
        return new NoteEditPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or unknown id makes loadNote return null here, and the activity finishes
        // before setContentView, leaving every view field null.
        noteInfo = presenter.loadNote(getIntent().getIntExtra("note_id", -1));
        if (noteInfo == null) {
            finish();
            return;
        }
        // A new editor starts at the default viewport.
        VectorUtil.NOTE_LOCATION = null;
        setContentView(R.layout.activity_note_edit);
        initView();
    }

    private void initView() {
        mViewPager = findViewById(R.id.view_pager);
        mPageNumText = findViewById(R.id.tv_page_num);
        mTitleText = findViewById(R.id.tv_title);
        mPenBtn = findViewById(R.id.iv_edit_pen);
        mUndoBtn = findViewById(R.id.iv_undo);
        mRedoBtn = findViewById(R.id.iv_redo);
        // The title shows the note's desc; showRenameDialog sets it again after a rename.
        mTitleText.setText(noteInfo.getDesc());

        // The action view builds the width menus, which the pen menu's constructor needs.
        mActionPreView = findViewById(R.id.action_pre_view);
        mActionPreView.setActivity(this);
        mActionPreView.init();
        mLassoMenu = new LassoMenu(this);
        mEraserMenu = new EraserMenu(this);
        // Clearing removes every element of the shown page in one removeElements call, handing
        // over a new list of the current elements; with no page shown nothing happens.
        mEraserMenu.setOnClearListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GraffitiView view = getCurrentGraffitiView();
                if (view != null) {
                    view.removeElements(new ArrayList<>(view.getElements()));
                }
            }
        });
        mPenMenu = new PenMenu(this);
        // Only the pen button icon follows a pen selection here; the colour argument is not used.
        mPenMenu.setOnPenSelectListener(new OnPenSelectListener() {
            @Override
            public void onPenSelect(int mode, int color) {
                initPenBtn(mode);
            }
        });
        // Must run before setMode below, since setMode calls dismissEditMenus, which reads the
        // menus built in initMenus.
        initMenus();

        // The adapter gets the note's page list; code that changes that list calls
        // notifyPageChange afterwards so the pager rebuilds.
        mPageAdapter = new NotePageAdapter(this, noteInfo.getNoteData().getPageInfos());
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The open text box and the edit menus belong to the page being left, so they are
                // committed and dismissed before the counter and add-photo buttons are refreshed
                // for the new page.
                commitTextEdit();
                dismissEditMenus();
                refreshPageNum();
                refreshAddPhotoBtn();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Every id listed here is sent to onClick; each must exist in the layout, otherwise
        // findViewById returns null and setOnClickListener throws.
        int[] ids = {R.id.iv_back, R.id.iv_undo, R.id.iv_redo, R.id.iv_edit_pen, R.id.iv_edit_eraser, R.id.iv_edit_lasso,
                R.id.iv_edit_text, R.id.iv_edit_photo, R.id.iv_edit_color, R.id.iv_page_sort, R.id.iv_page_bg,
                R.id.pre_page, R.id.iv_next, R.id.next_page, R.id.iv_record, R.id.iv_share, R.id.iv_more, R.id.camera_btn,
                R.id.iv_ocr};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        // A long press lists the recordings without recording.
        findViewById(R.id.iv_record).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mRecorder == null) {
                    showRecordLayout(true);
                }
                return true;
            }
        });
        // Puts the tool buttons in pen state and hides the add-photo buttons; refreshPageNum then
        // shows for example "1/3" on a three-page note.
        setMode(1);
        refreshPageNum();
        // The first auto-save comes 10 s after opening; each run schedules the next.
        mViewPager.postDelayed(mAutoSave, 10000);
        onLocusChangeListener.onLocusChange(-1, -1);

        // The guide overlay is shown while IS_SHOW_NOTE_GUI is true or unset; remeasure is posted
        // so it runs after layout, once mActionPreView has its size.
        if (SPUtil.getBoolean(SPKey.IS_SHOW_NOTE_GUI, true)) {
            final NoteGuiLayout gui = new NoteGuiLayout(this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(gui,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mActionPreView.post(new Runnable() {
                @Override
                public void run() {
                    gui.remeasure(mActionPreView);
                }
            });
        }
    }

    private void initMenus() {
        mLassoEditMenu = new LassoEditMenu(this);
        // Lasso items: 0 starts adjusting the selection, 1 copies then deletes it, 2 copies then
        // clears the selection, 3 deletes; any other position returns before the dismiss, leaving
        // the menu open.
        mLassoEditMenu.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, Object extra) {
                if (mLassoView == null) {
                    return;
                }
                // Read before the switch so the clipboard gets the elements before deleteSelected
                // or clearSelection changes the selection.
                List<Object> selected = mLassoView.getSelected();
                switch (position) {
                    case 0:
                        mLassoView.startAdjust();
                        break;
                    case 1:
                        presenter.copyToClipboard(selected);
                        mLassoView.deleteSelected();
                        break;
                    case 2:
                        presenter.copyToClipboard(selected);
                        mLassoView.clearSelection();
                        break;
                    case 3:
                        mLassoView.deleteSelected();
                        break;
                    default:
                        return;
                }
                mLassoEditMenu.dismiss();
            }
        });
        mPasteMenu = new PasteMenu(this);
        mPasteMenu.getPasteBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasteMenu.dismiss();
                paste();
            }
        });
        mPictureEditMenu = new PictureEditMenu(this);
        // Picture items: 0 copies the tapped picture to the clipboard, 1 removes it from its page;
        // any other position only dismisses the menu.
        mPictureEditMenu.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, Object extra) {
                if (mPictureView == null || mPicture == null) {
                    return;
                }
                if (position == 0) {
                    presenter.copyToClipboard(Collections.<Object>singletonList(mPicture));
                } else if (position == 1) {
                    mPictureView.removeElements(Collections.<Object>singletonList(mPicture));
                }
                mPictureEditMenu.dismiss();
            }
        });
        mTextFunctionMenu = new TextFunctionMenu(this);
        mTextEditMenu = new TextEditMenu(this);
        // Text items: 1 removes the box by replacing it with null; any other position opens it for
        // editing, where the 0, 0 point is unused because an existing box keeps its own position.
        mTextEditMenu.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, Object extra) {
                mTextEditMenu.dismiss();
                if (mTextMenuView == null || mTextMenuBox == null) {
                    return;
                }
                if (position == 1) {
                    mTextMenuView.replaceElement(mTextMenuBox, null);
                } else {
                    startTextEdit(mTextMenuView, mTextMenuBox, 0, 0);
                }
            }
        });
        mLockScaleMenu = new LockScaleMenu(this);
        mRecordManageMenu = new RecordManageMenu(this);
        // Closing the record menu in any way hides the record layout, which also stops playback.
        mRecordManageMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showRecordLayout(false);
            }
        });
        // When a recording plays to its end the player is reset and the pages leave playback.
        mPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayRecord();
            }
        });
        // Deleting the checked records and deleting one row both go through deleteRecords, so the
        // file removal and note save happen in one place.
        mRecordManageMenu.setOnDeleteListener(new RecordManageMenu.OnDeleteListener() {
            @Override
            public void onDelete(List<RecordBeen> checkedData) {
                deleteRecords(checkedData);
            }
        });
        mRecordManageMenu.getRecordManageAdapter().setOnPlayListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, Object extra) {
                playRecord((RecordBeen) data);
            }
        });
        mRecordManageMenu.getRecordManageAdapter().setOnDeleteListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, Object extra) {
                deleteRecords(Collections.singletonList((RecordBeen) data));
            }
        });
    }

    // ---- modes and tool bar ----

    public int getEditMode() {
        return mode;
    }

    /**
     * The old mode is checked first: commitTextEdit needs mTextView while it is still set, and the
     * lasso selection is cleared before the mode changes. Calling setMode(5) while already in mode
     * 5 commits nothing.
     */
    public void setMode(int mode) {
        if (this.mode == 5 && mode != 5) {
            commitTextEdit();
        }
        if (this.mode == 3 && mode != 3 && mLassoView != null) {
            mLassoView.clearSelection();
        }
        this.mode = mode;
        dismissEditMenus();
        mActionPreView.setMode(mode);
        findViewById(R.id.iv_edit_pen).setSelected(mode == 1);
        findViewById(R.id.iv_edit_eraser).setSelected(mode == 2);
        findViewById(R.id.iv_edit_lasso).setSelected(mode == 3);
        findViewById(R.id.iv_edit_photo).setSelected(mode == 4);
        findViewById(R.id.iv_edit_text).setSelected(mode == 5);
        refreshAddPhotoBtn();
    }

    /**
     * For the pen, eraser and lasso buttons a first tap switches mode and a tap on the already
     * active tool opens its menu; the photo button opens the picker on its second tap, and the
     * text button always just sets mode 5.
     */
    @Override
    public void onClick(View v) {
        // Hot keys hand over findViewById results, which may be null.
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_undo:
                // Undo and redo act on the history of the shown page only.
                if (getCurrentLocusUtil() != null) {
                    getCurrentLocusUtil().undo();
                }
                break;
            case R.id.iv_redo:
                if (getCurrentLocusUtil() != null) {
                    getCurrentLocusUtil().redo();
                }
                break;
            case R.id.iv_edit_pen:
                if (mode == 1) {
                    mPenMenu.show(v);
                } else {
                    setMode(1);
                }
                break;
            case R.id.iv_edit_eraser:
                if (mode == 2) {
                    mEraserMenu.show(v);
                } else {
                    setMode(2);
                }
                break;
            case R.id.iv_edit_lasso:
                if (mode == 3) {
                    mLassoMenu.show(v);
                } else {
                    setMode(3);
                }
                break;
            case R.id.iv_edit_text:
                setMode(5);
                break;
            case R.id.iv_edit_photo:
                if (mode == 4) {
                    choosePhoto();
                } else {
                    setMode(4);
                }
                break;
            case R.id.camera_btn:
                takePhoto();
                break;
            case R.id.iv_edit_color:
                showColorPicker(v);
                break;
            case R.id.iv_page_sort:
                showPageManageDialog();
                break;
            case R.id.iv_page_bg:
                showPageBgSelectDialog();
                break;
            case R.id.pre_page:
                // Previous stops at the first page and iv_next at the last, while next_page always
                // inserts a new page after the shown one.
                if (mViewPager.getCurrentItem() > 0) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                }
                break;
            case R.id.iv_next:
                if (mViewPager.getCurrentItem() < mPageAdapter.getCount() - 1) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
                break;
            case R.id.next_page:
                addPage(mViewPager.getCurrentItem() + 1);
                break;
            case R.id.iv_record:
                // The record button toggles: a running recording is stopped and the list of
                // recordings shown, otherwise a recording starts.
                if (mRecorder != null) {
                    stopRecording();
                    showRecordLayout(true);
                } else {
                    startRecording();
                }
                break;
            case R.id.iv_ocr:
                // The shown page is saved on this thread first, so the OCR screen opens on the
                // page as written; the page passed is the one at the pager's current index.
                saveCurrentPage();
                OcrActivity.startOcrActivity(this, noteInfo.getNoteData().getPageInfos().get(mViewPager.getCurrentItem()));
                break;
            case R.id.iv_share:
                showShareDialog();
                break;
            case R.id.iv_more:
                showMoreDialog();
                break;
        }
    }

    public void initGraffitiPenWidth() {
        if (mActionPreView != null) {
            mActionPreView.initGraffitiPenWidth();
        }
    }

    /**
     * Shows the chosen pen type on the pen button: 4 pencil, 3 fountain pen, 2 ball point, 5
     * marker.
     */
    public void initPenBtn(int mode) {
        if (mPenBtn == null) {
            return;
        }
        switch (mode) {
            case 4:
                mPenBtn.setBackgroundResource(R.drawable.pencil_z);
                break;
            case 2:
                mPenBtn.setBackgroundResource(R.drawable.ball_point_z);
                break;
            case 5:
                mPenBtn.setBackgroundResource(R.drawable.marke_z);
                break;
            default:
                mPenBtn.setBackgroundResource(R.drawable.pen_z);
                break;
        }
    }

    /**
     * A disabled button is also drawn at 30% alpha so its state is visible.
     */
    private static void setBtnEnable(View v, boolean enable) {
        if (v != null) {
            v.setEnabled(enable);
            v.setAlpha(enable ? 1f : 0.3f);
        }
    }

    private void refreshPageNum() {
        // One-based counter: the third of five pages shows "3/5".
        mPageNumText.setText((mViewPager.getCurrentItem() + 1) + "/" + mPageAdapter.getCount());
    }

    private void refreshAddPhotoBtn() {
        if (mPageAdapter == null) {
            return;
        }
        // Only page layouts the adapter currently holds are updated; onPageSelected calls this
        // again so layouts created later follow the mode.
        for (NoteViewPageLayout layout : mPageAdapter.getNoteViewPageLayouts()) {
            layout.getNotePageLayout().getAddPhotoBtn().setVisibility(mode == 4 ? View.VISIBLE : View.GONE);
        }
    }

    private void dismissEditMenus() {
        // Each menu is dismissed only when showing, so this can be called at any time after
        // initMenus.
        if (mLassoEditMenu.isShowing()) {
            mLassoEditMenu.dismiss();
        }
        if (mPictureEditMenu.isShowing()) {
            mPictureEditMenu.dismiss();
        }
        if (mTextEditMenu.isShowing()) {
            mTextEditMenu.dismiss();
        }
        if (mPasteMenu.isShowing()) {
            mPasteMenu.dismiss();
        }
    }

    // ---- pages ----

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public NotePageAdapter getPageAdapter() {
        return mPageAdapter;
    }

    public ActionPreView getActionPreView() {
        return mActionPreView;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public NoteData getNoteData() {
        return noteInfo.getNoteData();
    }

    GraffitiView getCurrentGraffitiView() {
        NoteViewPageLayout layout = mPageAdapter == null ? null : mPageAdapter.getCurrentPageLayout();
        return layout == null ? null : layout.getNotePageLayout().getGraffitiView();
    }

    LocusUtil getCurrentLocusUtil() {
        NoteViewPageLayout layout = mPageAdapter == null ? null : mPageAdapter.getCurrentPageLayout();
        return layout == null ? null : layout.getNotePageLayout().getLocusUtil();
    }

    public LocusUtil.OnLocusChangeListener getOnLocusChangeListener() {
        return onLocusChangeListener;
    }

    /**
     * Editing is off only in view mode 4, where taps act on pictures.
     */
    public boolean editEnable() {
        return mode != 4;
    }

    /**
     * Adds a page at the index and shows it.
     */
    private void addPage(int index) {
        // The shown page is saved synchronously before the list changes, so its strokes are stored
        // before the pages are rebuilt. The index is capped at the page count: on a three-page
        // note index 3 appends at the end; callers pass current + 1, which never exceeds the
        // count.
        saveCurrentPage();
        noteInfo.getNoteData().addPageInfo(Math.min(index, noteInfo.getNoteData().getPageInfos().size()));
        presenter.saveNote(noteInfo, true);
        notifyPageChange();
        mViewPager.setCurrentItem(index);
        refreshPageNum();
    }

    /**
     * Rebuilds the pages after the page list changed (order, added, removed, merged).
     */
    public void notifyPageChange() {
        // Each existing page layout is allowed to refresh before notifyDataSetChanged, so the
        // rebuild reaches them.
        for (NoteViewPageLayout layout : mPageAdapter.getNoteViewPageLayouts()) {
            layout.setNotifyRefreshEnable(true);
        }
        mPageAdapter.notifyDataSetChanged();
        // After pages are removed the current index may point past the end: with current 4 and 3
        // pages left it moves to 2; with no pages it is left alone.
        if (mViewPager.getCurrentItem() >= mPageAdapter.getCount() && mPageAdapter.getCount() > 0) {
            mViewPager.setCurrentItem(mPageAdapter.getCount() - 1);
        }
        refreshPageNum();
        refreshAddPhotoBtn();
    }

    /**
     * Saves a page's elements and its preview, then the note. Called on the page's save thread.
     */
    public void savePage(List<Object> elements, PageInfo pageInfo, Bitmap preview) {
        // Runs on the page's save thread; the presenter writes the elements, preview and note,
        // with null for its last argument.
        presenter.savePage(elements, pageInfo, noteInfo, preview, null);
    }

    private void saveCurrentPage() {
        NoteViewPageLayout layout = mPageAdapter == null ? null : mPageAdapter.getCurrentPageLayout();
        if (layout != null) {
            // Saves on the calling thread, unlike the auto-save's saveElement, so the save has
            // finished before the next step runs.
            layout.saveDataOnCurrentThread();
        }
    }

    public void setSplitNote(boolean splitNote) {
        this.isSplitNote = splitNote;
    }

    private void showPageManageDialog() {
        // The shown page is saved before the manager opens so it works on the page as written.
        saveCurrentPage();
        if (mPageManageDialog == null) {
            mPageManageDialog = new PageManageDialog(this, noteInfo);
            mPageManageDialog.setOnPageSelectListener(new PageManageDialog.OnPageSelectListener() {
                @Override
                public void onPageSelect(int position) {
                    // Out-of-range positions do not move the pager, but the dialog is dismissed in
                    // every case.
                    if (position >= 0 && position < mPageAdapter.getCount()) {
                        mViewPager.setCurrentItem(position);
                    }
                    mPageManageDialog.dismiss();
                }
            });
            mPageManageDialog.setOnItemAddClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, Object data, Object extra) {
                    // A page is inserted after the one whose add button was tapped, the note is
                    // saved, and the pager rebuilt.
                    noteInfo.getNoteData().addPageInfo(position + 1);
                    presenter.saveNote(noteInfo, true);
                    notifyPageChange();
                }
            });
            mPageManageDialog.setOnDeleteListener(new PageManageDialog.OnDeleteListener() {
                @Override
                public void onDelete(List<PageManageBeen> delPageInfos) {
                    // notifyPageChange afterwards pulls the current index back inside the shorter
                    // list.
                    presenter.deletePage(delPageInfos);
                    notifyPageChange();
                }
            });
        }
        mPageManageDialog.show();
    }

    public void showPageBgSelectDialog() {
        if (mPageBgSelectDialog == null) {
            mPageBgSelectDialog = new PageBgSelectDialog(this);
        }
        // The adapter is passed on every show so the dialog works on the adapter in use, which
        // onResume may have replaced.
        mPageBgSelectDialog.show(mPageAdapter);
    }

    private void showShareDialog() {
        // Shares read saved page data, so the shown page is saved before the dialog opens.
        saveCurrentPage();
        if (mShareDialog == null) {
            mShareDialog = new ShareDialogII(this);
            mShareDialog.setOnShareListener(new ShareDialogII.OnShareListener() {
                @Override
                public void onShare(int type, boolean isCurrentPage, boolean isShowPage) {
                    mShareDialog.dismiss();
                    List<PageInfo> pages = new ArrayList<>();
                    // Read before the branch because the video share always uses the shown page,
                    // even when all pages are chosen.
                    PageInfo current = noteInfo.getNoteData().getPageInfos().get(mViewPager.getCurrentItem());
                    if (isCurrentPage) {
                        pages.add(current);
                    } else {
                        pages.addAll(noteInfo.getNoteData().getPageInfos());
                    }
                    switch (type) {
                        case ShareDialogII.SHARE_TYPE_PDF:
                            presenter.sharePdf(pages, isShowPage);
                            break;
                        case ShareDialogII.SHARE_TYPE_HN:
                            // The native note format takes PageManageBeen wrappers, one per chosen
                            // page, in page order.
                            List<PageManageBeen> beens = new ArrayList<>();
                            for (PageInfo p : pages) {
                                beens.add(new PageManageBeen(p));
                            }
                            presenter.sharePartNativeNote(beens, isShowPage);
                            break;
                        case ShareDialogII.SHARE_TYPE_JPG:
                            presenter.shareJpg(pages, isShowPage);
                            break;
                        case ShareDialogII.SHARE_TYPE_VIDEO:
                            NoteVideoActivity.startNoteVideoActivity(NoteEditActivity.this, noteInfo, current);
                            break;
                    }
                }
            });
        }
        mShareDialog.show();
    }

    /**
     * The "more" sheet: 0 rename, 1 paper (settings), 2 share, 3 delete of the open notebook.
     */
    private void showMoreDialog() {
        if (mMoreDialog == null) {
            mMoreDialog = new NoteMoreDialog(this);
            mMoreDialog.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, Object data, Object extra) {
                    mMoreDialog.dismiss();
                    switch (position) {
                        case 0:
                            showRenameDialog();
                            break;
                        case 1:
                            showPageBgSelectDialog();
                            break;
                        case 2:
                            showShareDialog();
                            break;
                        case 3:
                            showDeleteDialog();
                            break;
                    }
                }
            });
        }
        mMoreDialog.show();
    }

    private void showRenameDialog() {
        final CreateDirDialog dialog = new CreateDirDialog(this, noteInfo);
        dialog.getOkBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = dialog.getNameEd().getText().toString().trim();
                // The name is trimmed; an empty name or a false result from updateNDInfoName
                // leaves the dialog open, and only a success updates the title and closes it.
                if (!name.equals("") && new NoteListPresenter(NoteEditActivity.this).updateNDInfoName(noteInfo, name)) {
                    mTitleText.setText(noteInfo.getDesc());
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private void showDeleteDialog() {
        final SimpleMessageDialog dialog = new SimpleMessageDialog(this);
        dialog.getTitleText().setText(getString(R.string.sure_to_delete));
        dialog.getMsgText().setText(getString(R.string.delete_noted));
        dialog.getRightText().setText(getString(R.string.delete));
        // The delete action is coloured with the same red as the third preset palette colour.
        dialog.getRightText().setTextColor(Color.parseColor("#FF617A"));
        dialog.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The page is saved first; the note object that the later saves write is the one
                // moved to the recycle bin.
                commitTextEdit();
                saveCurrentPage();
                MainPresenter.delNote(Collections.<NDInfo>singletonList(noteInfo), Collections.singletonList(new MainNoteBeen(noteInfo)));
                // When the editor was opened without a main screen running, one is started before
                // this activity finishes.
                if (ActivityManager.getInstance().getMainActivity() == null) {
                    MainActivity.startMainActivity(NoteEditActivity.this);
                }
                finish();
            }
        });
        dialog.show();
    }

    // ---- colour ----

    /**
     * The palette of the text in text mode, else of the marker or of the other pens.
     */
    private String paletteKey() {
        // In text mode the text palette is used; otherwise GraffitiView.GRAFFITI_MODE picks the
        // palette, with 5 the marker as in initPenBtn, so pen mode with the marker chosen opens
        // the marker palette.
        if (mode == 5) {
            return SPKey.COLOR_PICKER_TEXT_CACHE;
        }
        return GraffitiView.GRAFFITI_MODE == 5 ? SPKey.COLOR_PICKER_MARKER_CACHE : SPKey.COLOR_PICKER_ORDINARY_CACHE;
    }

    /**
     * The stored palette (the presets until it is changed), with the add entry (colour 0) last.
     */
    private static List<ColorBeen> loadPalette(String key) {
        // With nothing stored Gson returns null and the presets are used; a stored "[]" after
        // every colour was deleted parses to an empty array and gives a palette holding only the
        // add entry.
        int[] colors = new Gson().fromJson(SPUtil.getString(key, ""), int[].class);
        List<ColorBeen> list = new ArrayList<>();
        if (colors == null) {
            for (String c : PRESET_COLORS) {
                list.add(new ColorBeen(Color.parseColor(c)));
            }
        } else {
            for (int c : colors) {
                list.add(new ColorBeen(c));
            }
        }
        // The add entry is colour 0; preset black parses to 0xFF000000, so it is never taken for
        // the add entry.
        list.add(new ColorBeen(0));
        return list;
    }

    /**
     * Only non-zero colours are stored, which leaves out the add entry; loadPalette puts it back
     * once at the end.
     */
    private void savePalette() {
        List<Integer> colors = new ArrayList<>();
        for (ColorBeen c : mColorAdapter.getData()) {
            if (c.getColor() != 0) {
                colors.add(c.getColor());
            }
        }
        // Writes under the key captured when the popup was opened, so additions and deletions go
        // back to the palette on screen even if the mode changed since.
        SPUtil.putString(mPaletteKey, new Gson().toJson(colors));
    }

    /**
     * Text mode sends the colour to the text style menu; every other mode sets the current pen's
     * colour.
     */
    private void applyColor(int color) {
        if (mode == 5) {
            mTextFunctionMenu.setTextColor(color);
        } else {
            mPenMenu.setCurrentPenColor(color);
        }
    }

    /**
     * The colour popup: a tap picks a colour, the add entry adds one from the colour picker, a
     * long press offers the colours for deletion.
     */
    private void showColorPicker(View anchor) {
        // Built once: a six-column grid in a 280-dp-wide popup; later calls only reload data and
        // show it again.
        if (mColorPopup == null) {
            RecyclerView recyclerView = new RecyclerView(this);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
            mColorAdapter = new ColorPickerAdapter(this, new ArrayList<ColorBeen>());
            mColorAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, Object data, Object extra) {
                    int color = ((ColorBeen) data).getColor();
                    // The add entry opens the colour dialog and keeps the popup open; any other
                    // colour is applied and the popup closes.
                    if (color == 0) {
                        addPaletteColor();
                        return;
                    }
                    applyColor(color);
                    mColorPopup.dismiss();
                }
            });
            mColorAdapter.setOnDelItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, Object data, Object extra) {
                    // Removes the tapped entry by object, stores the palette and redraws the grid.
                    mColorAdapter.getData().remove(data);
                    savePalette();
                    mColorAdapter.notifyDataSetChanged();
                }
            });
            recyclerView.setAdapter(mColorAdapter);
            mColorPopup = new BasePopupWindow(this);
            mColorPopup.setContentView(recyclerView);
            mColorPopup.setScreen(DimeUtil.getDpSize(this, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
            mColorPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            mColorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Delete mode is turned off on every dismiss, so the next showing starts in
                    // pick mode.
                    mColorAdapter.setDelEnable(false);
                }
            });
        }
        // Key and data are reloaded on each show, so moving between text, marker and other pens
        // shows the matching palette.
        mPaletteKey = paletteKey();
        mColorAdapter.setData(loadPalette(mPaletteKey));
        mColorAdapter.setCheckColor(mPenMenu.getCurrentPenColor());
        mColorPopup.showAsDropDown(anchor);
    }

    private void addPaletteColor() {
        ColorSelectDialog dialog = new ColorSelectDialog(this);
        dialog.setOnColorSelectListener(new OnDataCallBack() {
            @Override
            public void onCallBack(Object data) {
                int color = (Integer) data;
                List<ColorBeen> palette = mColorAdapter.getData();
                // Inserted just before the add entry so it stays last: with 12 colours plus the
                // add entry the list has 13 items and the new colour goes in at index 12.
                palette.add(palette.size() - 1, new ColorBeen(color));
                savePalette();
                applyColor(color);
                mColorAdapter.setCheckColor(color);
            }
        });
        dialog.show();
    }

    // ---- canvas callbacks ----

    public void onScaleChange(float scale) {
        // Each scale change updates the menu and shows it if hidden, then posts a check 2000 ms
        // later.
        mLockScaleMenu.setScale(scale);
        if (!mLockScaleMenu.isShowing()) {
            mLockScaleMenu.show(mTitleText);
        }
        mTitleText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed check closes the menu only if it has been showing for at least 1900
                // ms by getShowTime, leaving 100 ms of slack for the 2000 ms delay.
                if (mLockScaleMenu.isShowing() && System.currentTimeMillis() - mLockScaleMenu.getShowTime() >= 1900) {
                    mLockScaleMenu.dismiss();
                }
            }
        }, 2000);
    }

    /**
     * When the eraser cancels itself the editor goes back to pen mode through setMode, which also
     * updates the buttons.
     */
    public void onEraserAutoCancel() {
        setMode(1);
    }

    private static View anchorOf(GraffitiView view) {
        // Each GraffitiView must sit directly inside a NotePageLayout, otherwise this cast throws
        // a ClassCastException.
        return ((NotePageLayout) view.getParent()).getAnchorView();
    }

    public void onLassoSelect(GraffitiView view, RectF bounds) {
        mLassoView = view;
        int menu = DimeUtil.getDpSize(this, 62);
        // The menu goes above the selection when its top leaves room, else below it. If the 62, 20
        // and 30 sizes come to 124, 40 and 60, a top of 300 gives y = 300 - 124 + 40 = 216, while
        // a top of 100 places it at bottom + 60.
        float y = bounds.top > menu ? bounds.top - menu + DimeUtil.getDpSize(this, 20) : bounds.bottom + DimeUtil.getDpSize(this, 30);
        mLassoEditMenu.show(anchorOf(view), bounds.centerX(), y);
    }

    public void onPasteRequest(GraffitiView view, float x, float y) {
        // With an empty clipboard no paste menu appears and the stored paste point is left
        // unchanged.
        if (presenter.getClipboardData().isEmpty()) {
            return;
        }
        mPasteView = view;
        mPasteX = x;
        mPasteY = y;
        // The menu takes whole pixels, while the float point is kept for paste.
        mPasteMenu.show(anchorOf(view), (int) x, (int) y);
    }

    /**
     * Puts the clipboard's elements on the page, centred on the point pressed, and selects them.
     */
    private void paste() {
        if (mPasteView == null) {
            return;
        }
        // The clipboard data is turned into elements for this page's config; when nothing results,
        // nothing is pasted.
        List<Object> live = PathUtil.toElements(presenter.getClipboardData(), mPasteView.getConfig());
        if (live.isEmpty()) {
            return;
        }
        // The union of all element bounds gives the group's centre, so the pasted elements keep
        // their positions relative to each other.
        RectF bounds = null;
        for (Object o : live) {
            RectF b = GraffitiView.boundsOf(o);
            if (bounds == null) {
                bounds = new RectF(b);
            } else {
                bounds.union(b);
            }
        }
        // Screen point to page point: page = (screen - distance) / scale; x = 500 with distance
        // 100 and scale 2 gives 200.
        float px = (mPasteX - mPasteView.getConfig().mDistanceX) / mPasteView.getConfig().mScale;
        float py = (mPasteY - mPasteView.getConfig().mDistanceY) / mPasteView.getConfig().mScale;
        List<Object> moved = new ArrayList<>();
        for (Object o : live) {
            // Each copy is shifted by the same offset so the group's centre lands on the press
            // point: a centre at 150 with px 200 moves everything by 50.
            Object n = GraffitiView.copyElement(o, px - bounds.centerX(), py - bounds.centerY());
            if (n instanceof PhotoBeen) {
                // The note keeps its own copy of the picture.
                String path = CacheUtil.getCachePreview(this, noteInfo.getId()) + "img_" + System.nanoTime() + ".png";
                // When the copy fails the pasted picture keeps pointing at the source file.
                if (CacheUtil.copyFile(((PhotoBeen) n).getFilePath(), path)) {
                    ((PhotoBeen) n).setFilePath(path);
                }
            }
            moved.add(n);
        }
        // All pasted elements go to the page in one addElements call.
        mPasteView.addElements(moved);
    }

    public void onPhotoClick(GraffitiView view, PhotoBeen photo, float x, float y) {
        mPictureView = view;
        mPicture = photo;
        mPictureEditMenu.show(anchorOf(view), x, y);
    }

    /**
     * A tap in text mode: ends the edit in progress, or offers the tapped box, or starts a new
     * box at the point.
     */
    public void onTextTap(GraffitiView view, TextBox box, float x, float y) {
        if (mTextBoxLayout != null) {
            commitTextEdit();
            return;
        }
        if (box != null) {
            mTextMenuView = view;
            mTextMenuBox = box;
            RectF b = GraffitiView.boundsOf(box);
            // The box's page coordinates become screen ones as page * scale + distance, and the
            // menu sits 42 dp above the box's top edge.
            mTextEditMenu.show(anchorOf(view), b.centerX() * view.getConfig().mScale + view.getConfig().mDistanceX,
                    b.top * view.getConfig().mScale + view.getConfig().mDistanceY - DimeUtil.getDpSize(this, 42));
            return;
        }
        // x and y are page coordinates, since startTextEdit stores them in the TextBeen and
        // converts them to screen margins.
        startTextEdit(view, null, x, y);
    }

    private void startTextEdit(GraffitiView view, TextBox box, float x, float y) {
        TextBox edit;
        if (box != null) {
            // An existing box is edited as a copy; the original stays on the page, hidden, until
            // commitTextEdit swaps it.
            edit = box.copy(0, 0);
        } else {
            TextBeen been = new TextBeen();
            been.setX(x);
            been.setY(y);
            // A new box reaches to 30 short of the page's right edge but is at least 300 wide: a
            // tap at x = 800 on a page 1000 wide gives max(300, 170) = 300.
            been.setW(Math.max(300, PathUtil.PAGE_WIDTH - x - 30));
            // The index equals the current element count, placing the new box after all existing
            // elements.
            been.setIndex(view.getElements().size());
            edit = new TextBox(been);
        }
        float s = view.getConfig().mScale;
        TextBoxLayout layout = new TextBoxLayout(this);
        layout.setTextBox(edit);
        layout.setScale(s);
        layout.setBackground(null);
        layout.setPadding(0, 0, 0, 0);
        layout.setText(edit.getTextBeen().getText());
        // The edit view is laid out in screen pixels over the page: width is the box width times
        // scale, and margins are page position * scale + distance.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (edit.getTextBeen().getW() * s), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (edit.getTextBeen().getX() * s + view.getConfig().mDistanceX);
        params.topMargin = (int) (edit.getTextBeen().getY() * s + view.getConfig().mDistanceY);
        ((NotePageLayout) view.getParent()).getTextLayer().addView(layout, params);
        mTextBoxLayout = layout;
        mTextView = view;
        mEditingBox = box;
        // Hides the original while the edit view covers it; with a new box null is passed, and
        // commitTextEdit passes null to show elements again.
        view.hideElement(box);
        // A new box takes the menu's style; an old one shows its own in the menu.
        mTextFunctionMenu.setTextBoxLayout(layout, box == null);
        if (box != null) {
            mTextFunctionMenu.configTextBoxLayout();
        }
        mTextFunctionMenu.show();
        // Focus and the soft keyboard go to the edit view so typing starts at once.
        layout.requestFocus();
        InputUtil.showInputEnable(this, true, layout);
    }

    /**
     * Puts the edited text on the page as one change (an emptied box is removed).
     */
    private void commitTextEdit() {
        if (mTextBoxLayout == null) {
            return;
        }
        // The typed text is written into the edited copy and marked for redraw before it goes back
        // to the page.
        TextBox box = mTextBoxLayout.getTextBox();
        String text = mTextBoxLayout.getText().toString();
        box.getTextBeen().setText(text);
        box.setRefresh(true);
        GraffitiView view = mTextView;
        // Unhides the original before the swap so the page no longer hides it afterwards.
        view.hideElement(null);
        // Blank text drops a new box and removes an existing one; otherwise replaceElement puts
        // the copy in place of the original, or adds it when the original is null, as one change.
        if (text.trim().isEmpty()) {
            if (mEditingBox != null) {
                view.replaceElement(mEditingBox, null);
            }
        } else {
            view.replaceElement(mEditingBox, box);
        }
        ((ViewGroup) mTextBoxLayout.getParent()).removeView(mTextBoxLayout);
        InputUtil.showInputEnable(this, false, mTextBoxLayout);
        // Clearing these fields marks that no edit is open, which onTextTap, setMode and the page
        // listener check through mTextBoxLayout.
        mTextBoxLayout = null;
        mTextView = null;
        mEditingBox = null;
        mTextFunctionMenu.setTextBoxLayout(null, false);
        mTextFunctionMenu.dismiss();
    }

    // ---- pictures ----

    public void choosePhoto() {
        // Any image picker can answer; the result comes back under REQUEST_PHOTO with the picked
        // uri.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_PHOTO);
    }

    /**
     * Takes a photo with the system's camera (into a file it may write); it then goes on as a picked
     * picture.
     */
    private void takePhoto() {
        // A new time-stamped file in the share temp folder; its uri is passed as EXTRA_OUTPUT so
        // the camera app writes the photo there.
        mCameraFile = new File(CacheUtil.getShareTempPath(this) + "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ShareUtil.fileUri(mCameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Copies the picked picture into the note's folder and opens the crop dialog; the cropped
     * picture is placed in the middle of the current page.
     */
    private void onPhotoPicked(Uri uri) {
        // The picture is decoded at full size; a null stream or any exception leaves bitmap null
        // and the method returns without a message.
        Bitmap bitmap = null;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            if (in != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return;
        }
        // The picture is saved as a PNG in the note's preview folder before the crop dialog opens;
        // the cropped result later overwrites the same path.
        final String path = CacheUtil.getCachePreview(this, noteInfo.getId()) + "img_" + System.currentTimeMillis() + ".png";
        if (!CacheUtil.saveImgByBitmap(this, path, bitmap)) {
            return;
        }
        // A temporary PhotoBeen only carries the bitmap and path to the crop dialog; placePhoto
        // builds the element that goes on the page.
        PhotoBeen photo = new PhotoBeen(0, 0, 0, 1, 1, path);
        photo.setBitmap(bitmap);
        if (mEditImgDialog == null) {
            mEditImgDialog = new EditImgDialog(this);
        }
        mEditImgDialog.setPhotoBeen(photo);
        // The dialog is reused, so its callback is set again for each picture to capture the
        // current path; a null crop leaves the saved file but places nothing.
        mEditImgDialog.setOnBitmapCallback(new OnDataCallBack() {
            @Override
            public void onCallBack(Object data) {
                mEditImgDialog.dismiss();
                Bitmap cropped = (Bitmap) data;
                if (cropped != null) {
                    CacheUtil.saveImgByBitmap(NoteEditActivity.this, path, cropped);
                    placePhoto(path, cropped);
                }
            }
        });
        mEditImgDialog.show();
    }

    private void placePhoto(String path, Bitmap bitmap) {
        GraffitiView view = getCurrentGraffitiView();
        if (view == null) {
            return;
        }
        // Scales the picture to fit within 60% of the page in both directions: a 2000 by 1000
        // picture on a page 1000 wide and 1400 high gives min(0.3, 0.84) = 0.3.
        float s = Math.min(PathUtil.PAGE_WIDTH * 0.6f / bitmap.getWidth(), PathUtil.PAGE_HEIGHT * 0.6f / bitmap.getHeight());
        // The centre of the visible part of the view, converted to page coordinates with the same
        // formula as paste.
        float cx = (view.getWidth() / 2f - view.getConfig().mDistanceX) / view.getConfig().mScale;
        float cy = (view.getHeight() / 2f - view.getConfig().mDistanceY) / view.getConfig().mScale;
        PhotoBeen photo = new PhotoBeen(cx, cy, 0, s, s, path);
        // Width and height are the bitmap's own pixel size, with s passed separately to the
        // constructor twice.
        photo.setW(bitmap.getWidth());
        photo.setH(bitmap.getHeight());
        photo.setIndex(view.getElements().size());
        photo.setBitmap(bitmap);
        view.addElements(Collections.<Object>singletonList(photo));
    }

    // ---- records ----

    public boolean isShowRecordLayout() {
        return isShowRecordLayout;
    }

    public MediaPlayer getPlay() {
        return mPlay;
    }

    /**
     * The recording in progress, or null.
     */
    public RecordBeen getRecording() {
        return mRecording;
    }

    /**
     * The id of the recording the player holds, or -1.
     */
    public int getPlayRecordId() {
        return mPlayRecord == null ? -1 : mPlayRecord.getId();
    }

    /**
     * Records from the microphone into the note's folder until the record button is pressed again.
     */
    private void startRecording() {
        // Without the microphone permission it only asks; onRequestPermissionsResult calls this
        // again once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD);
            return;
        }
        mRecordManageMenu.dismiss();
        // The next id names the file record_<id>.amr in the note's folder; the note's max id
        // advances only after the recorder has started, so a failed start reuses the id.
        int id = noteInfo.getNoteData().getMaxRecordId();
        RecordBeen record = new RecordBeen(id, CacheUtil.getNotePathById(this, noteInfo.getId()) + "record_" + id + ".amr", 0, 0);
        MediaRecorder recorder = new MediaRecorder();
        // Any exception while setting up or starting releases the recorder and returns, leaving
        // the fields and record button unchanged.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(record.getFp());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            return;
        }
        // Set once recording has started; stopRecording takes the duration as stop time minus this
        // value.
        record.setBeginTime(System.currentTimeMillis());
        noteInfo.getNoteData().setMaxRecordId(id + 1);
        mRecorder = recorder;
        mRecording = record;
        findViewById(R.id.iv_record).setSelected(true);
    }

    /**
     * Ends the recording and adds it to the note.
     */
    private void stopRecording() {
        RecordBeen record = mRecording;
        boolean recorded = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped before anything was recorded.
            recorded = false;
            // The empty file is deleted and no record is added to the note.
            new File(record.getFp()).delete();
        }
        mRecorder.release();
        mRecorder = null;
        mRecording = null;
        findViewById(R.id.iv_record).setSelected(false);
        if (recorded) {
            record.setDuration(System.currentTimeMillis() - record.getBeginTime());
            noteInfo.getNoteData().getRecords().add(record);
        }
        // The note is saved in both cases, so the advanced max record id is kept even when nothing
        // was recorded.
        presenter.saveNote(noteInfo, true);
    }

    /**
     * The record layout: the list of recordings, with the pages dimming the strokes written while
     * recording until a playing recording reaches them.
     */
    private void showRecordLayout(boolean show) {
        // Hiding stops playback first, so the pages leave playback before their layout is
        // restored.
        if (!show) {
            stopPlayRecord();
        }
        isShowRecordLayout = show;
        for (NoteViewPageLayout layout : mPageAdapter.getNoteViewPageLayouts()) {
            GraffitiView view = layout.getNotePageLayout().getGraffitiView();
            if (show) {
                view.adapterRecordShowLayout();
            } else {
                view.adapterRecordHideLayout();
            }
            // Every page held by the adapter switches together: show mode 3 while the record
            // layout is open, 0 otherwise.
            view.setShowMode(show ? 3 : 0);
        }
        // The menu is shown only when not already showing; hiding comes from the menu's own
        // dismiss listener, so the menu is not dismissed here.
        if (show && !mRecordManageMenu.isShowing()) {
            mRecordManageMenu.show(findViewById(R.id.iv_record), noteInfo.getNoteData().getRecords());
        }
    }

    /**
     * Plays a recording, or pauses and resumes the one the player holds; the pages follow it.
     */
    private void playRecord(RecordBeen record) {
        try {
            // Three cases: the loaded recording playing is paused; a different recording is loaded
            // after a reset; the loaded one paused is resumed by start.
            if (record == mPlayRecord && mPlay.isPlaying()) {
                mPlay.pause();
                return;
            }
            if (record != mPlayRecord) {
                mPlay.reset();
                // Cleared before loading, so a failure in setDataSource or prepare does not leave
                // the old recording marked as loaded.
                mPlayRecord = null;
                mPlay.setDataSource(record.getFp());
                mPlay.prepare();
                mPlayRecord = record;
            }
            mPlay.start();
        } catch (Exception e) {
            // Any player error resets it and returns before the pages are told to follow.
            mPlay.reset();
            mPlayRecord = null;
            return;
        }
        for (NoteViewPageLayout layout : mPageAdapter.getNoteViewPageLayouts()) {
            // Every page gets the player's current position in milliseconds so it can start its
            // playback display from there.
            layout.getNotePageLayout().getGraffitiView().starPlayRecord(mPlay.getCurrentPosition());
        }
    }

    private void stopPlayRecord() {
        mPlay.reset();
        mPlayRecord = null;
        // The list drops its playing mark by setting the play position to -1.
        mRecordManageMenu.getRecordManageAdapter().setPlayPosition(-1);
        for (NoteViewPageLayout layout : mPageAdapter.getNoteViewPageLayouts()) {
            layout.getNotePageLayout().getGraffitiView().stopPlayRecord();
        }
    }

    private void deleteRecords(List<RecordBeen> records) {
        // Playback stops before the files are deleted when the recording being played is among
        // them.
        if (records.contains(mPlayRecord)) {
            stopPlayRecord();
        }
        // Iterates over a copy, so removing from the note's record list works even when the
        // argument is that same list.
        for (RecordBeen r : new ArrayList<>(records)) {
            noteInfo.getNoteData().getRecords().remove(r);
            if (r.getFp() != null) {
                new File(r.getFp()).delete();
            }
        }
        // The note is saved once after all removals, then the list redraws.
        presenter.saveNote(noteInfo, true);
        mRecordManageMenu.getRecordManageAdapter().notifyDataSetChanged();
    }

    // ---- lifecycle ----

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The record button asked for the microphone; it records once that is granted.
        if (requestCode == REQUEST_RECORD && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the data test because the camera app answers with no data intent when it
        // writes to EXTRA_OUTPUT; the temp file is deleted once onPhotoPicked has stored its own
        // PNG copy.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && mCameraFile != null) {
            onPhotoPicked(Uri.fromFile(mCameraFile));
            mCameraFile.delete();
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PHOTO && data.getData() != null) {
            onPhotoPicked(data.getData());
        } else if (requestCode == NoteSelectActivity.REQUEST_CODE && mPageManageDialog != null) {
            // The pages checked in the page manager move to the note id returned by the note
            // picker, then the pager and the manager's list are rebuilt.
            presenter.movePage(mPageManageDialog.getAdapter().getSelectData(), data.getIntExtra("note_id", -1));
            notifyPageChange();
            mPageManageDialog.refreshData(noteInfo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isSplitNote && noteInfo != null) {
            // The page was split in SplitActivity: read the note again and rebuild the pages.
            isSplitNote = false;
            int current = mViewPager.getCurrentItem();
            noteInfo = presenter.loadNote(noteInfo.getId());
            mPageAdapter = new NotePageAdapter(this, noteInfo.getNoteData().getPageInfos());
            mViewPager.setAdapter(mPageAdapter);
            // The old index is kept when it still exists: on page 4 of a note now 3 pages long the
            // pager moves to index 2.
            mViewPager.setCurrentItem(Math.min(current, mPageAdapter.getCount() - 1));
            if (mPageManageDialog != null) {
                mPageManageDialog.refreshData(noteInfo);
            }
            refreshPageNum();
        }
        // Pen listeners are bound on every resume and released by joinPen(false) in onDestroy.
        joinPen(true);
    }

    /**
     * The connected pen: its page button adds a page after the shown one; with online mode on,
     * its points are drawn on the shown page as it writes. Left, the editor lets go of the pen.
     */
    private void joinPen(boolean join) {
        MainActivity main = ActivityManager.getInstance().getMainActivity();
        BluetoothDeviceService.BluetoothDeviceBinder binder = main == null ? null : main.getBinder();
        // Without a main screen, its binder, or a loaded note, the pen is left as it is.
        if (binder == null || noteInfo == null) {
            return;
        }
        // Passing null on leave clears the page-button listener; while joined the pen's page
        // button adds a page after the shown one.
        binder.setOnCreateNewPageListener(!join ? null : new HiBluetoothManager.RequestCallback() {
            @Override
            public void callback(boolean state) {
                addPage(mViewPager.getCurrentItem() + 1);
            }
        });
        // Online drawing needs both joining and the presenter's online setting; the points go to
        // whichever page is shown when each arrives.
        boolean online = join && presenter.isOpenOnline();
        binder.setOnlineDrawListener(!online ? null : new HiBluetoothManager.OnlineDrawListener() {
            @Override
            public void onDraw(int status, float x, float y, float press) {
                GraffitiView view = getCurrentGraffitiView();
                if (view != null) {
                    view.onPenPoint(status, x, y, press);
                }
            }
        });
        // Online mode is switched on only while a pen is connected.
        if (online && HiBluetoothManager.IS_CONNECT) {
            binder.setOnlineMode(1, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A running recording is stopped and stored so it does not go on while the editor is
        // hidden.
        if (mRecorder != null) {
            stopRecording();
        }
        if (noteInfo != null && mPageAdapter != null) {
            // The text box is committed before the save so its text is in the saved page.
            commitTextEdit();
            saveCurrentPage();
        }
    }

    @Override
    protected void onDestroy() {
        // Pen listeners are released first, then the shared viewport is reset and the auto-save
        // chain removed before the activity is torn down.
        joinPen(false);
        VectorUtil.NOTE_LOCATION = null;
        if (mViewPager != null) {
            mViewPager.removeCallbacks(mAutoSave);
        }
        // reset, not release: a page's show task may still ask the player whether it plays.
        mPlay.reset();
        super.onDestroy();
    }
}
