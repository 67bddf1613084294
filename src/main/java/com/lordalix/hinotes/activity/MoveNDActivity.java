/*
 * Lets the user pick a destination directory and returns its id to the caller. A NoteListFragment
 * in mode 3 lists directories; tapping a valid DirInfo while selection is off moves into it. vMove
 * returns the current directory id as "select_dir_id" with RESULT_OK. Close and back first walk up
 * one level before finishing: close through the fragment's backDir, back through a presenter
 * lookup of the parent id. The picker is launched for a result under REQUEST_CODE, and any
 * configuration change it receives closes it.
 */
package com.lordalix.hinotes.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.been.MainNoteBeen;
import com.lordalix.hinotes.fragment.NoteListFragment;
import com.lordalix.hinotes.presenter.MoveNDPresenter;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.view.MoveNDView;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

public class MoveNDActivity extends BaseActivity<MoveNDPresenter> implements MoveNDView, View.OnClickListener {
    public static final int REQUEST_CODE = 20221111;
    NoteListFragment mNoteListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_nd);
        initView();
        // Pads get a fixed 523×701 dp window. Phones get full width (-1) and the window height
        // minus 85 dp, e.g. 2000 - 255 = 1745 if 85 dp converts to 255.
        if (isPad()) {
            setContentLayoutBgRes(R.mipmap.bg_pad_alter);
            initWindowBaseOnDp(523, 701);
        } else {
            int height = (int) (WindowUtil.WINDOW_HEIGHT - DimeUtil.getDpSize(this, 85));
            initWindow(-1, height);
            setBottomOutStyle();
        }
    }

    private void initView() {
        // 3: directory list in move-select mode
        mNoteListFragment = new NoteListFragment(this, 3);
        mNoteListFragment.replace(R.id.vParent);
        mNoteListFragment.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object itemData, Object tag) {
                // Taps are ignored while the fragment is in select mode. Only DirInfo items whose
                // list entry reports isValid are entered; the list entry at the same position is
                // cast to MainNoteBeen for that check.
                if (itemData != null && !mNoteListFragment.isSelectEnable()){
                    if ((itemData instanceof DirInfo)){
                        if (((MainNoteBeen) mNoteListFragment.getListData().get(position)).isValid()){
                            mNoteListFragment.setCurrentDirInfo((DirInfo)itemData);
                        }
                    }
                }
            }
        });
        findViewById(R.id.vClose).setOnClickListener(this);
        findViewById(R.id.vMove).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vClose:
                // backDir returning false means there is no level to go back to, so the picker
                // closes.
                if (!mNoteListFragment.backDir()) {
                    finish();
                }
                break;
            case R.id.vMove:
                // Returns whichever directory the fragment is currently showing, which is the one
                // the user has navigated into.
                DirInfo dirInfo = mNoteListFragment.getDirInfo();
                Intent intent = new Intent();
                intent.putExtra("select_dir_id", dirInfo.getId());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Id 0 is treated as the top level, where back falls through to the default. The same
        // happens when the presenter finds no parent directory.
        if (mNoteListFragment != null && mNoteListFragment.getDirInfo().getId() != 0){
            DirInfo parentInfo = presenter.getDirInfoById(mNoteListFragment.getDirInfo().getParentDirId());
            if (parentInfo != null){
                mNoteListFragment.setCurrentDirInfo(parentInfo);
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The window size is computed once in onCreate, so the picker closes on a configuration
        // change rather than re-laying out.
        finish();

    }

    @Override
    public MoveNDPresenter initPresenter() {
        return new MoveNDPresenter(this);
    }

    /**
     * The caller receives select_dir_id in onActivityResult, matched by REQUEST_CODE.
     */
    public static void startMoveNDActivity(BaseActivity activity) {
        Intent intent = new Intent(activity, MoveNDActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
