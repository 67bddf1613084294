/*
 * Lays out six single-character EditTexts that act as one PIN field. Typing in a box moves focus
 * to the next box. Focus landing on a box whose predecessor is empty is pushed back, and Delete on
 * an empty box steps back, so input fills from left to right. When the last box gets text, all six
 * texts are joined and passed to the listener. The keyboard is requested on the first box 700 ms
 * after setup.
 */
package com.lordalix.hinotes.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordalix.hinotes.util.InputUtil;
import com.youth.banner.R;

import java.util.ArrayList;
import java.util.List;

public class PwdEditText extends FrameLayout {

    EditText textView1;
    EditText textView2;
    EditText textView3;
    EditText textView4;
    EditText textView5;
    EditText textView6;

    /**
     * List order defines box order; each listener finds its neighbours by position in this list.
     */
    List<EditText> wordTexts;

    OnPwdFinishListener onPwdFinishListener;

    public PwdEditText(Context context) {
        super(context);
        initView();
    }

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PwdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PwdEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(com.lordalix.hinotes.R.layout.layout_pwd_edit_text, this, true);

        textView1 = findViewById(com.lordalix.hinotes.R.id.text1);
        textView2 = findViewById(R.id.text2);
        textView3 = findViewById(com.lordalix.hinotes.R.id.text3);
        textView4 = findViewById(com.lordalix.hinotes.R.id.text4);
        textView5 = findViewById(com.lordalix.hinotes.R.id.text5);
        textView6 = findViewById(com.lordalix.hinotes.R.id.text6);

        wordTexts = new ArrayList<>();
        wordTexts.add(textView1);
        wordTexts.add(textView2);
        wordTexts.add(textView3);
        wordTexts.add(textView4);
        wordTexts.add(textView5);
        wordTexts.add(textView6);
        for (int i = 0; i < wordTexts.size(); i++) {
            // Final copy of the index so each anonymous listener knows which box it belongs to.
            final int position = i;
            wordTexts.get(i).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A non-last box advances focus only when text is entered; clearing a box
                    // leaves focus where it is.
                    if (position != wordTexts.size() - 1) {
                        if (s.length() > 0) {
                            wordTexts.get(position + 1).setFocusable(true);
                            wordTexts.get(position + 1).requestFocus();
                        }
                    } else {
                        if (onPwdFinishListener != null) {
                            // Fires only when the last box becomes non-empty; for example, boxes
                            // holding 1,2,3,4,5,6 give "123456". Clearing the last box sends
                            // nothing.
                            if (s.length() > 0) {
                                String st = "";
                                for (int m = 0; m < 6; m++) {
                                    st += wordTexts.get(m).getText().toString();
                                }
                                onPwdFinishListener.onPwd(st);
                            }
                        }
                    }
                }
            });
            wordTexts.get(i).setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        wordTexts.get(position).setTextColor(Color.parseColor("#3782F3"));
                        if (position > 0) {
                            // Moving back gives focus to the previous box, whose own handler
                            // repeats this check, so focus keeps stepping left until it reaches a
                            // box whose predecessor has text, or box 0.
                            if (wordTexts.get(position - 1).getText().toString().equals("")) {
                                wordTexts.get(position - 1).setFocusable(true);
                                wordTexts.get(position - 1).requestFocus();
                            }
                        }
                    } else {
                        wordTexts.get(position).setTextColor(Color.parseColor("#59606A"));
                    }
                }
            });

            wordTexts.get(i).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning false leaves editor actions to the EditText's default handling.
                    return false;
                }
            });

            wordTexts.get(i).setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Delete in an empty box after the first moves focus back one box. Returning
                    // false lets the key event continue to the view's own handling.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (position > 0) {
                            if (wordTexts.get(position).getText().toString().equals("")) {
                                if (position > 0) {
                                    wordTexts.get(position - 1).setFocusable(true);
                                    wordTexts.get(position - 1).requestFocus();
                                }
                            }
                        }
                    }
                    return false;
                }
            });

        }


        // Posted to run 700 ms later rather than called directly during setup.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                InputUtil.showInputEnable(getContext(), true, textView1);
            }
        }, 700);
    }


    public void setOnPwdFinishListener(OnPwdFinishListener onPwdFinishListener) {
        this.onPwdFinishListener = onPwdFinishListener;
    }


    public interface OnPwdFinishListener {
        public void onPwd(String pwd);
    }

}
