/*
 * Drop-down popup listing recordings in a swipeable list, with one mode where the select and
 * delete buttons are hidden (adapter status 2) and one where they are shown (status 1). The
 * adapter owns both the rows and the checked set, and the popup only switches its status and reads
 * getCheckData. isSelect records which mode is active, and isSelectAll records what the select
 * button does next. A child-attach listener keeps the select icon in step with the checked count
 * as rows appear. show(View, List) loads new data and always returns to the hidden-buttons mode.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.we.swipe.helper.WeSwipe;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.adapter.RecordManageAdapter;
import com.lordalix.hinotes.been.RecordBeen;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.widget.SimpleImageButton;

import java.util.ArrayList;
import java.util.List;

public class RecordManageMenu extends BasePopupWindow {
    RecordManageAdapter mRecordManageAdapter;
    RecyclerView mRecordList;
    SimpleImageButton mCancelBtn;
    SimpleImageButton mSelectBtn;
    OnDeleteListener onDeleteListener;
    TextView mDelBtn;
    /**
     * isSelect true means the select and delete buttons are hidden. isSelectAll true means the
     * next press of the select button checks every row, and false means it unchecks them.
     */
    boolean isSelect=true;
    boolean isSelectAll=true;
    public RecordManageMenu(BaseActivity context) {
        super(context);
        setContentView(R.layout.layout_record_manage_menu);
        // Width is 280 dp; -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the
        // content.
        setScreen(DimeUtil.getDpSize(activity,280),-2);
        bindView();
        List<RecordBeen> recordBeens=new ArrayList<>();
        mRecordManageAdapter=new RecordManageAdapter(activity,recordBeens);
        mRecordList.setLayoutManager(new LinearLayoutManager(activity));
        mRecordList.setAdapter(mRecordManageAdapter);
        // The same swipe helper instance is attached to the list and handed to the adapter.
        WeSwipe weSwipe = WeSwipe.attach(mRecordList);
        mRecordManageAdapter.setWeSwipe(weSwipe);
        mRecordList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // When every row is checked, the button switches to its deselect icon and state;
                // for example, 3 items with 3 checked gives isSelectAll false. Otherwise it
                // returns to select-all, but only from the deselect state, so later attaches leave
                // a select-all icon alone.
                if(mRecordManageAdapter.getCheckData().size()==mRecordManageAdapter.getItemCount()){
                    mSelectBtn.setBackgroundResource(R.drawable.ic_secrech);
                    isSelectAll =false;
                }else if(!isSelectAll){
                    mSelectBtn.setBackgroundResource(R.drawable.ic_record_manage_all);
                    isSelectAll =true;
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
    }

    private void bindView(){
        mRecordList =getContentView().findViewById(R.id.record_list);
        mCancelBtn=getContentView().findViewById(R.id.cancel_ib);
        mSelectBtn=getContentView().findViewById(R.id.all_select_check);
        mDelBtn=getContentView().findViewById(R.id.delete_text_view);
        getContentView().findViewById(R.id.all_select_check).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.cancel_ib).setOnClickListener(this::onClick);
        getContentView().findViewById(R.id.delete_text_view).setOnClickListener(this::onClick);

    }

    public void onClick(View v){
        String hint=activity.getResources().getString(R.string.operate_need_upgrade);

        switch (v.getId()){
            case  R.id.all_select_check:
                if( isSelectAll){
                    mRecordManageAdapter.allSelect();
                    mSelectBtn.setBackgroundResource(R.drawable.ic_secrech);
                    isSelectAll =false;
                }else{
                    mRecordManageAdapter.noneSelect();
                    mSelectBtn.setBackgroundResource(R.drawable.ic_record_manage_all);
                    isSelectAll =true;
                }
                break;
            case R.id.cancel_ib:
                // Toggles between the two modes. Leaving the select mode sets status 2 and then
                // calls allSelect(), while entering it shows the select, cancel and delete buttons
                // with the select-all icon.
                if(!isSelect){
                    mRecordManageAdapter.setStatus(2);
                    mCancelBtn.setBackgroundResource(R.drawable.ic_image_exit);
                    mSelectBtn.setVisibility(View.GONE);
                    mDelBtn.setVisibility(View.GONE);
                    mRecordManageAdapter.allSelect();
                    isSelect=true;
                }else{
                    mRecordManageAdapter.setStatus(1);
                    mCancelBtn.setBackgroundResource(R.drawable.ic_left_close);
                    mSelectBtn.setBackgroundResource(R.drawable.ic_record_manage_all);
                    mSelectBtn.setVisibility(View.VISIBLE);
                    mCancelBtn.setVisibility(View.VISIBLE);
                    mDelBtn.setVisibility(View.VISIBLE);
                    isSelect=false;
                }
                break;
            case R.id.delete_text_view:
                // The listener is called even when no row is checked; what to do then is left to
                // it.
                List<RecordBeen> checkData=mRecordManageAdapter.getCheckData();
                if(onDeleteListener!=null) {
                    onDeleteListener.onDelete(checkData);
                }
                break;
        }

    }
    public void show(View v, List<RecordBeen> recordBeenList){
        // Anchors the popup below v, shifted 243 dp left and 10 dp up.
        showAsDropDown(v,-DimeUtil.getDpSize(activity,243),-DimeUtil.getDpSize(activity,10));
        mRecordManageAdapter.setData(recordBeenList);
        // Forces the hidden-buttons mode and resets both flags, whatever mode the popup was closed
        // in. notifyDataSetChanged then redraws the rows with the new data and status.
        mRecordManageAdapter.setStatus(2);
        mSelectBtn.setVisibility(View.GONE);
        mCancelBtn.setBackgroundResource(R.drawable.ic_image_exit);
        isSelect=true;
        isSelectAll=true;
        if(mDelBtn.getVisibility()==View.VISIBLE){
            mDelBtn.setVisibility(View.GONE);
        }
        mRecordManageAdapter.notifyDataSetChanged();

    }

    public RecordManageAdapter getRecordManageAdapter() {
        return mRecordManageAdapter;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }
    public interface OnDeleteListener{
        void onDelete(List<RecordBeen> checkedData );
    }
}
