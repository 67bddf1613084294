/*
 * Shows page backgrounds (PageBeen entries) with a name and preview, and marks the entry whose
 * resource id equals selectRes. Tapping a preview makes that entry the selection, reports it to
 * the OnItemClickListener, and rebinds every row so the check mark moves. The selection's display
 * name is captured while its row is bound and is read through getName. The shared bgColor is
 * painted behind every preview.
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
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.been.PageBeen;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.List;

public class PageBgAdapter extends RecyclerView.Adapter<PageBgAdapter.ViewHolder>{
    OnItemClickListener onItemClickListener;
    /**
     * Resource id of the selected background, compared with PageBeen.getRes; it is set by
     * setSelectRes or by a tap.
     */
    int selectRes;
    Context context;
    List<PageBeen> data;
    /**
     * Filled only when the selected entry's row is bound, so it stays null (returned as "") until
     * that row has been drawn.
     */
    String name;
    /**
     * One colour shared by all previews, shown behind the transparent parts of each background
     * image.
     */
    int bgColor = Color.WHITE;

    public PageBgAdapter(Context context,List<PageBeen> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_page_bg,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final PageBeen been = data.get(position);
        // The selected entry also supplies the name returned by getName()
        if(selectRes == been.getRes()){
            holder.selectImg.setImageResource(R.drawable.ic_record_check);
            name = been.getName();
        } else {
            holder.selectImg.setImageResource(R.drawable.ic_record_check_none);
        }
        holder.nameText.setText(been.getName());
        Glide.with(context).load(been.getRes()).into(holder.pageImg);
        holder.pageImg.setBackgroundColor(bgColor);
        holder.pageImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection changes before the listener runs, so getSelectRes inside the
                // callback already returns the tapped entry. The full refresh afterwards redraws
                // every check mark and updates name.
                selectRes = been.getRes();
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(position,been,holder);
                }
                notifyDataSetChanged();
            }
        });


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Does not refresh rows; a notifyDataSetChanged call is needed to move the check mark.
     */
    public void setSelectRes(int selectRes) {
        this.selectRes = selectRes;
    }

    public int getSelectRes() {
        return selectRes;
    }

    public String getName() {
        // Never returns null, but the value is only current once the selected row has been bound.
        if(name == null){
            name = "";
        }
        return name;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;
        ImageView pageImg;
        ImageView selectImg;

        public ViewHolder(View itemView) {
            super(itemView);
            pageImg = itemView.findViewById(R.id.page_img);
            selectImg = itemView.findViewById(R.id.select_img);
            nameText = itemView.findViewById(R.id.popupmenu_item_text_view);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * Affects only rows bound after this call.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }
}
