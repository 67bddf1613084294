/*
 * General message dialog with a title, a message and two buttons, exposed through getters so
 * callers set the text and click handlers. The left button dismisses by default, and
 * getSingleButtonMode hides it and the divider so the right button stands alone.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.DimeUtil;

public class SimpleMessageDialog extends BaseDialog {

    TextView titleText;
    TextView msgText;
    TextView leftText;
    TextView rightText;
    View mLineView;
    private void bindView(){
        titleText=getContentView().findViewById(R.id.title_text);
        msgText=getContentView().findViewById(R.id.message_text);
        leftText=getContentView().findViewById(R.id.left_text);
        rightText=getContentView().findViewById(R.id.right_text);
        mLineView=findViewById(R.id.line_v);
    }
    public SimpleMessageDialog(BaseActivity context) {
        super(context);
        setContentView(R.layout.dialog_simple_message);
        bindView();
        // Default left action; a caller can replace it through getLeftText.
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Tablets get a narrower 220 dp width than the 259 dp used on phones; the height wraps the
        // content.
        if(BaseActivity.isPad()) {
            setScreen(DimeUtil.getDpSize(context,220), ViewGroup.LayoutParams.WRAP_CONTENT);
        }else{
            setScreen(DimeUtil.getDpSize(context,259), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public TextView getTitleText() {
        return titleText;
    }

    public TextView getMsgText() {
        return msgText;
    }

    public TextView getLeftText() {
        return leftText;
    }

    public TextView getRightText() {
        return rightText;
    }

    public TextView getSingleButtonMode(){
        // The divider's visibility shows whether single-button mode is already set, so repeated
        // calls return rightText without restyling it again.
        if(mLineView.getVisibility()!=View.GONE){
            leftText.setVisibility(View.GONE);
            mLineView.setVisibility(View.GONE);
            rightText.setBackgroundResource(R.drawable.bg_btn_export_pdf);
        }
        return rightText;
    }

}
