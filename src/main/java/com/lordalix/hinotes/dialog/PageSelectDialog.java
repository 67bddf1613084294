/*
 * Shows a note's pages in a four-column grid and, when the confirm button is tapped, reports the
 * chosen position through OnPageSelectListener. Pads get a card background and a fixed size.
 * Phones fill the width and take the window height less getDpSize(80), sliding in from the bottom.
 * Confirming does not close the dialog; cancel does.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.adapter.PageSelectAdapter;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.WindowUtil;

public class PageSelectDialog extends BaseDialog implements View.OnClickListener {

    RecyclerView mPageRcy;
    PageSelectAdapter mAdapter;
    OnPageSelectListener onPageSelectListener;

    public PageSelectDialog(BaseActivity activity, NoteInfo noteInfo) {
        super(activity);
        setContentView(R.layout.dialog_page_select);
        if (MyApplication.isPad()) {
            getContentView().setBackgroundResource(R.drawable.bg_card_dialog);
            setScreenBaseOnMM(523, 701);
        } else {
            setScreen(ViewGroup.LayoutParams.MATCH_PARENT, (int) (WindowUtil.WINDOW_HEIGHT - DimeUtil.getDpSize(80)));
            setBottomOutStyle();
        }
        initView(noteInfo);

    }

    private void initView(NoteInfo noteInfo) {
        mPageRcy = findViewById(R.id.rcy_page);
        mAdapter = new PageSelectAdapter(activity, noteInfo);
        mPageRcy.setLayoutManager(new GridLayoutManager(activity, 4));
        mPageRcy.setAdapter(mAdapter);
        findViewById(R.id.sure).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sure:
                // getSelectPosition returns -1 while nothing is chosen, so confirming then, or
                // with no listener set, does nothing.
                if (mAdapter.getSelectPosition() != -1 && onPageSelectListener != null) {
                    onPageSelectListener.onPageSelect(mAdapter.getSelectPosition());
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    /**
     * Must be set for the confirm button to have any effect.
     */
    public void setOnPageSelectListener(OnPageSelectListener onPageSelectListener) {
        this.onPageSelectListener = onPageSelectListener;
    }


    public interface OnPageSelectListener {
        void onPageSelect(int position);
    }
}
