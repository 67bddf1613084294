/*
 * Tutorial overlay for the note screen. The OK button removes the overlay from its parent and
 * stores a preference flag so the tip is not shown again. remeasure places the tip box against an
 * anchor view and must be called once that view has been laid out.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;

/**
 * 笔记界面 Gui引导
 */
public class NoteGuiLayout extends LinearLayout {

    LinearLayout mTipLayout;

    public NoteGuiLayout(Context context) {
        super(context);
        initView();
    }

    public NoteGuiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoteGuiLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_tutorial_drive_homepage_3, this, true);
        mTipLayout = findViewById(R.id.tipLayout);

        findViewById(R.id.okBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written only if the overlay was attached and actually removed.
                if(getParent()!=null){
                    ((ViewGroup)getParent()).removeView(NoteGuiLayout.this);
                    SPUtil.putBoolean(SPKey.IS_SHOW_NOTE_GUI,false);
                }
            }
        });
        // 拦截点击，防止穿透到下层界面
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
    /**
     * Aligns the tip's right edge with the anchor's right edge on screen: anchor at x=600, width
     * 100 and tip 522 px gives leftMargin 178.
     */
    public void remeasure(View view){
        int[] viewLo = new int[2];
        view.getLocationOnScreen(viewLo);
        LinearLayout.LayoutParams layoutParams = (LayoutParams) mTipLayout.getLayoutParams();
        // Tip width in dp, wider on tablets, converted to pixels.
        int w = DimeUtil.getDpSize(MyApplication.isPad()?403: 261);
        // Top uses the anchor's offset inside its own parent, not its screen y as the left margin
        // does.
        layoutParams.topMargin=view.getTop();
        layoutParams.leftMargin=view.getWidth()+viewLo[0]-w;
        mTipLayout.setLayoutParams(layoutParams);


    }
}
