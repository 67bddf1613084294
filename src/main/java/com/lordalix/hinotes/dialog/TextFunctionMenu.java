/*
 * Provides a text-style toolbar popup (bold, italic, underline, size, keyboard) backed by one
 * TextConfig, which is kept as JSON in SPUtil under TEXT_CONFIG. Each control changes the config,
 * then refreshes the button icons through initTextConfig, saves the config, and pushes it into the
 * attached TextBoxLayout through configTextBoxLayout. setTextBoxLayout either pushes the current
 * config into a newly attached box or pulls that box's stored style back into the config. A child
 * TextSizeMenu slider feeds size changes through the same save-and-apply path and closes together
 * with this popup.
 */
package com.lordalix.hinotes.dialog;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.TextConfig;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.InputUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.SimpleImageButton;
import com.lordalix.hinotes.widget.TextBoxLayout;
import com.lordalix.hinotes.widget.TextSizeSeekView;

public class TextFunctionMenu extends BasePopupWindow implements View.OnClickListener {

    SimpleImageButton mBoldBtn;
    SimpleImageButton mUnderLineBtn;
    SimpleImageButton mItalicBtn;
    TextView mTsText;
    TextConfig mTextConfig;
    TextSizeMenu mTextSizeMenu;
    FrameLayout mFunctionLayout;
    TextBoxLayout mTextBoxLayout;
    OnColorChangListener onColorChangListener;


    public TextFunctionMenu(BaseActivity activity) {
        super(activity);
        // On a pad the width is 370dp; elsewhere -1 (MATCH_PARENT) spans the window.
        setScreen(MyApplication.isPad()?DimeUtil.getDpSize(activity,370):-1,DimeUtil.getDpSize(activity,44));
        setContentView(R.layout.dialog_text_function);
        setOutsideTouchable(false);
        // Not focusable, so the text box underneath keeps focus and its keyboard while the toolbar
        // is up.
        setFocusable(false);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // INPUT_METHOD_NEEDED makes the popup work alongside the soft keyboard instead of being
        // covered by it.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        initView();
        // Must run after initView, because it sets the icons on the buttons found there.
        initTextConfig();

    }

    private void initView() {
        mBoldBtn = getContentView().findViewById(R.id.text_func_bold);
        mUnderLineBtn = getContentView().findViewById(R.id.text_func_underline);
        mItalicBtn = getContentView().findViewById(R.id.text_func_italic);
        mTsText = getContentView().findViewById(R.id.text_func_text_size);
        mFunctionLayout = getContentView().findViewById(R.id.text_func_fonction_layout);
        mBoldBtn.setOnClickListener(this);
        mUnderLineBtn.setOnClickListener(this);
        mTsText.setOnClickListener(this);
        mItalicBtn.setOnClickListener(this);
        getContentView().findViewById(R.id.text_func_ts_add).setOnClickListener(this);
        getContentView().findViewById(R.id.text_func_ts_subtract).setOnClickListener(this);
        getContentView().findViewById(R.id.text_func_hinotes_keyboard).setOnClickListener(this);

        mTextSizeMenu = new TextSizeMenu(activity);
        mTextSizeMenu.setOnProgressListener(new TextSizeSeekView.OnProgressListener() {
            @Override
            public void onProgress(float progress) {
                // The cast applies before the multiply, so a slider value of 37.8 gives 37 * 2 =
                // 74.
                int p = (int) progress * 2;
                // Values from 1 to 200 are used as the size and 0 becomes 1; anything above 200 or
                // below 0 leaves the size unchanged but is still saved and applied.
                if (p <= 200 && p>0){
                    mTextConfig.setSize(p);
                }else if (p==0){
                    mTextConfig.setSize(1);
                }
                mTsText.setText(mTextConfig.getSize()+"");
                saveConfig();
                configTextBoxLayout();
            }
        });
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the toolbar also closes the size slider, so the slider is never left
                // open on its own.
                mTextSizeMenu.dismiss();
            }
        });
    }

    /**
     * Loads the config only on the first call, then syncs the three style icons and the size label
     * with it on every call.
     */
    public void initTextConfig(){
        if (mTextConfig==null){
            // The default passed in is a serialized fresh TextConfig, so a missing key gives
            // default settings; the null check covers stored JSON that parses to nothing.
            mTextConfig = new Gson().fromJson(SPUtil.getString(SPKey.TEXT_CONFIG,new Gson().toJson(new TextConfig())),TextConfig.class);
            if (null==mTextConfig){
                mTextConfig = new TextConfig();
            }
        }
        if (mTextConfig.isBold()){
            mBoldBtn.setBackgroundResource(R.drawable.ic_text_bold);
        }else{
            mBoldBtn.setBackgroundResource(R.drawable.ic_text_not_bold);
        }

        if (mTextConfig.isItalic()){
            mItalicBtn.setBackgroundResource(R.drawable.ic_text_italic);
        }else{
            mItalicBtn.setBackgroundResource(R.drawable.ic_text_not_italic);
        }

        if (mTextConfig.isUnderline()){
            mUnderLineBtn.setBackgroundResource(R.drawable.ic_text_underline);
        }else{
            mUnderLineBtn.setBackgroundResource(R.drawable.ic_text_not_underline);
        }
        mTsText.setText(""+mTextConfig.getSize());
    }

    public void saveConfig(){
        if (mTextConfig!=null){
            SPUtil.putString(SPKey.TEXT_CONFIG,new Gson().toJson(mTextConfig));
        }
    }


    public void configTextBoxLayout(){
        if (mTextBoxLayout!=null){
            // setText below moves the caret, so the selection start is saved here and restored at
            // the end.
            int startPos = mTextBoxLayout.getSelectionStart();
            if (mTextConfig.isUnderline()){
                mTextBoxLayout.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                // Sets the same text again so it is laid out again with the new paint flags.
                mTextBoxLayout.setText(mTextBoxLayout.getText().toString());
            }else{
                mTextBoxLayout.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                mTextBoxLayout.setText(mTextBoxLayout.getText().toString());
            }
            // Clearing the typeface first means switching bold or italic off returns to plain;
            // when neither is set, no style is applied after this.
            mTextBoxLayout.setTypeface(null);
            if (mTextConfig.isBold()&&!mTextConfig.isItalic()){
                mTextBoxLayout.setTypeface(mTextBoxLayout.getTypeface(), Typeface.BOLD);
            }else if (mTextConfig.isBold()&&mTextConfig.isItalic()){
                mTextBoxLayout.setTypeface(mTextBoxLayout.getTypeface(), Typeface.BOLD_ITALIC);
            }else if (mTextConfig.isItalic()&&!mTextConfig.isBold()){
                mTextBoxLayout.setTypeface(mTextBoxLayout.getTypeface(), Typeface.ITALIC);
            }
            // Copies the style into the text box's own data as well and marks it for refresh, so
            // the stored item matches what is being edited.
            if (mTextBoxLayout.getTextBox()!=null){
                mTextBoxLayout.getTextBox().getTextBeen().setUnderline(mTextConfig.isUnderline());
                mTextBoxLayout.getTextBox().getTextBeen().setBold(mTextConfig.isBold());
                mTextBoxLayout.getTextBox().getTextBeen().setItalic(mTextConfig.isItalic());
                mTextBoxLayout.getTextBox().getTextBeen().setSize(mTextConfig.getSize());
                mTextBoxLayout.getTextBox().getTextBeen().setColor(mTextConfig.getColor());
                mTextBoxLayout.getTextBox().setRefresh(true);
            }
            mTextBoxLayout.setTextColor(mTextConfig.getColor());
            mTextBoxLayout.setScaleTextSize(mTextConfig.getSize());
            mTextBoxLayout.setSelection(startPos);
        }
    }

    public void show(){
        // The popup is not shown once the activity is finishing, but the color listener below is
        // still told the current color.
        if (!activity.isFinishing()){
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT,0,0);
        }
        if (onColorChangListener!=null){
            onColorChangListener.onColorChange(mTextConfig.getColor());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_func_bold:{
                mTextConfig.setBold(!mTextConfig.isBold());
                initTextConfig();
                saveConfig();
                configTextBoxLayout();
                break;
            }
            case R.id.text_func_italic:{
                mTextConfig.setItalic(!mTextConfig.isItalic());
                initTextConfig();
                saveConfig();
                configTextBoxLayout();
                break;
            }
            case R.id.text_func_underline: {
                mTextConfig.setUnderline(!mTextConfig.isUnderline());
                initTextConfig();
                saveConfig();
                configTextBoxLayout();
                break;
            }
            case R.id.text_func_text_size:{
                if (mTextSizeMenu.isShowing()){
                    mTextSizeMenu.dismiss();
                }else{
                    mTextSizeMenu.show(mTsText,mTextConfig.getSize());
                }
                break;
            }
            case R.id.text_func_ts_add:{
                // Adds one but caps at 200: 199 becomes 200, and 200 stays 200.
                if (mTextConfig.getSize()<=200){
                    mTextConfig.setSize(mTextConfig.getSize() + 1<200?mTextConfig.getSize() + 1:200);
                }
                mTsText.setText(""+mTextConfig.getSize());
                saveConfig();
                configTextBoxLayout();
                break;
            }
            case R.id.text_func_ts_subtract:{
                // Takes one off but never below 1: 2 becomes 1, and 1 stays 1.
                if (mTextConfig.getSize()>0){
                    mTextConfig.setSize(mTextConfig.getSize() - 1>1?mTextConfig.getSize() - 1:1);
                }
                mTsText.setText(""+mTextConfig.getSize());
                saveConfig();
                configTextBoxLayout();
                break;
            }
            case R.id.text_func_hinotes_keyboard:{
                // Acts only while the keyboard is up (reported height above 0); it needs a
                // TextBoxLayout to be attached before this button is used.
                if (mTextBoxLayout.getKeyboardHeight()>0){
                    InputUtil.showInputEnable(activity,false,null);
                }
                break;
            }
        }
    }

    /**
     * With configNow true the current config is applied to the box; with false the box's own style
     * is read into the config, the color listener is told, the icons are refreshed and the config
     * is saved. If the layout or its text box is null, only the reference is stored.
     */
    public void setTextBoxLayout(TextBoxLayout textBoxLayout,boolean configNow){
        mTextBoxLayout = textBoxLayout;
        if (mTextBoxLayout!=null&&mTextBoxLayout.getTextBox()!=null){
            if (configNow){
                configTextBoxLayout();
            }else{
                mTextConfig.setUnderline(mTextBoxLayout.getTextBox().getTextBeen().isUnderline());
                mTextConfig.setBold(mTextBoxLayout.getTextBox().getTextBeen().isBold());
                mTextConfig.setItalic(mTextBoxLayout.getTextBox().getTextBeen().isItalic());
                // The stored size is cast to int, so 18.7 becomes 18.
                mTextConfig.setSize((int) mTextBoxLayout.getTextBox().getTextBeen().getSize());
                mTextConfig.setColor(mTextBoxLayout.getTextBox().getTextBeen().getColor());
                if (onColorChangListener!=null){
                    onColorChangListener.onColorChange(mTextConfig.getColor());
                }
                initTextConfig();
                saveConfig();
            }
        }
    }

    public void setTextColor(int color){
        // Applied to the box before it is saved, through the same path used by the style buttons.
        mTextConfig.setColor(color);
        configTextBoxLayout();
        saveConfig();
    }

    public FrameLayout getFunctionLayout() {
        return mFunctionLayout;
    }

    public void setOnColorChangListener(OnColorChangListener onColorChangListener) {
        this.onColorChangListener = onColorChangListener;
    }

    /**
     * Lets the owner show the active color, for example when a box's style is loaded or the
     * toolbar opens.
     */
    public interface OnColorChangListener{
        void onColorChange(int color);
    }

}
