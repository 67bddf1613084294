/*
 * Dialog shown after a connection attempt fails, offering a retry for the device passed to
 * show(BlueDeviceBeen). Retrying marks that device's address as in progress in the linked
 * DeviceListDialog's adapter, asks MainActivity to connect, and closes the dialog. Swiping the
 * SlideTopLayout away also closes it.
 */
package com.lordalix.hinotes.dialog;

import android.view.View;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.been.BlueDeviceBeen;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.widget.SlideTopLayout;

public class CnnFailDialog extends BaseDialog {
    SlideTopLayout mSlideTopLayout;
    BlueDeviceBeen mDevice;
    public CnnFailDialog(BaseActivity context) {
        super(context);
        setContentView(R.layout.dialog_cnn_fail);

        mSlideTopLayout = findViewById(R.id.dg_cnnfail_sll);
        mSlideTopLayout.setOnDismissListener(new SlideTopLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        findViewById(R.id.dg_bt_dra_btrst).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is only updated when both a list dialog and a device are set.
                if(mDeviceListDialog!=null&&mDevice!=null) {
                    mDeviceListDialog.getAdapter().setShowProgressMac(mDevice.getAddress());
                    mDeviceListDialog.getAdapter().notifyDataSetChanged();
                }
                ((MainActivity)activity).connect(mDevice,false);
                dismiss();
            }
        });
        // Tablets get a fixed 523 by 423 size with a card background. Phones span the full window
        // width at a converted height of 379 and slide in from the bottom.
        if (BaseActivity.isPad()) {
            setScreenBaseOnMM(523, 423);
            mSlideTopLayout.setBackgroundResource(R.drawable.bg_card_dialog);
        } else {
            setScreen((int) WindowUtil.WINDOW_WIDTH,
                    DimeUtil.getDpSize(activity, 379));
            setBottomOutStyle();
        }

    }
DeviceListDialog mDeviceListDialog;

    public void setDeviceListDialog(DeviceListDialog deviceListDialog) {
        mDeviceListDialog = deviceListDialog;
    }
    public DeviceListDialog getmDeviceListDialog() {
        return mDeviceListDialog;
    }
    /**
     * The device is stored before showing so the retry button acts on it.
     */
    public void show(BlueDeviceBeen b){
        mDevice=b;
        show();
    }
}
