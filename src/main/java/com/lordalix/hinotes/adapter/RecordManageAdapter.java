/*
 * Lists RecordBeen audio records with a swipeable card and two modes held in status. In STATUS_SAP
 * the row button toggles playback, and in STATUS_SELECT taps toggle each record's select flag.
 * onBindViewHolder builds the name and detail text, wires the delete area, the card and the
 * button, then styles the row from the mode, the play position and the select flag. mPlayPosition
 * marks the playing row and mPlayId its record id, which is filled when that row is bound or when
 * setPlayPosition runs. Redraws go through proxyNotifyDataSetChanged from the WeSwipeProxyAdapter
 * base class.
 */
package com.lordalix.hinotes.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cn.we.swipe.helper.WeSwipeHelper;
import cn.we.swipe.helper.WeSwipeProxyAdapter;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.been.RecordBeen;
import com.lordalix.hinotes.util.DateUtil;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.widget.SimpleImageButton;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordManageAdapter  extends WeSwipeProxyAdapter<RecordManageAdapter.ViewHolder> {
    List<RecordBeen> data;
    Context context;
    public static final int STATUS_SELECT=1;
    public static final int STATUS_SAP=2;
    /**
     * Starts in play mode.
     */
    int status=STATUS_SAP;
    OnItemClickListener onDeleteListener;
    OnItemClickListener onPlayListener;
    /**
     * -1 means no row is playing; mPlayId uses the same value for no record.
     */
    int mPlayPosition=-1;
    int mPlayId=-1;
    public RecordManageAdapter(Context context, List<RecordBeen> data){
        this.context=context;
        this.data=data;
    }
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_recorde_manage,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int index) {
        RecordBeen recordBeen=data.get(index);
        // Ids are shown one higher, so the record with id 0 is labeled record_name followed by 1.
        holder.mRecordNameText.setText(context.getString(R.string.record_name)+(recordBeen.getId()+1));
        // The marker is picked from the two-digit 24-hour value of the begin time and put into the
        // pattern beside "hh:mm". The next two lines replace it in the shown text, so an hour of
        // 14 picks the second marker, which ends up as "pm".
        String arm=Integer.parseInt(DateUtil.format("HH",new Date(recordBeen.getBeginTime())))<12?"上午 ":"下午 ";
        holder.mDetailText.setText(DateUtil.formatMillis2Second(recordBeen.getDuration())+"  " +DateUtil.format("yyyy/MM/dd "+arm+"hh:mm",new Date(recordBeen.getBeginTime())));
        holder.mDetailText.setText(holder.mDetailText.getText().toString().replace("上午","am"));
        holder.mDetailText.setText(holder.mDetailText.getText().toString().replace("下午","pm"));
        // Taps on the slide area report a delete request to onDeleteListener with the row's index
        // and record.
        holder.mSlideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener!=null){
                    onDeleteListener.onItemClick(index,data.get(index),holder);
                }
            }
        });
        holder.mContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode the card toggles the record's flag; in play mode taps on the card
                // do nothing.
                if (status==STATUS_SELECT){
                    recordBeen.setSelect(!recordBeen.isSelect());
                    proxyNotifyDataSetChanged();
                }
            }
        });
        holder.sapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status==STATUS_SELECT){
                    recordBeen.setSelect(!recordBeen.isSelect());
                    proxyNotifyDataSetChanged();
                }else {
                    // The play listener runs before mPlayPosition changes, so getPlayId called
                    // inside it still returns the previous record's id. Tapping the playing row
                    // again clears both fields. Tapping another row only moves mPlayPosition, and
                    // its id is filled in when that row is rebound.
                    if (onPlayListener!=null){
                        onPlayListener.onItemClick(index,recordBeen,holder);
                    }
                    if (mPlayPosition==index){
                        mPlayPosition=-1;
                        mPlayId=-1;
                    }else {
                        mPlayPosition=index;
                    }
                    proxyNotifyDataSetChanged();
                }

            }
        });
        switch (status){
            case STATUS_SAP:
                // Binding the playing row is where mPlayId picks up the record id, which is why a
                // redraw follows every position change.
                if (mPlayPosition==index){
                    mPlayId=recordBeen.getId();
                    holder.sapBtn.setBackgroundResource(R.drawable.btn_pause_blue);
                    // The same highlight colour marks both the playing row and checked rows in
                    // select mode.
                    holder.mDetailText.setTextColor(Color.parseColor("#3783F5"));
                    holder.mRecordNameText.setTextColor(Color.parseColor("#3783F5"));
                }else {
                    holder.sapBtn.setBackgroundResource(R.drawable.btn_play);
                    holder.mDetailText.setTextColor(Color.parseColor("#59606A"));
                    holder.mRecordNameText.setTextColor(Color.parseColor("#59606A"));
                }
                break;
            case STATUS_SELECT:
                if (recordBeen.isSelect()){
                    holder.sapBtn.setBackgroundResource(R.drawable.ic_record_check);
                    holder.mDetailText.setTextColor(Color.parseColor("#3783F5"));
                    holder.mRecordNameText.setTextColor(Color.parseColor("#3783F5"));
                }else {
                    holder.sapBtn.setBackgroundResource(R.drawable.ic_record_check_none);
                    holder.mDetailText.setTextColor(Color.parseColor("#59606A"));
                    holder.mRecordNameText.setTextColor(Color.parseColor("#59606A"));
                }
                break;

        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
    public List<RecordBeen> getData(){
        return data;
    }
    public void setData(List<RecordBeen> data) {
        this.data = data;
    }

    public void setOnDeleteListener(OnItemClickListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * Changing the mode always clears every selection, so switching from select back to play drops
     * what was checked.
     */
    public void setStatus(int status){
        this.status=status;
        noneSelect();
        proxyNotifyDataSetChanged();
    }
    public int getStatus(){
        return this.status;
    }
    public void allSelect(){
        for (RecordBeen been:data){
            been.setSelect(true);
        }
        proxyNotifyDataSetChanged();
    }
    public void noneSelect(){
        for (RecordBeen been:data){
            been.setSelect(false);
        }
        proxyNotifyDataSetChanged();
    }
    /**
     * Accepts -1 to stop; any other value must be a valid index because the id is read from that
     * record.
     */
    public void setPlayPosition(int position){
        mPlayPosition=position;
        if (position==-1){
            mPlayId=-1;
        }else {
            mPlayId=data.get(position).getId();
        }
        proxyNotifyDataSetChanged();
    }
    public int getPlayId(){
        return mPlayId;
    }
    /**
     * Collects checked records in list order; the result is a new list, so later flag changes do
     * not alter its membership.
     */
    public List<RecordBeen> getCheckData(){
        List<RecordBeen> result=new ArrayList<>();
        for (RecordBeen been:data){
            if (been.isSelect()){
                result.add(been);
            }
        }
        return result;
    }
    public void setOnPlayListener(OnItemClickListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

    /**
     * The swipe helper moves mContentLayout by 54 dp, converted with DimeUtil, and treats that
     * same card as the on-screen view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements WeSwipeHelper.SwipeLayoutTypeCallBack {
        FrameLayout mSlideLayout;
        CardView mContentLayout;
        SimpleImageButton sapBtn;
        TextView mRecordNameText,mDetailText;
        public ViewHolder(View itemView) {
            super(itemView);
            mContentLayout=itemView.findViewById(R.id.content_layout);
            mSlideLayout=itemView.findViewById(R.id.slide_delete);
            mRecordNameText=itemView.findViewById(R.id.record_name_text);
            mDetailText=itemView.findViewById(R.id.msg_text);
            sapBtn=itemView.findViewById(R.id.play_control);
        }

        @Override
        public float getSwipeWidth() {
            return DimeUtil.getDpSize(context,54);
        }

        @Override
        public View needSwipeLayout() {
            return mContentLayout;
        }

        @Override
        public View onScreenView() {
            return mContentLayout;
        }
    }
}
