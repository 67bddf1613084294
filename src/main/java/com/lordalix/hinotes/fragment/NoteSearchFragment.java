/*
 * Shows note and directory search results in a grid and hosts a nested note list fragment for
 * browsing into a directory chosen from the results. setKey passes the key to the adapter and the
 * presenter; the presenter's callback hands the results to setData, which drops the ignored note
 * and fills the adapter, and the empty layout is then toggled. Tapping a grid note either opens
 * the editor and finishes the activity or, in single select mode, highlights it and reports it to
 * the select listener. Tapping a directory moves the nested list into it and reports its title.
 * Layouts, single select mode and the ignored id are read once when the view is built, so they
 * must be set before that.
 */
package com.lordalix.hinotes.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.adapter.SearchNoteAdapter;
import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.been.NDInfo;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.presenter.NoteSearchPresenter;
import com.lordalix.hinotes.view.NoteSearchView;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class NoteSearchFragment extends BaseFragment<NoteSearchPresenter> implements NoteSearchView {
    RecyclerView mSearchRecycler;
    LinearLayout mSearchNoneLayout;
    SearchNoteAdapter mAdapter;
    NoteListFragment mNoteListFragment;

    /**
     * Layout for grid items; setItemRes only has an effect if it is called before initView builds
     * the adapter.
     */
    int mItemRes = R.layout.item_search_note;
    /**
     * Item layout for the nested note list; it is copied into that fragment only when
     * initNoteListFragment runs.
     */
    int mNoteListRes = R.layout.item_search_note_list;
    /**
     * The directory last entered from the search grid. Its parent id lets the nested list's
     * directory listener tell when browsing has come back out to the results.
     */
    DirInfo mEnterDirInfo;
    OnStatusChangeListener onStatusChangeListener;
    OnSelectStatusChangeListener onSelectStatusChangeListener;


    //单选模式；mIgnoreNoteId 为需要从结果中排除的笔记ID，-1 表示不排除
    boolean isSingleSelectMode = false;
    int mIgnoreNoteId = -1;

    public NoteSearchFragment(){
        super();
    }

    public NoteSearchFragment(BaseActivity activity) {
        super(activity);
    }

    @Override
    public NoteSearchPresenter initPresenter() {
        return new NoteSearchPresenter(((activity)));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_note_search,container,false);
        initView(mRootView);
        return mRootView;
    }

    private void initView(View view) {
        mSearchRecycler = view.findViewById(R.id.search_note_recycler);
        mSearchNoneLayout = view.findViewById(R.id.search_none_layout);

        // The adapter starts with an empty list and is filled by setData. Single select mode is
        // copied here once, so later calls to setSingleSelectMode do not reach this adapter.
        mAdapter = new SearchNoteAdapter(activity,mItemRes,new ArrayList<>());
        mAdapter.setSingleSelectMode(isSingleSelectMode);

        // Three columns on phones and four when MyApplication reports a pad.
        int columns = 3;
        if (MyApplication.isPad()){
            columns = 4;
        }

        mSearchRecycler.setLayoutManager(new GridLayoutManager(activity,columns));
        mSearchRecycler.setAdapter(mAdapter);

        initNoteListFragment();

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, Object extra) {
                if (data instanceof NoteInfo){
                    //单选模式
                    if (mAdapter.isSingleSelectMode()){
                        // In single select mode the tapped position is highlighted, every item is
                        // redrawn so the old highlight clears, and then the note is reported.
                        mAdapter.setSelectPosition(position);
                        mAdapter.notifyDataSetChanged();
                        if (onSelectStatusChangeListener != null){
                            onSelectStatusChangeListener.onSelectStatusChange(((NoteInfo) data));
                        }
                    }else {
                        // In normal mode the note opens in the editor and the host activity
                        // closes.
                        NoteEditActivity.startNoteEditActivity(activity, ((NoteInfo) data));
                        activity.finish();
                    }
                } else if (data instanceof DirInfo){
                    // The entered directory is remembered for the back check in the nested list's
                    // listener. The grid selection is cleared, and the nested list switches to
                    // that directory.
                    mEnterDirInfo = ((DirInfo) data);
                    mAdapter.setSelectPosition(-1);
                    mAdapter.notifyDataSetChanged();
                    mNoteListFragment.setCurrentDirInfo(mEnterDirInfo);
                    if (onStatusChangeListener != null){
                        onStatusChangeListener.onShowDirTitle(mEnterDirInfo);
                    }
                }
            }
        });
    }

    private void initNoteListFragment() {
        // The nested list copies this fragment's current settings. The select listener is the only
        // one that setOnSelectStatusChangeListener can update later.
        mNoteListFragment = new NoteListFragment(activity,4);
        mNoteListFragment.setNoteItemRes(mNoteListRes);
        mNoteListFragment.setSingleSelectMode(isSingleSelectMode);
        mNoteListFragment.setIgnoreNoteId(mIgnoreNoteId);
        mNoteListFragment.setOnSelectStatusChangeListener(onSelectStatusChangeListener);
        mNoteListFragment.setLongClickEnable(false);
        mNoteListFragment.setOnDirChangeListener(new NoteListFragment.OnDirChangeListener() {
            @Override
            public void onChange(DirInfo dirInfo) {

                // If the nested list moves to the parent of the directory entered from the grid,
                // the search bar is shown again instead of a title. For example, after entering a
                // directory whose parent id is 5, a change to directory 5 calls onShowSearchEd,
                // while any other directory calls onShowDirTitle.
                if (mEnterDirInfo != null && onStatusChangeListener != null &&
                        dirInfo.getId() == mEnterDirInfo.getParentDirId()){
                    onStatusChangeListener.onShowSearchEd();
                }else {
                    if (onStatusChangeListener != null){
                        onStatusChangeListener.onShowDirTitle(dirInfo);
                    }
                }
            }
        });
        mNoteListFragment.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, Object extra) {
                // Taps with no data, and taps while the nested list is in selection mode, are
                // ignored here.
                if (data == null) {
                    return;
                }
                if (mNoteListFragment.isSelectEnable()) {
                    return;
                }
                if (data instanceof NoteInfo) {
                    // In single select mode a tapped note in the nested list does nothing here,
                    // and the editor opens only in normal mode.
                    if (!isSingleSelectMode){
                        NoteEditActivity.startNoteEditActivity(activity, ((NoteInfo) data));
                        activity.finish();
                    }
                } else if (data instanceof DirInfo) {
                    // Going into a subdirectory in single select mode clears the grid selection
                    // and reports null, so no note stays selected.
                    if (isSingleSelectMode){
                        mAdapter.setSelectPosition(-1);
                        if (onSelectStatusChangeListener != null){
                            onSelectStatusChangeListener.onSelectStatusChange(null);
                        }
                    }
                    mNoteListFragment.setCurrentDirInfo(((DirInfo) data));
                }
            }
        });

        // The nested list is placed into the note_list_layout container of this fragment's layout.
        mNoteListFragment.replace(R.id.note_list_layout);
    }

    public void setItemRes(int itemRes) {
        this.mItemRes = itemRes;
    }

    public void setNoteListItemRes(int mNoteListRes) {
        this.mNoteListRes = mNoteListRes;
    }

    /**
     * Does nothing until the view exists. The results, less the ignored note, replace the grid, and
     * the empty layout shows only for an empty list.
     */
    public void setKey(String key){
        if (mAdapter == null){
            return;
        }
        mAdapter.setKey(key);
        // The adapter gets the key before the asynchronous search returns. The callback's data is
        // cast to a list of NDInfo.
        presenter.searchNoteByDesc(key, new OnDataCallBack() {
            @Override
            public void onCallBack(Object data) {
                setData((List<NDInfo>) data);
                if ((((List<NDInfo>) data)).size() == 0){
                    mSearchNoneLayout.setVisibility(View.VISIBLE);
                }else {
                    mSearchNoneLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setData(List<NDInfo> list){
        if (mAdapter == null){
            return;
        }
        // Only the first NoteInfo whose id matches is removed, and the list passed in is changed
        // in place. The break right after remove also stops the for-each iterator from throwing
        // ConcurrentModificationException. For example, with id 7 the list [dir, note 7, note 9]
        // becomes [dir, note 9].
        if (mIgnoreNoteId != -1){
            for (NDInfo ndInfo : list){
                if (ndInfo instanceof NoteInfo && ((NoteInfo) ndInfo).getId() == mIgnoreNoteId){
                    list.remove(ndInfo);
                    break;
                }
            }
            mAdapter.setData(list);
            mAdapter.notifyDataSetChanged();
        }else {
            mAdapter.setData(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Delegates going up one level to the nested list, and returns false when that list has not
     * been created.
     */
    public boolean backDir() {
        if (mNoteListFragment != null){
            return mNoteListFragment.backDir();
        }
        return false;
    }


    public boolean backToHome() {
        // Directory id 0 is treated as the root. If the nested list is elsewhere, it resets to a
        // new DirInfo(0) and returns true; at the root it returns false and changes nothing.
        if (mNoteListFragment != null && mNoteListFragment.getDirInfo().getId() != 0) {
            mNoteListFragment.setCurrentDirInfo(new DirInfo(0));
            return true;
        }
        return false;
    }


    /**
     * Only affects the adapter and nested list built after this call.
     */
    public void setSingleSelectMode(boolean singleSelect){
        isSingleSelectMode = singleSelect;
    }

    public void setOnStatusChangeListener(OnStatusChangeListener onSearchOpenListener){
        this.onStatusChangeListener = onSearchOpenListener;
    }

   /**
    * The listener is also forwarded to a nested list that already exists, so setting it after view
    * creation still reaches taps in that list.
    */
   public void setOnSelectStatusChangeListener(OnSelectStatusChangeListener onSelectStatusChangeListener){
        this.onSelectStatusChangeListener = onSelectStatusChangeListener;
        if (mNoteListFragment != null){
            mNoteListFragment.setOnSelectStatusChangeListener(this.onSelectStatusChangeListener);
        }
    }

    /**
     * setData reads this on every call, but the nested list receives it only when it is created.
     */
    public void setIgnoreNoteId(int noteId){
        mIgnoreNoteId = noteId;
    }

   /**
    * onShowDirTitle is called when a directory is entered or shown; onShowSearchEd is called when
    * browsing returns to the parent of the directory entered from the grid.
    */
   public interface  OnStatusChangeListener{
        void onShowDirTitle(DirInfo dirInfo);
        void onShowSearchEd();
    }


    /**
     * Receives the selected note, or null when entering a directory clears the selection.
     */
    public interface OnSelectStatusChangeListener{
        void onSelectStatusChange(NoteInfo noteInfo);
    }


}
