/*
 * Drives a device-info dialog that reads a connected Bluetooth device's battery and storage,
 * hardware version and bound note, and offers disconnect, sync, format, encryption-mode switching
 * and update actions. Every device request goes through the service binder mBinder, and its
 * BtCallback result writes straight into the views. A mode change runs setPersonalMode or
 * setPubMode, then a password set or verify dialog, then setMode, then reconnect, whose connect
 * status finally restores the switch. During that chain setShowModeBarEnable swaps the switch for
 * a progress bar and makes the dialog non-cancelable. The host activity must be a MainActivity,
 * because many branches cast activity to it.
 */
package com.lordalix.hinotes.dialog;

import android.app.ActionBar;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.github.iielse.switchbutton.SwitchView;
import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.activity.NoteSelectActivity;
import com.lordalix.hinotes.been.BlueDeviceBeen;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.SimpleEvent;
import com.lordalix.hinotes.been.eventbus.DeviceConnectEvent;
import com.lordalix.hinotes.been.netbeen.MacMobile;
import com.lordalix.hinotes.been.netbeen.NetDevice;
import com.lordalix.hinotes.been.netbeen.ONetResult;
import com.lordalix.hinotes.presenter.MainPresenter;
import com.lordalix.hinotes.service.BluetoothDeviceService;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.HiUMEvent;
import com.lordalix.hinotes.util.bluetooth.BtCallback;
import com.lordalix.hinotes.util.bluetooth.ByteUtil;
import com.lordalix.hinotes.util.bluetooth.HiBluetoothManager;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.DeviceStatusView;
import com.lordalix.hinotes.widget.SlideTopLayout;
import com.lordalix.hinotes.widget.itf.OnDataCallBack;
import com.lordalix.hinotes.widget.itf.OnInputListener;

import org.greenrobot.eventbus.EventBus;

public class DeviceInfoDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Binder for all device requests (reads, setMode, setPwd, connect, disconnect); most paths
     * dereference it without a null check, so it must be set before show.
     */
    BluetoothDeviceService.BluetoothDeviceBinder mBinder;
    DeviceStatusView mElectricityView,mRomView;
    TextView mEText,mRText,mDnText,mDcText,mVersionText;

    /**
     * Set to true once a mode change or new password has been accepted and the chain is running;
     * reset to false by show() and by each reconnect result that reaches its status switch.
     */
    public boolean isChangeMode = false;

    SwitchView mEncodeSwitch;

    /**
     * Last battery percentage from getDeviceInfo only; the tap-to-refresh on the battery view
     * updates the display but not this field.
     */
    int mElectricity = 0;

    /**
     * Created lazily in showSetPwdDialog and reused, so its close listener is attached only once.
     */
    PwdSetDialog mPwdSetDialog;

    /**
     * Created lazily by whichever of setPersonalMode or setPubMode runs first, then shared by
     * both; title, tip and input listener are rewritten on each use.
     */
    PwdVerifyDialog mPwdVerifyDialog;

    ProgressBar mModeBar,mClearBar;

    SlideTopLayout mSlideTopLayout;

    ImageView mClearImg;

    TextView mBondNoteText;

    CardView mUpdateTipCard;

    /**
     * @param mode 设备的加密模式
     */
    public DeviceInfoDialog(BaseActivity activity, BluetoothDeviceService.BluetoothDeviceBinder binder, int mode) {
        // The binder is stored before initView so the click listeners created there can use it.
        super(activity);
        this.mBinder = binder;
        setContentView(R.layout.dialog_device_info);
        initView();
        // On pads the dialog gets a fixed size and the rounded background; on phones it is full
        // width, 610dp tall and styled to come in from the bottom.
        if(BaseActivity.isPad()){
            setScreenBaseOnMM(523,701);
            mSlideTopLayout.setBackgroundResource(R.drawable.bg_round_ch_dialog);
        }else {
            setScreen(ActionBar.LayoutParams.MATCH_PARENT,DimeUtil.getDpSize(activity,610));
            setBottomOutStyle();
        }
        // Mode 2 is the state the encryption switch shows as opened; the same test is repeated in
        // show() and setShowModeBarEnable.
        mEncodeSwitch.setOpened(mode == 2);
        initUpdateTextWidth();
    }

    /**
     * 初始化更新按钮的宽度
     * */
    public void initUpdateTextWidth(){
        LinearLayout checked = findViewById(R.id.ll_checked);
        TextView updateText = findViewById(R.id.tv_version_update);
        // Posting defers the measurement until after layout, because before layout getWidth()
        // returns 0 and the max width would be negative.
        checked.post(new Runnable() {
            @Override
            public void run() {
                // The update label may use the row width minus 25dp, so on a 300px-wide row at
                // density 2 it gets at most 250px.
                updateText.setMaxWidth(checked.getWidth()-DimeUtil.getDpSize(activity,25));
            }
        });
    }

    private void initView(){
        mModeBar = findViewById(R.id.pb_mode);
        mBondNoteText = findViewById(R.id.tv_bond_note);
        mElectricityView = getContentView().findViewById(R.id.dv_electricity);
        mRomView = getContentView().findViewById(R.id.dv_rom);
        mElectricityView.setCenterImgResources(R.drawable.pic_battery);
        mRomView.setCenterImgResources(R.drawable.pic_rom);
        mEText = getContentView().findViewById(R.id.tv_e);
        mRText = getContentView().findViewById(R.id.tv_r);
        mDnText = getContentView().findViewById(R.id.tv_dn);
        mDcText = getContentView().findViewById(R.id.tv_dc);
        mEncodeSwitch = getContentView().findViewById(R.id.cb_encode);
        mClearBar = getContentView().findViewById(R.id.pb_clear);
        mClearImg = getContentView().findViewById(R.id.img_clear);
        mSlideTopLayout = findViewById(R.id.slide_top_layout);
        mVersionText = findViewById(R.id.tv_version);
        mUpdateTipCard = findViewById(R.id.ll_version_update);
        mRomView.setEffectStyle(true);
        // A slide-to-dismiss gesture on the top layout goes through this dialog's dismiss(), so
        // the password-set dialog is closed too.
        mSlideTopLayout.setOnDismissListener(new SlideTopLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        getContentView().findViewById(R.id.tv_cnn_device).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_synDNote).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_clear).setOnClickListener(this);
        findViewById(R.id.cb_encode).setOnClickListener(this);
        findViewById(R.id.ll_bond).setOnClickListener(this);
        findViewById(R.id.tv_update_device).setOnClickListener(this);
        findViewById(R.id.tv_version_check).setOnClickListener(this);
        mRomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the storage ring re-reads storage on demand; the logic matches the
                // storage part of getDeviceInfo.
                mBinder.getRom(new BtCallback(143) {
                    @Override
                    public void callback(Object data, boolean success) {
                        if(!success){
                            return;
                        }
                        // The callback data is an int array whose first element is the used amount
                        // and whose second is the total.
                        int[] num = (int[]) data;
                        int useRom = num[0];
                        int sumRom = num[1];
                        // The float division keeps the fraction, e.g. 30/120 gives 0.25, times 100
                        // gives 25. A total of 0 gives NaN (cast to 0) when used is also 0, and
                        // Integer.MAX_VALUE otherwise.
                        int sp = (int) ((useRom/(float)sumRom)*100);
                        mRomView.setProgress(sp);
                        mRText.setText(useRom+"/"+sumRom);
                        // When used equals total, MainActivity's device button gets the
                        // bg_cicule_cnnd background; otherwise it gets bg_circle_cnn.
                        if(useRom == sumRom){
                            ((MainActivity)activity).getDeviceBtn().setBackgroundResource(R.drawable.bg_cicule_cnnd);
                        }else {
                            ((MainActivity)activity).getDeviceBtn().setBackgroundResource(R.drawable.bg_circle_cnn);
                        }
                        // The threshold is strict: 21% keeps the normal icon and color, while 20%
                        // or less switches to pic_rom_low and the second color.
                        if(sp > 20){
                            mRomView.setCenterImgResources(R.drawable.pic_rom);
                            mRomView.setProgressColor(Color.parseColor("#3BD396"));
                        }else {
                            mRomView.setCenterImgResources(R.drawable.pic_rom_low);
                            mRomView.setProgressColor(Color.parseColor("#FF617A"));
                        }
                    }
                });
            }
        });
        mElectricityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the battery ring re-reads the level; unlike getDeviceInfo, this path
                // does not store it in mElectricity.
                mBinder.getElectricity(new BtCallback(142) {
                    @Override
                    public void callback(Object data, boolean success) {
                        if(!success){
                            return;
                        }
                        mElectricityView.setProgress((Integer)data);
                        mEText.setText((Integer)data+"%");
                        // The data is treated as a percentage: 21 keeps pic_battery, while 20 or
                        // less switches to pic_battery_low and the second color.
                        if((Integer)data > 20){
                            mElectricityView.setCenterImgResources(R.drawable.pic_battery);
                            mElectricityView.setProgressColor(Color.parseColor("#3BD396"));
                        }else {
                            mElectricityView.setCenterImgResources(R.drawable.pic_battery_low);
                            mElectricityView.setProgressColor(Color.parseColor("#FF617A"));
                        }
                    }
                });
            }
        });

    }

    /**
     * 刷新绑定笔记的映射
     * */
    public void refreshBondNoteText(){
        // -1 is the default when no note is bound, and it clears the label.
        int noteId = SPUtil.getInt(SPKey.DEFAULT_SYN_NOTE_ID,-1);
        if(noteId  != -1){
            NoteInfo noteInfo = ((MainActivity)activity).getPresenter().getNoteInfoById(noteId);
            // If an id is stored but the presenter no longer finds the note, the label keeps its
            // previous text.
            if(noteInfo != null){
                mBondNoteText.setText(noteInfo.getDesc());
            }
        }else {
            mBondNoteText.setText("");
        }
    }


    /**
     * 获取设备的基础信息
     * */
    public void getDeviceInfo(){

        // Both reads are issued back to back without waiting for each other; each callback updates
        // only its own views and ignores failed reads.
        mBinder.getElectricity(new BtCallback(142) {
            @Override
            public void callback(Object data, boolean success) {
                if(!success){
                    return;
                }
                mElectricityView.setProgress((Integer)data);
                // Cached here so getElectricity can return it later.
                mElectricity = (int) data;
                mEText.setText((Integer)data+"%");
                if((Integer)data > 20){
                    mElectricityView.setCenterImgResources(R.drawable.pic_battery);
                    mElectricityView.setProgressColor(Color.parseColor("#3BD396"));
                }else {
                    mElectricityView.setCenterImgResources(R.drawable.pic_battery_low);
                    mElectricityView.setProgressColor(Color.parseColor("#FF617A"));
                }
            }
        });

        mBinder.getRom(new BtCallback(143) {
            @Override
            public void callback(Object data, boolean success) {
                if(!success){
                    return;
                }
                int[] num = (int[]) data;
                int useRom = num[0];
                int sumRom = num[1];
                int sp = (int) ((useRom/(float)sumRom)*100);
                mRomView.setProgress(sp);
                mRText.setText(useRom+"/"+sumRom);
                if(sp > 20){
                    mRomView.setCenterImgResources(R.drawable.pic_rom);
                    mRomView.setProgressColor(Color.parseColor("#3BD396"));
                }else {
                    mRomView.setCenterImgResources(R.drawable.pic_rom_low);
                    mRomView.setProgressColor(Color.parseColor("#FF617A"));
                }
                // Here the device button background is set after the icon and color, the reverse
                // of the tap handler's order; the result is the same.
                if(useRom == sumRom){
                    ((MainActivity)activity).getDeviceBtn().setBackgroundResource(R.drawable.bg_cicule_cnnd);
                }else {
                    ((MainActivity)activity).getDeviceBtn().setBackgroundResource(R.drawable.bg_circle_cnn);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cnn_device:{
                // The auto-connect flag on the network device record is cleared only when a user
                // is logged in and a device is connected, and the address is read before
                // disconnect is called.
                if(MyApplication.getUSERINFO() != null && mBinder != null && mBinder.getCurrentConnectDevice() != null){
                    NetDevice netDevice =MyApplication.getInstance().getDeviceManager().getDevice(mBinder.getCurrentConnectDevice().getAddress());
                    if(netDevice != null){
                        netDevice.isAutoConnect = false;
                    }
                }
                // Event 9 carries a DeviceConnectEvent(false) so subscribers learn the device was
                // disconnected by the user; reconnect posts event 9 without data.
                SimpleEvent simpleEvent = new SimpleEvent(9);
                simpleEvent.setData(new DeviceConnectEvent(false));
                EventBus.getDefault().post(simpleEvent);
                // The disconnect is sent first, then the connect-animation dialog is shown and
                // this dialog closes.
                mBinder.disconnect();
                activity.showCnnAnimDialog(false,null);
                dismiss();
                break;
            }
            case R.id.tv_synDNote:{
                // With no notes there is nothing to sync, so a toast is shown and the return skips
                // both the offline sync and the analytics event.
                if(((MainActivity)activity).getNoteCount() == 0){
                    activity.showToast(activity.getString(R.string.toast_no_need_syn_note));
                    return;
                }
                ((MainPresenter)activity.getPresenter()).getOfflineData(false);
                HiUMEvent.event(HiUMEvent.KEY_SYN_COUNT);
                break;
            }
            case R.id.tv_clear:{
                // The confirmation dialog is fully wired before the storage check below decides
                // whether it or the no-need dialog is shown.
                final SimpleMessageDialog messageDialog = new SimpleMessageDialog(activity);
                messageDialog.getTitleText().setText(activity.getResources().getString(R.string.format));
                messageDialog.getMsgText().setText(activity.getResources().getString(R.string.clear_data_msg));
                messageDialog.getLeftText().setText(activity.getResources().getString(R.string.cancel));
                messageDialog.getRightText().setText(activity.getResources().getString(R.string.confirm));
                messageDialog.getLeftText().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                    }
                });
                messageDialog.getRightText().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On confirm, the clear icon is swapped for a spinner until the clear
                        // callback returns.
                        messageDialog.dismiss();
                        mClearImg.setVisibility(View.GONE);
                        mClearBar.setVisibility(View.VISIBLE);
                        // The callback re-reads battery and storage whether or not the clear
                        // succeeded; only success shows the toast, and the spinner is hidden in
                        // both cases.
                        mBinder.clearAllCache(new BtCallback(140) {
                            @Override
                            public void callback(Object data, boolean success) {
                                getDeviceInfo();
                                if(success){
                                    activity.showToast(activity.getString(R.string.format_success));
                                }
                                mClearImg.setVisibility(View.VISIBLE);
                                mClearBar.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                // This relies on mRText already holding an "a/b" string filled by a storage read
                // or initMemory; with no slash, index 1 does not exist and the parse fails.
                String[] romText = mRText.getText().toString().split("/");
                // The second number minus the first must be positive: "40/100" gives 60 and asks
                // to confirm the format, while "100/100" gives 0 and shows the no-need dialog.
                if(Integer.parseInt(romText[1]) - Integer.parseInt(romText[0]) > 0){
                    messageDialog.show();
                }else {
                    SimpleMessageDialog noNeedNoteDialog = new SimpleMessageDialog(activity);
                    noNeedNoteDialog.getTitleText().setText(activity.getResources().getString(R.string.format));
                    noNeedNoteDialog.getMsgText().setText(activity.getResources().getString(R.string.toast_no_need_format));
                    noNeedNoteDialog.getSingleButtonMode().setText(activity.getResources().getString(R.string.note));
                    noNeedNoteDialog.getSingleButtonMode().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noNeedNoteDialog.dismiss();
                        }
                    });
                    noNeedNoteDialog.show();
                }
                break;
            }
            case R.id.cb_encode:{
                // An opened switch leads to setPersonalMode and a closed one to setPubMode; in
                // both cases the progress bar replaces the switch first.
                if(mEncodeSwitch.isOpened()){
                    BlueDeviceBeen deviceBeen = mBinder.getCurrentConnectDevice();
                    this.setShowModeBarEnable(true);
                    // With no connected device the bar is hidden again, which also resets the
                    // switch from the binder's mode.
                    if(deviceBeen == null){
                        this.setShowModeBarEnable(false);
                        return;
                    }
                    setPersonalMode(deviceBeen);
                }else {
                    this.setShowModeBarEnable(true);
                    setPubMode();
                }
                HiUMEvent.event(HiUMEvent.KEY_ENCODE);
                break;
            }
            case R.id.ll_bond:{//点击绑定笔记
                // With no bound note stored, a prompt is shown first and note selection opens with
                // -1; otherwise selection opens preselecting the stored id.
                if(SPUtil.getInt(SPKey.DEFAULT_SYN_NOTE_ID,-1) == -1){
                    final SimpleMessageDialog synBindDialog = new SimpleMessageDialog(activity);
                    synBindDialog.getTitleText().setText(activity.getString(R.string.message_text));
                    synBindDialog.getMsgText().setText(activity.getString(R.string.message_content));
                    synBindDialog.getLeftText().setText(activity.getString(R.string.cancel));
                    synBindDialog.getLeftText().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            synBindDialog.dismiss();
                        }
                    });
                    synBindDialog.getRightText().setText(activity.getString(R.string.bt_bond));
                    synBindDialog.getRightText().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NoteSelectActivity.startNoteSelectActivityForResult(activity,activity.getString(R.string.note),-1);
                            synBindDialog.dismiss();
                        }
                    });
                    synBindDialog.show();
                }else {
                    NoteSelectActivity.startNoteSelectActivityForResult(activity,activity.getString(R.string.note),SPUtil.getInt(SPKey.DEFAULT_SYN_NOTE_ID,-1));
                }
                // The event is logged on every tap, including when the prompt is later cancelled.
                HiUMEvent.event(HiUMEvent.KEY_CHANGE_A_NOTE);
                break;
            }
            case R.id.tv_version_check:{//检查更新
                // The dash string in the version label means no numeric version has been set, so
                // the check is skipped; otherwise the label text is passed as the current version.
                if(mVersionText.getText().equals("------")){
                    return;
                }
                ((MainActivity)activity).getPresenter().checkHardwareVersion(mVersionText.getText().toString(),true);
                break;
            }
            case R.id.tv_update_device:{//设备更新
                // The update flow starts from a MAC-to-mobile lookup on the connected address,
                // called with the integer 2, and runs only while a device is connected.
                if(mBinder != null && mBinder.getCurrentConnectDevice() != null) {
                    ((MainActivity) activity).getPresenter().getMacMobile(mBinder.getCurrentConnectDevice().getAddress(), 2);
                }
                break;
            }
        }
    }

    /**
     * 设置模式设置栏是否显示
     * @param isShow 为true时显示模式进度条, false时隐藏
     * */
    public void setShowModeBarEnable(boolean isShow){
        // The bar and the switch are never shown together; showing the bar hides the switch and
        // the reverse.
        if(isShow){
            mModeBar.setVisibility(View.VISIBLE);
            mEncodeSwitch.setVisibility(View.GONE);
        }else {
            mModeBar.setVisibility(View.GONE);
            mEncodeSwitch.setVisibility(View.VISIBLE);
            // On hide, the switch is reset from MainActivity's binder mode, which undoes a toggle
            // the user made if the mode change did not take effect.
            if(((MainActivity)activity).getBinder() != null){
                //给加密开关状态进行恢复
                mEncodeSwitch.setOpened(((MainActivity)activity).getBinder().getMode() == 2);
            }
        }
        //设置当前dialog是否可以被取消,模式栏显示时不能取消
        setCancelable(!isShow);
    }

    /**
     * 修改为私密模式的提示
     * */
    public void setPersonalMode(final BlueDeviceBeen deviceBeen ){
        // Already in mode 2, so nothing needs changing; the bar is hidden and the switch restored.
        if(mBinder.getMode() == 2){
            this.setShowModeBarEnable(false);
            return;
        }
        // The stored password is read from the device first, because whether one exists decides
        // between the set and verify flows.
        mBinder.getPwd(new BtCallback(147) {
            @Override
            public void callback(Object data, boolean success) {
                final byte[] pwdByte = (byte[]) data;
                // If the read fails, the flow ends in the else branch below by hiding the bar.
                if(success){
                    //验证当前设备是否没有设置过密码
                    int one = ByteUtil.byteToUnsignedInteger(pwdByte[3]);
                    int two = ByteUtil.byteToUnsignedInteger(pwdByte[4]);
                    int three = ByteUtil.byteToUnsignedInteger(pwdByte[5]);
                    int four = ByteUtil.byteToUnsignedInteger(pwdByte[6]);
                    int five = ByteUtil.byteToUnsignedInteger(pwdByte[7]);
                    int six = ByteUtil.byteToUnsignedInteger(pwdByte[8]);
                    if(one == 0 && two == 0 && three == 0 && four == 0 && five == 0 && six == 0){
                        // If all six bytes read as zero, the set-password dialog opens in mode 2,
                        // and its callback returns the new password or null.
                        showSetPwdDialog(2, new OnDataCallBack() {
                            @Override
                            public void onCallBack(Object data) {
                                // A null result means setting the password failed; the switch is
                                // closed and the bar hidden.
                                if(data != null){
                                    deviceBeen.setPassWord((String) data);
                                    boundDevice(deviceBeen);
                                    // After the password is saved, the device is registered with
                                    // the server, then switched to PRI_MODE.
                                    mBinder.setMode(HiBluetoothManager.PRI_MODE, new BtCallback(132) {
                                        @Override
                                        public void callback(Object data, boolean success) {
                                            if(success){
                                                deviceBeen.setAutoConnect(false);
                                                // Auto-connect is turned off on the bean before
                                                // reconnecting, and the count of 0 allows a single
                                                // connect attempt with no retry.
                                                reconnect(deviceBeen,true,0);
                                            }else {
                                                activity.showToast(activity.getResources().getString(R.string.set_mode_fail));
                                                setShowModeBarEnable(false);
                                            }
                                        }
                                    });
                                }else {
                                    mEncodeSwitch.setOpened(false);
                                    setShowModeBarEnable(false);
                                }
                            }
                        });
                    }else {
                        // The forget and close listeners are attached only when the shared verify
                        // dialog is first built, and both hide the progress bar.
                        if(mPwdVerifyDialog == null){
                            mPwdVerifyDialog = new PwdVerifyDialog(activity);
                            mPwdVerifyDialog.getForgetText().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setShowModeBarEnable(false);
                                    ((MainActivity)activity).forgetDevicePwd();
                                    mPwdVerifyDialog.dismiss();
                                }
                            });
                            mPwdVerifyDialog.setOnUserCloseListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setShowModeBarEnable(false);
                                }
                            });
                        }
                        mPwdVerifyDialog.setTitle(activity.getResources().getString(R.string.content));
                        mPwdVerifyDialog.setGrayTipText();
                        mPwdVerifyDialog.getTipText().setText(activity.getResources().getString(R.string.content_please_pwd));
                        mPwdVerifyDialog.show();
                        // The dialog is shown before the input listener is set, and each call
                        // replaces the listener, so only this call's pwdByte is compared.
                        mPwdVerifyDialog.getPwdEd().setOnInputListener(new OnInputListener() {
                            @Override
                            public void onInputFinished(String s) {
                                // The typed password is encoded by the binder into at least six
                                // bytes, and these are compared with bytes 3 to 8 read from the
                                // device at the start of this flow.
                                byte[] code = mBinder.encodePwd(s);
                                //验证密码是否正确
                                if(pwdByte[3] == code[0] && pwdByte[4] == code[1] && pwdByte[5] == code[2] && pwdByte[6] == code[3] && pwdByte[7] == code[4] && pwdByte[8] == code[5]){
                                    mPwdVerifyDialog.dismiss();
                                    // Marked before setMode so the dialog state shows a mode
                                    // change is in progress while the switch waits.
                                    isChangeMode = true;
                                    mBinder.setMode(HiBluetoothManager.PRI_MODE, new BtCallback(132) {
                                        @Override
                                        public void callback(Object data, boolean success) {
                                            if(success){
                                                deviceBeen.setPassWord(s);
                                                deviceBeen.setAutoConnect(false);
                                                // With a count of 1, reconnect may retry once after
                                                // a failed connect.
                                                reconnect(deviceBeen,true,1);
                                            }else {
                                                activity.showToast(activity.getResources().getString(R.string.set_mode_fail));
                                                setShowModeBarEnable(false);
                                            }
                                        }
                                    });
                                }else {

                                    // On a wrong entry the tip turns red and the field is cleared,
                                    // but the dialog stays open for another try; the bar is hidden
                                    // meanwhile.
                                    mPwdVerifyDialog.setRedTipText();
                                    mPwdVerifyDialog.getTipText().setText(activity.getResources().getString(R.string.pwd_error_hint));
                                    mPwdVerifyDialog.getPwdEd().setText("");
                                    setShowModeBarEnable(false);
                                }
                            }
                        });
                    }
                }else {
                    setShowModeBarEnable(false);
                }
            }
        });
    }


    /**
     * 修改为公共模式
     * */
    public void setPubMode(){
        // Already in mode 1, so the bar is hidden and nothing is sent.
        if(mBinder.getMode() == 1){
            this.setShowModeBarEnable(false);
            return;
        }
        if(mPwdVerifyDialog == null){
            mPwdVerifyDialog = new PwdVerifyDialog(activity);
            mPwdVerifyDialog.getForgetText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setShowModeBarEnable(false);
                    ((MainActivity)activity).forgetDevicePwd();
                    mPwdVerifyDialog.dismiss();
                }
            });
            mPwdVerifyDialog.setOnUserCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setShowModeBarEnable(false);
                }
            });
        }
        mPwdVerifyDialog.setTitle(activity.getResources().getString(R.string.to_pub_mode_hint));
        mPwdVerifyDialog.setGrayTipText();
        mPwdVerifyDialog.getTipText().setText(activity.getResources().getString(R.string.to_pub_mode_verify_pwd));
       // The device is captured now, so the later reconnect uses the device connected at the time
       // of the request.
       final BlueDeviceBeen deviceBeen = mBinder.getCurrentConnectDevice();

        // Unlike setPersonalMode, the stored password is read again from the device on each entry,
        // so each attempt compares against a fresh reply.
        mPwdVerifyDialog.getPwdEd().setOnInputListener(new OnInputListener() {
            @Override
            public void onInputFinished(final String s) {
                mBinder.getPwd(new BtCallback(147) {
                    @Override
                    public void callback(Object data, boolean success) {
                        if(success){
                            byte[] pwdByte = (byte[]) data;
                            byte[] code = mBinder.encodePwd(s);
                            //验证密码是否正确
                            if(pwdByte[3] == code[0] && pwdByte[4] == code[1] && pwdByte[5] == code[2] && pwdByte[6] == code[3] && pwdByte[7] == code[4] && pwdByte[8] == code[5]){
                                // The verify dialog is dismissed right after setMode is sent,
                                // before its result arrives.
                                isChangeMode = true;
                                mBinder.setMode(HiBluetoothManager.PUB_MODE, new BtCallback(132) {
                                    @Override
                                    public void callback(Object data, boolean success) {
                                        if(success){
                                            // Going public keeps the password and auto-connect
                                            // flags on the bean as they are and allows one retry.
                                            reconnect(deviceBeen,false,1);
                                        }else {
                                            // If the switch to public fails, the switch is
                                            // reopened after the bar is hidden, because hiding
                                            // resets it from MainActivity's binder mode.
                                            setShowModeBarEnable(false);
                                            mEncodeSwitch.setOpened(true);
                                        }
                                    }
                                });
                                mPwdVerifyDialog.dismiss();
                            }else {
                                // A wrong entry clears the field and keeps the dialog and progress
                                // bar visible, so the dialog stays non-cancelable until a correct
                                // entry or a close.
                                mPwdVerifyDialog.setRedTipText();
                                mPwdVerifyDialog.getTipText().setText(activity.getResources().getString(R.string.pwd_error_hint));
                                mPwdVerifyDialog.getPwdEd().setText("");
                            }
                        }else {
                            setShowModeBarEnable(false);
                        }

                    }
                });
            }
        });
        mPwdVerifyDialog.show();
    }

    /**
     * Looks up which mobile the device's MAC is registered to, and uploads the device when no
     * owner is found.
     */
    public void boundDevice(final BlueDeviceBeen deviceBeen){
         ((MainActivity)activity).getPresenter().getMacMobile(deviceBeen.getAddress(), new OnDataCallBack() {
             @Override
             public void onCallBack(Object data) {
                 if(data != null){
                     // The upload runs when no user is logged in, or the lookup returned no data
                     // or no mobile; a null lookup result skips it entirely.
                     ONetResult<MacMobile> macMobileONetResult = (ONetResult<MacMobile>) data;
                     //判断当前设备是否已被绑定
                     if(MyApplication.getUSERINFO() == null || macMobileONetResult.getData() == null || macMobileONetResult.getData().getMobile() == null){
                         ((MainActivity)activity).getPresenter().uploadDevice(deviceBeen, new OnDataCallBack() {
                             @Override
                             public void onCallBack(Object data) {
                                 if(data != null) {
                                     ONetResult<Boolean> result = (ONetResult<Boolean>) data;
                                     if (result.isSuccess()) {
                                     }
                                 }
                             }
                         });
                     }
                 }
             }
         });
    }



    @Override
    public void show() {
        // Each show starts from a clean state: no mode change pending, switch visible, and the
        // bound-note label refreshed.
        isChangeMode = false;
        setShowModeBarEnable(false);
        refreshBondNoteText();
        // A finishing activity cannot host a dialog, so showing and reading the device are skipped
        // entirely.
        if(!activity.isFinishing()){
            super.show();
            getDeviceInfo();
            // The switch is set from this dialog's binder after the earlier reset, which used
            // MainActivity's binder.
            if(mBinder.getMode() == 2){
                mEncodeSwitch.setOpened(true);
            }else {
                mEncodeSwitch.setOpened(false);
            }
        }
    }

    /**
     * 重连设备
     * @param isPer true为切换为私密模式
     * @param count 重连次数
     * */
    public void reconnect(final BlueDeviceBeen deviceBeen, final boolean isPer, final int count){

        // A null device cannot be reconnected, so the bar is hidden and the link dropped.
        if(deviceBeen != null){
            // The BtCallback constructor takes 16 and Integer(1) here, and the callback receives a
            // connect status as an Integer or null.
            mBinder.connect(deviceBeen, new BtCallback(16,new Integer(1)) {
                @Override
                public void callback(Object data, boolean success) {
                    int status;
                    // A null status is treated as a failed connect (0), except that if
                    // HiBluetoothManager reports a connection already exists, handling stops
                    // there.
                    if(data == null){
                        status = 0;
                        setShowModeBarEnable(false);
                        if(HiBluetoothManager.IS_CONNECT)
                            return;
                    }else {
                        status = (int) data;
                    }
                    // Cleared before the switch, so every status ends the pending mode change.
                    isChangeMode = false;
                    switch (status){
                        case 0:
                            // Each failed connect retries with count-1; with count 1 there are two
                            // attempts, and after the last failure the dialog closes and the
                            // reconnect dialog opens.
                            if(count > 0){
                                reconnect(deviceBeen,isPer,count -1);
                            }else {
                                setShowModeBarEnable(false);
                                dismiss();
                                mBinder.disconnect();
                                ((MainActivity)activity).showReCnnDialog(deviceBeen);
                            }
                            break;
                        // Status 1 means the device came back in the mode the switch shows as
                        // closed; status 2 means the mode it shows as opened. Both refresh battery
                        // and storage.
                        case 1:
                            setShowModeBarEnable(false);
                            mEncodeSwitch.setOpened(false);
                            getDeviceInfo();
                            break;
                        case 2:
                            setShowModeBarEnable(false);
                            mEncodeSwitch.setOpened(true);
                            getDeviceInfo();
                            break;
                        // Status -1 drops the link, closes the dialog and posts event 9 with no
                        // data attached.
                        case -1:
                            setShowModeBarEnable(false);
                            mBinder.disconnect();
                            dismiss();
                            SimpleEvent simpleEvent = new SimpleEvent(9);
                            EventBus.getDefault().post(simpleEvent);
                            break;
                        // Any other status only restores the switch.
                        default:
                            setShowModeBarEnable(false);
                            break;
                    }
                }
            });
        }else {
            setShowModeBarEnable(false);
            mBinder.disconnect();
        }

    }



    /**
     * Fills the storage ring from values supplied by the caller, using the same percentage and 20%
     * rule as the read callbacks but leaving the device button alone.
     */
    public void initMemory(int use, int sumRom){
        // For example, use 50 and sumRom 200 give 25%, which keeps the normal icon.
        int sp = (int) ((use/(float)sumRom)*100);
        mRomView.setProgress(sp);
        mRText.setText(use+"/"+sumRom);
        if(sp > 20){
            mRomView.setCenterImgResources(R.drawable.pic_rom);
            mRomView.setProgressColor(Color.parseColor("#3BD396"));
        }else {
            mRomView.setCenterImgResources(R.drawable.pic_rom_low);
            mRomView.setProgressColor(Color.parseColor("#FF617A"));
        }
    }


    /**
     * Asks the user for a new password, writes it with setPwd, and reports the password or null to
     * callBack once the device answers.
     */
    public void showSetPwdDialog(int mode, final OnDataCallBack callBack){
        // The close listener is attached only once, on first creation, and hides the progress bar
        // when the user backs out.
        if(mPwdSetDialog == null){
            mPwdSetDialog = new PwdSetDialog(activity);
            mPwdSetDialog.setOnUserCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setShowModeBarEnable(false);
                }
            });
        }
        // Replaced on every call so the callBack from this call receives the result.
        mPwdSetDialog.setOnPwdInputListener(new PwdSetDialog.OnPwdInputListener() {
            @Override
            public void onPwdInput(final String pwd) {
                mBinder.setPwd(pwd, new BtCallback(146) {
                    @Override
                    public void callback(Object data, boolean success) {
                        // On success the password is also stored on the currently connected bean,
                        // which may be a different object from the caller's, so both copies stay
                        // in step.
                        if(success){
                            isChangeMode = true;
                            BlueDeviceBeen deviceBeen = mBinder.getCurrentConnectDevice();
                            if(deviceBeen != null){
                                deviceBeen.setPassWord(pwd);
                            }
                            callBack.onCallBack(pwd);
                            mPwdSetDialog.dismiss();
                        }else {
                            // A failed write reports null, which callers treat as cancelled, and
                            // then shows an error toast.
                            callBack.onCallBack(null);
                            activity.showToast(activity.getResources().getString(R.string.set_password_error));
                            mPwdSetDialog.dismiss();
                        }
                    }
                });

            }
        });
        // The mode argument is passed through to the set dialog; setPersonalMode passes 2.
        mPwdSetDialog.show(mode);
    }

    public void dismissSetPwdDialog(){
        if(mPwdSetDialog != null){
            mPwdSetDialog.dismiss();
        }
    }

    @Override
    public void dismiss() {
        // The child password dialog is closed as well, so it cannot stay on screen after this
        // dialog has gone.
        super.dismiss();
        dismissSetPwdDialog();
    }

    /**
     * 设置当前的硬件版本号
     * */
    public void setVersion(String version){
        // A new version resets the update tip; setNewVersion decides afterwards whether to show it
        // again.
        mVersionText.setText(version);
        mUpdateTipCard.setVisibility(View.GONE);
    }

    public void setNewVersion(int version){
        // The label must hold plain digits when it is not the dash string, since it is parsed as
        // an int; for example "105" against 106 shows the tip, while against 105 it does not.
        if(!mVersionText.getText().toString().equals("------")){
            if(version > Integer.parseInt(mVersionText.getText().toString())){
                mUpdateTipCard.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns 0 until the first successful getDeviceInfo battery read.
     */
    public int getElectricity() {
        return mElectricity;
    }
}
