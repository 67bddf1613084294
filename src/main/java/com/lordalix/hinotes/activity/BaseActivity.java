/*
 * Shared base for the app's screens: each activity registers with ActivityManager, builds its
 * presenter through initPresenter and forwards its lifecycle callbacks to it, and the process is
 * ended once the last registered activity is destroyed. It also provides the helpers the BaseView
 * contract asks for, namely toasts, a progress dialog and message, login, battery and storage
 * dialogs. On top of these come status-bar styling, soft-keyboard control and window sizing.
 * Window sizing keeps the first requested size in mW/mH and reapplies it on configuration changes,
 * falling back to full width or height when that size is larger than WindowUtil's limits. Key
 * presses go to LordalixHotKeyUtil before normal dispatch.
 */
package com.lordalix.hinotes.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.dialog.BaseDialog;
import com.lordalix.hinotes.dialog.BasePopupWindow;
import com.lordalix.hinotes.dialog.ConnectAnimDialog;
import com.lordalix.hinotes.dialog.SimpleMessageDialog;
import com.lordalix.hinotes.dialog.WriteProgressDialog;
import com.lordalix.hinotes.presenter.BasePresenter;
import com.lordalix.hinotes.util.ActivityManager;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.LogUtil;
import com.lordalix.hinotes.util.TUtil;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.util.hotkey.LordalixHotKeyUtil;
import com.lordalix.hinotes.view.BaseView;
import com.lordalix.hinotes.widget.itf.HiProgressDialog;
import com.lordalix.hinotes.widget.itf.OnActivityResultListener;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Subclasses supply P through initPresenter; presenter stays null when that returns null, and
 * every lifecycle forward below checks for that before calling it.
 */
public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity implements BaseView {

    /**
     * Set to this in onCreate and used by toasts, dialogs and getDeviceId_2, so it is null until
     * onCreate has run.
     */
    protected BaseActivity context;
    /**
     * Created as a WriteProgressDialog in init; a subclass may replace it after super.onCreate
     * returns, and later calls use whatever instance is stored here.
     */
    HiProgressDialog progressDialog;
    /**
     * True only between onResume and onPause.
     */
    boolean isResume = false;
    /**
     * Exposed through getBps and getBds; nothing in this class adds to or clears these lists.
     */
    ArrayList<BasePopupWindow> popupWindows = new ArrayList<>();
    ArrayList<BaseDialog> dialogs = new ArrayList<>();
    protected P presenter;

    /**
     * One-shot callback: onActivityResult delivers it once and then clears it.
     */
    OnActivityResultListener onActivityResultListener;
    public static float NATIVE_W;
    public static float NATIVE_H;

    /**
     * First size passed to initWindow; zero means no size has been set, which
     * onConfigurationChanged checks before reapplying it.
     */
    int mW;
    int mH;
    /**
     * Pad state captured at creation, compared with the current value on each configuration
     * change.
     */
    protected boolean mIsPad;
    ConnectAnimDialog mConnectAnimDialog;

    SimpleMessageDialog mLowMemoryDialog;

    /**
     * 是否是 调用 onSaveInstance 后页面
     */
    boolean isAfterOnSaveInstance = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared here, in onStart, onResume and onRestoreInstanceState, and set only in
        // onSaveInstanceState, so it is true only while the activity sits after saving its state.
        isAfterOnSaveInstance = false;
            // Registered before anything else so the alive count checked in onDestroy includes
            // this activity.
            ActivityManager.getInstance().addActivity(this);
            context = this;
            init();
    }

    private void init() {
        mIsPad = isPad();

        // Runs inside super.onCreate, so a subclass's initPresenter is called before the rest of
        // that subclass's onCreate and cannot rely on views it sets up later.
        presenter = initPresenter();
        if (presenter != null) {
            presenter.attachView(this);
            presenter.onCreate();
        }

        // Dark status-bar text is the default; subclasses can switch it through setStatusTextColor
        // or setStatusColor.
        setStatusTextColor(true);
        progressDialog = new WriteProgressDialog(this);
        WindowUtil.init(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        isAfterOnSaveInstance = false;
        if (presenter != null) {
            presenter.onStart();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        isAfterOnSaveInstance = false;
        if (presenter != null) {
            presenter.onResume();
        }
        // WindowUtil is refreshed on every resume as well as in init, initSize and
        // onConfigurationChanged.
        WindowUtil.init(this);
        isResume = true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null)
            presenter.pause();

        isResume = false;
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            // The presenter is told it is being destroyed before its view is detached.
            presenter.onDestroy();
            presenter.detachView();
        }


        ActivityManager.getInstance().removeActivity(this);
        // When the count reaches zero the app's onTerminate runs and the process exits, so for the
        // last activity the input-method cleanup below is never reached.
        if (ActivityManager.getInstance().getAliveActivitySize() == 0) {
            // 所有页面都已关闭，直接完全退出
            MyApplication.getInstance().onTerminate();
            System.exit(0);
        }
        fixInputMethodManagerLeak(this);
    }





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result is passed on whatever its requestCode; the listener is then dropped, so each
        // startActivityForResult needs a fresh registration.
        if (onActivityResultListener != null) {
            onActivityResultListener.onActivityResult(requestCode, resultCode, data);
            onActivityResultListener = null;
        }

    }


    /**
     * Looks up the vendor build class by reflection and compares its brand case-insensitively; any
     * failure, including the class being absent, yields false.
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
        }
        return false;
    }

    public void setOnActivityResultListener(OnActivityResultListener onActivityResultListener) {
        this.onActivityResultListener = onActivityResultListener;
    }

    public abstract P initPresenter();

    public static boolean isPad() {
        return MyApplication.isPad();
    }




    @Override
    public void showToast(String msg) {
        TUtil.show(context, msg);
    }


    @Override
    public void showProgressDialog() {
        // Skipped while the activity is finishing, so no dialog is shown on a closing window.
        if (!isFinishing()) {
            progressDialog.showProgress();
        }
    }

    @Override
    public void showProgressDialog(String msg) {
        if (!isFinishing()) {
            // The title is updated on every call, but showProgress runs only when the dialog is
            // hidden, so repeated calls just change the text of the visible dialog.
            progressDialog.setTitle(msg);
            if (!progressDialog.isShowing()) {
                progressDialog.showProgress();
            }
        }
    }

    @Override
    public void dismissProgressDialog() {
        // Guarded on isDestroyed and null so it can be called late from callbacks that finish
        // after teardown.
        if (!isDestroyed() && progressDialog != null) {
            progressDialog.dismissProgress();
        }
    }


    //设置状态栏颜色
    public void setStatusColor(int color, boolean isBlack) {
        Window window = getWindow();
        //设置颜色调用
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        setStatusTextColor(isBlack);
    }

    //设置状态栏字体颜色，6.0以下不生效
    protected void setStatusTextColor(boolean isBlack) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // Only the light-status-bar bit is changed; other flags already in vis are kept by the OR
        // and AND-NOT operations.
        int vis = decorView.getSystemUiVisibility();//获取原来的systemUI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //黑色字体SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, 白色字体remove
            if (isBlack) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        }
    }

    //全透明状态栏
    protected void immersive() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Lets content draw under the status bar while keeping a stable layout; the status bar is
        // then made transparent on Lollipop and later.
        int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOption);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //透明状态栏
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sets the whole window's opacity through its layout params, where 0 is fully transparent and
     * 1 fully opaque.
     */
    public void setAlpha(float f) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = f;
        this.getWindow().setAttributes(lp);
    }

    public void hideSoftKeyboard() {
        try {
            // With no focused view there is no window token to target, so nothing is hidden.
            View view = this.getCurrentFocus();
            if (view != null) {
                IBinder binder = view.getWindowToken();
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSoftKeyboard(EditText editText) {
        if (editText != null) {
            try {
                // Focus is requested first because the input method attaches to the focused view.
                editText.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onBackgroundClick(View view) {
        hideSoftKeyboard();
    }

    public P getPresenter() {
        return presenter;
    }

    public String getDeviceId_2() {
        String deviceId = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // A null ID is turned into an empty string, so callers never get null.
        return deviceId != null ? deviceId : "";
    }

    /**
     * 获取版本信息
     */
    public PackageInfo getVersionInfo() {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Null when the package lookup fails.
        return packageInfo;
    }


    /**
     * One dialog instance is shared with showUnLoginDialog; its buttons are wired only when it is
     * first created, and each call sets its own title and message before showing.
     */
    SimpleMessageDialog mLoginTimeOutDialog;
    public void showLoginTimeOutDialog() {
        if (mLoginTimeOutDialog == null) {
            mLoginTimeOutDialog = new SimpleMessageDialog(this);
            mLoginTimeOutDialog.getLeftText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLoginTimeOutDialog.dismiss();
                }
            });
            mLoginTimeOutDialog.getRightText().setTextColor(Color.parseColor("#3782F3"));
            mLoginTimeOutDialog.getRightText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.startLoginActivity(context);
                    mLoginTimeOutDialog.dismiss();
                }
            });
        }
        mLoginTimeOutDialog.getTitleText().setText(getString(R.string.hint));
        mLoginTimeOutDialog.getMsgText().setText(getString(R.string.re_login_to_continue));
        mLoginTimeOutDialog.show();
    }
    public void showUnLoginDialog() {
        // Uses the same dialog field as showLoginTimeOutDialog, so whichever method runs first
        // builds it and the other reuses it with different texts.
        if (mLoginTimeOutDialog == null) {
            mLoginTimeOutDialog = new SimpleMessageDialog(this);
            mLoginTimeOutDialog.getLeftText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLoginTimeOutDialog.dismiss();
                }
            });
            mLoginTimeOutDialog.getRightText().setTextColor(Color.parseColor("#3782F3"));
            mLoginTimeOutDialog.getRightText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.startLoginActivity(context);
                    mLoginTimeOutDialog.dismiss();
                }
            });
        }
        mLoginTimeOutDialog.getTitleText().setText(getString(R.string.tip));
        mLoginTimeOutDialog.getMsgText().setText(getString(R.string.unlogged));
        mLoginTimeOutDialog.show();
    }


    SimpleMessageDialog mLowBatteryReminderDialog;

    public void showLowBatteryReminderDialog(int level) {
        // Posted to the UI thread so it can be called from a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLowBatteryReminderDialog == null) {
                    mLowBatteryReminderDialog = new SimpleMessageDialog(context);
                    mLowBatteryReminderDialog.getTitleText().setText(getString(R.string.warm_tips));
                    mLowBatteryReminderDialog.getSingleButtonMode().setTextColor(Color.parseColor("#3782F3"));
                    mLowBatteryReminderDialog.getSingleButtonMode().setText(getString(R.string.got));
                    mLowBatteryReminderDialog.getSingleButtonMode().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mLowBatteryReminderDialog.dismiss();
                        }
                    });
                }
                // Level 15 shows the formatted message with "15%"; 10 or below shows the generic
                // low-battery text; above 20 the message keeps whatever text it already had.
                if (level > 10 && level <= 20) {
                    mLowBatteryReminderDialog.getMsgText().setText(String.format(getResources().getString(R.string.device_battery_percentage), level + "%"));
                } else if (level <= 10) {
                    mLowBatteryReminderDialog.getMsgText().setText(getString(R.string.device_battery));
                }
                mLowBatteryReminderDialog.show();
            }
        });
    }



    @Override
    public void setProgressCancelable(boolean b) {
        if (progressDialog != null) {
            progressDialog.setCancelable(b);
        }
    }


    public HiProgressDialog getProgressDialog() {
        return progressDialog;
    }

    @Override
    public void showMessageDialog(String title, String msg) {
        SimpleMessageDialog messageDialog = new SimpleMessageDialog(this);
        messageDialog.getSingleButtonMode().setText(getString(R.string.got));
        messageDialog.getSingleButtonMode().setTextColor(Color.parseColor("#3782F3"));
        messageDialog.getTitleText().setText(title);
        messageDialog.getMsgText().setText(msg);
        messageDialog.show();
        // Made non-cancelable after show, so only the button closes it; each call builds a new
        // dialog.
        messageDialog.setCancelable(false);
        messageDialog.getSingleButtonMode().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                messageDialog.cancel();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //设备方向改变了 或者 大小改变
        super.onConfigurationChanged(newConfig);
        initSize();
        // A size is reapplied only when initWindow has stored one, after initSize has refreshed
        // WindowUtil for the new configuration.
        if (mW != 0 || mH != 0){
            initWindow(mW, mH);
        }
        LordalixHotKeyUtil.initHotKeyListener(this);
        // When the pad state has flipped, every screen other than these four is closed.
        if (mIsPad != isPad()) {
            if (this instanceof MainActivity || this instanceof NoteEditActivity || this instanceof LauncherActivity || this instanceof GuiActivity) {
            } else {
                finish();
            }
        }
    }

    public void initSize() {
        WindowUtil.init(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        initSize();
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void showLowMemoryDialog(int level) {
        // On first creation the dialog is shown before its message is set, then shown again below
        // with the text for the level.
        if (mLowMemoryDialog == null) {
            mLowMemoryDialog = new SimpleMessageDialog(this);

            mLowMemoryDialog.getSingleButtonMode().setText(getString(R.string.got));
            mLowMemoryDialog.getSingleButtonMode().setTextColor(Color.parseColor("#3782F3"));
            mLowMemoryDialog.getTitleText().setText(getString(R.string.pen_storage_low));
            mLowMemoryDialog.show();
            mLowMemoryDialog.setCancelable(false);
            mLowMemoryDialog.getSingleButtonMode().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLowMemoryDialog.dismiss();
                    mLowMemoryDialog.cancel();
                }
            });
        }
        // Only levels 10 and 0 set a message; any other level leaves the previous text.
        if (level == 10) {
            mLowMemoryDialog.getMsgText().setText(getString(R.string.pen_storage_almost_full));
        } else if (level == 0) {
            mLowMemoryDialog.getMsgText().setText(getString(R.string.pen_storage_full));
        }
        mLowMemoryDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Set before super so the flag is already true while the framework saves state.
        isAfterOnSaveInstance = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        isAfterOnSaveInstance = false;
    }


    public boolean isAfterOnSaveInstance() {
        return isAfterOnSaveInstance;
    }

    /**
     * Reads private fields of the InputMethodManager by reflection and clears those that still
     * point at a view of destContext.
     */
    public void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        Object obj_get = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                f = imm.getClass().getDeclaredField(param);
                if (f.isAccessible() == false) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                // Views from destContext are nulled; the first field holding a view from another
                // context ends the loop, leaving later fields as they are.
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == destContext) {
                    } else {
                        break;
                    }
                    f.set(imm, null);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * 以 dp 为单位设置窗口大小
     */
    public void initWindowBaseOnDp(int w, int h){
        // Converts the dp values to pixels through DimeUtil before sizing the window.
        w = DimeUtil.getDpSize(this, w);
        h =  DimeUtil.getDpSize(this, h);
        initWindow(w, h);
    }

    public void initWindow(int w, int h) {
        // Only the first non-zero pair is stored. For example, with a stored width of 800 and a
        // WINDOW_WIDTH of 700, width becomes MATCH_PARENT, while a stored width of 600 applies the
        // width passed in.
        if (mW == 0 || mH == 0) {
            mW = w;
            mH = h;
        }
        w = mW > WindowUtil.WINDOW_WIDTH ? ViewGroup.LayoutParams.MATCH_PARENT : w;
        h = mH > WindowUtil.WINDOW_HEIGHT ? ViewGroup.LayoutParams.MATCH_PARENT : h;

        Window window = getWindow();
        // Clears translucent status and draws the bar background so the sized window does not sit
        // under a translucent bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.width = w;//宽高可设置具体大小
        lp.height = h;
        getWindow().setAttributes(lp);
    }

    public void setBottomOutStyle(){
        // Anchors the window to the bottom and sets the slide-in and slide-out animation for the
        // transition.
        getWindow().setGravity( Gravity.BOTTOM );
        overridePendingTransition(com.lordalix.hinotes.R.anim.anim_bottom_in, com.lordalix.hinotes.R.anim.anim_bottom_out);
    }

    public void setContentLayoutBgRes(int id){
        if (getWindow().getDecorView() != null){
            getWindow().getDecorView().setBackgroundResource(id);
        }
    }

    public boolean isResume() {
        return isResume;
    }

    public ArrayList<BasePopupWindow> getBps() {
        return popupWindows;
    }

    public ArrayList<BaseDialog> getBds() {
        return dialogs;
    }

    public void showCnnAnimDialog(boolean isConnect, DialogInterface.OnDismissListener onDismissListener){
        // Nothing is shown on a finishing activity.
        if (isFinishing()) {
            return;
        }

        if (mConnectAnimDialog == null) {
            mConnectAnimDialog = new ConnectAnimDialog(this);
        }
        // The edit screen gets a toast instead of the animation, though the dialog has already
        // been created.
        if (this instanceof NoteEditActivity) {
            showToast(getString(R.string.connecting_the_device_can_edit));
            return;
        }
        mConnectAnimDialog.setOnDismissListener(onDismissListener);
        mConnectAnimDialog.show(isConnect);
    }

    public static interface OnLanguageListener {
        void onEnglish();

        void onChinesCn();

        void onChinesTw();

        void onSpain();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events reach the hotkey handler; when it returns true the event is
        // consumed and normal dispatch is skipped.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            LogUtil.e("keyCode", "" + event.getKeyCode());
            if (LordalixHotKeyUtil.onKeyDow(this, event.getKeyCode())){
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return super.dispatchGenericMotionEvent(event);
    }
}
