/*
 * A fixed-width popup that shows a tip image for the text tool, chosen once in the constructor
 * from the app's language string resource. show() drops it below an anchor view, moved far to the
 * left so that most of the popup lies left of the anchor.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;
import android.widget.ImageView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.DimeUtil;

public class TextPreMenu extends BasePopupWindow{

    ImageView mTipImg;

    public TextPreMenu(BaseActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_text_pre);
        // 282dp wide; -2 makes the height WRAP_CONTENT.
        setScreen(DimeUtil.getDpSize(activity,282),-2);

        mTipImg = getContentView().findViewById(R.id.text_pre_tip_img);
        // Switches on the value of the language string resource, so the picture follows the locale
        // the app's resources resolve to.
        switch (activity.getResources().getString(R.string.language)){
            case "en":{
                mTipImg.setImageResource(R.drawable.ic_text_pre_en);
                break;
            }
            case "it":{
                mTipImg.setImageResource(R.drawable.ic_text_pre_it);
                break;
            }
            case "es":{
                mTipImg.setImageResource(R.drawable.ic_text_pre_es);
                break;
            }
            case "pt":{
                mTipImg.setImageResource(R.drawable.ic_text_pre_pt);
                break;
            }
            case "ko":{
                mTipImg.setImageResource(R.drawable.ic_text_pre_ko);
                break;
            }
            case "ja":{
                mTipImg.setImageResource(R.drawable.ic_text_pre_ja);
                break;
            }
            // Both "zh" and "zh-r" use the same image.
            case "zh":
            case "zh-r":{
                mTipImg.setImageResource(R.drawable.ic_text_pre_zh);
                break;
            }
            case "de":{
                mTipImg.setImageResource(R.drawable.ic_text_pre_de);
                break;
            }
            case "fr":{
                mTipImg.setImageResource(R.drawable.ic_text_pre_fr);
                break;
            }
            case "pl":{
                mTipImg.setImageResource(R.drawable.ic_text_pre_pl);
                break;
            }
            case "ru":{
                mTipImg.setImageResource(R.drawable.ic_text_pre_ru);
                break;
            }
            case "tr":{
                mTipImg.setImageResource(R.drawable.ic_text_pre_tr);
                break;
            }
            case "in":{
                mTipImg.setImageResource(R.drawable.ic_text_pre_in);
                break;
            }
            case "th":{
                mTipImg.setImageResource(R.drawable.ic_text_pre_th);
                break;
            }
            // Any value not listed, including a missing match, falls back to the _ar image.
            default:{
                mTipImg.setImageResource(R.drawable.ic_text_pre_ar);
                break;
            }
        }
    }

    public void show(View parentView){
        // Moving 242dp left on a 282dp-wide popup leaves 40dp of it to the right of the anchor's
        // left edge; it is also raised 3dp.
        showAsDropDown(parentView,-DimeUtil.getDpSize(activity,242),-DimeUtil.getDpSize(activity,3));
    }
}
