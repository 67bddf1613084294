/*
 * Lists MainNoteBeen entries for ImpActivity, each showing a NoteInfo's editable description,
 * cover image, first-page thumbnail, size and a selection mark. An edited description is committed
 * through the activity's presenter when Enter is pressed or the field loses focus. Tapping a row
 * toggles a flag stored on the entry itself, and getSelectData later collects the flagged entries.
 * The list is held by reference, so the activity and this adapter share the same entries and
 * flags.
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
import com.lordalix.hinotes.activity.ImpActivity;
import com.lordalix.hinotes.been.MainNoteBeen;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.util.InputUtil;
import com.lordalix.hinotes.widget.NoteEditText;

import java.util.ArrayList;
import java.util.List;

public class ImpAdapter extends RecyclerView.Adapter<ImpAdapter.ViewHolder> {

    List<MainNoteBeen> data;
    ImpActivity context;

    public ImpAdapter(ImpActivity context, List<MainNoteBeen> data){
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ImpAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,  int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_import_note, parent,false);
        return new ImpAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImpAdapter.ViewHolder holder,  int position) {
        // Each entry's getNdInfo must be a NoteInfo, or the cast throws; getDesc must also be
        // non-null for the comparisons below.
        NoteInfo mInfo = (NoteInfo) data.get(position).getNdInfo();
        MainNoteBeen been = data.get(position);

        holder.mNameText.setNoteInfo(mInfo);
        // On Enter key-down: empty text gets a toast and is reset to the stored description.
        // Unchanged text does nothing. Text for which isExitDesc is true gets a toast and is
        // reset. Any other text is stored in mInfo and passed to updateNoteDesc. In every case
        // input is then switched off. Returning false lets the key event go on to other handlers.
        holder.mNameText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                    if (holder.mNameText.getText().toString().length() > 0) {
                        if (!mInfo.getDesc().equals(holder.mNameText.getText().toString())) {
                           if(context.getPresenter().isExitDesc(holder.mNameText.getText().toString())){
                               context.showToast(context.getResources().getString(R.string.note_desc_exist));
                               holder.mNameText.setText(mInfo.getDesc());
                           }else {
                               mInfo.setDesc(holder.mNameText.getText().toString());
                               context.getPresenter().updateNoteDesc(mInfo);
                           }
                        }
                    } else {
                        context.showToast(context.getResources().getString(R.string.input_note_desc));
                        holder.mNameText.setText(mInfo.getDesc());
                    }
                    InputUtil.showInputEnable(context,false , holder.mNameText);
                }
                return false;
            }
        });
        // Runs the same checks when the field loses focus, so leaving it commits or rejects the
        // text just as Enter does.
        holder.mNameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if (holder.mNameText.getText().toString().length() > 0) {
                        if (!mInfo.getDesc().equals(holder.mNameText.getText().toString())) {
                            if(context.getPresenter().isExitDesc(holder.mNameText.getText().toString())){
                                context.showToast(context.getResources().getString(R.string.note_desc_exist));
                                holder.mNameText.setText(mInfo.getDesc());
                            }else {
                                mInfo.setDesc(holder.mNameText.getText().toString());
                                context.getPresenter().updateNoteDesc(mInfo);
                            }
                        }
                    } else {
                        context.showToast(context.getResources().getString(R.string.input_note_desc));
                        holder.mNameText.setText(mInfo.getDesc());
                    }
                    InputUtil.showInputEnable(context,false , holder.mNameText);
                }
            }
        });
        // The cover falls back to the default note icon when the absolute cover path fails to
        // load.
        Glide.with(context).load(mInfo.takeAbsoluteCoverPath())
                .error(R.drawable.ic_note_def).into(holder.mCoverImg);
        // A cover path counts as set unless it is null, empty or the literal text "null". With a
        // cover set, or with no pages, the page view shows the default icon on a transparent
        // background. The pending Glide load is cleared first so that a request from an earlier
        // binding of this recycled holder cannot overwrite it. Otherwise the view shows the first
        // page's small resource on that page's background colour.
        if(mInfo.getCoverPath() != null&&(!mInfo.getCoverPath().equals(""))&&(!mInfo.getCoverPath().equals("null"))){
            Glide.with(context).clear(holder.mPageImg);
            holder.mPageImg.setImageResource(R.drawable.ic_note_def);
            holder.mPageImg.setBackgroundColor(Color.TRANSPARENT);
        }else if(mInfo.getNoteData().getPageInfos().size() > 0) {
            Glide.with(context).load(mInfo.getNoteData().getPageInfos().get(0).takePageSmallResources()).into(holder.mPageImg);
            holder.mPageImg.setBackgroundColor(mInfo.getNoteData().getPageInfos().get(0).getPageBgColor());
        }else {
            Glide.with(context).clear(holder.mPageImg);
            holder.mPageImg.setImageResource(R.drawable.ic_note_def);
            holder.mPageImg.setBackgroundColor(Color.TRANSPARENT);
        }
        // The size is divided by 1000 and labelled KB.
        holder.mSizeText.setText((data.get(position).getSize()/1000) + "KB");
        // Resets the field on every bind, replacing any unsaved text left in a recycled view.
        holder.mNameText.setText(mInfo.getDesc());

        if(been.isSelect()) {
            holder.mSelectView.setImageResource(R.drawable.ic_selected);
        }else {
            holder.mSelectView.setImageResource(R.drawable.ic_select);
        }

        // Flips the flag on the entry and updates only this row's icon, without notifying the
        // adapter.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                been.setSelect(!been.isSelect());
                if(been.isSelect()) {
                    holder.mSelectView.setImageResource(R.drawable.ic_selected);
                }else {
                    holder.mSelectView.setImageResource(R.drawable.ic_select);
                }
            }
        });
    }

    public List<MainNoteBeen> getData() {
        return data;
    }

    /**
     * Builds a new list of the flagged entries in list order, or an empty list if none are
     * flagged. The local name shadows the field, which is why the loop reads this.data.
     */
    public List<MainNoteBeen> getSelectData() {
        List<MainNoteBeen> data = new ArrayList<>();
        for(MainNoteBeen been : this.data){
            if(been.isSelect()){
                data.add(been);
            }
        }
        return data;
    }

    /**
     * Only swaps the reference without notifying the adapter, so the RecyclerView shows the new
     * list only after a notify call.
     */
    public void setData(List<MainNoteBeen> data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up each child view once per holder so that binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        NoteEditText mNameText;
        TextView mSizeText;
        ImageView mCoverImg;
        ImageView mSelectView;
        ImageView mPageImg;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mNameText = itemView.findViewById(R.id.item_note_name);
            mSizeText = itemView.findViewById(R.id.item_note_size);
            mCoverImg = itemView.findViewById(R.id.item_note_cover);
            mSelectView = itemView.findViewById(R.id.item_note_select);
            mPageImg = itemView.findViewById(R.id.item_note_page);
        }
    }
}
