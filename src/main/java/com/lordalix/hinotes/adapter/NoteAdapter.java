/*
 * Binds a grid of notes and folders (NDInfo items wrapped in MainNoteBeen) to card views. Each
 * card shows a cover or first-page thumbnail, a name, a chosen timestamp, selection marks and a
 * drive sync icon. Data enters through initData, setNDData or setMainNoteData, which rebuild the
 * wrapper list; the last two compare each note with the logged-in drive's files to set its drive
 * state. Selection has two modes: multi-select, entered by long press or setSelectEnable and
 * tracked per item, and single-select, tracked by selectPosition. setSynNote marks one note as
 * syncing, and that note's icon then spins.
 */
package com.lordalix.hinotes.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.activity.RcyActivity;
import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.been.DriveFile;
import com.lordalix.hinotes.been.MainNoteBeen;
import com.lordalix.hinotes.been.NDInfo;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.presenter.MainPresenter;
import com.lordalix.hinotes.util.DateUtil;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.SimpleImageButton;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.ViewHolder> {
    OnItemClickListener onItemClickListener;
    /**
     * Wrapper list the grid shows. setData, setNDData and setMainNoteData replace it as a whole,
     * and getData hands out this same list rather than a copy.
     */
    List<MainNoteBeen> data;
    BaseActivity context;
    /**
     * Layout resource inflated for every row; it must contain every id that ViewHolder looks up.
     */
    int res;
    /**
     * Multi-select mode flag; while it is true, each row shows a check mark that follows its own
     * item's select flag.
     */
    boolean selectEnable;

    OnStatusChangeListener onStatusChangeListener;
    boolean isRefreshable = false;

    /**
     * Chooses which timestamp rows show: 2 is created, 3 (the default) is updated and 4 is
     * deleted; any other value leaves the time at 0.
     */
    int timeType = 3;

    boolean isSingleSelectMode = false;
    /**
     * Adapter position of the one chosen note in single-select mode; -1 matches no row.
     */
    int selectPosition = -1;
    OnItemClickListener onNameTextClickListener;
    int distanceWidth;

    /**
     * When false, a long press never switches the adapter into multi-select mode.
     */
    boolean longClickEnable = true;

    OnItemClickListener onDriveStateClickLister;

    /**
     * Note currently being synced; its row gets the spinning sync icon in place of its normal
     * drive state icon.
     */
    NoteInfo mSynNote;

    public NoteAdapter(BaseActivity context, int res, List<NoteInfo> list) {
        this.context = context;
        this.res = res;
        initData(list);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(res, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MainNoteBeen mainNoteBeen = data.get(position);
        // This local res shadows the layout field and holds the transparent drawable, used below
        // as a blank page image.
        int res = R.drawable.transparent;
        NDInfo info = mainNoteBeen.getNdInfo();

        if (info instanceof NoteInfo) {
            holder.bgCard.setVisibility(View.VISIBLE);
            NoteInfo noteInfo = (NoteInfo) info;
            // A note with an empty description gets a default name ending in its id, saved through
            // the presenter during binding. The host's presenter must therefore be a
            // MainPresenter, and getDesc must not return null.
            if (noteInfo.getDesc().equals("")) {
                noteInfo.setDesc(context.getResources().getString(R.string.undefine_name) + noteInfo.getId());
                ((MainPresenter) context.getPresenter()).saveNDInfo(noteInfo);
            }

            if (noteInfo.getCoverPath() == null || noteInfo.getCoverPath().equals("")) {
                // A note with no pages and no cover path gets its page image cleared.
                if (noteInfo.getNoteData().getPageInfos().size() > 0) {
                    // With no cover, the first page's small image and its background colour serve
                    // as the thumbnail.
                    Glide.with(context).load(noteInfo.getNoteData().getPageInfos().get(0).takePageSmallResources()).into(holder.pageImg);
                    holder.pageImg.setBackgroundColor(noteInfo.getNoteData().getPageInfos().get(0).getPageBgColor());
                } else {
                    Glide.with(context).clear(holder.pageImg);
                    holder.pageImg.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                // With a cover set, the page layer is blanked to the transparent drawable so that
                // only coverImg shows.
                Glide.with(context).load(res).into(holder.pageImg);
                holder.pageImg.setBackgroundColor(Color.TRANSPARENT);
            }

            // The cover loads from its absolute path, and a failed load falls back to the
            // transparent drawable.
            if (noteInfo.takeAbsoluteCoverPath() == null) {
                holder.coverImg.setImageResource(R.drawable.transparent);
            } else {
                String path = noteInfo.takeAbsoluteCoverPath();
                Glide.with(context).load(path).error(R.drawable.transparent).into(holder.coverImg);
            }

            // Cards without a cover get square corners; cards with a cover get 8dp corners on a
            // pad and 5dp elsewhere.
            if (noteInfo.getCoverPath() == null || noteInfo.getCoverPath().equals("")) {
                holder.bgCard.setRadius(0);
            } else {
                //corners: 并不是coverImage的圆角大小，而是整个卡布局的圆角大小。
                holder.bgCard.setRadius(DimeUtil.getDpSize(context, BaseActivity.isPad() ? 8 : 5));
            }
            holder.showDescText.setText(noteInfo.getDesc());
            // This cast assumes the RecyclerView uses a GridLayoutManager. Note rows always get a
            // right margin of 0.
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.rightMargin = 0;
            holder.itemView.setLayoutParams(layoutParams);

            // Marks the note whose id is stored as the default sync note; when nothing is stored,
            // the id is compared with -1.
            if (SPUtil.getInt(SPKey.DEFAULT_SYN_NOTE_ID, -1) == noteInfo.getId()) {
                holder.offlineBindImg.setVisibility(View.VISIBLE);
            } else {
                holder.offlineBindImg.setVisibility(View.GONE);
            }
        } else if (info instanceof DirInfo) {
            DirInfo dirInfo = (DirInfo) info;
            holder.pageImg.setBackgroundColor(Color.TRANSPARENT);
            Glide.with(context).load(res).into(holder.pageImg);
            if (mainNoteBeen.isValid()) {
                Glide.with(context).load(R.drawable.folder_item).into(holder.coverImg);
            } else {
                Glide.with(context).load(R.drawable.folder_item_disabled).into(holder.coverImg);
            }
            holder.showDescText.setText(dirInfo.getName());

            holder.offlineBindImg.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the card's layout space while hiding it for
            // folders.
            holder.bgCard.setVisibility(View.INVISIBLE);
        }

        long time = 0;
        // With the default timeType of 3, a note updated at time t shows
        // DateUtil.formatNoteDate(t).
        switch (timeType) {
            case 2:
                time = info.getCreateTime();
                break;
            case 3:
                time = info.getUpdateTime();
                break;
            case 4:
                time = info.getDeleteTime();
                break;

        }
        holder.timeText.setText(DateUtil.formatNoteDate(time)
        );
        // In single-select mode, only notes get a check mark, checked when this row's position
        // equals selectPosition; folders never show one.
        if (isSingleSelectMode) {
            if (info instanceof NoteInfo) {
                holder.selectImg.setVisibility(View.VISIBLE);
                if (position == selectPosition) {
                    holder.selectImg.setImageResource(R.drawable.ic_record_check);
                } else {
                    holder.selectImg.setImageResource(R.drawable.ic_record_check_none);
                }
            } else {
                holder.selectImg.setVisibility(View.GONE);
            }
        } else {
            // In multi-select mode, each row's mark reflects its own item's select flag, so
            // several items can be checked at once.
            if (selectEnable) {
                holder.selectImg.setVisibility(View.VISIBLE);
                if (mainNoteBeen.isSelect()) {
                    holder.selectImg.setImageResource(R.drawable.ic_record_check);
                } else {
                    holder.selectImg.setImageResource(R.drawable.ic_record_check_none);
                }
            } else {
                holder.selectImg.setVisibility(View.GONE);
            }
        }

        // Listeners are created anew on each bind and capture the position and item of that bind.
        holder.coverImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelectEnable()) {
                    mainNoteBeen.setSelect(!mainNoteBeen.isSelect());
                    // indexOf redraws the row where the item currently sits, rather than relying
                    // on the captured position.
                    notifyItemChanged(data.indexOf(mainNoteBeen));
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, info, holder);
                }
            }
        });

        holder.coverImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only a long press outside multi-select mode, with long press enabled, starts
                // selection. Returning true consumes the press, so no click follows.
                if (!isSelectEnable() && longClickEnable) {
                    setAllSelect(false);
                    // The field is set directly rather than through setSelectEnable, so the status
                    // listener is called explicitly below.
                    selectEnable = true;
                    mainNoteBeen.setSelect(true);
                    if (context instanceof MainActivity){
                        ((MainActivity) context).showDelMenu();
                    }
                    if (context instanceof RcyActivity){
                        ((RcyActivity) context).showEdView();
                    }
                    if (onStatusChangeListener != null) {
                        onStatusChangeListener.onStatusChange(true);
                    }
                    // Redraws every row, so each one now shows its check mark, with only the
                    // pressed item checked.
                    notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });

        holder.nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onNameTextClickListener != null) {
                    onNameTextClickListener.onItemClick(position, info, holder);
                }
            }
        });

        // Drive state 1 shows the upload icon and 2 shows the download icon; any other value hides
        // the button.
        switch (mainNoteBeen.getDriveState()) {
            case 1:
                // Each branch clears the animation first, so a recycled view that showed a
                // spinning icon stops spinning.
                holder.driveStateBtn.clearAnimation();
                holder.driveStateBtn.setBackgroundResource(R.drawable.ic_drive_state_upload);
                holder.driveStateBtn.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.driveStateBtn.clearAnimation();
                holder.driveStateBtn.setBackgroundResource(R.drawable.ic_drive_state_download);
                holder.driveStateBtn.setVisibility(View.VISIBLE);
                break;
            default:
                holder.driveStateBtn.clearAnimation();
                holder.driveStateBtn.setVisibility(View.GONE);
                break;
        }
        // The syncing note overrides whatever the switch chose, making the button visible with the
        // syncing icon.
        if (mSynNote != null && mainNoteBeen.getNdInfo() instanceof NoteInfo
                && ((NoteInfo) mainNoteBeen.getNdInfo()).getId() == mSynNote.getId()) {
            holder.driveStateBtn.setBackgroundResource(R.drawable.ic_drive_state_syncing);
            holder.driveStateBtn.setVisibility(View.VISIBLE);
            // Pivot values are absolute pixels of 10dp each. The icon turns once per second at
            // constant speed and repeats until cleared.
            RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, DimeUtil.getDpSize(10), DimeUtil.getDpSize(10));
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            holder.driveStateBtn.startAnimation(rotateAnimation);
        }
        holder.driveStateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDriveStateClickLister != null) {
                    // This listener receives the wrapper itself, while the other listeners receive
                    // the NDInfo.
                    onDriveStateClickLister.onItemClick(position, mainNoteBeen, holder);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnNameTextClickListener(OnItemClickListener onNameTextClickListener) {
        this.onNameTextClickListener = onNameTextClickListener;
    }

    /**
     * Rebuilds the wrappers with default drive state and selection. Like setNDData and
     * setMainNoteData, it does not notify, so the caller must refresh the view.
     */
    public void setData(List<NoteInfo> list) {
        this.initData(list);
    }

    /**
     * Wraps each item anew. Drive state is worked out only for notes, and only while a drive
     * exists, is logged in and has a file list.
     */
    public void setNDData(List<NDInfo> list) {
        data = new ArrayList<>();
        for (NDInfo ndInfo : list) {
            MainNoteBeen been = new MainNoteBeen(ndInfo);
            if (MyApplication.getInstance().getDrive()!=null&&MyApplication.getInstance().getDrive().isLogin()) {
                if (ndInfo instanceof NoteInfo && MyApplication.getInstance().getDrive().getDriveNoteFiles() != null) {
                    long localFileCreateTime =  ndInfo.getCreateTime();
                    // For a drive named baidu, the local create time is cut to whole seconds
                    // before matching; for example, 1700000123456 becomes 1700000123000.
                    if (MyApplication.getInstance().getDrive().getDriveName().equals("baidu")){
                        localFileCreateTime = localFileCreateTime/1000*1000;
                    }
                    // The first drive file with an equal create time decides the state: equal
                    // update times give 0, a newer drive copy gives 2 and a newer local copy gives
                    // 1.
                    for (DriveFile driveFile : MyApplication.getInstance().getDrive().getDriveNoteFiles()) {
                        if (driveFile.getCreateTime() == localFileCreateTime ) {
                            if (driveFile.getUpdateTime() == ndInfo.getUpdateTime()) {
                                been.setDriveState(0);
                            } else if (driveFile.getUpdateTime() > ndInfo.getUpdateTime()) {
                                been.setDriveState(2);
                            } else {
                                been.setDriveState(1);
                            }
                            break;
                        }
                    }
                    // Any state other than 0 or 2 becomes 1, so a note that matched no drive file
                    // is shown as needing upload unless its state was already 0 or 2.
                    if (been.getDriveState() != 0 && been.getDriveState() != 2) {
                        been.setDriveState(1);
                    }

                }
            }
            data.add(been);
        }
    }

    /**
     * Keeps the given wrappers, so their select flags survive; only notes have their drive state
     * recomputed, by the same rules as setNDData.
     */
    public void setMainNoteData(List<MainNoteBeen> list) {
        data = new ArrayList<>();
        for (MainNoteBeen mainNoteBeen : list) {
            NDInfo ndInfo = mainNoteBeen.getNdInfo();
            if (ndInfo instanceof NoteInfo) {
                if (MyApplication.getInstance().getDrive()!=null&&MyApplication.getInstance().getDrive().isLogin()&&MyApplication.getInstance().getDrive().getDriveNoteFiles() != null) {
                    long localFileCreateTime =   ndInfo.getCreateTime();
                    if (MyApplication.getInstance().getDrive().getDriveName().equals("baidu")){
                        localFileCreateTime = localFileCreateTime/1000*1000;
                    }
                    for (DriveFile driveFile : MyApplication.getInstance().getDrive().getDriveNoteFiles()) {
                        if (driveFile.getCreateTime() ==  localFileCreateTime) {
                            if (driveFile.getUpdateTime() == ndInfo.getUpdateTime()) {
                                mainNoteBeen.setDriveState(0);
                            } else if (driveFile.getUpdateTime() > ndInfo.getUpdateTime()) {
                                mainNoteBeen.setDriveState(2);
                            } else {
                                mainNoteBeen.setDriveState(1);
                            }
                            break;
                        }
                    }
                    if (mainNoteBeen.getDriveState() != 0 && mainNoteBeen.getDriveState() != 2) {
                        mainNoteBeen.setDriveState(1);
                    }

                }
            }
            data.add(mainNoteBeen);
        }
    }

    /**
     * Appends notes one at a time and notifies each insertion at the new last index.
     */
    public void addData(List<NoteInfo> list) {
        for (NoteInfo noteInfo : list) {
            data.add(new MainNoteBeen(noteInfo));
            notifyItemInserted(data.size() - 1);
        }
    }

    /**
     * Changes only the flags; the caller must refresh for the marks to redraw.
     */
    public void setAllSelect(boolean isSelect) {
        for (MainNoteBeen mainNoteBeen : data) {
            mainNoteBeen.setSelect(isSelect);
        }
    }

    /**
     * Returns the selected wrappers in list order; the result is empty when nothing is selected.
     */
    public List<MainNoteBeen> getSelectData() {
        List<MainNoteBeen> list = new ArrayList<>();
        for (MainNoteBeen mainNoteBeen : data) {
            if (mainNoteBeen.isSelect()) {
                list.add(mainNoteBeen);
            }
        }
        return list;
    }

    public List<MainNoteBeen> getData() {
        return data;
    }

    private void initData(List<NoteInfo> list) {
        data = new ArrayList<>();
        for (NoteInfo noteInfo : list) {
            data.add(new MainNoteBeen(noteInfo));
        }
    }

    public boolean isSelectEnable() {
        return selectEnable;
    }

    /**
     * Leaving multi-select clears every item's flag, and the status listener is told of the new
     * mode. No rows are redrawn here.
     */
    public void setSelectEnable(boolean selectEnable) {
        this.selectEnable = selectEnable;
        if (!selectEnable) {
            for (MainNoteBeen mainNoteBeen : data) {
                mainNoteBeen.setSelect(false);
            }
        }
        if (onStatusChangeListener != null) {
            onStatusChangeListener.onStatusChange(selectEnable);
        }
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public boolean isRefreshable() {
        return isRefreshable;
    }

    public void setRefreshable(boolean refreshable) {
        isRefreshable = refreshable;
    }

    public void setOnStatusChangeListener(OnStatusChangeListener onStatusChangeListener) {
        this.onStatusChangeListener = onStatusChangeListener;
    }

    public boolean isSingleSelectMode() {
        return isSingleSelectMode;
    }

    public void setSingleSelectMode(boolean singleSelectMode) {
        isSingleSelectMode = singleSelectMode;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Stores the position without redrawing rows; the caller must refresh the old and new rows.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public void setDistanceWidth(int distanceWidth) {
        this.distanceWidth = distanceWidth;
    }

    public void setLongClickEnable(boolean longClickEnable) {
        this.longClickEnable = longClickEnable;
    }

    /**
     * Caches each row's child views, looked up once by id when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImg,
                selectImg, pageImg, offlineBindImg;
        CardView bgCard;
        TextView timeText, showDescText;
        LinearLayout nameLayout;
        SimpleImageButton driveStateBtn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImg = itemView.findViewById(R.id.item_img);
            selectImg = itemView.findViewById(R.id.item_select);
            timeText = itemView.findViewById(R.id.item_time);
            pageImg = itemView.findViewById(R.id.page_img);
            showDescText = itemView.findViewById(R.id.show_desc_text);
            bgCard = itemView.findViewById(R.id.bg_card);
            nameLayout = itemView.findViewById(R.id.name_layout);
            offlineBindImg = itemView.findViewById(R.id.offline_bind_img);
            driveStateBtn = itemView.findViewById(R.id.drive_state_btn);
        }
    }

    /**
     * Called with true when multi-select starts by long press, and with the new value on each
     * setSelectEnable call.
     */
    public interface OnStatusChangeListener {
        void onStatusChange(boolean isSelectMode);
    }

    public void setOnDriveStateClickLister(OnItemClickListener onDriveStateClickLister) {
        this.onDriveStateClickLister = onDriveStateClickLister;
    }

    /**
     * A null note refreshes all rows so the spinner stops. Otherwise, the matching note's drive
     * state is set to 0 and the rows refresh once; with no match, nothing is redrawn.
     */
    public void setSynNote(NoteInfo synNote) {
        this.mSynNote = synNote;
        if (mSynNote == null) {
            notifyDataSetChanged();
        } else {
            for (MainNoteBeen been : data) {
                if (been.getNdInfo() instanceof NoteInfo && ((NoteInfo) been.getNdInfo()).getId() == synNote.getId()) {
                    been.setDriveState(0);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
