/*
 * Presents a connection guide with two choices. The Bluetooth choice shows a DeviceListDialog that
 * shares the service binder. The scan choice switches off auto-connect, drops the current
 * connection and opens the scan-code screen. Above them, a looping three-image banner, picked by
 * the lang string resource, opens a store page in the browser and logs analytics events when
 * tapped. The banner starts in show() and stops in the dismiss listener, and sliding the top
 * layout away also dismisses the dialog.
 */
package com.lordalix.hinotes.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lordalix.hinotes.HiConfig;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.activity.ScanCodeActivity;
import com.lordalix.hinotes.adapter.ImageAdapter;
import com.lordalix.hinotes.service.BluetoothDeviceService;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.HiUMEvent;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.util.bluetooth.HiBluetoothManager;
import com.lordalix.hinotes.util.cache.SPKey;
import com.lordalix.hinotes.util.cache.SPUtil;
import com.lordalix.hinotes.widget.SlideTopLayout;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class ConnectGuideDialog extends BaseDialog implements View.OnClickListener {

    Banner mBanner;
    SlideTopLayout mSlideTopLayout;

    /**
     * Created lazily by either onClick or getDeviceListDialog and then reused, so both paths share
     * one instance.
     */
    DeviceListDialog mDeviceListDialog;
    /**
     * Only passed on to DeviceListDialog; this class makes no calls on it.
     */
    BluetoothDeviceService.BluetoothDeviceBinder mBinder;

    public ConnectGuideDialog(BaseActivity activity, BluetoothDeviceService.BluetoothDeviceBinder binder) {
        super(activity);
        mBinder = binder;
        setContentView(R.layout.dialog_connect_guide);


        findViewById(R.id.dialog_connect_guide_bluetooth).setOnClickListener(this);
        findViewById(R.id.dialog_connect_guide_scan).setOnClickListener(this);

        mSlideTopLayout = findViewById(R.id.dialog_connect_guide_slide);
        mSlideTopLayout.setOnDismissListener(new SlideTopLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });

        // Pads get a fixed millimetre-based window with a background image; phones get full width,
        // 324 dp tall, with the bottom slide style.
        if (BaseActivity.isPad()) {
            setScreenBaseOnMM(523, 423);
            mSlideTopLayout.setBackgroundResource(R.mipmap.dialog_bg);
        } else {
            setScreen((int) WindowUtil.WINDOW_WIDTH, DimeUtil.getDpSize(this.activity, 324));
            setBottomOutStyle();
        }

        mBanner = findViewById(R.id.dialog_connect_guide_banner);

        List<Integer> listRes = new ArrayList<>();

        // A lang value of "zh" or "zh-r" selects images 1 to 3; any other value selects images 4
        // to 6.
        if (activity.getString(R.string.lang).equals("zh") || activity.getString(R.string.lang).equals("zh-r")) {
            listRes.add(R.mipmap.banner_tablet_1);
            listRes.add(R.mipmap.banner_tablet_2);
            listRes.add(R.mipmap.banner_tablet_3);
        } else {
            listRes.add(R.mipmap.banner_tablet_4);
            listRes.add(R.mipmap.banner_tablet_5);
            listRes.add(R.mipmap.banner_tablet_6);
        }

        ImageAdapter imageAdapter = new ImageAdapter(this.activity, listRes);
        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data, Object extra) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url;
                // Positions 0 and 1 open the product page, while position 2 and any other value
                // open the store front; HiConfig.isForeign picks which of the two site sets is
                // used.
                switch (position) {
                    case 0:
                    case 1:
                        content_url = Uri.parse(HiConfig.isForeign ?
                                "https://store.penvendor.example/eu/products/note-tablet" :
                                "https://www.penvendor-cn.example/shuweiban/note-tablet.html"
                        );
                        break;
                    case 2:
                    default:
                        content_url = Uri.parse(HiConfig.isForeign ? "https://store.penvendor.example/" : "https://www.penvendor-cn.example/");
                        break;
                }
                HiUMEvent.event("GoToStore", HiConfig.isForeign ? "Foreign" : "Domestic");
                intent.setData(content_url);
                activity.startActivity(intent);

                HiUMEvent.event(HiUMEvent.KEY_BANNER);

                // The IS_SEND preference makes the two count events fire only on the first banner
                // tap ever stored; later taps skip them.
                if (!SPUtil.getBoolean(SPKey.IS_SEND, false)) {
                    SPUtil.putBoolean(SPKey.IS_SEND, true);
                    HiUMEvent.event(HiUMEvent.KEY_DEVICE_COUNT);
                    HiUMEvent.event(HiUMEvent.KEY_CNN_SUCCESS);

                }

            }
        });

        mBanner.setIndicator(new CircleIndicator(this.activity));
        mBanner.setAdapter(imageAdapter);
        // Pages advance every 4000 ms while the banner is running.
        mBanner.setLoopTime(4000);


        // Stops the loop timer while hidden; show() starts it again on the next display.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mBanner != null) mBanner.stop();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_connect_guide_bluetooth:
                if (mDeviceListDialog == null) {
                    mDeviceListDialog = new DeviceListDialog(activity, mBinder);
                }
                HiUMEvent.event(HiUMEvent.KEY_BLUETOOTH_CNN);
                // The list dialog is shown before this guide is dismissed; it is a separate
                // dialog, so it stays on screen.
                mDeviceListDialog.show();
                dismiss();
                break;
            case R.id.dialog_connect_guide_scan:
                // This branch requires the host to be a MainActivity, because the cast throws
                // otherwise. Auto-connect is turned off and any live connection is dropped before
                // the scanner opens.
                HiBluetoothManager.IS_AUTO_CONNECT = false;
                if (((MainActivity) activity).getBinder() != null) {
                    ((MainActivity) activity).getBinder().disconnectNow();
                }
                ScanCodeActivity.startScanCodeActivityForResult(activity);
                dismiss();
                HiUMEvent.event(HiUMEvent.KEY_SCAN_CNN);
                break;
        }
    }

    /**
     * Returns the shared list dialog, creating it here if the Bluetooth button has not already
     * done so.
     */
    public DeviceListDialog getDeviceListDialog() {
        if (mDeviceListDialog == null) {
            mDeviceListDialog = new DeviceListDialog(activity, mBinder);
        }
        return mDeviceListDialog;
    }


    @Override
    public void show() {
        // Restarts the banner loop that the dismiss listener stopped, then shows the dialog.
        if (mBanner != null) {
            mBanner.start();
        }
        super.show();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
