/*
 * A tool-settings strip for the note editor that shows one button at a time, picked by the current
 * drawing mode, and opens the matching popup menu when it is tapped. Constructors inflate the
 * layout and bind the views. setActivity must run before init(), because init() builds every menu
 * with that activity. The menus stay null until init() runs, so onClick, showMenu and dismissMenu
 * depend on it. The pen and eraser menus report width changes through progress listeners, which
 * update the preview views and the static width values that drawing reads. currentMode, set by
 * setMode, decides which view is visible and which menu the shared lasso button opens.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.dialog.EraserWidthMenu;
import com.lordalix.hinotes.dialog.LassoPreMenu;
import com.lordalix.hinotes.dialog.PenWidthMenu;
import com.lordalix.hinotes.dialog.TextPreMenu;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.graffiti.EraserUtil;

//自定义控件
public class ActionPreView extends FrameLayout {

    /**
     * Handed to each menu constructor in init() and used by showMenu in mode 4, so it has to be
     * set through setActivity first.
     */
    NoteEditActivity activity;
    //选择图标展示
    PenWidthView mPenWidthView;
    ImageView mLassoView;
    EraserWidthPreView mEraserView;
    //选择图标按钮
    SimpleImageButton mCameraBtn;

    /**
     * Holds the last value passed to setMode. Mode 3 (lasso) and mode 5 (text) share the lasso
     * button, and this value is the only thing that tells them apart.
     */
    int currentMode;
    PenWidthMenu mPenWidthMenu;
    EraserWidthMenu mEraserWidthMenu;
    LassoPreMenu mLassoPreMenu;
    TextPreMenu mTextPreMenu;

    //设置控件绑定
    private void bindView() {
        mPenWidthView = findViewById(R.id.pen_width_view);
        mLassoView = findViewById(R.id.lasso_view);
        mEraserView = findViewById(R.id.eraser_width_view);
        mCameraBtn = findViewById(R.id.camera_btn);
        //设置点击监听事件
        findViewById(R.id.pen_width_view).setOnClickListener(this::onClick);
        findViewById(R.id.eraser_width_view).setOnClickListener(this::onClick);
        // The same lasso view serves both lasso and text mode; onClick chooses the menu from
        // currentMode.
        findViewById(R.id.lasso_view).setOnClickListener(this::onClick);


        // On a pad, only the pen preview gets the light grey background.
        if(MyApplication.isPad()){

        mPenWidthView.setBgColor(Color.parseColor("#F9F9FA"));
        }
    }
    //初始化
    public ActionPreView(Context context) {
        super(context);
        initView();
    }
    public ActionPreView(Context context, AttributeSet attrs){
        super(context,attrs);
        initView();
    }
    public ActionPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    //初始化
    public void initView() {
        //绑定控件
        LayoutInflater.from(getContext()).inflate(R.layout.layout_action_pre_view, this, true);
        bindView();
    }

    public void init() {
        mPenWidthMenu = new PenWidthMenu(activity);
        // The preview starts from the width the menu already holds, before any progress event has
        // arrived.
        mPenWidthView.setPenWidth(mPenWidthMenu.getCurrentPenWidth());
        // Also copies the pen width into the static GraffitiView.PEM_WIDTH. The listener below
        // refreshes only the preview and never PEM_WIDTH.
        initGraffitiPenWidth();
        mPenWidthMenu.setOnProgressListener(new BaseballProgressView.OnProgressListener() {
            @Override
            public void onProgress(float progress) {
                mPenWidthView.setPenWidth(mPenWidthMenu.getCurrentPenWidth());
            }
        });
        mEraserWidthMenu = new EraserWidthMenu(activity);
        mEraserView.setProgress(mEraserWidthMenu.getCurrentWidth());
        // 设置橡皮擦大小
        EraserUtil.setWidth((int) (mEraserWidthMenu.getCurrentWidth() * DimeUtil.getDpSize(getContext(),24)));
        mEraserWidthMenu.setOnProgressListener(new BaseballProgressView.OnProgressListener() {
            @Override
            public void onProgress(float progress) {
                // The preview takes the raw progress, but the eraser size is recomputed from the
                // menu's current width, as at start-up.
                mEraserView.setProgress(progress);
                // 设置橡皮擦大小
                EraserUtil.setWidth((int) (mEraserWidthMenu.getCurrentWidth() * DimeUtil.getDpSize(getContext(),24)));
            }
        });
        mLassoPreMenu = new LassoPreMenu(activity);
        mTextPreMenu = new TextPreMenu(activity);
    }

    /**
     * currentMode is stored for any value. Values outside 1–5 leave every button's visibility as
     * it was.
     */
    public void setMode(int mode) {
        this.currentMode = mode;
        // 模式修改时，按钮的显示隐藏
        switch (mode) {
            case 1: {//画笔模式
                mPenWidthView.setVisibility(VISIBLE);
                mEraserView.setVisibility(GONE);
                mLassoView.setVisibility(GONE);
                mCameraBtn.setVisibility(GONE);
            }
            break;
            case 2: {//橡皮模式
                mPenWidthView.setVisibility(GONE);
                mEraserView.setVisibility(VISIBLE);
                mLassoView.setVisibility(GONE);
                mCameraBtn.setVisibility(GONE);
            }
            break;
            case 3: {//套索模式
                mPenWidthView.setVisibility(GONE);
                mEraserView.setVisibility(GONE);
                mLassoView.setVisibility(VISIBLE);
                mCameraBtn.setVisibility(GONE);
            }
            break;
            case 4: {//查看模式
                mPenWidthView.setVisibility(GONE);
                mEraserView.setVisibility(GONE);
                mLassoView.setVisibility(GONE);
                mCameraBtn.setVisibility(VISIBLE);
            }
            break;
            // Text mode shows the lasso button again. A tap on it then opens the text menu rather
            // than the lasso menu.
            case 5: {//文本模式
                    mPenWidthView.setVisibility(GONE);
                    mEraserView.setVisibility(GONE);
                    mLassoView.setVisibility(VISIBLE);
                    mCameraBtn.setVisibility(GONE);
            }
            break;
        }
    }


    /**
     * Reached through the method references set in bindView. A tap anchors the chosen popup to the
     * tapped view.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pen_width_view:
                mPenWidthMenu.show(v);
                break;
            case R.id.lasso_view:
                // Any mode other than 3 opens the text menu from this button, since setMode only
                // shows it in modes 3 and 5.
                if(currentMode == 3){
                    mLassoPreMenu.show(v);
                } else {
                    mTextPreMenu.show(v);
                }
                break;
            case R.id.eraser_width_view:
                mEraserWidthMenu.show(v);
                break;
        }
    }

    /**
     * Opens the same menu a tap would, anchored to the view that mode makes visible. This lets
     * callers open it without a touch.
     */
    public void showMenu() {
        switch (currentMode) {
            case 1:
                mPenWidthMenu.show(mPenWidthView);
                break;
            case 2:
                mEraserWidthMenu.show(mEraserView);
                break;
            case 3:
                mLassoPreMenu.show(mLassoView);
                break;
            case 4:
                // Mode 4 has no popup of its own. It forwards to the activity's click handler with
                // its camera button, and is skipped when no activity is set.
                if (activity != null) {
                    activity.onClick(activity.findViewById(R.id.camera_btn));
                }
                break;
            case 5:
                mTextPreMenu.show(mLassoView);
                break;
        }
    }

    public void initGraffitiPenWidth() {
        GraffitiView.PEM_WIDTH = mPenWidthMenu.getCurrentPenWidth();
        mPenWidthView.setPenWidth(mPenWidthMenu.getCurrentPenWidth());
    }

    public void setActivity(NoteEditActivity activity) {
        this.activity = activity;
    }

    /**
     * Each menu is closed only if it is showing, so calling this with nothing open does nothing.
     */
    public void dismissMenu(){
        if(mEraserWidthMenu.isShowing()){
            mEraserWidthMenu.dismiss();
        }
        if(mPenWidthMenu.isShowing()){
            mPenWidthMenu.dismiss();
        }
        if(mLassoPreMenu.isShowing()){
            mLassoPreMenu.dismiss();
        }
        if(mTextPreMenu.isShowing()){
            mTextPreMenu.dismiss();
        }
    }
}
