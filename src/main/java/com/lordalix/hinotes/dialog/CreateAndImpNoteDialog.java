/*
 * Popup menu with create, import and cancel entries that report positions 0, 1 and 2 to a single
 * listener. The click handlers here never dismiss the popup, so the listener decides what happens
 * next. show(View) anchors the popup below a view and fades the host window to 0.5 alpha. The
 * dismiss listener brings the alpha back to 1.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

public class CreateAndImpNoteDialog extends BasePopupWindow {

    /**
     * Null until set; while it is null, taps on the three entries do nothing.
     */
    OnItemClickListener onItemClickListener;


    public CreateAndImpNoteDialog(BaseActivity activity) {
        super(activity);

        setContentView(R.layout.popup_create_note_imp);

        setScreenBaseOnMM(180, 195);

        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBgAlpha(1f);
            }
        });

        getContentView().findViewById(R.id.popup_create_note_imp_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(0, null, null);
                }
            }
        });

        getContentView().findViewById(R.id.popup_create_note_imp_imp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(1, null, null);
                }
            }
        });

        getContentView().findViewById(R.id.popup_create_note_imp_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(2, null, null);
                }
            }
        });
    }

    public void show(View view) {
        // The x offset of -getWidth() plus 28 dp shifts the popup left, so its right edge sits 28
        // dp past the anchor's left edge. For example, a 300 px popup at 3x density gives -300 +
        // 84 = -216 px.
        showAsDropDown(view, -getWidth() + DimeUtil.getDpSize(28), 0);
        setBgAlpha(0.5f);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Changes the alpha of the whole activity window, not a scrim. FLAG_DIM_BEHIND is added on
     * every call, and passing 1f only resets the alpha.
     */
    public void setBgAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }
}
