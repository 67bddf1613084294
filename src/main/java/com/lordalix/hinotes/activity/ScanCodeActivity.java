/*
 * Runs a full-screen code scanner and returns the first decoded text to the caller as the
 * "scan_code" extra with RESULT_OK, then finishes. Callers start it through
 * startScanCodeActivityForResult and match SCAN_RESULT_CODE in their result handler. Setup
 * animates a scan line, places the tip text below the sweep area, and asks for camera, storage and
 * audio permissions when any are missing. It also disconnects MainActivity's binder while
 * scanning, and onDestroy sets HiBluetoothManager.IS_AUTO_CONNECT back to true.
 */
package com.lordalix.hinotes.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.presenter.BasePresenter;
import com.lordalix.hinotes.util.ActivityManager;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.util.bluetooth.HiBluetoothManager;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerView;

import java.util.List;

public class ScanCodeActivity extends BaseActivity {
    ScannerView mScannerView;
    ImageView mScanLineView;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    final int PERMISSION_RECORD_REQUEST = 10086;
    /**
     * Request code passed to startActivityForResult by startScanCodeActivityForResult.
     */
    public static final int SCAN_RESULT_CODE = 20220408;
    TextView mTipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        initView();
    }

    private void initView() {
        immersive();
        mScannerView = findViewById(R.id.scan_view);
        mScanLineView = findViewById(R.id.scan_line);
        mTipText = findViewById(R.id.tip_text);
        // The first completed scan ends the screen, so only one result is ever delivered.
        mScannerView.setOnScannerCompletionListener(new OnScannerCompletionListener() {
            @Override
            public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
                Intent intent = new Intent();
                intent.putExtra("scan_code", rawResult.getText());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // endY lies 68% of the way from startY down to the window height. For example, with startY
        // = 294 px and a 2000 px window: (2000 − 294) × 0.68 + 294 ≈ 1454 px.
        float startY = DimeUtil.getDpSize(this, 98);
        float endY = (WindowUtil.WINDOW_HEIGHT - startY) * 0.68f + startY;
        mScannerView.isScanFullScreen(true);
        mScannerView.isHideLaserFrame(true);
        // Scan line sweeps repeatedly from the top area down to just above the tip text
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, DimeUtil.getDpSize(this, 98),
                Animation.ABSOLUTE, endY - DimeUtil.getDpSize(this, 43));
        // One sweep takes 3000 ms and repeats until the view goes away.
        anim.setDuration(3000);
        anim.setRepeatCount(Animation.INFINITE);
        mScanLineView.setAnimation(anim);
        anim.startNow();
        FrameLayout.LayoutParams textLp = (FrameLayout.LayoutParams) mTipText.getLayoutParams();
        // The tip text's top edge is placed at endY, truncated to whole pixels.
        textLp.topMargin = (int) endY;
        mTipText.setLayoutParams(textLp);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each flag is true when that permission is missing. The non-short-circuit | evaluates all
        // three checks. The request also lists READ_EXTERNAL_STORAGE, which is not checked here.
        boolean cPermissionR = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
        boolean wPermissionR = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        boolean recordPermissionR = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
        if (cPermissionR | wPermissionR | recordPermissionR) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                    PERMISSION_RECORD_REQUEST);
        }

        // Only the first MainActivity found among the tracked activities is handled, and its
        // binder is disconnected only if it exists.
        List<BaseActivity> activities = ActivityManager.getInstance().getActivities();
        for (BaseActivity activity : activities) {
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                if (mainActivity.mBinder != null) {
                    mainActivity.mBinder.disconnect();
                }
                break;
            }
        }

    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_RECORD_REQUEST:
                // Any denied entry triggers the toast. An empty grantResults array leaves isTrue
                // true, so no toast is shown.
                boolean isTrue = true;
                for (int permission : grantResults) {
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        isTrue = false;
                    }
                }
                if (!isTrue) {
                    showToast(getString(R.string.toast_tip_permission_denied));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // The scanner is resumed before super.onResume and paused before super.onPause, so the
        // camera follows the activity's visible lifetime.
        mScannerView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mScannerView.onPause();
        super.onPause();
    }

    public static void startScanCodeActivityForResult(BaseActivity activity) {
        activity.startActivityForResult(new Intent(activity, ScanCodeActivity.class), SCAN_RESULT_CODE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Turns Bluetooth auto-connect back on when the scanner is destroyed, after initView
        // disconnected MainActivity's binder.
        HiBluetoothManager.IS_AUTO_CONNECT = true;
    }
}
