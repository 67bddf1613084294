/*
 * Lists Bluetooth devices by name and reports taps on a row through onItemClickListener. A looping
 * Lottie progress animation plays only on the row whose device address equals showProgressMac.
 * Each bind also resets the animation on rows that do not match. Changing showProgressMac takes
 * effect only after the caller refreshes the adapter.
 */
package com.lordalix.hinotes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.been.BlueDeviceBeen;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.List;

public class DeviceConnectAdapter extends RecyclerView.Adapter<DeviceConnectAdapter.ViewHolder> {
    Context context;
    List<BlueDeviceBeen> data;
    OnItemClickListener onItemClickListener;
    /**
     * Address of the device whose row shows progress. The empty default matches no row unless a
     * device's address is itself empty. It must not be null, because every bind calls equals on
     * it.
     */
    String showProgressMac = "";

    public DeviceConnectAdapter(Context context, List<BlueDeviceBeen> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_device_connect_manger, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BlueDeviceBeen been = data.get(position);
        holder.deviceNameText.setText(been.getDeviceName());
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, been, holder);
                }
            }
        });
        // The animation is loaded from connect_progress.json, with its images in the images assets
        // folder, and set to loop. This runs on every bind.
        holder.progressView.setImageAssetsFolder("images");
        holder.progressView.setAnimation("connect_progress.json");
        holder.progressView.loop(true);
        // Shown and played on a match, otherwise hidden and cancelled. Without the cancel, a
        // recycled holder would keep playing on the wrong device.
        if (showProgressMac.equals(been.getAddress())){
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.playAnimation();
        }else {
            holder.progressView.setVisibility(View.GONE);
            holder.progressView.cancelAnimation();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView deviceNameText;
        FrameLayout contentLayout;
        LottieAnimationView  progressView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.hsl_device_connect_item);
            deviceNameText = itemView.findViewById(R.id.tv_device_name);
            progressView = itemView.findViewById(R.id.hav_device_state);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Does not refresh the rows; the caller must notify so the progress moves to the new row.
     */
    public void setShowProgressMac(String showProgressMac) {
        this.showProgressMac = showProgressMac;
    }

    public String getShowProgressMac() {
        return showProgressMac;
    }
}
