/*
 * Lists one note's pages as thumbnails, each with a number, a check button, an add button and a
 * current-page marker, followed by a trailing entry that adds a page at the end. initData wraps
 * each PageInfo in a PageManageBeen and appends one wrapper with a null page; getItemCount hides
 * that trailing entry while select mode is on. An add tap calls the add listener and then rebuilds
 * the list from the note, so the new rows show whatever the listener changed in the note's pages.
 * handleNotifyDataSetChanged and handleNotifyItemChanged also tell an optional
 * OnNotifyDataSetChangedListener before refreshing rows.
 */
package com.lordalix.hinotes.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.been.PageManageBeen;
import com.lordalix.hinotes.util.cache.CacheUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.SimpleImageButton;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PageManageAdapter extends RecyclerView.Adapter<PageManageAdapter.ViewHolder> {
    Context context;
    NoteInfo noteInfo;
    List<PageManageBeen> data;
    /**
     * Select mode shows the check buttons, hides the per-row add buttons and drops the trailing
     * add entry from the count.
     */
    boolean selectEnable = false;
    boolean refreshEnable = false;
    OnItemClickListener onItemClickListener;
    OnItemClickListener onItemAddClickListener;

    /**
     * Matched by reference, not by equals, against each entry's PageInfo to place the current-page
     * marker.
     */
    PageInfo currentPageInfo;
    /**
     * Adapter position of the last bound row whose page is currentPageInfo; it keeps its old value
     * until such a row is bound.
     */
    int currentPosition;

    Handler mHandler;

    public PageManageAdapter(Context context, NoteInfo noteInfo) {
        this.context = context;
        this.noteInfo = noteInfo;
        initData();
        // new Handler() binds to the Looper of the constructing thread, so the adapter must be
        // built on a thread that has one; handleNotifyDataSetChanged posts to it.
        mHandler  = new Handler();
    }

    public void initData(){
        // With no note, data is left as it was.
        if(noteInfo == null){
            return;
        }
        // A fresh list of fresh wrappers replaces the old one. For example, 3 pages give 4
        // entries, with the add entry at index 3.
        data = new ArrayList<>();
        for (PageInfo pageInfo : noteInfo.getNoteData().getPageInfos()) {
            PageManageBeen v = new PageManageBeen(pageInfo);
            data.add(v);
        }
        // Trailing entry without a page serves as the "add page" item
        data.add(new PageManageBeen(null));

    }

    /**
     * Rebuilds the wrappers but does not notify the RecyclerView.
     */
    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
        initData();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_page_manage,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final PageManageBeen pageManageBeen = data.get(position);
        if(pageManageBeen.getPageInfo() != null){
            String path;
            if(pageManageBeen.getPageInfo().getFilePath() == null){
                // With no stored file path, the preview is expected in the note's preview cache.
                // For example, note id 7 and page id 12 give "<cache dir>/page_7_12.png".
                path = CacheUtil.getCachePreview(context,noteInfo.getId()) + "/page_" + noteInfo.getId() + "_" + pageManageBeen.getPageInfo().getId() + ".png";
            } else {
                path = pageManageBeen.getPageInfo().getFilePath();
            }
            // Clearing and resetting to transparent first keeps a recycled holder from showing
            // another page's preview while this file is missing or still loading.
            Glide.with(context).clear(holder.preImage);
            holder.preImage.setImageResource(R.drawable.transparent);
            if(new File(path).exists()){
                Glide.with(context).load(path).into(holder.preImage);
            }

            if(pageManageBeen.getPageInfo().isOffline()){
                holder.offlineText.setVisibility(View.VISIBLE);
            } else {
                holder.offlineText.setVisibility(View.GONE);
            }

            holder.pageImg.setBackgroundColor(pageManageBeen.getPageInfo().getPageBgColor());
            Glide.with(context).load(pageManageBeen.getPageInfo().takePageSmallResources()).into(holder.pageImg);
        } else {
            // The trailing add entry shows an empty preview over the saved default page template
            // and colour; the code falls back to 2 and white when those preferences are unset.
            Glide.with(context).load(R.drawable.transparent).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.preImage);
            holder.offlineText.setVisibility(View.GONE);
            Glide.with(context).load(PageInfo.takeSmallPageResourcesByCode(SPUtil.getInt(SPKey.DEFAULT_PAGE,2))).into(holder.pageImg);
            holder.pageImg.setBackgroundColor(SPUtil.getInt(SPKey.DEFAULT_PAGE_BG_COLOR, Color.WHITE));
        }


        // Numbers are shown one-based, so position 0 reads "1".
        holder.positionText.setText((position + 1) + "");
        if(selectEnable) {
            holder.selectBtn.setVisibility(View.VISIBLE);
        } else {
            holder.selectBtn.setVisibility(View.GONE);
        }

        // Preview and check-button taps report the same event. The adapter never toggles isSelect
        // itself, so the listener decides what a tap selects.
        holder.preImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(position,pageManageBeen,holder);
                }
            }
        });

        holder.selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(position,pageManageBeen,holder);
                }
            }
        });

        // The add listener receives this row's position. The rebuild and the full refresh then run
        // at once, and only if a listener is set.
        holder.addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemAddClickListener != null){
                    onItemAddClickListener.onItemClick(position,pageManageBeen,holder);
                    initData();
                    notifyDataSetChanged();
                }

            }
        });

        if(pageManageBeen.isSelect()){
            holder.selectBtn.setBackgroundResource(R.drawable.ic_record_check);
        } else {
            holder.selectBtn.setBackgroundResource(R.drawable.ic_record_check_none);
        }

        // The current-page marker is updated only inside NoteEditActivity, and only when its
        // ViewPager exists and its current item is a valid page index.
        if(context instanceof NoteEditActivity){
            ViewPager viewPager = ((NoteEditActivity) context).getViewPager();
            if(viewPager != null && noteInfo.getNoteData().getPageInfos().size()> viewPager.getCurrentItem()){
                if(currentPageInfo == pageManageBeen.getPageInfo()){
                    holder.curView.setVisibility(View.VISIBLE);
                    currentPosition = position;
                } else {
                    holder.curView.setVisibility(View.GONE);
                }
            }
        }

        // This runs after the selectBtn visibility above, so the trailing entry always hides its
        // check button. Real pages show addBtn only outside select mode.
        if (pageManageBeen.getPageInfo() == null) {
            holder.lastAddBtn.setVisibility(View.VISIBLE);
            holder.addBtn.setVisibility(View.GONE);
            holder.selectBtn.setVisibility(View.GONE);
        } else {
            holder.lastAddBtn.setVisibility(View.GONE);
            if (selectEnable) {
                holder.addBtn.setVisibility(View.GONE);
            } else {
                holder.addBtn.setVisibility(View.VISIBLE);
            }
        }

        holder.lastAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemAddClickListener != null) {
                    // Passes position - 1, the index of the last real page (2 when there are 3
                    // pages), then refreshes through the posted handleNotifyDataSetChanged.
                    onItemAddClickListener.onItemClick(position - 1, pageManageBeen, holder);
                    initData();
                    handleNotifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // For example, 3 pages give 4 entries, and select mode reports 3, so the add entry is not
        // laid out.
        if(selectEnable){
            return data.size() - 1;
        }
        return data.size();
    }

    public boolean isSelectEnable() {
        return selectEnable;
    }


    public List<PageManageBeen> getData() {
        return data;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView preImage;
        public SimpleImageButton addBtn;
        public ImageView pageImg;
        public TextView positionText;
        public SimpleImageButton selectBtn;
        public FrameLayout lastAddBtn;
        public TextView offlineText;
        public View curView;

        public ViewHolder(View itemView) {
            super(itemView);
            preImage = itemView.findViewById(R.id.pre_image);
            addBtn = itemView.findViewById(R.id.add_btn);
            positionText = itemView.findViewById(R.id.position_txt);
            selectBtn = itemView.findViewById(R.id.select_btn);
            lastAddBtn = itemView.findViewById(R.id.last_item_add_btn);
            offlineText = itemView.findViewById(R.id.offline_text);

            pageImg = itemView.findViewById(R.id.page_img);
            curView = itemView.findViewById(R.id.e_view);
        }
    }

    /**
     * Changes getItemCount and button visibility; the caller must refresh the rows afterwards.
     */
    public void setSelectEnable(boolean selectEnable) {
        this.selectEnable = selectEnable;
    }

    public void setOnItemAddClickListener(OnItemClickListener onItemAddClickListener) {
        this.onItemAddClickListener = onItemAddClickListener;
    }

    /**
     * Marks every entry, the trailing one included; the two selection getters skip it because its
     * page is null. No refresh is triggered.
     */
    public void setAllCheckEnable(boolean checkEnable){
        for (PageManageBeen datum : data) {
            datum.setSelect(checkEnable);
        }
    }

    public List<PageManageBeen> getSelectData(){
        // Builds a new list in display order, holding only selected entries that have a page.
        List<PageManageBeen> list = new ArrayList<>();
        for (PageManageBeen datum : data) {
            if(datum.isSelect() && datum.getPageInfo() != null){
                list.add(datum);
            }
        }
        return list;
    }

    public List<PageInfo> getSelectPageInfos(){
        List<PageInfo> list = new ArrayList<>();
        for (PageManageBeen datum : data) {
            if(datum.isSelect() && datum.getPageInfo() != null){
                list.add(datum.getPageInfo());
            }
        }
        return list;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnNotifyDataSetChangedListener(OnNotifyDataSetChangedListener onNotifyDataSetChangedListener) {
        this.onNotifyDataSetChangedListener = onNotifyDataSetChangedListener;
    }

    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    public void handleNotifyDataSetChanged(){
        // The listener is told first and at once. The row refresh is posted, so it runs after the
        // current call, such as the click handler that triggered it, has returned.
        if(onNotifyDataSetChangedListener != null){
            onNotifyDataSetChangedListener.onNotifyDataSetChanged();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

    }

    public void handleNotifyItemChanged(int position){
        if(onNotifyDataSetChangedListener != null){
            onNotifyDataSetChangedListener.onNotifyDataSetChanged();
        }
        // The bounds use getItemCount, so in select mode the trailing index is rejected. Unlike
        // handleNotifyDataSetChanged, this refresh happens immediately.
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }



    OnNotifyDataSetChangedListener onNotifyDataSetChangedListener;

    public interface OnNotifyDataSetChangedListener{
        void onNotifyDataSetChanged();
    }

    public PageInfo getCurrentPageInfo() {
        return currentPageInfo;
    }

    /**
     * The marker moves only when rows are rebound after this call.
     */
    public void setCurrentPageInfo(PageInfo currentPageInfo) {
        this.currentPageInfo = currentPageInfo;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
