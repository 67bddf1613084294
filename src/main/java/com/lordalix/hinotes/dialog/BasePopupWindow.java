/*
 * Base popup window that registers itself with activity.getBps() whenever it is shown and routes
 * key-down events from its content view to the hot-key utility. When activity is set, every show
 * override returns without showing if the activity is finishing. Otherwise it registers, attaches
 * the key listener and then delegates to PopupWindow. Only the two-argument constructor installs a
 * dismiss listener that removes the registration. If the activity is already finishing at
 * construction, activity stays null, so later shows skip registration.
 */
package com.lordalix.hinotes.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.hotkey.LordalixHotKeyUtil;

public class BasePopupWindow extends PopupWindow {
    BaseActivity activity;

    public BasePopupWindow(BaseActivity context) {
        super(context);
        if (context.isFinishing()) return;
        activity = context;
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setFocusable(true);
    }

    public BasePopupWindow(BaseActivity context, boolean focuser) {
        super(context);
        if (context.isFinishing()) return;
        activity = context;
        setBackgroundDrawable(new BitmapDrawable());
        // With focuser false the popup keeps PopupWindow's default outside-touch and focus
        // settings.
        if(focuser){
        setOutsideTouchable(false);
        setFocusable(true);}
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (activity != null) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    activity.getBps().remove(BasePopupWindow.this);
                }
            }
        });
    }

    public void setContentView(int layoutResID) {
        // The layout is inflated without a parent, so its root layout attributes are not applied,
        // and the size must come from setWidth and setHeight.
        setContentView(LayoutInflater.from(activity).inflate(layoutResID, null, false));

    }

    /**
     * Values are truncated to int before conversion, unlike setScreen, which takes raw pixel
     * floats.
     */
    public void setScreenBaseOnMM(float w, float h) {
        float wPx = DimeUtil.getDpSize(activity, (int) w),
                hPx = DimeUtil.getDpSize(activity, (int) h);
        setWidth((int) wPx);
        setHeight((int) hPx);
    }

    public void setScreen(float w, float h) {
        setWidth((int) w);
        setHeight((int) h);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (activity != null) {
            if (activity.isFinishing()) return;
            activity.getBps().add(this);
        }
        initKeyListener();
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (activity != null) {
            if (activity.isFinishing()) return;
            activity.getBps().add(this);
        }
        initKeyListener();
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (activity != null) {
            if (activity.isFinishing()) return;
            activity.getBps().add(this);
        }
        initKeyListener();
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (activity != null) {
            if (activity.isFinishing()) return;
            activity.getBps().add(this);
        }
        initKeyListener();
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    /**
     * Runs on every show, so it must follow setContentView; with no content view nothing is
     * attached. The view is made focusable in touch mode so it can receive key events.
     */
    public void initKeyListener() {
        if (getContentView() != null) {
            getContentView().setFocusableInTouchMode(true);
            getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        LordalixHotKeyUtil.onKeyDow(BasePopupWindow.this, keyCode);
                    }
                    // Returning false leaves the event unconsumed, so PopupWindow's normal key
                    // handling still runs.
                    return false;
                }
            });
        }
    }
}
