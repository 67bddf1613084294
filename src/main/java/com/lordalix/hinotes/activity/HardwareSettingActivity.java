/*
 * Shows two hardware switches whose initial states come from HardwareSettingPresenter, and sends
 * each switch's state back to the presenter when it is clicked. A back row closes the screen. The
 * static launcher chooses between this activity and PadHardwareSettingActivity.
 */
package com.lordalix.hinotes.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.github.iielse.switchbutton.SwitchView;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.pad.PadHardwareSettingActivity;
import com.lordalix.hinotes.presenter.HardwareSettingPresenter;

public class HardwareSettingActivity extends BaseActivity<HardwareSettingPresenter> {

    SwitchView mOpenOnlineSwitch;
    SwitchView mOpenAutoCnnSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_setting);
        initView();
    }

    private void initView(){
        // Sets a light status bar colour to match the page. The boolean argument is passed through
        // to BaseActivity.
        setStatusColor(Color.parseColor("#F5F5F6"),true);
        mOpenOnlineSwitch = findViewById(R.id.switch_open_online);
        mOpenAutoCnnSwitch = findViewById(R.id.switch_open_auto_cen);

        // Switches are seeded from the presenter before their listeners are attached, so the
        // initial setOpened calls cannot trigger a write.
        mOpenOnlineSwitch.setOpened(presenter.isOpenOnline());
        mOpenAutoCnnSwitch.setOpened(presenter.isOpenAutoCnn());

        mOpenOnlineSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the switch's isOpened state at click time to the presenter.
                presenter.setOpenOnline(mOpenOnlineSwitch.isOpened());
            }
        });

        mOpenAutoCnnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.setAutoCnn(mOpenAutoCnnSwitch.isOpened());
            }
        });


        findViewById(R.id.lay_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public HardwareSettingPresenter initPresenter() {
        return new HardwareSettingPresenter(this);
    }

    public static void startHardwareSettingActivity(Context context){
        Intent intent;
        // On devices where isPad() is true, the pad-specific activity is opened instead of this
        // one.
        if(isPad()){
            intent = new Intent(context,PadHardwareSettingActivity.class);
        }else {
            intent = new Intent(context,HardwareSettingActivity.class);
        }
        context.startActivity(intent);
    }
}
