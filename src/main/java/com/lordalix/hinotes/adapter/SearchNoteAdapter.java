/*
 * Shows search results that mix notes and folders, and colours the first match of the search key
 * in each name. The item layout id comes from the constructor, so binding runs on whichever layout
 * is passed, and that layout must contain every view ViewHolder looks up. onBindViewHolder
 * branches on the runtime type. NoteInfo rows show the card, cover, page thumbnail and an optional
 * single-select check, and DirInfo rows hide the card and show fixed folder images. Cover taps go
 * to onItemClickListener. setData, setKey and setSelectPosition only store values, so a refresh
 * has to be requested separately.
 */
package com.lordalix.hinotes.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.been.NDInfo;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.util.DateUtil;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.Date;
import java.util.List;

public class SearchNoteAdapter extends RecyclerView.Adapter<SearchNoteAdapter.ViewHolder> {
    BaseActivity baseActivity;
    List<NDInfo> data;
    /**
     * Layout resource inflated for every row.
     */
    int res;
    String key;
    boolean isSingleSelectMode;
    /**
     * -1 means no row is checked in single-select mode.
     */
    int selectPosition=-1;
    OnItemClickListener onItemClickListener;
    public SearchNoteAdapter(BaseActivity baseActivity,int res, List<NDInfo> data){
        this.res=res;
        this.baseActivity=baseActivity;
        this.data=data;
    }
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(baseActivity).inflate(res,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NDInfo ndInfo=data.get(position);
        // Stays empty for an entry that is neither a note nor a folder, so only the time and click
        // handler are set for such a row.
        String desc="";
        if (ndInfo instanceof NoteInfo){
            holder.bgCard.setVisibility(View.VISIBLE);
            NoteInfo noteInfo=(NoteInfo) ndInfo;
            desc=noteInfo.getDesc();
            if (noteInfo.takeAbsoluteCoverPath() == null) {
                holder.coverImg.setImageResource(R.drawable.ic_note_bg_default);
            } else {
                String coverPath=noteInfo.takeAbsoluteCoverPath();
                // Covers are read without Glide's disk cache, though the memory cache can still
                // serve them.
                Glide.with(baseActivity)
                        .load(coverPath)
                        .diskCacheStrategy( DiskCacheStrategy.NONE)
                        .skipMemoryCache(false)
                        .into(holder.coverImg);
            }
            // A custom cover hides the first-page thumbnail; otherwise the first page's small
            // image and colour are shown, or a cleared thumbnail when there are no pages, so
            // reused holders drop old images.
            if (noteInfo.getCoverPath()!=null&&!noteInfo.getCoverPath().equals("")){
                Glide.with(baseActivity).clear(holder.pageImg);
                holder.pageImg.setBackgroundColor(Color.TRANSPARENT);
            }else {
                if (noteInfo.getNoteData().getPageInfos().size()>0){
                    Glide.with(baseActivity).load(noteInfo.getNoteData().getPageInfos().get(0).takePageSmallResources()).into(holder.pageImg);
                    holder.pageImg.setBackgroundColor(noteInfo.getNoteData().getPageInfos().get(0).getPageBgColor());
                }else {
                    Glide.with(baseActivity).clear(holder.pageImg);
                    holder.pageImg.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            // A custom cover gets rounded corners, 8 dp on a pad and 5 dp elsewhere; notes without
            // one get square corners.
            if (noteInfo.getCoverPath()!=null&&!noteInfo.getCoverPath().equals("")){
                holder.bgCard.setRadius(DimeUtil.getDpSize(MyApplication.isPad()?8:5));
            }else {
                holder.bgCard.setRadius(0);
            }
            if (isSingleSelectMode){
                holder.selectImg.setVisibility(View.VISIBLE);
                // Only the row at selectPosition shows the checked icon; setSelectPosition does
                // not redraw, so the icon moves only after a refresh.
                if (position==selectPosition){
                    holder.selectImg.setImageResource(R.drawable.ic_record_check);
                }else {
                    holder.selectImg.setImageResource(R.drawable.ic_record_check_none);
                }
            }else {
                holder.selectImg.setVisibility(View.GONE);
            }
        }else if (ndInfo instanceof DirInfo){
            holder.bgCard.setVisibility(View.GONE);
            desc=((DirInfo) ndInfo).getName();
            // Folder rows reuse the thumbnail and cover views for fixed folder images and never
            // show the check icon.
            holder.pageImg.setBackgroundColor(Color.TRANSPARENT);
            holder.pageImg.setImageResource(R.drawable.ic_list_manual_b5);
            holder.coverImg.setImageResource(R.drawable.ic_folder_bg_inverse);
            holder.selectImg.setVisibility(View.GONE);
        }
        // Shows the creation time on two lines, date above time.
        holder.timeText.setText(DateUtil.format("yyyy/MM/dd\nHH:mm", new Date(ndInfo.getCreateTime())));
        holder.coverImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener!=null){
                    onItemClickListener.onItemClick(position,ndInfo,holder);
                }
            }
        });
        // setKey must be called before binding, because indexOf throws on a null argument. Only
        // the first match is coloured: desc "Meeting notes" with key "notes" gives location 8 and
        // a span from 8 to 13. An empty key matches at 0 with a zero-length span, so nothing shows
        // coloured.
        int location=desc.indexOf(key);
        if (location!=-1){
            SpannableString spannableString=new SpannableString(desc);
            ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(Color.parseColor("#3783F5"));
            spannableString.setSpan(foregroundColorSpan,location,location+key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.descText.setText(spannableString);
        }else {
            holder.descText.setText(desc);
        }
    }
    public void setData(List<NDInfo> data) {
        this.data = data;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView coverImg,pageImg,selectImg;
        TextView descText,timeText;
        CardView bgCard;
        public ViewHolder(View itemView) {
            super(itemView);
            coverImg=itemView.findViewById(R.id.cover_img);
            descText=itemView.findViewById(R.id.desc);
            timeText=itemView.findViewById(R.id.time_text);
            pageImg=itemView.findViewById(R.id.page_img);
            bgCard=itemView.findViewById(R.id.bg_card);
            selectImg=itemView.findViewById(R.id.select_img);
        }
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public boolean isSingleSelectMode() {
        return isSingleSelectMode;
    }

    public void setSingleSelectMode(boolean singleSelectMode) {
        isSingleSelectMode = singleSelectMode;
    }
}
