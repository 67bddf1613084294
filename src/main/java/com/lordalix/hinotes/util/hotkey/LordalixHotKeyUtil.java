/*
 * Turns raw key codes from external hotkey devices into app actions and runs them on whatever
 * currently has focus. initHotKeyListener walks the attached input devices and asks the shared
 * HotkeyTransform about each device name through isAdapter, stopping at the first one it accepts.
 * onKeyDow passes each key code through the same transform to get one of the KEY_ action codes,
 * then acts on a dialog, an activity or a popup window. home() sends the user to the launcher and
 * then finishes the app's activities.
 */
package com.lordalix.hinotes.util.hotkey;

import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.InputDevice;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.FeedbackActivity;
import com.lordalix.hinotes.activity.LoginActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.activity.NoteEditActivity;
import com.lordalix.hinotes.activity.RcyActivity;
import com.lordalix.hinotes.activity.SearchActivity;
import com.lordalix.hinotes.activity.SettingActivity;
import com.lordalix.hinotes.activity.SettingPageActivity;
import com.lordalix.hinotes.activity.TutorActivity;
import com.lordalix.hinotes.activity.UserCenterActivity;
import com.lordalix.hinotes.dialog.BaseDialog;
import com.lordalix.hinotes.dialog.BasePopupWindow;
import com.lordalix.hinotes.dialog.CreateDirDialog;
import com.lordalix.hinotes.dialog.CreateNoteMenu;
import com.lordalix.hinotes.util.ActivityManager;
import com.lordalix.hinotes.util.LogUtil;

/**
 * 热键工具类
 *
 */
public class LordalixHotKeyUtil {

    /**
     * One static instance serves both device detection and every key translation, so replacing it
     * changes behaviour for all callers at once.
     */
    public static HotkeyTransform hotkeyTransform = new HotkeyTransform();

    /**
     * Action codes that transformCode returns and onKeyDow switches on; each value from 1 to 25
     * must stay distinct, because they are case labels in the same switch.
     */
    public static final int KEY_BACK = 1;
    public static final int KEY_CREATE_NOTE_MENU = 2;
    public static final int KEY_PDF_IMP = 3;
    public static final int KEY_CREATE_DIR_MENU = 4;
    public static final int KEY_SEARCH = 5;
    public static final int KEY_USER_CENTER = 6;
    public static final int KEY_PEN = 7;
    public static final int KEY_ERASER = 8;
    public static final int KEY_LASSO = 9;
    public static final int KEY_TEXT = 10;
    public static final int KEY_PHOTO = 11;
    public static final int KEY_HOME = 12;
    public static final int KEY_PAGE_SELECT = 13;
    public static final int KEY_RCY = 14;
    public static final int KEY_NEXT_PAGE = 15;
    public static final int KEY_PAGE_MANAGE = 16;
    public static final int KEY_FEEDBACK = 17;
    public static final int KEY_TUTOR = 18;
    /**
     * 上一页
     */
    public static final int KEY_PREVIOUS = 19;
    /**
     * 切换页面背景
     */
    public static final int KEY_CHANGE_PAGE = 20;
    /**
     * 设置
     */
    public static final int KEY_SETTING = 21;
    /**
     * 录音
     */
    public static final int KEY_RECORD = 22;
    /**
     * 调色板
     */
    public static final int KEY_COLOR_PICKER = 23;
    /**
     * 编辑
     */
    public static final int KEY_EDIT_ACTION = 24;
    /**
     * 下一页
     */
    public static final int KEY_NEXT = 25;

    /**
     * 初始化热键监听器
     */
    public static void initHotKeyListener(BaseActivity activity) {
        InputManager inputManager = (InputManager) activity.getSystemService(Context.INPUT_SERVICE);
        //查询输入设备
        int[] inputDeviceIds = inputManager.getInputDeviceIds();

        // Device ids come from a list taken earlier, so a device can disappear before lookup;
        // getInputDevice then returns null, and that id is skipped.
        for (int deviceId : inputDeviceIds) {
            InputDevice inputDevice = inputManager.getInputDevice(deviceId);
            if (inputDevice != null) {
                String name = inputDevice.getName();

                if (name != null) {
                    LogUtil.e("deviceName", name);
                    // The scan ends at the first device name that isAdapter accepts, so later
                    // devices are never checked; if none match, the loop only logs the names.
                    if(hotkeyTransform.isAdapter(name)) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * 默认的hotkey监听
     */
    public static boolean onKeyDow(Object o, int keyCode) {

        // Dialogs are checked before activities, so a showing dialog gets the key instead of the
        // activity behind it.
        if(o instanceof BaseDialog) {
            BaseDialog dialog = (BaseDialog) o;
            if (dialog.getActivity() != null && dialog.getActivity() instanceof MainActivity) {
                // Example: while a CreateNoteMenu is open over MainActivity, a code that maps to
                // KEY_CREATE_NOTE_MENU confirms the menu via ok() instead of opening a second one;
                // any other dialog type breaks out to the generic switch below.
                switch (hotkeyTransform.transformCode(dialog.getActivity(), keyCode)) {
                    case KEY_CREATE_NOTE_MENU:
                        if (o instanceof CreateNoteMenu) {
                            ((CreateNoteMenu) o).ok();
                            return true;
                        }
                        break;
                    case KEY_CREATE_DIR_MENU:
                        if (o instanceof CreateDirDialog) {
                            ((MainActivity) ((CreateDirDialog) o).getActivity()).createDir();
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }
            // The key is translated again here for every dialog, including those whose activity is
            // not MainActivity or is null, which is passed to transformCode as is.
            switch (hotkeyTransform.transformCode(dialog.getActivity(), keyCode)) {
                case KEY_BACK:
                    // Back closes the dialog as the back key does, unless it is not cancelable, but
                    // does not return true. The method still returns false, so the key is reported
                    // as unhandled.
                    dialog.onBackPressed();
                    break;
                default:
                    break;
            }
        }else if(o instanceof BaseActivity){
            BaseActivity baseActivity = (BaseActivity) o;

            // Most cases cast o straight to MainActivity or NoteEditActivity. Each code is
            // therefore expected only while that activity is the one passed in; any other activity
            // would throw ClassCastException.
            switch (hotkeyTransform.transformCode(baseActivity, keyCode)) {
                case KEY_BACK:
                    baseActivity.onBackPressed();
                    return true;
                case KEY_CREATE_NOTE_MENU:
                    MainActivity activity = (MainActivity) o;
                    activity.showCreateNoteMenu();
                    return true;
                case KEY_PDF_IMP:
                    MainActivity pdfMainActivity = (MainActivity) o;
                    pdfMainActivity.pickPdfFileToImp();
                    return true;
                case KEY_CREATE_DIR_MENU:
                    MainActivity mainActivity = (MainActivity) o;
                    mainActivity.showCreateDirMenu();
                    return true;
                case KEY_SEARCH:
                    MainActivity searchMainActivity = (MainActivity) o;
                    SearchActivity.startSearchActivity(searchMainActivity, searchMainActivity.findViewById(R.id.rb_mine));
                    return true;
                case KEY_USER_CENTER:
                    // A non-null user info means someone is logged in, so the user center opens;
                    // otherwise the login screen opens.
                    if (MyApplication.getUSERINFO() != null) {
                        UserCenterActivity.startUserCenterActivity((MainActivity) o);
                    } else {
                        LoginActivity.startLoginActivity((MainActivity) o);
                    }
                    return true;
                case KEY_PEN:
                    NoteEditActivity noteEditActivity = (NoteEditActivity) o;
                    // Tool keys call onClick with the matching toolbar view, so they take the same
                    // path as tapping that button.
                    noteEditActivity.onClick(noteEditActivity.findViewById(R.id.iv_edit_pen));
                    return true;
                case KEY_ERASER:
                    NoteEditActivity noteEditActivityR = (NoteEditActivity) o;
                    noteEditActivityR.onClick(noteEditActivityR.findViewById(R.id.iv_edit_eraser));
                    return true;
                case KEY_LASSO:
                    NoteEditActivity noteEditActivityL = (NoteEditActivity) o;
                    noteEditActivityL.onClick(noteEditActivityL.findViewById(R.id.iv_edit_lasso));
                    return true;
                case KEY_TEXT:
                    NoteEditActivity noteEditActivityT = (NoteEditActivity) o;
                    noteEditActivityT.onClick(noteEditActivityT.findViewById(R.id.iv_edit_text));
                    return true;
                case KEY_PHOTO:
                    NoteEditActivity noteEditActivityP = (NoteEditActivity) o;
                    noteEditActivityP.onClick(noteEditActivityP.findViewById(R.id.iv_edit_photo));
                    return true;
                case KEY_HOME:
                    // 直接跳转回系统Home界面
                    home();
                    return true;
                case KEY_PAGE_SELECT:
                    // 跳转到页面设置界面
                    SettingPageActivity.startSettingPageActivityForResult(baseActivity);
                    return true;
                case KEY_RCY:
                    // Screens started with a plain Context can be opened from any activity, unlike
                    // the cast cases.
                    RcyActivity.startRcyActivity((Context) o);
                    return true;
                case KEY_NEXT_PAGE:
                    NoteEditActivity noteEditActivityN = (NoteEditActivity) o;
                    noteEditActivityN.onClick(noteEditActivityN.findViewById(R.id.next_page));
                    return true;
                case KEY_PAGE_MANAGE:
                    NoteEditActivity noteEditActivityS = (NoteEditActivity) o;
                    noteEditActivityS.onClick(noteEditActivityS.findViewById(R.id.iv_page_sort));
                    return true;
                case KEY_FEEDBACK:
                    FeedbackActivity.startFeedbackActivity((Context) o);
                    return true;
                case KEY_TUTOR:
                    TutorActivity.startTutorActivity((Context) o);
                    return true;
                case KEY_PREVIOUS:
                    // 上一页
                    NoteEditActivity noteEditActivityPr = (NoteEditActivity) o;
                    noteEditActivityPr.onClick(noteEditActivityPr.findViewById(R.id.pre_page));
                    return true;
                case KEY_CHANGE_PAGE:
                    // 切换画布背景
                    ((NoteEditActivity) o).showPageBgSelectDialog();
                    return true;
                case KEY_SETTING:
                    // 设置
                    SettingActivity.startSettingActivity((Context) o);
                    return true;
                case KEY_RECORD:
                    // 录音
                    NoteEditActivity noteEditActivityR1 = (NoteEditActivity) o;
                    noteEditActivityR1.onClick(noteEditActivityR1.findViewById(R.id.iv_record));
                    return true;
                case KEY_EDIT_ACTION:
                    // 编辑面板
                    ((NoteEditActivity) o).getActionPreView().showMenu();
                    return true;
                case KEY_COLOR_PICKER:
                    // 调色板
                    NoteEditActivity noteEditActivityC = (NoteEditActivity) o;
                    noteEditActivityC.onClick(noteEditActivityC.findViewById(R.id.iv_edit_color));
                    return true;
                case KEY_NEXT:
                    // 下一页
                    NoteEditActivity noteEditActivityN1 = (NoteEditActivity) o;
                    noteEditActivityN1.onClick(noteEditActivityN1.findViewById(R.id.iv_next));
                    return true;
                // Codes with no action fall through to return false, leaving the key to the
                // activity's normal handling.
                default:
                    break;
            }
        } else if(o instanceof BasePopupWindow){
            // 弹窗收到任意热键即关闭
            BasePopupWindow popupwindow = (BasePopupWindow) o;
            // The popup is closed but the method still returns false, so the key is not reported
            // as consumed.
            popupwindow.dismiss();
        }

        // False tells the caller the key was not consumed.
        return false;
    }

    /**
     * Home操作
     */
    public static void home() {
        // NEW_TASK with the HOME category starts the system launcher in its own task, outside the
        // app's back stack.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        // The launcher is started from whichever activity ActivityManager reports as current.
        ActivityManager.getInstance().getCurrentActivity().startActivity(intent);
        // The no-argument Handler binds to the calling thread's looper, so home() must run on a
        // thread with a looper such as the main thread. The 500 ms delay lets the launcher start
        // before every activity is finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityManager.getInstance().finishAllActivity();
            }
        }, 500);
    }

}
