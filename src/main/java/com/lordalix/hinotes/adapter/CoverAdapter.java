/*
 * Lists cover images given as Integer entries, each loaded into its row with Glide and marked with
 * a selected or unselected icon. checkPosition marks the selected row and is read on each bind.
 * Clicks only go out through onItemClickListener: the adapter never changes the selection itself,
 * so the caller sets checkPosition and refreshes.
 */
package com.lordalix.hinotes.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.List;

public class CoverAdapter extends RecyclerView.Adapter<CoverAdapter.ViewHolder> {
    Context context;
    List<Integer> data;
    /**
     * Index of the selected cover, or -1 for none, in which case every row shows the unselected
     * icon.
     */
    int checkPosition = -1;
    OnItemClickListener onItemClickListener;

    public CoverAdapter(Context context, List<Integer> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_change_cover_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (checkPosition == position) {
            holder.selectImg.setImageResource(R.drawable.ic_selected);
        }else {
            holder.selectImg.setImageResource(R.drawable.ic_unsel);
        }
        // Row 0 gets the stored default page color behind its image, white if none is stored.
        // Other rows are reset to transparent so a recycled row 0 holder does not keep that color.
        if (position == 0){
            holder.coverImg.setBackgroundColor(SPUtil.getInt(SPKey.DEFAULT_PAGE_BG_COLOR,Color.WHITE));
        }else {
            holder.coverImg.setBackgroundColor(Color.TRANSPARENT);
        }
        // Each entry is handed to Glide as an Integer model, so the list must hold values Glide
        // can load from an Integer.
        Glide.with(context).load(data.get(position)).into(holder.coverImg);
        // One listener serves both the image and the icon, so tapping either reports the same
        // position and entry.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(position,data.get(position),holder);
                }
            }
        };
        holder.coverImg.setOnClickListener(listener);
        holder.selectImg.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView coverImg;
        ImageView selectImg;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImg = itemView.findViewById(R.id.img_layout_item_cover);
            selectImg = itemView.findViewById(R.id.img_layout_item_selected);

        }
    }

    public List<Integer> getData() {
        return data;
    }

    public void setData(List<Integer> data) {
        this.data = data;
    }

    public int getCheckPosition() {
        return checkPosition;
    }

    /**
     * Does not refresh the rows; the caller must notify for the icons to change.
     */
    public void setCheckPosition(int checkPosition) {
        this.checkPosition = checkPosition;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
