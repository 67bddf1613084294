/*
 * Shows a grid of color swatches in which one can be selected and, after a long press, any can be
 * deleted. A ColorBeen whose color is 0 is not a swatch but an add slot, drawn as an add button.
 * Selection lives in checkPosition and delete mode in delEnable. Both are read on every bind, so
 * each change is followed by notifyDataSetChanged. The adapter never changes the list itself:
 * clicks on add and delete are handed to the two OnItemClickListeners, and the caller edits the
 * list.
 */
package com.lordalix.hinotes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.been.ColorBeen;
import com.lordalix.hinotes.widget.ColorPickerPreView;
import com.lordalix.hinotes.widget.SimpleImageButton;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder> {
    Context context;
    List<ColorBeen> data;
    /**
     * Index of the selected swatch, or -1 when none is selected; getCheckColorBeen returns null
     * for -1.
     */
    int checkPosition = -1;
    /**
     * Delete mode shared by all rows. A long press turns it on; only setDelEnable turns it off.
     */
    boolean delEnable = false;
    OnItemClickListener onItemClickListener;
    OnItemClickListener onDelItemClickListener;
    OnStatusChangeListener onStatusChangeListener;

    /**
     * Keeps the caller's list rather than a copy, so the caller's later edits show after a notify
     * call.
     */
    public ColorPickerAdapter(Context context, List<ColorBeen> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_color_picker_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ColorBeen colorBeen = data.get(position);
        // Set both ways because holders are recycled; a reused row would otherwise keep an old
        // highlight.
        if (position == checkPosition){
            holder.preView.setSelect(true);
        }else {
            holder.preView.setSelect(false);
        }

        // Color 0 marks the add slot. It shows its add button outside delete mode and nothing at
        // all inside it, since its preview is always hidden.
        if (colorBeen.getColor() == 0) {
            if(isDelEnable()){
                holder.addBtn.setVisibility(View.GONE);
            }else {
                holder.addBtn.setVisibility(View.VISIBLE);
            }
            holder.preView.setVisibility(View.GONE);
        } else {
            holder.addBtn.setVisibility(View.GONE);
            holder.preView.setVisibility(View.VISIBLE);
        }
        // In delete mode only real colors get a delete button; the add slot never does.
        if (delEnable){
            if (colorBeen.getColor() != 0){
                holder.delBtn.setVisibility(View.VISIBLE);
            }else {
                holder.delBtn.setVisibility(View.GONE);
            }
        }else {
            holder.delBtn.setVisibility(View.GONE);
        }


        holder.preView.setColor(colorBeen.getColor());
        // Each listener captures the position and bean from this bind, not from the time of the
        // click.
        holder.preView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before checkPosition changes, so getCheckPosition inside it
                // still returns the old selection.
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(position,colorBeen,holder);
                }
                checkPosition = position;
                notifyDataSetChanged();
            }
        });
        // Unlike a preview click, pressing add does not change the selection.
        holder.addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(position,colorBeen,holder);
                }
            }
        });
        holder.preView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press on any color turns on delete mode for every row. It consumes the
                // press, so the finger's lift does not also pick the color.
                delEnable = true;
                notifyDataSetChanged();
                if (onStatusChangeListener != null){
                    onStatusChangeListener.onStatusChang();
                }
                return true;
            }
        });
        // Only reports the click; the caller must remove the item and refresh. checkPosition is
        // not shifted here, so it can point at a different color afterwards.
        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDelItemClickListener != null){
                    onDelItemClickListener.onItemClick(position,colorBeen,holder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ColorPickerPreView preView;
        SimpleImageButton delBtn;
        SimpleImageButton addBtn;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            preView = itemView.findViewById(R.id.view_color_picker_preview);
            delBtn = itemView.findViewById(R.id.ib_color_picker_delete);
            addBtn = itemView.findViewById(R.id.ib_color_picker_add);
        }
    }

    public List<ColorBeen> getData() {
        return data;
    }

    public void setData(List<ColorBeen> data) {
        this.data = data;
    }

    /**
     * Returns null when nothing is selected or when the list has shrunk below the index. For
     * example, checkPosition 3 with three items gives null.
     */
    public ColorBeen getCheckColorBeen(){
        if (checkPosition != -1 && data.size() > checkPosition){
            return data.get(checkPosition);
        }
        return null;
    }

    public int getCheckPosition() {
        return checkPosition;
    }

    /**
     * Does not refresh the rows; the caller must call a notify method for the highlight to change.
     */
    public void setCheckPosition(int checkPosition) {
        this.checkPosition = checkPosition;
    }

    /**
     * Selects the first item whose color equals color. With colors [red, 0, blue] and blue, the
     * scan matches at i = 2 and selects 2. If the scan reaches the last index with no match, the
     * selection is cleared to -1. On an empty list the loop never runs, so the old selection and
     * rows stay unchanged.
     */
    public void setCheckColor(int color) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getColor() == color) {
                checkPosition = i;
                notifyDataSetChanged();
                break;
            } else if (i == data.size() - 1) {
                checkPosition = -1;
                notifyDataSetChanged();
            }
        }
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public boolean isDelEnable() {
        return delEnable;
    }

    /**
     * Does not refresh the rows; call notifyDataSetChanged so the buttons update.
     */
    public void setDelEnable(boolean delEnable) {
        this.delEnable = delEnable;
    }

    public void setOnDelItemClickListener(OnItemClickListener onDelItemClickListener) {
        this.onDelItemClickListener = onDelItemClickListener;
    }

    public void setOnStatusChangeListener(ColorPickerAdapter.OnStatusChangeListener onStatusChangeListener) {
        this.onStatusChangeListener = onStatusChangeListener;
    }

    /**
     * Called after a long press has turned on delete mode and the rows have been told to refresh.
     */
    public interface OnStatusChangeListener {
        void onStatusChang();
    }
}
