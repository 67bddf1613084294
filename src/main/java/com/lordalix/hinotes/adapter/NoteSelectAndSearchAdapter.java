/*
 * Binds a list of NoteInfo records into selectable note rows for a RecyclerView, each showing the
 * creation time, a cover or first-page thumbnail, the description and a check mark. The caller
 * supplies the list, an optional search key and the selected position through setters. None of
 * these setters refreshes the view, so a notify call must follow them. Taps on a row's cover image
 * go to the OnItemClickListener with the bound position, the note and the holder, and the adapter
 * never changes the selection itself.
 */
package com.lordalix.hinotes.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.util.DateUtil;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.Date;
import java.util.List;

public class NoteSelectAndSearchAdapter extends RecyclerView.Adapter<NoteSelectAndSearchAdapter.ViewHolder>{
    BaseActivity baseActivity;
    List<NoteInfo> data;
    OnItemClickListener onItemClickListener;
    /**
     * Compared with the bind-time position of each row; -1 matches no row, so no check mark is
     * shown.
     */
    int selectPosition = -1;
    /**
     * Search text to colour in descriptions; null turns highlighting off.
     */
    String key;

    public NoteSelectAndSearchAdapter(BaseActivity baseActivity, List<NoteInfo> data) {
        this.baseActivity = baseActivity;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_note_select_search, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final NoteInfo noteInfo = data.get(position);
        // createTime is passed to Date as epoch milliseconds, and the pattern puts the date and
        // the hour:minute on two lines.
        holder.timeText.setText(DateUtil.format("yyyy/MM/dd\nHH:mm",new Date(noteInfo.getCreateTime())));
        // The listener receives the position captured when this row was bound, so rows must be
        // rebound after the list changes for that position to stay correct.
        holder.coverImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(position,noteInfo,holder);
                }
            }
        });
        // With no absolute cover path the default drawable is shown; otherwise Glide loads the
        // file, skipping the disk cache but still using the memory cache.
        if(noteInfo.takeAbsoluteCoverPath() == null){
            holder.coverImg.setImageResource(R.drawable.remeber_cnote_bg);
        } else {
            String path = noteInfo.takeAbsoluteCoverPath();
            Glide.with(baseActivity).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false).into(holder.coverImg);

        }

        // Highlight the first occurrence of the search key in the description
        int index = key == null ? -1 : noteInfo.getDesc().indexOf(key);
        if(index != -1){
            SpannableString spannableString = new SpannableString(noteInfo.getDesc());
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#3783F5"));
            // The span runs from index to index + key.length, exclusive at both ends. For example,
            // key "ab" found at 3 colours characters 3 and 4.
            spannableString.setSpan(colorSpan,index,index+key.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.descText.setText(spannableString);
        } else {
            holder.descText.setText(noteInfo.getDesc());
        }




        // A non-empty cover path hides the page-template layer: any pending Glide load into
        // pageImg is cleared and its background made transparent, so a recycled holder does not
        // keep another note's page.
        if(noteInfo.getCoverPath() != null && ! noteInfo.getCoverPath().equals("")){
            Glide.with(baseActivity).clear(holder.pageImg);
            holder.pageImg.setBackgroundColor(Color.TRANSPARENT);

        } else {
            // Without a cover, the first page's small template and its background colour are
            // shown. A note with no pages falls to the cleared, transparent layer.
            if(noteInfo.getNoteData().getPageInfos().size() > 0){
                Glide.with(baseActivity).load(noteInfo.getNoteData().getPageInfos().get(0).takePageSmallResources()).into(holder.pageImg);
                holder.pageImg.setBackgroundColor(noteInfo.getNoteData().getPageInfos().get(0).getPageBgColor());
            } else {
                Glide.with(baseActivity).clear(holder.pageImg);
                holder.pageImg.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        if(noteInfo.getCoverPath() != null && ! noteInfo.getCoverPath().equals("")){
            // Rounded corners of 5dp, converted to pixels by DimeUtil, appear only when a cover is
            // set; other cards stay square.
            holder.eCard.setRadius(DimeUtil.getDpSize(baseActivity,5));
        } else {
            holder.eCard.setRadius(0);
        }

        // Both branches set an image because holders are recycled, and a stale check mark would
        // otherwise stay.
        if(position == selectPosition){
            holder.selectImg.setImageResource(R.drawable.ic_record_check);
        } else {
            holder.selectImg.setImageResource(R.drawable.ic_record_check_none);
        }

    }

    /**
     * Replaces the list reference without notifying; getItemCount reads the new list's size on the
     * next layout.
     */
    public void setData(List<NoteInfo> data) {
        this.data = data;
    }

    /**
     * Applies from the next bind; rows already on screen keep their old highlighting until
     * refreshed.
     */
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView coverImg;
        ImageView pageImg;
        ImageView selectImg;
        TextView descText;
        TextView timeText;
        CardView eCard;

        public ViewHolder(View itemView) {
            super(itemView);
            coverImg = itemView.findViewById(R.id.note_img);
            descText = itemView.findViewById(R.id.note_desc_txt);
            timeText = itemView.findViewById(R.id.time_txt);
            pageImg = itemView.findViewById(R.id.page_img);
            eCard = itemView.findViewById(R.id.e_card);
            selectImg = itemView.findViewById(R.id.select_img);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public List<NoteInfo> getData() {
        return data;
    }

    public int getSelectPosition() {
        return selectPosition;
    }
}
