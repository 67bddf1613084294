/*
 * Shows a feedback form as a sized window, collects a category, a contact string, up to 500
 * characters of text and up to four picked media items, then mails them with device and app
 * details. bindView wires the views and listeners before onCreate sizes the window, since the pad
 * branch styles mSlideTopLayout. Picked media live in mAdapter, and a path-less item acts as the
 * add slot that opens the picker once both storage permissions are held, either directly or
 * through onRequestPermissionsResult. commit reads mType, both text fields and the adapter's
 * paths, and the screen finishes when the mail callback returns or the progress dialog is
 * dismissed.
 */
package com.lordalix.hinotes.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.adapter.FeedBackResAdapter;
import com.lordalix.hinotes.presenter.BasePresenter;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.GlideEngine;
import com.lordalix.hinotes.util.InputUtil;
import com.lordalix.hinotes.util.LogUtil;
import com.lordalix.hinotes.util.MailManager2;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.SlideTopLayout;
import com.lordalix.hinotes.widget.itf.OnEmailCallback;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    ImageView mProductImg;
    TextView mProductText;
    ImageView mFunctionImg;
    TextView mFunctionText;
    ImageView mOtherImg;
    TextView mOtherText;
    EditText mPhoneEd;
    EditText mContentEd;
    RecyclerView mPhotoRecycler;
    TextView mResCountText;
    TextView mContentCountText;
    /**
     * Category label embedded in both the mail subject and body; bindView sets it to the
     * product-problem string and onClick replaces it when another category is tapped.
     */
    String mType = "";
    SlideTopLayout mSlideTopLayout;
    /**
     * Holds the picked media plus any trailing add slot; commit mails its picked paths and
     * pickerRes preselects its real data.
     */
    FeedBackResAdapter mAdapter;

    @Override
    public BasePresenter initPresenter() {
        // No presenter is created, so this screen does its work, including sending mail, directly
        // in the activity.
        return null;
    }

    private void bindView() {
        // Starts on the product-problem category, so a commit without any category tap still sends
        // a label.
        mType = getResources().getString(R.string.product_problem);
        mProductImg = findViewById(R.id.feedback_mark_product_problem_img);
        mProductText = findViewById(R.id.feedback_mark_product_problem_text);
        mFunctionImg = findViewById(R.id.feedback_mark_function_proposal_img);
        mFunctionText = findViewById(R.id.feedback_mark_function_proposal_text);
        mOtherImg = findViewById(R.id.feedback_mark_other_img);
        mOtherText = findViewById(R.id.feedback_mark_other_text);
        mPhoneEd = findViewById(R.id.feedback_phone);
        mContentEd = findViewById(R.id.feedback_content);
        mPhotoRecycler = findViewById(R.id.recyclerView);
        mResCountText = findViewById(R.id.feedback_photo_count);
        mContentCountText = findViewById(R.id.feedback_content_count);
        mSlideTopLayout = findViewById(R.id.moveView);

        mProductImg.setOnClickListener(this);
        mProductText.setOnClickListener(this);
        mFunctionImg.setOnClickListener(this);
        mFunctionText.setOnClickListener(this);
        mOtherImg.setOnClickListener(this);
        mOtherText.setOnClickListener(this);
        findViewById(R.id.feedback_close).setOnClickListener(this);
        findViewById(R.id.feedback_commit).setOnClickListener(this);
        // Sliding the top layout away closes the screen, just as the close button does.
        mSlideTopLayout.setOnDismissListener(new SlideTopLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        // Items are laid out in one horizontal row with scrolling turned off, so the row stays
        // still and shows only what fits its width.
        mPhotoRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        // Starts with an empty list, which pickerRes later replaces with the picked items.
        mAdapter = new FeedBackResAdapter(context, new ArrayList<LocalMedia>());
        mPhotoRecycler.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, Object view) {
                // Only a tap on an item with no path, such as the empty LocalMedia that pickerRes
                // appends, opens the picker; taps on picked media do nothing here.
                if (data != null && ((LocalMedia) data).getPath() == null) {
                    // Both storage permissions must already be held to open the picker directly;
                    // otherwise they are requested with code 101, and onRequestPermissionsResult
                    // opens the picker when they are granted.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    ) {
                        pickerRes();
                    } else {
                        String[] permissions = {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                        };
                        ActivityCompat.requestPermissions(context, permissions, 101);
                    }
                }
            }
        });
        mAdapter.setOnDelItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, Object view) {
                // Shows the adapter's list size minus one out of 4; for example, a list of 4
                // entries shows 3/4.
                mResCountText.setText((mAdapter.getData().size() - 1) + "/4");
            }
        });
        mContentEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts up to 500 characters. Longer text, such as a 520-character paste, is cut
                // to its first 500, written back with the cursor at the end, and a tip is shown.
                // Writing it back runs this watcher again with exactly 500 characters, which takes
                // the first branch.
                if (s.length() <= 500) {
                    mContentCountText.setText(s.length() + "/500");
                } else {
                    try {
                        String content = s.toString().substring(0, 500);
                        mContentEd.setText(content);
                        mContentEd.setSelection(content.length());
                        mContentCountText.setText("500/500");
                        showToast(getResources().getString(R.string.feedback_content_count_tips));
                    } catch (StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        showToast(getResources().getString(R.string.feedback_content_count_tips));
                    }

                }

            }

        });
        mPhoneEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Logs the adapter's list size whenever the contact field gains or loses focus.
                LogUtil.e("feebackCount", "" + mAdapter.getData().size());
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        bindView();
        // A pad gets a 523 by 701 dp window with a card background; a phone gets the full window
        // width, a height of 584 dp, and the bottom-out style.
        if (isPad()) {
            initWindowBaseOnDp(523, 701);
            mSlideTopLayout.setBackgroundResource(R.drawable.card_bg);
        } else {
            initWindow((int) WindowUtil.WINDOW_WIDTH, DimeUtil.getDpSize(this, 584));
            setBottomOutStyle();
        }


    }

    @Override
    public void onClick(View v) {

        // Each category's image and label share a case: that image is checked, the other two are
        // cleared, and mType is set to the category string that commit uses.
        switch (v.getId()) {
            case R.id.feedback_close:
                finish();
                break;
            case R.id.feedback_mark_product_problem_img:
            case R.id.feedback_mark_product_problem_text:
                mProductImg.setImageResource(R.drawable.checked);
                mFunctionImg.setImageResource(R.drawable.un_check_);
                mOtherImg.setImageResource(R.drawable.un_check_);
                mType = getResources().getString(R.string.product_problem);
                break;
            case R.id.feedback_mark_function_proposal_img:
            case R.id.feedback_mark_function_proposal_text:
                mProductImg.setImageResource(R.drawable.un_check_);
                mFunctionImg.setImageResource(R.drawable.checked);
                mOtherImg.setImageResource(R.drawable.un_check_);
                mType = getResources().getString(R.string.function_proposal);
                break;
            case R.id.feedback_mark_other_img:
            case R.id.feedback_mark_other_text:
                mProductImg.setImageResource(R.drawable.un_check_);
                mFunctionImg.setImageResource(R.drawable.un_check_);
                mOtherImg.setImageResource(R.drawable.checked);
                mType = getResources().getString(R.string.other);
                break;
            case R.id.feedback_commit:
                commit();
                break;
            default:
                break;
        }

    }


    private void commit() {

        // Text shorter than 10 characters, counted without trimming, is rejected with a tip and
        // nothing is sent.
        if (mContentEd.getText().toString().length() < 10) {
            showToast(getResources().getString(R.string.feedback_too_simple_att));
            return;
        }
        String subject = "Lordalix Note问题反馈-" + mType + "(Android)";
        String content = mContentEd.getText().toString() + "\n\n";
        content += "问题类型：" + mType + "\n";
        content += "联系方式：" + mPhoneEd.getText().toString() + "\n";
        // The yes/no line comes from the stored HAD_DEVICE flag and defaults to no when the flag
        // is unset.
        content += "是否X10用户：" + (SPUtil.getBoolean(SPKey.HAD_DEVICE, false) ? "是" : "否") + "\n";
        content += "设备型号：";
        String phoneModel = android.os.Build.MODEL;
        String phoneModuBand = android.os.Build.BRAND;
        String anzVersion = android.os.Build.VERSION.RELEASE;
        String hmOsbandName = getHuawei_osBandName();
        String hmOsv = getHuawei_harmonyOsv();
        // The OS-brand lookup returns an empty string when the vendor class is missing, which
        // leads to the else branch and the Android release. Only when the brand lowercases to the
        // checked name is the vendor platform version written instead.
        if (hmOsbandName.toLowerCase().equals("harmony")) {
            content += "品牌:" + phoneModuBand + ", 型号:" + phoneModel + "\n鸿蒙版本:" + hmOsv + "\n";
        } else {
            content += "品牌:" + phoneModuBand + ", 型号:" + phoneModel + "\n安卓版本:" + anzVersion + "\n";
        }

        // The package's versionName is appended as the last line of the body.
        PackageInfo info = getPackageInfo();
        String versionCode = info.versionName;
        content += "App版本：" + versionCode;
        // The dismiss listener finishes the activity, so closing the progress dialog also closes
        // the screen.
        showProgressDialog("......");
        getProgressDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        // Sends the subject, the body and the adapter's picked paths; the callback shows a success
        // or failure toast, closes the dialog, and finishes the screen in either case.
        MailManager2.getInstance().sendMailWithMultiFile(subject, content, mAdapter.getPickPath(), new OnEmailCallback() {
            @Override
            public void onCallback(boolean success) {
                if (success) {
                    showToast(getResources().getString(R.string.feedback_send_success));
                } else {
                    showToast(getResources().getString(R.string.feedback_send_fail));
                }
                dismissProgressDialog();
                finish();
            }
        });

    }

    public void pickerRes() {
        // Opens the gallery for all media types with the camera hidden, at most 4 selections, and
        // the current real items preselected. The grid has 8 columns on a pad in landscape, 6 on a
        // pad in portrait, and 4 on a phone.
        PictureSelector.create(FeedbackActivity.this)
                .openGallery(SelectMimeType.ofAll())

                .setSelectorUIStyle(new PictureSelectorStyle())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(4)
                .isDisplayCamera(false)
                .setImageSpanCount(isPad() ? (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 8 : 6) : 4)
                .setSelectedData(mAdapter.getRealData())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        boolean isVideo = false;
                        // Any item longer than 60 seconds (60 * 1000 ms) empties the whole result
                        // and stops the scan; any item with a positive duration marks the pick as
                        // containing a video.
                        for (LocalMedia media : result) {
                            if (media.getDuration() > 60 * 1000) {
                                showToast(getResources().getString(R.string.only_one_min_video));
                                result.clear();
                                break;
                            }
                            if (media.getDuration() > 0) {
                                isVideo = true;
                            }
                        }
                        // A pick containing a video shows 1/1; otherwise the counter shows the
                        // number of items out of 4.
                        if (isVideo) {
                            mResCountText.setText("1/1");
                        } else {
                            mResCountText.setText(result.size() + "/4");
                        }

                        // An add slot (an empty LocalMedia) is appended when fewer than 4 items
                        // remain, but for a video pick only when the list is empty. For example, 3
                        // images give 3/4 with four entries; one 30-second video gives 1/1 and no
                        // slot; a lone 90-second video is cleared, giving 0/4 and just the slot; 4
                        // images give 4/4 and no slot.
                        if (result.size() < 4) {
                            if (isVideo) {
                                if (result.size() == 0) {
                                    result.add(new LocalMedia());
                                }
                            } else {
                                result.add(new LocalMedia());
                            }
                            mAdapter.setData(result);
                        } else {
                            mAdapter.setData(result);
                        }
                        // A full refresh is needed because the adapter's whole list was replaced.
                        mAdapter.notifyDataSetChanged();


                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard for both text fields when the screen pauses.
        InputUtil.showInputEnable(this, false, mContentEd);
        InputUtil.showInputEnable(this, false, mPhoneEd);
    }

    /**
     * 获取华为鸿蒙系统系统名称
     *
     * @return 系统名称
     */
    public static String getHuawei_osBandName() {
        try {
            // Finds the vendor build class and its getOsBrand method by reflection; any failure,
            // including a missing class, is printed and an empty string is returned.
            Class<?> c = Class.forName("com.huawei.system.BuildEx");
            Method method = c.getMethod("getOsBrand");
            return (String) method.invoke(c);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取华为鸿蒙系统版本
     *
     * @return 系统版本号
     */
    public static String getHuawei_harmonyOsv() {
        // Reads the platform-version system property, with an empty string as the fallback.
        return getProp("hw_sc.build.platform.version", "");
    }

    private static String getProp(String property, String defaultValue) {
        String value = defaultValue;
        try {
            // SystemProperties.get is called by reflection; a null or empty value, or any thrown
            // error, leaves defaultValue as the result.
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", String.class);
            value = (String) method.invoke(clz, property);
            if (value == null || value.equals("")) value = defaultValue;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    private PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            PackageManager pm = this.getPackageManager();
            // Any lookup failure is printed and null is returned.
            pi = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 101 matches the request made from the add slot. Every result must be granted before
        // the picker opens, and an empty result array also leaves b true.
        if (requestCode == 101) {
            boolean b = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    b = false;
                    break;
                }
            }
            if (b) {
                pickerRes();
            } else {
                showToast(getString(R.string.pictrue_permission_denied));
            }
        }

    }

    /**
     * Starts this screen from any Context.
     */
    public static void startFeedbackActivity(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }


}
