/*
 * Shows NoteInfo items with cover, first-page thumbnail, time and editable name, and runs a
 * multi-select mode. The constructor and setData wrap each NoteInfo in a MainNoteBeen that carries
 * its select flag, and selectCount tracks how many wrappers are selected. onBindViewHolder routes
 * cover taps either to onItemClickListener or, while selectEnable is on, to toggling selection and
 * reporting the new count through OnSelectCountChangListener. Empty names and names committed with
 * Enter are saved through the host's presenter, so the context must be a MainActivity whose
 * presenter is a MainPresenter.
 */
package com.lordalix.hinotes.adapter;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.been.MainNoteBeen;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.presenter.MainPresenter;
import com.lordalix.hinotes.util.DateUtil;
import com.lordalix.hinotes.util.InputUtil;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RcyAdapter extends RecyclerView.Adapter<RcyAdapter.ViewHolder> {
    BaseActivity context;
    OnItemClickListener onItemClickListener;
    boolean selectEnable;
    /**
     * Set to true once a name edit is committed with Enter.
     */
    boolean isEnterUpdate=false;
    /**
     * Running count of selected rows, moved one step at a time by the cover tap handler and set
     * outright by setAllSelect; initData and refreshSelectCount rebuild it by counting the flags.
     */
    int selectCount=0;
    OnSelectCountChangListener onSelectCountChangListener;
    List<MainNoteBeen> data;
    public RcyAdapter(BaseActivity context, List<NoteInfo> data){
        this.context=context;
        initData(data);
    }
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_note,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NoteInfo noteInfo=(NoteInfo) data.get(position).getNdInfo();
        MainNoteBeen been=data.get(position);
        // Shows the note's delete time on two lines, date above time.
        holder.timeText.setText(DateUtil.format("yyyy/MM/dd\nHH:mm", new Date(noteInfo.getDeleteTime())));
        // An empty name is shown as undefine_name followed by the note id, so id 7 gives that
        // string plus "7"; the next lines write the same value back and save it, so later reads
        // see a filled name.
        holder.descText.setText(noteInfo.getDesc().equals("")? context.getResources().getString(R.string.undefine_name)+noteInfo.getId():noteInfo.getDesc());
        if (noteInfo.getDesc().equals("")){
            noteInfo.setDesc(context.getResources().getString(R.string.undefine_name)+noteInfo.getId());
            ((MainPresenter) context.getPresenter()).saveNDInfo(noteInfo);
        }
        holder.coverImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside select mode a tap opens the note through the listener. In select mode it
                // flips the wrapper's flag, moves selectCount by one in the same direction,
                // reports the count and redraws every row so the check icons follow.
                if (onItemClickListener!=null&& !isSelectEnable()) {
                    onItemClickListener.onItemClick(position, noteInfo,holder);
                }else if (isSelectEnable()){
                    been.setSelect(!been.isSelect());
                    if (been.isSelect()){
                        selectCount++;
                    }else {
                        selectCount--;
                    }
                    if (onSelectCountChangListener!=null){
                        onSelectCountChangListener.onSelectCountChang(selectCount);
                    }
                    notifyDataSetChanged();
                }
            }
        });

        // A note without a resolved cover path gets the default background; otherwise Glide loads
        // the path.
        if (noteInfo.takeAbsoluteCoverPath() == null) {
            holder.coverImg.setImageResource(R.drawable.ic_note_bg_default);
        } else {
            String coverPath=noteInfo.takeAbsoluteCoverPath();
            Glide.with(context).load(coverPath).into(holder.coverImg);
        }
        holder.descText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on a focused name field ends editing: the keyboard is hidden and focus
                // removed before the text is checked, so the field stops taking input whether or
                // not the name is accepted.
                if (keyCode==KeyEvent.KEYCODE_ENTER){
                    if (holder.descText.hasFocus()){
                        InputUtil.showInputEnable(context,false,holder.descText);
                        holder.descText.setFocusableInTouchMode(false);
                        holder.descText.setFocusable(false);
                        holder.descText.clearFocus();
                        holder.descText.setCursorVisible(false);
                        isEnterUpdate=true;
                        // A name another note already uses is refused with a toast and the field
                        // goes back to the stored desc; otherwise the note takes the new text and
                        // is saved.
                        if (((MainActivity)context).getPresenter().isExitDesc(holder.descText.getText().toString())){
                            ((MainActivity)context).showToast(context.getResources().getString(R.string.exists_note_name));
                            holder.descText.setText(noteInfo.getDesc());
                        }else {
                            noteInfo.setDesc(holder.descText.getText().toString());
                            ((MainPresenter)context.getPresenter()).saveNDInfo(noteInfo);
                        }
                    }
                }
                // Returning false leaves the key event to the view's default handling.
                return false;
            }
        });
        // A custom cover path hides the first-page thumbnail. Without one, the first page's small
        // image and background colour are shown, and a note with no pages gets a cleared,
        // transparent thumbnail. The clear calls matter because holders are reused and would
        // otherwise keep an earlier row's image.
        if (noteInfo.getCoverPath()!=null&&!noteInfo.getCoverPath().equals("")){
            Glide.with(context).clear(holder.pageImg);
            holder.pageImg.setBackgroundColor(Color.TRANSPARENT);
        }else {
            if (noteInfo.getNoteData().getPageInfos().size()>0){
                Glide.with(context).load(noteInfo.getNoteData().getPageInfos().get(0).takePageSmallResources()).into(holder.pageImg);
                holder.pageImg.setBackgroundColor(noteInfo.getNoteData().getPageInfos().get(0).getPageBgColor());
            }else {
                Glide.with(context).clear(holder.pageImg);
                holder.pageImg.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // The check icon is shown only in select mode and mirrors the wrapper's flag at bind time.
        if (selectEnable){
            holder.selectImg.setVisibility(View.VISIBLE);
            if (been.isSelect()){
                holder.selectImg.setImageResource(R.drawable.ic_record_check);
            }else {
                holder.selectImg.setImageResource(R.drawable.ic_record_check_none);
            }
        }else {
            holder.selectImg.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
    /**
     * Builds a new wrapper list, so the caller's list is left unchanged, then recounts selectCount
     * from the new wrappers.
     */
    private void initData(List<NoteInfo> data){
        this.data=new ArrayList<>();
        for (NoteInfo noteInfo:data){
            this.data.add(new MainNoteBeen(noteInfo));
        }
        selectCount=getSelectData().size();
    }
    public void setData(List<NoteInfo> data) {
        initData(data);
    }
    public void refreshSelectCount(){
        selectCount=getSelectData().size();
    }
    /**
     * Sets every flag and puts selectCount straight to the list size or zero; no redraw or count
     * listener call happens here.
     */
    public void setAllSelect(boolean select){
        for (MainNoteBeen been:data){
            been.setSelect(select);
        }
        if (select){
            this.selectCount=data.size();
        }else {
            this.selectCount=0;
        }
    }
    public List<MainNoteBeen> getSelectData(){
        List<MainNoteBeen> result=new ArrayList<>();
        for (MainNoteBeen been:data){
            if (been.isSelect()){
                result.add(been);
            }
        }
        return result;
    }
    /**
     * Returns the internal wrapper list itself, so changes made through it change what the adapter
     * shows.
     */
    public List<MainNoteBeen> getData(){
        return data;
    }
    public boolean isSelectEnable() {
        return selectEnable;
    }

    /**
     * Turning select mode off clears every flag but leaves selectCount as it was;
     * refreshSelectCount recounts it from the flags.
     */
    public void setSelectEnable(boolean selectEnable) {
        this.selectEnable = selectEnable;
        if (!selectEnable){
            for (MainNoteBeen been:data){
                been.setSelect(false);
            }
        }
    }

    public void setOnSelectCountChangListener(OnSelectCountChangListener onSelectCountChangListener) {
        this.onSelectCountChangListener = onSelectCountChangListener;
    }

    public interface OnSelectCountChangListener{
        void onSelectCountChang(int selectCount);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView coverImg,selectImg,pageImg;
        TextView descText,timeText;
        public ViewHolder(View itemView) {
            super(itemView);
            coverImg=itemView.findViewById(R.id.cover_img);
            descText=itemView.findViewById(R.id.desc);
            timeText=itemView.findViewById(R.id.time_text);
            selectImg=itemView.findViewById(R.id.select_img);
            pageImg=itemView.findViewById(R.id.page_img);
        }
    }

}
