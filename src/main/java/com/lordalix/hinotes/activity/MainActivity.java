package com.lordalix.hinotes.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.lordalix.hinotes.HiConfig;
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.been.BlueDeviceBeen;
import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.been.DriveProgress;
import com.lordalix.hinotes.been.NDInfo;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.ScanDeviceBeen;
import com.lordalix.hinotes.been.SimpleEvent;
import com.lordalix.hinotes.been.netbeen.NetDevice;
import com.lordalix.hinotes.dialog.CnnFailDialog;
import com.lordalix.hinotes.dialog.ConnectGuideDialog;
import com.lordalix.hinotes.dialog.CreateAndImpNoteDialog;
import com.lordalix.hinotes.dialog.CreateDirDialog;
import com.lordalix.hinotes.dialog.CreateNoteMenu;
import com.lordalix.hinotes.dialog.DeviceInfoDialog;
import com.lordalix.hinotes.dialog.DriveDialog;
import com.lordalix.hinotes.dialog.ShareDialog;
import com.lordalix.hinotes.dialog.SimpleMessageDialog;
import com.lordalix.hinotes.dialog.SynProgressDialog;
import com.lordalix.hinotes.dialog.VerSmsDialog;
import com.lordalix.hinotes.fragment.NoteListFragment;
import com.lordalix.hinotes.presenter.MainPresenter;
import com.lordalix.hinotes.service.BluetoothDeviceService;
import com.lordalix.hinotes.util.ActivityManager;
import com.lordalix.hinotes.util.HiUMEvent;
import com.lordalix.hinotes.util.LogUtil;
import com.lordalix.hinotes.util.SoftKeyBoardListener;
import com.lordalix.hinotes.util.bluetooth.BtCallback;
import com.lordalix.hinotes.util.bluetooth.HiBluetoothManager;
import com.lordalix.hinotes.util.bluetooth.OTAUtils;
import com.lordalix.hinotes.util.cache.DatabaseUtil;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.util.hotkey.LordalixHotKeyUtil;
import com.lordalix.hinotes.view.MainView;
import com.lordalix.hinotes.widget.DriveProgressView;
import com.lordalix.hinotes.widget.MainGuiLayout;
import com.lordalix.hinotes.widget.NoteEditText;
import com.lordalix.hinotes.widget.SimpleImageButton;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements MainView, so the presenter built in initPresenter drives this screen through the
 * overridden callbacks. It is also the only click listener for the buttons that bindView wires up.
 */
public class MainActivity extends BaseActivity<MainPresenter> implements MainView, View.OnClickListener {
    ImageView mTitleLogoImg;
    LinearLayout mDelLayout;
    LinearLayout mMainActionLayout;
    SimpleMessageDialog mDelSureDialog;
    TextView mCreateText;
    TextView mUpdateText;
    /**
     * Time in milliseconds of the last back press at the root folder. onBackPressed exits only
     * when a second press comes within 1000 ms of this value.
     */
    long exitTime = 0;
    /**
     * True while the list is sorted by update time (order 3) and false while it is sorted by
     * creation time (order 2). The two sort-label clicks check it so that tapping the label
     * already in use does nothing.
     */
    boolean isUpdate = true;
    CreateNoteMenu mCreateNoteMenu;
    NoteListFragment mNoteListFragment;
    CreateAndImpNoteDialog mCreateAndImpNoteDialog;
    CreateDirDialog mCreateDirDialog;
    ShareDialog mShareDialog;
    SimpleImageButton mDeviceBtn;
    SimpleImageButton mDirBackBtn;
    DeviceInfoDialog mDeviceInfoDialog;
    LottieAnimationView mConnectProgressBar;
    /**
     * Null until onServiceConnected fires after startBluetoothSevice. Every device action
     * null-checks it or runs only after the device button flow has confirmed it.
     */
    BluetoothDeviceService.BluetoothDeviceBinder mBinder;
    ConnectGuideDialog mConnectGuideDialog;
    SynProgressDialog mSynProgressDialog;
    CnnFailDialog mCnnFailDialog;
    VerSmsDialog mVerSmsDialog;
    DriveDialog mDriveDialog;
    DriveProgressView mDriveProgressView;
    FrameLayout mContentLayout;
    /**
     * Sort mode set by the two sort labels: 3 for update time (the default, which matches isUpdate
     * = true) and 2 for creation time.
     */
    int mOrder = 3;
    LinearLayout mOrderLayout;
    LinearLayout mLoginTipLayout;
    /**
     * Read from preferences once, when the activity object is built. Closing the tip sets both
     * this field and the stored flag to false, so the tip stays hidden for this session and for
     * later launches.
     */
    boolean isShowLoginTip = SPUtil.getBoolean(SPKey.IS_SHOW_LOGIN_TIP, true);

    /**
     * Looks up the views and sends every toolbar click to onClick. It then shows the update-time
     * label at its selected size and keeps keyboardHeight current for getKeyboardHeight.
     */
    private void bindView() {
        mTitleLogoImg = findViewById(R.id.main_title_logo);
        mDirBackBtn = findViewById(R.id.dir_back_btn);
        mOrderLayout = findViewById(R.id.main_order_layout);
        mContentLayout = findViewById(R.id.main_content);
        mUpdateText = findViewById(R.id.main_update_text);
        mCreateText = findViewById(R.id.main_create_text);
        mDelLayout = findViewById(R.id.main_del_layout);
        mMainActionLayout = findViewById(R.id.main_menu_layout);
        mDeviceBtn = findViewById(R.id.main_device_btn);
        mConnectProgressBar = findViewById(R.id.main_connect_progress);
        // Lottie resolves image references in the connect animation JSON from the "images" assets
        // folder, so this must be set before setAnimation loads the JSON.
        mConnectProgressBar.setImageAssetsFolder("images");
        mConnectProgressBar.setAnimation("bluetooth_connect.json");
        mLoginTipLayout = findViewById(R.id.main_login_tip_layout);
        mLoginTipLayout.setOnClickListener(this);
        mDriveProgressView = findViewById(R.id.drive_progress_view);
        findViewById(R.id.main_close_login_tip).setOnClickListener(this);
        findViewById(R.id.main_add_btn).setOnClickListener(this);
        findViewById(R.id.main_cancel_btn).setOnClickListener(this);
        findViewById(R.id.main_setting_btn).setOnClickListener(this);
        findViewById(R.id.main_device_btn).setOnClickListener(this);
        findViewById(R.id.main_search_btn).setOnClickListener(this);
        findViewById(R.id.main_update_text).setOnClickListener(this);
        findViewById(R.id.main_create_text).setOnClickListener(this);
        findViewById(R.id.main_share_btn).setOnClickListener(this);
        findViewById(R.id.main_delete_btn).setOnClickListener(this);
        findViewById(R.id.main_move_btn).setOnClickListener(this);
        findViewById(R.id.drive_btn).setOnClickListener(this);
        mDirBackBtn.setOnClickListener(this);
        // Start with the update-time order label enlarged
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        // A zero duration with fillAfter makes the label appear at 1.2x at once. This matches the
        // default update-time sort, and later toggles animate it back from this state.
        scaleAnimation.setDuration(0L);
        scaleAnimation.setFillAfter(true);
        mUpdateText.startAnimation(scaleAnimation);
        // Stores the keyboard height while the keyboard is shown and 0 once it hides, which is
        // what getKeyboardHeight returns.
        SoftKeyBoardListener.setListener(MainActivity.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                keyboardHeight = height;
            }

            @Override
            public void keyBoardHide(int height) {
                keyboardHeight = 0;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initView, because bindView looks up every view by id.
        // initGui needs mContentLayout from that binding, so it runs after initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initGui();
        LordalixHotKeyUtil.initHotKeyListener(this);
    }

    private void initView() {
        // Marks the device as disconnected on start. connect and onReceiveMsg read this flag to
        // decide whether a null callback result can be ignored.
        HiBluetoothManager.IS_CONNECT = false;
        // Registration lets onReceiveMsg get SimpleEvent posts. onDestroy removes it again.
        EventBus.getDefault().register(this);
        bindView();
        // The analytics SDK starts only in non-debug builds. The channel is "Google" for foreign
        // builds and the device brand otherwise.
        if (!HiConfig.isDebug) {
            UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", HiConfig.isForeign ? "Google" : Build.BRAND);
            UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_APP_KEY");
        }
        initCreateMenu();
        mDelSureDialog = new SimpleMessageDialog(MainActivity.this);
        mDelSureDialog.getTitleText().setText(getResources().getString(R.string.sure_to_delete));
        mDelSureDialog.getMsgText().setText(getResources().getString(R.string.delete_noted));
        mDelSureDialog.getRightText().setText(getResources().getString(R.string.delete));
        mDelSureDialog.getRightText().setTextColor(Color.parseColor("#FF617A"));
        // Deletion happens only after this confirmation. The presenter gets both the selected
        // NDInfo list and the selected main notes, and the fragment then drops the same items from
        // its visible list.
        mDelSureDialog.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<NDInfo> l = mNoteListFragment.getSelectNDInfo();
                presenter.delNote(l, mNoteListFragment.getSelectMainNoteBenn());
                mNoteListFragment.delSelectNd();
                mDelSureDialog.dismiss();
            }
        });
        // When the keyboard hides while a NoteEditText has focus, the edit counts as a finished
        // rename of that note.
        SoftKeyBoardListener.setListener(MainActivity.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {

            }

            @Override
            public void keyBoardHide(int height) {
                //监测键盘隐藏
                View focus = getWindow().getDecorView().findFocus();
                // The instanceof check also rejects null, so no rename logic runs when focus is on
                // any other view.
                if (focus != null && focus instanceof NoteEditText) {
                    NoteEditText tempEd = (NoteEditText) focus;
                    if (tempEd.getNoteInfo() != null) {
                        // A rename is saved only when the text is non-empty and differs from the
                        // stored desc. For example, with desc "A" and typed text "B", "B" is saved
                        // unless another note already uses that name, in which case the text
                        // reverts to "A". Text equal to the old desc leaves everything unchanged.
                        if (tempEd.getText().toString().length() > 0 && tempEd.getNoteInfo().getDesc() != null && !tempEd.getNoteInfo().getDesc().equals(tempEd.getText().toString())) {
                            if (!presenter.isExitDesc(tempEd.getText().toString())) {
                                tempEd.getNoteInfo().setDesc(tempEd.getText().toString());
                                presenter.saveNDInfo(tempEd.getNoteInfo());
                            } else {
                                showToast(getResources().getString(R.string.note_desc_exit));
                                tempEd.setText(tempEd.getNoteInfo().getDesc());
                            }
                        } else if (tempEd.getText().toString().equals("")) {
                            tempEd.setText(tempEd.getNoteInfo().getDesc());
                            showToast(getResources().getString(R.string.note_default_name_tip));
                        }
                    }
                    // Clearing focus ends the edit, so the next keyboard-hide event is not treated
                    // as another rename of the same field.
                    focus.clearFocus();
                }
            }
        });
        // Bluetooth permissions are requested automatically only after a device has been connected
        // before, as recorded by HAD_DEVICE. Otherwise the flow waits for the device button.
        if (SPUtil.getBoolean(SPKey.HAD_DEVICE, false))
            requestBluetoothPermission();
        initNDFragment();
        // When cloud drive is enabled, the drive object gets this activity and starts its login on
        // launch. Its results come back through the request codes forwarded in onActivityResult.
        if (SPUtil.getBoolean(SPKey.IS_OPEN_DRIVE, false)) {
            MyApplication.getInstance().getDrive().setActivity(MainActivity.this);
            MyApplication.getInstance().getDrive().driveLogin();
        }
    }

    /**
     * Builds a new list fragment in place of any old one. It keeps the folder that was open, so a
     * rebuild after a configuration change returns to the same folder.
     */
    public void initNDFragment() {
        DirInfo dirInfo = null;
        if (mNoteListFragment != null) {
            dirInfo = mNoteListFragment.getDirInfo();
        }
        // The second argument 1 is passed unchanged to NoteListFragment.
        mNoteListFragment = new NoteListFragment(this, 1);
        mNoteListFragment.replace(R.id.main_fragment_layout);
        mNoteListFragment.setOnDirChangeListener(new NoteListFragment.OnDirChangeListener() {
            @Override
            public void onChange(DirInfo dirInfo) {
                // Folder id 0 is the root. The root shows the logo, the sort bar and possibly the
                // login tip, while any other folder swaps the logo for the back button and hides
                // the sort bar and tip.
                if (dirInfo.getId() == 0) {
                    mTitleLogoImg.setVisibility(View.VISIBLE);
                    mDirBackBtn.setVisibility(View.GONE);
                    mOrderLayout.setVisibility(View.VISIBLE);
                    // The login tip appears only when there is no token (null or empty) and the
                    // user has not closed the tip.
                    if ((MyApplication.getToken() == null || MyApplication.getToken().equals("")) && isShowLoginTip)
                        mLoginTipLayout.setVisibility(View.VISIBLE);
                    else
                        mLoginTipLayout.setVisibility(View.GONE);
                } else {
                    mTitleLogoImg.setVisibility(View.GONE);
                    mDirBackBtn.setVisibility(View.VISIBLE);
                    mOrderLayout.setVisibility(View.GONE);
                    mLoginTipLayout.setVisibility(View.GONE);
                }
            }
        });
        mNoteListFragment.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, Object extra) {
                if (data != null) {
                    // Taps in selection mode are ignored, so they only change the selection and
                    // never open notes or folders.
                    if (mNoteListFragment.isSelectEnable()) {
                        return;
                    }
                    // A note opens in the editor and a folder becomes the current folder. Other
                    // data types and null data are ignored.
                    if (data instanceof NoteInfo) {
                        NoteEditActivity.startNoteEditActivity(context, (NoteInfo) data);
                    } else if (data instanceof DirInfo) {
                        mNoteListFragment.setCurrentDirInfo((DirInfo) data);
                    }
                }
            }
        });
        // Taps on an item's drive-sync state are accepted but do nothing.
        mNoteListFragment.setOnDriveStateClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, Object extra) {
            }
        });
        // Resets the header to the root layout, because a fresh fragment starts at the root.
        mTitleLogoImg.setVisibility(View.VISIBLE);
        mDirBackBtn.setVisibility(View.GONE);
        mOrderLayout.setVisibility(View.VISIBLE);
        if ((MyApplication.getToken() == null || MyApplication.getToken().equals("")) && isShowLoginTip)
            mLoginTipLayout.setVisibility(View.VISIBLE);
        else
            mLoginTipLayout.setVisibility(View.GONE);
        // The saved folder is restored after the root defaults are applied, so a rebuilt list goes
        // back to the folder that was open.
        if (dirInfo != null)
            mNoteListFragment.setCurrentDirInfo(dirInfo);
    }

    /**
     * Returns an empty list rather than null before the fragment exists, so callers can iterate
     * over the result straight away.
     */
    public List<NDInfo> getSelectData() {
        if (mNoteListFragment != null) {
            return mNoteListFragment.getSelectNDInfo();
        } else
            return new ArrayList<>();
    }

    /**
     * Shows the first-run guide overlay only once. The flag is stored as soon as the overlay is
     * added, so it is not added again on later launches even if this launch ends early.
     */
    public void initGui() {
        if (!SPUtil.getBoolean(SPKey.IS_SHOW_MAIN_GUI, false)) {
            // Dims the status bar with translucent black so it matches the guide overlay.
            setStatusColor(Color.parseColor("#55000000"), false);
            MainGuiLayout mainGuiLayout = new MainGuiLayout(this);
            mContentLayout.addView(mainGuiLayout);
            // The cast holds because addView without parameters gives a child of a FrameLayout
            // FrameLayout parameters. Both sizes are then set to fill the content area.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mainGuiLayout.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            mainGuiLayout.setLayoutParams(layoutParams);
            mainGuiLayout.setActivity(this);
            SPUtil.putBoolean(SPKey.IS_SHOW_MAIN_GUI, true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The rebuild is posted to the decor view, so it runs on a later pass of the UI thread
        // once the configuration change has been handled.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                initCreateMenu();
                if (mNoteListFragment != null) {
                    // The old fragment is removed first so the new one from initNDFragment does
                    // not sit on top of it.
                    mNoteListFragment.remove();
                }
                initNDFragment();
                // A visible delete bar means selection mode was on, so the rebuilt fragment is
                // switched back into it to match the bar.
                if (mDelLayout.getVisibility() == View.VISIBLE) {
                    mNoteListFragment.setSelectEnable(true);
                }
            }
        });
    }

    public void initCreateMenu() {
        // Dismisses a menu that is still showing before replacing it, so no orphaned popup stays
        // on screen after a rebuild.
        if (mCreateNoteMenu != null && mCreateNoteMenu.isShowing()) {
            mCreateNoteMenu.dismiss();
        }
        mCreateNoteMenu = new CreateNoteMenu(context);
        mCreateNoteMenu.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-blank name that already belongs to a note is rejected with a toast. Blank
                // names pass this check and go to createNote.
                if (!mCreateNoteMenu.getNoteName().trim().equals("") && presenter.isExitDesc(mCreateNoteMenu.getNoteName())) {
                    showToast(getString(R.string.note_desc_exit));
                } else {
                    // The note is created in the folder now open, the list is refreshed to include
                    // it, and the editor opens on the returned NoteInfo.
                    NoteInfo noteId = presenter.createNote(mCreateNoteMenu.getSelectResources(),
                            mCreateNoteMenu.getNoteName(), mNoteListFragment.getDirInfo().getId());
                    refreshNote();
                    NoteEditActivity.startNoteEditActivity(context, noteId);
                    mCreateNoteMenu.dismiss();
                }
            }
        });
    }

    public void showCreateNoteMenu() {
        // Builds the menu on first use. After that, initCreateMenu replaces it on configuration
        // changes.
        if (mCreateNoteMenu == null) {
            initCreateMenu();
        }
        mCreateNoteMenu.show();
    }

    public void pickPdfFileToImp() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("application/pdf");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The result arrives in onActivityResult under 104, which starts ImpActivity with the
            // chosen URI and the id of the open folder.
            startActivityForResult(intent, 104);
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.no_file_explorer));
        }
    }

    public void showCreateDirMenu() {
        // Built once and reused, so text typed into the name field may still be there on the next
        // open.
        if (mCreateDirDialog == null) {
            mCreateDirDialog = new CreateDirDialog(context, null);
            mCreateDirDialog.getOkBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createDir();
                }
            });
        }
        mCreateDirDialog.show();
    }

    public void createDir() {
        // The dialog closes only when the presenter reports success. If it fails, the dialog stays
        // open so the name can be changed.
        if (presenter.createDir(mCreateDirDialog.getNameEd().getText().toString(), mNoteListFragment.getDirInfo().getId())) {
            refreshNote();
            mCreateDirDialog.dismiss();
        }
    }

    public void initCreateAndImpMenu() {
        mCreateAndImpNoteDialog = new CreateAndImpNoteDialog(this);
        mCreateAndImpNoteDialog.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, Object extra) {
                // Position 0 creates a note, 1 imports a PDF and 2 creates a folder. The dialog is
                // dismissed for any position, including ones not listed here.
                switch (position) {
                    case 0:
                        showCreateNoteMenu();
                        break;
                    case 1:
                        pickPdfFileToImp();
                        break;
                    case 2:
                        showCreateDirMenu();
                        break;
                }
                mCreateAndImpNoteDialog.dismiss();
            }
        });
    }

    private void initShareDialog() {
        mShareDialog = new ShareDialog(context);
        mShareDialog.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the share format from the tapped row: image, the app's own note format, or
                // PDF. The selected notes and the dialog's page-selection state go to the
                // presenter.
                switch (v.getId()) {
                    case R.id.png_layout:
                        presenter.shareJPG(mNoteListFragment.getSelectNoteInfo(), mShareDialog.getPageIsSelect());
                        break;
                    case R.id.hinotes_layout:
                        presenter.shareNativeNote(mNoteListFragment.getSelectNoteInfo(), mShareDialog.getPageIsSelect());
                        break;
                    case R.id.pdf_layout:
                        presenter.sharePdf(mNoteListFragment.getSelectNoteInfo(), mShareDialog.getPageIsSelect());
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_add_btn:
                // New items cannot be added while a drive sync is running, so nothing is created
                // during a sync. The toast says that files are syncing and to try again later.
                if (MyApplication.getInstance().getDrive() != null && MyApplication.getInstance().getDrive().isWorking()) {
                    showToast("正在同步文件中，请稍后再试...");
                } else {
                    isLocationEnable(MainActivity.this);
                    if (mCreateAndImpNoteDialog == null) {
                        initCreateAndImpMenu();
                    }
                    // The popup is anchored to the add button.
                    mCreateAndImpNoteDialog.show(findViewById(R.id.main_add_btn));
                }
                break;
            case R.id.drive_btn:
                if (mDriveDialog == null) {
                    initDriveDialog();
                }
                mDriveDialog.show(findViewById(R.id.drive_btn));
                break;
            case R.id.main_close_login_tip:
                // Closing the tip saves the choice and updates the in-memory flag, so
                // initNDFragment, onResume and the logout event keep it hidden.
                SPUtil.putBoolean(SPKey.IS_SHOW_LOGIN_TIP, false);
                mLoginTipLayout.setVisibility(View.GONE);
                isShowLoginTip = false;
                break;
            case R.id.main_login_tip_layout:
                LoginActivity.startLoginActivity(context);
                break;
            case R.id.main_move_btn:
                // Moving needs at least one selected main item. Otherwise the user gets the
                // "select first" toast.
                if (mNoteListFragment != null && mNoteListFragment.getSelectMainNoteBenn().size() > 0) {
                    MoveNDActivity.startMoveNDActivity(context);
                } else {
                    showToast(getString(R.string.select_nd_tip));
                }
                break;
            case R.id.main_create_text:
                // Already sorting by creation time, so nothing happens.
                if (!isUpdate) {
                    return;
                }
                isUpdate = false;
                // The creation label grows to 1.2x and the update label shrinks back to 1.0x over
                // 300 ms. fillAfter keeps the end sizes after the animations finish.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                scaleAnimation.setDuration(300L);
                scaleAnimation.setFillAfter(true);
                mCreateText.startAnimation(scaleAnimation);
                scaleAnimation = new ScaleAnimation(1.2F, 1.0F, 1.2F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                scaleAnimation.setDuration(300L);
                scaleAnimation.setFillAfter(true);
                mUpdateText.startAnimation(scaleAnimation);
                mCreateText.setTextColor(Color.parseColor("#FF3783F5"));
                mUpdateText.setTextColor(Color.parseColor("#858C96"));
                // The new order goes to three places (this field, the fragment and the shared
                // DatabaseUtil.NDOrder) before the in-place sort, so all readers agree on order 2
                // when the list is redrawn.
                mOrder = 2;
                mNoteListFragment.setOrder(2);
                DatabaseUtil.NDOrder = 2;
                // The list in the fragment is sorted in place by its elements' natural ordering
                // and then redrawn, without reloading any data.
                Collections.sort(mNoteListFragment.getListData());
                mNoteListFragment.notifyNoteDataChange();
                break;
            case R.id.main_update_text:
                // Mirror of the creation-time branch: it does nothing if update-time order is
                // already active, and otherwise switches to order 3.
                if (isUpdate) {
                    return;
                }
                isUpdate = true;
                ScaleAnimation anim1 = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                anim1.setDuration(300L);
                anim1.setFillAfter(true);
                mUpdateText.startAnimation(anim1);
                ScaleAnimation anim2 = new ScaleAnimation(1.2F, 1.0F, 1.2F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                anim2.setDuration(300L);
                anim2.setFillAfter(true);
                mCreateText.startAnimation(anim2);
                mCreateText.setTextColor(Color.parseColor("#858C96"));
                mUpdateText.setTextColor(Color.parseColor("#FF3783F5"));
                mOrder = 3;
                mNoteListFragment.setOrder(3);
                DatabaseUtil.NDOrder = 3;
                Collections.sort(mNoteListFragment.getListData());
                mNoteListFragment.notifyNoteDataChange();
                break;
            case R.id.main_delete_btn:
                // The confirmation dialog is shown only when something is selected. The deletion
                // itself runs from the dialog's confirm button built in initView.
                if (mNoteListFragment != null && mNoteListFragment.getSelectMainNoteBenn().size() > 0)
                    mDelSureDialog.show();
                else {
                    showToast(getResources().getString(R.string.select_nd_tip));
                }
                break;
            case R.id.main_share_btn:
                if (mShareDialog == null) {
                    initShareDialog();
                }
                // Sharing needs at least one selected note (getSelectNoteInfo), not just a folder.
                // The dialog is created before this check, so later shares reuse it.
                if (mNoteListFragment.getSelectNoteInfo().size() == 0) {
                    showToast(getString(R.string.select_nd_tip));
                    return;
                }
                mShareDialog.show();
                break;
            case R.id.main_setting_btn:
                SettingActivity.startSettingActivity(MainActivity.this);
                break;
            case R.id.main_search_btn:
                SearchActivity.startSearchActivity(context, findViewById(R.id.main_search_btn));
                break;
            case R.id.main_cancel_btn:
                // Turns off selection in the list and animates the delete bar back to the main
                // action bar.
                mNoteListFragment.setSelectEnable(false);
                hideDelMenu();
                break;
            case R.id.main_device_btn:
                HiUMEvent.event(HiUMEvent.KEY_DEVICE_CONNECT);
                // Each check below returns, so a tap deals only with the first unmet condition, in
                // this order: login, Bluetooth permissions and service binding, Bluetooth on,
                // location service on. After that comes the device info dialog when connected, or
                // the connect guide when not.
                if (MyApplication.getUSERINFO() == null) {
                    showUnLoginDialog();
                    return;
                }
                if (mBinder == null) {
                    // Permission success binds the service, so a later tap finds mBinder set.
                    requestBluetoothPermission();
                    return;
                } else if (mBinder != null && !mBinder.isOpenBlu()) {
                    //蓝牙未打开
                    mBinder.enableBlu();
                    // Asks the service to turn Bluetooth on. The user taps again once it is on.
                    return;
                }
                if (!isLocationEnable(MainActivity.this)) {
                    //请求位置服务
                    requestLocationService();
                    // Location service is required here as well as in requestBluetoothPermission,
                    // because it can be switched off after the service was bound.
                    return;
                }
                if (HiBluetoothManager.IS_CONNECT && mBinder != null) {
                    // mDeviceInfoDialog is created in onServiceConnected, so it exists whenever
                    // mBinder is set.
                    mDeviceInfoDialog.show();
                    return;
                }
                if (mBinder != null) {
                    if (mConnectGuideDialog == null) {
                        // The guide dialog is created once with the current binder and reused.
                        // showReCnnDialog may also create it.
                        mConnectGuideDialog = new ConnectGuideDialog(MainActivity.this, mBinder);
                    }
                    mConnectGuideDialog.show();
                }
                break;
            case R.id.dir_back_btn:
                // Goes up one folder. The fragment's dir-change listener then updates the header.
                mNoteListFragment.backDir();
                break;
        }
    }

    /**
     * Position 0 uploads and 1 downloads. Both reset the progress bar and show it with the
     * uploading label before the presenter starts, and onDriveProgress then updates or hides it.
     */
    public void initDriveDialog() {
        mDriveDialog = new DriveDialog(this);
        mDriveDialog.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object o, Object o2) {
                switch (position) {
                    case 0:
                        mDriveProgressView.recovery();
                        mDriveProgressView.setTask(getString(R.string.uploading_notes));
                        mDriveProgressView.setVisibility(View.VISIBLE);
                        presenter.uploadDrive();
                        mDriveDialog.dismiss();
                        break;
                    case 1:
                        mDriveProgressView.recovery();
                        mDriveProgressView.setTask(getString(R.string.uploading_notes));
                        mDriveProgressView.setVisibility(View.VISIBLE);
                        presenter.downloadDrive();
                        mDriveDialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Two-step swap: the main bar plays main_down_in, and when that ends it is hidden, the delete
     * bar is shown and the delete bar plays main_down_out. onConfigurationChanged checks the
     * delete bar's visibility to restore selection mode.
     */
    public void showDelMenu() {
        Animation animationOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.main_down_out);
        Animation animationIn = AnimationUtils.loadAnimation(MainActivity.this, R.anim.main_down_in);
        animationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMainActionLayout.setVisibility(View.GONE);
                mDelLayout.setVisibility(View.VISIBLE);
                mDelLayout.startAnimation(animationOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mMainActionLayout.startAnimation(animationIn);
    }

    /**
     * Reverse of showDelMenu. The delete bar animates out first, and only at the end of that
     * animation does the main bar come back with its own animation.
     */
    public void hideDelMenu() {
        Animation animationOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.main_down_out);
        Animation animationIn = AnimationUtils.loadAnimation(MainActivity.this, R.anim.main_down_in);
        animationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDelLayout.setVisibility(View.GONE);
                mMainActionLayout.setVisibility(View.VISIBLE);
                mMainActionLayout.startAnimation(animationOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mDelLayout.startAnimation(animationIn);
    }

    @Override
    public void refreshNote() {
        // Reloads the fragment's list. Many flows call this after they change stored notes:
        // creating, syncing, events and results.
        mNoteListFragment.refreshNDList();
    }

    @Override
    public void onDriveProgress(DriveProgress progress) {
        // A null progress just hides the bar.
        if (progress == null) {
            mDriveProgressView.setVisibility(View.GONE);
        } else {
            // State -2 means the sync failed because cloud space is full, -1 means it failed, 1
            // means it finished and 0 means it is running. Each end state hides and resets the bar
            // and clears the note highlighted as syncing.
            switch (progress.getState()) {
                case -2:
                    mDriveProgressView.setVisibility(View.GONE);
                    mDriveProgressView.recovery();
                    mNoteListFragment.setSynNote(null);
                    showToast("同步失败，云空间已满");
                    break;
                case -1:
                    mDriveProgressView.setVisibility(View.GONE);
                    mDriveProgressView.recovery();
                    mNoteListFragment.setSynNote(null);
                    showToast(getString(R.string.syn_failure));
                    break;
                case 1:
                    mDriveProgressView.setVisibility(View.GONE);
                    mDriveProgressView.recovery();
                    mNoteListFragment.setSynNote(null);
                    showToast(getString(R.string.syn_finish));
                    break;
                case 0:
                    // While a sync runs, the bar is made visible again in case it was hidden, and
                    // it names the note being synced in quotes.
                    if (mDriveProgressView.getVisibility() == View.GONE) {
                        mDriveProgressView.setVisibility(View.VISIBLE);
                    }
                    if (progress.getCurNoteInfo() != null) {
                        mDriveProgressView.setTask("'" + progress.getCurNoteInfo().getDesc() + "' " + getString(R.string.uploading_notes));
                        mNoteListFragment.setSynNote(progress.getCurNoteInfo());
                    }
                    // Casting to float avoids integer division. For example, cur 3 of sum 12 gives
                    // 0.25 * 100 = 25, while plain int division would give 0.
                    int p = (int) (((float) progress.getCur() / progress.getSum()) * 100);
                    mDriveProgressView.setProgress(p);
                    break;
            }
        }
    }

    public void getDeviceMemory() {
        // Does nothing until the service is bound. It asks for device memory without the
        // low-memory prompt and then sets online mode 3, the same pair of calls that onResume
        // makes.
        if (mBinder != null) {
            presenter.getMemoryWithoutShowLowMemory();
            mBinder.setOnlineMode(3, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is not reloaded while selection mode is on, so an active selection is left as
        // it is when returning from another screen.
        if (mNoteListFragment != null && !mNoteListFragment.isSelectEnable()) {
            refreshNote();
        }
        // Same tip rule as initNDFragment, with the added need to be at the root folder, because
        // the tip belongs only to the root header.
        if ((MyApplication.getToken() == null || MyApplication.getToken().equals("")) && isShowLoginTip && mNoteListFragment.getDirInfo().getId() == 0)
            mLoginTipLayout.setVisibility(View.VISIBLE);
        else
            mLoginTipLayout.setVisibility(View.GONE);
        // Each time the screen resumes, the device's memory state is fetched again if the service
        // is bound.
        if (mBinder != null) {
            presenter.getMemoryWithoutShowLowMemory();
            mBinder.setOnlineMode(3, null);
        }
        // A drive dialog that was open is shown again at the drive button when the screen comes
        // back.
        if (mDriveDialog != null && mDriveDialog.isShowing())
            mDriveDialog.show(findViewById(R.id.drive_btn));
        if (MyApplication.getInstance().getDrive() != null) {
            // The drive object is pointed back at this activity and refreshes its token, so
            // results launched from it reach this screen.
            MyApplication.getInstance().getDrive().setActivity(MainActivity.this);
            MyApplication.getInstance().getDrive().refreshToken();
        }
    }

    @Override
    public MainPresenter initPresenter() {
        return new MainPresenter(this);
    }

    /**
     * Starts this screen from any context without extras.
     */
    public static void startMainActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    public BluetoothDeviceService.BluetoothDeviceBinder getBinder() {
        return mBinder;
    }

    @Override
    public void showSynDialog(int pages, int endPage) {
        // Asks whether to sync the given number of offline pages. On confirm it syncs into the
        // saved default note, or opens note selection first if there is none.
        SimpleMessageDialog confirmDialog = new SimpleMessageDialog(MainActivity.this);
        confirmDialog.getTitleText().setText(getResources().getString(R.string.update_online_note));
        confirmDialog.getMsgText().setText(String.format(getString(R.string.choose_day_note), pages + ""));
        confirmDialog.getLeftText().setText(getResources().getString(R.string.cancel));
        confirmDialog.getRightText().setText(getResources().getString(R.string.sure));
        confirmDialog.show();
        confirmDialog.getLeftText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // -1 means no default sync note has been chosen. onActivityResult writes this key
                // when note selection returns under 20221115.
                int mainNoteId = SPUtil.getInt(SPKey.DEFAULT_SYN_NOTE_ID, -1);
                if (mainNoteId == -1) {
                    NoteSelectActivity.startNoteSelectActivityForResult(context, getString(R.string.create_note_default_desc), -1);
                } else {
                    NoteInfo noteInfo = presenter.getNoteInfoById(mainNoteId);
                    if (noteInfo != null) {
                        presenter.synData(pages, endPage, noteInfo);
                    } else {
                        NoteSelectActivity.startNoteSelectActivityForResult(context, getString(R.string.create_note_default_desc), -1);
                    }
                }
            }
        });
    }

    @Override
    public void setSynProgressDialogShowEnable(boolean enable, boolean hasTipText) {
        // Created on first use and then reused by both this method and setSynProgress.
        if (mSynProgressDialog == null) {
            mSynProgressDialog = new SynProgressDialog(context);
        }
        if (enable) {
            mSynProgressDialog.show();
        } else {
            // When the dialog is hidden, device info is fetched again and the note list is
            // refreshed, so data brought in by the sync becomes visible.
            if (mDeviceInfoDialog != null)
                mDeviceInfoDialog.getDeviceInfo();
            mSynProgressDialog.dismiss();
            refreshNote();
        }
        if (mSynProgressDialog != null && mSynProgressDialog.getSynTipText() != null) {
            // With hasTipText the dialog warns not to disconnect. Without it, the progress text is
            // cleared and the uploading label is shown.
            if (hasTipText) {
                mSynProgressDialog.getSynTipText().setText(getResources().getString(R.string.do_not_disconnect));
            } else {
                mSynProgressDialog.getProgressText().setText("");
                mSynProgressDialog.getSynTipText().setText(getResources().getString(R.string.uploading_notes));
            }
        }
    }

    @Override
    public void setSynProgress(int current, int total) {
        if (mSynProgressDialog == null) {
            mSynProgressDialog = new SynProgressDialog(context);
        }
        // Creates the dialog if needed so progress can be set even before it is shown.
        mSynProgressDialog.setProgressText(current, total);
    }

    @Override
    public void getDeviceMemory(int lastMemory, int sumMemory) {
        if (mDeviceInfoDialog != null)
            mDeviceInfoDialog.initMemory(lastMemory, sumMemory);

        // Equal values get the plain device icon and any difference gets the icon marking stored
        // data. For example, (100, 100) is plain and (80, 100) is marked. Case 3 of onReceiveMsg
        // passes memory[0] and memory[1] in that order.
        if (lastMemory == sumMemory)
            getDeviceBtn().setBackgroundResource(R.drawable.bt_device);
        else
            getDeviceBtn().setBackgroundResource(R.drawable.bt_device_had_memory);
    }

    @Override
    public void setSysPacketProgress(int current, int total) {
        if (mSynProgressDialog != null) {
            // Progress can come from a non-UI thread, such as the firmware update listener, so the
            // dialog is updated through runOnUiThread. Float division turns 37 of 100 into 37.0
            // percent.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSynProgressDialog.setProgress((float) current / (float) total * 100);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration from initView.
        EventBus.getDefault().unregister(this);
        if (mCnn != null)
            unbindService(mCnn);
        stopService(new Intent(context, BluetoothDeviceService.class));
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode, then goes up one folder, and only at the root applies
        // the double-press exit.
        if (mNoteListFragment.isSelectEnable()) {
            mNoteListFragment.setSelectEnable(false);
            hideDelMenu();
            return;
        }
        if (mNoteListFragment != null && mNoteListFragment.getDirInfo().getId() != 0) {
            mNoteListFragment.backDir();
        } else {
            // The first press shows a toast and saves the time. For example, a press at t=5000
            // followed by one at 5600 (600 ms later) exits, while a second press at 6200 shows the
            // toast again.
            if (System.currentTimeMillis() - exitTime > 1000) {
                showToast(getResources().getString(R.string.press_exit_again));
                exitTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void initPermission() {
        // Asks for both storage permissions together under 101 if either one is missing. Nothing
        // is requested if both are already granted.
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
        }
    }

    /**
     * Returns true only when all six Bluetooth and location permissions are granted and location
     * service is on, and in that case binds the service. It returns false after starting a
     * permission request (code 103) or a location prompt.
     */
    private boolean requestBluetoothPermission() {
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN}, 103);
            return false;
        } else {
            boolean isOpenLc = isLocationEnable(MainActivity.this);
            if (!isOpenLc) {
                //请求位置服务
                requestLocationService();
                return false;
            } else {
                // The service is bound directly here. The 103 permission-result path also calls
                // startService before binding.
                startBluetoothSevice();
                return true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        boolean isOk;
        switch (requestCode) {
            case 101:
            case 102:
                // For 101 and 102, a single denied permission fails the whole request.
                isOk = true;
                for (int aGrantResult : grantResult) {
                    if (aGrantResult != PackageManager.PERMISSION_GRANTED) {
                        isOk = false;
                        break;
                    }
                }
                if (isOk) {
                    // Code 102 repeats the create-menu OK logic, so note creation that was waiting
                    // for storage permission goes ahead with the same duplicate-name check.
                    if (requestCode == 102) {
                        if (!mCreateNoteMenu.getNoteName().trim().equals("") && presenter.isExitDesc(mCreateNoteMenu.getNoteName())) {
                            showToast(getString(R.string.note_desc_exit));
                        } else {
                            NoteInfo noteId = presenter.createNote(mCreateNoteMenu.getSelectResources(),
                                    mCreateNoteMenu.getNoteName(), mNoteListFragment.getDirInfo().getId());
                            refreshNote();
                            NoteEditActivity.startNoteEditActivity(context, noteId);
                            mCreateNoteMenu.dismiss();
                        }
                    }
                } else {
                    // Any storage denial shows the same toast as a missing file picker.
                    showToast(getString(R.string.no_file_explorer));
                }
                break;
            case 103:
                isOk = true;
                // Denied BLUETOOTH_CONNECT / BLUETOOTH_SCAN only count on API levels above 30
                for (int i = 0; i < grantResult.length; i++) {
                    // Denied BLUETOOTH_CONNECT or BLUETOOTH_SCAN is ignored up to API 30 (R), but
                    // any denial fails on 31 and later. For example, on API 30 with only
                    // BLUETOOTH_SCAN denied, isOk stays true.
                    if (grantResult[i] != PackageManager.PERMISSION_GRANTED && (!permissions[i].equals(Manifest.permission.BLUETOOTH_CONNECT) && !permissions[i].equals(Manifest.permission.BLUETOOTH_SCAN) || Build.VERSION.SDK_INT > Build.VERSION_CODES.R)) {
                        isOk = false;
                        break;
                    }
                }
                if (isOk) {
                    // Starting the service as well as binding it keeps it alive apart from this
                    // binding, which is why onDestroy also calls stopService.
                    startService(new Intent(this, BluetoothDeviceService.class));
                    startBluetoothSevice();
                    LogUtil.e("service_start", "服务启动");
                } else {
                    //弹窗提示打开
                    SimpleMessageDialog confirmDialog = new SimpleMessageDialog(context);
                    confirmDialog.getTitleText().setText(getResources().getString(R.string.get_permission_fail));
                    confirmDialog.getMsgText().setText(getString(R.string.set_permission_tip));
                    confirmDialog.getLeftText().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.getRightText().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent localIntent;
                            localIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                            startActivityForResult(localIntent, 103);
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.setCancelable(false);
                    confirmDialog.show();
                }
                break;
        }
    }

    /**
     * Explains why location is needed and offers system location settings under 1023. On return,
     * onActivityResult checks the location service again before starting Bluetooth.
     */
    public void requestLocationService() {
        SimpleMessageDialog confirmDialog = new SimpleMessageDialog(MainActivity.this);
        confirmDialog.getTitleText().setText(getResources().getString(R.string.request_location_permission));
        confirmDialog.getMsgText().setText(getResources().getString(R.string.need_open_location_service));
        confirmDialog.getLeftText().setText(getResources().getString(R.string.cancel));
        confirmDialog.getRightText().setText(getResources().getString(R.string.go_settings));
        confirmDialog.getLeftText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(i, 1023);
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 20230210:
            case 1002:
            case 20220306:
                // These three codes belong to the cloud-drive login and sync flow, so their
                // results go to the drive object unchanged.
                MyApplication.getInstance().getDrive().onActivityResult(requestCode, resultCode, data);
                break;
            case 104:
                // A picked PDF is imported into the open folder. Cancelling the picker does
                // nothing.
                if (resultCode == RESULT_OK) {
                    ImpActivity.startImpActivity(this, data.getData(), mNoteListFragment.getDirInfo().getId());
                }
                break;
            case 103:
                //这里是蓝牙权限
                initPermission();
                break;
            case 1023:
                // Starts and binds the Bluetooth service only if location is now on. Otherwise the
                // user gets the permission-failed toast.
                if (isLocationEnable(MainActivity.this)) {
                    startService(new Intent(this, BluetoothDeviceService.class));
                    startBluetoothSevice();
                } else
                    showToast(getResources().getString(R.string.get_permission_fail));
                break;
            case 20220408:
                if (resultCode == RESULT_OK) {
                    String result = data.getStringExtra("scan_code");
                    // A scanned code must decode to a device with a non-empty MAC address. An
                    // empty or null "scan_code" is ignored with no toast.
                    if (result != null && !result.equals("")) {
                        ScanDeviceBeen tempScanDevice = presenter.decodeScanCodeToDevice(result);
                        if (tempScanDevice != null && tempScanDevice.getMAC_Address() != null && !tempScanDevice.getMAC_Address().equals("")) {

                            BlueDeviceBeen mScanDevice = new BlueDeviceBeen();
                            mScanDevice.setAddress(tempScanDevice.getMAC_Address());
                            showProgressDialog(getString(R.string.connecting));
                            // isAutoCnn false means a failed connection opens the reconnect
                            // dialog.
                            connect(mScanDevice, false);
                        } else {
                            showToast(getString(R.string.scan_tip));
                        }
                    }
                }
                break;
            case 20221115:
                if (resultCode == RESULT_OK && data != null) {
                    int currentId = data.getIntExtra("note_id", 0);
                    // Saves the chosen note as the default sync target that showSynDialog reads,
                    // then updates the device dialog's bound-note label and the list.
                    SPUtil.putInt(SPKey.DEFAULT_SYN_NOTE_ID, currentId);
                    if (mDeviceInfoDialog != null)
                        mDeviceInfoDialog.refreshBondNoteText();
                    refreshNote();
                }
                break;
            case 20221111:
                if (resultCode == RESULT_OK) {
                    // Moves the selected main items into the folder id from "select_dir_id", which
                    // defaults to 0 (the root) when the extra is missing.
                    int dirId = data.getIntExtra("select_dir_id", 0);
                    ((MainPresenter) presenter).moveNDIntoDir(mNoteListFragment.getSelectMainNoteBenn(), dirId);
                }
                break;
        }
    }

    /**
     * True when either the GPS or the network location provider is on. The device button,
     * requestBluetoothPermission and the 1023 result all use this.
     */
    public final boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsProvider || networkProvider;
    }

    /**
     * Set on each startBluetoothSevice call. onDestroy unbinds whichever connection is stored at
     * that time.
     */
    ServiceConnection mCnn;

    private void startBluetoothSevice() {
        mCnn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The device info dialog is created only on the first connection, with the
                // binder's mode at that moment, and then reused for the life of the activity.
                mBinder = (BluetoothDeviceService.BluetoothDeviceBinder) service;
                if (mDeviceInfoDialog == null) {
                    mDeviceInfoDialog = new DeviceInfoDialog(context, mBinder, mBinder.getMode());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running, so binding works even when
        // startService was not called first.
        bindService(new Intent(this, BluetoothDeviceService.class), mCnn, BIND_AUTO_CREATE);
    }

    public void connect(BlueDeviceBeen deviceBeen, boolean isAutoCnn) {
        // mBinder must be non-null here. Both callers (the scan result and the reconnect flow) run
        // only after the service is bound.
        mBinder.connect(deviceBeen, new BtCallback(16) {
            @Override
            public void callback(Object data, boolean isReceive) {
                // Any result stops the connecting spinner in the device list and cancels that
                // list's timer, so an old timeout cannot act after the outcome is known.
                if (mConnectGuideDialog != null && mConnectGuideDialog.getDeviceListDialog() != null) {
                    mConnectGuideDialog.getDeviceListDialog().getAdapter().setShowProgressMac("");
                    mConnectGuideDialog.getDeviceListDialog().getAdapter().notifyDataSetChanged();
                    Timer timer = mConnectGuideDialog.getDeviceListDialog().getTimer();
                    if (timer != null) {
                        timer.cancel();
                        mConnectGuideDialog.getDeviceListDialog().setTimer(null);
                    }
                }
                // A null result while already connected is ignored. A null result while
                // disconnected counts as failure (state 0).
                if (HiBluetoothManager.IS_CONNECT && data == null) {
                    return;
                }
                int state = data == null ? 0 : (int) data;
                dismissProgressDialog();
                // On failure the half-open link is dropped and the failed-state icon replaces the
                // connect animation. The reconnect dialog appears only for connections the user
                // started.
                if (state == 0) {       //失败
                    mBinder.disconnect();
                    mDeviceBtn.setBackgroundResource(R.drawable.bt_device_connect_fail);
                    mConnectProgressBar.setVisibility(View.GONE);
                    mConnectProgressBar.cancelAnimation();
                    mDeviceBtn.setVisibility(View.VISIBLE);
                    if (!isAutoCnn)
                        showReCnnDialog(deviceBeen);
                } else if (state == 1) {
                    mDeviceBtn.setBackgroundResource(R.drawable.bt_device);
                    mConnectProgressBar.setVisibility(View.GONE);
                    mConnectProgressBar.cancelAnimation();
                    mDeviceBtn.setVisibility(View.VISIBLE);
                    NetDevice newDevice = new NetDevice(deviceBeen.getAddress(), true);
                    MyApplication.getInstance().getDeviceManager().addDevice(newDevice);
                } else if (state == 2) {
                    mDeviceBtn.setBackgroundResource(R.drawable.bt_device);
                    mConnectProgressBar.setVisibility(View.GONE);
                    mConnectProgressBar.cancelAnimation();
                    mDeviceBtn.setVisibility(View.VISIBLE);
                    NetDevice newDevice = new NetDevice(deviceBeen.getAddress(), true);
                    MyApplication.getInstance().getDeviceManager().addDevice(newDevice);
                }
            }
        });
    }

    /**
     * The failure dialog takes its device list from the connect guide, creating the guide if
     * needed, so a retry uses the same list as a normal connection.
     */
    public void showReCnnDialog(BlueDeviceBeen deviceBeen) {
        if (mCnnFailDialog == null) {
            mCnnFailDialog = new CnnFailDialog(context);
        }
        if (mCnnFailDialog.getmDeviceListDialog() == null) {
            if (mConnectGuideDialog == null) {
                mConnectGuideDialog = new ConnectGuideDialog(context, mBinder);
            }
            mCnnFailDialog.setDeviceListDialog(mConnectGuideDialog.getDeviceListDialog());
        }
        mCnnFailDialog.show(deviceBeen);
    }

    /**
     * Runs on the main thread through EventBus. Flags: 2 connected, 3 memory report, 9
     * disconnected, 6 notes changed, 4 logged in, 5 logged out. Other flags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(SimpleEvent simpleEvent) {
        int[] memory;
        switch (simpleEvent.getFlag()) {
            case 2:
                HiUMEvent.event(HiUMEvent.KEY_CNN_SUCCESS);
                // On connection, every connecting UI is closed or reset (guide, device list,
                // spinner timer, failure dialog), and the device info dialog's mode bar is turned
                // off.
                dismissProgressDialog();
                mDeviceBtn.setBackgroundResource(R.drawable.bt_device);
                mConnectProgressBar.setVisibility(View.GONE);
                mConnectProgressBar.cancelAnimation();
                mDeviceBtn.setVisibility(View.VISIBLE);
                if (mConnectGuideDialog != null) {
                    if (mConnectGuideDialog.isShowing())
                        mConnectGuideDialog.dismiss();
                    if (mConnectGuideDialog.getDeviceListDialog() != null) {
                        mConnectGuideDialog.getDeviceListDialog().dismiss();
                        mConnectGuideDialog.getDeviceListDialog().getAdapter().setShowProgressMac("");
                        mConnectGuideDialog.getDeviceListDialog().getAdapter().notifyDataSetChanged();
                        Timer timer = mConnectGuideDialog.getDeviceListDialog().getTimer();
                        if (timer != null) {
                            timer.cancel();
                            mConnectGuideDialog.getDeviceListDialog().setTimer(null);
                        }
                    }
                }
                if (mDeviceInfoDialog != null && mDeviceInfoDialog.isShowing())
                    mDeviceInfoDialog.setShowModeBarEnable(false);
                if (mCnnFailDialog != null && mCnnFailDialog.isShowing()) {
                    mCnnFailDialog.dismiss();
                }
                // After connecting, the version string is fetched. Strings shorter than 6
                // characters are dropped. Otherwise the last 6 characters are shown, so
                // "ABC123456" shows "123456", and the full string goes to the presenter's hardware
                // version check.
                if (mBinder != null)
                    mBinder.getVersion(new BtCallback(201) {
                        @Override
                        public void callback(Object data, boolean isReceive) {
                            if (isReceive) {
                                String model = (String) data;
                                if (model.length() < 6) return;
                                String shortVersion = model.substring(model.length() - 6, model.length());
                                if (mDeviceInfoDialog != null)
                                    mDeviceInfoDialog.setVersion(shortVersion);
                                presenter.checkHardwareVersion(model, false);
                            }
                        }
                    });
                break;
            case 3:
                // The array holds two values, which are passed on as (lastMemory, sumMemory). The
                // icon is set here only while connected, and getDeviceMemory(int, int) then sets
                // it again by its own equality rule either way.
                memory = (int[]) simpleEvent.getData();
                if (HiBluetoothManager.IS_CONNECT) {
                    if (memory[1] - memory[0] > 0) {
                        mDeviceBtn.setBackgroundResource(R.drawable.bt_device_had_memory);
                    } else {
                        mDeviceBtn.setBackgroundResource(R.drawable.bt_device);
                    }
                }
                getDeviceMemory(memory[0], memory[1]);
                BaseActivity activity = ActivityManager.getInstance().getCurrentActivity();
                if (activity != null) {
                    // The low-memory prompt appears on whichever activity is in front, only when
                    // the first value is exactly 10 or 0, and not in the binder's
                    // online-without-saving mode.
                    if (!mBinder.isOpenOnlineWithoutSaveData()) {
                        if (memory[0] == 10)
                            activity.showLowMemoryDialog(10);
                        else if (memory[0] == 0)
                            activity.showLowMemoryDialog(0);
                    }
                }
                break;
            case 9:
                // On disconnection the failed-state icon is shown. The device info dialog closes
                // unless it is in the middle of a mode change, and any spinner in the device list
                // is cleared.
                dismissProgressDialog();
                mDeviceBtn.setBackgroundResource(R.drawable.bt_device_connect_fail);
                mConnectProgressBar.setVisibility(View.GONE);
                mConnectProgressBar.cancelAnimation();
                mDeviceBtn.setVisibility(View.VISIBLE);
                if (mDeviceInfoDialog != null && mDeviceInfoDialog.isShowing() && !mDeviceInfoDialog.isChangeMode)
                    mDeviceInfoDialog.dismiss();
                if (mCnnFailDialog != null && mCnnFailDialog.isShowing()) {
                    mCnnFailDialog.dismiss();
                }
                if (mConnectGuideDialog != null && mConnectGuideDialog.getDeviceListDialog() != null &&
                        mConnectGuideDialog.getDeviceListDialog().getAdapter() != null && mConnectGuideDialog.getDeviceListDialog().isShowing()) {
                    mConnectGuideDialog.getDeviceListDialog().getAdapter().setShowProgressMac("");
                    mConnectGuideDialog.getDeviceListDialog().getAdapter().notifyDataSetChanged();
                }
                break;
            case 6:
                //更新笔记
                refreshNote();
                // Case 4 fetches user info after login and hides the login tip. Case 5 disconnects
                // the device on logout and shows the tip again unless the user closed it.
                break;
            case 4:
                presenter.getUserInfoOnNet();
                if (mLoginTipLayout != null && mLoginTipLayout.getVisibility() == View.VISIBLE)
                    mLoginTipLayout.setVisibility(View.GONE);
                break;
            case 5:
                if (mBinder != null) mBinder.disconnect();
                if (mLoginTipLayout != null && mLoginTipLayout.getVisibility() == View.GONE && isShowLoginTip)
                    mLoginTipLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void showVerSmsDialog(String phone, int type) {
        // The dialog is created once, but the listener is replaced on each call so it uses the
        // current phone number. Position 0 sends a code and position 1 checks the code passed as
        // data.
        if (mVerSmsDialog == null)
            mVerSmsDialog = new VerSmsDialog(MainActivity.this);
        mVerSmsDialog.getPhoneText().setText(phone);
        // The stored type decides what verSmsResult does after a successful check: 1 sets a login
        // password and 2 unbinds the device.
        mVerSmsDialog.setCurrentType(type);
        mVerSmsDialog.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, Object extra) {
                switch (position) {
                    case 0:
                        presenter.senSmsCode(phone);
                        break;
                    case 1:
                        String smsCode = (String) data;
                        presenter.verSmsCode(phone, smsCode);
                        break;
                }
            }
        });
        mVerSmsDialog.show();
    }

    @Override
    public void unBondMacResult(boolean isSuccess, String error) {
        // After a successful unbind, three device commands run in order, each only after the
        // previous reply arrives: set the device password to the fixed string shown, switch to
        // PUB_MODE, then disconnect and confirm with a toast.
        if (isSuccess) {
            if (mBinder != null) {
                mBinder.setPwd("######", new BtCallback(146) {
                    @Override
                    public void callback(Object data, boolean isReceive) {
                        if (isReceive) {
                            mBinder.setMode(HiBluetoothManager.PUB_MODE, new BtCallback(132) {
                                @Override
                                public void callback(Object data, boolean isReceive) {
                                    if (isReceive) {
                                        mBinder.disconnect();
                                        showToast(getString(R.string.unbind_success));
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    @Override
    public void showUpdateHardwareDialog(boolean enable, String curVersion, String newVersion, String url) {
        if (enable) {
            SimpleMessageDialog confirmDialog = new SimpleMessageDialog(MainActivity.this);
            confirmDialog.getTitleText().setText(getString(R.string.hardware_upgrade));
            // The language resource picks the format arguments: "zh", "zh-r" and "ko" pass both
            // the current and new version, and every other language passes only the new version.
            switch (getString(R.string.language)) {
                case "zh":
                case "zh-r":
                case "ko":
                    confirmDialog.getMsgText().setText(String.format(getString(R.string.update_firmware), curVersion, newVersion));
                    break;
                default:
                    confirmDialog.getMsgText().setText(String.format(getString(R.string.update_firmware), newVersion));
                    break;
            }

            confirmDialog.getLeftText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.getRightText().setText(getResources().getString(R.string.update));
            confirmDialog.getRightText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The update is refused while the known battery level is below 10%. When
                    // mDeviceInfoDialog is null, the check is skipped and the update starts.
                    if (mDeviceInfoDialog != null && mDeviceInfoDialog.getElectricity() < 10) {
                        showToast(String.format(getString(R.string.not_enough_electric), "10%"));
                    } else {
                        // Start, progress, disconnection, success and failure of the firmware
                        // update drive the sync progress dialog. Every ending path drops the link
                        // with disconnectNow and turns IS_AUTO_CONNECT on so the device can
                        // reconnect afterwards.
                        presenter.updateHardware(url, new OTAUtils.OnUpdateHardwareStateChangListener() {
                            @Override
                            public void onDisCnn() {
                                mBinder.disconnectNow();
                                setSynProgressDialogShowEnable(false, false);
                                HiBluetoothManager.IS_AUTO_CONNECT = true;
                            }

                            @Override
                            public void onProgress(int progress) {
                                // OTA progress is already a percentage, so a total of 100 leaves
                                // it unchanged in setSysPacketProgress.
                                setSysPacketProgress(progress, 100);
                            }

                            @Override
                            public void onCnn() {

                            }

                            @Override
                            public void onUpdateBegin() {
                                setSynProgressDialogShowEnable(true, false);
                            }

                            @Override
                            public void onUpdateSuccess() {
                                showToast(getString(R.string.syn_finish));
                                mBinder.disconnectNow();
                                setSynProgressDialogShowEnable(false, false);
                                HiBluetoothManager.IS_AUTO_CONNECT = true;
                            }

                            @Override
                            public void onUpdateFail() {
                                HiBluetoothManager.IS_AUTO_CONNECT = true;
                                showToast(getString(R.string.syn_failure));
                                mBinder.disconnectNow();
                                setSynProgressDialogShowEnable(false, false);
                                HiBluetoothManager.IS_AUTO_CONNECT = true;
                            }
                        });
                        confirmDialog.dismiss();
                    }
                }
            });
            confirmDialog.show();
        }
        if (mDeviceInfoDialog != null) {
            // newVersion must be a decimal integer string here, since Integer.parseInt throws
            // otherwise. This runs even when enable is false.
            mDeviceInfoDialog.setNewVersion(Integer.parseInt(newVersion));
        }
    }

    @Override
    public int getNoteCount() {
        return presenter.getAliveNoteCount();
    }

    @Override
    public void sendNoteSmsCodeResult(boolean isSuccess, String message) {
        if (isSuccess) {
            // Starts the resend countdown only when the code was sent. On failure nothing changes.
            mVerSmsDialog.startReciprocal();
        }
    }

    @Override
    public void verSmsResult(boolean isSuccess, String error) {
        // The branch comes from the type set in showVerSmsDialog. A failed check in either branch
        // clears the input and shows the error tip while keeping the dialog open.
        int type = mVerSmsDialog.getCurrentType();
        switch (type) {
            case 1:
                if (isSuccess) {
                    if (mDeviceInfoDialog != null) {
                        // The password dialog opens only when the device info dialog exists.
                        // Non-null callback data counts as success, and null counts as failure.
                        mDeviceInfoDialog.showSetPwdDialog(1, new OnDataCallBack() {
                            @Override
                            public void onCallBack(Object data) {
                                if (data != null)
                                    showToast(getString(R.string.set_login_pwd_success));
                                else
                                    showToast(getString(R.string.set_login_pwd_fail));
                            }
                        });
                    }

                    mVerSmsDialog.dismiss();
                } else {
                    mVerSmsDialog.getSmsEd().setText("");
                    mVerSmsDialog.getTipText().setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // Unbinding needs a verified code and a connected device. Its MAC address goes to
                // the presenter, and unBondMacResult then resets the device.
                if (isSuccess && mBinder != null && mBinder.getCurrentConnectDevice() != null) {
                    //解绑
                    presenter.unBondPhoneMac(mBinder.getCurrentConnectDevice().getAddress());
                    mVerSmsDialog.dismiss();
                } else {
                    mVerSmsDialog.getSmsEd().setText("");
                    mVerSmsDialog.getTipText().setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public void forgetDevicePwd() {
        // Does nothing unless a device is connected. Otherwise it asks the presenter to look up
        // the phone number for the device's MAC address, with type 1.
        if (mBinder != null && mBinder.getCurrentConnectDevice() != null) {
            String mac = mBinder.getCurrentConnectDevice().getAddress();
            presenter.getMacMobile(mac, 1);
        }
    }

    /**
     * Height of the soft keyboard while it is showing, and 0 after it hides, as updated by the
     * listener set in bindView.
     */
    int keyboardHeight;

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * Gives other classes the device button so they can change its icon, as getDeviceMemory(int,
     * int) does here.
     */
    public SimpleImageButton getDeviceBtn() {
        return mDeviceBtn;
    }
}
