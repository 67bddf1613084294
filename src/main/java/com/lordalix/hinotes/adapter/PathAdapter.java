/*
 * Renders a list of DirInfo entries as a row of path labels and passes taps on to one listener.
 * onCreateViewHolder inflates item_title_path and ViewHolder caches its label and click area.
 * onBindViewHolder fills the label and attaches a click handler that reports the position, the
 * DirInfo and the holder. The list is held by reference and setData only swaps it, so the caller
 * decides when the view is refreshed.
 */
package com.lordalix.hinotes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.List;

public class PathAdapter extends RecyclerView.Adapter<PathAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so changes the list's owner makes show up on the next bind or
     * item count.
     */
    List<DirInfo>data;
    Context context;
    OnItemClickListener onItemClickListener;
    public PathAdapter(Context context,List<DirInfo> dirInfos){
        this.context=context;
        this.data=dirInfos;
    }
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(context).inflate(R.layout.item_title_path,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // An entry whose name is null is labeled with the my_note string, so no entry shows an
        // empty label.
        if (data.get(position).getName()==null){
            holder.pathText.setText(context.getString(R.string.my_note));
        }else {
            holder.pathText.setText(data.get(position).getName());
        }
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before setOnItemClickListener is called are ignored.
                if (onItemClickListener!=null){
                    onItemClickListener.onItemClick(position,data.get(position),holder);
                }
            }
        });
    }
    /**
     * Only swaps the reference; no notify call is made here.
     */
    public void setData(List<DirInfo> data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView pathText;
        LinearLayout contentLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            pathText=itemView.findViewById(R.id.path_text);
            contentLayout=itemView.findViewById(R.id.content_layout);
        }
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
