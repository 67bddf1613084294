/*
 * Fixed-width 282dp popup showing a lasso tip image chosen by the app's language. The app_language
 * string resource decides the drawable. Each listed code has its own image, "zh-r" and "zh" share
 * one, and any other value falls back to the generic tip. show anchors the popup below a view and
 * shifts it left.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.DimeUtil;

public class LassoPreMenu extends BasePopupWindow {

    ImageView mTipImg;

    public LassoPreMenu(BaseActivity activity){
        super(activity);
        setContentView(R.layout.layout_lasso_pre);
        setScreen(DimeUtil.getDpSize(activity,282),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mTipImg = getContentView().findViewById(R.id.img_tip);
        // The key comes from a localized string resource, so each translated values folder decides
        // which tip image appears. Adding a language needs both the resource value and a case
        // here.
        switch (activity.getResources().getString(R.string.app_language)){
            case "en":
                mTipImg.setImageResource(R.drawable.lasso_select_tip_en);
                break;
            // Both Chinese codes map to the same image.
            case "zh-r":
            case "zh":
                mTipImg.setImageResource(R.drawable.lasso_select_tip_zh);
                break;
            case "ja":
                mTipImg.setImageResource(R.drawable.lasso_select_tip_ja);
                break;
            case "ko":
                mTipImg.setImageResource(R.drawable.lasso_select_tip_ko);
                break;
            case "ru":
                mTipImg.setImageResource(R.drawable.lasso_select_tip_ru);
                break;
            case "de":
                mTipImg.setImageResource(R.drawable.lasso_select_tip_de);
                break;
            case "fr":
                mTipImg.setImageResource(R.drawable.lasso_select_tip_fr);
                break;
            case "es":
                mTipImg.setImageResource(R.drawable.lasso_select_tip_es);
                break;
            case "tr":
                mTipImg.setImageResource(R.drawable.lasso_select_tip_tr);
                break;
            case "pt":
                mTipImg.setImageResource(R.drawable.lasso_select_tip_pt);
                break;
            case "it":
                mTipImg.setImageResource(R.drawable.lasso_select_tip_it);
                break;
            case "pl":
                mTipImg.setImageResource(R.drawable.lasso_select_tip_pl);
                break;
            case "th":
                mTipImg.setImageResource(R.drawable.lasso_select_tip_th);
                break;
            case "in":
                mTipImg.setImageResource(R.drawable.lasso_select_tip_in);
                break;
            // Codes with no case, including the value from the default resources when no
            // translation matches, get the generic image.
            default:
                mTipImg.setImageResource(R.drawable.lasso_select_tip);
                break;
        }
    }

    public void show(View view){
        // Places the popup 242dp left of the anchor's left edge and 3dp up. With the 282dp width,
        // its right edge ends 40dp to the right of the anchor's left edge.
        showAsDropDown(view,-DimeUtil.getDpSize(activity,242),-DimeUtil.getDpSize(activity,3));
    }
}
