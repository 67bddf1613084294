/*
 * Shows a list of Integer values as banner pages: each value is handed to Glide's load, which
 * treats an Integer as a drawable resource id, and drawn into the image view of an inflated
 * note_detail_banner layout. A click on a page's image is forwarded to the listener set with
 * setOnItemClickListener, if one is set.
 */
package com.lordalix.hinotes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**数据 Integer
 * 图片 ViewHolder
 *
 */
public class ImageAdapter extends BannerAdapter<Integer, ImageAdapter.BannerViewHolder> {
    /**
     * Used both to inflate page layouts and as the Glide context.
     */
    Context context;
    /**
     * Stays null until setOnItemClickListener is called; clicks are ignored while it is null.
     */
    OnItemClickListener onItemClickListener;

    public ImageAdapter(Context context,List<Integer> data) {
        super(data);
        this.context = context;
    }

    //创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.note_detail_banner, parent,false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindView(BannerViewHolder holder, Integer data, int position, int size) {
        // The holder may be recycled from another page, so the image is loaded again on every
        // bind.
        Glide.with(context).load(data).into(holder.imageView);

        // A new click listener is attached on each bind so that position and data refer to the
        // page currently shown in this holder.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Passes the holder too, so the listener can reach the clicked view.
                    onItemClickListener.onItemClick(position, data, holder);
                }
            }
        });
    }

    //设置点击事件
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BannerViewHolder(@NonNull View view) {
            super(view);
            imageView = view.findViewById(R.id.note_detail_banner_img);
        }
    }
}
