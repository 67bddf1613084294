/*
 * Shows every page of a note as a thumbnail with a one-based number and a single-choice check
 * button. Rows are read straight from the note's page list, so the adapter keeps no copy of it.
 * selectPosition holds the chosen index and starts at the last page. Tapping the preview or the
 * check button moves the selection there and rebinds every row so only one mark remains.
 */
package com.lordalix.hinotes.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.util.cache.CacheUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.SimpleImageButton;

import java.io.File;

public class PageSelectAdapter extends RecyclerView.Adapter<PageSelectAdapter.ViewHolder> {
    NoteInfo noteInfo;
    /**
     * -1 means no row is checked; the constructor replaces it at once.
     */
    int selectPosition = -1;
    Context context;

    public PageSelectAdapter(final Context context, NoteInfo noteInfo) {
        // The application context is used instead of the passed one
        this.context = MyApplication.getInstance();
        this.noteInfo = noteInfo;
        // For example, 5 pages give 4, and a note with no pages gives -1, so nothing is checked.
        selectPosition = noteInfo.getNoteData().getPageInfos().size() -1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_page_select,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        PageInfo pageInfo = noteInfo.getNoteData().getPageInfos().get(position);
        if(pageInfo != null){
            String path;
            if(pageInfo.getFilePath() == null){
                // With no stored file path, the preview is looked up in the note's preview cache
                // as "page_<noteId>_<pageId>.png".
                path = CacheUtil.getCachePreview(context,noteInfo.getId()) + "/page_" + noteInfo.getId() + "_" + pageInfo.getId() + ".png";
            } else {
                path = pageInfo.getFilePath();
            }
            // Reset first so a recycled holder never keeps another page's preview when this file
            // is missing.
            holder.preImage.setImageResource(R.drawable.transparent);
            if(new File(path).exists()){
                Glide.with(context).load(path).into(holder.preImage);
            }


            holder.pageImg.setBackgroundColor(pageInfo.getPageBgColor());
            Glide.with(context).load(pageInfo.takePageSmallResources()).into(holder.pageImg);
        } else {
            // A null page entry shows an empty preview over the saved default page template and
            // colour, which fall back to 2 and white when unset.
            Glide.with(context).load(R.drawable.transparent).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.preImage);
            Glide.with(context).load(PageInfo.takeSmallPageResourcesByCode(SPUtil.getInt(SPKey.DEFAULT_PAGE,2))).into(holder.pageImg);
            holder.pageImg.setBackgroundColor(SPUtil.getInt(SPKey.DEFAULT_PAGE_BG_COLOR, Color.WHITE));
        }

        holder.positionText.setText((position+1) + "");

        // Both the preview and the check button select this row; the full refresh clears the
        // previous mark.
        holder.preImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition = position;
                notifyDataSetChanged();
            }
        });

        holder.selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition = position;
                notifyDataSetChanged();
            }
        });

        // Both branches set a background because holders are recycled.
        if(selectPosition == position){
            holder.selectBtn.setBackgroundResource(R.drawable.ic_record_check);
        } else {
            holder.selectBtn.setBackgroundResource(R.drawable.ic_record_check_none);
        }


    }

    @Override
    public int getItemCount() {
        // Read live from the note, so page changes show after a refresh without calling
        // setNoteInfo.
        return noteInfo.getNoteData().getPageInfos().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView preImage;
        public TextView positionText;
        public SimpleImageButton selectBtn;
        public ImageView pageImg;
        public ViewHolder(View itemView) {
            super(itemView);
            preImage = itemView.findViewById(R.id.pre_image);
            positionText = itemView.findViewById(R.id.position_txt);
            selectBtn = itemView.findViewById(R.id.select_btn);
            pageImg = itemView.findViewById(R.id.page_img);
        }
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    /**
     * Neither resets selectPosition nor refreshes. An old index at or beyond the new page count
     * matches no row, so none is checked.
     */
    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public int getSelectPosition() {
        return selectPosition;
    }


    /**
     * Takes effect on the next bind; a refresh is needed to move the mark.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
