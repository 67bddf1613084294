/*
 * A full-screen guide overlay. It inflates its layout and swallows taps on itself with an empty
 * click listener so they do not reach the views below. The close button removes the overlay from
 * its parent and sets the activity's status bar back to white.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;

public class DriveGuiLayout extends FrameLayout {

    BaseActivity activity;

    public DriveGuiLayout(Context context) {
        super(context);
        initView();
    }

    public DriveGuiLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public DriveGuiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_drive_gui,this,true);
        // 拦截点击，避免穿透到下层
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.close_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * Acts only while attached to a parent. The activity must be set through setActivity by then,
     * because it is used without a null check.
     */
    public void close(){
        ViewGroup parent = (ViewGroup) getParent();
        if(parent != null){
            parent.removeView(this);
            // Runs only after a real removal, so a second close call leaves the status bar alone.
            activity.setStatusColor(Color.WHITE, true);
        }
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }
}
