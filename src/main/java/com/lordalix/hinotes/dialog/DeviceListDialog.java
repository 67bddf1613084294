/*
 * Lists nearby Bluetooth devices found through the BluetoothDeviceService binder and starts a
 * connection when one is tapped. Scanning starts from show() or from the scan button. The rotating
 * scan button doubles as the running indicator, and the scan's end() callback stops it. A tapped
 * device shows a progress marker, keyed by its address in the adapter, which a 10-second timer or
 * other code clears; while the marker is set, further taps only show a toast. Dismissing the
 * dialog stops the scanner.
 */
package com.lordalix.hinotes.dialog;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.adapter.DeviceConnectAdapter;
import com.lordalix.hinotes.been.BlueDeviceBeen;
import com.lordalix.hinotes.service.BluetoothDeviceService;
import com.lordalix.hinotes.util.DimeUtil;
import com.lordalix.hinotes.util.WindowUtil;
import com.lordalix.hinotes.widget.SimpleImageButton;
import com.lordalix.hinotes.widget.SlideTopLayout;
import com.lordalix.hinotes.widget.itf.DeviceScanCallback;
import com.lordalix.hinotes.widget.itf.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceListDialog extends BaseDialog implements View.OnClickListener{
    /**
     * Set to true by the posted UI reset and back to false in the scan's end() callback; show()
     * checks it so it does not start a second scan.
     */
    boolean isStartScan=false;
    RecyclerView mDeviceList;
    DeviceConnectAdapter mAdapter;
    List<BlueDeviceBeen> mData;
    SimpleImageButton mScanBtn;
    SlideTopLayout mSlideTopLayout;
    BluetoothDeviceService.BluetoothDeviceBinder mBinder;
    /**
     * Timeout timer for the current connection attempt; getTimer and setTimer also expose it.
     */
    Timer mTimer;


    public DeviceListDialog(BaseActivity activity, BluetoothDeviceService.BluetoothDeviceBinder mBinder) {
        super(activity);
        this.mBinder=mBinder;
        setContentView(R.layout.dialog_device_list);
        initView();
        // Pads use a fixed setScreenBaseOnMM size with a card background; phones get full window
        // width and 428dp height, with the bottom-out style.
        if(activity.isPad()){
            setScreenBaseOnMM(523,423);
            mSlideTopLayout.setBackgroundResource(R.drawable.bg_card_dialog);
        }else {
            setBottomOutStyle();
            setScreen((int)(WindowUtil.WINDOW_WIDTH), DimeUtil.getDpSize(activity,428));
        }
    }
    private void initView(){
        mScanBtn=findViewById(R.id.scan_btn);
        mSlideTopLayout=findViewById(R.id.slide_top_layout);
        mScanBtn.setOnClickListener(this);
        mSlideTopLayout.setOnDismissListener(new SlideTopLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        mDeviceList=getContentView().findViewById(R.id.device_list);
        mData=new ArrayList<>();
        mAdapter=new DeviceConnectAdapter(activity,mData);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object obj, Object obj1) {

                // A non-empty progress address means a connection is pending, so further taps are
                // refused until it is cleared.
                if(!mAdapter.getShowProgressMac().equals("")){
                    activity.showToast(activity.getResources().getString(R.string.connecting));
                    return;
                }
                // If a timer is already held, it is cancelled and cleared here and no new timeout
                // is started for this tap; a 10-second timeout is scheduled only when no timer is
                // held.
                if(mTimer!=null){
                    mTimer.cancel();
                    mTimer=null;
                }else{

                    Timer scanTimer=new Timer();
                    scanTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            //超过10秒还没有连接上,取消进度条显示
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    scanTimer.cancel();
                                    mTimer=null;
                                    if(!mAdapter.getShowProgressMac().equals("")){
                                        mAdapter.setShowProgressMac("");
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

                        }
                    },10*1000);


                    mTimer=scanTimer;
                }
                // Marks the tapped device as connecting, clears any stored password and asks
                // MainActivity to connect; the cast requires the host to be a MainActivity.
                mAdapter.setShowProgressMac(((BlueDeviceBeen)obj).getAddress());
                mAdapter.notifyDataSetChanged();
                ((BlueDeviceBeen)obj).setPassWord(null);
                ((MainActivity)activity).connect(((BlueDeviceBeen)obj),false);
            }
        });
        mDeviceList.setLayoutManager(new LinearLayoutManager(activity));
        mDeviceList.setAdapter(mAdapter);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DeviceListDialog.this.onDismiss();
            }
        });
    }


    /**
     * The list reset and the animation are posted to the button's queue, while the binder scan
     * starts at once.
     */
    private void startScan(){
        mScanBtn.post(new Runnable() {
            @Override
            public void run() {
                mData.clear();
                mAdapter.notifyDataSetChanged();
                DeviceListDialog.this.startScanAnim();
                isStartScan=true;

            }
        });
        mBinder.startScanBluetoothDevices(new DeviceScanCallback() {
            @Override
            public void findDevice(BluetoothDevice device) {
                // Devices without a name are skipped; others are added only when no listed device
                // has the same address, so repeated results for one device keep a single row.
                if(device.getName()!=null){

                    BlueDeviceBeen blueDeviceBeen=new BlueDeviceBeen();
                    blueDeviceBeen.setDeviceName(device.getName());
                    blueDeviceBeen.setAddress(device.getAddress());
                    boolean isSame=false;
                    for(BlueDeviceBeen been:mData){
                        if(been.getAddress().equals(blueDeviceBeen.getAddress())){
                            isSame=true;
                            break;
                        }
                    }
                    if(!isSame) {
                        mData.add(blueDeviceBeen);
                        // The new item is always at the end of the list, so only that position is
                        // notified.
                        mAdapter.notifyItemRangeInserted(mData.size() - 1, 1);
                    }
                }
            }

            @Override
            public void begin() {

            }

            @Override
            public void end() {
                // Clearing the animation here is what lets the scan button start a new scan.
                isStartScan=false;
                mScanBtn.clearAnimation();
            }
        });
    }
    private void startScanAnim(){
        // The pivot is given in pixels at the button's centre; one turn takes 700 ms and repeats
        // at constant speed until the animation is cleared.
        RotateAnimation rotateAnimation=new RotateAnimation(0f, 360f,
                    mScanBtn.getWidth()/2,
                    mScanBtn.getHeight()/2);
            rotateAnimation.setDuration(700);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            mScanBtn.startAnimation(rotateAnimation);
    }

    /**
     * 停止扫描
     */
    public void onDismiss(){
        // Stops the scanner only when the binder and its scanner both exist; otherwise dismissal
        // does nothing.
        if(mBinder!=null&&mBinder.getBluetoothScanner()!=null){
            mBinder.getBluetoothScanner().stopScan();
        }
    }

    @Override
    public void show() {
        super.show();
        // Reopening the dialog while a scan is running keeps the current list and scan.
        if(!isStartScan){
            startScan();
        }
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.scan_btn:
                // An attached animation means a scan is running, so taps during a scan are
                // ignored.
                if(mScanBtn.getAnimation()==null){
                    startScan();
                }
                break;
        }
    }

    public DeviceConnectAdapter getAdapter() {
        return mAdapter;
    }

    public Timer getTimer() {
        return mTimer;
    }

    public void setTimer(Timer mTimer) {
        this.mTimer = mTimer;
    }
}
