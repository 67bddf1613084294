/*
 * Shows the images picked for feedback, plus an add tile. A LocalMedia whose path is null is that
 * add tile. The adapter keeps the caller's list and edits it in place. It adds a placeholder when
 * the list is empty and after a delete whenever the last item has a path. Taps on a tile go to
 * onItemClickListener. Deletes are done here first and then reported with the updated list.
 * getRealData and getPickPath read the list without the placeholders.
 */
package com.lordalix.hinotes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.util.GlideLoader;
import com.lordalix.hinotes.widget.SimpleImageButton;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

public class FeedBackResAdapter extends RecyclerView.Adapter<FeedBackResAdapter.ViewHolder> {
    Context context;
    ArrayList<LocalMedia> data;
    OnItemClickListener onItemClickListener;
    OnItemClickListener onDelItemClickListener;

    /**
     * Edits the caller's list: an empty list gets one path-less LocalMedia, so the add tile always
     * shows.
     */
    public FeedBackResAdapter(Context context, ArrayList<LocalMedia> data) {
        this.context = context;
        this.data = data;
        if (data.size() == 0) {
            data.add(new LocalMedia());
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_feedback_res_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LocalMedia item = data.get(position);
        // A null path marks the add tile: it shows the add icon and no delete button.
        if (item.getPath() == null) {
            holder.resImg.setImageResource(R.drawable.ic_add_feedback_res);
            holder.delBtn.setVisibility(View.GONE);
        } else {
            new GlideLoader().loadImage(holder.resImg,item.getPath());
            holder.delBtn.setVisibility(View.VISIBLE);
        }
        // The add tile and picked images both report here. The caller tells them apart by the
        // item's path.
        holder.resImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, item, holder);
                }
            }
        });
        // The removal notify is sent for the item's current index, then the item is taken out of
        // the list. If the last item now has a path, a placeholder is appended. For example, [a,
        // b] with a deleted becomes [b] and then [b, placeholder]; [a, placeholder] becomes
        // [placeholder]. If the list is now empty, a placeholder is added.
        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyItemRangeRemoved(data.indexOf(item), 1);
                data.remove(item);
                if (data.size() > 0) {
                    if (data.get(data.size() - 1).getPath() != null) {
                        data.add(new LocalMedia());
                        notifyDataSetChanged();
                    }
                }
                if (data.size() == 0) {
                    data.add(new LocalMedia());
                    notifyDataSetChanged();
                }
                if (onDelItemClickListener != null){
                    // Gets the position from this row's last bind and the whole updated list, not
                    // the deleted item.
                    onDelItemClickListener.onItemClick(position,data,holder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView resImg;
        SimpleImageButton delBtn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            resImg = itemView.findViewById(R.id.riv_feedback_res_item);
            delBtn = itemView.findViewById(R.id.ib_feedback_res_del);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnDelItemClickListener(OnItemClickListener onDelItemClickListener) {
        this.onDelItemClickListener = onDelItemClickListener;
    }

    public ArrayList<LocalMedia> getData() {
        return data;
    }
    /**
     * Returns a new list with the add-tile placeholders (null path) left out.
     */
    public ArrayList<LocalMedia> getRealData(){
        ArrayList<LocalMedia> realData = new ArrayList<>();
        for (LocalMedia media:data) {
            if(media.getPath() != null){
                realData.add(media);
            }
        }
        return realData;
    }
    /**
     * Collects getRealPath of each entry that has a path, skipping null entries and placeholders.
     */
    public ArrayList<String > getPickPath(){
        ArrayList<String> realData = new ArrayList<>();
        for (LocalMedia media:data) {
            if(media != null && media.getPath() != null){
                realData.add(media.getRealPath());
            }
        }
        return realData;
    }
    /**
     * Replaces the list as is: no placeholder is added, and nothing refreshes until the caller
     * notifies.
     */
    public void setData(ArrayList<LocalMedia> data) {
        this.data = data;
    }

}
