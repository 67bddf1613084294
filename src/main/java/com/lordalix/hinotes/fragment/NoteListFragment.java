/*
 * Shows one folder's notebooks and folders in a grid, with a horizontal path bar for going back
 * up; the mode fixed at construction decides which presenter query fills it. Navigation goes
 * through setCurrentDirInfo, which clears any single pick, runs loadData and tells the
 * OnDirChangeListener. loadData asks NoteListPresenter for the rows and, where a path applies, the
 * ancestor chain; the view's refresh callbacks then feed NoteAdapter and PathAdapter. Flags set
 * before onCreateView are kept in fields and copied into the adapter when it is built, and the
 * selection and delete helpers act on the adapter's rows.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.adapter.NoteAdapter;
import com.lordalix.hinotes.adapter.PathAdapter;
import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.been.MainNoteBeen;
import com.lordalix.hinotes.been.NDInfo;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.dialog.CreateDirDialog;
import com.lordalix.hinotes.presenter.NoteListPresenter;
import com.lordalix.hinotes.util.cache.DatabaseUtil;
import com.lordalix.hinotes.view.NoteListView;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of notebooks and folders of one folder, with a path bar above it.
 * Modes: 1 the main screen, 2 the recycle bin (deleted items, top level id -1), 3 the folder
 * picker of a move (folders only; the folders being moved are shown as not usable), 4 browsing
 * from the search screen or the notebook picker.
 * Setters may be called before the view exists; they take effect when it is built.
 */
public class NoteListFragment extends BaseFragment<NoteListPresenter> implements NoteListView {

    /**
     * Fixed by the two-argument constructor; the no-argument constructor leaves mode 1 with top
     * folder 0.
     */
    int mode = 1;
    /**
     * The folder being shown; 0 is the top level outside the recycle bin.
     */
    DirInfo mDirInfo = new DirInfo(0);
    /**
     * The note cell, unless setNoteItemRes picks another (NoteSearchFragment's default too).
     */
    int mNoteItemRes = R.layout.item_search_note_list;
    /**
     * loadData ignores this in mode 2, which always queries by ORDER_DELETE.
     */
    int mOrder = DatabaseUtil.ORDER_UPDATE;
    /**
     * These three flags are copied into the adapter in onCreateView; later setters push
     * isSelectEnable and isLongClickEnable into a live adapter, but isSingleSelectMode only
     * changes the field that the click handler reads on each tap.
     */
    boolean isSelectEnable = false;
    boolean isSingleSelectMode = false;
    boolean isLongClickEnable = true;
    /**
     * -1 hides nothing; any other value makes refreshNDList drop the notebook with that id.
     */
    int mIgnoreNoteId = -1;

    NoteAdapter mAdapter;
    PathAdapter mPathAdapter;
    RecyclerView mPathRecycler;

    /**
     * All four listeners are optional and each is null-checked before it is called.
     */
    OnDirChangeListener onDirChangeListener;
    OnItemClickListener onItemClickListener;
    OnItemClickListener onDriveStateClickListener;
    NoteSearchFragment.OnSelectStatusChangeListener onSelectStatusChangeListener;

    public NoteListFragment() {
        super();
    }

    /**
     * Mode 2 starts at the recycle bin's top level -1 instead of 0.
     */
    public NoteListFragment(BaseActivity activity, int mode) {
        super(activity);
        this.mode = mode;
        if (mode == 2) {
            mDirInfo = new DirInfo(-1);
        }
        // A long press starts multi-select, which the folder picker has no bar for.
        isLongClickEnable = mode != 3;
    }

    @Override
    public NoteListPresenter initPresenter() {
        return new NoteListPresenter(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The returned view is discarded; the layout is built here in code.
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        mPathAdapter = new PathAdapter(activity, new ArrayList<>());
        mPathAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, Object extra) {
                // The last path entry is the folder already shown, so tapping it does nothing;
                // with 3 entries only positions 0 and 1 navigate.
                if (position < mPathAdapter.getItemCount() - 1) {
                    setCurrentDirInfo((DirInfo) data);
                }
            }
        });
        mPathRecycler = new RecyclerView(activity);
        mPathRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        mPathRecycler.setAdapter(mPathAdapter);
        // Stays hidden until refreshPathList receives more than one entry.
        mPathRecycler.setVisibility(View.GONE);
        root.addView(mPathRecycler, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // mNoteItemRes is read only here, so setNoteItemRes must be called before the view is
        // created.
        mAdapter = new NoteAdapter(activity, mNoteItemRes, new ArrayList<>());
        // The recycle bin labels its rows by deletion time; every other mode uses mOrder.
        mAdapter.setTimeType(mode == 2 ? DatabaseUtil.ORDER_DELETE : mOrder);
        mAdapter.setSelectEnable(isSelectEnable);
        mAdapter.setSingleSelectMode(isSingleSelectMode);
        mAdapter.setLongClickEnable(isLongClickEnable);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, Object extra) {
                // In single-select mode a tapped notebook becomes the one pick and is reported;
                // every tap, picked or not, is then passed to onItemClickListener.
                if (isSingleSelectMode && data instanceof NoteInfo) {
                    mAdapter.setSelectPosition(position);
                    mAdapter.notifyDataSetChanged();
                    if (onSelectStatusChangeListener != null) {
                        onSelectStatusChangeListener.onSelectStatusChange((NoteInfo) data);
                    }
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, data, extra);
                }
            }
        });
        mAdapter.setOnDriveStateClickLister(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, Object extra) {
                if (onDriveStateClickListener != null) {
                    onDriveStateClickListener.onItemClick(position, data, extra);
                }
            }
        });
        mAdapter.setOnNameTextClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, Object extra) {
                // Renaming by name tap works only outside multi-select.
                if (!mAdapter.isSelectEnable()) {
                    showRenameDialog((NDInfo) data);
                }
            }
        });
        RecyclerView noteRecycler = new RecyclerView(activity);
        // Four columns on a pad, three on a phone.
        noteRecycler.setLayoutManager(new GridLayoutManager(activity, MyApplication.isPad() ? 4 : 3));
        noteRecycler.setAdapter(mAdapter);
        // Height 0 with weight 1 makes the grid fill all the height left under the path bar.
        root.addView(noteRecycler, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // First real load: any setCurrentDirInfo call made before this only stored the folder.
        loadData();
        return root;
    }

    /**
     * Loads the current folder into the grid, and its path into the path bar on the main screen
     * and in the folder picker. Needs the view.
     */
    private void loadData() {
        // Before onCreateView or without a presenter this does nothing; the stored mDirInfo is
        // loaded later.
        if (mAdapter == null || presenter == null) {
            return;
        }
        if (mode == 3) {
            presenter.getDirsByDirId(mDirInfo.getId(), 1);
        } else if (mode == 2) {
            presenter.getNDSByDirId(mDirInfo.getId(), 2, DatabaseUtil.ORDER_DELETE);
        } else {
            presenter.getNDSByDirId(mDirInfo.getId(), 1, mOrder);
        }
        // The top level (id 0) has no path, and modes 2 and 4 never show the bar.
        if ((mode == 1 || mode == 3) && mDirInfo.getId() != 0) {
            presenter.getPathList(mDirInfo);
        } else {
            mPathRecycler.setVisibility(View.GONE);
        }
    }

    private void showRenameDialog(NDInfo ndInfo) {
        CreateDirDialog dialog = new CreateDirDialog(activity, ndInfo);
        dialog.getOkBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = dialog.getNameEd().getText().toString().trim();
                // A blank name is ignored without calling the presenter, and the dialog stays open
                // both then and when updateNDInfoName returns false; only a successful rename
                // redraws the grid and closes it.
                if (!name.equals("") && presenter.updateNDInfoName(ndInfo, name)) {
                    mAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void refreshNDList(List<NDInfo> list) {
        // The break right after remove stops the for-each before its iterator advances over the
        // changed list; only the first match is dropped.
        if (mIgnoreNoteId != -1) {
            for (NDInfo ndInfo : list) {
                if (ndInfo instanceof NoteInfo && ((NoteInfo) ndInfo).getId() == mIgnoreNoteId) {
                    list.remove(ndInfo);
                    break;
                }
            }
        }
        mAdapter.setNDData(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshValidDirList(List<MainNoteBeen> list) {
        mAdapter.setMainNoteData(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshPathList(List<DirInfo> list) {
        mPathAdapter.setData(list);
        mPathAdapter.notifyDataSetChanged();
        // With the last entry being the current folder, a single entry has nothing to go back to,
        // so the bar appears from two entries up.
        mPathRecycler.setVisibility(list.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reloads the current folder.
     */
    public void refreshNDList() {
        // Unlike the view callback of the same name, this runs a fresh query through loadData.
        loadData();
    }

    /**
     * Shows dirInfo and tells the OnDirChangeListener. In single-select mode the pick is cleared.
     */
    public void setCurrentDirInfo(DirInfo dirInfo) {
        mDirInfo = dirInfo;
        if (mAdapter != null) {
            // Clears the single-select pick so it does not carry over to a position in the new
            // folder's rows.
            mAdapter.setSelectPosition(-1);
        }
        loadData();
        // Called even when the view is not yet built.
        if (onDirChangeListener != null) {
            onDirChangeListener.onChange(dirInfo);
        }
    }

    public DirInfo getDirInfo() {
        return mDirInfo;
    }

    /**
     * Goes up one folder. False when already at the top.
     */
    public boolean backDir() {
        // The top is -1 in the recycle bin and 0 elsewhere.
        int topId = mode == 2 ? -1 : 0;
        if (mDirInfo.getId() == topId) {
            return false;
        }
        int parentId = mDirInfo.getParentDirId();
        DirInfo parent = null;
        // Parents equal to the top id or 0 are never looked up; those, a missing presenter or an
        // unknown id all fall back to a new top DirInfo. In mode 2, a folder whose parent is 0
        // goes back to DirInfo(-1).
        if (parentId != topId && parentId != 0 && presenter != null) {
            parent = presenter.getDirInfoById(parentId);
        }
        setCurrentDirInfo(parent != null ? parent : new DirInfo(topId));
        return true;
    }

    /**
     * The live rows of the grid (MainNoteBeen), in shown order.
     */
    public List<MainNoteBeen> getListData() {
        // Before the view exists these return a new empty list, so changes made to it are lost.
        return mAdapter != null ? mAdapter.getData() : new ArrayList<>();
    }

    public List<MainNoteBeen> getSelectMainNoteBenn() {
        return mAdapter != null ? mAdapter.getSelectData() : new ArrayList<>();
    }

    /**
     * The selected notebooks and folders, each folder followed by everything in it.
     */
    public List<NDInfo> getSelectNDInfo() {
        // Needs the presenter to be set; the selection is read from the adapter first.
        return presenter.getSelectNDInfo(getSelectMainNoteBenn());
    }

    /**
     * The selected notebooks and the notebooks inside the selected folders.
     */
    public List<NoteInfo> getSelectNoteInfo() {
        return presenter.getSelectNoteInfo(getSelectMainNoteBenn());
    }

    /**
     * Takes the selected rows off the grid after a delete and leaves multi-select.
     */
    public void delSelectNd() {
        if (mAdapter != null) {
            // removeAll drops the selected rows; the redraw comes from setSelectEnable(false)
            // below, which notifies the adapter.
            mAdapter.getData().removeAll(mAdapter.getSelectData());
        }
        setSelectEnable(false);
        // Only MainActivity has a delete menu to hide.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).hideDelMenu();
        }
    }

    public void removeItem(MainNoteBeen mainNoteBeen) {
        if (mAdapter != null) {
            // Removal matches by equals on the row object.
            mAdapter.getData().remove(mainNoteBeen);
            mAdapter.notifyDataSetChanged();
        }
    }

    public boolean isSelectEnable() {
        // Once the view exists the adapter's flag is used, since the adapter itself can switch
        // multi-select on.
        return mAdapter != null ? mAdapter.isSelectEnable() : isSelectEnable;
    }

    public void setSelectEnable(boolean selectEnable) {
        isSelectEnable = selectEnable;
        if (mAdapter != null) {
            mAdapter.setSelectEnable(selectEnable);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void selectAll(boolean select) {
        if (mAdapter != null) {
            mAdapter.setAllSelect(select);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 2 sorts and labels by creation time, 3 by update time.
     */
    public void setOrder(int order) {
        // Labels change on the next redraw, but the sort order only changes at the next loadData,
        // such as refreshNDList().
        mOrder = order;
        if (mAdapter != null) {
            mAdapter.setTimeType(order);
        }
    }

    public void notifyNoteDataChange() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the notebook being synced with the cloud; null clears the mark.
     */
    public void setSynNote(NoteInfo noteInfo) {
        if (mAdapter != null) {
            // Not stored when the view is missing, so it must be called again after onCreateView.
            mAdapter.setSynNote(noteInfo);
        }
    }

    public void setNoteItemRes(int layoutRes) {
        mNoteItemRes = layoutRes;
    }

    public void setSingleSelectMode(boolean singleSelectMode) {
        isSingleSelectMode = singleSelectMode;
    }

    public void setIgnoreNoteId(int noteId) {
        // Takes effect at the next refreshNDList.
        mIgnoreNoteId = noteId;
    }

    public void setLongClickEnable(boolean longClickEnable) {
        isLongClickEnable = longClickEnable;
        if (mAdapter != null) {
            mAdapter.setLongClickEnable(longClickEnable);
        }
    }

    public void setOnSelectStatusChangeListener(NoteSearchFragment.OnSelectStatusChangeListener listener) {
        onSelectStatusChangeListener = listener;
    }

    public void setOnDirChangeListener(OnDirChangeListener onDirChangeListener) {
        this.onDirChangeListener = onDirChangeListener;
    }

    /**
     * Called with (position, the tapped NDInfo, the row's holder).
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Called with (position, the row's MainNoteBeen, the row's holder).
     */
    public void setOnDriveStateClickListener(OnItemClickListener onDriveStateClickListener) {
        this.onDriveStateClickListener = onDriveStateClickListener;
    }

    public interface OnDirChangeListener {
        void onChange(DirInfo dirInfo);
    }
}
