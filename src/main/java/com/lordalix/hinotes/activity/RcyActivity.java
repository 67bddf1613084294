/*
 * Shows the recycle bin: a NoteListFragment lists the deleted notes and folders, and the user can
 * open folders, go back up, and switch into a selection mode to restore or permanently delete
 * notes. In selection mode the edit button is replaced by mEdLayout. The isSelect flag tracks
 * whether everything is selected and decides which select icon mRightBtn shows, so every path that
 * changes folder or leaves selection mode resets both. Restore and delete go through RcyPresenter
 * and then remove the rows from the fragment. The activity finishes when a configuration change
 * moves the device between pad and phone layout.
 */
package com.lordalix.hinotes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.pad.PadRcyActivity;
import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.been.MainNoteBeen;
import com.lordalix.hinotes.been.SimpleEvent;
import com.lordalix.hinotes.dialog.SimpleMessageDialog;
import com.lordalix.hinotes.fragment.NoteListFragment;
import com.lordalix.hinotes.presenter.RcyPresenter;
import com.lordalix.hinotes.util.HiUMEvent;
import com.lordalix.hinotes.view.RcyView;
import com.lordalix.hinotes.widget.SimpleImageButton;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RcyActivity extends BaseActivity<RcyPresenter> implements RcyView, View.OnClickListener {
    LinearLayout mRcyNoneLayout;
    NoteListFragment mNoteListFragment;
    LinearLayout mRecoverBtn;
    LinearLayout mDelBtn;

    SimpleImageButton mRightBtn;
    SimpleImageButton mEdBtn;
    LinearLayout mEdLayout;
    TextView mTitleText;
    /**
     * True when the select-all state is on. It is kept in step with mRightBtn's
     * select_true/select_false image and cleared on every folder change and on every exit from
     * selection mode.
     */
    boolean isSelect = false;
    /**
     * Screen class captured once in initView. onConfigurationChanged compares it with the current
     * value.
     */
    boolean isPad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle);
        initView();
    }


    private void initView() {
        isPad = isPad();
        setStatusColor(Color.parseColor("#FFF5F5F6"), true);
        mRightBtn = findViewById(R.id.recycle_btn);
        mDelBtn = findViewById(R.id.del_btn);
        mRecoverBtn = findViewById(R.id.recover_btn);
        mRcyNoneLayout = findViewById(R.id.rcy_none_layout);
        mTitleText = findViewById(R.id.title_text);

        // recycle_btn is the same view as mRightBtn, so clicking it runs the select-all toggle in
        // onClick.
        findViewById(R.id.recycle_btn).setOnClickListener(this::onClick);
        findViewById(R.id.del_btn).setOnClickListener(this::onClick);
        findViewById(R.id.recover_btn).setOnClickListener(this::onClick);
        findViewById(R.id.back_btn).setOnClickListener(this::onClick);
        findViewById(R.id.cancel_btn).setOnClickListener(this);

        mEdLayout = findViewById(R.id.ed_layout);
        mEdBtn = findViewById(R.id.editor_btn);
        mEdBtn.setOnClickListener(this);
        mDelBtn.setVisibility(View.VISIBLE);
        mRecoverBtn.setVisibility(View.VISIBLE);
        // The fragment is placed into R.id.layout and draws its rows with the recycle-bin item
        // layout set on the next line.
        mNoteListFragment = new NoteListFragment(this, 2);
        mNoteListFragment.setNoteItemRes(R.layout.include_rcy_note_item);
        mNoteListFragment.replace(R.id.layout);
        mNoteListFragment.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object o, Object view) {
                // In selection mode the select icon is re-synced after each tap by comparing the
                // selected count with the list size. For example, 3 of 3 gives select_true and 2
                // of 3 gives select_false. An empty list also matches, because 0 equals 0.
                if (mNoteListFragment.isSelectEnable()) {
                    if (mNoteListFragment.getSelectMainNoteBenn().size() == mNoteListFragment.getListData().size()) {
                        mRightBtn.setBackgroundResource(R.mipmap.select_true);
                        isSelect = true;
                    } else {
                        isSelect = false;
                        mRightBtn.setBackgroundResource(R.mipmap.select_false);

                    }
                } else {
                    // Outside selection mode only folder taps act here: the fragment opens that
                    // folder and the select-all flag is cleared for the new contents.
                    if (o instanceof DirInfo) {
                        isSelect = false;
                        mRightBtn.setBackgroundResource(R.mipmap.select_false);

                        DirInfo dirInfo = (DirInfo) o;
                        mNoteListFragment.setCurrentDirInfo(dirInfo);
                    }
                }
            }

        });
        mNoteListFragment.setOnDirChangeListener(new NoteListFragment.OnDirChangeListener() {
            @Override
            public void onChange(DirInfo dirInfo) {
                // A folder with a null or empty name, such as the root DirInfo(-1) built in
                // onClick, shows the default title.
                if (dirInfo.getName() == null || dirInfo.getName().equals("")) {
                    mTitleText.setText(getString(R.string.noted_default_title));
                } else {
                    mTitleText.setText(dirInfo.getName());
                }
            }
        });
    }

    @Override
    public RcyPresenter initPresenter() {
        return new RcyPresenter(this);
    }

    /**
     * Picks the pad or phone variant from the screen class at launch time. The same check in
     * onConfigurationChanged closes this screen when that class later changes.
     */
    public static void startRcyActivity(Context context) {
        context.startActivity(new Intent(context, isPad() ? PadRcyActivity.class : RcyActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editor_btn:
                mEdBtn.setVisibility(View.GONE);
                mEdLayout.setVisibility(View.VISIBLE);
                mNoteListFragment.setSelectEnable(true);
                break;
            case R.id.cancel_btn:
                isSelect = false;
                mRightBtn.setBackgroundResource(R.mipmap.select_false);
                mNoteListFragment.setSelectEnable(false);
                mEdBtn.setVisibility(View.VISIBLE);
                mEdLayout.setVisibility(View.GONE);
                break;
            // Each selected note is restored through the presenter and removed from the list. One
            // SimpleEvent is posted after the loop, not one per note. The HiUMEvent call runs even
            // when nothing was selected and only the toast is shown.
            case R.id.recover_btn:
                List<MainNoteBeen> recoverNotes = mNoteListFragment.getSelectMainNoteBenn();
                if (recoverNotes.size() > 0) {
                    for (MainNoteBeen mainNoteBeen : recoverNotes) {
                        //恢复
                        getPresenter().recoverNode(mainNoteBeen.getNdInfo());
                        mNoteListFragment.removeItem(mainNoteBeen);
                    }
                    EventBus.getDefault().post(new SimpleEvent<>(6));
                } else {
                    showToast(getResources().getString(R.string.choose_tips));
                }
                HiUMEvent.event(HiUMEvent.KEY_RESTORE);
                break;
            // Toggles select-all: it flips isSelect, tells the fragment to select or clear every
            // item, and swaps the icon to match.
            case R.id.recycle_btn:
                if (isSelect) {
                    isSelect = false;
                    mNoteListFragment.selectAll(false);
                    mRightBtn.setBackgroundResource(R.mipmap.select_false);
                } else {
                    isSelect = true;
                    mNoteListFragment.selectAll(true);
                    mRightBtn.setBackgroundResource(R.mipmap.select_true);
                }

                break;
            // Back first leaves selection mode. Otherwise it climbs the folder tree. A current id
            // of -1 is the root, so the activity finishes. A parent id of -1 means the parent is
            // the root. Any other parent is looked up through the presenter, and a failed lookup
            // finishes the activity.
            case R.id.back_btn:
                if (mNoteListFragment.isSelectEnable()) {
                    mNoteListFragment.setSelectEnable(false);
                    mEdBtn.setVisibility(View.VISIBLE);
                    mEdLayout.setVisibility(View.GONE);
                    isSelect = false;
                    mRightBtn.setBackgroundResource(R.mipmap.select_false);
                } else {
                    if (mNoteListFragment.getDirInfo().getId() == -1) {
                        finish();
                    } else if (mNoteListFragment.getDirInfo().getParentDirId() == -1) {
                        mNoteListFragment.setCurrentDirInfo(new DirInfo(-1));
                        isSelect = false;
                        mRightBtn.setBackgroundResource(R.mipmap.select_false);
                    } else {
                        DirInfo dirInfo = getPresenter().getDirInfoById(mNoteListFragment.getDirInfo().getParentDirId());
                        if (dirInfo != null) {
                            mNoteListFragment.setCurrentDirInfo(dirInfo);
                            isSelect = false;
                            mRightBtn.setBackgroundResource(R.mipmap.select_false);
                        } else {
                            finish();
                        }
                    }

                }
                break;
            // Deletion happens only when the dialog's right button is clicked; the left button
            // just dismisses the dialog. The HiUMEvent call runs as soon as the delete button is
            // clicked, before any confirmation, and also when nothing is selected.
            case R.id.del_btn:
                List<MainNoteBeen> mainNoteBeens = mNoteListFragment.getSelectMainNoteBenn();
                if (mainNoteBeens.size() > 0) {
                    SimpleMessageDialog simpleMessageDialog = new SimpleMessageDialog(context);
                    simpleMessageDialog.getMsgText().setText(getResources().getString(R.string.rcy_del_tips));
                    simpleMessageDialog.getLeftText().setText(getResources().getString(R.string.cancel));
                    simpleMessageDialog.getRightText().setText(getResources().getString(R.string.del));
                    simpleMessageDialog.getTitleText().setText(getResources().getString(R.string.warning));
                    simpleMessageDialog.getLeftText().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            simpleMessageDialog.dismiss();
                        }
                    });
                    simpleMessageDialog.getRightText().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (MainNoteBeen mainNoteBeen : mainNoteBeens) {
                                getPresenter().delNote(mainNoteBeen.getNdInfo());
                                mNoteListFragment.removeItem(mainNoteBeen);
                            }
                            simpleMessageDialog.dismiss();
                        }
                    });
                    simpleMessageDialog.show();
                } else {
                    showToast(getResources().getString(R.string.choose_tips));
                }
                HiUMEvent.event(HiUMEvent.KEY_RCY_CLEAR);
                break;
        }
    }

    /**
     * Switches the bar into selection mode and syncs the select icon using the same count
     * comparison as the item listener. Unlike editor_btn, it does not call setSelectEnable on the
     * fragment.
     */
    public void showEdView() {
        mEdBtn.setVisibility(View.GONE);
        mEdLayout.setVisibility(View.VISIBLE);

        if (mNoteListFragment.getSelectMainNoteBenn().size() == mNoteListFragment.getListData().size()) {
            mRightBtn.setBackgroundResource(R.mipmap.select_true);
            isSelect = true;
        } else {
            isSelect = false;
            mRightBtn.setBackgroundResource(R.mipmap.select_false);

        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // If the screen class differs from the one seen in initView, the activity closes, so the
        // matching pad or phone variant can be used the next time it is started through
        // startRcyActivity.
        if (isPad != isPad()) {
            finish();
        }
    }
}
