/*
 * Presents a note's pages as a draggable grid inside a dialog sized for pad or phone. The dialog
 * switches between two modes. In browse mode, tapping a page reports its position and long-press
 * drags reorder the note's page list. In selection mode, checked pages drive move, delete, share,
 * split and merge. The adapter owns the page entries and their check state, and its data-changed
 * callback re-tints the action buttons. A drag only marks needToUpdateNotePage; the hosting
 * NoteEditActivity is told and the note saved on the next page tap or on dismissal, and those
 * casts require the activity to be a NoteEditActivity.
 */
package com.lordalix.hinotes.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.activity.NoteSelectActivity;
import com.lordalix.hinotes.activity.SplitActivity;
import com.lordalix.hinotes.adapter.PageManageAdapter;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.been.PageManageBeen;
import com.lordalix.hinotes.presenter.NoteEditPresenter;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.HiUMEvent;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.widget.SimpleImageButton;
import com.lordalix.hinotes.widget.SlideTopLayout;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.List;

public class PageManageDialog extends BaseDialog implements View.OnClickListener {

    LinearLayout mActionLayout;

    RecyclerView mPageRecycler;

    SlideTopLayout mHeadFoldedView;

    LinearLayout mMoveBtn;
    LinearLayout mDelBtn;
    LinearLayout mShareBtn;

    SimpleImageButton mLeftBtn;
    public SimpleImageButton mRightBtn;

    LinearLayout mSplitBtn;
    LinearLayout mMergeBtn;
    SimpleImageButton mCancelBtn;

    /**
     * Set when a drag ends; while true, the new page order still has to be announced to the
     * activity and saved, which the page-tap and dismiss handlers each do once before clearing it.
     */
    boolean needToUpdateNotePage = false;

    ShareDialog mShareDialog;
    OnDeleteListener onDeleteListener;
    PageManageAdapter mAdapter;
    OnPageSelectListener onPageSelectListener;

    /**
     * True when the next tap on the left button should check every page; false once all are
     * checked, so that tap clears them instead.
     */
    boolean isLeftAllSelect = true;
    /**
     * True in browse mode, where the right button offers to start editing; false while selection
     * mode is active.
     */
    boolean isRightEdit = true;

    public PageManageDialog(BaseActivity activity, NoteInfo noteInfo) {
        super(activity);
        setContentView(R.layout.dialog_page_manage);
        bindView();
        if (BaseActivity.isPad()) {
            setScreenBaseOnMM(523, 701);
            mHeadFoldedView.setBackgroundResource(R.drawable.bg_page_manage_head);
            mCancelBtn.setVisibility(View.VISIBLE);
        } else {
            setBottomOutStyle();
            int dp = DimeUtil.getDpSize(activity, 630);
            // On phones the height starts from getDpSize(activity, 630) but is capped at
            // WindowUtil.WINDOW_HEIGHT, so a short window never gets a taller dialog; a converted
            // 1890 against a window height of 1600 yields 1600.
            dp = dp > WindowUtil.WINDOW_HEIGHT ? (int) (WindowUtil.WINDOW_HEIGHT) : DimeUtil.getDpSize(activity, 630);
            setScreen(ViewGroup.LayoutParams.MATCH_PARENT, dp);
        }
        mAdapter = new PageManageAdapter(activity, noteInfo);
        // Pads show four columns, phones three.
        mPageRecycler.setLayoutManager(new GridLayoutManager(activity, BaseActivity.isPad() ? 4 : 3));
        mPageRecycler.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object adapter, Object data) {
                // In selection mode a tap only flips that entry's check mark. Outside it, any
                // pending reorder is pushed to the activity and saved first, so the listener acts
                // on the saved page order.
                if (mAdapter.isSelectEnable()) {
                    ((PageManageBeen) adapter).setSelect(!((PageManageBeen) adapter).isSelect());
                    mAdapter.handleNotifyItemChanged(position);
                } else {
                    if (needToUpdateNotePage) {
                        needToUpdateNotePage = false;
                        ((NoteEditActivity) activity).notifyPageChange();
                        ((NoteEditActivity) activity).getPresenter().saveNote(mAdapter.getNoteInfo(), false);
                    }
                    if (onPageSelectListener != null) {
                        onPageSelectListener.onPageSelect(position);
                    }
                }

            }
        });

        mAdapter.setOnNotifyDataSetChangedListener(new PageManageAdapter.OnNotifyDataSetChangedListener() {
            @Override
            public void onNotifyDataSetChanged() {
                // Alpha 1 marks an action as usable and 0.5 as unavailable: move, delete and share
                // need at least one checked page, split exactly one, merge two or more.
                List<PageManageBeen> selectInfos = mAdapter.getSelectData();
                if (selectInfos.size() > 0) {
                    mMoveBtn.setAlpha(1f);
                    mDelBtn.setAlpha(1f);
                    mShareBtn.setAlpha(1f);
                } else {
                    mMoveBtn.setAlpha(0.5f);
                    mDelBtn.setAlpha(0.5f);
                    mShareBtn.setAlpha(0.5f);
                }


                if (selectInfos.size() == 1) {
                    mSplitBtn.setAlpha(1f);
                } else {
                    mSplitBtn.setAlpha(0.5f);
                }


                if (selectInfos.size() > 1) {
                    mMergeBtn.setAlpha(1f);
                } else {
                    mMergeBtn.setAlpha(0.5f);
                }

                // The last adapter entry is kept out of dragging below, and here the selection
                // counts as complete when it covers every entry but that one. With 5 entries, 4
                // checked pages switch the left button to its all-checked look and make its next
                // tap clear the selection.
                if (selectInfos.size() == mAdapter.getData().size() - 1) {
                    mLeftBtn.setBackgroundResource(R.drawable.btn_page_manage_all_checked);
                    isLeftAllSelect = false;
                } else {
                    mLeftBtn.setBackgroundResource(R.drawable.btn_page_manage_select_all);
                    isLeftAllSelect = true;
                }
            }
        });


        // Sliding the header away closes the dialog through the same dismiss path as any other
        // close, so pending reorders are still saved.
        mHeadFoldedView.setOnDismissListener(new SlideTopLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (needToUpdateNotePage) {
                    needToUpdateNotePage = false;
                    ((NoteEditActivity) activity).notifyPageChange();
                    // The page that was current before reordering is looked up in the new order so
                    // the activity's pager can follow it. indexOf gives -1 if the page is gone,
                    // and that or any index beyond the pager's count leaves the pager where it is.
                    int position = mAdapter.getNoteInfo().getNoteData().getPageInfos().indexOf(mAdapter.getCurrentPageInfo());
                    if (position < ((NoteEditActivity) activity).getPageAdapter().getCount() && position >= 0) {
                        ((NoteEditActivity) activity).getViewPager().setCurrentItem(position);
                    }
                    ((NoteEditActivity) activity).getPresenter().saveNote(mAdapter.getNoteInfo(), false);
                }
            }
        });
        // Attached last, once the adapter is already set on the recycler.
        initTouchMoveItem();
    }

    private void bindView() {
        mActionLayout = getContentView().findViewById(R.id.layout_action);
        mPageRecycler = getContentView().findViewById(R.id.rcy_page);
        mHeadFoldedView = getContentView().findViewById(R.id.head_folded_view);
        mMoveBtn = getContentView().findViewById(R.id.tv_move);
        mDelBtn = getContentView().findViewById(R.id.tv_del);
        mShareBtn = getContentView().findViewById(R.id.tv_share);
        mLeftBtn = getContentView().findViewById(R.id.btn_left);
        mRightBtn = getContentView().findViewById(R.id.btn_right);
        mSplitBtn = getContentView().findViewById(R.id.btn_split);
        mMergeBtn = getContentView().findViewById(R.id.btn_merge);
        mCancelBtn = getContentView().findViewById(R.id.cancel_btn);

        // Every button routes into the single onClick switch below.
        getContentView().findViewById(R.id.btn_left).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.btn_right).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.tv_move).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.tv_del).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.btn_merge).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.btn_split).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.tv_share).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.cancel_btn).setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // Toggles between checking every page and clearing all checks; the adapter is
                // refreshed before the icon and flag are updated.
                if (isLeftAllSelect) {
                    mAdapter.setAllCheckEnable(true);
                    mAdapter.handleNotifyDataSetChanged();
                    mLeftBtn.setBackgroundResource(R.drawable.btn_page_manage_all_checked);
                    isLeftAllSelect = false;
                } else {
                    mAdapter.setAllCheckEnable(false);
                    mAdapter.handleNotifyDataSetChanged();
                    mLeftBtn.setBackgroundResource(R.drawable.btn_page_manage_select_all);
                    isLeftAllSelect = true;
                }
                break;
            case R.id.btn_right:
                // Leaving selection mode: the left button is hidden, the action bar slides away,
                // and every entry's check is cleared so a later return to selection mode starts
                // empty.
                if (!isRightEdit) {
                    mLeftBtn.setVisibility(View.GONE);
                    if (BaseActivity.isPad()) {
                        mCancelBtn.setVisibility(View.VISIBLE);
                    }
                    mRightBtn.setBackgroundResource(R.drawable.btn_page_manage_edit);
                    hideActionLayout();
                    mAdapter.setSelectEnable(false);
                    for (PageManageBeen i : mAdapter.getData()) {
                        i.setSelect(false);
                    }
                    mAdapter.handleNotifyDataSetChanged();
                    isRightEdit = true;
                } else {
                    // Entering selection mode: checks are cleared, the action bar slides in, and
                    // only then is selection enabled, with a refresh after each adapter change.
                    mRightBtn.setBackgroundResource(R.drawable.btn_page_manage_done);
                    mLeftBtn.setVisibility(View.VISIBLE);
                    mLeftBtn.setBackgroundResource(R.drawable.btn_page_manage_select_all);
                    if (BaseActivity.isPad()) {
                        mCancelBtn.setVisibility(View.GONE);
                    }
                    mAdapter.setAllCheckEnable(false);
                    mAdapter.handleNotifyDataSetChanged();
                    showActionLayout();
                    mAdapter.setSelectEnable(true);
                    mAdapter.handleNotifyDataSetChanged();
                    isRightEdit = false;
                }
                break;
            case R.id.btn_merge:
                //将选中的多个页面合成同一个页面
                List<PageManageBeen> mergePageInfos = mAdapter.getSelectData();
                // Two or more pages open the merge dialog, none shows a hint, and exactly one does
                // nothing.
                if (mergePageInfos.size() > 1) {
                    MergePageDialog mergePageDialog = new MergePageDialog(activity, mAdapter.getNoteInfo(), mergePageInfos, this);
                    mergePageDialog.show();
                }
                if (mergePageInfos.size() == 0) {
                    activity.showToast(activity.getResources().getString(R.string.select_pages_first));
                }
                break;
            case R.id.btn_split:
                List<PageManageBeen> splitPageInfos = mAdapter.getSelectData();
                // Exactly one page starts the split screen after telling the activity a split is
                // under way; none shows a hint; more than one does nothing.
                if (splitPageInfos.size() == 1) {
                    ((NoteEditActivity) activity).setSplitNote(true);
                    SplitActivity.startSplitActivity(activity, mAdapter.getNoteInfo(), splitPageInfos.get(0).getPageInfo());
                }
                if (splitPageInfos.size() == 0) {
                    activity.showToast(activity.getResources().getString(R.string.select_pages_first));
                }
                break;
            case R.id.tv_move:
                if (mAdapter.getSelectData().size() > 0) {
                    // Opens the note picker with a move label and this note's id, and records a
                    // page-move event.
                    NoteSelectActivity.startNoteSelectActivityForResult(activity, activity.getString(R.string.move_here), mAdapter.getNoteInfo().getId());
                    HiUMEvent.event(HiUMEvent.KEY_PAGE_MOVE);
                } else {
                    activity.showToast(activity.getResources().getString(R.string.select_pages_first));
                }
                break;
            case R.id.tv_share:
                share();
                break;
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.tv_del:
                // An empty adapter and an empty selection both lead to the same hint; otherwise a
                // confirmation dialog must be accepted before anything is deleted.
                if (mAdapter.getItemCount() == 0) {
                    activity.showToast(activity.getResources().getString(R.string.select_pages_first));
                } else {
                    List<PageManageBeen> delPageInfos = mAdapter.getSelectData();
                    if (delPageInfos.size() > 0) {
                        SimpleMessageDialog mDelSureDialog = new SimpleMessageDialog(activity);
                        mDelSureDialog.getTitleText().setText(activity.getResources().getString(R.string.delete_pages_title));
                        mDelSureDialog.getMsgText().setText(activity.getResources().getString(R.string.delete_pages_msg) + "(" + activity.getResources().getString(R.string.delete_pages_cannot_undo) + ")");
                        mDelSureDialog.getRightText().setText(activity.getResources().getString(R.string.delete));
                        mDelSureDialog.getRightText().setTextColor(Color.parseColor("#FF617A"));
                        mDelSureDialog.getRightText().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Entries are removed from the adapter only when a delete listener
                                // is set, after it has been handed the list; the confirmation
                                // closes in either case.
                                if (onDeleteListener != null) {
                                    onDeleteListener.onDelete(delPageInfos);
                                    for (PageManageBeen i : delPageInfos) {
                                        mAdapter.getData().remove(i);
                                        mAdapter.handleNotifyDataSetChanged();
                                    }
                                }
                                mDelSureDialog.dismiss();
                            }
                        });
                        mDelSureDialog.show();
                    } else {
                        activity.showToast(activity.getResources().getString(R.string.select_pages_first));
                    }
                }
                break;
        }
    }

    /**
     * Receives the checked entries once the user confirms deletion.
     */
    public interface OnDeleteListener {
        void onDelete(List<PageManageBeen> delPageInfos);
    }

    /**
     * Receives the adapter position of a page tapped outside selection mode.
     */
    public interface OnPageSelectListener {
        void onPageSelect(int position);
    }

    private void initTouchMoveItem() {

        // Long-press starts a drag; swipe flags are always 0, so no swipe is ever offered.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Returning 0 disables dragging while pages are being selected.
                if (mAdapter.isSelectEnable()) {
                    return 0;
                }
                if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                }
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                if (mAdapter.isSelectEnable()) {
                    return true;
                }
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // 最后一项不参与拖动
                if (fromPosition != mAdapter.getItemCount() - 1 && toPosition != mAdapter.getItemCount() - 1) {
                    // Moves the page inside the note's own list, then calls initData before
                    // animating the move. For example, pages A,B,C,D dragged from 0 to 2 become
                    // B,C,A,D. A target past the end of the shortened list appends instead.
                    PageInfo pageInfo = mAdapter.getNoteInfo().getNoteData().getPageInfos().get(fromPosition);
                    mAdapter.getNoteInfo().getNoteData().getPageInfos().remove(fromPosition);
                    if (toPosition > mAdapter.getNoteInfo().getNoteData().getPageInfos().size()) {
                        mAdapter.getNoteInfo().getNoteData().getPageInfos().add(mAdapter.getNoteInfo().getNoteData().getPageInfos().size(), pageInfo);
                    } else {
                        mAdapter.getNoteInfo().getNoteData().getPageInfos().add(toPosition, pageInfo);
                    }
                    mAdapter.initData();
                    mAdapter.notifyItemMoved(fromPosition, toPosition);
                }

                return true;
            }


            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Runs whenever a drag ends, even one that moved nothing, so every finished drag
                // leaves a reorder pending.
                super.clearView(recyclerView, viewHolder);
                recyclerView.stopScroll();
                mAdapter.handleNotifyDataSetChanged();
                needToUpdateNotePage = true;
            }
        });
        mItemTouchHelper.attachToRecyclerView(mPageRecycler);
    }


    /**
     * Built on first share. PDF and image exports get the checked PageInfos, the native format
     * gets the adapter entries, and each also gets the share dialog's page-selection flag.
     */
    private void initShareDialog() {
        mShareDialog = new ShareDialog(activity);
        mShareDialog.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<PageInfo> selectList = mAdapter.getSelectPageInfos();
                switch (view.getId()) {
                    case R.id.pdf_layout:
                        ((NoteEditPresenter) ((NoteEditActivity) activity).getPresenter()).sharePdf(selectList, mShareDialog.getPageIsSelect());
                        break;
                    case R.id.png_layout:
                        ((NoteEditPresenter) ((NoteEditActivity) activity).getPresenter()).shareJpg(selectList, mShareDialog.getPageIsSelect());
                        break;
                    case R.id.hinotes_layout:
                        ((NoteEditPresenter) ((NoteEditActivity) activity).getPresenter()).sharePartNativeNote(mAdapter.getSelectData(), mShareDialog.getPageIsSelect());
                        break;

                }

            }
        });
    }

    /**
     * Slides the action bar and the grid up by getDpSize(activity, 62) over 200 ms with one shared
     * animation. The bar is hidden only when the slide ends, so it stays visible while moving.
     */
    public void hideActionLayout() {
        float startValue = DimeUtil.getDpSize(activity, 62);
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, 0f, -startValue);
        translateAnimation.setDuration(200);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mActionLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mActionLayout.startAnimation(translateAnimation);
        mPageRecycler.startAnimation(translateAnimation);
    }

    /**
     * The reverse slide; the bar is made visible at once so it can be seen coming in.
     */
    private void showActionLayout() {
        float startValue = DimeUtil.getDpSize(activity, 62);
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, -startValue, 0f);
        translateAnimation.setDuration(200);
        mActionLayout.startAnimation(translateAnimation);
        mActionLayout.setVisibility(View.VISIBLE);
        mPageRecycler.startAnimation(translateAnimation);
    }


    /**
     * Sharing needs at least one checked page; the share dialog is created lazily and then reused.
     */
    private void share() {
        if (mAdapter.getSelectData().size() > 0) {
            if (mShareDialog == null) {
                initShareDialog();
            }
            mShareDialog.show();
        } else {
            activity.showToast(activity.getResources().getString(R.string.select_pages_first));
        }
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void setOnPageSelectListener(OnPageSelectListener onPageSelectListener) {
        this.onPageSelectListener = onPageSelectListener;
    }

    /**
     * Forwarded straight to the adapter; this dialog keeps no reference to the listener.
     */
    public void setOnItemAddClickListener(OnItemClickListener onItemAddClickListener) {
        mAdapter.setOnItemAddClickListener(onItemAddClickListener);
    }

    @Override
    public void show() {
        // Refresh is enabled only for the duration of show, so the rebuilt data and current-page
        // marker are drawn, then switched off again at the end.
        mAdapter.initData();
        mAdapter.setRefreshEnable(true);
        mAdapter.handleNotifyDataSetChanged();
        // The current page is taken from the activity's pager position, so the pager must hold an
        // index valid for this note's page list.
        mAdapter.setCurrentPageInfo(mAdapter.getNoteInfo().getNoteData().getPageInfos().get(((NoteEditActivity) activity).getViewPager().getCurrentItem()));
        super.show();
        // A dialog left in selection mode is reset to browse mode, with all checks cleared, each
        // time it is reopened.
        if (!isRightEdit) {
            mLeftBtn.setVisibility(View.GONE);
            mRightBtn.setBackgroundResource(R.drawable.btn_page_manage_edit);
            if (BaseActivity.isPad()) {
                mCancelBtn.setVisibility(View.VISIBLE);
            }
            hideActionLayout();
            mAdapter.setSelectEnable(false);
            for (PageManageBeen i : mAdapter.getData()) {
                i.setSelect(false);
            }
            mAdapter.handleNotifyDataSetChanged();
            isRightEdit = true;
        }
        mAdapter.setRefreshEnable(false);
    }

    /**
     * Replaces the note the adapter shows and redraws the grid.
     */
    public void refreshData(NoteInfo newNoteInfo) {
        mAdapter.setNoteInfo(newNoteInfo);
        mAdapter.handleNotifyDataSetChanged();
    }

    public PageManageAdapter getAdapter() {
        return mAdapter;
    }

    public void notifySetItemDataChange(int position) {
        // Out-of-range positions are ignored. For a valid one, refresh stays enabled for 1000 ms
        // so the item can redraw, then is switched off again.
        if (mAdapter.getItemCount() > position && position >= 0) {
            mAdapter.setRefreshEnable(true);
            mAdapter.handleNotifyItemChanged(position);
            getContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setRefreshEnable(false);
                }
            }, 1000);
        }
    }

    /**
     * Lets callers mark the page order as changed so that dismissal pushes and saves it.
     */
    public void setNeedToUpdateNotePage(boolean needToUpdateNotePage) {
        this.needToUpdateNotePage = needToUpdateNotePage;
    }
}
