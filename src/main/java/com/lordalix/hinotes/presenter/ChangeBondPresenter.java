package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.netbeen.NetResult;
import com.lordalix.hinotes.been.netbeen.VerifyPhone;
import com.lordalix.hinotes.util.net.BaseObserver;
import com.lordalix.hinotes.util.net.HiNoteNetService;
import com.lordalix.hinotes.view.ChangeBondView;

/**
 * Requests SMS verification codes for the current phone number and for a new one.
 */
public class ChangeBondPresenter extends BasePresenter<ChangeBondView> {
    public ChangeBondPresenter(BaseActivity activity) {
        super(activity);
    }

    /**
     * The progress dialog is dismissed on every outcome. A server failure and a network error each
     * report false to the view, with different messages.
     */
    public void sendOldPhoneVerifyCode(String oldPhone) {
        view.showProgressDialog(context.getString(2131886776));
        addDisposable(HiNoteNetService.getLordalixAPI().sendOldPhoneSms(new VerifyPhone(oldPhone)), new BaseObserver<NetResult>() {
            @Override
            public void onSuccess(NetResult netResult) {
                view.dismissProgressDialog();
                if (netResult.isSuccess()) {
                    view.sendOldSmsResult(true, "");
                } else {
                    view.sendOldSmsResult(false, context.getString(2131886755));
                }
            }

            @Override
            public void error(Throwable throwable) {
                view.dismissProgressDialog();
                view.sendOldSmsResult(false, context.getString(2131886757));
            }
        });
    }

    public void sendNewPhoneVerifyCode(String newPhone) {
        view.showProgressDialog(context.getString(2131886776));
        addDisposable(HiNoteNetService.getLordalixAPI().sendNewPhoneGetSms(new VerifyPhone(newPhone)), new BaseObserver<NetResult>() {
            @Override
            public void onSuccess(NetResult netResult) {
                view.dismissProgressDialog();
                if (netResult.isSuccess()) {
                    // isSuccess() is always true here, and always false in the branches below.
                    view.sendNewSmsResult(netResult.isSuccess(), "");
                } else if(netResult.getErrorCode() == 1013){
                    view.showToast(context.getString(2131886603));
                    view.sendNewSmsResult(netResult.isSuccess(),context.getString(2131886603));
                }else if(netResult.getErrorCode() == 2000){
                    view.showToast(context.getString(2131886189));
                    view.sendNewSmsResult(netResult.isSuccess(),context.getString(2131886189));
                }else {
                    view.sendNewSmsResult(netResult.isSuccess(),context.getString(2131886755));
                    view.showToast(context.getString(2131886755));
                }
            }

            @Override
            public void error(Throwable throwable) {
                view.dismissProgressDialog();
                view.sendNewSmsResult(false, context.getString(2131886757));
            }
        });
    }
}
