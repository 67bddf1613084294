/*
 * Dialog for entering a name, used both to create an item and to rename an existing note or
 * directory. On each show(), a null NDInfo clears the field. A NoteInfo shows the preview card,
 * cover and description, and a DirInfo hides the card and shows a folder icon and its name. The
 * confirm button and text field are exposed through getters, so the caller reads the name and
 * saves it. A text watcher strips inserted text that isEmoji matches, and every dismissal path
 * hides the keyboard if the field has focus.
 */
package com.lordalix.hinotes.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.MoveNDActivity;
import com.lordalix.hinotes.activity.NoteSelectActivity;
import com.lordalix.hinotes.activity.RcyActivity;
import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.been.NDInfo;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.InputUtil;
import com.lordalix.hinotes.widget.SlideTopLayout;

import java.util.regex.Pattern;

public class CreateDirDialog extends BaseDialog {

    SlideTopLayout mSlideTopLayout;
    CardView mBgCard;
    ImageView mPageImg;
    ImageView mTypeImg;
    TextView mOkBtn;
    TextView mTitleText;
    EditText mNameEd;

    /**
     * Null means create mode. show() reads it every time, so setNdInfo must be called before
     * show() to switch between items.
     */
    NDInfo mNdInfo;

    public CreateDirDialog(BaseActivity activity, NDInfo ndInfo) {
        super(activity);

        mNdInfo = ndInfo;
        setContentView(R.layout.dialog_create_dir);

        // Inside these three hosts, the back key and outside touches cannot close the dialog.
        if (activity instanceof NoteSelectActivity
                || activity instanceof MoveNDActivity
                || activity instanceof RcyActivity) {
            setCancelable(false);
        }

        // Pads use a fixed millimetre-based size with a background image; phones match the parent
        // width at 446 dp tall, with the bottom slide style.
        if (MyApplication.isPad()) {
            setScreenBaseOnMM(523, 701);
            getContentView().setBackgroundResource(R.mipmap.dialog_bg);
        } else {
            setScreen(ViewGroup.LayoutParams.MATCH_PARENT, DimeUtil.getDpSize(446));
            setBottomOutStyle();
        }

        initView();
    }

    private void initView() {
        mOkBtn = findViewById(R.id.dialog_create_dir_ok);
        mTitleText = findViewById(R.id.dialog_create_dir_text);

        mNameEd = findViewById(R.id.dialog_create_dir_name);
        mTypeImg = findViewById(R.id.dialog_create_dir_type);
        mPageImg = findViewById(R.id.dialog_create_dir_page);
        mBgCard = findViewById(R.id.dialog_create_dir_card);
        mSlideTopLayout = findViewById(R.id.dialog_create_dir_slide);

        findViewById(R.id.dialog_create_dir_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before dismissing, so it does not stay on screen after the
                // dialog is gone.
                if (mNameEd.hasFocus()) {
                    InputUtil.showInputEnable(activity, false, mNameEd);
                    mNameEd.clearFocus();
                }
                dismiss();
            }
        });

        mNameEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remove newly typed text that contains emoji or other filtered symbols
                if (count - before >= 1) {
                    CharSequence input = s.subSequence(start + before, start + count);
                    // The cast relies on the field's Editable being a SpannableStringBuilder, the
                    // type the default Editable factory creates.
                    if (isEmoji(input.toString())) {
                        ((SpannableStringBuilder) s).delete(start + before, start + count);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSlideTopLayout.setOnDismissListener(new SlideTopLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mNameEd.hasFocus()) {
                    InputUtil.showInputEnable(activity, false, mNameEd);
                    mNameEd.clearFocus();
                }
                dismiss();
            }
        });

        // Also catches dismissals that go around the cancel button and the slide gesture, such as
        // the back key.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mNameEd.hasFocus()) {
                    InputUtil.showInputEnable(activity, false, mNameEd);
                    mNameEd.clearFocus();
                }
            }
        });
    }


    public View getOkBtn() {
        return mOkBtn;
    }

    public EditText getNameEd() {
        return mNameEd;
    }

    @Override
    public void show() {

        // Create mode clears text left over from an earlier use; rename mode overwrites it below.
        if (mNdInfo == null) {
            mNameEd.setText("");
        }

        if (mNdInfo != null) {
            mTitleText.setText(activity.getString(R.string.rename));
            mOkBtn.setText(activity.getString(R.string.rename_ok));
            if (mNdInfo instanceof NoteInfo) {

                NoteInfo noteInfo = (NoteInfo) mNdInfo;

                mBgCard.setVisibility(View.VISIBLE);

                // With no cover path, meaning null or empty, the first page's thumbnail and
                // background colour are shown; if there are no pages, the previous image stays.
                // With a cover path, the default image is shown on a transparent background.
                if ((noteInfo.getCoverPath() == null || noteInfo.getCoverPath().equals(""))) {
                    if (noteInfo.getNoteData().getPageInfos().size() > 0) {
                        Glide
                                .with(activity)
                                .load(noteInfo.getNoteData().getPageInfos().get(0).takePageSmallResources())
                                .into(mPageImg);
                        mPageImg.setBackgroundColor(noteInfo.getNoteData().getPageInfos().get(0).getPageBgColor());
                    }
                } else {
                    mPageImg.setImageResource(R.mipmap.nd_def);
                    mPageImg.setBackgroundColor(Color.TRANSPARENT);
                }

                // A null absolute cover path shows the default image directly; otherwise Glide
                // loads the path and falls back to the same image if loading fails.
                if (noteInfo.takeAbsoluteCoverPath() == null) {
                    mTypeImg.setImageResource(R.mipmap.nd_def);
                } else {
                    String imgPath = noteInfo.takeAbsoluteCoverPath();
                    Glide
                            .with(activity)
                            .load(imgPath)
                            .error(R.mipmap.nd_def)
                            .into(mTypeImg);
                }

                mNameEd.setText(noteInfo.getDesc());

                mNameEd.setHint(activity.getString(R.string.notebook_name_hint));

            } else if (mNdInfo instanceof DirInfo) {

                mBgCard.setVisibility(View.GONE);

                mPageImg.setImageResource(R.mipmap.nd_def);
                mPageImg.setBackgroundColor(Color.TRANSPARENT);

                Glide
                        .with(activity)
                        .load(R.mipmap.folder)
                        .into(mTypeImg);

                mNameEd.setText(((DirInfo) mNdInfo).getName());

                mNameEd.setHint(activity.getString(R.string.directory_name_hint));

            }
        }

        super.show();
    }

    public void setNdInfo(NDInfo ndInfo) {
        mNdInfo = ndInfo;
    }

    private boolean isEmoji(String string) {
        // The pattern is compiled again on every call, so once per typed insertion. find() returns
        // true if any part of the input matches, so a single matching character rejects the whole
        // inserted chunk. One alternative matches a two-character pair rather than a single
        // character.
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\ud83e\udc00-\ud83e\udfff]|[\u2100-\u32ff]|[0-\u007f][\u20d0-\u20ff]|[\u0080-\u00ff]");

        return emoji.matcher(string).find();
    }
}
